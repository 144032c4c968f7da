/*
 * Sparkle sprites that appear around or along a target actor: each grows from nothing to a peak
 * scale, shrinks back, waits 2 to 5 seconds at random, and repeats. The static spawn methods add
 * the sprites to the target's parent, so they share its coordinate space and the target must
 * already have a parent. After its start delay, act drives the grow-and-shrink cycle and draw
 * renders the sprite at the current scale. reset restarts the cycle, and for jittered sprites it
 * also picks a new offset.
 */
package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;

import app.ad.util.GameUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class FlyingSprite extends Actor {
    private Sprite region;
    private float startX, startY, targetScale, jitterX, jitterY;
    private float scale;
    private boolean shrinking, jittered;
    private float delay, elapsed;
    private boolean done;

    /**
     * Picks a horizontal or a vertical pair at random, and the second sprite waits an extra 0.1 to
     * 1 seconds. For a target at x 100 with width 200, the horizontal pair centres at x 140 and
     * 260, and each sprite can shift up to 20 either way.
     */
    public static void spawnBurst(Sprite region, float delay, Actor target) {
        float tx = target.getX();
        float ty = target.getY();
        float tw = target.getWidth();
        float th = target.getHeight();

        if (GameUtils.randomBoolean()) {
            target.getParent().addActor(new FlyingSprite(region, tx + tw * 0.2f, ty + th * 0.05f, delay, tw * 0.1f, 0, 1.1f, true));
            target.getParent().addActor(new FlyingSprite(region, tx + tw * 0.8f, ty + th * 0.91f, delay + GameUtils.randomFloat(0.1f, 1), tw * 0.1f, 0, 1.1f, true));
        } else {
            target.getParent().addActor(new FlyingSprite(region, tx + tw * 0.04f, ty + th * 0.3f, delay, 0, th * 0.17f, 1.1f, true));
            target.getParent().addActor(new FlyingSprite(region, tx + tw * 0.96f, ty + th * 0.7f, delay + GameUtils.randomFloat(0.1f, 1), 0, th * 0.17f, 1.1f, true));
        }
    }

    public static void spawnWave(Sprite region, float delay, Actor target, Vector2[] points) {
        float tx = target.getX();
        float ty = target.getY();

        for (int i = 0; i < points.length; i++) {
            // Each point is an offset from the target's position, and each sprite starts 0.4
            // seconds after the previous one, so the fourth waits delay + 1.2.
            target.getParent().addActor(new FlyingSprite(region, points[i].x + tx, points[i].y + ty, delay + i * 0.4f, 0, 0, 1.2f, false));
        }
    }

    public FlyingSprite(Sprite region, float startX, float startY, float delay, float jitterX, float jitterY, float targetScale, boolean jitter) {
        setTouchable(Touchable.disabled);
        this.region = region;
        this.scale = 0;
        this.startX = startX;
        this.startY = startY;
        this.jitterX = jitterX;
        this.jitterY = jitterY;
        this.targetScale = targetScale;
        this.delay = delay;
        this.jittered = jitter;
        // The bounds are centred on the start point, moved by up to jitterX and jitterY when
        // jitter is set. Because scale starts at 0, nothing shows until act grows it.
        if (jitter)
            setBounds(startX + GameUtils.randomFloat(-jitterX, jitterX) - region.getWidth() / 2, this.startY + GameUtils.randomFloat(-jitterY, jitterY) - region.getHeight() / 2, region.getWidth(), region.getHeight());
        else
            setBounds(startX - region.getWidth() / 2, this.startY - region.getHeight() / 2, region.getWidth(), region.getHeight());
    }

    @Override
    public void act(float delta) {
        elapsed += delta;
        if (elapsed < delay)
            return;
        if (!shrinking) {
            // Each call moves scale 8% of the remaining way, whatever delta is, so from 0 toward
            // 1.1 the first step gives 0.088. Since this only approaches the target and never
            // reaches it, shrinking starts at 99%.
            scale = Interpolation.linear.apply(scale, targetScale, 0.08f);
            if (scale >= targetScale * 0.99f)
                shrinking = true;
        } else {
            scale = Interpolation.linear.apply(scale, 0, 0.08f);
            // The pause is timed from the reset, because reset sets elapsed back to 0.
            if (scale <= 0.0005)
                reset(GameUtils.randomFloat(2, 5));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (isDone()) return;
        // Scaling is about the region's origin, and the actor bounds stay at the unscaled region
        // size.
        batch.draw(region, getX(), getY(), region.getOriginX(), region.getOriginY(), region.getWidth(), region.getHeight(), scale, scale, 0);
    }

    public boolean isDone() {
        return done;
    }

    public void reset(float delay) {
        this.shrinking = false;
        this.done = false;
        this.delay = delay;
        this.elapsed = 0;
        if (jittered)
            setBounds(startX + GameUtils.randomFloat(-jitterX, jitterX) - region.getWidth() / 2, startY + GameUtils.randomFloat(-jitterY, jitterY) - region.getHeight() / 2, region.getWidth(), region.getHeight());
    }
}
