/*
 * Shows a reward popup on top of the screen it was opened from. Each frame, render draws that
 * screen, dims it with a 40% black rectangle and then draws this screen's stage. The stage holds a
 * container that grows into view and holds a spinning star actor, a reward image and a gold amount
 * label. The first constructor credits the wallet from a ChipInfo and syncs points, while the
 * second only displays a bonus figure and remembers an extra screen to return to. A click anywhere
 * on the stage calls onBack, which switches back to the parent screen and then to that extra
 * screen when one was given.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.ui.bonus.widget.ChipSlot;

public class GiftScreen extends BaseScreen {
    private ShapeRenderer shapeRenderer;
    /**
     * Only the second constructor assigns this, so it stays null for ChipInfo gifts and onBack
     * then returns only to the parent.
     */
    private BaseScreen backScreen;

    /**
     * Credits the reward before building any widgets, so the wallet is updated even if the popup
     * is dismissed at once.
     */
    public GiftScreen(final BaseScreen previous, final ChipSlot.ChipInfo info) {
        super(previous.game);
        parentScreen = previous;

        SoundManager.playTrack(SoundManager.bonusGiftIndex);

        // Any type other than CHIPS is credited as power dice, with the same value.
        if (info.type == ChipSlot.ChipType.CHIPS)
            Wallet.getInstance().addChips(info.value, "gift_chips");
        else Wallet.getInstance().addPowerDices(info.value, "gift_dices");

        // The cast throws ClassCastException when the previous screen is not a TabbedScreen; the
        // empty catch swallows it and the header reset is simply skipped.
        try {
           ((TabbedScreen)previous).header.resetZones();
        } catch (Exception e) {
        }
        ServerApi.syncPoints();

        Actor spinner = new SpinningActor();
        // The actor's width comes from the star region and its height from girlImages[1], matching
        // the preferred size of the group below.
        spinner.setSize(game.assets.giftBonusStar.getRegionWidth(), game.assets.girlImages[1].getRegionHeight());
        Color color = Color.GOLD;
        spinner.setColor(color);

        spinner.setScale(1.3f);
        // SpinningActor passes this origin to batch.draw, so each star copy rotates and scales
        // about the star region's own centre.
        spinner.setOrigin(game.assets.giftBonusStar.getRegionWidth()/2f, game.assets.giftBonusStar.getRegionHeight()/2f);

        Actor icon = new Image(new TextureRegionDrawable(info.getImage()));

        Label label = new Label(GameUtils.formatGrouped(info.value, 3),
                new Label.LabelStyle(game.assets.fontHuge, color));
        label.setAlignment(Align.center);
        // Scaling by 0.6 horizontally and 1.4 vertically draws the figure narrow and tall.
        label.setFontScale(0.6f, 1.4f);

        // The preferred size is fixed so the container sizes itself from it, and the label and
        // icon positions below are fractions of it.
        WidgetGroup group = new WidgetGroup() {
            @Override
            public float getPrefHeight() {
                return game.assets.girlImages[1].getRegionHeight();
            }

            @Override
            public float getPrefWidth() {
                return game.assets.giftBonusStar.getRegionWidth();
            }
        };
        group.addActor(spinner);
        group.addActor(label);
        group.addActor(icon);

        // With a 400-wide, 500-high group, the label's centre lands at (272, 45) and the icon's
        // top-centre at (104, 172.5).
        label.setPosition(group.getPrefWidth() * 0.68f, group.getPrefHeight() * 0.09f, Align.center);
        icon.setPosition(group.getPrefWidth() * 0.26f, group.getPrefHeight() * 0.345f, Align.top);

        Container<WidgetGroup> container = new Container<>(group);
        container.setPosition(DESIGN_WIDTH/2f, DESIGN_HEIGHT/2f, Align.center);
        // The container starts at 10% size and scaleTo grows it to full size over 0.3 seconds.
        container.setScale(0.1f);

        container.addAction(Actions.scaleTo(1, 1, 0.3f));
        // Scene2d only applies a group's scale to its drawn children when transform is on, so
        // without this the grow-in would not show.
        container.setTransform(true);

        stage.addActor(container);
        // The listener sits on the stage itself, so a click anywhere, not only on the popup,
        // dismisses it.
        stage.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        onBack();
                    }
        });

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);
        clearDisabled = true;
    }

    /**
     * Changes no wallet balance and always uses the third bonusChips image; the amount shown is
     * the given bonus. Its track starts after setup, whereas the first constructor starts its
     * track before the wallet update.
     */
    public GiftScreen(final BaseScreen prev, final BaseScreen prevParent, final int bonus) {
        super(prev.game);
        parentScreen = prev;
        backScreen = prevParent;

        ServerApi.syncPoints();

        Actor spinner = new SpinningActor();
        spinner.setSize(game.assets.giftBonusStar.getRegionWidth(), game.assets.girlImages[1].getRegionHeight());
        Color color = Color.GOLD;
        spinner.setColor(color);

        spinner.setScale(1.3f);
        spinner.setOrigin(game.assets.giftBonusStar.getRegionWidth()/2f, game.assets.giftBonusStar.getRegionHeight()/2f);

        Actor icon = new Image(game.assets.bonusChips.get(2));

        Label label = new Label(GameUtils.formatGrouped(bonus, 3),
                new Label.LabelStyle(game.assets.fontHuge, color));
        label.setAlignment(Align.center);
        label.setFontScale(0.6f, 1.4f);

        WidgetGroup group = new WidgetGroup() {
            @Override
            public float getPrefHeight() {
                return game.assets.girlImages[1].getRegionHeight();
            }

            @Override
            public float getPrefWidth() {
                return game.assets.giftBonusStar.getRegionWidth();
            }
        };

        group.addActor(spinner);
        group.addActor(label);
        group.addActor(icon);

        label.setPosition(group.getPrefWidth() * 0.68f, group.getPrefHeight() * 0.09f, Align.center);
        icon.setPosition(group.getPrefWidth() * 0.26f, group.getPrefHeight() * 0.345f, Align.top);

        Container<WidgetGroup> container = new Container<>(group);
        container.setPosition(DESIGN_WIDTH/2f, DESIGN_HEIGHT/2f, Align.center);
        container.setScale(0.1f);

        container.addAction(Actions.scaleTo(1, 1, 0.3f));
        container.setTransform(true);

        stage.addActor(container);
        stage.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onBack();
            }
        });

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);
        clearDisabled = true;

        SoundManager.playTrack(SoundManager.targetAchieveIndex);

    }

    @Override
    public void render(float delta) {
        // The parent renders first, with the same delta, so it keeps updating underneath; blending
        // is on only for the dim rectangle so its 0.4 alpha takes effect.
        parentScreen.render(delta);

        Gdx.gl.glEnable(GL20.GL_BLEND);
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, 0.4f);
        shapeRenderer.rect(0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
        super.render(delta);

    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.GIFT_SCREEN;
    }

    /**
     * When backScreen is set, two switches happen in a row and backScreen ends up as the current
     * screen.
     */
    @Override
    public boolean onBack() {
        SoundManager.playClick();
        switchTo(parentScreen);
        if (backScreen != null) {
            switchTo(backScreen);
        }
        return false;
    }

    /**
     * Draws four copies of the star, each at its own rotation, and then the girl image over them
     * without rotation.
     */
    class SpinningActor extends Actor {
        float timer = 0;
        float angleA, angleB, angleC, angleD;

        @Override
        public void act(float delta) {
            super.act(delta);

            // The angles advance only once more than 0.04 s has gathered, and the leftover time is
            // discarded. At 60 fps (about 0.0167 s a frame) a step happens every third frame, so
            // angleA turns about 20 degrees a second.
            timer +=delta;
            if (timer> 0.04) {
                timer = 0;
                angleA += 1;
                angleB += 2;
                angleC += -1.2;
                angleD += -3;

                angleA = wrapAngle(angleA);
                angleB = wrapAngle(angleB);
                angleC = wrapAngle(angleC);
                angleD = wrapAngle(angleD);
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The batch colour is saved so the stars can use the actor's colour at 0.7 alpha, and
            // the girl image is then drawn with the batch's earlier colour.
            float color = batch.getPackedColor();

            batch.setColor(getColor().r, getColor().g, getColor().b, 0.7f);

            // Subtracting half the region size from the actor's centre centres each star on the
            // actor; with the 1.3 scale it extends past the actor's bounds.
            batch.draw(game.assets.giftBonusStar, getX(Align.center) - game.assets.giftBonusStar.getRegionWidth() /2f,
                    getY(Align.center) - game.assets.giftBonusStar.getRegionHeight() /2f,
                    getOriginX(), getOriginY(), game.assets.giftBonusStar.getRegionWidth(), game.assets.giftBonusStar.getRegionHeight(), getScaleX(), getScaleY(),
                    angleA);
            batch.draw(game.assets.giftBonusStar, getX(Align.center) - game.assets.giftBonusStar.getRegionWidth() /2f,
                    getY(Align.center) - game.assets.giftBonusStar.getRegionHeight() /2f,
                    getOriginX(), getOriginY(), game.assets.giftBonusStar.getRegionWidth(), game.assets.giftBonusStar.getRegionHeight(), getScaleX(), getScaleY(),
                    angleB);
            batch.draw(game.assets.giftBonusStar, getX(Align.center) - game.assets.giftBonusStar.getRegionWidth() /2f,
                    getY(Align.center) - game.assets.giftBonusStar.getRegionHeight() /2f,
                    getOriginX(), getOriginY(), game.assets.giftBonusStar.getRegionWidth(), game.assets.giftBonusStar.getRegionHeight(), getScaleX(), getScaleY(),
                    angleC);
            batch.draw(game.assets.giftBonusStar, getX(Align.center) - game.assets.giftBonusStar.getRegionWidth() /2f,
                    getY(Align.center) - game.assets.giftBonusStar.getRegionHeight() /2f,
                    getOriginX(), getOriginY(), game.assets.giftBonusStar.getRegionWidth(), game.assets.giftBonusStar.getRegionHeight(), getScaleX(), getScaleY(),
                    angleD);
            batch.setPackedColor(color);

            // Drawn at its natural size and ignoring the actor's scale, centred on the actor.
            batch.draw(game.assets.girlImages[1], getX(Align.center) - game.assets.girlImages[1].getRegionWidth() /2f, getY(Align.center) - game.assets.girlImages[1].getRegionHeight() /2f);
        }

        /**
         * A single correction of 360 is enough because each step moves an angle by at most 3
         * degrees. For example, -1.2 becomes 358.8; exactly 360 is left as is.
         */
        private float wrapAngle(float angle) {
            if (angle < 0) return 360f + angle;
            else
                if (angle > 360) return angle - 360f;
            return angle;
        }
    }
}
