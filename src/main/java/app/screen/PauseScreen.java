/*
 * Shows a pause overlay on top of the screen it was opened from: each frame the parent screen
 * renders underneath, a 60% black rectangle dims it, and a centered popup frame with a column of
 * four buttons sits on top. The constructor builds the buttons and then places the column in the
 * stage, so createButtons must run before layoutTable. Resume and end-game both leave through
 * onBack, which switches back to the parent; end-game then flags the parent as ended by the user
 * or as a skipped tutorial. Each button click also logs an event named after the screen type when
 * a platform service is present.
 */
package app.screen;

import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;
import app.data.GameMode;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;

public class PauseScreen extends BaseScreen {


    /**
     * Column holding the four buttons; it is created in createButtons and then centered and added
     * to the stage in layoutTable.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup table;

    private com.badlogic.gdx.scenes.scene2d.ui.TextButton helpButton, endGameButton, resumeButton, soundButton;
    /**
     * One style shared by all four buttons, using the red button pair for the up and down images.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle buttonStyle;

    /**
     * Used only in render to draw the dimming rectangle.
     */
    private com.badlogic.gdx.graphics.glutils.ShapeRenderer shapeRenderer;

    public PauseScreen(BaseScreen parent) {
        super(parent.game);
        // parentScreen must be set before createButtons, which checks its type to choose the end
        // button's text, and before render draws it.
        this.parentScreen = parent;
        clearDisabled = true;
        shapeRenderer = new com.badlogic.gdx.graphics.glutils.ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);
        createButtons();
        layoutTable();

    }

    @Override
    public void render(float delta) {

        // The parent draws first so the overlay and the popup land on top of its frame.
        parentScreen.render(delta);

        // translucent overlay over the paused screen
        com.badlogic.gdx.Gdx.gl.glEnable(com.badlogic.gdx.graphics.GL20.GL_BLEND);
        // The rectangle spans the full design area in camera coordinates; its 0.6 alpha only shows
        // through because blending was enabled just before, and blending is turned off again after
        // end.
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, 0.6f);
        shapeRenderer.rect(0, 0, BaseScreen.DESIGN_WIDTH, BaseScreen.DESIGN_HEIGHT);
        shapeRenderer.end();
        com.badlogic.gdx.Gdx.gl.glDisable(com.badlogic.gdx.graphics.GL20.GL_BLEND);

        // The base render runs after the overlay, so whatever it draws appears above the dimming.
        super.render(delta);

    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.PAUSE_SCREEN;
    }

    @Override
    public boolean onBack() {
        SoundManager.playClick();
        switchTo(parentScreen);
        return false;
    }

    @Override
    public void drawScene(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // The second popup frame is centered by offsetting half the leftover width and height; for
        // example, a 600-wide frame on a 1080 design width starts at x = 240.
        batch.draw(game.assets.popupFrames.get(1), (BaseScreen.DESIGN_WIDTH - game.assets.popupFrames.get(1).getRegionWidth()) / 2f,
                (BaseScreen.DESIGN_HEIGHT - game.assets.popupFrames.get(1).getRegionHeight()) / 2f);
    }

    public void createButtons() {

        table = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup();
        // reverse() displays the children last to first, so endGameButton, added last, comes first
        // in the column and resumeButton comes last; space(10) leaves 10 units between buttons.
        table.reverse();
        table.space(10);

        buttonStyle = new com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle();
        buttonStyle.down = game.assets.redButtons[2][1];
        buttonStyle.up = game.assets.redButtons[2][0];
        buttonStyle.font = game.assets.fontBig;

        // The label reads the current preference, so the button opens showing the present on or
        // off state.
        final String soundLabel = LocalizedText.text(UiStrings.soundLabel) + ": "
                + (GamePrefs.isSoundOn()
                        ? LocalizedText.text(UiStrings.onLabel)
                        : LocalizedText.text(UiStrings.offLabel));
        soundButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(soundLabel, buttonStyle);
        helpButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(LocalizedText.text(UiStrings.helpButton), buttonStyle);
        // A GameScreen parent gets a surrender label in multiplayer mode and an end-game label
        // otherwise; any other parent gets the skip-tutorial label.
        if (parentScreen instanceof GameScreen)
            if (((GameScreen) parentScreen).gameSetup.type == GameMode.Mode.MULTI)
                endGameButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(LocalizedText.text(UiStrings.surrenderButton), buttonStyle);
            else
                endGameButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(LocalizedText.text(UiStrings.endGameButton), buttonStyle);
        else
            endGameButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(LocalizedText.text(UiStrings.skipTutorialButton), buttonStyle);

        resumeButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(LocalizedText.text(UiStrings.resumeButton), buttonStyle);


        table.addActor(resumeButton);
        table.addActor(soundButton);
        table.addActor(helpButton);
        table.addActor(endGameButton);

        resumeButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Goes back through onBack, so resuming plays the click and returns to the
                // parent exactly as the back key does.
                onBack();
                if (game.platformService != null) {
                    game.platformService.logEvent(
                            getScreenType().toString() + "_btn_resume");
                }
            }
        });
        endGameButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // The else branch casts to TutorialScreen, so this screen may only be opened from
                // a GameScreen or a TutorialScreen.
                onBack();
                if (parentScreen instanceof GameScreen) {
                    ((GameScreen) parentScreen).setEndedByUser(true);
                } else
                    ((TutorialScreen) parentScreen).setSkipped(true);
                if (game.platformService != null) {
                    game.platformService.logEvent(
                            getScreenType().toString() + "_btn_end_game");
                }
            }
        });
        helpButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // Opens the rules page in the system browser, with the stored devID preference
                // passed through ServerClient.encodeText as its data parameter; no screen switch
                // happens, so the pause screen stays up.
                com.badlogic.gdx.Gdx.net.openURI("https://rules.example/rules.php?data=" + ServerClient.encodeText(GamePrefs.getString("devID")));
                if (game.platformService != null) {
                    game.platformService.logEvent(
                            getScreenType().toString() + "_btn_help");
                }
            }
        });
        soundButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                // The preference is toggled first, so the click and the rebuilt label both follow
                // the new state.
                GamePrefs.setSoundOn(!GamePrefs.isSoundOn());
                SoundManager.playClick();

                final String updatedSoundLabel = LocalizedText.text(UiStrings.soundLabel) + ": "
                        + (GamePrefs.isSoundOn()
                                ? LocalizedText.text(UiStrings.onLabel)
                                : LocalizedText.text(UiStrings.offLabel));
                soundButton.setText(updatedSoundLabel);
                if (game.platformService != null) {
                    // The event name embeds the updated label text, so the logged name changes
                    // with the current language and the new on or off state.
                    game.platformService.logEvent(
                            getScreenType().toString() + "_btn_" + soundButton.getText().toString());
                }

            }
        });


    }

    public void layoutTable() {
        // pack sizes the column to its buttons before the centering math reads getWidth and
        // getHeight.
        table.pack();
        table.setPosition((DESIGN_WIDTH - table.getWidth()) / 2f, (DESIGN_HEIGHT - table.getHeight()) / 2f);
        stage.addActor(table);
    }


}
