package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.a;

import app.ad.FarkleGame;
import app.ad.ScoreTables;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import g.a.a.y.a.e_2;
import g.a.a.y.a.f_2;
import g.a.a.y.a.k.g_2;
import g.a.a.y.a.k.r_2;
import g.a.a.y.a.l.d_2;
import g.a.a.y.a.l.k_2;

/**
 * Slider that picks one entry of ScoreTables.scoreTables[getRay]. The chosen value is drawn as
 * text on the knob.
 */
public class ValueSelector extends r_2 {
    public g_2 slider;
    private g_2 leftArrow;
    private g_2 rightArrow;
    private int selectedIndex;
    private int[] values;
    private String valueText;
    private boolean dragging = false;
    private FarkleGame game;

    public ValueSelector(FarkleGame game, int getRay) {
        this.game = game;
        values = ScoreTables.scoreTables[getRay];
        valueText = GameUtils.formatGrouped(currentValue(), 3);

        m1(game.sessionManager.backdrop.F());
        float width = (A0() - game.sessionManager.sliderTrack.F()) / 2;
        // Arrow scale is the smaller of the two fits against slot icons 0 and 3, times 1.2. For
        // example, width 60 with icons 50 and 40 wide gives min(1.2, 1.5) × 1.2 = 1.44.
        float scale = Math.min(width / game.sessionManager.slotIcons[0][0].e().F(),
                width / game.sessionManager.slotIcons[3][0].e().F()) * 1.2f;
        leftArrow = new g_2(game.sessionManager.arrowDrawables[0]);
        rightArrow = new g_2(game.sessionManager.arrowDrawables[1]);
        slider = new g_2(new k_2(game.sessionManager.sliderKnob)) {
            @Override
            public void i0(a batch, float parentAlpha) {
                game.sessionManager.font.b(batch, valueText, B0(), D0() - game.sessionManager.font.h(), A0(), 1, false);
                super.i0(batch, parentAlpha);
            }

            @Override
            public void n1(float x) {
                // Clamping to range - 1 keeps the index below values.length. With a range of 300
                // and 6 values, x 299 gives 5.98, which becomes 5.
                x = com.badlogic.gdx.math.f_2.b(x, 0, sliderRange() - 1);
                int val = (int) (x / sliderRange() * values.length);
                // The sound plays only during a drag, so moves made in code stay silent.
                if (selectedIndex != val && dragging) {
                    SoundManager.playSlotSelector();
                }
                selectedIndex = com.badlogic.gdx.math.f_2.c(val, 0, values.length - 1);
                valueText = GameUtils.formatGrouped(currentValue(), 3);
                super.n1(x);
                // Runs on every knob move, including those from setValueIndex.
                onSelectionChanged();
            }
        };
        slider.b0(new d_2() {
            @Override
            public boolean i(f_2 event, float x, float y, int pointer, int button) {
                dragging = true;
                return super.i(event, x, y, pointer, button);
            }

            @Override
            public void j(f_2 event, float x, float y, int pointer) {
                super.j(event, x, y, pointer);
                // x is relative to the knob, so subtracting half its width centres the knob under
                // the pointer.
                float ox = x - slider.A0() / 2;
                slider.n1(slider.B0() + ox);
            }

            @Override
            public void k(f_2 event, float x, float y, int pointer, int button) {
                dragging = false;
                super.k(event, x, y, pointer, button);
            }
        });
        e_2 sliderHolder = new g.a.a.y.a.k.f_2() {
            @Override
            public void i0(a batch, float parentAlpha) {
                batch.B(game.sessionManager.sliderTrack,
                        B0() + (A0() - game.sessionManager.sliderTrack.F()) / 2, D0() + (o0() - game.sessionManager.sliderTrack.z()) * 0.4f);
                super.i0(batch, parentAlpha);
            }

            @Override
            public float u() {
                return game.sessionManager.sliderTrack.F();
            }
        };
        sliderHolder.u1(slider);
        S1(leftArrow).n(leftArrow.A0() * scale).g(leftArrow.o0() * scale).a(1);
        S1(sliderHolder);
        S1(rightArrow).n(rightArrow.A0() * scale).g(rightArrow.o0() * scale).a(1);
        l2();
        R1().c(3).n(A0()).g(game.sessionManager.font.h());
    }

    public int currentValue() {
        return values[selectedIndex];
    }

    public float sliderRange() {
        // Track width minus knob width. It must be positive, or the index maths divides by zero or
        // goes negative.
        return game.sessionManager.sliderTrack.F() - game.sessionManager.sliderKnob.F();
    }

    public void setValueIndex(int value) {
        // Clamps to the first and last entries, so the table must be in ascending order.
        value = com.badlogic.gdx.math.f_2.c(value, values[0], values[values.length - 1]);
        int i = 0;
        float idx = 0;
        // find the index of the value, or of the largest entry below it
        while (i < values.length) {
            // After the clamp, value is never below values[0], so i never steps back to -1. For
            // values {100, 200, 500}, a value of 300 selects index 1.
            if (value < values[i]) {
                i--;
            } else if (value == values[i]) {
                idx = i;
                break;
            } else {
                i++;
                continue;
            }
            idx = i;
            break;
        }
        idx /= values.length;
        slider.n1(idx * sliderRange());
        valueText = GameUtils.formatGrouped(currentValue(), 3);
    }

    public void setValues(int getRay) {
        // Keeps the current value across the table switch, moving to the largest lower entry if
        // the new table lacks it.
        int val = currentValue();
        values = ScoreTables.scoreTables[getRay];
        setValueIndex(val);
    }

    /**
     * Throws on every call, so any instance must override this before the knob moves.
     */
    public void onSelectionChanged() {
        throw null;
    }
}
