package app.data;

import app.ui.bonus.widget.ShopItem;

import com.badlogic.gdx.utils.Array;

/**
 * entries is created empty in the constructor, so it is never null for a constructed record.
 */
public class MatchRecord {

	public String label;
	public int count;
	public long time;
	public String source;
	public String detail;
	public String key;
	public Array<ScoreEntry> entries;


	public MatchRecord(String key, String label, int count, long time, String source, String detail) {
		this.key = key;
		this.label = label;
		this.count = count;
		this.time = time;
		this.source = source;
		this.detail = detail;
		entries = new Array<ScoreEntry>();
	}

	public static class ScoreEntry {

		public ShopItem.ItemType kind;
		public String label;
		public int amount;
		public int multiplier;

	}
}
