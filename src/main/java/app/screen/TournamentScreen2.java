package app.screen;

import app.data.analytics.ServerApi;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.platform.PlatformService;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.SoundManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import g.a.a.v.Color;
import g.a.a.y.a.InputEvent;
import g.a.a.y.a.j.Actions;
import g.a.a.y.a.k.Image;
import g.a.a.y.a.k.Label;
import g.a.a.y.a.k.TextButton;
import g.a.a.y.a.k.a0;
import g.a.a.y.a.l.ClickListener;
import java.util.HashMap;

public class TournamentScreen2 extends BaseScreen {
    private String title;
    private String nextScreen;
    private String subtitle;
    private int prize;
    private a0 scoreboard;
    private Image banner;
    private Label titleLabel, subtitleLabel, prizeLabel;
    private int count;
    private int scores;
    private TextButton claimButton, shareButton;
    private Array<ServerApi.Winner> results;

    private a0 stack;

    public TournamentScreen2(BaseScreen base, String title, String nextScreen, String subtitle, int prize, int scores,
                             int count, Array<ServerApi.Winner> results) {
        super(base.game);
        this.clearDisabled = true;
        this.parentScreen = base;
        this.title = title;
        this.nextScreen = nextScreen;
        this.subtitle = subtitle;
        this.prize = prize;
        this.count = count;
        this.scores = scores;
        this.results = results;
        // layoutActors reads the sizes of the actors created here, and slideIn needs stack, so
        // these three calls must stay in this order.
        buildActors();
        layoutActors();
        slideIn();
    }

    private void slideOut(Runnable task) {
        stack.Z(Actions.t(
                Actions.h(0, -DESIGN_WIDTH, 0.3f),
                Actions.q(task)
        ));
    }

    private void slideIn() {
        stack.Z(Actions.i(0, DESIGN_WIDTH, 0.5f, Interpolation.R));
    }

    @Override
    public void buildActors() {
        loginPopup = new ZonePanel(getSelf());
        TextButton.TextButtonStyle green = new TextButton.TextButtonStyle();
        green.a = game.assets.tourneerPlate;
        green.p = game.assets.fontBig;
        green.q = Color.a;
        TextButton.TextButtonStyle orange = new TextButton.TextButtonStyle();
        orange.a = game.assets.redButtons[2][0];
        orange.b = game.assets.redButtons[2][1];
        orange.e = game.assets.greyButtons[2][0];
        orange.p = game.assets.fontBig;
        orange.q = Color.a;
        orange.u = new Color(orange.q);
        orange.u.M = 0.7f;

        claimButton = new TextButton(LocalizedText.nextText(UiStrings.claimButton), orange);
        claimButton.b0(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                SoundManager.playClick();

                slideOut(new Runnable() {
                    @Override
                    public void run() {
                        // The screen switch and the prize claim both run inside the task handed to
                        // slideOut.
                        switchTo(parentScreen);
                        ServerApi.claimTournamentPrize(nextScreen);
                    }
                });

                // This runs on the click itself, not inside the slide-out task.
                if (game.platform != null) game.platform.removeItem(getScreenType().toString() + "_btn_claim");
            }
        });

        shareButton = new TextButton(LocalizedText.nextText(UiStrings.shareButton), orange);
        shareButton.b0(new ClickListener() {
            @Override
            public void l(InputEvent event, float x, float y) {
                SoundManager.playClick();

                if (game.platform != null) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("place", "tournament_result");
                    game.platform.requestData("org.robovm.bindings.facebook.share", map, false);

                    // The %count%, %prize% and %scores% placeholders are replaced with the
                    // constructor values. If a placeholder is missing from the text, it is left
                    // unchanged.
                    String imageText = LocalizedText.nextText(UiStrings.tournamentWinText)
                            .replace("%count%", "" + count)
                            .replace("%prize%", "" + prize)
                            .replace("%scores%", "" + scores);
                    // The upload result is ignored.
                    game.platform.uploadFile(imageText, null, new PlatformService.BooleanCallback() {
                        @Override
                        public void onResult(boolean value) {

                        }
                    });
                }
            }
        });

        scoreboard = new a0() {

            @Override
            public void i0(Batch batch, float parentAlpha) {
                batch.K(
                        game.assets.tourneerCupImg.e(),
                        B0(),
                        D0(),
                        r0(),
                        s0(),
                        game.assets.tourneerCupImg.b(),
                        game.assets.tourneerCupImg.h(),
                        v0(),
                        w0(),
                        u0());

                super.i0(batch, parentAlpha);

                // Podium: second place on the left, first in the middle, third on the right
                float x = B0();
                // Second place goes in the left column (offset 0) at a base raised by 20; each
                // column is A0() / 3 wide.
                float y = D0() + 20;
                // Each place is checked before its get call, so a list with fewer than three
                // winners leaves the later podium slots empty.
                if (results.c > 1) {
                    // A null name or score prints as "null" because of the "" + concatenation.
                    GlyphLayout textBounds = game.assets.fontSmall.b(batch, "" + results.get(1).name, x + 15, y, A0() / 3, 1, false);
                    game.assets.fontSmall.b(batch, "" + results.get(1).scores, x + 15, y + textBounds.h * 1.5f, A0() / 3, 1, false);
                    // Prize heights relative to D0(): second at 20 + 260 = 280, first at -20 + 270
                    // = 250, third at 45 + 240 = 285.
                    textBounds = game.assets.fontBig.b(batch, "" + results.get(1).prize, x, y + 260, A0() / 3, 1, false);
                    // The chip is drawn at 0.75 scale, and the same 0.75 is used in the vertical
                    // term so it centres against the scaled chip height.
                    batch.K(game.assets.betChip,
                            x + A0() / 6 + textBounds.g_4 / 2,
                            y + 260 + (game.assets.fontBig.h() - game.assets.betChip.z() * 0.75f) / 2,
                            0,
                            0,
                            game.assets.betChip.F(),
                            game.assets.betChip.z(),
                            0.75f,
                            0.75f,
                            0);
                }

                // First place uses the middle column and sits 20 below the base, the lowest of the
                // three name rows.
                if (results.c > 0) {
                    x = B0() + A0() / 3;
                    y = D0() - 20;
                    GlyphLayout textBounds = game.assets.fontSmall.b(batch, "" + results.get(0).name, x + 15, y, A0() / 3, 1, false);
                    game.assets.fontSmall.b(batch, "" + results.get(0).scores, x + 15, y + textBounds.h * 1.5f, A0() / 3, 1, false);
                    textBounds = game.assets.fontBig.b(batch, "" + results.get(0).prize, x, y + 270, A0() / 3, 1, false);
                    batch.K(game.assets.betChip,
                            x + A0() / 6 + textBounds.g_4 / 2,
                            y + 270 + (game.assets.fontBig.h() - game.assets.betChip.z() * 0.75f) / 2,
                            0,
                            0,
                            game.assets.betChip.F(),
                            game.assets.betChip.z(),
                            0.75f,
                            0.75f,
                            0);
                }

                // Third place uses the right column, two thirds across, with the highest name row
                // at base plus 45.
                if (results.c > 2) {
                    x = B0() + A0() * 2 / 3;
                    y = D0() + 45;
                    GlyphLayout textBounds = game.assets.fontSmall.b(batch, "" + results.get(2).name, x + 15, y, A0() / 3, 1, false);
                    game.assets.fontSmall.b(batch, "" + results.get(2).scores, x + 15, y + textBounds.h * 1.5f, A0() / 3, 1, false);
                    textBounds = game.assets.fontBig.b(batch, "" + results.get(2).prize, x, y + 240, A0() / 3, 1, false);
                    batch.K(game.assets.betChip,
                            x + A0() / 6 + textBounds.g_4 / 2,
                            y + 240 + (game.assets.fontBig.h() - game.assets.betChip.z() * 0.75f) / 2,
                            0,
                            0,
                            game.assets.betChip.F(),
                            game.assets.betChip.z(),
                            0.75f,
                            0.75f,
                            0);
                }
            }

            @Override
            public float u() {
                return game.assets.tourneerCupImg.b();
            }

            @Override
            public float G() {
                return game.assets.tourneerCupImg.h() + game.assets.fontBig.h() * 2.5f;
            }
        };
        scoreboard.Q1();
        titleLabel = new Label(title, new Label.LabelStyle(game.assets.fontBig, Color.a));
        titleLabel.C1(1);

        subtitleLabel = new Label(subtitle, new Label.LabelStyle(game.assets.fontMedium, Color.e)) {
            @Override
            public float G() {
                return game.assets.tourneerStrip.z();
            }

            @Override
            public void i0(Batch batch, float parentAlpha) {
                // The batch colour is saved before drawing the strip and written back afterwards,
                // so the strip's tint does not reach the label text.
                float color = batch.P();
                batch.U(1, 1, 1, parentAlpha);
                batch.B(game.assets.tourneerStrip,
                        C0(1) - game.assets.tourneerStrip.F() / 2,
                        E0(1) - game.assets.tourneerStrip.z() / 2);
                batch.w(color);
                super.i0(batch, parentAlpha);
            }
        };
        subtitleLabel.G1(1, 1.3f);
        subtitleLabel.C1(1);

        prizeLabel = new Label(LocalizedText.nextText(UiStrings.yourRewardLabel) + ": " + prize,
                new Label.LabelStyle(game.assets.fontBig, Color.a)) {

            // The same scale sets both the extra width reported below and the size of the chip
            // drawn after the text, so the two always match.
            final float iconScale = 0.75f;

            @Override
            public float u() {
                return super.u() + game.assets.betChip.F() * iconScale;
            }

            @Override
            public void i0(Batch batch, float parentAlpha) {
                super.i0(batch, parentAlpha);
                batch.K(game.assets.betChip,
                        C0(16) - game.assets.betChip.F() * iconScale,
                        E0(1) - game.assets.betChip.z() * iconScale / 2f,
                        0,
                        0,
                        game.assets.betChip.F(),
                        game.assets.betChip.z(),
                        iconScale,
                        iconScale,
                        0);
            }
        };
        prizeLabel.C1(8);
        banner = new Image(game.assets.tourneerChips);

        stack = new a0() {
            @Override
            public void i0(Batch batch, float parentAlpha) {
                batch.k();
                batch.o(game.assets.resultBg, B0(), D0(), A0(), o0());
                batch.r();
                super.i0(batch, parentAlpha);
            }
        };
        stack.W0(0, -DESIGN_WIDTH, DESIGN_HEIGHT, DESIGN_WIDTH);
    }

    @Override
    public void layoutActors() {

        // Both buttons are inset by the same margin, taken from the result table's width.
        float margin = (DESIGN_HEIGHT - game.assets.resultTable.F()) / 2;
        shareButton.c1(margin, DESIGN_WIDTH - shareButton.o0());
        claimButton.c1(DESIGN_HEIGHT - claimButton.A0() - margin, DESIGN_WIDTH - claimButton.o0());

        // Space left after subtracting the actor heights is split into six equal gaps; for
        // example, 600 units left over gives gaps of 100. prizeLabel's height is subtracted twice.
        float y = (shareButton.D0() - loginPopup.o0() - titleLabel.o0() - scoreboard.o0() -
                subtitleLabel.o0() - banner.o0() - prizeLabel.o0() - prizeLabel.o0()) / 6;
        // Each actor is placed from the edge of the one placed just before it, so these calls must
        // stay in this order.
        titleLabel.d1(DESIGN_HEIGHT / 2, loginPopup.o0() + y, 4);
        scoreboard.d1(DESIGN_HEIGHT / 2, titleLabel.E0(2) + y, 4);
        subtitleLabel.d1(DESIGN_HEIGHT / 2, scoreboard.E0(2) + y, 4);
        banner.d1(DESIGN_HEIGHT / 2, subtitleLabel.E0(2) + y, 4);
        prizeLabel.d1(DESIGN_HEIGHT / 2, banner.E0(2) + y, 4);

        stack.u1(loginPopup);
        stack.u1(titleLabel);
        stack.u1(scoreboard);
        stack.u1(subtitleLabel);
        stack.u1(banner);
        stack.u1(prizeLabel);
        stack.u1(shareButton);
        stack.u1(claimButton);

        stage.V(stack);
    }

    @Override
    public void render(float delta) {
        // The parent screen is drawn first, so it stays visible under this overlay.
        parentScreen.render(delta);
        super.render(delta);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.TOURNAMENT_SCREEN;
    }

    /**
     * Back plays the click and slides out like the claim button, but it never calls
     * claimTournamentPrize. Returning false leaves the screen switch to the slide-out task.
     */
    @Override
    public boolean allowsBack() {
        SoundManager.playClick();
        slideOut(new Runnable() {
            @Override
            public void run() {
                switchTo(parentScreen);
            }
        });
        return false;
    }

    @Override
    public void trackScreenView() {
        // The fanfare starts before the base tracking runs.
        SoundManager.playTrack(SoundManager.fanfareIndex);
        super.trackScreenView();
    }

    @Override
    public void show() {
        super.show();
        // The login zones are reset every time the screen is shown, not only when it is built.
        if (loginPopup != null) loginPopup.resetZones();
    }
}
