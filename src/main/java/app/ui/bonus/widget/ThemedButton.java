package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;

import g.a.a.v.b_2;

import app.ad.FarkleGame;

public class ThemedButton extends ToggleButton
{
    public ThemedButton(String text, FarkleGame game)
    {
        super(text, getButtonStyle(game));
    }

    @Override
    protected void a2(Batch batch, float alpha, float x, float y)
    {
        // Only a fully opaque draw is dimmed to 0.3. The value saved from batch.P() is restored so
        // the dimming does not affect later draws.
        if (r2() && alpha == 1.0f)
        {
            float fade = batch.P();

            super.a2(batch, 0.3f, x, y);

            batch.w(fade);
        }
        else
        {
            super.a2(batch, alpha, x, y);
        }
    }

    @Override
    public void w2(boolean checked)
    {
        super.w2(checked);
    }

    private static ToggleButton.ToggleStyle getButtonStyle(FarkleGame game)
    {
        ToggleButton.ToggleStyle style = new ToggleButton.ToggleStyle();

        // k, m and o all take the same value of 10.
        style.k = 10;
        style.m = 10;
        style.o = 10;

        style.p = game.sessionManager.fontBig;

        style.q = b_2.a;

        style.a = game.sessionManager.pdButtons[1][0];
        style.b = game.sessionManager.pdButtons[1][1];

        style.pressedBackground = game.sessionManager.pdButtons[0][0];

        style.fontColor = b_2.c;

        // Colour (114,138,117) at half alpha.
        style.u = new b_2(114 / 255.0f, 138 / 255.0f, 117 / 255.0f, 0.5f);

        return style;
    }
}
