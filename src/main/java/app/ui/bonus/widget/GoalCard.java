/*
 * Shows one prize tier as a button: a goal threshold, a chip payout scaled by the bet, and a bonus
 * count, all looked up in ScoreTables by index, with powerDice choosing the table row. The
 * constructor stores the style and index, then calls updateValues to fill the cached numbers and
 * strings that draw reads every frame. The color field is shared by the touch listener, setChecked
 * and draw, which applies it to style.font only while the title and content are drawn.
 */
package app.ui.bonus.widget;

import app.ad.FarkleGame;
import app.ad.ScoreTables;
import app.ad.util.GameUtils;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import com.badlogic.gdx.utils.Align;

public class GoalCard extends com.badlogic.gdx.scenes.scene2d.ui.Button {
    /**
     * Raw numbers behind titleText, pointsText and bonusText; updateValues recomputes all of them
     * together.
     */
    public int goal;
    public int points;
    public int bonus;

    private FarkleGame game;
    private com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle style;
    /**
     * Column into the ScoreTables arrays, row into betChips and betPdDice, and the step count for
     * the first frame's x in draw.
     */
    private int index;
    private String titleText;
    private String pointsText;
    private String bonusText;
    /**
     * Font colour for the title and content, written by the touch listener and setChecked and read
     * in draw.
     */
    private com.badlogic.gdx.graphics.Color color;

    /**
     * The text colour starts as style.fontColor. A press switches it to GOLD, and release switches it to
     * WHITE unless isChecked() is true.
     */
    public GoalCard(FarkleGame game, com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle style, int index, boolean powerDice, int bet) {
        super(style.up, style.down, style.checked);

        this.game = game;
        this.style = style;
        this.index = index;
        color = style.fontColor;

        // Must run before the first draw, because draw reads the three text fields, which stay
        // null until this call.
        updateValues(powerDice, bet);

        addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                // The result of super.touchDown is returned unchanged, so the listener still
                // tracks the press.
                boolean result = super.touchDown(event, x, y, pointer, button);
                color = com.badlogic.gdx.graphics.Color.GOLD;
                return result;
            }

            @Override
            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // A checked card keeps GOLD after release; any other card goes to WHITE, not back
                // to the initial style.fontColor.
                if (!GoalCard.this.isChecked()) color = com.badlogic.gdx.graphics.Color.WHITE;
            }
        });
    }

    private void drawIconLabel(com.badlogic.gdx.graphics.g2d.Batch batch, com.badlogic.gdx.graphics.g2d.TextureRegion icon, float x, float y, String text) {
        // Centres the icon on (x, y), then draws the text across the icon's width, starting from
        // its top edge.
        batch.draw(icon, x - icon.getRegionWidth() / 2f, y - icon.getRegionHeight() / 2f);
        style.font.draw(batch, text, x - icon.getRegionWidth() / 2f, y + icon.getRegionHeight() / 2f, icon.getRegionWidth(), Align.center, false);
    }

    private void drawContent(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // The prize label fills the right two thirds of the card: with a width of 300 the box
        // starts at getX() + 100 and is 200 wide.
        float x = getX() + getWidth() / 3;
        float y = getY() + getHeight() / 7;
        style.font.draw(batch, LocalizedText.text(UiStrings.prizeLabel), x, y, getWidth() * 2 / 3, Align.center, false);

        x = getX() + getWidth() * 0.51f;
        // Centres one line of text vertically: a height of 100 and a line height of 30 give getY()
        // + 35.
        y = getY() + (getHeight() - style.font.getLineHeight()) / 2;
        // index picks the icon row. Variant 1 is used when isChecked() or isPressed() is true, otherwise variant
        // 0.
        drawIconLabel(batch, game.assets.betChips[index][isChecked() || isPressed() ? 1 : 0].getRegion(), x, y, pointsText);

        x = getX() + getWidth() * 0.81f;
        y = getY() + (getHeight() - style.font.getLineHeight()) / 2;
        drawIconLabel(batch, game.assets.betPdDice[index][isChecked() || isPressed() ? 1 : 0], x, y, bonusText);
    }

    private void drawTitle(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // The title box is the left third of the card, inset by 1/32 of the width.
        float x = getX() + getWidth() / 32;
        float y = getY() + getHeight() * 0.27f;
        style.font.draw(batch, titleText, x, y, getWidth() / 3, Align.center, false);
    }

    public void updateValues(boolean powerDice, int bet) {
        // powerDice selects row 1 of prizeThresholds and bonusMultipliers, otherwise row 0, and
        // index selects the column, so index must be in range for every table.
        goal = ScoreTables.prizeThresholds[powerDice ? 1 : 0][index];
        // String.replace swaps every %goal% in the localized template for the formatted goal.
        titleText = LocalizedText.text(UiStrings.goalFormat).replace("%goal%", GameUtils.formatGrouped(goal, 3));
        // The int cast truncates toward zero: bet 10 with multiplier 1.25 gives 12, and bet 150
        // with 2.5 gives 375.
        points = (int) (bet * ScoreTables.multipliers[index]);
        pointsText = GameUtils.formatGrouped(points, 3);
        bonus = ScoreTables.bonusMultipliers[powerDice ? 1 : 0][index];
        bonusText = GameUtils.formatGrouped(bonus, 3);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        com.badlogic.gdx.graphics.Color tempColor = getColor();
        // A checked card first draws the up drawable, tinted by the actor colour and parent alpha,
        // beneath what super.draw renders.
        if (isChecked()) {
            batch.setColor(tempColor.r, tempColor.g, tempColor.b, tempColor.a * parentAlpha);
            getStyle().up.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
        super.draw(batch, parentAlpha);
        // The first frame is skipped only when the card is checked and not pressed; its x moves
        // right one eighth of the width per index, so index 2 on width 320 gives getX() + 120.
        if (!isChecked() || isPressed()) {
            float x = getX() + (index + 1) * getWidth() / 8;
            float y = getY() + getHeight() * 0.075f;
            batch.draw(game.assets.blikFrames.get(0), x, y - game.assets.blikFrames.get(0).getHeight() / 2f);
        }
        // The second frame sits at one third of the width and is centred on the card's middle
        // height.
        float x = getX() + getWidth() / 3;
        float y = getY() + getHeight() / 2;
        batch.draw(game.assets.blikFrames.get(1), x, y - game.assets.blikFrames.get(1).getHeight() / 2f);

        style.font.setColor(color);
        drawTitle(batch);
        drawContent(batch);
        style.font.setColor(tempColor);
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Unlike touchUp, this path sets a colour for both states, so checks made in code also
        // update the text colour.
        super.setChecked(isChecked);

        if (!isChecked) {
            color = com.badlogic.gdx.graphics.Color.WHITE;    // unselected
        } else {
            color = com.badlogic.gdx.graphics.Color.GOLD;
        }
    }
}
