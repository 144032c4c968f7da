package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.data.Player;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

/**
 * Draws a highlight for player, using region 1 while player.isActive() and region 0 otherwise, and
 * restarts the glow pulse each time that state flips.
 */
public class HighlightActor extends Actor {
    private FarkleGame game;
    private Player player;

    float time;
    boolean lastState;
    float glowAlpha = 1;
    boolean pulsing;
    float scale;

    public HighlightActor(FarkleGame game, Player player) {
        this.game = game;
        this.player = player;
        setWidth(game.assets.avatarBorders.get(0).getWidth());
        setHeight(game.assets.avatarBorders.get(0).getHeight());
    }

    private void resetPulse() {
        pulsing = true;
        glowAlpha = 1;
        scale = 1;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // lastState starts false, so a player that is already active triggers one pulse on its
        // first update. A zero delta right after a reset skips the check.
        if ((time += delta) > 0 && lastState != player.isActive()) {
            time = 0;
            resetPulse();
            lastState = player.isActive();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Sprite highlight = game.assets.avatarBorders.get(player.isActive() ? 1 : 0);
        batch.draw(highlight, getX(Align.center) - getWidth() * getScaleX() / 2, getY(Align.center) - getHeight() * getScaleY() / 2, getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        GameUtils.drawCrossfade(batch, game.assets.avatarDefs.get(2), player.avatar, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
        // The pulse advances only while player is active. If it turns inactive mid-pulse,
        // glowAlpha and scale stay where they are until the next state change resets them.
        if (pulsing && player.isActive()) {
            // fade out while growing, until faded or doubled in size
            glowAlpha = Interpolation.linear.apply(glowAlpha, 0, 0.1f);
            scale = Interpolation.linear.apply(scale, 2, 0.1f);
            // Stops just short of the targets of 0 and 2, so the pulse ends even if the values
            // only approach them.
            if (glowAlpha < 0.01 || scale > 1.9) pulsing = false;
            float color = batch.getPackedColor();
            batch.setColor(1, 1, 1, glowAlpha * parentAlpha);
            batch.draw(highlight, getX(Align.center) - highlight.getWidth() * scale / 2, getY(Align.center) - highlight.getHeight() * scale / 2,
                    getOriginX(), getOriginY(), highlight.getWidth(), highlight.getHeight(), scale, scale, 0);
            batch.setPackedColor(color);
        }
        // The hat is drawn only in the season.
        if (game.season) {
            batch.draw(game.assets.xmasHat, getX() + getWidth() * 0.44f, getY() - getHeight() * 0.12f);
        }
    }

}
