package app.screen;

import app.ad.FarkleGame;
import app.ad.PlatformInfo;
import app.data.Wallet;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import java.util.HashMap;

/** we set music, sound, notifications and the name, and offer help, contact and purchases
 * 
 */
public class SettingsScreen extends BaseScreen {

	//controls
	private Label titleLabel;
	private VerticalGroup table;
	private TextButton musicButton;
	private TextButton soundButton;
	private TextButton changeNameButton;
	private TextButton contactButton;
	private TextButton removeAdsButton;
	private TextButton helpButton;
	private TextButton restorePurchaseButton;
	private TextButton notificationsButton;
	
	/** creates the screen
	 * 
	 * @param parent - the screen top of stack to return
	 */
	public SettingsScreen(BaseScreen parent) {
		super(parent.game);
		this.parentScreen = parent;
		buildControls();
		layout();
	}

	@Override
	public void handleCallback(HashMap<String, String> values) {
		super.handleCallback(values);
		// Acts only when the map is non-null, "success" equals "1" and "value" equals
		// "remove_ads". Every other callback only reaches super.
		if(values != null && values.containsKey("success") && values.get("success").equals("1")
				&& values.containsKey("value") && values.get("value").equals("remove_ads")) {
			if(game.platformService != null) {
				game.platformService.sendEvent("remove_ads", null, false);
			}
			//hide this button
			removeAdsButton.remove();
			// buildControls adds removeAdsButton only while game.premium is false. Settings screens
			// built after this never show it.
			game.premium = true;
		}
	}
	
	/* 
	 * return SETTINGS_SCREEN
	 */
	@Override
	public ScreenType getScreenType() {
	  return ScreenType.SETTINGS_SCREEN;
	}
	
	/** back to parent
	 * @return always false
	 */
	@Override
	public boolean onBack() {
		SoundManager.playClick();
		switchTo(parentScreen);
		return false; 
	}
	
	/* 
	 * we draw dull background
	 */
	@Override
	public void drawScene(com.badlogic.gdx.graphics.g2d.Batch batch) {
		batch.disableBlending();
		batch.draw(game.assets.resultBg, 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
		batch.enableBlending();
	}
	
	@Override
	public void show() {
		super.show();
		// Runs on every show, not only when the screen is first built.
		if(header != null) {
			header.resetZones();
		}
	}
	
	/* 
	 * We create a table group of buttons: music, sound, help, name, contact, notifications and purchases
	 * 
	 */
	public void buildControls() {
		// Must exist before layout, which places the title relative to the header.
		header = new ZonePanel(this);
		
		table = new VerticalGroup();
		table.reverse();
		table.space(20);
		
		titleLabel = new Label(LocalizedText.text(UiStrings.settingsTitle),
				new LabelStyle(game.assets.fontHuge, Color.WHITE));

		TextButtonStyle buttonStyle = new TextButtonStyle();
		buttonStyle.font = game.assets.fontBig;
		buttonStyle.fontColor = buttonStyle.font.getColor();
		buttonStyle.up = game.assets.redButtons[3][0];
		buttonStyle.down = game.assets.redButtons[3][1];
		
		String text = LocalizedText.text(UiStrings.musicLabel) + ": " + (GamePrefs.isMusicOn() ? LocalizedText.text(UiStrings.onLabel) : LocalizedText.text(UiStrings.offLabel));
		musicButton = new TextButton(text, buttonStyle);
		text = LocalizedText.text(UiStrings.soundLabel) + ": " + (GamePrefs.isSoundOn() ? LocalizedText.text(UiStrings.onLabel) : LocalizedText.text(UiStrings.offLabel));
		soundButton = new TextButton(text, buttonStyle);
		helpButton = new TextButton(LocalizedText.text(UiStrings.helpButton), buttonStyle);
		changeNameButton = new TextButton(LocalizedText.text(UiStrings.changeNameButton), buttonStyle);
		contactButton = new TextButton(LocalizedText.text(UiStrings.contactUsButton), buttonStyle);
		removeAdsButton = new TextButton(LocalizedText.text(UiStrings.removeAdsButton), buttonStyle);
		
		restorePurchaseButton = new TextButton(LocalizedText.text(UiStrings.restorePurchaseButton), buttonStyle);
		restorePurchaseButton.getLabel().setFontScaleX(0.55f);
		
		text = LocalizedText.text(UiStrings.notificationTitle) + ": " + (GamePrefs.isNotificationsOn() ? LocalizedText.text(UiStrings.onLabel) : LocalizedText.text(UiStrings.offLabel));
		notificationsButton = new TextButton(text, buttonStyle);
		
		table.addActor(musicButton);
		table.addActor(soundButton);
		
		table.addActor(helpButton);
		table.addActor(changeNameButton);
		table.addActor(contactButton);
		table.addActor(notificationsButton);
		// The remove ads button is added only while game.premium is false, and the restore button
		// only on IPHONE. Listeners are attached to both either way.
		if(!game.premium) {
			table.addActor(removeAdsButton);
		}
		if(FarkleGame.platform == FarkleGame.Platform.IPHONE) {
			table.addActor(restorePurchaseButton);
		}
		
		//add listener to buttons
		
		contactButton.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	SoundManager.playClick();
		    	
		    	// Without platformService, a click only plays the sound. The body carries app version,
		    	// user name, internalID, device model and OS version.
		    	if(game.platformService != null) {
		    		//we send email
		    		String mailtext = "\n---------------------" +
		    			    "\napplication version: " + PlatformInfo.appVersion +	    			    
		    			    "\nuser name: " + Wallet.getInstance().getUsername() +
		    			    "\ngamehash: " + GamePrefs.getString("internalID") +
		    			    "\ndevice model: " + PlatformInfo.deviceModel +
		    			    "\nos version: " + PlatformInfo.osVersion;
		    		//email, subject, body
		    		game.platformService.sendMail("support@studio.example", "Farkle: Golden Dices", mailtext);
		    		
		    		// Every button here reports a key that starts with the screen type's string.
		    		game.platformService.logEvent(getScreenType().toString() + "_btn_contact");
		    	}
		    }
		});
		
		helpButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
				SoundManager.playClick();
				// devID is passed through ServerClient.encodeText before it goes into the query
				// string.
				Gdx.net.openURI("https://game.example/rules.php?data=" + ServerClient.encodeText(
							GamePrefs.getString("devID")));
				if(SettingsScreen.this.game.platformService != null) {
					SettingsScreen.this.game.platformService.logEvent(getScreenType().toString() + "_btn_help");
				}
            }
		});
		
		musicButton.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
				// The preference is flipped first, so the label and the play or stop call below
				// read the new value.
				GamePrefs.setMusicOn(!GamePrefs.isMusicOn());
				SoundManager.playClick();
				String text = LocalizedText.text(UiStrings.musicLabel) + ": " + (GamePrefs.isMusicOn() ? LocalizedText.text(UiStrings.onLabel) : LocalizedText.text(UiStrings.offLabel));
				musicButton.setText(text);
				if(GamePrefs.isMusicOn()) {
					SoundManager.playTrack(SoundManager.musicIndex);
				} else {
					SoundManager.stopTrack(SoundManager.musicIndex);
				}
				if(SettingsScreen.this.game.platformService != null) {
					// This key is built after setText(text), so it is taken from the button once it has
					// been updated.
					SettingsScreen.this.game.platformService.logEvent(getScreenType().toString() + "_btn_" + musicButton.getText().toString());
				}
		    }
		});
		
		soundButton.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
				GamePrefs.setSoundOn(!GamePrefs.isSoundOn());
				SoundManager.playClick();
				// Unlike music, the sound toggle starts or stops nothing here. It only stores the
				// preference and relabels the button.
				String text = LocalizedText.text(UiStrings.soundLabel) + ": " + (GamePrefs.isSoundOn() ? LocalizedText.text(UiStrings.onLabel) : LocalizedText.text(UiStrings.offLabel));
				soundButton.setText(text);
				if(SettingsScreen.this.game.platformService != null) {
					SettingsScreen.this.game.platformService.logEvent(getScreenType().toString() + "_btn_" + soundButton.getText().toString());
				}
		    }
		});
		
		notificationsButton.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	SoundManager.playClick();
				GamePrefs.setNotificationsOn(!GamePrefs.isNotificationsOn());
				
				String text = LocalizedText.text(UiStrings.notificationTitle) + ": " + (GamePrefs.isNotificationsOn() ? LocalizedText.text(UiStrings.onLabel) : LocalizedText.text(UiStrings.offLabel));
				notificationsButton.setText(text);
				if(SettingsScreen.this.game.platformService != null) {
					// This key joins the screen type and the new on/off text with "_", without the
					// "_btn_" part the other buttons use.
					SettingsScreen.this.game.platformService.logEvent(getScreenType().toString() + "_" + text);
				}
		    }
		});
		
		changeNameButton.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
				SoundManager.playClick();
				// The name is entered through a popup over a TabbedScreen on the USER zone, with
				// this screen as its parent: showDialog parents the popup on the current screen.
				switchTo(new TabbedScreen(getSelf(), ZonePanel.ZoneType.USER));
				PopupDialog.showDialog(getSelf(), true, null, null, null, PopupDialog.DialogType.ENTER_NAME, null, null);
				if(SettingsScreen.this.game.platformService != null) {
					SettingsScreen.this.game.platformService.logEvent(getScreenType().toString() + "_btn_rename");
				}
		    }
		});
		
		removeAdsButton.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
				SoundManager.playClick();
				if(SettingsScreen.this.game.billing != null) {
					SettingsScreen.this.game.billing.removeAds();
				}
				if(SettingsScreen.this.game.platformService != null) {
					SettingsScreen.this.game.platformService.logEvent(getScreenType().toString() + "_btn_remove_ads");
				}			
			}
		});
		
		restorePurchaseButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
				SoundManager.playClick();
				if(SettingsScreen.this.game.billing != null) {
					//force request purchases
					SettingsScreen.this.game.billing.restorePurchases();
				}
				if(SettingsScreen.this.game.platformService != null) {
					SettingsScreen.this.game.platformService.logEvent(getScreenType().toString() + "_btn_restore");
				}			
			}
		});
	}
	
	/* 
	 * We position the title and the table, then we add them with the zone panel
	 */
	public void layout() {
		table.pack();
		titleLabel.setPosition((DESIGN_WIDTH - titleLabel.getWidth()) / 2,  header.getY(Align.top) 
				+ titleLabel.getHeight() * 1);
		// With getY(Align.top) = 500 and getHeight() = 60 for the title, getHeight() = 200 for the table and
		// DESIGN_HEIGHT = 800, the y value is 500 + (800 - 500 - 60 - 200) / 2 = 520.
		table.setPosition((DESIGN_WIDTH - table.getWidth()) / 2, titleLabel.getY(Align.top)
				+ (DESIGN_HEIGHT - titleLabel.getY(Align.top) - titleLabel.getHeight() - table.getHeight()) / 2);
		
		// Added in the order header, title, table.
		stage.addActor(header);
		stage.addActor(titleLabel);
		stage.addActor(table);
	}
}
