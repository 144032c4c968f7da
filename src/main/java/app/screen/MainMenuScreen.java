/*
 * Builds the main menu: three animated mode buttons stacked above an animated logo, a row of
 * settings, store and hall-of-fame buttons, and two clickable text links at the top corners. The
 * constructor creates every widget and then positions them and adds them to the stage. Flying
 * sprite effects start only on first show. Each frame, render advances the logo animation on the
 * diceView image and, in season mode, draws an overlay. Most button clicks play a sound, open the
 * matching screen with this one as parent, and log an analytics event when a platform service
 * exists. Back opens a quit dialog whose kind depends on how long ago the first launch was
 * recorded.
 */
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
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import java.util.HashMap;

public class MainMenuScreen extends BaseScreen {
    /**
     * Index into mainLogos of the logo frame currently shown on diceView.
     */
    private int frameIndex = 0;
    /**
     * Seconds accumulated toward the next logo frame. Starting at -3 delays the first advance by
     * about 3.045 s.
     */
    private float frameTimer = -3;
    private FrameCycleImage singlePlayerButton;
    private FrameCycleImage multiplayerButton;
    private FrameCycleImage tournamentButton;
    private Image diceView;
    private Button shopButton;
    private Button hallOfFameButton;
    private Button settingsButton;
    private Label privacyButton;
    private Label termsButton;

    public MainMenuScreen(FarkleGame game) {
        super(game);

        createButtons();
        layoutButtons();
    }

    /**
     * Returns half the previous value plus a random spacing between 1.5 and 4, and spawns a burst
     * of the first bliss frame on the button with that value. Example: offsetY -1 with spacing 2
     * gives -0.5 + 2 = 1.5; passing 1.5 back with spacing 3 gives 0.75 + 3 = 3.75.
     */
    private float placeButton(Button button, float offsetY) {
        float spacing = GameUtils.randomFloat(1.5f, 4.0f);

        float posY = offsetY / 2 + spacing;

        FlyingSprite.spawnBurst(game.assets.blissFrames.get(0), posY, button);

        return posY;
    }

    private void arrangeDice() {
        float nextY = -1;
        // The buttons are chained in the order singleplayer, tournament, multiplayer, so each
        // burst gets a value derived from the one before it.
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
        // One wave over the logo image uses the six fixed offsets above and a random start between
        // 0.4 and 3.
        FlyingSprite.spawnWave(game.assets.blissFrames.get(0), startTime, diceView, diceOffsets);
    }

    @Override
    public void drawScene(Batch batch) {
        // Blending is off only while the full-screen background is drawn. It is turned back on so
        // later draws on this batch are alpha-blended again.
        batch.disableBlending();
        batch.draw(game.assets.resultBg, 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
        batch.enableBlending();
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
            if (frameIndex >= game.assets.mainLogos.size) {
                frameIndex = 0;
                // On wrap-around, frame 0 is set at once and the timer restarts at -3. Frame 0
                // therefore holds about 3.045 s, while every other frame holds about 0.045 s.
                frameTimer = -3;
            }
            ((TextureRegionDrawable) diceView.getDrawable()).setRegion(game.assets.mainLogos.get(frameIndex));
        }

        // Drawn after super.render with its own begin/end, so the seasonal backdrop lands on top
        // of everything the base render drew.
        if (game.season) {
            batch.begin();
            batch.draw(game.assets.xmasBack, 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
            batch.end();
        }
    }

    @Override
    public void onFirstShow() {
        // Effects start here rather than in the constructor. By now layoutButtons has already
        // placed the buttons and the logo.
        arrangeDice();
    }

    /**
     * Creates the widgets and their click handlers but neither positions them nor adds them to the
     * stage. layoutButtons must run afterwards, and it relies on the sizes these widgets get here.
     */
    public void createButtons() {
        TextureRegionDrawable[] midBonus = game.assets.mainSettings;
        settingsButton = new Button(midBonus[0], midBonus[1]);
        settingsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                switchTo(new SettingsScreen(getSelf()));

                PlatformService helper = game.platformService;
                if (helper != null) {
                    // Event names join the screen type's string form and a per-button suffix.
                    // Logging is skipped when no platform service is set.
                    helper.logEvent(getScreenType().toString() + "_btn_settings");
                }
            }
        });

        ImageTextButton.ImageTextButtonStyle singleStyle = new ImageTextButton.ImageTextButtonStyle();
        GameAssets assets = game.assets;
        singleStyle.up = assets.mainButtons[0];
        singleStyle.down = assets.mainButtons[1];
        singleStyle.font = assets.fontHuge;
        singleStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;

        // imageUp gets the first frame of the category images, and the full array is also handed
        // to the widget.
        singleStyle.imageUp = assets.mainCategory1[0];

        singlePlayerButton = new FrameCycleImage(LocalizedText.textAt(UiStrings.modeButtons, 0), singleStyle, game.assets.mainCategory1);
        singlePlayerButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();

                DiceGameScreen diceGameScreen = new DiceGameScreen(getSelf(), game);
                switchTo(diceGameScreen);

                PlatformService helper = game.platformService;
                if (helper != null) {
                    helper.logEvent(getScreenType().toString() + "_btn_singleplayer");
                }
            }
        });
        GameAssets.configureLayout(singlePlayerButton);

        // The copy constructor clones singleStyle, so only imageUp differs. Changing the copy
        // leaves the single-player style untouched.
        ImageTextButton.ImageTextButtonStyle multiStyle = new ImageTextButton.ImageTextButtonStyle(singleStyle);
        multiStyle.imageUp = game.assets.mainCategory3[0];

        multiplayerButton = new FrameCycleImage(LocalizedText.textAt(UiStrings.modeButtons, 1), multiStyle, game.assets.mainCategory3);
        multiplayerButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();

                PlatformService helper = game.platformService;
                if (helper != null) {
                    helper.logEvent(getScreenType().toString() + "_btn_multiplayer");
                }

                PreMultiScreen screen = new PreMultiScreen(getSelf(), game);
                switchTo(screen);
            }
        });
        GameAssets.configureLayout(multiplayerButton);


        // Chained copy: this style inherits the fonts and backgrounds through multiStyle, and
        // again only imageUp is replaced.
        ImageTextButton.ImageTextButtonStyle tournamentStyle = new ImageTextButton.ImageTextButtonStyle(multiStyle);
        tournamentStyle.imageUp = game.assets.mainCategory2[0];

        tournamentButton = new FrameCycleImage(LocalizedText.textAt(UiStrings.modeButtons, 2), tournamentStyle, game.assets.mainCategory2);

        tournamentButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();

                PlatformService helper = game.platformService;
                if (helper != null) {
                    helper.logEvent(getScreenType().toString() + "_btn_tournament");
                }

                // The "1hr" argument is passed through unchanged to the tournament screen.
                TournamentScreen screen = new TournamentScreen(getSelf(), game, "1hr");
                switchTo(screen);
            }
        });
        GameAssets.configureLayout(tournamentButton);


        diceView = new Image(game.assets.mainLogos.first()) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);

                // In season mode the seasonal logo is centred on the image centre by subtracting
                // half its region width and height.
                if (game.season)
                    batch.draw(game.assets.xmasLogo, getX(Align.center) - game.assets.xmasLogo.getRegionWidth() / 2f, getY(Align.center) - game.assets.xmasLogo.getRegionHeight() / 2f);
            }
        };

        Button.ButtonStyle cupStyle = new Button.ButtonStyle();
        cupStyle.up = game.assets.mainCrowns[0];
        cupStyle.down = game.assets.mainCrowns[1];

        hallOfFameButton = new Button(cupStyle);
        hallOfFameButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                PlatformService helper = game.platformService;
                if (helper != null) {
                    helper.logEvent(getScreenType().toString() + "_btn_hall_fame");
                }
                switchTo(new FameScreen(getSelf()));
            }
        });

        Button.ButtonStyle shopStyle = new Button.ButtonStyle();
        shopStyle.up = game.assets.mainStoreButton[0];
        shopStyle.down = game.assets.mainStoreButton[1];

        shopButton = new Button(shopStyle);
        shopButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                switchTo(new TabbedScreen(MainMenuScreen.this, ZonePanel.ZoneType.SHOP));

                PlatformService helper = game.platformService;
                if (helper != null) {
                    helper.logEvent(getScreenType().toString() + "_btn_store");
                }
            }
        });

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = game.assets.fontSmall;
        // The links reuse the white font colour of the mode buttons.
        labelStyle.fontColor = singleStyle.fontColor;
        privacyButton = new Label("Privacy Policy", labelStyle);
        // The links are drawn at 70% scale. termsButton's position below depends on this scale.
        privacyButton.setFontScale(0.7f);
        privacyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // Opens the page in the device's browser through the libGDX network module.
                com.badlogic.gdx.Gdx.net.openURI("https://studio.example/privacy-policy");

            }
        });


        termsButton = new Label("Terms of Use", labelStyle);
        termsButton.setFontScale(0.7f);
        termsButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                com.badlogic.gdx.Gdx.net.openURI("https://studio.example/terms-of-use");

            }
        });

    }

    @Override
    public void handleCallback(HashMap<String, String> values) {
        super.handleCallback(values);
    }

    public void layoutButtons() {
        float centerX = DESIGN_WIDTH / 2;

        // Coordinates grow upward. The column starts 1.2 logo-frame heights above the bottom; with
        // a 300-unit logo that is 360.
        float nextY = 1.2f * game.assets.mainLogos.get(0).getRegionHeight();

        singlePlayerButton.setPosition(centerX - singlePlayerButton.getWidth() / 2, nextY);

        nextY += singlePlayerButton.getHeight();

        // Each button sits directly on top of the one below. With 100-unit buttons, tournament
        // starts at 460, multiplayer at 560, and nextY ends at 660.
        tournamentButton.setPosition(centerX - tournamentButton.getWidth() / 2, nextY);

        nextY += tournamentButton.getHeight();

        multiplayerButton.setPosition(centerX - multiplayerButton.getWidth() / 2, nextY);

        nextY += multiplayerButton.getHeight();

        // Adds a gap of 0.6 settings-button heights. With a 100-unit button the icon row is
        // centred on 720.
        nextY += 0.6f * settingsButton.getHeight();

        // The three icons sit at the three-quarter, half and quarter widths, each centred
        // vertically on nextY.
        hallOfFameButton.setPosition(3 * DESIGN_WIDTH / 4 - hallOfFameButton.getWidth() / 2, nextY - hallOfFameButton.getHeight() / 2);

        shopButton.setPosition(DESIGN_WIDTH / 2 - shopButton.getWidth() / 2, nextY - shopButton.getHeight() / 2);

        settingsButton.setPosition(DESIGN_WIDTH / 4 - settingsButton.getWidth() / 2, nextY - settingsButton.getHeight() / 2);

        // The logo is centred horizontally, 30 units above the bottom edge.
        diceView.setPosition((DESIGN_WIDTH - diceView.getWidth()) / 2, 30);

        // Stage order is draw order. The logo is added first so the buttons draw over it.
        stage.addActor(diceView);

        stage.addActor(singlePlayerButton);
        stage.addActor(tournamentButton);
        stage.addActor(multiplayerButton);
        stage.addActor(settingsButton);
        stage.addActor(hallOfFameButton);
        stage.addActor(shopButton);

        // align 10: top-left corner
        privacyButton.setPosition(10, DESIGN_HEIGHT, Align.topLeft);
        // The width is multiplied by the horizontal font scale so the scaled text ends 10 units
        // from the right edge.
        termsButton.setPosition(DESIGN_WIDTH - termsButton.getWidth() * termsButton.getFontScaleX() - 10, DESIGN_HEIGHT, Align.topLeft);

        stage.addActor(privacyButton);

        stage.addActor(termsButton);
    }

    @Override
    public boolean onBack() {
        SoundManager.playClick();

        // Milliseconds since the time stored under first_launch. A value saved ten minutes ago
        // gives 600000, which takes the standard quit dialog.
        long delay = System.currentTimeMillis() - GamePrefs.getLong("first_launch");
        if (delay > 60 * 1000) {
            // The standard dialog shows a localized quit message, and its confirm action exits the
            // app.
            PopupDialog.showDialog(getSelf(), true, LocalizedText.text(UiStrings.quitMessages), "", null,
                    PopupDialog.DialogType.DIALOG,
                    new Runnable() {
                        @Override
                        public void run() {
                            com.badlogic.gdx.Gdx.app.exit();
                            game.adManager.showInterstitial("onExit");
                        }
                    }, null);
        } else {
            // Within the first minute a FAST_EXIT dialog is shown instead. Its second action opens
            // a rules page whose query carries the encoded value stored under devID.
            PopupDialog.showDialog(getSelf(), true, "", "", null,
                    PopupDialog.DialogType.FAST_EXIT,
                    new Runnable() {
                        @Override
                        public void run() {
                            com.badlogic.gdx.Gdx.app.exit();
                            game.adManager.showInterstitial("onExit");
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            com.badlogic.gdx.Gdx.net.openURI("https://game-site.example/rules.php?data=" + ServerClient.encodeText(GamePrefs.getString("devID")));
                        }
                    }
            );
        }

        // Both branches return false after the dialog is queued.
        return false;
    }
}
