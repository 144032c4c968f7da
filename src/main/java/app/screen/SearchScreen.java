package app.screen;

import app.data.MultiGame;
import app.data.Player;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient.ResponseCallback;
import app.data.analytics.ServerClient.ServerResponse;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.FrameAnimImage;
import app.ui.bonus.widget.PrizeCard;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import org.json.JSONArray;
import org.json.JSONException;

/** We search an opponent for the given game and return to the parent screen on back
 * 
 *
 */
public class SearchScreen extends BaseScreen implements ResponseCallback {

	//controls
	private Label searchLabel;
	private TextButton cancelButton;
	private Image clockImage;
	private FrameAnimImage spinner;
	private PrizeCard playerCard;
	private PrizeCard opponentCard;

	/**
	 * Seconds left before the opponent is shown. Each successful response sets it to
	 * GameUtils.randomFloat(2, 5), and render only counts it down once both cards exist.
	 */
	private float revealDelay;
	/**
	 * Seconds of settled play before the match starts. Each successful response sets it to 2, and
	 * it only ticks while the two cards show different frames.
	 */
	private float countdown;
	
	/**
	 * Once countdown reaches 0, render keeps seeing it at or below 0 on every frame, so this flag
	 * keeps switchTo to a single GameScreen.
	 */
	boolean gameStarted = false;
	private MultiGame multiGame;
	/**
	 * Guards the reset below so that at most one card is reset for the life of this screen.
	 */
	boolean swapped = false;
	
	/** creates the screen and starts the search
	 * 
	 * @param parent - the previous screen in stack
	 * @param multiGame - the param of new game
	 * @param location - passed on to the search request
	 */
	public SearchScreen(BaseScreen parent, MultiGame multiGame, String lastGameId) {
		super(parent.game);
		this.multiGame = multiGame;
		this.parentScreen = parent;
		buildControls();
		layoutControls();
		
		// The reply arrives in onResponse with this screen as the callback. The controls are built
		// first because onResponse uses spinner, clockImage and cancelButton.
		ServerApi.searchMultiplayer(multiGame.getBet(), multiGame.getThreshold(), multiGame.isPowerDice(), lastGameId, this);
	}

	/** we reveal the opponent after the delay and start the game once the cards differ
	 * 
	 */
	@Override
	public void render(float delta) {
		super.render(delta);
		//handle events of search
		if(playerCard != null && opponentCard != null) {
			if(revealDelay <= 0) {
				// This branch is the one that adds opponentCard to the stage. Both cards are then
				// marked revealed with countdown 2 in the same frame.
				if(opponentCard.getParent() == null) {
					searchLabel.setText(LocalizedText.text(UiStrings.waitingForOpponentText));
					searchLabel.setAlignment(Align.center);
					clockImage.remove();
					Image vs = new Image(new TextureRegionDrawable(game.assets.mainVs));
					vs.setPosition((DESIGN_WIDTH) / 2, (DESIGN_HEIGHT) / 2, Align.center);
					stage.addActor(vs);
					opponentCard.setPosition((DESIGN_WIDTH) * 0.75f, (DESIGN_HEIGHT) / 2, Align.center);
					stage.addActor(opponentCard);
					playerCard.revealed = true;
					opponentCard.revealed = true;
					playerCard.countdown = 2;
					opponentCard.countdown = 2;
				} else if(opponentCard.isDone()) {
					// Equal frameIndex is a tie. Both cards are cleared of done and run again, and
					// countdown does not tick until they differ.
					if(opponentCard.frameIndex == playerCard.frameIndex) {
						opponentCard.setDone(false);
						playerCard.setDone(false);
					} else {
						// This runs once, in the last half second of countdown. Starting from 2,
						// that is after about 1.5 s of ticking. Only the card with the higher
						// frameIndex is reset.
						if(!swapped && countdown < 0.5f) {
							swapped = true;
							if(opponentCard.frameIndex > playerCard.frameIndex) {
								opponentCard.reset();
								opponentCard.player.setActive(true);
							} else {
								playerCard.reset();
								playerCard.player.setActive(true);
							}
						}
						countdown -= delta;
						if(countdown <= 0) {
							if(!gameStarted) {
								gameStarted = true;
								GameScreen gameScreen = new GameScreen(game, multiGame);
								switchTo(gameScreen);
							}
						}
					}
				}
			} else {
				revealDelay -= delta;
			}
		}
	}
	
	/** on success we build the cards of both players, otherwise we show the message and the back button
	 * 
	 * @param response - server answer
	 */
	@Override
	public void onResponse(ServerResponse response) {
		// Runs for every status, before the switch.
		if(spinner != null) {
			spinner.remove();
		}
		switch(response.status) {
			case VALID_SUCCESS:
				//we do parsing
				try {
					// A missing required field throws here and skips everything below, including
					// both cards. The outer catch logs it and shows the back button.
					multiGame.name = response.json.getString("multiplayer_game_id");
					multiGame.server = response.json.getString("server");
					multiGame.opponent = new Player(response.json.getString("opponent_name"), response.json.getString("opponent_id"), Player.PlayerType.REMOTE_1);
					try {
						// The items list has its own catch. A bad list leaves cup and diceSkin
						// unchanged while the match still goes ahead.
						JSONArray jArray = response.json.getJSONArray("opponent_items");
						for(int i = 0; i < jArray.length(); i++) {
							String id = jArray.getJSONObject(i).getString("id");
							// The prefix picks the field and the colour suffix picks the value:
							// white 0, red 1, black 2, gold 3. For example, cup_gold gives cup 3.
							// Unknown ids change nothing, and a later id of the same kind
							// overwrites an earlier one.
							if(id.startsWith("cup")) {
								if(id.endsWith("white")) {
									multiGame.opponent.cup = 0;
								} else if(id.endsWith("red")) {
									multiGame.opponent.cup = 1;
								} else if(id.endsWith("black")) {
									multiGame.opponent.cup = 2;
								} else if(id.endsWith("gold")) {
									multiGame.opponent.cup = 3;
								}
							} else if(id.startsWith("dices")) {
								if(id.endsWith("white")) {
									multiGame.opponent.diceSkin = 0;
								} else if(id.endsWith("red")) {
									multiGame.opponent.diceSkin = 1;
								} else if(id.endsWith("black")) {
									multiGame.opponent.diceSkin = 2;
								} else if(id.endsWith("gold")) {
									multiGame.opponent.diceSkin = 3;
								}
							}
						}
					} catch(JSONException je) {
						GameUtils.logDebug("items opponent parsing error: " + je.getMessage());
					}
					// The player card gets an empty avatar url. Only the opponent card gets one
					// from the response.
					playerCard = new PrizeCard(game, multiGame.player, "", response.json.getInt("user_total_games"), response.json.getInt("user_total_wins"));
					playerCard.setPosition((DESIGN_WIDTH) / 4, (DESIGN_HEIGHT) / 2, Align.center);
					
					stage.addActor(playerCard);
					clockImage.setPosition((DESIGN_WIDTH) * 3 / 4, (DESIGN_HEIGHT) * 0.47f, Align.center);
					stage.addActor(clockImage);
					
					revealDelay = GameUtils.randomFloat(2, 5);
					countdown = 2;
					// If this part fails, playerCard is already on the stage but opponentCard
					// stays null, and only the back button leads on.
					try {
						String url = response.json.getString("opponent_avatar");
						opponentCard = new PrizeCard(game, multiGame.opponent, url, response.json.getInt("opponent_total_games"), response.json.getInt("opponent_total_wins"));
					} catch(JSONException je) {
						GameUtils.logDebug("opponent parsing error: " + je.getMessage());
						cancelButton.setPosition((DESIGN_WIDTH) / 2, (DESIGN_HEIGHT) - cancelButton.getHeight() * 2, Align.center);
						stage.addActor(cancelButton);
					}
				} catch(JSONException je) {
					GameUtils.logDebug("search opponent parsing error: " + je.getMessage());
					cancelButton.setPosition((DESIGN_WIDTH) / 2, (DESIGN_HEIGHT) - cancelButton.getHeight() * 2, Align.center);
					stage.addActor(cancelButton);
				}
				break;
			// Any status other than VALID_SUCCESS shows response.message with the back button.
			// There is no retry.
			default:
				//we show the message with the back button
				Label lbl = new Label(response.message, new LabelStyle(game.assets.fontBig, Color.WHITE)) {
					@Override
					public float getPrefWidth() {
						return DESIGN_WIDTH * 0.8f;
					}
				};
				lbl.setWrap(true);
				lbl.setAlignment(Align.center);
				lbl.setPosition((DESIGN_WIDTH) / 2, (DESIGN_HEIGHT) / 2, Align.center);
				cancelButton.setPosition((DESIGN_WIDTH) / 2, (DESIGN_HEIGHT) - cancelButton.getHeight() * 2, Align.center);
				stage.addActor(lbl);
				stage.addActor(cancelButton);
				break;
		}
	}
	
	/* 
	 * return SEARCH_SCREEN
	 */
	@Override
		public ScreenType getScreenType() {
		  return ScreenType.SEARCH_SCREEN;
		 }
	
	 /** back to parent
	  * 
	  * @return always false
	  */
	@Override
	public boolean onBack() {
		// The cancel button calls this as well. It switches to the parent itself and returns
		// false.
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
	
	/* 
	 * Creates the search label, the clock image and the back button
	 * 
	 */
	public void buildControls() {
		Color fontColor;
		searchLabel = new Label(LocalizedText.text(UiStrings.lookingForOpponentText), 
				new LabelStyle(game.assets.fontBig, fontColor = Color.WHITE));
		searchLabel.setAlignment(Align.center);
		
		clockImage = new Image(new TextureRegionDrawable(game.assets.mainClock));
		
		TextButtonStyle buttonStyle = new TextButtonStyle();
		buttonStyle.up = game.assets.redButtons[1][0];
		buttonStyle.down = game.assets.redButtons[1][1];
		buttonStyle.font = game.assets.fontBig;
		buttonStyle.fontColor = fontColor;
		cancelButton = new TextButton(LocalizedText.text(UiStrings.backButton), buttonStyle);
		cancelButton.addListener(new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		    	SearchScreen.this.onBack();
		    }
		});
	}

	/* 
	 * Positions the search label and adds the spinner
	 * 
	 */
	public void layoutControls() {
		searchLabel.setPosition((DESIGN_WIDTH) / 2, (DESIGN_HEIGHT) / 10, Align.center);
		stage.addActor(searchLabel);
		spinner = new FrameAnimImage(game);
		spinner.setScale(2);
		spinner.setPosition((DESIGN_WIDTH) / 2, (DESIGN_HEIGHT) / 2, Align.center);
		stage.addActor(spinner);
	}
}
