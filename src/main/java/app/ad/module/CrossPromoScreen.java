package app.ad.module;

import com.badlogic.gdx.graphics.glutils.r_2;

import app.ad.FarkleGame;
import app.screen.BaseScreen;
import app.ad.util.SoundManager;

import g.a.a.i_2;
import g.a.a.y.a.l.k_2;

/**
 * Overlay that shows the game screen behind it, dimmed, with a carousel of creatives. currentIndex
 * must stay in 0..creatives.c - 1, and every handler wraps it at both ends.
 */
public class CrossPromoScreen extends BaseScreen {
    private com.badlogic.gdx.utils.a<PromoConfig.Creative> creatives;
    private int currentIndex;
    private g.a.a.y.a.k.f_2 thumbnailStrip;
    private r_2 shapeRenderer;
    private g.a.a.y.a.k.b_2<g.a.a.y.a.k.a> thumbnailGroup;
    private g.a.a.y.a.k.a closeButton;
    private g.a.a.y.a.k.a installButton;
    private g.a.a.y.a.k.a previousButton;
    private g.a.a.y.a.k.a nextButton;
    private g.a.a.y.a.k.g_2 titleImage;
    private g.a.a.y.a.k.g_2 carousel;

    public CrossPromoScreen(FarkleGame game, AdManager adManager, PromoConfig promo) {
        super(game);
        // Captured before the game switches to this screen. Close, install and back all return to
        // it.
        parentScreen = (BaseScreen) game.getScreen();
        clearDisabled = true;
        this.creatives = promo.creatives;

        shapeRenderer = new r_2();
        shapeRenderer.J(true);

        titleImage = new g.a.a.y.a.k.g_2(adManager.titleRegion);
        // Draws the current creative centered on the carousel, using the image's own size.
        carousel = new g.a.a.y.a.k.g_2(adManager.backgroundRegion) {

            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.B(creatives.get(currentIndex).image,
                        C0(1) - creatives.get(currentIndex).image.F() / 2f,
                        E0(1) - creatives.get(currentIndex).image.z() / 2f);
                super.i0(batch, parentAlpha);
            }
        };
        // cross promo actions
        carousel.b0(new g.a.a.y.a.l.d_2() {
            float pressX;
            float pressY;

            @Override
            public boolean i(g.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
                pressX = x;
                pressY = y;
                return super.i(event, x, y, pointer, button);
            }

            @Override
            public void j(g.a.a.y.a.f_2 event, float x, float y, int pointer) {
                super.j(event, x, y, pointer);
                // -1 marks a gesture that has already stepped or has ended, so one swipe moves at
                // most one creative.
                if (pressX == -1 || pressY == -1) return;
                // Horizontal travel must reach an eighth of DESIGN_HEIGHT before it counts as a
                // swipe.
                if (Math.abs(pressX - x) < DESIGN_HEIGHT / 8f) return;

                // Dragging toward smaller x steps back and dragging toward larger x steps forward,
                // wrapping at both ends.
                if (pressX > x) {
                    currentIndex--;
                    if (currentIndex < 0) {
                        currentIndex = creatives.c - 1;
                    }
                    thumbnailGroup.c().get(currentIndex).u2(true);
                    pressX = -1;
                } else if (pressX < x) {
                    currentIndex++;
                    if (currentIndex > creatives.c - 1) {
                        currentIndex = 0;
                    }
                    thumbnailGroup.c().get(currentIndex).u2(true);
                    pressX = -1;
                }
            }

            @Override
            public void k(g.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
                super.k(event, x, y, pointer, button);
                pressX = -1;
                pressY = -1;
            }
        });

        // close button
        g.a.a.y.a.k.a.b_2 buttonStyle = new g.a.a.y.a.k.a.b_2();
        k_2[] closeFrames = adManager.closeFrames;
        buttonStyle.a = closeFrames[0];
        buttonStyle.b = closeFrames[1];
        closeButton = new g.a.a.y.a.k.a(buttonStyle);
        closeButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                // Closing goes through the same path as the back key: a click sound, then a return
                // to the parent screen.
                allowsBack();
            }
        });

        // install button
        buttonStyle = new g.a.a.y.a.k.a.b_2();
        k_2[] installFrames = adManager.installFrames;
        buttonStyle.a = installFrames[0];
        buttonStyle.b = installFrames[1];
        installButton = new g.a.a.y.a.k.a(buttonStyle);
        installButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                // Returns to the parent screen first, then opens the target of the creative on
                // display.
                allowsBack();
                i_2.f.b(creatives.get(currentIndex).targetUrl);
            }
        });

        // prev button
        buttonStyle = new g.a.a.y.a.k.a.b_2();
        k_2[] prevArrowFrames = adManager.prevArrowFrames;
        buttonStyle.a = prevArrowFrames[0];
        buttonStyle.b = prevArrowFrames[1];
        previousButton = new g.a.a.y.a.k.a(buttonStyle);
        previousButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = creatives.c - 1;
                }
                thumbnailGroup.c().get(currentIndex).u2(true);
                SoundManager.playClick();
            }
        });

        // next button
        buttonStyle = new g.a.a.y.a.k.a.b_2();
        k_2[] nextArrowFrames = adManager.nextArrowFrames;
        buttonStyle.a = nextArrowFrames[0];
        buttonStyle.b = nextArrowFrames[1];
        nextButton = new g.a.a.y.a.k.a(buttonStyle);
        nextButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                currentIndex++;
                if (currentIndex > creatives.c - 1) {
                    currentIndex = 0;
                }
                thumbnailGroup.c().get(currentIndex).u2(true);
                SoundManager.playClick();
            }
        });

        thumbnailGroup = new g.a.a.y.a.k.b_2<>();
        thumbnailStrip = new g.a.a.y.a.k.f_2();
        // One thumbnail per creative, numbered by its index so a click can select that creative.
        for (int i = 0; i < creatives.c; i++) {
            // thumbnails
            g.a.a.y.a.k.a.b_2 thumbnailStyle = new g.a.a.y.a.k.a.b_2();
            k_2[] thumbnailFrames = adManager.thumbnailFrames;
            thumbnailStyle.a = thumbnailFrames[0];
            thumbnailStyle.b = thumbnailFrames[1];
            thumbnailStyle.f = thumbnailFrames[1];
            g.a.a.y.a.k.a thumbnail = new g.a.a.y.a.k.a(thumbnailStyle);
            thumbnail.b0(new g.a.a.y.a.l.d_2() {
                @Override
                public void l(g.a.a.y.a.f_2 event, float x, float y) {
                    SoundManager.playClick();
                    currentIndex = (Integer) event.d().z0();
                }
            });
            thumbnail.k1(i);
            thumbnailStrip.u1(thumbnail);
            thumbnailGroup.a(thumbnail);
        }
        thumbnailStrip.b2(30f);
        thumbnailStrip.Q1();
        layoutElements();
    }

    public void layoutElements() {
        // On this screen x is measured against DESIGN_HEIGHT and y against DESIGN_WIDTH, matching
        // the overlay rectangle drawn in render.
        carousel.d1(DESIGN_HEIGHT / 2f, DESIGN_WIDTH / 2f, 1);
        titleImage.d1(DESIGN_HEIGHT / 2f, carousel.E0(4) - titleImage.o0() / 2, 1);
        installButton.d1(DESIGN_HEIGHT / 2f, carousel.E0(2), 4);
        closeButton.d1(carousel.C0(20) - closeButton.A0() * 0.4f, carousel.E0(4) + closeButton.o0() * 0.38f, 1);
        previousButton.d1(carousel.C0(8) + previousButton.A0(), carousel.E0(1), 8);
        nextButton.d1(carousel.C0(16) - nextButton.A0(), carousel.E0(1), 16);
        thumbnailStrip.d1(carousel.C0(1), carousel.E0(2) - thumbnailStrip.o0() * 2, 2);

        stage.V(carousel);
        stage.V(titleImage);
        stage.V(closeButton);
        stage.V(installButton);
        // With a single creative there is nothing to page through, so the arrows and thumbnails
        // are not added.
        if (creatives.c > 1) {
            stage.V(previousButton);
            stage.V(nextButton);
            stage.V(thumbnailStrip);
        }
    }

    @Override
    public void render(float delta) {
        // The parent screen is drawn first, then a black layer at 70% opacity, then this stage on
        // top.
        parentScreen.render(delta);
        // GL_BLEND
        i_2.g.b(3042);
        shapeRenderer.X(camera.f);
        shapeRenderer.b(r_2.a.Filled);
        shapeRenderer.U(0f, 0f, 0f, 0.7f);
        shapeRenderer.p(0f, 0f, DESIGN_HEIGHT, DESIGN_WIDTH);
        shapeRenderer.d();
        i_2.g.R(3042);
        super.render(delta);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.CROSS_PROMO;
    }

    @Override
    public boolean allowsBack() {
        SoundManager.playClick();
        game.showScreen(parentScreen);
        // Returns false after switching screens itself.
        return false;
    }
}
