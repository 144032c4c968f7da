package app.screen;

import app.dice.game.DeviceInfo;
import app.ad.FarkleGame;
import app.ad.GameAssets;
import app.data.LoginType;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.platform.PlatformService;
import app.dice.game.screen.panel.HeaderPanel;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import java.util.HashMap;

/**
 * Full-screen popup shown over parentScreen. Each frame it renders the parent, dims it, then draws
 * its own stage. Content is built once in the constructor according to DialogType.
 */
public class PopupDialog extends BaseScreen {

    private DialogType type;
    private boolean closeOnBack;
    private ShapeRenderer shapeRenderer;

    public PopupDialog(BaseScreen parentScreen, boolean closeOnBack, String title, String text, g.a.a.y.a.b_2 attachedItem, DialogType type) {
        super(parentScreen.game);
        this.parentScreen = parentScreen;
        this.closeOnBack = closeOnBack;
        this.type = type;
        this.isOverlay = true;

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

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
            	
            	// ENTER_NAME content depends on the stored account type, not on title or text. If
            	// getAccountType returns any other value, nothing is added, and only the frame and
            	// the dim are drawn.
            	switch(GamePrefs.getAccountType()){
            	case FB: buildFbLogoutDialog(); break;
            	case NATIVE_LOGIN: buildNativeLoginDialog(); break;
            	case SIMPLE: buildEnterNameDialog(); break;
            	}
            	
                break;
            case RATE:
                // RATE ignores the title and text arguments and always uses the localized rate
                // strings.
                buildRateDialog( LocalizedText.get(UiStrings.RATE_TITLE),  LocalizedText.get(UiStrings.RATE_TEXT));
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
		// Shown for FB accounts: name, avatar and a logout button that resets the account to
		// SIMPLE locally and on the server.
		g.a.a.y.a.k.a0 container = new g.a.a.y.a.k.a0();
		container.m1(game.sessionManager.popupFrames.get(1).F());
		container.Y0(game.sessionManager.popupFrames.get(1).F());

		g.a.a.y.a.k.j_2 text = new g.a.a.y.a.k.j_2(LocalizedText.get(UiStrings.LOGGED_IN_AS) + " " + Wallet.getInstance().getName(),
				new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
			@Override
			public float u() {
				return container.A0() * 0.8f;
			}
		};
		text.C1(1);
		text.L1(true);
		text.v1();
		text.d1(container.A0() / 2, 40, 4);
		container.u1(text);
		g.a.a.y.a.b_2 avatar = new g.a.a.y.a.b_2() {
			TextureRegion border = PopupDialog.this.game.sessionManager.avatarBorders.get(0);
			TextureRegion mask = PopupDialog.this.game.sessionManager.avatarDefs.get(2);
			// picture is read once, when this avatar is created. A later change to
			// game.sceneCache, such as the one logout makes, is not seen by this avatar.
			TextureRegion picture = PopupDialog.this.game.sceneCache;

			@Override
			public void i0(Batch batch, float parentAlpha) {
				batch.draw(border, C0(1) - A0() * v0() / 2, E0(1) - o0() * w0() / 2,
						r0(), s0(), A0(), o0(), v0(), w0(), u0());
				GameUtils.drawMasked(batch, mask, picture,
						B0(), D0(), r0(), s0(), A0(), o0(), v0(), w0(), u0());
			}
		};
		avatar.m1(game.sessionManager.avatarBorders.get(0).F() * 1.2f);
		avatar.Y0(game.sessionManager.avatarBorders.get(0).z() * 1.2f);

		g.a.a.y.a.k.s_2.a yesStyle = new g.a.a.y.a.k.s_2.a();
		yesStyle.b = game.sessionManager.buttonDrawables[2][1];
		yesStyle.a = game.sessionManager.buttonDrawables[2][0];
		yesStyle.p = game.sessionManager.fontBig;

		g.a.a.y.a.k.s_2.a loginStyle = new g.a.a.y.a.k.s_2.a();
		loginStyle.b = game.sessionManager.secondaryButtonDrawables[1][1];
		loginStyle.a = game.sessionManager.secondaryButtonDrawables[1][0];
		loginStyle.p = game.sessionManager.fontBig;

		g.a.a.y.a.b_2 btnLogout = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.LOGOUT), loginStyle);
		btnLogout.b0(new g.a.a.y.a.l.d_2() {
			
			private void refreshHeader(ServerClient.Response response) {
				// By the time the server answers, parentScreen or its header may be null, hence
				// both checks.
				if (parentScreen != null) {
					if (parentScreen.header != null)
						parentScreen.header.refreshProfile();
				}
			}
			
			@Override
			public void l(g.a.a.y.a.f_2 event, float x, float y) {
				SoundManager.playClick();
				if (game.gameScreen != null)
					game.gameScreen.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_logout_fb");
				// Clears id, token and name, then sets the account type back to SIMPLE. The next
				// ENTER_NAME popup then builds the enter-name variant.
				GamePrefs.setAccountId("");
				GamePrefs.setAccountToken("");
				Wallet.getInstance().setName("");
				GamePrefs.setAccountType(LoginType.SIMPLE);
				// Resets the cached avatar picture to the default entry before leaving, so screens
				// shown next draw the default avatar.
				game.sceneCache = game.sessionManager.avatarDefs.get(1);
				// The header refresh waits for the session reset to answer. The response itself is
				// ignored.
				ServerApi.resetSession(r -> refreshHeader(r));
				if (game.gameScreen != null) {
					game.gameScreen.onLogout();
				}
				switchTo(parentScreen);
			}
		});
		avatar.d1(container.A0() / 2, text.E0(2) + 20, 4);
		container.u1(avatar);
		btnLogout.d1(container.A0() / 2, container.o0() - btnLogout.o0() * 1.6f, 4);
		container.u1(btnLogout);
		container.d1(BaseScreen.WIDTH / 2, BaseScreen.HEIGHT / 2, 1);
		g.a.a.y.a.b_2 btnBack = new g.a.a.y.a.k.a(
				new g.a.a.y.a.l.k_2(game.sessionManager.popupCloses.get(0)),
				new g.a.a.y.a.l.k_2(game.sessionManager.popupCloses.get(1)));
		btnBack.c1(container.C0(16) - btnBack.A0() * 0.9f, container.D0() - btnBack.o0() * 0.1f);
		btnBack.b0(new g.a.a.y.a.l.d_2() {
			@Override
			public void l(g.a.a.y.a.f_2 event, float x, float y) {
				if (game.gameScreen != null)
					game.gameScreen.logEvent(getScreenType().toString() + "_btn_close");
				// Goes through onConfirm, which plays the click itself, so no click is played
				// here. The popup closes only when closeOnBack is true.
				onConfirm();
			}
		});

		stage.V(container);
		stage.V(btnBack);
	}

    /**
     * Two choices, hide help (accept) or show help (decline). Back always closes this type, see
     * onConfirm.
     */
    private void buildFastExitDialog() {
        g.a.a.y.a.k.a0 container = new g.a.a.y.a.k.a0();
        container.m1(game.sessionManager.popupFrames.get(1).F());
        container.Y0(game.sessionManager.popupFrames.get(1).F());
        g.a.a.v.b_2 white;
        g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(LocalizedText.get(UiStrings.FAST_EXIT_TITLE),
                new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, white = g.a.a.v.b_2.a)) {
            @Override
            public float u() {
                return container.A0() * 0.8f;
            }
        };
        titleLabel.C1(1);
        titleLabel.L1(true);
        titleLabel.c1((container.A0() - titleLabel.A0()) / 2, container.o0() * 0.15f);
        container.u1(titleLabel);
        g.a.a.y.a.k.j_2 textLabel = new g.a.a.y.a.k.j_2(LocalizedText.get(UiStrings.FAST_EXIT_TEXT),
                new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, white)) {
            @Override
            public float u() {
                return container.A0() * 0.8f;
            }
        };
        textLabel.C1(1);
        textLabel.L1(true);
        textLabel.c1((container.A0() - textLabel.A0()) / 2, container.o0() * 0.41f);
        container.u1(textLabel);
        new g.a.a.y.a.k.s_2.a();
        g.a.a.y.a.k.s_2.a buttonStyle = new g.a.a.y.a.k.s_2.a();
        GameAssets assets = game.sessionManager;
        g.a.a.y.a.l.k_2[][] buttonDrawables = assets.buttonDrawables;
        buttonStyle.b = buttonDrawables[1][1];
        buttonStyle.a = buttonDrawables[1][0];
        buttonStyle.p = assets.fontBig;
        g.a.a.y.a.b_2 btnHideHelp = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.HIDE_HELP), buttonStyle);
        btnHideHelp.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                // Hide help maps to onAccept and show help to onDecline. The log reads
                // parentScreen and type, which stay set after the popup closes.
                onAccept();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_no_show_help");
                }
            }
        });
        g.a.a.y.a.b_2 btnShowHelp = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.SHOW_HELP), buttonStyle);
        btnShowHelp.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                onDecline();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_show_help");
                }
            }
        });
        // btnHideHelp ends at half the container's A0() and btnShowHelp starts there, so the pair
        // meet at the midpoint.
        btnHideHelp.c1(container.A0() / 2 - btnHideHelp.A0(), container.o0() * 0.78f - btnHideHelp.o0() / 2);
        btnShowHelp.c1(container.A0() / 2, container.o0() * 0.78f - btnShowHelp.o0() / 2);
        container.u1(btnHideHelp);
        container.u1(btnShowHelp);
        container.d1(BaseScreen.WIDTH / 2, BaseScreen.HEIGHT / 2, 1);
        stage.V(container);
        PlatformService platform = game.gameScreen;
        if (platform != null) {
            // Logged once per build, when the popup is created.
            platform.logEvent("fast_exit_popup_shown", null, false);
        }
    }

    /**
     * Shown for native-login accounts. Logging out is left to an external page, so local state is
     * unchanged.
     */
    private void buildNativeLoginDialog() {
        g.a.a.y.a.k.a0 container = new g.a.a.y.a.k.a0();
        container.m1(game.sessionManager.popupFrames.get(1).F());
        container.Y0(game.sessionManager.popupFrames.get(1).F());
        // String.replace treats both the placeholder and the name as plain text, and replaces
        // every "%name%".
        String message = LocalizedText.get(UiStrings.NATIVE_LOGGED_IN).replace("%name%", Wallet.getInstance().getName());
        g.a.a.v.b_2 white;
        g.a.a.y.a.k.j_2 text = new g.a.a.y.a.k.j_2(message,
                new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, white = g.a.a.v.b_2.a)) {
            @Override
            public float u() {
                return container.A0() * 0.8f;
            }
        };
        text.C1(1);
        text.L1(true);
        text.v1();
        text.d1(container.A0() / 2, 40, 4);
        container.u1(text);
        g.a.a.y.a.b_2 avatar = new g.a.a.y.a.b_2() {
            TextureRegion border = PopupDialog.this.game.sessionManager.avatarBorders.get(0);
            TextureRegion mask = PopupDialog.this.game.sessionManager.avatarDefs.get(2);
            TextureRegion picture = PopupDialog.this.game.sceneCache;

            @Override
            public void i0(Batch batch, float parentAlpha) {
                batch.draw(border, C0(1) - A0() * v0() / 2, E0(1) - o0() * w0() / 2,
                        r0(), s0(), A0(), o0(), v0(), w0(), u0());
                GameUtils.drawMasked(batch, mask, picture,
                        B0(), D0(), r0(), s0(), A0(), o0(), v0(), w0(), u0());
            }
        };
        avatar.m1(game.sessionManager.avatarBorders.get(0).F() * 1.2f);
        avatar.Y0(game.sessionManager.avatarBorders.get(0).z() * 1.2f);
        g.a.a.y.a.k.j_2.a linkStyle = new g.a.a.y.a.k.j_2.a();
        linkStyle.a = game.sessionManager.fontSmall;
        linkStyle.b = white;
        g.a.a.y.a.k.j_2 logoutLink = new g.a.a.y.a.k.j_2(LocalizedText.get(UiStrings.NATIVE_LOGOUT), linkStyle);
        logoutLink.F1(0.8f);
        logoutLink.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_logout_native");
                }
                // Opens an external page, then closes the popup. Unlike the FB variant, no account
                // prefs are cleared here.
                g.a.a.i_2.f.b("https://support.apple.com/en-us/HT210426");
                switchTo(parentScreen);
            }
        });
        logoutLink.v1();
        avatar.d1(container.A0() / 2, text.E0(2) + 20, 4);
        container.u1(avatar);
        logoutLink.d1(container.A0() / 2, container.o0() - logoutLink.o0() * 3.0f, 4);
        container.u1(logoutLink);
        container.d1(BaseScreen.WIDTH / 2, BaseScreen.HEIGHT / 2, 1);
        g.a.a.y.a.b_2 btnBack = new g.a.a.y.a.k.a(
                new g.a.a.y.a.l.k_2(game.sessionManager.popupCloses.get(0)),
                new g.a.a.y.a.l.k_2(game.sessionManager.popupCloses.get(1)));
        btnBack.c1(container.C0(16) - btnBack.A0() * 0.9f, container.D0() - btnBack.o0() * 0.1f);
        btnBack.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                if (game.gameScreen != null)
                    game.gameScreen.logEvent(getScreenType().toString() + "_btn_close");
                onConfirm();
            }
        });
        stage.V(container);
        stage.V(btnBack);
    }

    /**
     * Offers the chips store. Yes closes the popup and opens the shop tab; No only closes it.
     */
    private void buildNoDicesDialog(String title, String text) {
        g.a.a.y.a.k.a0 container = new g.a.a.y.a.k.a0();
        container.m1(game.sessionManager.popupFrames.get(1).F());
        container.Y0(game.sessionManager.popupFrames.get(1).F());
        g.a.a.v.b_2 white;
        g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(title,
                new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, white = g.a.a.v.b_2.a)) {
            @Override
            public float u() {
                return container.A0() * 0.8f;
            }
        };
        titleLabel.C1(1);
        titleLabel.L1(true);
        titleLabel.c1((container.A0() - titleLabel.A0()) / 2, container.o0() * 0.15f);
        container.u1(titleLabel);
        g.a.a.y.a.k.j_2 textLabel = new g.a.a.y.a.k.j_2(text,
                new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, white)) {
            @Override
            public float u() {
                return container.A0() * 0.8f;
            }
        };
        textLabel.C1(1);
        textLabel.L1(true);
        textLabel.c1((container.A0() - textLabel.A0()) / 2, container.o0() * 0.41f);
        container.u1(textLabel);
        new g.a.a.y.a.k.s_2.a();
        g.a.a.y.a.k.s_2.a buttonStyle = new g.a.a.y.a.k.s_2.a();
        GameAssets assets = game.sessionManager;
        g.a.a.y.a.l.k_2[][] buttonDrawables = assets.buttonDrawables;
        buttonStyle.b = buttonDrawables[1][1];
        buttonStyle.a = buttonDrawables[1][0];
        buttonStyle.p = assets.fontBig;
        g.a.a.y.a.b_2 btnYes = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.YES), buttonStyle);
        btnYes.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                // These Yes and No buttons call switchTo directly rather than onAccept or
                // onDecline. Accept and decline actions passed to showDialog therefore never run
                // for this dialog type.
                switchTo(parentScreen);
                StoreScreen.productType = Store.ProductType.CHIPS;
                if (parentScreen.getScreenType() != BaseScreen.ScreenType.HEADER_STORE_SCREEN) {
                    parentScreen.switchTo(new StoreScreen(parentScreen, HeaderPanel.Tab.SHOP));
                } else {
                    ((StoreScreen) parentScreen).openTab(HeaderPanel.Tab.SHOP);
                }
            }
        });
        g.a.a.y.a.b_2 btnNo = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.NO), buttonStyle);
        btnNo.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                switchTo(parentScreen);
            }
        });
        btnYes.c1(container.A0() / 2 - btnYes.A0(), container.o0() * 0.78f - btnYes.o0() / 2);
        btnNo.c1(container.A0() / 2, container.o0() * 0.78f - btnNo.o0() / 2);
        container.u1(btnYes);
        container.u1(btnNo);
        container.d1(BaseScreen.WIDTH / 2, BaseScreen.HEIGHT / 2, 1);
        stage.V(container);
        if (game.gameScreen != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("from_screen", parentScreen.getScreenType().toString());
            // Logged once per build, with the parent screen type as from_screen.
            game.gameScreen.logEvent("no_dices_dlg", map, false);
        }
    }

    private void buildNoChipsDialog(String title, String text) {
        g.a.a.y.a.k.a0 container = new g.a.a.y.a.k.a0();
        container.m1(game.sessionManager.popupFrames.get(1).F());
        container.Y0(game.sessionManager.popupFrames.get(1).F());
        g.a.a.v.b_2 white;
        g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(title,
                new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, white = g.a.a.v.b_2.a)) {
            @Override
            public float u() {
                return container.A0() * 0.8f;
            }
        };
        titleLabel.C1(1);
        titleLabel.L1(true);
        titleLabel.c1((container.A0() - titleLabel.A0()) / 2, container.o0() * 0.15f);
        container.u1(titleLabel);
        g.a.a.y.a.k.j_2 textLabel = new g.a.a.y.a.k.j_2(text,
                new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, white)) {
            @Override
            public float u() {
                return container.A0() * 0.8f;
            }
        };
        textLabel.C1(1);
        textLabel.L1(true);
        textLabel.c1((container.A0() - textLabel.A0()) / 2, container.o0() * 0.41f);
        container.u1(textLabel);
        new g.a.a.y.a.k.s_2.a();
        g.a.a.y.a.k.s_2.a buttonStyle = new g.a.a.y.a.k.s_2.a();
        GameAssets assets = game.sessionManager;
        g.a.a.y.a.l.k_2[][] buttonDrawables = assets.buttonDrawables;
        buttonStyle.b = buttonDrawables[1][1];
        buttonStyle.a = buttonDrawables[1][0];
        buttonStyle.p = assets.fontBig;
        g.a.a.y.a.b_2 btnYes = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.YES), buttonStyle);
        btnYes.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                // Same as in buildNoDicesDialog: no accept or decline action runs, because
                // onAccept and onDecline are bypassed.
                switchTo(parentScreen);
                // productType is set before the store screen is built or its tab opened.
                StoreScreen.productType = Store.ProductType.CHIPS;
                // A parent of type HEADER_STORE_SCREEN is cast to StoreScreen and only changes
                // tab, so a second store screen is never stacked on the first. The cast holds only
                // while that screen type belongs to StoreScreen.
                if (parentScreen.getScreenType() != BaseScreen.ScreenType.HEADER_STORE_SCREEN) {
                    parentScreen.switchTo(new StoreScreen(parentScreen, HeaderPanel.Tab.SHOP));
                } else {
                    ((StoreScreen) parentScreen).openTab(HeaderPanel.Tab.SHOP);
                }
            }
        });
        g.a.a.y.a.b_2 btnNo = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.NO), buttonStyle);
        btnNo.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                switchTo(parentScreen);
            }
        });
        btnYes.c1(container.A0() / 2 - btnYes.A0(), container.o0() * 0.78f - btnYes.o0() / 2);
        btnNo.c1(container.A0() / 2, container.o0() * 0.78f - btnNo.o0() / 2);
        container.u1(btnYes);
        container.u1(btnNo);
        container.d1(BaseScreen.WIDTH / 2, BaseScreen.HEIGHT / 2, 1);
        stage.V(container);
        if (game.gameScreen != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("from_screen", parentScreen.getScreenType().toString());
            // Same flow as buildNoDicesDialog, logged as no_money_dlg.
            game.gameScreen.logEvent("no_money_dlg", map, false);
        }
    }

    /**
     * Optional title, optional attached item and optional text, stacked upward from a single OK
     * that calls onAccept.
     */
    private void buildPromoDialog(String title, String text, g.a.a.y.a.b_2 attachedItem) {
        g.a.a.y.a.k.a0 container = new g.a.a.y.a.k.a0();
        container.m1(game.sessionManager.popupFrames.get(1).F());
        container.Y0(game.sessionManager.popupFrames.get(1).F());
        // A null or empty title adds no label, so a promo can be just the item and the button.
        if (title != null && !title.isEmpty()) {
            g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(title,
                    new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
                @Override
                public float u() {
                    return container.A0() * 0.8f;
                }
            };
            titleLabel.C1(1);
            titleLabel.L1(true);
            titleLabel.c1((container.A0() - titleLabel.A0()) / 2, container.o0() * 0.1f);
            container.u1(titleLabel);
        }
        g.a.a.y.a.k.s_2.a buttonStyle = new g.a.a.y.a.k.s_2.a();
        GameAssets assets = game.sessionManager;
        g.a.a.y.a.l.k_2[][] buttonDrawables = assets.buttonDrawables;
        buttonStyle.b = buttonDrawables[1][1];
        buttonStyle.a = buttonDrawables[1][0];
        buttonStyle.p = assets.fontBig;
        g.a.a.y.a.b_2 btnOk = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.OK), buttonStyle);
        btnOk.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                onAccept();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_yes");
                }
            }
        });
        // btnOk is placed before the attached item and the text, because their positions are read
        // from btnOk.D0() and attachedItem.D0() in that order.
        btnOk.c1((container.A0() - btnOk.A0()) / 2, container.o0() * 0.78f - btnOk.o0() / 2);
        if (attachedItem != null) {
            attachedItem.c1((container.A0() - attachedItem.A0()) / 2, btnOk.D0() - attachedItem.o0() * 1.1f);
            container.u1(attachedItem);
        }
        if (text != null && !text.isEmpty()) {
            g.a.a.y.a.k.j_2 textLabel = new g.a.a.y.a.k.j_2(text,
                    new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, g.a.a.v.b_2.a)) {
                @Override
                public float u() {
                    return container.A0() * 0.8f;
                }
            };
            textLabel.C1(1);
            textLabel.L1(true);
            // With an item, the text sits above it at 1.2 times its own o0(). Without one, it
            // falls back to 41% of the container's o0().
            float textY = attachedItem != null ? attachedItem.D0() - textLabel.o0() * 1.2f : container.o0() * 0.41f;
            textLabel.c1((container.A0() - textLabel.A0()) / 2, textY);
            container.u1(textLabel);
        }
        // The button is added last, after the optional item and text.
        container.u1(btnOk);
        container.d1(BaseScreen.WIDTH / 2, BaseScreen.HEIGHT / 2, 1);
        stage.V(container);
    }

    /**
     * Rate and later buttons mapped to onAccept and onDecline, with the container sliding in from
     * the right.
     */
    private void buildRateDialog(String title, String text) {
        g.a.a.y.a.k.a0 container = new g.a.a.y.a.k.a0();
        container.m1(game.sessionManager.popupFrames.get(1).F());
        container.Y0(game.sessionManager.popupFrames.get(1).F());
        if (title != null && !title.isEmpty()) {
            g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(title,
                    new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
                @Override
                public float u() {
                    return container.A0() * 0.8f;
                }
            };
            titleLabel.C1(1);
            titleLabel.L1(true);
            titleLabel.c1((container.A0() - titleLabel.A0()) / 2, container.o0() * 0.15f);
            container.u1(titleLabel);
        }
        if (text != null && !text.isEmpty()) {
            g.a.a.y.a.k.j_2 textLabel = new g.a.a.y.a.k.j_2(text,
                    new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, g.a.a.v.b_2.a)) {
                @Override
                public float u() {
                    return container.A0() * 0.8f;
                }
            };
            textLabel.C1(1);
            textLabel.L1(true);
            textLabel.c1((container.A0() - textLabel.A0()) / 2, container.o0() * 0.41f);
            container.u1(textLabel);
        }
        new g.a.a.y.a.k.s_2.a();
        g.a.a.y.a.k.s_2.a buttonStyle = new g.a.a.y.a.k.s_2.a();
        GameAssets assets = game.sessionManager;
        g.a.a.y.a.l.k_2[][] buttonDrawables = assets.buttonDrawables;
        buttonStyle.b = buttonDrawables[1][1];
        buttonStyle.a = buttonDrawables[1][0];
        buttonStyle.p = assets.fontBig;
        String[][] rateButtons;
        g.a.a.y.a.b_2 btnRate = new g.a.a.y.a.k.s_2(LocalizedText.getPart(rateButtons = UiStrings.RATE_BUTTONS, 0), buttonStyle);
        btnRate.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                // Only onAccept and logging run here. Unlike buildRateNoMoneyDialog, no flag is
                // set, no reward is given and no store page opens.
                onAccept();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_rate");
                    game.gameScreen.logEvent("rate_clicked", null, false);
                }
            }
        });
        g.a.a.y.a.b_2 btnLater = new g.a.a.y.a.k.s_2(LocalizedText.getPart(rateButtons, 1), buttonStyle);
        btnLater.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                onDecline();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_later");
                }
            }
        });
        // Later is placed on the left and Rate on the right, although Rate is added first.
        btnLater.c1(container.A0() / 2 - btnLater.A0(), container.o0() * 0.78f - btnLater.o0() / 2);
        btnRate.c1(container.A0() / 2, container.o0() * 0.78f - btnRate.o0() / 2);
        container.u1(btnRate);
        container.u1(btnLater);
        // starts off screen to the right and slides into the center
        container.d1(BaseScreen.WIDTH + container.A0() / 2, BaseScreen.HEIGHT / 2, 1);
        // The target is centred. For example, WIDTH 1280 and container A0() 600 give a target x of
        // 340, reached in 0.2 seconds.
        container.Z(g.a.a.y.a.j.a.k(BaseScreen.WIDTH / 2 - container.A0() / 2, BaseScreen.HEIGHT / 2 - container.o0() / 2, 0.2f, Interpolation.R));
        stage.V(container);
    }

    /**
     * Uses the smaller frame 0. Rate grants the fixed reward, and later opens the chips store.
     */
    private void buildRateNoMoneyDialog() {
        g.a.a.y.a.k.a0 container = new g.a.a.y.a.k.a0();
        // Frame 0 must match drawBackground's RATE_NO_MONEY branch. Every other type uses frame 1
        // in both places.
        container.m1(game.sessionManager.popupFrames.get(0).F());
        container.Y0(game.sessionManager.popupFrames.get(0).F());
        // replaceAll takes a regex, but these placeholders contain no regex special characters, so
        // matching is literal. The digit-only replacements contain no group references.
        String message = LocalizedText.get(UiStrings.RATE_REWARD_TEXT).replaceAll("%chips_count%", "500").replaceAll("%dice_count%", "3");
        g.a.a.y.a.k.j_2 textLabel = new g.a.a.y.a.k.j_2(message,
                new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
            @Override
            public float u() {
                return container.A0() * 0.8f;
            }
        };
        textLabel.C1(1);
        textLabel.L1(true);
        textLabel.c1((container.A0() - textLabel.A0()) / 2, container.o0() * 0.02f);
        container.u1(textLabel);
        g.a.a.y.a.b_2 rewardBanner = new g.a.a.y.a.b_2() {
            TextureRegion icon = PopupDialog.this.game.sessionManager.icons.get(6);

            @Override
            public void i0(Batch batch, float parentAlpha) {
                // super is drawn first, then the background and the icon on top.
                super.i0(batch, parentAlpha);
                // The background starts 20 below and is 40 taller, so it overhangs 20 at top and
                // bottom. With o0() at 80 it is drawn 120 tall.
                batch.draw(PopupDialog.this.game.sessionManager.bannerBackground, B0(), D0() - 20.0f,
                        r0(), s0(), A0(), o0() + 40.0f, v0(), w0(), u0());
                batch.draw(icon, C0(1) - icon.F() / 2.0f, E0(1) - icon.z() / 2.0f, icon.F(), icon.z());
            }

            // Ties o0() to the icon: an icon z() of 100 gives 80. The Y0 call below reads this
            // value.
            @Override
            public float o0() {
                return icon.z() * 0.8f;
            }
        };
        rewardBanner.m1(container.A0());
        rewardBanner.Y0(rewardBanner.o0());
        rewardBanner.c1((container.A0() - rewardBanner.A0()) / 2, textLabel.E0(2) + 15.0f);
        container.u1(rewardBanner);
        new g.a.a.y.a.k.s_2.a();
        g.a.a.y.a.k.s_2.a buttonStyle = new g.a.a.y.a.k.s_2.a();
        GameAssets assets = game.sessionManager;
        g.a.a.y.a.l.k_2[][] buttonDrawables = assets.buttonDrawables;
        buttonStyle.b = buttonDrawables[1][1];
        buttonStyle.a = buttonDrawables[1][0];
        buttonStyle.p = assets.fontBig;
        String[][] rateButtons;
        g.a.a.y.a.b_2 btnRate = new g.a.a.y.a.k.s_2(LocalizedText.getPart(rateButtons = UiStrings.RATE_BUTTONS, 0), buttonStyle);
        btnRate.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                onAccept();
                // This runs after onAccept, so the popup has already closed and any accept action
                // has already run. The rated flag and reward are set on the tap itself, whether or
                // not a review follows.
                GamePrefs.setRated(true);
                // The 500 chips and 3 dice must match the "%chips_count%" and "%dice_count%"
                // values written into the message above. Changing one without the other makes the
                // text promise a different reward.
                Wallet.getInstance().addChips(500, "for_rate");
                Wallet.getInstance().addDice(3, "for_rate");
                ServerApi.syncBalance();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_rate");
                    game.gameScreen.logEvent("rate_clicked", null, false);
                    // fall back to the store page when no in-app review is shown
                    if (!game.gameScreen.requestReview()) {
                        g.a.a.i_2.f.b(FarkleGame.STORE_URL);
                    }
                } else {
                    // With no platform service there is no review request, so the store page opens
                    // directly.
                    g.a.a.i_2.f.b(FarkleGame.STORE_URL);
                }
            }
        });
        g.a.a.y.a.b_2 btnLater = new g.a.a.y.a.k.s_2(LocalizedText.getPart(rateButtons, 1), buttonStyle);
        btnLater.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                // onDecline has already switched to parentScreen, so the store opens from there.
                onDecline();
                StoreScreen.productType = Store.ProductType.CHIPS;
                if (parentScreen.getScreenType() != BaseScreen.ScreenType.HEADER_STORE_SCREEN) {
                    parentScreen.switchTo(new StoreScreen(parentScreen, HeaderPanel.Tab.SHOP));
                } else {
                    ((StoreScreen) parentScreen).openTab(HeaderPanel.Tab.SHOP);
                }
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_later");
                }
            }
        });
        // Both buttons end at 98% of the container's o0(). For example, o0() 500 and a button o0()
        // of 80 put it at 410.
        btnLater.c1(container.A0() / 2 - btnLater.A0(), container.o0() * 0.98f - btnLater.o0());
        btnRate.c1(container.A0() / 2, container.o0() * 0.98f - btnRate.o0());
        container.u1(btnRate);
        container.u1(btnLater);
        container.d1(BaseScreen.WIDTH / 2, BaseScreen.HEIGHT / 2, 1);
        stage.V(container);
        if (game.gameScreen != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("from_screen", parentScreen.getScreenType().toString());
            game.gameScreen.logEvent("no_money_rate_dlg", map, false);
        }
    }

    /**
     * Enter-name form for SIMPLE accounts. Which login buttons appear depends on largeLayout, the
     * device and hideFacebookLogin.
     */
    private void buildEnterNameDialog() {
        g.a.a.y.a.k.y container = new g.a.a.y.a.k.y();
        container.e2();
        container.d2(55.0f);
        if (FarkleGame.largeLayout) {
            container.h2(25.0f);
        } else {
            container.h2(15.0f);
        }
        container.m1(game.sessionManager.popupFrames.get(1).F());
        container.Y0(game.sessionManager.popupFrames.get(1).F());
        g.a.a.v.b_2 white;
        g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(LocalizedText.get(UiStrings.ENTER_NAME_TITLE),
                new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, white = g.a.a.v.b_2.a)) {
            @Override
            public float u() {
                return container.A0() * 0.8f;
            }
        };
        titleLabel.C1(1);
        titleLabel.L1(true);
        titleLabel.v1();
        g.a.a.y.a.k.t_2.h_2 fieldStyle = new g.a.a.y.a.k.t_2.h_2();
        fieldStyle.e = new g.a.a.y.a.l.k_2(game.sessionManager.inputBackground);
        // A new BitmapFont is built from fontBig's parts for each dialog and used only by this
        // field style.
        fieldStyle.a = new BitmapFont(game.sessionManager.fontBig.l(), game.sessionManager.fontBig.q(), game.sessionManager.fontBig.a0());
        fieldStyle.b = white;
        fieldStyle.h = new g.a.a.y.a.l.k_2(game.sessionManager.inputCursor) {
            @Override
            public void m(Batch batch, float x, float y, float width, float height) {
                // Shifts the cursor left by half its width and down by a quarter of its height,
                // and draws it at 85% height. For example, a height of 40 is drawn 34 tall, 10
                // lower.
                super.m(batch, x - width / 2.0f, y - 0.25f * height, width, height * 0.85f);
            }
        };
        fieldStyle.e.l(10.0f);
        fieldStyle.e.n(10.0f);
        fieldStyle.e.p(50.0f);
        g.a.a.y.a.k.t_2 nameField = new g.a.a.y.a.k.t_2(Wallet.getInstance().getName(), fieldStyle) {
            @Override
            public float G() {
                return PopupDialog.this.game.sessionManager.inputBackground.z();
            }

            @Override
            public float u() {
                return PopupDialog.this.game.sessionManager.inputBackground.F();
            }
        };
        nameField.a2(new g.a.a.y.a.k.t_2.g_2() {
            @Override
            public void a(g.a.a.y.a.k.t_2 field, char c) {
                // Enter ends editing with the same call the outside-touch listener uses. Other
                // characters are left to the field.
                if (c == '\n') {
                    field.K1().a(false);
                }
            }
        });
        // hide the keyboard when a touch ends outside the name field
        stage.Y(new g.a.a.y.a.l.d_2() {
            @Override
            public void k(g.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
                super.k(event, x, y, pointer, button);
                // A touch that ends on the field itself keeps the keyboard up.
                if (!event.d().equals(nameField)) {
                    nameField.K1().a(false);
                }
            }
        });
        g.a.a.y.a.k.s_2.a buttonStyle = new g.a.a.y.a.k.s_2.a();
        GameAssets assets = game.sessionManager;
        g.a.a.y.a.l.k_2[][] buttonDrawables = assets.buttonDrawables;
        buttonStyle.b = buttonDrawables[2][1];
        buttonStyle.a = buttonDrawables[2][0];
        buttonStyle.p = assets.fontBig;
        g.a.a.y.a.b_2 btnChangeName = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.CHANGE_NAME), buttonStyle);
        btnChangeName.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                nameField.K1().a(false);
                // onAccept closes the popup and runs any accept action before the server answers.
                // The name change result arrives later.
                onAccept();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_change_name");
                }
                // nameField.L1() is read now for the request and read again inside the callback
                // when the answer arrives, after the popup has closed.
                ServerApi.changeName(nameField.L1(), new ServerClient.ResponseCallback() {
                    @Override
                    public void onResponse(ServerClient.Response response) {
                        if (response.status == ServerClient.Status.VALID_SUCCESS) {
                            // The wallet name changes only on VALID_SUCCESS. The casts that follow
                            // assume parentScreen is a StoreScreen whose content is a ProfilePage;
                            // any other parent throws ClassCastException when the answer arrives.
                            Wallet.getInstance().setName(nameField.L1());
                            ((StoreScreen) parentScreen).header.profile.refresh();
                            ((ProfilePage) ((StoreScreen) parentScreen).content).refreshName();
                            PlatformService analytics = game.gameScreen;
                            if (analytics != null) {
                                analytics.logEvent("change_name", null, false);
                            }
                        } else {
                            // The popup has closed by now, so the error stacks on the current
                            // screen. It shows the server's message and closes on back.
                            PopupDialog.showDialog(getCurrentScreen(), true, LocalizedText.get(UiStrings.NAME_ERROR_TITLE),
                                    response.message, null, DialogType.ERROR, null, null);
                        }
                    }
                });
            }
        });
        g.a.a.y.a.k.a.b_2 nativeLoginStyle = new g.a.a.y.a.k.a.b_2();
        nativeLoginStyle.a = game.sessionManager.nativeLoginButton;
        nativeLoginStyle.k = 10.0f;
        g.a.a.y.a.k.a btnNativeLogin = new g.a.a.y.a.k.a(nativeLoginStyle);
        btnNativeLogin.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public boolean i(g.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
                // Pressed tint: alpha drops to 0.8 on touch down, j() keeps it or restores it
                // depending on t2(), and touch up returns it to 1.
                btnNativeLogin.U(1.0f, 1.0f, 1.0f, 0.8f);
                return super.i(event, x, y, pointer, button);
            }

            @Override
            public void j(g.a.a.y.a.f_2 event, float x, float y, int pointer) {
                super.j(event, x, y, pointer);
                if (btnNativeLogin.t2()) {
                    btnNativeLogin.U(1.0f, 1.0f, 1.0f, 0.8f);
                } else {
                    btnNativeLogin.U(1.0f, 1.0f, 1.0f, 1.0f);
                }
            }

            @Override
            public void k(g.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
                btnNativeLogin.U(1.0f, 1.0f, 1.0f, 1.0f);
                super.k(event, x, y, pointer, button);
            }

            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                onDecline();
                nameField.K1().a(false);
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    // Login starts only when a platform service exists. onDecline has already
                    // closed the popup either way.
                    platform.nativeLogin();
                    game.gameScreen.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_native_login");
                }
            }
        });
        g.a.a.y.a.k.a.b_2 facebookStyle = new g.a.a.y.a.k.a.b_2();
        facebookStyle.a = game.sessionManager.facebookButton;
        facebookStyle.k = 10.0f;
        g.a.a.y.a.k.a btnFacebook = new g.a.a.y.a.k.a(facebookStyle);
        btnFacebook.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public boolean i(g.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
                btnFacebook.U(1.0f, 1.0f, 1.0f, 0.8f);
                return super.i(event, x, y, pointer, button);
            }

            @Override
            public void j(g.a.a.y.a.f_2 event, float x, float y, int pointer) {
                super.j(event, x, y, pointer);
                if (btnFacebook.t2()) {
                    btnFacebook.U(1.0f, 1.0f, 1.0f, 0.8f);
                } else {
                    btnFacebook.U(1.0f, 1.0f, 1.0f, 1.0f);
                }
            }

            @Override
            public void k(g.a.a.y.a.f_2 event, float x, float y, int pointer, int button) {
                btnFacebook.U(1.0f, 1.0f, 1.0f, 1.0f);
                super.k(event, x, y, pointer, button);
            }

            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                onDecline();
                nameField.K1().a(false);
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.facebookLogin();
                    game.gameScreen.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_facebook");
                }
            }
        });
        // The title is added only in the large layout.
        if (FarkleGame.largeLayout) {
            container.u1(titleLabel);
        }
        container.u1(nameField);
        container.u1(btnChangeName);
        // In the large layout the native login button is never added.
        if (!FarkleGame.largeLayout) {
            // native login needs OS version 13 or newer on iPhone
            if (FarkleGame.deviceType == FarkleGame.DeviceType.IPHONE) {
                if (DeviceInfo.osVersion >= 13.0f) {
                    container.u1(btnNativeLogin);
                }
            } else {
                // Any device other than an iPhone gets the button with no version check.
                container.u1(btnNativeLogin);
            }
        }
        if (!FarkleGame.hideFacebookLogin) {
            container.u1(btnFacebook);
        } else {
            // keep the layout with an empty spacer of the Facebook button's size
            g.a.a.y.a.k.z spacer = new g.a.a.y.a.k.z() {
                @Override
                public float G() {
                    return btnFacebook.o0();
                }

                @Override
                public float u() {
                    return btnFacebook.A0();
                }
            };
            spacer.h1(btnFacebook.A0(), btnFacebook.o0());
            spacer.v1();
            container.u1(spacer);
            if (btnChangeName.G0()) {
                btnChangeName.R0();
            }
            container.u1(btnChangeName);
        }
        container.d1(BaseScreen.WIDTH / 2, BaseScreen.HEIGHT / 2, 1);
        g.a.a.y.a.b_2 btnBack = new g.a.a.y.a.k.a(
                new g.a.a.y.a.l.k_2(game.sessionManager.popupCloses.get(0)),
                new g.a.a.y.a.l.k_2(game.sessionManager.popupCloses.get(1)));
        btnBack.c1(container.C0(16) - btnBack.A0() * 0.9f, container.D0() - btnBack.o0() * 0.1f);
        btnBack.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                if (game.gameScreen != null)
                    game.gameScreen.logEvent(getScreenType().toString() + "_btn_close");
                onConfirm();
            }
        });
        stage.V(container);
        stage.V(btnBack);
    }

    /**
     * Shows a popup over the current screen. acceptAction and declineAction may be null and run
     * after the popup has closed.
     */
    public static void showDialog(BaseScreen screen, boolean closeOnBack, String title, String text, g.a.a.y.a.b_2 attachedItem,
            DialogType dialogType, Runnable acceptAction, Runnable declineAction) {
        BaseScreen current;
        (current = (BaseScreen) screen.game.getScreen()).switchTo(new PopupDialog(current, closeOnBack, title, text, attachedItem, dialogType) {
            @Override
            public void onAccept() {
                // super closes the popup first, so the accept action runs with parentScreen
                // already active again. A null action is skipped.
                super.onAccept();
                Runnable runnable = acceptAction;
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onDecline() {
                // Same order as onAccept: close first, then the decline action if it is not null.
                super.onDecline();
                Runnable runnable = declineAction;
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Generic yes/no dialog. Yes calls onAccept and No calls onDecline, and both log the choice.
     */
    private void buildDialog(String title, String text) {
        g.a.a.y.a.k.a0 container = new g.a.a.y.a.k.a0();
        container.m1(game.sessionManager.popupFrames.get(1).F());
        container.Y0(game.sessionManager.popupFrames.get(1).F());
        if (title != null && !title.isEmpty()) {
            g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(title,
                    new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
                @Override
                public float u() {
                    return container.A0() * 0.8f;
                }
            };
            titleLabel.C1(1);
            titleLabel.L1(true);
            titleLabel.c1((container.A0() - titleLabel.A0()) / 2, container.o0() * 0.15f);
            container.u1(titleLabel);
        }
        if (text != null && !text.isEmpty()) {
            g.a.a.y.a.k.j_2 textLabel = new g.a.a.y.a.k.j_2(text,
                    new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, g.a.a.v.b_2.a)) {
                @Override
                public float u() {
                    return container.A0() * 0.8f;
                }
            };
            textLabel.C1(1);
            textLabel.L1(true);
            textLabel.c1((container.A0() - textLabel.A0()) / 2, container.o0() * 0.41f);
            container.u1(textLabel);
        }
        new g.a.a.y.a.k.s_2.a();
        g.a.a.y.a.k.s_2.a buttonStyle = new g.a.a.y.a.k.s_2.a();
        GameAssets assets = game.sessionManager;
        g.a.a.y.a.l.k_2[][] buttonDrawables = assets.buttonDrawables;
        buttonStyle.b = buttonDrawables[1][1];
        buttonStyle.a = buttonDrawables[1][0];
        buttonStyle.p = assets.fontBig;
        g.a.a.y.a.b_2 btnYes = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.YES), buttonStyle);
        btnYes.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                onAccept();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_yes");
                }
            }
        });
        g.a.a.y.a.b_2 btnNo = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.NO), buttonStyle);
        btnNo.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                onDecline();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_no");
                }
            }
        });
        btnYes.c1(container.A0() / 2 - btnYes.A0(), container.o0() * 0.78f - btnYes.o0() / 2);
        btnNo.c1(container.A0() / 2, container.o0() * 0.78f - btnNo.o0() / 2);
        container.u1(btnYes);
        container.u1(btnNo);
        container.d1(BaseScreen.WIDTH / 2, BaseScreen.HEIGHT / 2, 1);
        stage.V(container);
    }

    /**
     * Single OK that calls onAccept. The title sits higher than in buildDialog, at 10% of o0().
     */
    private void buildErrorDialog(String title, String text) {
        g.a.a.y.a.k.a0 container = new g.a.a.y.a.k.a0();
        container.m1(game.sessionManager.popupFrames.get(1).F());
        container.Y0(game.sessionManager.popupFrames.get(1).F());
        if (title != null && !title.isEmpty()) {
            g.a.a.y.a.k.j_2 titleLabel = new g.a.a.y.a.k.j_2(title,
                    new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
                @Override
                public float u() {
                    return container.A0() * 0.8f;
                }
            };
            titleLabel.C1(1);
            titleLabel.L1(true);
            titleLabel.c1((container.A0() - titleLabel.A0()) / 2, container.o0() * 0.1f);
            container.u1(titleLabel);
        }
        new g.a.a.y.a.k.s_2.a();
        g.a.a.y.a.k.s_2.a buttonStyle = new g.a.a.y.a.k.s_2.a();
        GameAssets assets = game.sessionManager;
        g.a.a.y.a.l.k_2[][] buttonDrawables = assets.buttonDrawables;
        buttonStyle.b = buttonDrawables[1][1];
        buttonStyle.a = buttonDrawables[1][0];
        buttonStyle.p = assets.fontBig;
        g.a.a.y.a.b_2 btnOk = new g.a.a.y.a.k.s_2(LocalizedText.get(UiStrings.OK), buttonStyle);
        btnOk.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();
                onAccept();
                PlatformService platform = game.gameScreen;
                if (platform != null) {
                    platform.logEvent(parentScreen.getScreenType() + "_" + type.toString() + "_btn_ok");
                }
            }
        });
        btnOk.c1((container.A0() - btnOk.A0()) / 2, container.o0() * 0.78f - btnOk.o0() / 2);
        if (text != null && !text.isEmpty()) {
            g.a.a.y.a.k.j_2 textLabel = new g.a.a.y.a.k.j_2(text,
                    new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, g.a.a.v.b_2.a)) {
                @Override
                public float u() {
                    return container.A0() * 0.8f;
                }
            };
            textLabel.C1(1);
            textLabel.L1(true);
            float textY = container.o0() * 0.41f;
            textLabel.c1((container.A0() - textLabel.A0()) / 2, textY);
            container.u1(textLabel);
        }
        container.u1(btnOk);
        container.d1(BaseScreen.WIDTH / 2, BaseScreen.HEIGHT / 2, 1);
        stage.V(container);
    }

    @Override
    public void render(float delta) {
        // Order matters. The parent is drawn and advanced by delta first, then a black rectangle
        // at alpha 0.6 covers WIDTH by HEIGHT, and the popup stage is drawn last so it sits above
        // the dim.
        parentScreen.render(delta);
        // dim the screen behind the popup (3042 = GL_BLEND)
        g.a.a.i_2.g.b(3042);
        shapeRenderer.X(camera.f);
        shapeRenderer.b(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0.0f, 0.0f, 0.0f, 0.6f);
        shapeRenderer.p(0.0f, 0.0f, BaseScreen.WIDTH, BaseScreen.HEIGHT);
        shapeRenderer.d();
        g.a.a.i_2.g.R(3042);
        super.render(delta);
    }

    @Override
    public void open(HashMap<String, String> map) {
        super.open(map);
        // show is called after super.open so the popup appears only once the base open has run.
        show();
    }

    @Override
    public BaseScreen.ScreenType getScreenType() {
        return BaseScreen.ScreenType.POPUP_DIALOG;
    }

    @Override
    public boolean onConfirm() {
        SoundManager.playClick();
        // FAST_EXIT closes on back even when closeOnBack is false. It uses switchTo rather than
        // onDecline, so no decline action runs. Every path returns false.
        if (type == DialogType.FAST_EXIT) {
            switchTo(parentScreen);
            return false;
        }
        // For all other types, back (and the close buttons, which route here) closes only when
        // closeOnBack is true. With it false, the tap only plays the click.
        if (closeOnBack) {
            onDecline();
        }
        return false;
    }

    @Override
    public void drawBackground(Batch batch) {
        // The frame index here must match the one each builder uses to size its container, or the
        // drawn frame and the content drift apart.
        switch (type) {
            case RATE_NO_MONEY:
                batch.draw(game.sessionManager.popupFrames.get(0), (BaseScreen.WIDTH - game.sessionManager.popupFrames.get(0).F()) / 2.0f,
                        (BaseScreen.HEIGHT - game.sessionManager.popupFrames.get(0).z()) / 2.0f);
                break;
            default:
                batch.draw(game.sessionManager.popupFrames.get(1), (BaseScreen.WIDTH - game.sessionManager.popupFrames.get(1).F()) / 2.0f,
                        (BaseScreen.HEIGHT - game.sessionManager.popupFrames.get(1).z()) / 2.0f);
                break;
        }
    }

    /**
     * Closes the popup. The override in showDialog calls this before running its decline action.
     */
    public void onDecline() {
        switchTo(parentScreen);
        type.ordinal();
    }

    /**
     * Closes the popup. The override in showDialog calls this before running its accept action.
     */
    public void onAccept() {
        switchTo(parentScreen);
        type.ordinal();
    }

    /**
     * RATE ignores the passed title and text, and ENTER_NAME picks its content from the stored
     * account type.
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
