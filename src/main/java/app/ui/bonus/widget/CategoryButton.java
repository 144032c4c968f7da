package app.ui.bonus.widget;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.data.analytics.ServerClient;
import g.a.a.v.b_2;
import g.a.a.y.a.e_2;
import g.a.a.y.a.f_2;
import g.a.a.y.a.k.a;
import g.a.a.y.a.k.g_2;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.s_2;
import g.a.a.y.a.l.d_2;
import g.a.a.y.a.l.k_2;

/**
 * Category button whose icon is fetched from imageUrl. The fetched texture is disposed when R0()
 * runs or when the button gets a null parent.
 */
public class CategoryButton extends a implements com.badlogic.gdx.utils.j_2 {
    public String categoryLabel, categoryName, priceText, hint;
    private int costIndex, maxCost;
    private g_2 icon;
    private j_2 label;
    private FarkleGame game;

    public CategoryButton(FarkleGame game, s_2.a style, String id, String title, String price, String hint, String imageUrl, int index, int max) {
        super(style.a, style.b, style.f);
        this.game = game;
        this.costIndex = index;
        this.maxCost = max;
        this.categoryName = id;
        this.categoryLabel = title;
        this.priceText = price;
        this.hint = hint;

        m1(style.a.b());
        Y0(style.a.h());

        icon = new g_2();
        // The icon is a square at 80% of the button height, inset 20% of the height and centred
        // vertically. For a height of 100 it is 80 by 80 at x 20, y 10.
        icon.h1(o0() * 0.8f, o0() * 0.8f);
        icon.c1(o0() * 0.2f, (o0() - icon.o0()) / 2);
        u1(icon);

        j_2.a labelStyle = new j_2.a();
        labelStyle.a = style.p;
        labelStyle.b = style.q;

        label = new j_2(title, labelStyle) {
            @Override
            public float u() {
                // Follows the button width minus 1.5 icon widths. For example, width 400 with an
                // 80-wide icon gives 280.
                return CategoryButton.this.A0() - CategoryButton.this.icon.A0() * 1.5f;
            }
        };
        label.L1(true);
        label.C1(1);
        label.c1(icon.B0() + icon.A0() * 1.05f, (o0() - label.o0()) / 2);
        u1(label);

        b0(new d_2() {
            @Override
            public boolean i(f_2 event, float x, float y, int pointer, int button) {
                boolean b = super.i(event, x, y, pointer, button);
                CategoryButton.this.label.z1().b = b_2.u;
                return b;
            }

            @Override
            public void k(f_2 event, float x, float y, int pointer, int button) {
                super.k(event, x, y, pointer, button);
                CategoryButton.this.label.z1().b = b_2.a;
            }
        });
        ServerClient.downloadTextureRegion(imageUrl, icon.A0(), icon.o0(), new ServerClient.TextureCallback() {
            @Override
            public void onTextureLoaded(com.badlogic.gdx.graphics.g2d.k_2 region) {
                // A null region leaves the icon empty, and dispose then has nothing to free.
                if (region == null) return;
                CategoryButton.this.icon.x1(new k_2(region));
            }
        });
    }

    @Override
    public boolean R0() {
        dispose();
        return super.R0();
    }

    @Override
    protected void b1(e_2 parent) {
        super.b1(parent);
        // dispose can run both from R0() and from here. Any exception it hits is caught and logged
        // rather than thrown.
        if (parent == null) dispose();
    }

    @Override
    public void dispose() {
        try {
            // The cast expects the icon drawable to be a k_2. Anything else throws, and that
            // exception is caught below.
            if (icon.w1() != null)
                ((k_2) icon.w1()).e().f().dispose();
        } catch (Exception e) {
            GameUtils.logDebug("category image dispose error: " + e.getMessage());
        }
    }

    @Override
    public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parenta) {
        // Only t2() draws the extra background. The arrow below is drawn in the opposite case.
        if (t2()) {
            o2().a.m(batch, B0(), D0(), A0(), o0());
        }
        super.i0(batch, parenta);
        if (!t2()) {
            // Uses the same placement as in OptionButton, with costIndex/maxCost of the width.
            // maxCost must not be zero.
            float offs = Math.min(B0() + (costIndex * A0() / maxCost), A0() - game.sessionManager.arrowRegions.get(0).F());
            float ys = D0() + o0() * 0.075f;
            batch.B(game.sessionManager.arrowRegions.get(0), offs, ys - game.sessionManager.arrowRegions.get(0).z() / 2);
        }
    }
}
