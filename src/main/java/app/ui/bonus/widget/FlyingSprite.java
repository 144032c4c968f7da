package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.graphics.g2d.k_2;
import com.badlogic.gdx.math.e_2;
import com.badlogic.gdx.math.l_2;

import app.ad.util.GameUtils;
import g.a.a.y.a.b_2;
import g.a.a.y.a.i_2;

/**
 * Grows from scale 0 to targetScale after delay, shrinks back to 0, then schedules itself again 2
 * to 5 seconds later, and repeats.
 */
public class FlyingSprite extends b_2 {
    private k_2 region;
    private float startX, startY, targetScale, jitterX, jitterY;
    private float scale;
    private boolean shrinking, jittered;
    private float delay, elapsed;
    private boolean done;

    public static void spawnBurst(k_2 region, float delay, b_2 target) {
        float tx = target.B0();
        float ty = target.D0();
        float tw = target.A0();
        float th = target.o0();

        // Randomly picks one of two placements. Either both sprites sit near the bottom and top
        // with horizontal jitter, or near the left and right with vertical jitter. The second
        // sprite starts 0.1 to 1 later.
        if (GameUtils.randomBoolean()) {
            target.t0().u1(new FlyingSprite(region, tx + tw * 0.2f, ty + th * 0.05f, delay, tw * 0.1f, 0, 1.1f, true));
            target.t0().u1(new FlyingSprite(region, tx + tw * 0.8f, ty + th * 0.91f, delay + GameUtils.randomFloat(0.1f, 1), tw * 0.1f, 0, 1.1f, true));
        } else {
            target.t0().u1(new FlyingSprite(region, tx + tw * 0.04f, ty + th * 0.3f, delay, 0, th * 0.17f, 1.1f, true));
            target.t0().u1(new FlyingSprite(region, tx + tw * 0.96f, ty + th * 0.7f, delay + GameUtils.randomFloat(0.1f, 1), 0, th * 0.17f, 1.1f, true));
        }
    }

    public static void spawnWave(k_2 region, float delay, b_2 target, l_2[] points) {
        float tx = target.B0();
        float ty = target.D0();

        for (int i = 0; i < points.length; i++) {
            // Each point is relative to the target's position, and each sprite starts 0.4 later
            // than the one before it, so they appear one after another.
            target.t0().u1(new FlyingSprite(region, points[i].e + tx, points[i].f + ty, delay + i * 0.4f, 0, 0, 1.2f, false));
        }
    }

    public FlyingSprite(k_2 region, float startX, float startY, float delay, float jitterX, float jitterY, float targetScale, boolean jitter) {
        j1(i_2.disabled);
        this.region = region;
        this.scale = 0;
        this.startX = startX;
        this.startY = startY;
        this.jitterX = jitterX;
        this.jitterY = jitterY;
        this.targetScale = targetScale;
        this.delay = delay;
        this.jittered = !jitter;
        if (jitter)
            W0(startX + GameUtils.randomFloat(-jitterX, jitterX) - region.F() / 2, this.startY + GameUtils.randomFloat(-jitterY, jitterY) - region.z() / 2, region.F(), region.z());
        else
            W0(startX - region.F() / 2, this.startY - region.z() / 2, region.F(), region.z());
    }

    @Override
    public void Y(float delta) {
        elapsed += delta;
        // Nothing changes until elapsed reaches delay. reset zeroes elapsed, which starts the wait
        // again.
        if (elapsed < delay)
            return;
        if (!shrinking) {
            scale = e_2.a.b(scale, targetScale, 0.08f);
            // Shrinking begins within 1% of the target, for example at 1.089 for a target of 1.1.
            if (scale >= targetScale * 0.99f)
                shrinking = true;
        } else {
            scale = e_2.a.b(scale, 0, 0.08f);
            // Below 0.0005 the sprite counts as gone, and the next cycle waits a random 2 to 5
            // seconds.
            if (scale <= 0.0005)
                reset(GameUtils.randomFloat(2, 5));
        }
    }

    @Override
    public void i0(a batch, float parentAlpha) {
        if (isDone()) return;
        batch.K(region, B0(), D0(), region.A(), region.B(), region.F(), region.z(), scale, scale, 0);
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
            W0(startX + GameUtils.randomFloat(-jitterX, jitterX) - region.F() / 2, startY + GameUtils.randomFloat(-jitterY, jitterY) - region.z() / 2, region.F(), region.z());
    }
}
