/*
 * Builds one header widget whose children depend on the zone type: an animated prize icon with a
 * countdown label, two icon-and-count groups for power dice and chips, or an avatar with a wrapped
 * username. The constructor picks a label style and one init method, which adds children, sizes
 * the group and, for two tabs, sets contentWidth. After that, act polls the wallet every 0.3s for
 * the prize tab, refresh re-reads wallet values for the other two, and the pulse methods flash the
 * counts. The animating flag links act to the prize icon's drawing, and the public pressed flag
 * picks pressed frames and stops the animation.
 */
package app.ui.bonus.widget;

import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.screen.BaseScreen;
import app.screen.TabbedScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;

// Header panel for one of three tabs (prize countdown, resources, user profile); tapping it opens or switches to that tab.
public class HeaderTab extends HorizontalGroup {

    /**
     * If the current screen is one of the three header screen types, it is cast to TabbedScreen
     * and told to show this tab, with a click sound. From any other screen, a new TabbedScreen
     * opened on this tab replaces it, and no sound is played here.
     */
    ClickListener clickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            if (panel.screen.getScreenType() == BaseScreen.ScreenType.HEADER_STAT_SCREEN ||
                    panel.screen.getScreenType() == BaseScreen.ScreenType.HEADER_STORE_SCREEN ||
                    panel.screen.getScreenType() == BaseScreen.ScreenType.HEADER_BONUS_SCREEN) {
                ((TabbedScreen) panel.screen).switchTab(tabType);
                SoundManager.playClick();
            } else {
                panel.screen.switchTo(new TabbedScreen(panel.screen, tabType));
            }
        }
    };
    /**
     * The owning panel supplies the screen, the assets and the width and height that every layout
     * here is based on.
     */
    private ZonePanel panel;
    private ZonePanel.ZoneType tabType;
    private Label.LabelStyle labelStyle;
    /**
     * The two count labels are only created by initShop, so they stay null for the other tabs; the
     * pulse methods check the type first.
     */
    private Label topCountLabel;
    private Label bottomCountLabel;
    /**
     * Collects act deltas and is reset to zero at each 0.3s wallet poll.
     */
    private float elapsed;

    /**
     * Holds the text for the prize label, which act rewrites on every frame.
     */
    protected String countdownText;
    /**
     * Set by initPrize (width plus 10) and by initShop and refresh (bottom group x minus 10); the
     * USER tab leaves it at 0.
     */
    public float contentWidth;
    public boolean pressed;
    /**
     * True only while the prize tab's last poll found no bonus time left.
     */
    private boolean animating;

    public HeaderTab(ZonePanel panel, ZonePanel.ZoneType type) {
        this.tabType = type;
        this.panel = panel;

        // The style has to exist before each init method runs, because they build labels with it.
        // A zone type other than these three leaves the style null and adds no children.
        switch (type) {
            case PRIZE:
                labelStyle = new Label.LabelStyle(panel.screen.game.assets.fontBig, Color.GOLD);
                initPrize();
                break;
            case SHOP:
                labelStyle = new Label.LabelStyle(panel.screen.game.assets.fontBig, Color.WHITE);
                initShop();
                break;
            case USER:
                labelStyle = new Label.LabelStyle(panel.screen.game.assets.fontBig, Color.WHITE);
                initUser();
                break;
        }

        // HorizontalGroup defaults to childrenOnly touch handling, so enabling it lets a tap
        // anywhere inside the bounds reach the listener.
        setTouchable(Touchable.enabled);
        addListener(clickListener);
    }


    private void initPrize() {
        setY(panel.getHeight() / 2f);
        // Once no bonus time is left, the localized bonus title is shown instead of the timer
        // text.
        if (Wallet.getInstance().getTimeBonusLeft() == 0) {
            countdownText = LocalizedText.text(UiStrings.bonusTitle);
        } else {
            countdownText = Wallet.getInstance().getTimeBonusText();
        }
        Actor tabIcon = new Actor() {
            private float frameTime;
            private int frameIndex;


            @Override
            public void act(float delta) {
                super.act(delta);
                // The frame advances once the accumulated time passes 0.055s, and the remainder is
                // dropped. At 60fps, three deltas of 0.0167 add up to 0.050, and the fourth
                // reaches 0.067 and triggers the step. The index wraps to 0 at the end of
                // headerButtons.
                if (animating && (frameTime += delta) > 0.055f) {
                    frameTime = 0;
                    frameIndex++;
                    if (frameIndex >= panel.screen.game.assets.headerButtons.length)
                        frameIndex = 0;
                }
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The animation runs only while the bonus is ready and the tab is not held.
                // Pressing shows headerCat2[1].
                if (animating && !pressed) {
                    batch.draw(panel.screen.game.assets.headerButtons[frameIndex], getX(), getY());
                } else {
                    batch.draw(panel.screen.game.assets.headerCat2[pressed ? 1 : 0].getRegion(), getX(), getY());
                }
            }
        };

        // The size comes from headerCat2[0], so the layout stays the same whichever frame is
        // drawn.
        tabIcon.setBounds(0, 0, panel.screen.game.assets.headerCat2[0].getRegion().getRegionWidth(), panel.screen.game.assets.headerCat2[0].getRegion().getRegionHeight());

        Label timeLabel = new Label(countdownText, labelStyle);
        tabIcon.setPosition(0, (getHeight() - tabIcon.getHeight()) / 2f);
        timeLabel.setPosition(tabIcon.getWidth(), (getHeight() - timeLabel.getHeight()) / 2f);
        addActor(tabIcon);
        addActor(timeLabel);

        float width = tabIcon.getWidth();
        // The width is measured with a fixed hours:minutes:seconds template rather than the
        // current text, so the bounds do not change when the label switches between the timer and
        // the bonus title.
        GlyphLayout layout = new GlyphLayout(timeLabel.getStyle().font, "00:00:00");
        width += layout.width;

        // The right edge sits at 40% of the panel width. For a 1000-wide panel and a content width
        // of 300, x is 100 and the right edge is at 400. The height is half the panel.
        setBounds(panel.getWidth() * 0.4f - width, panel.getHeight() / 2f, width, panel.getHeight() / 2f);

        contentWidth = width + 10;
    }

    private void initShop() {
        // This puts 20 units of space between the two icon-and-count groups.
        space(20);
        setY(panel.getHeight() / 2f);

        Actor topIcon = new Actor() {

            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(panel.screen.game.assets.headerCat3[pressed ? 1 : 0].getRegion(), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }
        };
        topIcon.setSize(panel.screen.game.assets.headerCat3[pressed ? 1 : 0].getRegion().getRegionWidth(), panel.screen.game.assets.headerCat3[pressed ? 1 : 0].getRegion().getRegionHeight());

        // top is power dies
        topCountLabel = new Label(GameUtils.formatGrouped(Wallet.getInstance().getPowerDices(), 3), labelStyle);

        Actor bottomIcon = new Actor() {

            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(panel.screen.game.assets.headerCat4[pressed ? 1 : 0].getRegion(), getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }
        };
        bottomIcon.setSize(panel.screen.game.assets.headerCat4[0].getRegion().getRegionWidth(), panel.screen.game.assets.headerCat4[0].getRegion().getRegionHeight());
        bottomCountLabel = new Label(GameUtils.formatGrouped(Wallet.getInstance().getChips(), 3), labelStyle);

        HorizontalGroup topRow = new HorizontalGroup();
        topRow.addActor(topIcon);
        topRow.addActor(topCountLabel);

        HorizontalGroup bottomRow = new HorizontalGroup();
        bottomRow.addActor(bottomIcon);
        bottomRow.addActor(bottomCountLabel);

        addActor(topRow);
        addActor(bottomRow);
        // The left edge sits 20 past the same 40% line where the prize tab ends.
        setPosition(panel.getWidth() * 0.4f + 20, panel.getHeight() / 2f);
        // pack sizes the group to its preferred size and lays out the children, which gives the
        // bottom group its x.
        pack();

        // This is read after pack(), so it uses the bottom row's x after that call. refresh()
        // recomputes it the same way through child index 1, which relies on topRow being added
        // first.
        contentWidth = bottomRow.getX() - 10;
    }


    private void initUser() {
        setY(panel.getHeight() / 2f);

        Actor avatar = new Actor() {
            Sprite avatar = panel.screen.game.assets.avatarBorders.get(0);
            Sprite fromIcon = panel.screen.game.assets.avatarDefs.get(2);
            // All three sprite references are read once, when the actor is built.
            Sprite toIcon = panel.screen.game.avatar;

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // draw the user profile picture
                batch.draw(avatar, getX(Align.center) - getWidth() * getScaleX() / 2f,
                        getY(Align.center) - getHeight() * getScaleY() / 2f,
                        getOriginX(), getOriginY(),
                        getWidth(), getHeight(),
                        getScaleX(), getScaleY(),
                        getRotation());
                // The default avatar fades into the user's avatar, drawn at the same transform
                // over the border.
                GameUtils.drawCrossfade(batch, fromIcon, toIcon, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }
        };
        // The avatar is sized from the first prize-animation frame.
        avatar.setSize(panel.screen.game.assets.headerButtons[0].getRegionWidth(), panel.screen.game.assets.headerButtons[0].getRegionHeight());
        Label userName = new Label(Wallet.getInstance().getUsername(), labelStyle) {

            @Override
            public float getPrefWidth() {
                return Math.min(panel.getWidth() * 0.9f - avatar.getWidth(), super.getPrefWidth());  // pref width cant bigger than parent
            }
        };
        // Because the preferred width is capped, wrapping makes a long name take extra lines
        // instead of a wider row.
        userName.setWrap(true);
        // bottom() aligns the children along the bottom edge and returns this, so the call can be
        // chained.
        bottom().addActor(avatar);
        bottom().addActor(userName);

        pack();

        // With Align.top the point given is the top-centre, so the tab hangs down from the panel's
        // vertical middle, centred across it.
        setPosition(panel.getWidth() * 0.5f, panel.getHeight() / 2f, Align.top);
    }

    /**
     * Only SHOP has count labels; the other tabs return here before touching a null field.
     */
    public void pulseBottomCount() {
        if (tabType != ZonePanel.ZoneType.SHOP)
            return;
        // Eight 0.1s steps give four flashes over 0.8s. The sequence ends on WHITE, the SHOP
        // label colour.
        bottomCountLabel.addAction(Actions.sequence(Actions.color(Color.RED, 0.1f), Actions.color(Color.WHITE, 0.1f), Actions.color(Color.RED, 0.1f), Actions.color(Color.WHITE, 0.1f),
                Actions.color(Color.RED, 0.1f), Actions.color(Color.WHITE, 0.1f), Actions.color(Color.RED, 0.1f), Actions.color(Color.WHITE, 0.1f)));
    }

    public void pulseTopCount() {
        if (tabType != ZonePanel.ZoneType.SHOP)
            return;

        // Uses the same four red flashes over 0.8s as the chips count, on the power dice count.
        topCountLabel.addAction(Actions.sequence(Actions.color(Color.RED, 0.1f), Actions.color(Color.WHITE, 0.1f), Actions.color(Color.RED, 0.1f), Actions.color(Color.WHITE, 0.1f),
                Actions.color(Color.RED, 0.1f), Actions.color(Color.WHITE, 0.1f), Actions.color(Color.RED, 0.1f), Actions.color(Color.WHITE, 0.1f)));
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The prize text is pushed to child 1 on every frame. That is the time label, because the
        // icon was added first, but the wallet is only polled every 0.3s.
        if (tabType == ZonePanel.ZoneType.PRIZE) {
            // For example, at 60fps about eighteen deltas pass between polls, so the countdown
            // text updates roughly three times a second.
            if ((elapsed += delta) >= 0.3f) {
                elapsed = 0;
                // check to see if the countdown finished
                if (Wallet.getInstance().getTimeBonusLeft() == 0) {

                    countdownText = LocalizedText.text(UiStrings.bonusTitle);
                    // This starts the frame cycle that the prize icon's act and draw both read.
                    animating = true;
                } else {
                    countdownText = Wallet.getInstance().getTimeBonusText();
                    animating = false;
                }
            }

            ((Label) getChildren().get(1)).setText(countdownText);
        }
    }

    /**
     * PRIZE has no case here because act keeps it current.
     */
    public void refresh() {
        switch (tabType) {
            case USER:
                ((Label) getChildren().get(1)).setText(Wallet.getInstance().getUsername());
                ((Label) getChildren().get(1)).invalidate();
                // Repacking picks up the new name's size, and the position is then set again so
                // the tab stays anchored top-centre.
                pack();

                setPosition(panel.getWidth() * 0.5f, panel.getHeight() / 2f, Align.top);
                break;
            case SHOP:
                topCountLabel.setText(GameUtils.formatGrouped(Wallet.getInstance().getPowerDices(), 3));
                bottomCountLabel.setText(GameUtils.formatGrouped(Wallet.getInstance().getChips(), 3));
                pack();

                // Child 1 is the bottom group, so contentWidth follows its new x after the counts
                // change width.
                contentWidth = getChildren().get(1).getX() - 10;
                break;
        }
    }
}
