package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.graphics.g2d.k_2;
import com.badlogic.gdx.math.e_2;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.data.Player;
import g.a.a.y.a.b_2;

/**
 * Draws a highlight for source, using region 1 while source.isActive() and region 0 otherwise, and
 * restarts the glow pulse each time that state flips.
 */
public class HighlightActor extends b_2 {
    private FarkleGame game;
    private Player source;

    float time;
    boolean lastState;
    float glowAlpha = 1;
    boolean pulsing;
    float scale;

    public HighlightActor(FarkleGame game, Player source) {
        this.game = game;
        this.source = source;
        m1(game.sessionManager.highlightRegions.get(0).F());
        Y0(game.sessionManager.highlightRegions.get(0).z());
    }

    private void resetPulse() {
        pulsing = true;
        glowAlpha = 1;
        scale = 1;
    }

    @Override
    public void Y(float delta) {
        super.Y(delta);
        // lastState starts false, so a source that is already active triggers one pulse on its
        // first update. A zero delta right after a reset skips the check.
        if ((time += delta) > 0 && lastState != source.isActive()) {
            time = 0;
            resetPulse();
            lastState = source.isActive();
        }
    }

    @Override
    public void i0(a batch, float parentAlpha) {
        k_2 highlight = game.sessionManager.highlightRegions.get(source.isActive() ? 1 : 0);
        batch.K(highlight, C0(1) - A0() * v0() / 2, E0(1) - o0() * w0() / 2, r0(), s0(), A0(), o0(), v0(), w0(), u0());
        GameUtils.drawCrossfade(batch, game.sessionManager.fadeFrames.get(2), source.avatar, B0(), D0(), r0(), s0(), A0(), o0(), v0(), w0(), u0());
        // The pulse advances only while source is active. If it turns inactive mid-pulse,
        // glowAlpha and scale stay where they are until the next state change resets them.
        if (pulsing && source.isActive()) {
            // fade out while growing, until faded or doubled in size
            glowAlpha = e_2.a.b(glowAlpha, 0, 0.1f);
            scale = e_2.a.b(scale, 2, 0.1f);
            // Stops just short of the targets of 0 and 2, so the pulse ends even if the values
            // only approach them.
            if (glowAlpha < 0.01 || scale > 1.9) pulsing = false;
            float c = batch.P();
            batch.U(1, 1, 1, glowAlpha * parentAlpha);
            batch.K(highlight, C0(1) - highlight.F() * scale / 2, E0(1) - highlight.z() * scale / 2,
                    r0(), s0(), highlight.F(), highlight.z(), scale, scale, 0);
            batch.w(c);
        }
        // The marker is drawn only after the game has started.
        if (game.started) {
            batch.B(game.sessionManager.marker, B0() + A0() * 0.44f, D0() - o0() * 0.12f);
        }
    }

}
