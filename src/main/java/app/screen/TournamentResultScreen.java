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
import g.a.a.v.Color;
import g.a.a.y.a.InputEvent;
import g.a.a.y.a.k.Label;
import g.a.a.y.a.k.ScrollPane;
import g.a.a.y.a.k.Table;
import g.a.a.y.a.k.TextButton;
import g.a.a.y.a.k.f_2;
import g.a.a.y.a.l.ClickListener;
import t.a.a.JSONArray;
import t.a.a.JSONException;
import t.a.a.JSONObject;

public class TournamentResultScreen extends BaseScreen implements ServerClient.ServerResponseCallback {
	private ToggleButton playButton;
	private ToggleButton exitButton;
	private Label timeLabel;
	private Label infoLabel;
	private Label positionLabel;
	private Label prizePoolLabel;
	private Player tournamentInfo;
	private FrameAnimImage banner;
	private Table resultsPane;
	private ScrollPane scrollPane;
	private TournamentGame entryData;
	private long endTime;

	private float time;


	public TournamentResultScreen(FarkleGame context, GameMode entryData, Player tournamentInfo) {

		super(context);
		this.tournamentInfo = tournamentInfo;
		this.entryData = (TournamentGame) entryData;
		buildUi();
		layoutUi();

		// This is sent after the UI is built because onResponse writes into resultsPane,
		// positionLabel and timeLabel.
		ServerApi.submitTournamentResult(entryData.player, tournamentInfo.getTotalScore(),
		                                 tournamentInfo.bestRound, entryData.isPowerDice(), entryData.bonus,
		                                 entryData.name, this);

		// The flag is stored before the message is shown, so the warning appears at most once,
		// even when no game screen is there to show it.
		if (FarkleGame.musicEnabled && !GamePrefs.getBool("warning_show")) {
			GamePrefs.putBoolean("warning_show", true);
			if (context.gameScreen != null) {
				context.gameScreen.showMessage(LocalizedText.nextText(FarkleGame.platform == FarkleGame.Platform.IPHONE?UiStrings.adTrackingLoginAppleText:UiStrings.adTrackingLoginFbText));
			}
		}
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// time is reset only once endTime is known, so the label is first refreshed on the first
		// frame after a successful response and once a second after that.
		if ((time += delta) > 1) {
			if (endTime != 0) {
				time = 0;
				long remaining = Math.max(0, endTime - System.currentTimeMillis());
				// When the countdown reaches 0 the play button is disabled, and its click handler
				// then shows the tournament-ended error instead of starting a game.
				playButton.setDisabled(remaining == 0);
				timeLabel.K1(LocalizedText.nextText(UiStrings.timeLeftLabel) + ": " + GameUtils.formatDuration(remaining));
			}
		}
	}

	@Override
	public void onResponse(ServerClient.ServerResponse result) {

		// On failure the server message is shown in place of the table, and the early return
		// leaves endTime at 0, so the countdown and the play-button disabling never start.
		if (result.status != ServerClient.ResponseStatus.VALID_SUCCESS) {
			resultsPane.z1();
			Label errorLabel = new Label(result.message, new Label.LabelStyle(game.assets.fontBig, Color.a)) {
				@Override
				public float u() {
					return resultsPane.A0() * 0.9f;
				}
			};
			errorLabel.L1(true);
			errorLabel.C1(1);
			resultsPane.u1(errorLabel);
			return;
		}

		try {
			// When prize_places is absent, -1 is used. No awards or pretenders header is added,
			// and every row gets the non-prize colour because i >= -1 always holds.
			int prize_line;
			try {
				prize_line = result.json.c("prize_places");
			} catch (JSONException parsingError) {
				GameUtils.logDebug("prize place: " + parsingError.getMessage());
				prize_line = -1;
			}
			// The server sends time_left in seconds; converting it to an absolute end time lets
			// render() count down with no further requests. For example, time_left 90 gives an end
			// time of now + 90000 ms.
			endTime = System.currentTimeMillis() + result.json.f("time_left") * 1000;
			resultsPane.d0();
			JSONArray records = result.json.d("records");
			if (prize_line != -1 && records.e() > 0) {
				resultsPane.u1(new Label(LocalizedText.nextText(UiStrings.awardsTab), new Label.LabelStyle(game.assets.fontSmall,
						Color.u)));
			}
			// If the player's own record is not in the list, this stays 0 and the scroll targets
			// the first child.
			int begin_people = 0;
			for (int i = 0; i < records.e(); i++) {
				if (i == prize_line)
					resultsPane.u1(new Label(LocalizedText.nextText(UiStrings.pretendersTab), new Label.LabelStyle(game.assets.fontSmall,
							Color.a)));
				// Rows before prize_line are prize places. For example, prize_places 3 colours
				// rows 0 to 2 with Color.u and puts the pretenders header before row 3.
				Color scoreColor = (i >= prize_line ? Color.a : Color.u);
				JSONObject record = records.b(i);
				ResultRow row = new ResultRow(record.c("position"), record.g("name"), record.c(
						"scores"), record.g("user_id"), scoreColor);
				resultsPane.S1().u1(row);
				if (row.isSelf) {
					positionLabel.K1(LocalizedText.nextText(UiStrings.currentPositionLabel) + ": " + record.c("position"));
					begin_people = i;
				}
			}
			scrollPane.P1();
			// The index comes from the records but is used on the table's children, so it is
			// bounds-checked before use.
			if (begin_people < resultsPane.F1().c)
				scrollPane.g2(0, resultsPane.F1().get(begin_people).D0(), 0, resultsPane.F1().get(begin_people).o0());
			timeLabel.K1(LocalizedText.nextText(UiStrings.timeLeftLabel) + ": " + GameUtils.formatDuration(endTime - System.currentTimeMillis()));
			// prize time
			if (result.json.c("tournament_prize") == 1) {

				ServerApi.fetchTournamentPrize();

			}
		} catch (JSONException parsingError) {
			GameUtils.logDebug("result tourn parsig error: " + parsingError.getMessage());
		}
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.RESULT_SCREEN_TOURNAMENT;
	}

	@Override
	public boolean allowsBack() {
		SoundManager.playClick();
		switchTo(new TournamentScreen(null, game, entryData.rewardText));
		// Navigation is handled here, so false is returned to stop the default back behaviour.
		return false;
	}

	@Override
	public void trackScreenView() {
		// When the rate prompt is shown, the screen view is not tracked for this visit.
		if (RateUsPrompt.maybeShowRatePrompt(this)) return;
		super.trackScreenView();
	}


	@Override
	public void drawScene(Batch batch) {
		batch.k();
		batch.o(game.assets.resultBg, 0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
		batch.r();
	}


	@Override
	public void show() {
		super.show();
		if (loginPopup != null) {
			loginPopup.resetZones();
		}
	}


	public void buildUi() {

		loginPopup = new ZonePanel(getSelf());

		TextButton.TextButtonStyle secretButtons = new TextButton.TextButtonStyle();
		{
			secretButtons.a = game.assets.tourneerPlate;
			secretButtons.p = game.assets.fontBig;
			secretButtons.q = Color.a;
		}
		ToggleButton.ToggleStyle styleButtons = new ToggleButton.ToggleStyle();

		{
			styleButtons.background = game.assets.redButtons[2][0];
			styleButtons.downBackground = game.assets.redButtons[2][1];
			styleButtons.disabledBackground = game.assets.greyButtons[2][0];
			styleButtons.checkedBackground = game.assets.greyButtons[2][1];

			styleButtons.font = game.assets.fontBig;
			styleButtons.labelColor = Color.a;


			styleButtons.shadow = new Color(styleButtons.labelColor);
			styleButtons.shadow.M = .7f;
		}


		playButton = new ToggleButton(LocalizedText.nextText(UiStrings.playAgainButton), styleButtons);

		playButton.b0(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (game.gameScreen != null) {
					game.gameScreen.removeItem(getScreenType().toString() +"_btn_game");
				}
				// The chip check runs before the disabled check, so a player without enough chips
				// gets the no-chips popup even after the tournament has ended.
				if (Wallet.getInstance().getChips() < entryData.getBet()) {
					SoundManager.playEffect(SoundManager.wrongClickIndex);
					if (FarkleGame.adsEnabled && !GamePrefs.isRateAgain()) {
						PopupDialog.showPopup(getSelf(), true, "", "", null,
						                      PopupDialog.DialogType.RATE_NO_MONEY, null, null);
					} else {
						PopupDialog.showPopup(getSelf(), true,
						                      LocalizedText.nextText(UiStrings.warningTitle),
						                      LocalizedText.nextText(UiStrings.noChipsMessage), null,
						                      PopupDialog.DialogType.NO_CHIPS, null, null);
					}
					return;
				}
				if (!playButton.isDisabled()) {
					SoundManager.playClick();
					// A new game is built from the same entry settings, so replaying enters the
					// same tournament with the same bet and power-dice option.
					TournamentGame game = new TournamentGame(TournamentResultScreen.this.game,
					                                       entryData.name, entryData.startTime,
					                                       entryData.bet, entryData.prizes,
					                                       entryData.powerDice, entryData.rewardText);
					switchTo(new GameScreen(TournamentResultScreen.this.game, game));
				} else {
					SoundManager.playEffect(SoundManager.wrongClickIndex);
					PopupDialog.showPopup(getSelf(), true,
					                      LocalizedText.nextText(UiStrings.errorTitle),
					                      LocalizedText.nextText(UiStrings.tournamentEndedMessage), null,
					                      PopupDialog.DialogType.ERROR, null, null);
				}
			}
		});

		exitButton = new ToggleButton(LocalizedText.nextText(UiStrings.exitButton), styleButtons);

		exitButton.b0(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// allowsBack() plays the click and switches to the tournament screen.
				allowsBack();
				if (game.gameScreen != null) {
					game.gameScreen.removeItem(getScreenType().toString() +"_btn_exit");
				}
			}
		});

		prizePoolLabel = new Label(LocalizedText.nextText(UiStrings.yourScoresLabel) + ": " + GameUtils.formatGrouped(tournamentInfo.getTotalScore(), 3), new Label.LabelStyle(
				game.assets.fontBig, Color.a));
		prizePoolLabel.C1(1);

		positionLabel = new Label(LocalizedText.nextText(UiStrings.currentPositionLabel) + ": ---", new Label.LabelStyle(game.assets.fontBig,
		                                                                                         Color.a));
		positionLabel.C1(1);

		infoLabel = new Label(LocalizedText.nextText(UiStrings.rankingChangeNote), new Label.LabelStyle(game.assets.fontSmall, Color.a));
		infoLabel.C1(1);
		timeLabel = new Label(LocalizedText.nextText(UiStrings.timeLeftLabel) + ": ---", new Label.LabelStyle(game.assets.fontBig, Color.a));
		timeLabel.C1(1);


		resultsPane = new Table();
		resultsPane.e2();
		resultsPane.d2(30);
		resultsPane.a2(30);

		/* Scroll pane drawing a background strip behind itself; the taller texture is used once the height exceeds the short one */
		scrollPane = new ScrollPane(resultsPane) {
			private TextureRegion currentStrip = game.assets.tourneerTable;

			@Override
			public void Y0(float height) {
				super.Y0(height);
				if (height < game.assets.tourneerTable.z()) {
					currentStrip = game.assets.tourneerTable;
				} else {
					currentStrip = game.assets.resultTable;
				}
			}

			@Override
			public void i0(Batch batch, float parentAlpha) {
				batch.o(currentStrip, C0(1) - currentStrip.F() / 2.0f, D0() - 30, currentStrip.F(), 60 + o0());
				super.i0(batch, parentAlpha);
			}
		};
		scrollPane.m1(game.assets.tourneerTable.F());
		// This first height is 0.85 of the short strip's value, so the short strip is chosen until
		// layoutUi sets the final height.
		scrollPane.Y0(game.assets.tourneerTable.z() * .85f);
		banner = new FrameAnimImage(game);
		banner.setFrameDuration(1.5f);
		banner.setSize(scrollPane.A0(), scrollPane.o0() * .8f);
	}

	public void layoutUi() {

		Table centerTable = new Table();
		centerTable.h2(30);
		centerTable.a2(50);
		centerTable.d2(50);
		centerTable.e2();
		centerTable.u1(prizePoolLabel);
		centerTable.u1(positionLabel);
		centerTable.u1(infoLabel);
		centerTable.u1(timeLabel);
		centerTable.Q1();
		centerTable.c1((DESIGN_HEIGHT - centerTable.A0()) / 2,
		               loginPopup.o0());

		float topGap =
		(DESIGN_HEIGHT - game.assets.resultTable.F()) / 2.0f;
		exitButton.c1(topGap, DESIGN_WIDTH - exitButton.o0());
		playButton.c1(DESIGN_HEIGHT - playButton.A0() - topGap, DESIGN_WIDTH - playButton.o0());

		scrollPane.d1(DESIGN_HEIGHT / 2.0f, centerTable.E0(2), 4);


		// use scroll position as available space of window constraint
		float scrollY = scrollPane.D0();
		float scrollPaneHeight = playButton.D0() - 30 - scrollY;
		scrollPane.Y0(scrollPaneHeight);

		resultsPane.u1(banner);

		stage.V(loginPopup);
		stage.V(centerTable);
		stage.V(scrollPane);
		stage.V(exitButton);
		stage.V(playButton);
	}

	class ResultRow extends f_2 {

		private Label nameLabel;
		private Label scoreLabel;
		private boolean isSelf;

		public ResultRow(int step, String name, int scores, String user_id, Color color) {
			// Only the row whose user_id matches the stored internalID is marked as the player's
			// own. It is drawn in Color.o, which overrides the prize colour.
			isSelf = user_id.equals(GamePrefs.getString("internalID"));
			Label.LabelStyle fontStyle = new Label.LabelStyle(game.assets.fontSmall, isSelf ? Color.o : color);
			scoreLabel = new Label(GameUtils.formatGrouped(scores, 3), fontStyle);
			scoreLabel.C1(16);
			nameLabel = new Label(step + ". " + name, fontStyle) {
				@Override
				public float u() {
					// The name gets the row's width minus 1.1 times the score label's, so it never
					// runs into the score.
					return ResultRow.this.u() - scoreLabel.A0() * 1.1f;
				}
			};
			nameLabel.C1(8);
			nameLabel.E1(true);
			u1(nameLabel);
			u1(scoreLabel);
		}

		@Override
		public float G() {
			return nameLabel.o0();
		}

		@Override
		public void i0(Batch batch, float parentAlpha) {
			batch.B(game.assets.tourneerTableStrip, B0(), D0() + o0() - game.assets.tourneerTableStrip.z() * .67f);
			super.i0(batch, parentAlpha);
		}

		@Override
		public float u() {
			return game.assets.tourneerTable.F() * .9f;
		}
	}


}
