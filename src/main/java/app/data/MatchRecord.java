/*
 * Display record with text, icon id, end time, type, title and sku, plus a list of score entries.
 */
package app.data;

import app.ui.bonus.widget.ShopItem;

import com.badlogic.gdx.utils.Array;

public class MatchRecord {

	public String text;
	public int iconId;
	public long endTime;
	public String type;
	public String title;
	public String sku;
	/**
	 * Created empty by the constructor, so it is never null after construction.
	 */
	public Array<ScoreEntry> entries;


	public MatchRecord(String sku, String text, int iconId, long endTime, String type, String title) {
		this.sku = sku;
		this.text = text;
		this.iconId = iconId;
		this.endTime = endTime;
		this.type = type;
		this.title = title;
		entries = new Array<ScoreEntry>();
	}

	public static class ScoreEntry {

		public ShopItem.ItemType kind;
		public String typeName;
		public int amount;
		public int multiplier;

	}
}
