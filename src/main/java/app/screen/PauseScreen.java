package app.screen;

import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;
import app.data.GameMode;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;

public class PauseScreen extends BaseScreen {


    private g.a.a.y.a.k.y table;

    private g.a.a.y.a.k.s_2 helpButton, endGameButton, resumeButton, toggleButton;
    private g.a.a.y.a.k.s_2.a buttonStyle;

    private com.badlogic.gdx.graphics.glutils.r_2 shapeRenderer;

    /**
     * parentScreen must be set before createButtons, because the end-game label depends on the
     * parent's type. createButtons must run before layoutTable, which measures the filled table.
     */
    public PauseScreen(BaseScreen parent) {
        super(parent.game);
        this.parentScreen = parent;
        clearDisabled = true;
        shapeRenderer = new com.badlogic.gdx.graphics.glutils.r_2();
        shapeRenderer.J(true);
        createButtons();
        layoutTable();

    }

    @Override
    public void renderFrame(float delta) {

        // Draws the paused screen first, then the dim layer, then this screen's own stage through
        // super. In any other order the overlay would cover the buttons, or the game would not
        // show through.
        parentScreen.renderFrame(delta);

        // translucent overlay over the paused screen
        g.a.a.i_2.g.b(3042);
        shapeRenderer.X(camera.f);
        shapeRenderer.b(com.badlogic.gdx.graphics.glutils.r_2.a.Filled);
        shapeRenderer.U(0, 0, 0, 0.6f);
        shapeRenderer.p(0, 0, BaseScreen.DESIGN_HEIGHT, BaseScreen.DESIGN_WIDTH);
        shapeRenderer.d();
        g.a.a.i_2.g.R(3042);

        super.renderFrame(delta);

    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.PAUSE_SCREEN;
    }

    @Override
    public boolean allowsBack() {
        // Switches back to the parent and returns false. The resume and end-game buttons reuse
        // this path.
        SoundManager.playClick();
        switchTo(parentScreen);
        return false;
    }

    @Override
    public void drawScene(com.badlogic.gdx.graphics.g2d.a batch) {
        // Centres popup frame 1 inside the design area.
        batch.B(game.assets.popupFrames.get(1), (BaseScreen.DESIGN_HEIGHT - game.assets.popupFrames.get(1).F()) / 2f,
                (BaseScreen.DESIGN_WIDTH - game.assets.popupFrames.get(1).z()) / 2f);
    }

    public void createButtons() {

        table = new g.a.a.y.a.k.y();
        table.e2();
        table.h2(10);

        buttonStyle = new g.a.a.y.a.k.s_2.a();
        buttonStyle.b = game.assets.redButtons[2][1];
        buttonStyle.a = game.assets.redButtons[2][0];
        buttonStyle.p = game.assets.fontBig;

        final String soundLabel = LocalizedText.nextText(UiStrings.soundLabel) + ": "
                + (GamePrefs.isSoundOn()
                        ? LocalizedText.nextText(UiStrings.onLabel)
                        : LocalizedText.nextText(UiStrings.offLabel));
        toggleButton = new g.a.a.y.a.k.s_2(soundLabel, buttonStyle);
        helpButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.helpButton), buttonStyle);
        // A multiplayer GameScreen gets the surrender label, any other GameScreen gets end game,
        // and every other parent gets skip tutorial.
        if (parentScreen instanceof GameScreen)
            if (((GameScreen) parentScreen).gameSetup.type == GameMode.Mode.MULTI)
                endGameButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.surrenderButton), buttonStyle);
            else
                endGameButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.endGameButton), buttonStyle);
        else
            endGameButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.skipTutorialButton), buttonStyle);

        resumeButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.resumeButton), buttonStyle);


        table.u1(resumeButton);
        table.u1(toggleButton);
        table.u1(helpButton);
        table.u1(endGameButton);

        resumeButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 actor, float x, float y) {
                // Goes back through allowsBack, so resuming plays the click and returns to the
                // parent exactly as the back key does.
                allowsBack();
                if (game.gameScreen != null) {
                    game.gameScreen.logEvent(
                            getScreenType().toString() + "_btn_resume");
                }
            }
        });
        endGameButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 actor, float x, float y) {
                // Switching back to the parent happens before the parent is told to finish, in
                // both branches.
                allowsBack();
                // Any parent that is not a GameScreen is cast to TutorialScreen, so this screen
                // only works above those two types.
                if (parentScreen instanceof GameScreen) {
                    ((GameScreen) parentScreen).setNetworkBusy(true);
                } else
                    ((TutorialScreen) parentScreen).setTutorial(true);
                if (game.gameScreen != null) {
                    game.gameScreen.logEvent(
                            getScreenType().toString() + "_btn_end_game");
                }
            }
        });
        helpButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 actor, float x, float y) {
                // Opens the rules page with the encoded value stored under devID appended as the
                // data parameter.
                g.a.a.i_2.f.b("https://rules.example/rules.php?data=" + ServerClient.encode(GamePrefs.getString("devID")));
                if (game.gameScreen != null) {
                    game.gameScreen.logEvent(
                            getScreenType().toString() + "_btn_help");
                }
            }
        });
        toggleButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 actor, float x, float y) {
                // The preference is flipped before the label is rebuilt, so the label shows the
                // new state.
                GamePrefs.setSoundOn(!GamePrefs.isSoundOn());
                SoundManager.playClick();

                final String updatedSoundLabel = LocalizedText.nextText(UiStrings.soundLabel) + ": "
                        + (GamePrefs.isSoundOn()
                                ? LocalizedText.nextText(UiStrings.onLabel)
                                : LocalizedText.nextText(UiStrings.offLabel));
                toggleButton.D2(updatedSoundLabel);
                if (game.gameScreen != null) {
                    // The event name ends with the button's current label text, so it changes with
                    // language and sound state.
                    game.gameScreen.logEvent(
                            getScreenType().toString() + "_btn_" + toggleButton.B2().toString());
                }

            }
        });


    }

    public void layoutTable() {
        table.Q1();
        // Centring uses the table's own size, so it must follow the table being filled.
        table.c1((DESIGN_HEIGHT - table.A0()) / 2f, (DESIGN_WIDTH - table.o0()) / 2f);
        stage.V(table);
    }


}
