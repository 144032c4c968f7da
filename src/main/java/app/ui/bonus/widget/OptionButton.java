package app.ui.bonus.widget;

import app.ad.FarkleGame;
import app.ad.ScoreTables;
import app.ad.util.GameUtils;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import g.a.a.v.b_2;
import g.a.a.y.a.f_2;
import g.a.a.y.a.k.a;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.s_2;
import g.a.a.y.a.l.d_2;
import g.a.a.y.a.l.k_2;

/**
 * Checkable bet option that shows the payout for its index and tracks press and check state in the
 * label colour.
 */
public class OptionButton extends a {
    private j_2 label;
    private FarkleGame game;
    private int index;
    private int slots;

    public OptionButton(FarkleGame game, s_2.a style, int index, boolean getRay, int slotIndex) {
        super(style.a, style.b, style.f);
        this.game = game;
        this.index = index;
        this.slots = slotIndex;

        m1(style.a.b());
        Y0(style.a.h());

        j_2.a labelStyle = new j_2.a();
        labelStyle.a = style.p;
        labelStyle.b = style.q;
        label = new j_2(LocalizedText.nextText(UiStrings.betLabel) + ": " +
                GameUtils.formatGrouped(ScoreTables.payouts[getRay ? 1 : 0][index], 3), labelStyle);
        label.C1(8);
        label.c1(A0() / 8, (o0() - label.o0()) / 2);
        u1(label);

        b0(new d_2() {
            @Override
            public boolean i(f_2 event, float x, float y, int pointer, int button) {
                boolean b = super.i(event, x, y, pointer, button);
                OptionButton.this.label.z1().b = b_2.u;
                return b;
            }

            @Override
            public void k(f_2 event, float x, float y, int pointer, int button) {
                super.k(event, x, y, pointer, button);
                // On release the label returns to b_2.a only when q2() is false. Otherwise it
                // keeps the colour set on touch down.
                if (!OptionButton.this.q2())
                    OptionButton.this.label.z1().b = b_2.a;
            }
        });
    }

    @Override
    public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
        if (q2() || t2()) {
            o2().a.m(batch, B0(), D0(), A0(), o0());
        }
        super.i0(batch, parentAlpha);
        if (!q2() || t2()) {
            // The arrow starts index/slots of the width past B0(), capped at A0() minus the arrow
            // width. For example, B0 10, width 400, index 2 and slots 4 give 210. slots must not
            // be zero.
            float offs = Math.min(B0() + (index * A0() / slots), A0() - game.sessionManager.arrowRegions.get(0).F());
            float ys = D0() + o0() * 0.075f;
            batch.B(game.sessionManager.arrowRegions.get(0), offs, ys - game.sessionManager.arrowRegions.get(0).z() / 2);
        }
        // The icon column uses the same q2() || t2() test as the background, so the icon and
        // background always switch together.
        k_2 slot = game.sessionManager.slotIcons[index][q2() || t2() ? 1 : 0];
        slot.m(batch, B0() + label.B0() + label.u(), D0() + (o0() - slot.h()) / 2, slot.b(), slot.h());
    }

    @Override
    public void u2(boolean isChecked) {
        super.u2(isChecked);
        if (!isChecked)
            label.z1().b = b_2.a;
        else
            label.z1().b = b_2.u;
    }

    /**
     * Call this after getRay changes or the text source changes. It rebuilds the same text the
     * constructor builds.
     */
    public void refreshLabel(boolean getRay) {
        label.K1(LocalizedText.nextText(UiStrings.betLabel) + ": " +
                GameUtils.formatGrouped(ScoreTables.payouts[getRay ? 1 : 0][index], 3));
    }

}
