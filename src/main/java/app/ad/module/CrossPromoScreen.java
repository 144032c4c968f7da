/*
 * Promo overlay built from a PromoConfig's creatives and AdManager's frame drawables. The
 * constructor builds every actor, layoutElements positions them and adds them to the stage, and
 * render draws the captured parent screen, a dark veil, then the stage. Swipes, the previous and
 * next buttons and the thumbnails all write the shared currentIndex that the carousel draws and
 * the install button opens. Swipes and arrows also check the matching thumbnail so the strip's
 * highlight follows. Both close and install return to the parent screen through onBack.
 */
package app.ad.module;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;

import app.ad.FarkleGame;
import app.screen.BaseScreen;
import app.ad.util.SoundManager;

/**
 * Overlay that shows the game screen behind it, dimmed, with a carousel of creatives. currentIndex
 * must stay in 0..creatives.size - 1, and every handler wraps it at both ends.
 */
public class CrossPromoScreen extends BaseScreen {
    /**
     * The same Array as the PromoConfig's. It must not be empty, since the carousel and the
     * install button index it.
     */
    private Array<PromoConfig.Creative> creatives;
    private int currentIndex;
    private HorizontalGroup thumbnailStrip;
    private ShapeRenderer shapeRenderer;
    /**
     * Created after the listeners that use it; those only run once construction is finished.
     */
    private ButtonGroup<Button> thumbnailGroup;
    private Button closeButton;
    private Button installButton;
    private Button previousButton;
    private Button nextButton;
    private Image titleImage;
    private Image carousel;

    public CrossPromoScreen(FarkleGame game, AdManager adManager, PromoConfig promo) {
        super(game);
        // Captured before the game switches to this screen; render draws it underneath and onBack
        // returns to it.
        parentScreen = (BaseScreen) game.getScreen();
        clearDisabled = true;
        this.creatives = promo.creatives;

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        titleImage = new Image(adManager.titleRegion);
        carousel = new Image(adManager.backgroundRegion) {

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Draws the current creative centered on the carousel, then the background
                // drawable over it.
                batch.draw(creatives.get(currentIndex).image,
                        getX(Align.center) - creatives.get(currentIndex).image.getWidth() / 2f,
                        getY(Align.center) - creatives.get(currentIndex).image.getHeight() / 2f);
                super.draw(batch, parentAlpha);
            }
        };
        // cross promo actions
        carousel.addListener(new ClickListener() {
            // Press position, reset to -1 once a swipe is taken and on touch up, so one press
            // moves at most one step.
            float pressX;
            float pressY;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                pressX = x;
                pressY = y;
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                // A swipe has already been taken during this press.
                if (pressX == -1 || pressY == -1) return;
                // Horizontal travel must reach an eighth of DESIGN_WIDTH before it counts as a
                // swipe.
                if (Math.abs(pressX - x) < DESIGN_WIDTH / 8f) return;

                // Dragging left steps back and dragging right steps forward. Example: with 3
                // creatives at index 0, a left drag gives -1, which wraps to 2.
                if (pressX > x) {
                    currentIndex--;
                    if (currentIndex < 0) {
                        currentIndex = creatives.size - 1;
                    }
                    // Checking the thumbnail through the ButtonGroup unchecks the others, so the
                    // strip highlights the new index.
                    thumbnailGroup.getButtons().get(currentIndex).setChecked(true);
                    pressX = -1;
                } else if (pressX < x) {
                    currentIndex++;
                    if (currentIndex > creatives.size - 1) {
                        currentIndex = 0;
                    }
                    thumbnailGroup.getButtons().get(currentIndex).setChecked(true);
                    pressX = -1;
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                pressX = -1;
                pressY = -1;
            }
        });

        // close button
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
        // Index 0 is the up frame and index 1 the down frame, so every frame array needs at least
        // two entries.
        TextureRegionDrawable[] closeFrames = adManager.closeFrames;
        buttonStyle.up = closeFrames[0];
        buttonStyle.down = closeFrames[1];
        closeButton = new Button(buttonStyle);
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack();
            }
        });

        // install button
        buttonStyle = new Button.ButtonStyle();
        TextureRegionDrawable[] installFrames = adManager.installFrames;
        buttonStyle.up = installFrames[0];
        buttonStyle.down = installFrames[1];
        installButton = new Button(buttonStyle);
        installButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Leaves the overlay first; currentIndex is still valid for the URL that follows.
                onBack();
                Gdx.net.openURI(creatives.get(currentIndex).targetUrl);
            }
        });

        // prev button
        buttonStyle = new Button.ButtonStyle();
        TextureRegionDrawable[] prevArrowFrames = adManager.prevArrowFrames;
        buttonStyle.up = prevArrowFrames[0];
        buttonStyle.down = prevArrowFrames[1];
        previousButton = new Button(buttonStyle);
        previousButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = creatives.size - 1;
                }
                thumbnailGroup.getButtons().get(currentIndex).setChecked(true);
                SoundManager.playClick();
            }
        });

        // next button
        buttonStyle = new Button.ButtonStyle();
        TextureRegionDrawable[] nextArrowFrames = adManager.nextArrowFrames;
        buttonStyle.up = nextArrowFrames[0];
        buttonStyle.down = nextArrowFrames[1];
        nextButton = new Button(buttonStyle);
        nextButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                currentIndex++;
                if (currentIndex > creatives.size - 1) {
                    currentIndex = 0;
                }
                thumbnailGroup.getButtons().get(currentIndex).setChecked(true);
                SoundManager.playClick();
            }
        });

        thumbnailGroup = new ButtonGroup<>();
        thumbnailStrip = new HorizontalGroup();
        for (int i = 0; i < creatives.size; i++) {
            // thumbnails
            Button.ButtonStyle thumbnailStyle = new Button.ButtonStyle();
            // Each thumbnail shares the same drawables, and checked uses the down frame so the
            // selected one looks pressed.
            TextureRegionDrawable[] thumbnailFrames = adManager.thumbnailFrames;
            thumbnailStyle.up = thumbnailFrames[0];
            thumbnailStyle.down = thumbnailFrames[1];
            thumbnailStyle.checked = thumbnailFrames[1];
            Button thumbnail = new Button(thumbnailStyle);
            thumbnail.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    SoundManager.playClick();
                    // Reads the index stored on the button below; the ButtonGroup updates which
                    // thumbnail is checked.
                    currentIndex = (Integer) event.getTarget().getUserObject();
                }
            });
            thumbnail.setUserObject(i);
            thumbnailStrip.addActor(thumbnail);
            // ButtonGroup checks the first button added, which matches the starting currentIndex
            // of 0.
            thumbnailGroup.add(thumbnail);
        }
        thumbnailStrip.space(30f);
        // Packed here so its height is known when layoutElements positions it.
        thumbnailStrip.pack();
        layoutElements();
    }

    public void layoutElements() {
        carousel.setPosition(DESIGN_WIDTH / 2f, DESIGN_HEIGHT / 2f, Align.center);
        // Centers the title vertically on the carousel's bottom edge.
        titleImage.setPosition(DESIGN_WIDTH / 2f, carousel.getY(Align.bottom) - titleImage.getHeight() / 2, Align.center);
        // Sits with its bottom on the carousel's top edge.
        installButton.setPosition(DESIGN_WIDTH / 2f, carousel.getY(Align.top), Align.bottom);
        // Offsets from the carousel's bottom-right corner are fractions of the button's own size,
        // placing it near that corner.
        closeButton.setPosition(carousel.getX(Align.bottomRight) - closeButton.getWidth() * 0.4f, carousel.getY(Align.bottom) + closeButton.getHeight() * 0.38f, Align.center);
        previousButton.setPosition(carousel.getX(Align.left) + previousButton.getWidth(), carousel.getY(Align.center), Align.left);
        nextButton.setPosition(carousel.getX(Align.right) - nextButton.getWidth(), carousel.getY(Align.center), Align.right);
        // Placed two strip-heights inside the carousel's top edge.
        thumbnailStrip.setPosition(carousel.getX(Align.center), carousel.getY(Align.top) - thumbnailStrip.getHeight() * 2, Align.top);

        stage.addActor(carousel);
        stage.addActor(titleImage);
        stage.addActor(closeButton);
        stage.addActor(installButton);
        // A single creative gets no arrows or thumbnails, though a swipe still wraps back to index
        // 0.
        if (creatives.size > 1) {
            stage.addActor(previousButton);
            stage.addActor(nextButton);
            stage.addActor(thumbnailStrip);
        }
    }

    @Override
    public void render(float delta) {
        // Parent first, so the veil and this stage draw over it.
        parentScreen.render(delta);
        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // Black at 0.7 alpha, drawn with blending enabled just above and disabled right after.
        shapeRenderer.setColor(0f, 0f, 0f, 0.7f);
        shapeRenderer.rect(0f, 0f, DESIGN_WIDTH, DESIGN_HEIGHT);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        super.render(delta);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.CROSS_PROMO;
    }

    @Override
    public boolean onBack() {
        SoundManager.playClick();
        // Returns to the screen captured in the constructor.
        game.setScreen(parentScreen);
        return false;
    }
}
