/*
 * A horizontal slider between two chip images that picks one entry of a score table by where its
 * knob sits. The knob's overridden setX makes every choice. It clamps the position, maps it to an
 * index by its share of sliderRange, refreshes the text under the knob and runs
 * onSelectionChanged. setValue works the other way, placing the knob in the middle of a value's
 * slot, and setValues swaps in another table but keeps the nearest value.
 */
package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;

import app.ad.FarkleGame;
import app.ad.ScoreTables;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Slider that picks one entry of ScoreTables.scoreTables[tableIndex]. The chosen value is drawn as
 * text on the knob.
 */
public class ValueSelector extends Table {
    public Image slider;
    private Image leftArrow;
    private Image rightArrow;
    private int selectedIndex;
    private int[] values;
    private String valueText;
    private boolean dragging = false;
    private FarkleGame game;

    public ValueSelector(FarkleGame game, int tableIndex) {
        this.game = game;
        values = ScoreTables.scoreTables[tableIndex];
        // selectedIndex starts at 0, so the first text shows the table's first entry.
        valueText = GameUtils.formatGrouped(currentValue(), 3);

        setWidth(game.assets.betCategoryBg.getWidth());
        // width is the space on each side of the strip, and scale fits the wider of chips 0 and 3
        // into it, then multiplies by 1.2. For example, a 500 background, a 300 strip and chips 80
        // and 120 wide give width 100 and scale 1.0.
        float width = (getWidth() - game.assets.betStrip.getWidth()) / 2;
        float scale = Math.min(width / game.assets.betChips[0][0].getRegion().getRegionWidth(),
                width / game.assets.betChips[3][0].getRegion().getRegionWidth()) * 1.2f;
        leftArrow = new Image(game.assets.chipIcons[0]);
        rightArrow = new Image(game.assets.chipIcons[1]);
        slider = new Image(new TextureRegionDrawable(game.assets.betCursor)) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The text sits one font line below the knob and is drawn first, so the knob
                // covers any overlap.
                game.assets.fontBig.draw(batch, valueText, getX(), getY() - game.assets.fontBig.getLineHeight(), getWidth(), Align.center, false);
                super.draw(batch, parentAlpha);
            }

            @Override
            public void setX(float x) {
                // With sliderRange 400 and 8 entries, x 125 gives index 2. Keeping x below
                // sliderRange keeps the ratio under 1.
                x = com.badlogic.gdx.math.MathUtils.clamp(x, 0, sliderRange() - 1);
                int val = (int) (x / sliderRange() * values.length);
                // The click sounds only when dragging changes the index, so moves made by setValue
                // stay silent.
                if (selectedIndex != val && dragging) {
                    SoundManager.playClick();
                }
                selectedIndex = com.badlogic.gdx.math.MathUtils.clamp(val, 0, values.length - 1);
                valueText = GameUtils.formatGrouped(currentValue(), 3);
                super.setX(x);
                // Runs on every knob move, including those from setValue.
                onSelectionChanged();
            }
        };
        slider.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                dragging = true;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                // Drag x is in the knob's own coordinates, so this shift keeps the knob centred
                // under the pointer.
                float offsetX = x - slider.getWidth() / 2;
                slider.setX(slider.getX() + offsetX);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                dragging = false;
                super.touchUp(event, x, y, pointer, button);
            }
        });
        Group sliderHolder = new com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(game.assets.betStrip,
                        getX() + (getWidth() - game.assets.betStrip.getWidth()) / 2, getY() + (getHeight() - game.assets.betStrip.getHeight()) * 0.4f);
                super.draw(batch, parentAlpha);
            }

            @Override
            public float getPrefWidth() {
                return game.assets.betStrip.getWidth();
            }
        };
        sliderHolder.addActor(slider);
        add(leftArrow).width(leftArrow.getWidth() * scale).height(leftArrow.getHeight() * scale).align(Align.center);
        add(sliderHolder);
        add(rightArrow).width(rightArrow.getWidth() * scale).height(rightArrow.getHeight() * scale).align(Align.center);
        row();
        // This empty full-width row, one font line high, leaves room for the value text under the
        // knob.
        add().colspan(3).width(getWidth()).height(game.assets.fontBig.getLineHeight());
    }

    public int currentValue() {
        return values[selectedIndex];
    }

    public float sliderRange() {
        return game.assets.betStrip.getWidth() - game.assets.betCursor.getWidth();
    }

    public void setValue(int value) {
        // The clamp and the search expect ascending values. For values 10, 20, 50 and value 30, i
        // reaches 2 and then steps back, giving position 1. Clamping to values[0] keeps i from
        // stepping back below 0.
        value = com.badlogic.gdx.math.MathUtils.clamp(value, values[0], values[values.length - 1]);
        int i = 0;
        float position = 0;
        // find the index of the value, or of the largest entry below it
        while (i < values.length) {
            if (value < values[i]) {
                i--;
            } else if (value == values[i]) {
                position = i;
                break;
            } else {
                i++;
                continue;
            }
            position = i;
            break;
        }
        // The middle of the value's slot, which setX maps back to the same index.
        position = (position + 0.5f) / values.length;
        slider.setX(position * sliderRange());
        valueText = GameUtils.formatGrouped(currentValue(), 3);
    }

    public void setValues(int tableIndex) {
        // The kept value snaps to the same or the next lower entry of the new table, within that
        // table's range.
        int val = currentValue();
        values = ScoreTables.scoreTables[tableIndex];
        setValue(val);
    }

    public void onSelectionChanged() {
        throw null;
    }
}
