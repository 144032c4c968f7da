/*
 * A cup icon that, once startAnimation is called, rocks back and forth a set number of times and
 * then calls the listener's throwDice. The listener also supplies the cup frames, so it must be a
 * FarkleTable. createOverlay makes a pulsing copy of the icon that is not a child actor. This
 * icon's act and draw drive that copy, the copy shares the icon's rock angle, and a tap on the
 * icon drops it.
 */
package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

import app.data.FarkleTable;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SpinningIcon extends Actor {
    private int angle;
    private Callback listener;
    private com.badlogic.gdx.utils.Array<Sprite> frames;
    private Sprite image;
    private int loopCount;
    private Actor overlay;
    public boolean animating, finished;
    private int direction = -1;
    private float frameTimer = 0;

    public interface Callback {
        void throwDice();
    }

    public SpinningIcon(int cup, Callback listener) {
        this.listener = listener;
        // The cast throws ClassCastException for any listener that is not a FarkleTable.
        this.frames = ((FarkleTable) listener).game.assets.cupImages;
        setCup(cup);
        image.setOrigin(image.getWidth() * 0.65f, image.getHeight() * 0.65f);
        // The actor is 80% of the frame's size, which matches the 0.8 sprite scale.
        setWidth(image.getWidth() * 0.8f);
        setHeight(image.getHeight() * 0.8f);
        image.setScale(0.8f);
        setBounds(getX(), getY(), getWidth(), getHeight());
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SpinningIcon.this.isIdle();
                if (overlay != null) {
                    overlay.clearActions();
                    overlay = null;
                }
            }
        });
    }

    private void syncOverlay() {
        overlay.setScale(getScaleX(), getScaleY());
        overlay.setColor(getColor());
    }

    public void startAnimation() {
        animating = true;
        loopCount = 0;
        angle = 0;
        direction = -1;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Takes at most one swing step per act call, and only after more than 0.016 seconds have
        // built up.
        if (animating && (frameTimer += delta) > 0.016) {
            frameTimer = 0;
            // rock the icon back and forth, counting passes through the rest angle
            if (loopCount < 6) {
                // Steps of 7 starting from 0 always land on 0 again, so every pass through rest is
                // counted. The direction flips only after a limit is passed, so the angle goes 0,
                // -7 … -35, back to 0 (pass 1), up to 21, then back to 0 (pass 2).
                angle += direction * 7;
                if (angle < -30 || angle > 20) {
                    direction *= -1;
                }
                if (angle == 0) {
                    loopCount++;
                }
            } else {
                // The step after the sixth pass stops the animation, levels the icon and throws
                // the dice.
                animating = false;
                angle = 0;
                listener.throwDice();
            }
        }
        // The overlay is outside the stage tree, so its actions run only from here.
        if (overlay != null)
            overlay.act(delta);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        image.setPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The image is placed from the actor's position, not its own: a 100 by 100 frame gives an
        // 80 by 80 actor and an image starting 20 left and 10 below it.
        batch.draw(image, getX() + (getWidth() - image.getWidth() * 1.2f) / 2, getY() + (getHeight() - image.getHeight()) / 2,
                image.getOriginX(), image.getOriginY(), image.getWidth(), image.getHeight(), image.getScaleX(), image.getScaleY(), angle);
        if (overlay != null)
            overlay.draw(batch, parentAlpha);
    }

    /**
     * The overlay is never a child actor. Its act and draw are called only from this icon, and a tap
     * discards it.
     */
    public Actor createOverlay() {
        Sprite overlayRegion = new Sprite(image);
        overlay = new Actor() {
            @Override
            public void act(float delta) {
                super.act(delta);
                overlayRegion.setScale(getScaleX() * 0.8f);
                overlayRegion.setAlpha(getColor().a);
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                float color = batch.getPackedColor();
                batch.setColor(overlayRegion.getColor().r, overlayRegion.getColor().g, overlayRegion.getColor().b, overlayRegion.getColor().a * parentAlpha);
                batch.draw(overlayRegion, getX() + (getWidth() - overlayRegion.getWidth() * 1.2f) / 2, getY() + (getHeight() - overlayRegion.getHeight()) / 2,
                        overlayRegion.getOriginX(), overlayRegion.getOriginY(), overlayRegion.getWidth(), overlayRegion.getHeight(), overlayRegion.getScaleX(), overlayRegion.getScaleY(), angle);
                batch.setPackedColor(color);
            }
        };
        // After 1.5 seconds the overlay loops forever: it fades out while growing to 1.6 over 0.99
        // seconds, waits 0.3 seconds, then syncOverlay snaps its scale and colour back to the
        // icon's.
        overlay.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(1.5f), com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat(-1,
                com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel(com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha(0, 0.99f, com.badlogic.gdx.math.Interpolation.exp5Out), com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.6f, 1.6f, 0.99f, com.badlogic.gdx.math.Interpolation.exp5Out)), com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(0.3f),
                        com.badlogic.gdx.scenes.scene2d.actions.Actions.run(() -> syncOverlay())))));
        // The bounds are copied only once, so later moves of the icon leave the overlay where it
        // is. Calling this again replaces the previous overlay.
        overlay.setBounds(getX(), getY(), getWidth(), getHeight());
        overlay.setScale(getScaleX(), getScaleY());
        overlay.setOrigin(getOriginX(), getOriginY());
        overlay.setRotation(getRotation());
        return overlay;
    }

    public void setCup(int cup) {
        // A cup at or past frames.size keeps the current image.
        if (cup < frames.size)
            this.image = frames.get(cup);
        image.setOrigin(image.getWidth() * 0.65f, image.getHeight() * 0.65f);
    }

    public boolean isIdle() {
        return !animating && !finished;
    }

}
