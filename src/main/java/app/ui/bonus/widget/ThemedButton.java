package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.graphics.Color;

import app.ad.FarkleGame;

public class ThemedButton extends ToggleButton
{
    public ThemedButton(String text, FarkleGame game)
    {
        super(text, getButtonStyle(game));
    }

    @Override
    protected void drawBackground(Batch batch, float alpha, float x, float y)
    {
        // Only a fully opaque draw is dimmed to 0.3. The saved packed colour is restored so
        // the dimming does not affect later draws.
        if (isDisabled() && alpha == 1.0f)
        {
            float fade = batch.getPackedColor();

            super.drawBackground(batch, 0.3f, x, y);

            batch.setPackedColor(fade);
        }
        else
        {
            super.drawBackground(batch, alpha, x, y);
        }
    }

    @Override
    public void setDisabled(boolean disabled)
    {
        super.setDisabled(disabled);
    }

    private static ToggleButton.ToggleStyle getButtonStyle(FarkleGame game)
    {
        ToggleButton.ToggleStyle style = new ToggleButton.ToggleStyle();

        // pressedOffsetY, unpressedOffsetY and checkedOffsetY all take the same value of 10.
        style.pressedOffsetY = 10;
        style.unpressedOffsetY = 10;
        style.checkedOffsetY = 10;

        style.font = game.assets.fontBig;

        style.fontColor = Color.WHITE;

        style.up = game.assets.pdButtons[1][0];
        style.down = game.assets.pdButtons[1][1];

        style.pressedBackground = game.assets.pdButtons[0][0];

        style.lockedFontColor = Color.GRAY;

        // Colour (114,138,117) at half alpha.
        style.disabledFontColor = new Color(114 / 255.0f, 138 / 255.0f, 117 / 255.0f, 0.5f);

        return style;
    }
}
