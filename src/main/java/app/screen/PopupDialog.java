/*
 * Shows a modal popup over the screen it was opened from, in one of several layouts picked by
 * DialogType. The constructor calls one builder, which fills a container sized from a popup frame,
 * centres it in the design area and adds it to the stage. The buttons lead to onAccept, onDecline
 * or onBack, and each of those returns to parentScreen through switchTo, which disposes the popup
 * once the target is the parent. render draws the parent first, dims it, and then draws the popup.
 * showDialog opens a popup over the game's current screen and runs optional Runnables after accept
 * or decline.
 */
package app.screen;

import app.ad.PlatformInfo;
import app.ad.FarkleGame;
import app.ad.GameAssets;
import app.data.LoginType;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.platform.PlatformService;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import java.util.HashMap;

/**
 * A BaseScreen that keeps a reference to the screen below it and draws it every frame. Closing the
 * popup means switching back to that screen.
 */
public class PopupDialog extends BaseScreen {

    /**
     * Set once in the constructor. It picks the builder, the frame drawScene draws and the
     * FAST_EXIT handling in onBack, and its name appears in every logged button event.
     */
    private DialogType type;
    /**
     * Read only by onBack. A false value makes back do nothing except play the click, for every
     * type but FAST_EXIT.
     */
    private boolean closeOnBack;
    /**
     * Owned by this popup and used only to draw the dimming rectangle in render. dispose releases
     * it.
     */
    private ShapeRenderer shapeRenderer;

    /**
     * parentScreen must not be null, because its game is read for the super call before anything
     * else. The parent and the popup share the same game, assets and platform service.
     */
    public PopupDialog(BaseScreen parentScreen, boolean closeOnBack, String title, String text, Actor attachedItem, DialogType type) {
        super(parentScreen.game);
        this.parentScreen = parentScreen;
        this.closeOnBack = closeOnBack;
        this.type = type;
        this.clearDisabled = true;

        // With auto shape type on, the renderer can change shape type between begin and end
        // without failing. render itself begins with Filled.
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        // Exactly one builder runs for each type. RATE, FAST_EXIT, ENTER_NAME and RATE_NO_MONEY
        // ignore the title and text passed in, and only PROMO uses attachedItem.
        switch (type) {
            case NO_CHIPS:
                buildNoChipsDialog(title, text);
                break;
            case DIALOG:
                buildDialog(title, text);
                break;
            case ERROR:
                buildErrorDialog(title, text);
                break;
            case NO_DICES:
                buildNoDicesDialog(title, text);
                break;
            case ENTER_NAME:
            	
            	// ENTER_NAME shows a different popup for each stored account type: the FB logout
            	// view, the native account view or the name form for SIMPLE. An account type with
            	// no case here adds nothing to the stage.
            	switch(GamePrefs.getAccountType()){
            	case FB: buildFbLogoutDialog(); break;
            	case NATIVE_LOGIN: buildNativeLoginDialog(); break;
            	case SIMPLE: buildEnterNameDialog(); break;
            	}
            	
                break;
            case RATE:
                // The title and message come from localized strings, so the caller's title and
                // text are not used for RATE.
                buildRateDialog( LocalizedText.text(UiStrings.rateGameTitles),  LocalizedText.text(UiStrings.rateGameMessage));
                break;
            case FAST_EXIT:
            	buildFastExitDialog();
            	break;
            case PROMO:
                buildPromoDialog(title, text, attachedItem);
                break;
            case RATE_NO_MONEY:
            	buildRateNoMoneyDialog();
            	break;
        }

    }
    
//  ---------------------------------------  FbLogoutDialog  ---------------------------------------

  	private void buildFbLogoutDialog() {
		// The frame's region width is used for both sides, so the container is square and every
		// layout inside is measured against that square.
		WidgetGroup container = new WidgetGroup();
		container.setWidth(game.assets.popupFrames.get(1).getRegionWidth());
		container.setHeight(game.assets.popupFrames.get(1).getRegionWidth());

		// getPrefWidth is pinned to 80% of the container width, so with wrap on the label breaks
		// long names onto new lines instead of growing wider than the frame.
		Label text = new Label(LocalizedText.text(UiStrings.loggedInAsLabel) + " " + Wallet.getInstance().getUsername(),
				new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
			@Override
			public float getPrefWidth() {
				return container.getWidth() * 0.8f;
			}
		};
		text.setAlignment(Align.center);
		text.setWrap(true);
		// pack sizes the label to its wrapped preferred height now, so the avatar placed later
		// from text.getY(Align.top) sits clear of every line.
		text.pack();
		// The label's bottom centre sits at half the container width and 40 units into the
		// container.
		text.setPosition(container.getWidth() / 2, 40, Align.bottom);
		container.addActor(text);
		// Draws the border centred on the actor, then the profile picture through the mask with
		// drawCrossfade, using the actor's own position, origin, size, scale and rotation.
		Actor avatar = new Actor() {
			TextureRegion border = PopupDialog.this.game.assets.avatarBorders.get(0);
			Sprite mask = PopupDialog.this.game.assets.avatarDefs.get(2);
			// picture is read once, when this avatar is created. A later change to
			// game.avatar, such as the one logout makes, is not seen by this avatar.
			Sprite picture = PopupDialog.this.game.avatar;

			@Override
			public void draw(Batch batch, float parentAlpha) {
				batch.draw(border, getX(Align.center) - getWidth() * getScaleX() / 2, getY(Align.center) - getHeight() * getScaleY() / 2,
						getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
				GameUtils.drawCrossfade(batch, mask, picture,
						getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
			}
		};
		// The avatar is 1.2 times the border region in each direction. For example, a 100 by 100
		// border gives a 120 by 120 actor, and the border is stretched to fill it.
		avatar.setWidth(game.assets.avatarBorders.get(0).getRegionWidth() * 1.2f);
		avatar.setHeight(game.assets.avatarBorders.get(0).getRegionHeight() * 1.2f);

		TextButton.TextButtonStyle yesStyle = new TextButton.TextButtonStyle();
		yesStyle.down = game.assets.redButtons[2][1];
		yesStyle.up = game.assets.redButtons[2][0];
		yesStyle.font = game.assets.fontBig;

		TextButton.TextButtonStyle loginStyle = new TextButton.TextButtonStyle();
		loginStyle.down = game.assets.blueButtons[1][1];
		loginStyle.up = game.assets.blueButtons[1][0];
		loginStyle.font = game.assets.fontBig;

		// The logout button uses the blue style built just above it.
		Actor btnLogout = new TextButton(LocalizedText.text(UiStrings.logoutFbButton), loginStyle);
		btnLogout.addListener(new ClickListener() {
			
			// The server response is not read. The header's zones are reset only when the parent
			// and its header both exist.
			private void refreshHeader(ServerClient.ServerResponse response) {
				if (parentScreen != null) {
					if (parentScreen.header != null)
						parentScreen.header.resetZones();
				}
			}
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The click clears the stored user and telemetry ids and the wallet name, switches
				// the account to SIMPLE and restores the default avatar. It then registers a new
				// user with the server, asks the platform to log out of FB and returns to the
				// parent.
				SoundManager.playClick();
				if (game.platformService != null)
					game.platformService.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_logout_fb");
				GamePrefs.setUserId("");
				GamePrefs.setTelemetryId("");
				Wallet.getInstance().setUsername("");
				GamePrefs.setAccountType(LoginType.SIMPLE);
				game.avatar = game.assets.avatarDefs.get(1);
				// The header refresh runs whenever registerUser invokes its callback. It does not
				// depend on the popup, which switchTo below disposes.
				ServerApi.registerUser(response -> refreshHeader(response));
				if (game.platformService != null) {
					game.platformService.logOutFacebook();
				}
				switchTo(parentScreen);
			}
		});
		// Placed 20 units past the top edge of the packed label, so it follows the label's wrapped
		// height.
		avatar.setPosition(container.getWidth() / 2, text.getY(Align.top) + 20, Align.bottom);
		container.addActor(avatar);
		// For example, a container height of 600 and a button height of 50 put the button's bottom
		// centre at 520.
		btnLogout.setPosition(container.getWidth() / 2, container.getHeight() - btnLogout.getHeight() * 1.6f, Align.bottom);
		container.addActor(btnLogout);
		// The container is centred before btnBack is placed, because btnBack's position is read
		// from container.getX(Align.right) and container.getY().
		container.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
		Actor btnBack = new Button(
				new TextureRegionDrawable(game.assets.popupCloses.get(0)),
				new TextureRegionDrawable(game.assets.popupCloses.get(1)));
		// The close button sits 90% of its width inside the container's right edge and is offset
		// by a tenth of its height past container.getY().
		btnBack.setPosition(container.getX(Align.right) - btnBack.getWidth() * 0.9f, container.getY() - btnBack.getHeight() * 0.1f);
		btnBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (game.platformService != null)
					game.platformService.logEvent(getScreenType().toString() + "_btn_close");
				// Goes through onBack, which plays the click itself, so no click is played
				// here. The popup closes only when closeOnBack is true.
				onBack();
			}
		});

		// btnBack goes on the stage rather than in the container and is added after it, so it is
		// drawn over the frame's corner and receives touches there first.
		stage.addActor(container);
		stage.addActor(btnBack);
	}

    /**
     * Two choices, hide help (accept) or show help (decline). Back always closes this type, see
     * onBack.
     */
    private void buildFastExitDialog() {
        // Square container, with the frame's region width on both sides, like the other layouts.
        WidgetGroup container = new WidgetGroup();
        container.setWidth(game.assets.popupFrames.get(1).getRegionWidth());
        container.setHeight(game.assets.popupFrames.get(1).getRegionWidth());
        Color white;
        Label titleLabel = new Label(LocalizedText.text(UiStrings.dontGoText),
                new Label.LabelStyle(game.assets.fontBig, white = Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                return container.getWidth() * 0.8f;
            }
        };
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        // The label's x centres it by its own width. A width of 80% of the container gives an x of
        // 10% of the container width.
        titleLabel.setPosition((container.getWidth() - titleLabel.getWidth()) / 2, container.getHeight() * 0.15f);
        container.addActor(titleLabel);
        Label textLabel = new Label(LocalizedText.text(UiStrings.gameRulesHint),
                new Label.LabelStyle(game.assets.fontBig, white)) {
            @Override
            public float getPrefWidth() {
                return container.getWidth() * 0.8f;
            }
        };
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        // The hint text sits at 41% of the container height, between the title at 15% and the
        // buttons centred at 78%.
        textLabel.setPosition((container.getWidth() - textLabel.getWidth()) / 2, container.getHeight() * 0.41f);
        container.addActor(textLabel);
        new TextButton.TextButtonStyle();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        TextureRegionDrawable[][] buttonDrawables = assets.redButtons;
        buttonStyle.down = buttonDrawables[1][1];
        buttonStyle.up = buttonDrawables[1][0];
        buttonStyle.font = assets.fontBig;
        // The exit button is btnHideHelp and leads to onAccept. The view button leads to
        // onDecline, so callers of showDialog tell the two apart by which Runnable runs.
        Actor btnHideHelp = new TextButton(LocalizedText.text(UiStrings.exitLabel), buttonStyle);
        btnHideHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // onAccept switches back to the parent, and that disposes this popup. The event is
                // logged afterwards, using parentScreen and type, which stay readable.
                onAccept();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_no_show_help");
                }
            }
        });
        Actor btnShowHelp = new TextButton(LocalizedText.text(UiStrings.viewButton), buttonStyle);
        btnShowHelp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                onDecline();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_show_help");
                }
            }
        });
        // btnHideHelp ends at half the container's getWidth() and btnShowHelp starts there, so the pair
        // meet at the midpoint.
        btnHideHelp.setPosition(container.getWidth() / 2 - btnHideHelp.getWidth(), container.getHeight() * 0.78f - btnHideHelp.getHeight() / 2);
        btnShowHelp.setPosition(container.getWidth() / 2, container.getHeight() * 0.78f - btnShowHelp.getHeight() / 2);
        container.addActor(btnHideHelp);
        container.addActor(btnShowHelp);
        container.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
        stage.addActor(container);
        // The shown event is sent once, when the layout is built, not each time the popup is
        // drawn.
        PlatformService platform = game.platformService;
        if (platform != null) {
            platform.sendEvent("fast_exit_popup_shown", null, false);
        }
    }

    private void buildNativeLoginDialog() {
        WidgetGroup container = new WidgetGroup();
        container.setWidth(game.assets.popupFrames.get(1).getRegionWidth());
        container.setHeight(game.assets.popupFrames.get(1).getRegionWidth());
        // The localized message carries a %name% placeholder, which is replaced with the wallet's
        // current username.
        String message = LocalizedText.text(UiStrings.appleLoggedInLabel).replace("%name%", Wallet.getInstance().getUsername());
        Color white;
        Label text = new Label(message,
                new Label.LabelStyle(game.assets.fontBig, white = Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                return container.getWidth() * 0.8f;
            }
        };
        text.setAlignment(Align.center);
        text.setWrap(true);
        text.pack();
        text.setPosition(container.getWidth() / 2, 40, Align.bottom);
        container.addActor(text);
        Actor avatar = new Actor() {
            TextureRegion border = PopupDialog.this.game.assets.avatarBorders.get(0);
            Sprite mask = PopupDialog.this.game.assets.avatarDefs.get(2);
            // Read when the actor is created, so this view shows the avatar the game held when the
            // popup was built.
            Sprite picture = PopupDialog.this.game.avatar;

            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(border, getX(Align.center) - getWidth() * getScaleX() / 2, getY(Align.center) - getHeight() * getScaleY() / 2,
                        getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
                GameUtils.drawCrossfade(batch, mask, picture,
                        getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
            }
        };
        avatar.setWidth(game.assets.avatarBorders.get(0).getRegionWidth() * 1.2f);
        avatar.setHeight(game.assets.avatarBorders.get(0).getRegionHeight() * 1.2f);
        // The link label uses the small font and the shared white, and is scaled to 0.8 below.
        Label.LabelStyle linkStyle = new Label.LabelStyle();
        linkStyle.font = game.assets.fontSmall;
        linkStyle.fontColor = white;
        Label logoutLink = new Label(LocalizedText.text(UiStrings.logoutHelpTitle), linkStyle);
        // The scale is set before pack, so the size that pack computes and the position that uses
        // getHeight reflect the smaller text.
        logoutLink.setFontScale(0.8f);
        logoutLink.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The link clears no local account data, unlike the FB logout. It logs the tap,
                // opens an external help page through Gdx.net and returns to the parent.
                SoundManager.playClick();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_logout_native");
                }
                Gdx.net.openURI("https://support.apple.com/en-us/HT210426");
                switchTo(parentScreen);
            }
        });
        logoutLink.pack();
        avatar.setPosition(container.getWidth() / 2, text.getY(Align.top) + 20, Align.bottom);
        container.addActor(avatar);
        // For example, a container height of 600 and a link height of 20 put the link's bottom
        // centre at 540.
        logoutLink.setPosition(container.getWidth() / 2, container.getHeight() - logoutLink.getHeight() * 3.0f, Align.bottom);
        container.addActor(logoutLink);
        container.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
        Actor btnBack = new Button(
                new TextureRegionDrawable(game.assets.popupCloses.get(0)),
                new TextureRegionDrawable(game.assets.popupCloses.get(1)));
        // Same corner placement for the close button as in the FB logout view, read from the
        // already centred container.
        btnBack.setPosition(container.getX(Align.right) - btnBack.getWidth() * 0.9f, container.getY() - btnBack.getHeight() * 0.1f);
        btnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.platformService != null)
                    game.platformService.logEvent(getScreenType().toString() + "_btn_close");
                onBack();
            }
        });
        stage.addActor(container);
        stage.addActor(btnBack);
    }

    /**
     * A yes or no prompt whose yes sends the player to the shop. The title uses the big font and
     * the text uses the small one.
     */
    private void buildNoDicesDialog(String title, String text) {
        WidgetGroup container = new WidgetGroup();
        container.setWidth(game.assets.popupFrames.get(1).getRegionWidth());
        container.setHeight(game.assets.popupFrames.get(1).getRegionWidth());
        Color white;
        Label titleLabel = new Label(title,
                new Label.LabelStyle(game.assets.fontBig, white = Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                return container.getWidth() * 0.8f;
            }
        };
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleLabel.setPosition((container.getWidth() - titleLabel.getWidth()) / 2, container.getHeight() * 0.15f);
        container.addActor(titleLabel);
        Label textLabel = new Label(text,
                new Label.LabelStyle(game.assets.fontSmall, white)) {
            @Override
            public float getPrefWidth() {
                return container.getWidth() * 0.8f;
            }
        };
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        textLabel.setPosition((container.getWidth() - textLabel.getWidth()) / 2, container.getHeight() * 0.41f);
        container.addActor(textLabel);
        new TextButton.TextButtonStyle();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        TextureRegionDrawable[][] buttonDrawables = assets.redButtons;
        buttonStyle.down = buttonDrawables[1][1];
        buttonStyle.up = buttonDrawables[1][0];
        buttonStyle.font = assets.fontBig;
        Actor btnYes = new TextButton(LocalizedText.text(UiStrings.yesButton), buttonStyle);
        btnYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // The popup first returns to its parent, which disposes it, and then the parent
                // opens the shop. Either it builds a new TabbedScreen on the SHOP zone or, if it
                // already is the store screen, it changes tab.
                switchTo(parentScreen);
                // The shop tab requested here is CHIPS, the same one the no-chips dialog requests.
                TabbedScreen.pendingShopTab = ShopPanel.ShopTab.CHIPS;
                if (parentScreen.getScreenType() != BaseScreen.ScreenType.HEADER_STORE_SCREEN) {
                    parentScreen.switchTo(new TabbedScreen(parentScreen, ZonePanel.ZoneType.SHOP));
                } else {
                    ((TabbedScreen) parentScreen).switchTab(ZonePanel.ZoneType.SHOP);
                }
            }
        });
        Actor btnNo = new TextButton(LocalizedText.text(UiStrings.noButton), buttonStyle);
        btnNo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                switchTo(parentScreen);
            }
        });
        // Yes ends at the container's centre line and No starts on it, both centred at 78% of the
        // container height.
        btnYes.setPosition(container.getWidth() / 2 - btnYes.getWidth(), container.getHeight() * 0.78f - btnYes.getHeight() / 2);
        btnNo.setPosition(container.getWidth() / 2, container.getHeight() * 0.78f - btnNo.getHeight() / 2);
        container.addActor(btnYes);
        container.addActor(btnNo);
        container.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
        stage.addActor(container);
        // The analytics event records the parent's screen type as from_screen, and it is sent only
        // when a platform service exists.
        if (game.platformService != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("from_screen", parentScreen.getScreenType().toString());
            game.platformService.sendEvent("no_dices_dlg", map, false);
        }
    }

    /**
     * Same layout and shop routing as the no-dice prompt. Only the analytics event name differs.
     */
    private void buildNoChipsDialog(String title, String text) {
        WidgetGroup container = new WidgetGroup();
        container.setWidth(game.assets.popupFrames.get(1).getRegionWidth());
        container.setHeight(game.assets.popupFrames.get(1).getRegionWidth());
        Color white;
        Label titleLabel = new Label(title,
                new Label.LabelStyle(game.assets.fontBig, white = Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                return container.getWidth() * 0.8f;
            }
        };
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        titleLabel.setPosition((container.getWidth() - titleLabel.getWidth()) / 2, container.getHeight() * 0.15f);
        container.addActor(titleLabel);
        Label textLabel = new Label(text,
                new Label.LabelStyle(game.assets.fontSmall, white)) {
            @Override
            public float getPrefWidth() {
                return container.getWidth() * 0.8f;
            }
        };
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        textLabel.setPosition((container.getWidth() - textLabel.getWidth()) / 2, container.getHeight() * 0.41f);
        container.addActor(textLabel);
        new TextButton.TextButtonStyle();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        TextureRegionDrawable[][] buttonDrawables = assets.redButtons;
        buttonStyle.down = buttonDrawables[1][1];
        buttonStyle.up = buttonDrawables[1][0];
        buttonStyle.font = assets.fontBig;
        Actor btnYes = new TextButton(LocalizedText.text(UiStrings.yesButton), buttonStyle);
        btnYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                switchTo(parentScreen);
                // pendingShopTab is set before the store screen is built or its tab opened.
                TabbedScreen.pendingShopTab = ShopPanel.ShopTab.CHIPS;
                // A parent of type HEADER_STORE_SCREEN is cast to TabbedScreen and only changes
                // tab, so a second store screen is never stacked on the first. The cast holds only
                // while that screen type belongs to TabbedScreen.
                if (parentScreen.getScreenType() != BaseScreen.ScreenType.HEADER_STORE_SCREEN) {
                    parentScreen.switchTo(new TabbedScreen(parentScreen, ZonePanel.ZoneType.SHOP));
                } else {
                    ((TabbedScreen) parentScreen).switchTab(ZonePanel.ZoneType.SHOP);
                }
            }
        });
        // No just returns to the parent without calling onDecline, so a decline Runnable from
        // showDialog does not run for this type.
        Actor btnNo = new TextButton(LocalizedText.text(UiStrings.noButton), buttonStyle);
        btnNo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                switchTo(parentScreen);
            }
        });
        btnYes.setPosition(container.getWidth() / 2 - btnYes.getWidth(), container.getHeight() * 0.78f - btnYes.getHeight() / 2);
        btnNo.setPosition(container.getWidth() / 2, container.getHeight() * 0.78f - btnNo.getHeight() / 2);
        container.addActor(btnYes);
        container.addActor(btnNo);
        container.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
        stage.addActor(container);
        if (game.platformService != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("from_screen", parentScreen.getScreenType().toString());
            // Sent at build time, with the screen the player came from.
            game.platformService.sendEvent("no_money_dlg", map, false);
        }
    }

    /**
     * A promo with an optional title, an optional item and optional text, stacked from the OK
     * button toward the title. An empty or null title or text adds no label.
     */
    private void buildPromoDialog(String title, String text, Actor attachedItem) {
        WidgetGroup container = new WidgetGroup();
        container.setWidth(game.assets.popupFrames.get(1).getRegionWidth());
        container.setHeight(game.assets.popupFrames.get(1).getRegionWidth());
        if (title != null && !title.isEmpty()) {
            Label titleLabel = new Label(title,
                    new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
                @Override
                public float getPrefWidth() {
                    return container.getWidth() * 0.8f;
                }
            };
            titleLabel.setAlignment(Align.center);
            titleLabel.setWrap(true);
            // The title sits at 10% of the container height, higher than the 15% the yes or no
            // dialogs use.
            titleLabel.setPosition((container.getWidth() - titleLabel.getWidth()) / 2, container.getHeight() * 0.1f);
            container.addActor(titleLabel);
        }
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        TextureRegionDrawable[][] buttonDrawables = assets.redButtons;
        buttonStyle.down = buttonDrawables[1][1];
        buttonStyle.up = buttonDrawables[1][0];
        buttonStyle.font = assets.fontBig;
        Actor btnOk = new TextButton(LocalizedText.text(UiStrings.okButton), buttonStyle);
        btnOk.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // OK switches back to the parent and then logs, as the accept buttons of the other
                // layouts do.
                onAccept();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_yes");
                }
            }
        });
        // btnOk is placed before the attached item and the text, because their positions are read
        // from btnOk.getY() and attachedItem.getY() in that order.
        btnOk.setPosition((container.getWidth() - btnOk.getWidth()) / 2, container.getHeight() * 0.78f - btnOk.getHeight() / 2);
        if (attachedItem != null) {
            // The item is centred across the container and offset from the button by 1.1 times its
            // own height. For example, a button y of 430 and an item height of 100 give an item y
            // of 320.
            attachedItem.setPosition((container.getWidth() - attachedItem.getWidth()) / 2, btnOk.getY() - attachedItem.getHeight() * 1.1f);
            container.addActor(attachedItem);
        }
        if (text != null && !text.isEmpty()) {
            Label textLabel = new Label(text,
                    new Label.LabelStyle(game.assets.fontSmall, Color.WHITE)) {
                @Override
                public float getPrefWidth() {
                    return container.getWidth() * 0.8f;
                }
            };
            textLabel.setAlignment(Align.center);
            textLabel.setWrap(true);
            // With an item, the text sits above it at 1.2 times its own getHeight(). Without one, it
            // falls back to 41% of the container's getHeight().
            float textY = attachedItem != null ? attachedItem.getY() - textLabel.getHeight() * 1.2f : container.getHeight() * 0.41f;
            textLabel.setPosition((container.getWidth() - textLabel.getWidth()) / 2, textY);
            container.addActor(textLabel);
        }
        // The button is added last, so it is drawn above the item and the text when they overlap.
        container.addActor(btnOk);
        container.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
        stage.addActor(container);
    }

    /**
     * A rate prompt that slides in, with Rate and Later buttons. The optional title and text
     * follow the same rules as in buildDialog.
     */
    private void buildRateDialog(String title, String text) {
        WidgetGroup container = new WidgetGroup();
        container.setWidth(game.assets.popupFrames.get(1).getRegionWidth());
        container.setHeight(game.assets.popupFrames.get(1).getRegionWidth());
        if (title != null && !title.isEmpty()) {
            Label titleLabel = new Label(title,
                    new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
                @Override
                public float getPrefWidth() {
                    return container.getWidth() * 0.8f;
                }
            };
            titleLabel.setAlignment(Align.center);
            titleLabel.setWrap(true);
            titleLabel.setPosition((container.getWidth() - titleLabel.getWidth()) / 2, container.getHeight() * 0.15f);
            container.addActor(titleLabel);
        }
        if (text != null && !text.isEmpty()) {
            Label textLabel = new Label(text,
                    new Label.LabelStyle(game.assets.fontSmall, Color.WHITE)) {
                @Override
                public float getPrefWidth() {
                    return container.getWidth() * 0.8f;
                }
            };
            textLabel.setAlignment(Align.center);
            textLabel.setWrap(true);
            textLabel.setPosition((container.getWidth() - textLabel.getWidth()) / 2, container.getHeight() * 0.41f);
            container.addActor(textLabel);
        }
        new TextButton.TextButtonStyle();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        TextureRegionDrawable[][] buttonDrawables = assets.redButtons;
        buttonStyle.down = buttonDrawables[1][1];
        buttonStyle.up = buttonDrawables[1][0];
        buttonStyle.font = assets.fontBig;
        String[][] rateButtons;
        // Entry 0 of the localized rate button pair labels Rate and entry 1 labels Later. Both
        // buttons share the red style.
        Actor btnRate = new TextButton(LocalizedText.textAt(rateButtons = UiStrings.rateButtons, 0), buttonStyle);
        btnRate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // Rate itself opens no page. It returns to the parent, runs any accept Runnable
                // given to showDialog and sends the rate_clicked event.
                onAccept();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_rate");
                    game.platformService.sendEvent("rate_clicked", null, false);
                }
            }
        });
        Actor btnLater = new TextButton(LocalizedText.textAt(rateButtons, 1), buttonStyle);
        btnLater.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // Later leads to onDecline and then logs.
                onDecline();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_later");
                }
            }
        });
        // Later is placed left of centre and Rate right of centre, the opposite of the order in
        // which they are added to the container.
        btnLater.setPosition(container.getWidth() / 2 - btnLater.getWidth(), container.getHeight() * 0.78f - btnLater.getHeight() / 2);
        btnRate.setPosition(container.getWidth() / 2, container.getHeight() * 0.78f - btnRate.getHeight() / 2);
        container.addActor(btnRate);
        container.addActor(btnLater);
        // starts off screen to the right and slides into the center
        container.setPosition(BaseScreen.DESIGN_WIDTH + container.getWidth() / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
        // The target is centred. For example, DESIGN_WIDTH 720 and container getWidth() 600 give a target x of
        // 60, reached in 0.2 seconds.
        container.addAction(Actions.moveTo(BaseScreen.DESIGN_WIDTH / 2 - container.getWidth() / 2, BaseScreen.DESIGN_HEIGHT / 2 - container.getHeight() / 2, 0.2f, Interpolation.bounceOut));
        stage.addActor(container);
    }

    /**
     * A rate prompt that offers a reward: 500 chips and 3 power dice are granted when Rate is
     * tapped. It uses the smaller frame 0, a reward banner and Rate or Later buttons, and Later
     * opens the chips shop.
     */
    private void buildRateNoMoneyDialog() {
        WidgetGroup container = new WidgetGroup();
        // Frame 0 must match drawScene's RATE_NO_MONEY branch. Every other type uses frame 1
        // in both places.
        container.setWidth(game.assets.popupFrames.get(0).getRegionWidth());
        container.setHeight(game.assets.popupFrames.get(0).getRegionWidth());
        // The placeholders are filled with the same amounts the Rate click grants, 500 chips and 3
        // dice. Changing one place without the other makes the message and the grant disagree.
        String message = LocalizedText.text(UiStrings.rateUsChipsMessage).replaceAll("%chips_count%", "500").replaceAll("%dice_count%", "3");
        Label textLabel = new Label(message,
                new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                return container.getWidth() * 0.8f;
            }
        };
        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        // The text sits at 2% of the container height, and the banner is stacked on it.
        textLabel.setPosition((container.getWidth() - textLabel.getWidth()) / 2, container.getHeight() * 0.02f);
        container.addActor(textLabel);
        Actor rewardBanner = new Actor() {
            // The banner's icon comes from the popup pack images, and its height follows the icon.
            TextureRegion icon = PopupDialog.this.game.assets.popupPacks.get(6);

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Actor's own draw renders nothing, so this call adds nothing visible. The strip
                // and the icon below make up the banner.
                super.draw(batch, parentAlpha);
                // The background starts 20 below and is 40 taller, so it overhangs 20 at top and
                // bottom. With getHeight() at 80 it is drawn 120 tall.
                batch.draw(PopupDialog.this.game.assets.gamescreenStrip, getX(), getY() - 20.0f,
                        getOriginX(), getOriginY(), getWidth(), getHeight() + 40.0f, getScaleX(), getScaleY(), getRotation());
                // The icon is drawn at its natural size, centred on the banner.
                batch.draw(icon, getX(Align.center) - icon.getRegionWidth() / 2.0f, getY(Align.center) - icon.getRegionHeight() / 2.0f, icon.getRegionWidth(), icon.getRegionHeight());
            }

            // Ties getHeight() to the icon: an icon getRegionHeight() of 100 gives 80. The setHeight call below reads this
            // value.
            @Override
            public float getHeight() {
                return icon.getRegionHeight() * 0.8f;
            }
        };
        rewardBanner.setWidth(container.getWidth());
        // This copies the overridden height into the actor's height field, so code that reads the
        // field directly, such as getY(Align.center) in draw, sees the same value.
        rewardBanner.setHeight(rewardBanner.getHeight());
        // The banner spans the full container width and sits 15 units past the top edge of the
        // label.
        rewardBanner.setPosition((container.getWidth() - rewardBanner.getWidth()) / 2, textLabel.getY(Align.top) + 15.0f);
        container.addActor(rewardBanner);
        new TextButton.TextButtonStyle();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        TextureRegionDrawable[][] buttonDrawables = assets.redButtons;
        buttonStyle.down = buttonDrawables[1][1];
        buttonStyle.up = buttonDrawables[1][0];
        buttonStyle.font = assets.fontBig;
        String[][] rateButtons;
        Actor btnRate = new TextButton(LocalizedText.textAt(rateButtons = UiStrings.rateButtons, 0), buttonStyle);
        btnRate.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // The grant does not wait for a rating. A tap returns to the parent, sets the
                // rate-again flag, adds 500 chips and 3 power dice under the reason for_rate and
                // calls syncPoints.
                onAccept();
                GamePrefs.setRateAgain(true);
                Wallet.getInstance().addChips(500, "for_rate");
                Wallet.getInstance().addPowerDices(3, "for_rate");
                ServerApi.syncPoints();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_rate");
                    game.platformService.sendEvent("rate_clicked", null, false);
                    // fall back to the store page when no in-app review is shown
                    if (!game.platformService.requestReview()) {
                        Gdx.net.openURI(FarkleGame.rateUrl);
                    }
                } else {
                    // With no platform service, no in-app review is tried and the store URL opens
                    // directly.
                    Gdx.net.openURI(FarkleGame.rateUrl);
                }
            }
        });
        Actor btnLater = new TextButton(LocalizedText.textAt(rateButtons, 1), buttonStyle);
        btnLater.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // Later returns to the parent through onDecline and then routes to the shop on the
                // CHIPS tab, as the no-chips Yes does. The log uses parentScreen after both
                // switches.
                onDecline();
                TabbedScreen.pendingShopTab = ShopPanel.ShopTab.CHIPS;
                // The store-screen check and the cast follow the same rule as in the no-chips
                // dialog, where the parent must be a TabbedScreen when its type is
                // HEADER_STORE_SCREEN.
                if (parentScreen.getScreenType() != BaseScreen.ScreenType.HEADER_STORE_SCREEN) {
                    parentScreen.switchTo(new TabbedScreen(parentScreen, ZonePanel.ZoneType.SHOP));
                } else {
                    ((TabbedScreen) parentScreen).switchTab(ZonePanel.ZoneType.SHOP);
                }
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_later");
                }
            }
        });
        // Both buttons end at 98% of the container's getHeight(). For example, getHeight() 500 and a button getHeight()
        // of 80 put it at 410.
        btnLater.setPosition(container.getWidth() / 2 - btnLater.getWidth(), container.getHeight() * 0.98f - btnLater.getHeight());
        // Rate is right of centre and Later left, and both end at 98% of the container height.
        btnRate.setPosition(container.getWidth() / 2, container.getHeight() * 0.98f - btnRate.getHeight());
        container.addActor(btnRate);
        container.addActor(btnLater);
        container.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
        stage.addActor(container);
        if (game.platformService != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("from_screen", parentScreen.getScreenType().toString());
            game.platformService.sendEvent("no_money_rate_dlg", map, false);
        }
    }

    /**
     * Enter-name form for SIMPLE accounts. Which login buttons appear depends on largeScreen, the
     * device and facebookHidden.
     */
    private void buildEnterNameDialog() {
        // A VerticalGroup lays the children out itself. reverse() flips the stacking order, so the
        // order on screen is the opposite of the addActor order below.
        VerticalGroup container = new VerticalGroup();
        container.reverse();
        // Children start 55 units in from the group's top padding and are spaced 25 apart on large
        // screens and 15 apart otherwise.
        container.padTop(55.0f);
        if (PlatformInfo.largeScreen) {
            container.space(25.0f);
        } else {
            container.space(15.0f);
        }
        container.setWidth(game.assets.popupFrames.get(1).getRegionWidth());
        container.setHeight(game.assets.popupFrames.get(1).getRegionWidth());
        Color white;
        // The nickname prompt is created on every device but is added to the group only on large
        // screens.
        Label titleLabel = new Label(LocalizedText.text(UiStrings.nicknamePrompt),
                new Label.LabelStyle(game.assets.fontBig, white = Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                return container.getWidth() * 0.8f;
            }
        };
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        // The label is packed so the group measures it at its wrapped height when laying out.
        titleLabel.pack();
        TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle();
        fieldStyle.background = new TextureRegionDrawable(game.assets.popupEnterText);
        // The field gets its own BitmapFont built from fontBig's data and regions, so font
        // settings changed through the field's style do not touch the shared fontBig object.
        fieldStyle.font = new BitmapFont(game.assets.fontBig.getData(), game.assets.fontBig.getRegions(), game.assets.fontBig.usesIntegerPositions());
        fieldStyle.fontColor = white;
        // The cursor is shifted left by half its width and a quarter of its height, and drawn at
        // 85% height so it fits inside the text box.
        fieldStyle.cursor = new TextureRegionDrawable(game.assets.storeCursor) {
            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                super.draw(batch, x - width / 2.0f, y - 0.25f * height, width, height * 0.85f);
            }
        };
        // The background's 10-unit side insets keep the text off the box edges, and its minimum
        // height of 50 keeps the field from collapsing.
        fieldStyle.background.setLeftWidth(10.0f);
        fieldStyle.background.setRightWidth(10.0f);
        fieldStyle.background.setMinHeight(50.0f);
        // The field starts with the current wallet name. Its preferred size equals the enter-text
        // region, so the group gives it exactly that box.
        TextField nameField = new TextField(Wallet.getInstance().getUsername(), fieldStyle) {
            @Override
            public float getPrefHeight() {
                return PopupDialog.this.game.assets.popupEnterText.getRegionHeight();
            }

            @Override
            public float getPrefWidth() {
                return PopupDialog.this.game.assets.popupEnterText.getRegionWidth();
            }
        };
        // Enter only closes the onscreen keyboard. Submitting takes a tap on the change-name
        // button.
        nameField.setTextFieldListener(new TextField.TextFieldListener() {
            @Override
            public void keyTyped(TextField field, char c) {
                if (c == '\n') {
                    field.getOnscreenKeyboard().show(false);
                }
            }
        });
        // hide the keyboard when a touch ends outside the name field
        stage.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The base touchUp runs first, and the keyboard is hidden for any touch that ends
                // on an actor other than the field. The listener stays on this popup's stage.
                super.touchUp(event, x, y, pointer, button);
                if (!event.getTarget().equals(nameField)) {
                    nameField.getOnscreenKeyboard().show(false);
                }
            }
        });
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        TextureRegionDrawable[][] buttonDrawables = assets.redButtons;
        buttonStyle.down = buttonDrawables[2][1];
        buttonStyle.up = buttonDrawables[2][0];
        buttonStyle.font = assets.fontBig;
        // The change-name button uses the larger red style set, index 2.
        Actor btnChangeName = new TextButton(LocalizedText.text(UiStrings.changeNameButton), buttonStyle);
        btnChangeName.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // The keyboard is hidden and the popup closed before the request is sent, so the
                // result appears on the parent screen, or in a new error popup on failure.
                nameField.getOnscreenKeyboard().show(false);
                onAccept();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_change_name");
                }
                // nameField.getText() is read now for the request and read again inside the callback
                // when the answer arrives, after the popup has closed.
                ServerApi.changeUserName(nameField.getText(), new ServerClient.ResponseCallback() {
                    @Override
                    public void onResponse(ServerClient.ServerResponse response) {
                        if (response.status == ServerClient.ResponseStatus.VALID_SUCCESS) {
                            // The wallet name changes only on VALID_SUCCESS. The parent is the
                            // TabbedScreen on its user tab (Settings opens one for this popup).
                            Wallet.getInstance().setUsername(nameField.getText());
                            ((TabbedScreen) parentScreen).header.userZone.refresh();
                            ((AccountInfoPanel) ((TabbedScreen) parentScreen).userTab).reload();
                            PlatformService platform = game.platformService;
                            if (platform != null) {
                                platform.sendEvent("change_name", null, false);
                            }
                        } else {
                            // On failure a new ERROR popup opens over whatever screen the game
                            // shows at that moment. It uses the server's message as its text,
                            // closes on back and has no actions.
                            PopupDialog.showDialog((BaseScreen) game.getScreen(), true, LocalizedText.text(UiStrings.errorTitle),
                                    response.message, null, DialogType.ERROR, null, null);
                        }
                    }
                });
            }
        });
        Button.ButtonStyle nativeLoginStyle = new Button.ButtonStyle();
        nativeLoginStyle.up = game.assets.loginIosButton;
        nativeLoginStyle.pressedOffsetY = 10.0f;
        // The native login button has no label. Its look comes from the up drawable, and it drops
        // 10 units while pressed.
        Button btnNativeLogin = new Button(nativeLoginStyle);
        btnNativeLogin.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Pressed tint: alpha drops to 0.8 on touch down, touchDragged keeps it or restores it
                // depending on isPressed(), and touch up returns it to 1.
                btnNativeLogin.setColor(1.0f, 1.0f, 1.0f, 0.8f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                if (btnNativeLogin.isPressed()) {
                    btnNativeLogin.setColor(1.0f, 1.0f, 1.0f, 0.8f);
                } else {
                    btnNativeLogin.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                btnNativeLogin.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // Native login is a decline: the popup returns to the parent first, then the
                // keyboard is hidden and the platform starts its native login.
                onDecline();
                nameField.getOnscreenKeyboard().show(false);
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.loginNative();
                    game.platformService.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_native_login");
                }
            }
        });
        Button.ButtonStyle facebookStyle = new Button.ButtonStyle();
        facebookStyle.up = game.assets.loginFbButton;
        facebookStyle.pressedOffsetY = 10.0f;
        // The FB button follows the same touch-tint rules as the native login button.
        Button btnFacebook = new Button(facebookStyle);
        btnFacebook.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                btnFacebook.setColor(1.0f, 1.0f, 1.0f, 0.8f);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                if (btnFacebook.isPressed()) {
                    btnFacebook.setColor(1.0f, 1.0f, 1.0f, 0.8f);
                } else {
                    btnFacebook.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                }
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                btnFacebook.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                super.touchUp(event, x, y, pointer, button);
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Closes like the native login button and then asks the platform service to start
                // the FB login.
                SoundManager.playClick();
                onDecline();
                nameField.getOnscreenKeyboard().show(false);
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.loginFacebook();
                    game.platformService.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_facebook");
                }
            }
        });
        // On large screens the prompt label is the first child. Smaller screens leave it out to
        // save height.
        if (PlatformInfo.largeScreen) {
            container.addActor(titleLabel);
        }
        container.addActor(nameField);
        container.addActor(btnChangeName);
        // The native login button is added only when not on a large screen, and on IPHONE only
        // when the OS version parses to 13 or more.
        if (!PlatformInfo.largeScreen) {
            // native login needs OS version 13 or newer on iPhone
            if (FarkleGame.platform == FarkleGame.Platform.IPHONE) {
                // osVersion is parsed as a float. For example, "13.4" gives 13.4 and shows the
                // button, while "12.5" gives 12.5 and hides it.
                if (Float.parseFloat(PlatformInfo.osVersion) >= 13.0f) {
                    container.addActor(btnNativeLogin);
                }
            } else {
                container.addActor(btnNativeLogin);
            }
        }
        // The FB button is added last when FB is not hidden. Otherwise a spacer of the same size
        // takes its slot.
        if (!FarkleGame.facebookHidden) {
            container.addActor(btnFacebook);
        } else {
            // keep the layout with an empty spacer of the Facebook button's size
            Widget spacer = new Widget() {
                @Override
                public float getPrefHeight() {
                    return btnFacebook.getHeight();
                }

                @Override
                public float getPrefWidth() {
                    return btnFacebook.getWidth();
                }
            };
            // setSize and pack give the spacer the button's size both as its actual size and as
            // its preferred size, so the group reserves the same room.
            spacer.setSize(btnFacebook.getWidth(), btnFacebook.getHeight());
            spacer.pack();
            container.addActor(spacer);
            // Removing and re-adding the change-name button moves it after the spacer, so when FB
            // is hidden it becomes the last child in the group's order.
            if (btnChangeName.hasParent()) {
                btnChangeName.remove();
            }
            container.addActor(btnChangeName);
        }
        // The group is centred using the width and height set earlier, which are the frame's
        // region width on both sides.
        container.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
        Actor btnBack = new Button(
                new TextureRegionDrawable(game.assets.popupCloses.get(0)),
                new TextureRegionDrawable(game.assets.popupCloses.get(1)));
        // Same corner placement for the close button as the other account views, read from the
        // centred group.
        btnBack.setPosition(container.getX(Align.right) - btnBack.getWidth() * 0.9f, container.getY() - btnBack.getHeight() * 0.1f);
        btnBack.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (game.platformService != null)
                    game.platformService.logEvent(getScreenType().toString() + "_btn_close");
                onBack();
            }
        });
        stage.addActor(container);
        stage.addActor(btnBack);
    }

    /**
     * The popup's parent is the game's current screen, read through screen.game.getScreen(). The
     * passed screen serves only to reach the game. The popup is a subclass whose onAccept and
     * onDecline run the base behaviour first and then the matching Runnable, if any.
     */
    public static void showDialog(BaseScreen screen, boolean closeOnBack, String title, String text, Actor attachedItem,
            DialogType dialogType, Runnable acceptAction, Runnable declineAction) {
        BaseScreen current;
        (current = (BaseScreen) screen.game.getScreen()).switchTo(new PopupDialog(current, closeOnBack, title, text, attachedItem, dialogType) {
            @Override
            public void onAccept() {
                // super.onAccept returns to the parent and disposes the popup before the Runnable
                // runs, so the action sees the parent as the active screen.
                super.onAccept();
                Runnable runnable = acceptAction;
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onDecline() {
                super.onDecline();
                Runnable runnable = declineAction;
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * A general yes or no dialog. The title and text are each optional and are skipped when null
     * or empty. Yes leads to onAccept and No to onDecline, with a logged event for each.
     */
    private void buildDialog(String title, String text) {
        WidgetGroup container = new WidgetGroup();
        container.setWidth(game.assets.popupFrames.get(1).getRegionWidth());
        container.setHeight(game.assets.popupFrames.get(1).getRegionWidth());
        if (title != null && !title.isEmpty()) {
            Label titleLabel = new Label(title,
                    new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
                @Override
                public float getPrefWidth() {
                    return container.getWidth() * 0.8f;
                }
            };
            titleLabel.setAlignment(Align.center);
            titleLabel.setWrap(true);
            // The title sits at 15% of the container height and the text at 41%, clear of the
            // buttons centred at 78%.
            titleLabel.setPosition((container.getWidth() - titleLabel.getWidth()) / 2, container.getHeight() * 0.15f);
            container.addActor(titleLabel);
        }
        if (text != null && !text.isEmpty()) {
            Label textLabel = new Label(text,
                    new Label.LabelStyle(game.assets.fontSmall, Color.WHITE)) {
                @Override
                public float getPrefWidth() {
                    return container.getWidth() * 0.8f;
                }
            };
            textLabel.setAlignment(Align.center);
            textLabel.setWrap(true);
            textLabel.setPosition((container.getWidth() - textLabel.getWidth()) / 2, container.getHeight() * 0.41f);
            container.addActor(textLabel);
        }
        new TextButton.TextButtonStyle();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        TextureRegionDrawable[][] buttonDrawables = assets.redButtons;
        buttonStyle.down = buttonDrawables[1][1];
        buttonStyle.up = buttonDrawables[1][0];
        buttonStyle.font = assets.fontBig;
        Actor btnYes = new TextButton(LocalizedText.text(UiStrings.yesButton), buttonStyle);
        btnYes.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                onAccept();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_yes");
                }
            }
        });
        Actor btnNo = new TextButton(LocalizedText.text(UiStrings.noButton), buttonStyle);
        btnNo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                onDecline();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_no");
                }
            }
        });
        // Yes ends at the centre line and No starts on it, so the pair is centred as a unit.
        btnYes.setPosition(container.getWidth() / 2 - btnYes.getWidth(), container.getHeight() * 0.78f - btnYes.getHeight() / 2);
        btnNo.setPosition(container.getWidth() / 2, container.getHeight() * 0.78f - btnNo.getHeight() / 2);
        container.addActor(btnYes);
        container.addActor(btnNo);
        container.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
        stage.addActor(container);
    }

    /**
     * Single OK that calls onAccept. The title sits higher than in buildDialog, at 10% of getHeight().
     */
    private void buildErrorDialog(String title, String text) {
        WidgetGroup container = new WidgetGroup();
        container.setWidth(game.assets.popupFrames.get(1).getRegionWidth());
        container.setHeight(game.assets.popupFrames.get(1).getRegionWidth());
        if (title != null && !title.isEmpty()) {
            Label titleLabel = new Label(title,
                    new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
                @Override
                public float getPrefWidth() {
                    return container.getWidth() * 0.8f;
                }
            };
            titleLabel.setAlignment(Align.center);
            titleLabel.setWrap(true);
            titleLabel.setPosition((container.getWidth() - titleLabel.getWidth()) / 2, container.getHeight() * 0.1f);
            container.addActor(titleLabel);
        }
        new TextButton.TextButtonStyle();
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        TextureRegionDrawable[][] buttonDrawables = assets.redButtons;
        buttonStyle.down = buttonDrawables[1][1];
        buttonStyle.up = buttonDrawables[1][0];
        buttonStyle.font = assets.fontBig;
        Actor btnOk = new TextButton(LocalizedText.text(UiStrings.okButton), buttonStyle);
        btnOk.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                onAccept();
                PlatformService platform = game.platformService;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_ok");
                }
            }
        });
        // OK is placed before the text is created but added to the container after it, so the
        // button is drawn above the text.
        btnOk.setPosition((container.getWidth() - btnOk.getWidth()) / 2, container.getHeight() * 0.78f - btnOk.getHeight() / 2);
        if (text != null && !text.isEmpty()) {
            Label textLabel = new Label(text,
                    new Label.LabelStyle(game.assets.fontSmall, Color.WHITE)) {
                @Override
                public float getPrefWidth() {
                    return container.getWidth() * 0.8f;
                }
            };
            textLabel.setAlignment(Align.center);
            textLabel.setWrap(true);
            // The text height is fixed at 41% of the container, whatever the title or button size.
            float textY = container.getHeight() * 0.41f;
            textLabel.setPosition((container.getWidth() - textLabel.getWidth()) / 2, textY);
            container.addActor(textLabel);
        }
        container.addActor(btnOk);
        container.setPosition(BaseScreen.DESIGN_WIDTH / 2, BaseScreen.DESIGN_HEIGHT / 2, Align.center);
        stage.addActor(container);
    }

    @Override
    public void render(float delta) {
        // Order matters. The parent is drawn and advanced by delta first, then a black rectangle
        // at alpha 0.6 covers DESIGN_WIDTH by DESIGN_HEIGHT, and the popup stage is drawn last so it sits above
        // the dim.
        parentScreen.render(delta);
        // dim the screen behind the popup
        Gdx.gl.glEnable(GL20.GL_BLEND);
        // The camera's combined matrix puts the rectangle in design coordinates, so DESIGN_WIDTH
        // by DESIGN_HEIGHT covers the whole design area.
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.0f, 0.0f, 0.0f, 0.6f);
        shapeRenderer.rect(0.0f, 0.0f, BaseScreen.DESIGN_WIDTH, BaseScreen.DESIGN_HEIGHT);
        shapeRenderer.end();
        // Blending is switched off again right after the rectangle, so the popup's own drawing in
        // super.render starts from that state.
        Gdx.gl.glDisable(GL20.GL_BLEND);
        super.render(delta);
    }

    @Override
    public void handleCallback(HashMap<String, String> map) {
        // The base handling runs before show.
        super.handleCallback(map);
        // show is called after super.handleCallback so the popup appears only once the base handling has run.
        show();
    }

    @Override
    public BaseScreen.ScreenType getScreenType() {
        // Every popup reports POPUP_DIALOG, whatever its DialogType. Callers that need the layout
        // must use the type field.
        return BaseScreen.ScreenType.POPUP_DIALOG;
    }

    @Override
    public boolean onBack() {
        SoundManager.playClick();
        // FAST_EXIT goes straight back to the parent without onDecline, so no decline Runnable
        // runs and closeOnBack is not read.
        if (type == DialogType.FAST_EXIT) {
            switchTo(parentScreen);
            return false;
        }
        if (closeOnBack) {
            onDecline();
        }
        return false;
    }

    @Override
    public void drawScene(Batch batch) {
        switch (type) {
            // RATE_NO_MONEY draws frame 0, to match the smaller container its builder sizes from
            // that frame.
            case RATE_NO_MONEY:
                batch.draw(game.assets.popupFrames.get(0), (BaseScreen.DESIGN_WIDTH - game.assets.popupFrames.get(0).getRegionWidth()) / 2.0f,
                        (BaseScreen.DESIGN_HEIGHT - game.assets.popupFrames.get(0).getRegionHeight()) / 2.0f);
                break;
            default:
                batch.draw(game.assets.popupFrames.get(1), (BaseScreen.DESIGN_WIDTH - game.assets.popupFrames.get(1).getRegionWidth()) / 2.0f,
                        (BaseScreen.DESIGN_HEIGHT - game.assets.popupFrames.get(1).getRegionHeight()) / 2.0f);
                break;
        }
    }

    @Override
    public void switchTo(BaseScreen screen) {
        // The base switch runs before dispose, so the new screen is in place before the popup's
        // resources are released.
        super.switchTo(screen);
        // Back on its parent the popup is done with, and its renderer, batch and stage go.
        if (screen == parentScreen) dispose();
    }

    @Override
    public void dispose() {
        // The base screen's resources are released first, then the renderer that this class
        // created.
        super.dispose();
        shapeRenderer.dispose();
    }

    /**
     * Both onDecline and onAccept just return to the parent, and the anonymous subclass in
     * showDialog adds its Runnable after that. The two are told apart only by which one a button
     * calls.
     */
    public void onDecline() {
        switchTo(parentScreen);
        type.ordinal();
    }

    public void onAccept() {
        switchTo(parentScreen);
        type.ordinal();
    }

    /**
     * Selects the builder in the constructor. RATE_NO_MONEY uses frame 0 and FAST_EXIT is handled
     * on its own in onBack, while the other types share frame 1 and the closeOnBack rule.
     */
    public enum DialogType {
        PROMO,
        DIALOG,
        ERROR,
        ENTER_NAME,
        NO_CHIPS,
        NO_DICES,
        RATE,
        FAST_EXIT,
        RATE_NO_MONEY
    }
}
