package app.ui.bonus.widget;

import app.ad.FarkleGame;
import app.data.analytics.ServerClient;
import app.ad.util.GameUtils;
import com.badlogic.gdx.graphics.g2d.k_2;
import g.a.a.v.b_2;
import g.a.a.y.a.e_2;
import g.a.a.y.a.k.a0;
import g.a.a.y.a.k.f_2;
import g.a.a.y.a.k.j_2;

/**
 * Card with a description label above a layout that holds a framed image and a hint. A downloaded
 * image replaces the placeholder and is disposed together with the card.
 */
public class CategoryCard extends a0 implements com.badlogic.gdx.utils.j_2 {
    private j_2 descriptionLabel;
    public String title, description, imagePath;
    private f_2 layout;
    private g.a.a.y.a.b_2 image;
    private FarkleGame game;
    private j_2 hintLabel;
    private k_2 texture;

    private boolean imageLoaded;

    public CategoryCard (final FarkleGame game, String title, String description, String hint, String imagePath, boolean isHighlighted) {
        this.game = game;
        this.title = title;
        this.description = description;
        this.imagePath = imagePath;

        j_2.a labelStyle = new j_2.a();
        labelStyle.a = game.sessionManager.headerFont;
        labelStyle.b = isHighlighted ? b_2.o : b_2.a;
        descriptionLabel = new j_2(description, labelStyle) {
            @Override
            public float u() {
                return game.sessionManager.cardBottomRegion.F();
            }
        };
        descriptionLabel.L1(false);
        descriptionLabel.E1(true);
        descriptionLabel.C1(1);
        descriptionLabel.c1(0, -descriptionLabel.o0() * 0.7f);

        layout = new f_2();
        layout.X1(20f);
        layout.b2(20f);
        layout.Y1(20f);
        layout.m1(game.sessionManager.cardBottomRegion.F());
        image = new g.a.a.y.a.b_2() {
            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.K(game.sessionManager.avatarFrames.get(0), B0(), D0(), r0(), s0(),
                        A0(), o0(),
                        v0(), w0(),
                        u0());
                if (texture != null) {
                    GameUtils.drawCrossfade(batch, game.sessionManager.placeholderImages.get(2), texture,
                            B0(), D0(), r0(), s0(), A0(), o0(),
                            v0(), w0(), u0());
                }
            }
        };
        image.h1(game.sessionManager.avatarFrames.get(0).F(), game.sessionManager.avatarFrames.get(0).z());
        layout.u1(image);

        j_2.a hintStyle = new j_2.a();
        hintStyle.a = game.sessionManager.textFont;
        hintStyle.b = b_2.a;

        hintLabel = new j_2(hint, hintStyle) {
            @Override
            public float u() {
                // The hint is narrower than the card by 1.1 times image.A0(). With a region width
                // of 300 and an image.A0() of 100, u() returns 190.
                return game.sessionManager.cardBottomRegion.F() - image.A0() * 1.1f;
            }
        };
        hintLabel.L1(true);
        hintLabel.C1(8);
        layout.u1(hintLabel);

        layout.Q1();
        // G() exceeds layout.o0() by 0.4 of descriptionLabel.o0(), so this offset is 0.2 of it.
        // With a description value of 50, the layout moves by 10.
        layout.c1(0, (G() - layout.o0()) / 2f);

        u1(descriptionLabel);
        u1(layout);

        // The shared placeholder shows until a download arrives. imageLoaded stays false for it,
        // so dispose() never releases it.
        texture = game.sessionManager.placeholderImages.get(0);
        // An empty imagePath keeps the placeholder, and imagePath must not be null here.
        if (!imagePath.isEmpty())
        ServerClient.downloadTextureRegion(imagePath, 110, 110, new ServerClient.TextureCallback() {
            @Override
            public void onTextureLoaded(k_2 region) {
                // A null region leaves both the placeholder and imageLoaded unchanged.
                if (region == null) return;

                imageLoaded = true;
                texture = region;
            }
        });
    }

    @Override
    public float G() {
        return layout.o0() + (descriptionLabel.o0() * 0.4f);
    }

    @Override
    public float u() {
        return game.sessionManager.cardBottomRegion.F();
    }

    @Override
    public boolean R0() {
        dispose();
        return super.R0();
    }

    @Override
    protected void b1(e_2 parent) {
        super.b1(parent);
        // A null parent means the card was detached, so its downloaded texture is released here
        // too.
        if (parent == null) dispose();
    }

    @Override
    public void dispose() {
        // Disposal failures are only logged, so removal of the card goes on.
        try {
            if (imageLoaded) texture.f().dispose();
        } catch (Exception e) {
            GameUtils.logDebug("category image dispose error: "+e.getMessage());
        }
    }

    @Override
    public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
        batch.B(game.sessionManager.cardBottomRegion, C0(1) - game.sessionManager.cardBottomRegion.F() / 2f, D0() - game.sessionManager.cardBottomRegion.z() / 2f);
        // Middle tiles stack up from the bottom piece and stop one tile short of E0(2), where the
        // top piece goes. With D0() 0, cardBottomRegion.z() 40, cardMiddleRegion.z() 30 and E0(2)
        // 200, tiles start at 20, 50, 80, 110 and 140.
        for (int i = (int) (D0() + game.sessionManager.cardBottomRegion.z() / 2f); i < (int) (E0(2) - game.sessionManager.cardMiddleRegion.z()); i += game.sessionManager.cardMiddleRegion.z()) {
            batch.B(game.sessionManager.cardMiddleRegion, C0(1) - game.sessionManager.cardMiddleRegion.F() / 2f, i);
        }
        batch.B(game.sessionManager.cardTopRegion, C0(1) - game.sessionManager.cardBottomRegion.F() / 2f, E0(2) - game.sessionManager.cardBottomRegion.z() / 2f);

        super.i0(batch, parentAlpha);
    }
}
