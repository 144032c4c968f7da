package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.graphics.g2d.k_2;

import app.data.FarkleTable;
import g.a.a.y.a.b_2;
import g.a.a.y.a.f_2;
import g.a.a.y.a.l.d_2;

/**
 * Rocks its image back and forth after startAnimation and reports through listener when done. It
 * can also own an overlay that it updates and draws itself.
 */
public class SpinningIcon extends b_2 {
    private int frame;
    private Callback listener;
    private com.badlogic.gdx.utils.a<k_2> frames;
    private k_2 image;
    private int loopCount;
    private b_2 overlay;
    public boolean animating, finished;
    private int direction = -1;
    private float frameTimer = 0;

    public interface Callback {
        void onComplete();
    }

    public SpinningIcon(int frame, Callback listener) {
        this.listener = listener;
        // listener must be a FarkleTable. Any other Callback makes this cast throw.
        this.frames = ((FarkleTable) listener).game.sessionManager.spinFrames;
        setFrame(frame);
        image.P(image.F() * 0.65f, image.z() * 0.65f);
        m1(image.F() * 0.8f);
        Y0(image.z() * 0.8f);
        image.T(0.8f);
        W0(B0(), D0(), A0(), o0());
        b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SpinningIcon.this.isIdle();
                if (overlay != null) {
                    overlay.e0();
                    overlay = null;
                }
            }
        });
    }

    private void syncOverlay() {
        overlay.g1(v0(), w0());
        overlay.F(D());
    }

    public void startAnimation() {
        animating = true;
        loopCount = 0;
        frame = 0;
        direction = -1;
    }

    @Override
    public void Y(float delta) {
        super.Y(delta);
        // At most one step per update, once more than 0.016 seconds have built up, however large
        // delta is.
        if (animating && (frameTimer += delta) > 0.016) {
            frameTimer = 0;
            // rock the icon back and forth, counting passes through the rest angle
            if (loopCount < 6) {
                // Steps of 7 from 0 give 0, -7, ..., -35, which turns back, then ..., 21, which
                // turns back again. Every value is a multiple of 7, so frame lands exactly on 0 on
                // each pass.
                frame += direction * 7;
                if (frame < -30 || frame > 20) {
                    direction *= -1;
                }
                // The starting 0 is not counted because the first step moves away from it. Six
                // passes end the animation.
                if (frame == 0) {
                    loopCount++;
                }
            } else {
                animating = false;
                frame = 0;
                // Fires once per startAnimation, after frame is set back to 0.
                listener.onComplete();
            }
        }
        if (overlay != null)
            overlay.Y(delta);
    }

    @Override
    public void c1(float x, float y) {
        super.c1(x, y);
        // Keeps the image's position in step with the actor's.
        image.R(x, y);
    }

    @Override
    public void i0(a batch, float parentAlpha) {
        batch.K(image, B0() + (A0() - image.F() * 1.2f) / 2, D0() + (o0() - image.z()) / 2,
                image.A(), image.B(), image.F(), image.z(), image.C(), image.D(), frame);
        if (overlay != null)
            overlay.i0(batch, parentAlpha);
    }

    /**
     * The overlay is never a child actor. Its Y and i0 are called only from this icon, and a tap
     * discards it.
     */
    public b_2 createOverlay() {
        k_2 overlayRegion = new k_2(image);
        overlay = new b_2() {
            @Override
            public void Y(float delta) {
                super.Y(delta);
                overlayRegion.T(v0() * 0.8f);
                overlayRegion.K(D().M);
            }

            @Override
            public void i0(a batch, float parentAlpha) {
                float c = batch.P();
                // Tints with the overlay region's own colour, its alpha multiplied by parentAlpha.
                // The earlier batch value is passed back afterwards.
                batch.U(overlayRegion.y().J, overlayRegion.y().K, overlayRegion.y().L, overlayRegion.y().M * parentAlpha);
                batch.K(overlayRegion, B0() + (A0() - overlayRegion.F() * 1.2f) / 2, D0() + (o0() - overlayRegion.z()) / 2,
                        overlayRegion.A(), overlayRegion.B(), overlayRegion.F(), overlayRegion.z(), overlayRegion.C(), overlayRegion.D(), frame);
                batch.w(c);
            }
        };
        overlay.Z(g.a.a.y.a.j.a.t(g.a.a.y.a.j.a.e(1.5f), g.a.a.y.a.j.a.n(-1,
                g.a.a.y.a.j.a.u(g.a.a.y.a.j.a.l(g.a.a.y.a.j.a.b(0, 0.99f, com.badlogic.gdx.math.e_2.F), g.a.a.y.a.j.a.s(1.6f, 1.6f, 0.99f, com.badlogic.gdx.math.e_2.F)), g.a.a.y.a.j.a.e(0.3f),
                        g.a.a.y.a.j.a.q(() -> syncOverlay())))));
        overlay.W0(B0(), D0(), A0(), o0());
        overlay.g1(v0(), w0());
        overlay.Z0(r0(), s0());
        overlay.e1(u0());
        return overlay;
    }

    public void setFrame(int frame) {
        // The constructor starts with image null, so the first frame must pass this check or the
        // next line fails.
        if (frame < frames.c)
            this.image = frames.get(frame);
        image.P(image.F() * 0.65f, image.z() * 0.65f);
    }

    public boolean isIdle() {
        return !animating && !finished;
    }

}
