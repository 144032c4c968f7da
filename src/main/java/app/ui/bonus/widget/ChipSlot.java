package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;

import g.a.a.v.b_2;
import g.a.a.y.a.k.s_2;
import g.a.a.y.a.l.k_2;

import java.util.Arrays;

import app.ad.FarkleGame;
import app.ad.ScoreTables;

/**
 * Shows a chip image with its value over the cell, or the empty label when showChip is false.
 */
public class ChipSlot extends s_2 {
	private k_2 emptyLabel;
	public boolean showChip;
	public boolean hideEmptyLabel;
	private Sprite chipTexture;
	private float chipScale;
	private BitmapFontCache chipLabel;
	private ChipInfo chip;

	public ChipSlot(FarkleGame game, String text, s_2.a style) {
		super(text, style);
		this.emptyLabel = game.sessionManager.giftQuest;
	}

	public ChipInfo getChip() {
		return chip;
	}

	/**
	 * A null chip clears only the texture, and drawing checks the texture, so the old value label
	 * is not shown.
	 */
	public void setChip(ChipInfo chip) {
		this.chip = chip;

		if (chip != null) {
			chipTexture = chip.getImage();

			if (chip.type == ChipType.CHIPS) {
				chipScale = .6f;
			} else {
				chipScale = .7f;
			}

			chipLabel = A2().p.V();
			chipLabel.m(b_2.a);
			// The position arguments are read once here, so call setChip again after the slot
			// moves.
			chipLabel.p("" + chip.value, B0(), D0() + o0() * .7f, A0(), 1, false);
		} else {
			chipTexture = null;
		}
	}

	@Override
	public void i0(Batch batch, float parentAlpha) {
		// draw empty cell
		if (!t2()) {
			A2().b.m(batch, B0(), D0(), A0(), o0());
		}

		super.i0(batch, parentAlpha);

		if (!showChip) {
			if (!hideEmptyLabel) {
				emptyLabel.m(batch, B0() + (A0() - emptyLabel.b()) / 2, D0() + (o0() - emptyLabel.h()) / 2, emptyLabel.b(), emptyLabel.h());
			}
		} else if (chipTexture != null) {
			// The chip is centred horizontally. Vertically it is offset by 60% of its scaled
			// height.
			float centerX = C0(1) - chipTexture.F() / 2 * chipScale;
			float centerY = E0(1) - (chipTexture.z() * .6f) * chipScale;

			batch.draw(chipTexture, centerX, centerY, 0, 0, chipTexture.F(), chipTexture.z(), chipScale, chipScale, 0);

			chipLabel.draw(batch);
		}
	}

	public static class ChipInfo {
		private Sprite image;
		public ChipType type;
		public int value;

		public ChipInfo(FarkleGame game, ChipType type, int value) {
			this.type = type;
			this.value = value;

			switch (type) {
			case CHIPS:
				// binarySearch needs ScoreTables.bonusAmounts sorted ascending. A value that is
				// not found, or an index past the sprite count, falls back to sprite 2.
				int i = Arrays.binarySearch(ScoreTables.bonusAmounts, value);

				if (i < 0 || i >= game.sessionManager.bonusChips.c) {
					image = game.sessionManager.bonusChips.get(2);
				} else {
					image = game.sessionManager.bonusChips.get(i);
				}
				break;

			case DICES:
				// A dice value with no match leaves image null, so the slot draws no chip for it.
				int index = Arrays.binarySearch(ScoreTables.diceSetSizes, value);

				if (index >= 0 && index < game.sessionManager.bonusDice.c) {
					image = game.sessionManager.bonusDice.get(index);
				}
				break;
			}
		}

		public Sprite getImage() {
			return image;
		}
	}

	public static enum ChipType {
		DICES, CHIPS
	}
}
