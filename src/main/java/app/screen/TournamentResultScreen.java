/*
 * Shows the player's finished tournament score, submits it to the server and, once the server
 * answers, fills a scrollable leaderboard with prize and pretender sections. It highlights and
 * scrolls to the player's own row and counts down the tournament's remaining time. The constructor
 * builds the widgets, lays them out, then sends the result with the screen itself as callback. A
 * spinner fills the leaderboard until onResponse replaces it with rows or an error message. render
 * uses the end time that onResponse sets to refresh the countdown and disable replay at zero; exit
 * and back return to the tournament screen.
 */
package app.screen;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.ad.util.GamePrefs;
import app.ad.util.RateUsPrompt;
import app.ad.util.SoundManager;
import app.data.GameMode;
import app.data.Player;
import app.data.TournamentGame;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.FrameAnimImage;
import app.ui.bonus.widget.ToggleButton;
import app.ui.bonus.widget.ZonePanel;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentResultScreen extends BaseScreen implements ServerClient.ResponseCallback {
	private ToggleButton playButton;
	private ToggleButton exitButton;
	private Label timeLabel;
	private Label infoLabel;
	private Label positionLabel;
	private Label prizePoolLabel;
	private Player player;
	private FrameAnimImage spinner;
	private VerticalGroup resultsPane;
	private ScrollPane scrollPane;
	private TournamentGame tournament;
	/**
	 * Absolute end of the tournament in epoch milliseconds; stays 0 until a successful response,
	 * which keeps render from touching the countdown.
	 */
	private long endTime;

	/**
	 * Seconds accumulated since the last countdown refresh, used to update the timer label about
	 * once per second.
	 */
	private float time;


	public TournamentResultScreen(FarkleGame game, GameMode mode, Player player) {

		super(game);
		this.player = player;
		// The mode must be a TournamentGame, otherwise this cast throws; its settings are reused
		// for replay and for returning to the tournament screen.
		this.tournament = (TournamentGame) mode;
		// buildUi must run before layoutUi, which positions and adds the widgets it creates.
		buildUi();
		layoutUi();

		// The request is sent after the UI exists because onResponse writes into resultsPane,
		// positionLabel and timeLabel.
		ServerApi.submitTournamentResult(mode.player, player.getTotalScore(),
		                                 player.bestRound, mode.isPowerDice(), (long) mode.elapsedTime,
		                                 mode.name, this);

		// The stored warning_show flag is set before showing the message, so the notice appears at
		// most once across launches.
		if (FarkleGame.adTrackingWarning && !GamePrefs.getBool("warning_show")) {
			GamePrefs.putBoolean("warning_show", true);
			if (game.platformService != null) {
				game.platformService.showMessage(LocalizedText.text(FarkleGame.platform == FarkleGame.Platform.IPHONE?UiStrings.adTrackingLoginAppleText:UiStrings.adTrackingLoginFbText));
			}
		}
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// Before endTime is known the accumulator keeps growing and is not reset; once it is set,
		// the label refreshes when more than a second has built up.
		if ((time += delta) > 1) {
			if (endTime != 0) {
				time = 0;
				// Clamped at 0 so an expired tournament shows zero time and disables the play
				// button instead of going negative.
				long remaining = Math.max(0, endTime - System.currentTimeMillis());
				playButton.setDisabled(remaining == 0);
				timeLabel.setText(LocalizedText.text(UiStrings.timeLeftLabel) + ": " + GameUtils.formatDuration(remaining));
			}
		}
	}

	@Override
	public void onResponse(ServerClient.ServerResponse result) {

		// Any status other than VALID_SUCCESS replaces the spinner with the server's message,
		// wrapped to 90% of the pane width and centred.
		if (result.status != ServerClient.ResponseStatus.VALID_SUCCESS) {
			resultsPane.clearChildren();
			Label errorLabel = new Label(result.message, new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
				@Override
				public float getPrefWidth() {
					return resultsPane.getWidth() * 0.9f;
				}
			};
			errorLabel.setWrap(true);
			errorLabel.setAlignment(Align.center);
			resultsPane.addActor(errorLabel);
			return;
		}

		try {
			int prizePlaces;
			try {
				prizePlaces = result.json.getInt("prize_places");
			} catch (JSONException parsingError) {
				GameUtils.logDebug("prize place: " + parsingError.getMessage());
				// A missing prize_places becomes -1, so every row is white because i >= -1 always
				// holds, and neither section header is added.
				prizePlaces = -1;
			}
			// time_left is in seconds; for example 90 gives an endTime of now plus 90000 ms.
			endTime = System.currentTimeMillis() + result.json.getLong("time_left") * 1000;
			// Clearing removes the spinner added in layoutUi before the rows go in.
			resultsPane.clear();
			JSONArray records = result.json.getJSONArray("records");
			if (prizePlaces != -1 && records.length() > 0) {
				resultsPane.addActor(new Label(LocalizedText.text(UiStrings.awardsTab), new Label.LabelStyle(game.assets.fontSmall,
						Color.GOLD)));
			}
			// Stays 0 when no record belongs to the player, so the pane then scrolls to its first
			// child.
			int ownRow = 0;
			for (int i = 0; i < records.length(); i++) {
				if (i == prizePlaces)
					resultsPane.addActor(new Label(LocalizedText.text(UiStrings.pretendersTab), new Label.LabelStyle(game.assets.fontSmall,
							Color.WHITE)));
				// Rows before prizePlaces are prize places. For example, prize_places 3 colours
				// rows 0 to 2 with Color.GOLD and puts the pretenders header before row 3.
				Color scoreColor = (i >= prizePlaces ? Color.WHITE : Color.GOLD);
				JSONObject record = records.getJSONObject(i);
				ResultRow row = new ResultRow(record.getInt("position"), record.getString("name"), record.getInt(
						"scores"), record.getString("user_id"), scoreColor);
				resultsPane.bottom().addActor(row);
				if (row.isSelf) {
					positionLabel.setText(LocalizedText.text(UiStrings.currentPositionLabel) + ": " + record.getInt("position"));
					// This counts headers; with prize_places 3 and the player at record 4, the
					// awards header, three prize rows and the pretenders header come first, giving
					// index 6.
					ownRow = resultsPane.getChildren().size - 1;
				}
			}
			// Forces layout so the child's y and height are final before scrollTo reads them.
			scrollPane.layout();
			// The index is the own row's place among the table's children, headers included.
			if (ownRow < resultsPane.getChildren().size)
				scrollPane.scrollTo(0, resultsPane.getChildren().get(ownRow).getY(), 0, resultsPane.getChildren().get(ownRow).getHeight());
			timeLabel.setText(LocalizedText.text(UiStrings.timeLeftLabel) + ": " + GameUtils.formatDuration(endTime - System.currentTimeMillis()));
			// prize time
			if (result.json.getInt("tournament_prize") == 1) {

				ServerApi.fetchTournamentPrize();

			}
		} catch (JSONException parsingError) {
			// Any missing key aborts the remaining steps at that point; rows already added stay
			// and the error is only logged.
			GameUtils.logDebug("result tourn parsig error: " + parsingError.getMessage());
		}
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.RESULT_SCREEN_TOURNAMENT;
	}

	@Override
	public boolean onBack() {
		SoundManager.playClick();
		// Back always leads to the tournament screen for the same tournament class.
		switchTo(new TournamentScreen(null, game, tournament.tournamentClass));
		return false;
	}

	@Override
	public void onFirstShow() {
		// When the rate prompt is shown, the base first-show handling is skipped for this call.
		if (RateUsPrompt.maybeShowRatePrompt(this)) return;
		super.onFirstShow();
	}


	@Override
	public void drawScene(Batch batch) {
		// The background fills the whole design area opaquely, so blending is off for it and back
		// on for everything drawn after.
		batch.disableBlending();
		batch.draw(game.assets.resultBg, 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
		batch.enableBlending();
	}


	@Override
	public void show() {
		super.show();
		if (header != null) {
			header.resetZones();
		}
	}


	public void buildUi() {

		// Assigns the inherited header field, which show() resets and layoutUi uses for
		// positioning.
		header = new ZonePanel(getSelf());

		TextButton.TextButtonStyle secretButtons = new TextButton.TextButtonStyle();
		{
			secretButtons.up = game.assets.tourneerPlate;
			secretButtons.font = game.assets.fontBig;
			secretButtons.fontColor = Color.WHITE;
		}
		ToggleButton.ToggleStyle styleButtons = new ToggleButton.ToggleStyle();

		{
			styleButtons.up = game.assets.redButtons[2][0];
			styleButtons.down = game.assets.redButtons[2][1];
			styleButtons.disabled = game.assets.greyButtons[2][0];
			styleButtons.checkedBackground = game.assets.greyButtons[2][1];

			styleButtons.font = game.assets.fontBig;
			styleButtons.fontColor = Color.WHITE;


			// A copy is made so lowering alpha to 0.7 does not change the shared Color.WHITE
			// constant.
			styleButtons.disabledFontColor = new Color(styleButtons.fontColor);
			styleButtons.disabledFontColor.a = .7f;
		}


		playButton = new ToggleButton(LocalizedText.text(UiStrings.playAgainButton), styleButtons);

		playButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (game.platformService != null) {
					game.platformService.logEvent(getScreenType().toString() +"_btn_game");
				}
				// The chip check runs before the disabled check, so a player short on chips gets a
				// no-chips or rate dialog even after the tournament ends.
				if (Wallet.getInstance().getChips() < tournament.getBet()) {
					SoundManager.playEffect(SoundManager.wrongClickIndex);
					if (FarkleGame.rateEnabled && !GamePrefs.isRateAgain()) {
						PopupDialog.showDialog(getSelf(), true, "", "", null,
						                      PopupDialog.DialogType.RATE_NO_MONEY, null, null);
					} else {
						PopupDialog.showDialog(getSelf(), true,
						                      LocalizedText.text(UiStrings.warningTitle),
						                      LocalizedText.text(UiStrings.noChipsMessage), null,
						                      PopupDialog.DialogType.NO_CHIPS, null, null);
					}
					return;
				}
				if (!playButton.isDisabled()) {
					SoundManager.playClick();
					// The local name shadows the screen's game field, hence the qualified
					// TournamentResultScreen.this.game; the new game copies every setting of the
					// finished one.
					TournamentGame game = new TournamentGame(TournamentResultScreen.this.game,
					                                       tournament.name, tournament.endTime,
					                                       tournament.bet, tournament.prizes,
					                                       tournament.powerDice, tournament.tournamentClass);
					switchTo(new GameScreen(TournamentResultScreen.this.game, game));
				} else {
					SoundManager.playEffect(SoundManager.wrongClickIndex);
					PopupDialog.showDialog(getSelf(), true,
					                      LocalizedText.text(UiStrings.errorTitle),
					                      LocalizedText.text(UiStrings.tournamentEndedMessage), null,
					                      PopupDialog.DialogType.ERROR, null, null);
				}
			}
		});

		exitButton = new ToggleButton(LocalizedText.text(UiStrings.exitButton), styleButtons);

		exitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// onBack() plays the click and switches to the tournament screen.
				onBack();
				if (game.platformService != null) {
					game.platformService.logEvent(getScreenType().toString() +"_btn_exit");
				}
			}
		});

		// Shows the player's own total score with digits grouped in threes.
		prizePoolLabel = new Label(LocalizedText.text(UiStrings.yourScoresLabel) + ": " + GameUtils.formatGrouped(player.getTotalScore(), 3), new Label.LabelStyle(
				game.assets.fontBig, Color.WHITE));
		prizePoolLabel.setAlignment(Align.center);

		positionLabel = new Label(LocalizedText.text(UiStrings.currentPositionLabel) + ": ---", new Label.LabelStyle(game.assets.fontBig,
		                                                                                         Color.WHITE));
		positionLabel.setAlignment(Align.center);

		infoLabel = new Label(LocalizedText.text(UiStrings.rankingChangeNote), new Label.LabelStyle(game.assets.fontSmall, Color.WHITE));
		infoLabel.setAlignment(Align.center);
		timeLabel = new Label(LocalizedText.text(UiStrings.timeLeftLabel) + ": ---", new Label.LabelStyle(game.assets.fontBig, Color.WHITE));
		timeLabel.setAlignment(Align.center);


		resultsPane = new VerticalGroup();
		// With reverse(), the first actor added ends up lowest in the column, so the first
		// leaderboard record sits at the bottom.
		resultsPane.reverse();
		resultsPane.padTop(30);
		resultsPane.padBottom(30);

		/* Scroll pane drawing a background strip behind itself; the taller texture is used once the height exceeds the short one */
		scrollPane = new ScrollPane(resultsPane) {
			private TextureRegion currentStrip = game.assets.tourneerTable;

			@Override
			public void setHeight(float height) {
				super.setHeight(height);
				// Heights below the short texture use it; any taller height switches to the result
				// table texture.
				if (height < game.assets.tourneerTable.getHeight()) {
					currentStrip = game.assets.tourneerTable;
				} else {
					currentStrip = game.assets.resultTable;
				}
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				// The strip is centred on the pane and reaches 30 units below and above it,
				// covering the pane plus 60 in height.
				batch.draw(currentStrip, getX(Align.center) - currentStrip.getRegionWidth() / 2.0f, getY() - 30, currentStrip.getRegionWidth(), 60 + getHeight());
				super.draw(batch, parentAlpha);
			}
		};
		scrollPane.setWidth(game.assets.tourneerTable.getWidth());
		// A provisional height that sizes the spinner; layoutUi replaces it with the space left on
		// screen.
		scrollPane.setHeight(game.assets.tourneerTable.getHeight() * .85f);
		spinner = new FrameAnimImage(game);
		spinner.setScale(1.5f);
		spinner.setSize(scrollPane.getWidth(), scrollPane.getHeight() * .8f);
	}

	public void layoutUi() {

		VerticalGroup centerTable = new VerticalGroup();
		centerTable.space(30);
		centerTable.padBottom(50);
		centerTable.padTop(50);
		centerTable.reverse();
		centerTable.addActor(prizePoolLabel);
		centerTable.addActor(positionLabel);
		centerTable.addActor(infoLabel);
		centerTable.addActor(timeLabel);
		centerTable.pack();
		centerTable.setPosition((DESIGN_WIDTH - centerTable.getWidth()) / 2,
		               header.getHeight());

		float topGap =
		(DESIGN_WIDTH - game.assets.resultTable.getWidth()) / 2.0f;
		exitButton.setPosition(topGap, DESIGN_HEIGHT - exitButton.getHeight());
		playButton.setPosition(DESIGN_WIDTH - playButton.getWidth() - topGap, DESIGN_HEIGHT - playButton.getHeight());

		// Anchors the pane's bottom centre at the top of the centre column.
		scrollPane.setPosition(DESIGN_WIDTH / 2.0f, centerTable.getY(Align.top), Align.bottom);


		// use scroll position as available space of window constraint
		float scrollY = scrollPane.getY();
		// The pane grows upward to stop 30 units below the buttons at the top edge.
		float scrollPaneHeight = playButton.getY() - 30 - scrollY;
		scrollPane.setHeight(scrollPaneHeight);

		// The spinner is the only child until onResponse clears the pane.
		resultsPane.addActor(spinner);

		stage.addActor(header);
		stage.addActor(centerTable);
		stage.addActor(scrollPane);
		stage.addActor(exitButton);
		stage.addActor(playButton);
	}

	class ResultRow extends HorizontalGroup {

		private Label nameLabel;
		private Label scoreLabel;
		private boolean isSelf;

		/**
		 * step is the leaderboard position shown before the name.
		 */
		public ResultRow(int step, String name, int scores, String user_id, Color color) {
			// Only the row whose user_id matches the stored internalID is marked as the player's
			// own. It is drawn in Color.GREEN, which overrides the prize colour.
			isSelf = user_id.equals(GamePrefs.getString("internalID"));
			Label.LabelStyle fontStyle = new Label.LabelStyle(game.assets.fontSmall, isSelf ? Color.GREEN : color);
			scoreLabel = new Label(GameUtils.formatGrouped(scores, 3), fontStyle);
			scoreLabel.setAlignment(Align.right);
			nameLabel = new Label(step + ". " + name, fontStyle) {
				@Override
				public float getPrefWidth() {
					// Leaves the name 1.1 times the score width less than the row, so long names
					// get an ellipsis; with a 450 row and a 100 wide score, the name gets 340.
					return ResultRow.this.getPrefWidth() - scoreLabel.getWidth() * 1.1f;
				}
			};
			nameLabel.setAlignment(Align.left);
			nameLabel.setEllipsis(true);
			addActor(nameLabel);
			addActor(scoreLabel);
		}

		@Override
		public float getPrefHeight() {
			return nameLabel.getHeight();
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// The strip's bottom sits 67% of its height below the row's top, so the remaining
			// third rises above the row.
			batch.draw(game.assets.tourneerTableStrip, getX(), getY() + getHeight() - game.assets.tourneerTableStrip.getHeight() * .67f);
			super.draw(batch, parentAlpha);
		}

		@Override
		public float getPrefWidth() {
			// Rows take 90% of the table texture width regardless of their contents.
			return game.assets.tourneerTable.getWidth() * .9f;
		}
	}


}
