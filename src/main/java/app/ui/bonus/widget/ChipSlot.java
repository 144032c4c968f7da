/*
 * A scene2d text button that shows a bonus slot either empty, with a centred placeholder image, or
 * holding a chip sprite with its value as text. setChip picks the chip's sprite and scale and
 * builds the value text once. draw then layers the background, the button and the placeholder or
 * chip, choosing by showChip and hideEmptyLabel.
 */
package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.Arrays;

import app.ad.FarkleGame;
import app.ad.ScoreTables;

public class ChipSlot extends TextButton {
	private TextureRegionDrawable emptyLabel;
	public boolean showChip;
	public boolean hideEmptyLabel;
	private Sprite chipTexture;
	private float chipScale;
	private BitmapFontCache chipLabel;
	private ChipInfo chip;

	public ChipSlot(FarkleGame game, String text, TextButton.TextButtonStyle style) {
		super(text, style);
		this.emptyLabel = game.assets.giftQuest;
	}

	public ChipInfo getChip() {
		return chip;
	}

	public void setChip(ChipInfo chip) {
		this.chip = chip;

		if (chip != null) {
			chipTexture = chip.getImage();

			if (chip.type == ChipType.CHIPS) {
				chipScale = .6f;
			} else {
				chipScale = .7f;
			}

			// The text is laid out from the slot's bounds at the time of this call and centred
			// across its width, so it does not follow later moves or resizes.
			chipLabel = getStyle().font.newFontCache();
			chipLabel.setColor(Color.WHITE);
			chipLabel.setText("" + chip.value, getX(), getY() + getHeight() * .7f, getWidth(), 1, false);
		} else {
			// Only the sprite is cleared, and draw skips both the chip and its text while the
			// sprite is null.
			chipTexture = null;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// draw empty cell
		if (!isPressed()) {
			getStyle().down.draw(batch, getX(), getY(), getWidth(), getHeight());
		}

		super.draw(batch, parentAlpha);

		if (!showChip) {
			if (!hideEmptyLabel) {
				emptyLabel.draw(batch, getX() + (getWidth() - emptyLabel.getMinWidth()) / 2, getY() + (getHeight() - emptyLabel.getMinHeight()) / 2, emptyLabel.getMinWidth(), emptyLabel.getMinHeight());
			}
		} else if (chipTexture != null) {
			float centerX = getX(Align.center) - chipTexture.getWidth() / 2 * chipScale;
			// The chip's bottom sits 60% of its scaled height below the centre: a 100-high sprite
			// at scale .6 spans 36 below to 24 above.
			float centerY = getY(Align.center) - (chipTexture.getHeight() * .6f) * chipScale;

			batch.draw(chipTexture, centerX, centerY, 0, 0, chipTexture.getWidth(), chipTexture.getHeight(), chipScale, chipScale, 0);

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
				// binarySearch needs bonusAmounts sorted ascending, and an unlisted value, or an
				// index with no sprite, falls back to sprite 2.
				int i = Arrays.binarySearch(ScoreTables.bonusAmounts, value);

				if (i < 0 || i >= game.assets.bonusChips.size) {
					image = game.assets.bonusChips.get(2);
				} else {
					image = game.assets.bonusChips.get(i);
				}
				break;

			case DICES:
				int index = Arrays.binarySearch(ScoreTables.diceSetSizes, value);

				// With no fallback here, an unlisted size leaves image null and the slot draws no
				// chip.
				if (index >= 0 && index < game.assets.bonusDice.size) {
					image = game.assets.bonusDice.get(index);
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
