package app.ui.bonus.widget;

import app.ad.FarkleGame;
import app.ad.ScoreTables;
import app.ad.util.GameUtils;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Checkable bet option that shows the payout for its index and tracks press and check state in the
 * label colour.
 */
public class OptionButton extends Button {
    private Label label;
    private FarkleGame game;
    private int index;
    private int slotCount;

    public OptionButton(FarkleGame game, TextButton.TextButtonStyle style, int index, boolean powerDice, int slotCount) {
        super(style.up, style.down, style.checked);
        this.game = game;
        this.index = index;
        this.slotCount = slotCount;

        setWidth(style.up.getMinWidth());
        setHeight(style.up.getMinHeight());

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = style.font;
        labelStyle.fontColor = style.fontColor;
        label = new Label(LocalizedText.text(UiStrings.betLabel) + ": " +
                GameUtils.formatGrouped(ScoreTables.payouts[powerDice ? 1 : 0][index], 3), labelStyle);
        label.setAlignment(Align.left);
        label.setPosition(getWidth() / 8, (getHeight() - label.getHeight()) / 2);
        addActor(label);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean result = super.touchDown(event, x, y, pointer, button);
                OptionButton.this.label.getStyle().fontColor = Color.GOLD;
                return result;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // On release the label returns to WHITE only when isChecked() is false. Otherwise it
                // keeps the colour set on touch down.
                if (!OptionButton.this.isChecked())
                    OptionButton.this.label.getStyle().fontColor = Color.WHITE;
            }
        });
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        if (isChecked() || isPressed()) {
            getStyle().up.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
        super.draw(batch, parentAlpha);
        if (!isChecked() || isPressed()) {
            // The arrow starts index/slotCount of the width past getX(), capped at the right edge minus the
            // arrow width. For example, x 10, width 400, index 2 and slotCount 4 give 210. slotCount must not
            // be zero.
            float arrowX = Math.min(getX() + (index * getWidth() / slotCount), getX() + getWidth() - game.assets.blikFrames.get(0).getWidth());
            float arrowY = getY() + getHeight() * 0.075f;
            batch.draw(game.assets.blikFrames.get(0), arrowX, arrowY - game.assets.blikFrames.get(0).getHeight() / 2);
        }
        // The icon column uses the same isChecked() || isPressed() test as the background, so the icon and
        // background always switch together.
        TextureRegionDrawable chipIcon = game.assets.betChips[index][isChecked() || isPressed() ? 1 : 0];
        chipIcon.draw(batch, getX() + label.getX() + label.getPrefWidth(), getY() + (getHeight() - chipIcon.getMinHeight()) / 2, chipIcon.getMinWidth(), chipIcon.getMinHeight());
    }

    @Override
    public void setChecked(boolean isChecked) {
        super.setChecked(isChecked);
        if (!isChecked)
            label.getStyle().fontColor = Color.WHITE;
        else
            label.getStyle().fontColor = Color.GOLD;
    }

    /**
     * Call this after powerDice changes or the text source changes. It rebuilds the same text the
     * constructor builds.
     */
    public void refreshLabel(boolean powerDice) {
        label.setText(LocalizedText.text(UiStrings.betLabel) + ": " +
                GameUtils.formatGrouped(ScoreTables.payouts[powerDice ? 1 : 0][index], 3));
    }

}
