package app.screen;

import app.ad.FarkleGame;
import app.ad.GameAssets;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.platform.PlatformService;
import app.ui.bonus.widget.FlyingSprite;
import app.ui.bonus.widget.FrameCycleImage;
import app.ui.bonus.widget.ZonePanel;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import g.a.a.y.a.f_2;
import g.a.a.y.a.k.a;
import g.a.a.y.a.k.g_2;
import g.a.a.y.a.k.i_2;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.l.d_2;
import g.a.a.y.a.l.k_2;
import java.util.HashMap;

public class MainMenuScreen extends BaseScreen {
    private int frameIndex = 0;
    private float frameTimer = -3;
    private FrameCycleImage singlePlayerButton;
    private FrameCycleImage multiplayerButton;
    private FrameCycleImage tournamentButton;
    private g_2 diceView;
    private a shopButton;
    private a hallOfFameButton;
    private a settingsButton;
    private j_2 privacyButton;
    private j_2 termsButton;

    public MainMenuScreen(FarkleGame game) {
        super(game);

        createButtons();
        layoutButtons();
    }

    private float placeButton(a button, float offsetY) {
        float spacing = GameUtils.randomFloat(1.5f, 4.0f);

        float posY = offsetY / 2 + spacing;

        FlyingSprite.spawnBurst(game.sessionManager.blissFrames.get(0), posY, button);

        return posY;
    }

    private void arrangeDice() {
        float nextY = -1;
        nextY = placeButton(singlePlayerButton, nextY);
        nextY = placeButton(tournamentButton, nextY);
        nextY = placeButton(multiplayerButton, nextY);

        Vector2[] diceOffsets = new Vector2[]{
                new Vector2(115, 326),
                new Vector2(245, 55),
                new Vector2(158, 312),
                new Vector2(265, 330),
                new Vector2(375, 72),
                new Vector2(425, 340)
        };
        float startTime = GameUtils.randomFloat(0.4f, 3);
        FlyingSprite.spawnWave(game.sessionManager.blissFrames.get(0), startTime, diceView, diceOffsets);
    }

    @Override
    public void drawScene(Batch batch) {
        batch.k();
        batch.o(game.sessionManager.resultBg, 0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
        batch.r();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.MAIN_SCREEN;
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        // step through the logo frames; after the last one, pause before starting over
        frameTimer += delta;
        if (frameTimer > 0.045f) {
            frameTimer = 0;
            frameIndex++;
            if (frameIndex >= game.sessionManager.mainLogos.c) {
                frameIndex = 0;
                frameTimer = -3;
            }
        }

        if (game.started) {
            batch.T();
            batch.o(game.sessionManager.xmasBack, 0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
            batch.d();
        }
    }

    @Override
    public void trackScreenView() {
        arrangeDice();
    }

    public void createButtons() {
        k_2[] midBonus = game.sessionManager.mainSettings;
        settingsButton = new a(midBonus[0], midBonus[1]);
        settingsButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SoundManager.playClick();
                switchTo(new SettingsScreen(getSelf()));

                PlatformService helper = game.gameScreen;
                if (helper != null) {
                    helper.trackEvent(getScreenType().toString() + "_btn_settings");
                }
            }
        });

        i_2.a bonuses = new i_2.a();
        GameAssets assets = game.sessionManager;
        bonuses.a = assets.mainButtons[0];
        bonuses.b = assets.mainButtons[1];
        bonuses.p = assets.fontHuge;
        bonuses.q = g.a.a.v.b_2.a;

        bonuses.z = assets.mainCategory1[0];

        singlePlayerButton = new FrameCycleImage(LocalizedText.nextTextAt(UiStrings.modeButtons, 0), bonuses, game.sessionManager.mainCategory1);
        singlePlayerButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SoundManager.playClick();

                DiceGameScreen diceGameScreen = new DiceGameScreen(getSelf(), game);
                switchTo(diceGameScreen);

                PlatformService helper = game.gameScreen;
                if (helper != null) {
                    helper.trackEvent(getScreenType().toString() + "_btn_singleplayer");
                }
            }
        });
        GameAssets.configureLayout(singlePlayerButton);

        i_2.a bonuses2 = new i_2.a(bonuses);
        bonuses2.z = game.sessionManager.mainCategory3[0];

        multiplayerButton = new FrameCycleImage(LocalizedText.nextTextAt(UiStrings.modeButtons, 1), bonuses2, game.sessionManager.mainCategory3);
        multiplayerButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SoundManager.playClick();

                PlatformService helper = game.gameScreen;
                if (helper != null) {
                    helper.trackEvent(getScreenType().toString() + "_btn_multiplayer");
                }

                PreMultiScreen screen = new PreMultiScreen(getSelf(), game);
                switchTo(screen);
            }
        });
        GameAssets.configureLayout(multiplayerButton);


        i_2.a bonuses3 = new i_2.a(bonuses2);
        bonuses3.z = game.sessionManager.mainCategory2[0];

        tournamentButton = new FrameCycleImage(LocalizedText.nextTextAt(UiStrings.modeButtons, 2), bonuses3, game.sessionManager.mainCategory2);

        tournamentButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SoundManager.playClick();

                PlatformService helper = game.gameScreen;
                if (helper != null) {
                    helper.trackEvent(getScreenType().toString() + "_btn_tournament");
                }

                TournamentScreen screen = new TournamentScreen(getSelf(), game, "1hr");
                switchTo(screen);
            }
        });
        GameAssets.configureLayout(tournamentButton);


        diceView = new g_2(game.sessionManager.mainLogos.first()) {
            @Override
            public void i0(Batch batch, float i) {
                super.i0(batch, i);

                if (game.started)
                    batch.B(game.sessionManager.xmasLogo, C0(1) - game.sessionManager.xmasLogo.F() / 2f, E0(1) - game.sessionManager.xmasLogo.z() / 2f);
            }
        };

        a.b_2 cupStyle = new a.b_2();
        cupStyle.a = game.sessionManager.mainFameButton[0];
        cupStyle.b = game.sessionManager.mainFameButton[1];

        hallOfFameButton = new a(cupStyle);
        hallOfFameButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SoundManager.playClick();
                PlatformService helper = game.gameScreen;
                if (helper != null) {
                    helper.trackEvent(getScreenType().toString() + "_btn_hall_fame");
                }
                switchTo(new FameScreen(getSelf()));
            }
        });

        a.b_2 shopStyle = new a.b_2();
        shopStyle.a = game.sessionManager.mainStoreButton[0];
        shopStyle.b = game.sessionManager.mainStoreButton[1];

        shopButton = new a(shopStyle);
        shopButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SoundManager.playClick();
                switchTo(new TabbedScreen(MainMenuScreen.this, ZonePanel.ZoneType.SHOP));

                PlatformService helper = game.gameScreen;
                if (helper != null) {
                    helper.trackEvent(getScreenType().toString() + "_btn_store");
                }
            }
        });

        j_2.a labelStyle = new j_2.a();
        labelStyle.a = game.sessionManager.fontSmall;
        labelStyle.b = bonuses.q;
        privacyButton = new j_2("Privacy Policy", labelStyle);
        privacyButton.F1(0.7f);
        privacyButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SoundManager.playClick();
                g.a.a.i_2.f.b("https://studio.example/privacy-policy");

            }
        });


        termsButton = new j_2("Terms of Use", labelStyle);
        termsButton.F1(0.7f);
        termsButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SoundManager.playClick();
                g.a.a.i_2.f.b("https://studio.example/terms-of-use");

            }
        });

    }

    @Override
    public void handleAuthCallback(HashMap<String, String> values) {
        super.handleAuthCallback(values);
    }

    public void layoutButtons() {
        float CENTER_X = DESIGN_HEIGHT / 2;

        float NEXT_Y = 1.2f * game.sessionManager.mainLogos.get(0).z();

        singlePlayerButton.c1(CENTER_X - singlePlayerButton.A0() / 2, NEXT_Y);

        NEXT_Y += singlePlayerButton.o0();

        tournamentButton.c1(CENTER_X - tournamentButton.A0() / 2, NEXT_Y);

        NEXT_Y += tournamentButton.o0();

        multiplayerButton.c1(CENTER_X - multiplayerButton.A0() / 2, NEXT_Y);

        NEXT_Y += multiplayerButton.o0();

        NEXT_Y += 0.6f * settingsButton.o0();

        hallOfFameButton.c1(3 * DESIGN_HEIGHT / 4 - hallOfFameButton.A0() / 2, NEXT_Y - hallOfFameButton.o0() / 2);

        shopButton.c1(DESIGN_HEIGHT / 2 - shopButton.A0() / 2, NEXT_Y - shopButton.o0() / 2);

        settingsButton.c1(DESIGN_HEIGHT / 4 - settingsButton.A0() / 2, NEXT_Y - settingsButton.o0() / 2);

        diceView.c1((DESIGN_HEIGHT - diceView.A0()) / 2, 30);

        stage.V(diceView);

        stage.V(singlePlayerButton);
        stage.V(tournamentButton);
        stage.V(multiplayerButton);
        stage.V(settingsButton);
        stage.V(hallOfFameButton);
        stage.V(shopButton);

        // align 10: top-left corner
        privacyButton.d1(10, DESIGN_WIDTH, 10);
        termsButton.d1(DESIGN_HEIGHT - termsButton.A0() * termsButton.x1() - 10, DESIGN_WIDTH, 10);

        stage.V(privacyButton);

        stage.V(termsButton);
    }

    @Override
    public boolean allowsBack() {
        SoundManager.playClick();

        long delay = System.currentTimeMillis() - GamePrefs.getLong("first_launch");
        if (delay > 60 * 1000) {
            PopupDialog.showPopup(getSelf(), true, LocalizedText.nextText(UiStrings.quitMessages), "", null,
                    PopupDialog.DialogType.DIALOG,
                    new Runnable() {
                        @Override
                        public void run() {
                            g.a.a.i_2.a.f();
                            game.logger.sendEvent("onExit");
                        }
                    }, null);
        } else {
            PopupDialog.showPopup(getSelf(), true, "", "", null,
                    PopupDialog.DialogType.FAST_EXIT,
                    new Runnable() {
                        @Override
                        public void run() {
                            g.a.a.i_2.a.f();
                            game.logger.sendEvent("onExit");
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            g.a.a.i_2.f.b("https://game-site.example/rules.php?data=" + ServerClient.encodeText(GamePrefs.getString("devID")));
                        }
                    }
            );
        }

        return false;
    }
}
