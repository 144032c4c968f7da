/*
 * Shows a tournament lobby: a leaderboard, a three-prize podium, header labels with name,
 * countdown, bet and power-dice state, prev/next class buttons and a play button. The constructor
 * builds the widgets, positions them and adds them to the stage, then requests the given class
 * from the server. The response callback fills the table, labels and podium, and shows or hides
 * the navigation buttons. The shared requestPending flag makes navigation and play clicks wait
 * while a request is in flight. render refreshes the countdown about once a second and disables
 * play when it reaches zero.
 */
package app.screen;

import app.ad.FarkleGame;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.data.TournamentGame;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient.ResponseCallback;
import app.data.analytics.ServerClient.ResponseStatus;
import app.data.analytics.ServerClient.ServerResponse;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.FrameAnimImage;
import app.ui.bonus.widget.ToggleButton;
import app.ui.bonus.widget.ZonePanel;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import java.util.HashMap;

public class TournamentScreen extends BaseScreen {
	private ToggleButton playButton;
	private com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup prizeView;

	private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane prizeScrollPane;
	private com.badlogic.gdx.scenes.scene2d.ui.Label titleLabel, timeLabel, poolLabel, powerLabel;
	private com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup prizesTable;
	private FrameAnimImage spinner;
	/**
	 * Adds up render deltas and is reset once it passes one second, so the countdown label is
	 * rebuilt about once a second rather than every frame.
	 */
	float elapsed;
	/**
	 * Null until the first successful response and replaced by each later one; the podium, pool
	 * chip, play checks and navigation listeners all test it before use.
	 */
	private TournamentGame tournament;
	private com.badlogic.gdx.scenes.scene2d.ui.TextButton backButton, nextButton;
	private boolean requestPending;

	/**
	 * Called by the constructor and by the prev/next listeners with a class name; the analytics
	 * event is sent only when a platform service exists.
	 */
	private void startTournament(final String classname) {
		if (game.platformService != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("class",classname);
			game.platformService.sendEvent("pre_tournament", params, false);
		}
		// Old rows are removed and the spinner shown, so stale results never sit beside a loading
		// request.
		prizesTable.clear();
		prizesTable.center().addActor(spinner);
		requestPending = true;
		// requestPending stays true from here until the callback runs, whatever the outcome. The
		// prev, next and play listeners ignore clicks while it is set, so only one request is in
		// flight at a time.
		ServerApi.fetchTournamentInfo(classname, new ResponseCallback() {

			@Override
			public void onResponse(ServerResponse response) {
				requestPending = false;
				// On a failed status the server's message replaces the spinner, and tournament and
				// the header labels keep their previous values.
				if (response.status != ResponseStatus.VALID_SUCCESS) {
					prizesTable.clearChildren();
					com.badlogic.gdx.scenes.scene2d.ui.Label msgLbl = new com.badlogic.gdx.scenes.scene2d.ui.Label(response.message,
							new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
						@Override
						public float getPrefWidth() {
							// Wrap width follows the table's width, so long messages break inside
							// the table.
							return prizesTable.getWidth() * 0.9f;
						}
					};
					msgLbl.setAlignment(Align.center);
					msgLbl.setWrap(true);
					prizesTable.center().addActor(msgLbl);
					return;
				}
				try {
					// A missing prizes, tournament_id, time_left, bet, power_dices or
					// tournament_name key throws JSONException to the outer catch, which shows a
					// generic connection message.
					org.json.JSONArray prizeList = response.json.getJSONArray("prizes");
					int prizeN = prizeList.length();
					int[] prizes = new int[prizeN];

					// Prizes keep server order; the podium reads indexes 0 to 2, so it needs at
					// least three entries.
					for (int i = 0; i < prizeN; i++) {
						prizes[i] = prizeList.getJSONObject(i).getInt("prize");
					}

					// time_left is in seconds and becomes an absolute deadline in milliseconds.
					// For example, time_left 90 gives now + 90000. The field endTime holds
					// this deadline, and render counts down to it.
					tournament = new TournamentGame(game,
							response.json.getString("tournament_id"),
							System.currentTimeMillis() + response.json.getLong("time_left") * 1000, response.json.getInt("bet"),
							prizes, response.json.getInt("power_dices") == 1, classname);
					// previous tournament class
					if (!response.json.isNull("prev_tourn_class"))
					{
						// prevClass is what the back button passes to startTournament, so it holds
						// the previous class name here.
						tournament.prevClass = response.json.getString("prev_tourn_class");
						backButton.setVisible(true);
					}else
						backButton.setVisible(false);
					// next tournament class
					if (!response.json.isNull("next_tourn_class"))
					{
						// nextClass is what the next button passes to startTournament, so it
						// holds the next class name here.
						tournament.nextClass = response.json.getString("next_tourn_class");
						nextButton.setVisible(true);
					}else
						nextButton.setVisible(false);
					// Without prize_places startPrize becomes -1: the awards header is skipped, i
					// never equals -1 so the pretenders header is never added, and i >= -1 makes
					// every row white.
					int startPrize;
					try {
						startPrize = response.json.getInt("prize_places");
					} catch (org.json.JSONException e) {
						GameUtils.logDebug("prize place: " + e.getMessage());
						startPrize = -1;
					}
					try {
						prizesTable.clear();
						int myPlace = 0;
						org.json.JSONArray records = response.json.getJSONArray("records");

						// The awards header appears only when there are prize places and at least
						// one record.
						if (startPrize != -1 && records.length() > 0)
							prizesTable.addActor(new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.awardsTab),
									new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, com.badlogic.gdx.graphics.Color.GOLD)));

						for (int i = 0; i < records.length(); i++) {
							// With startPrize 3, rows 0 to 2 are gold and the pretenders header
							// goes before row 3. With startPrize 0, the awards header is followed
							// at once by the pretenders header and every row is white.
							if (i == startPrize)
								prizesTable.addActor(new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.pretendersTab),
										new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, com.badlogic.gdx.graphics.Color.WHITE)));

							// Gold marks prize places; ResultRow replaces the colour with green on
							// the player's own row.
							com.badlogic.gdx.graphics.Color textColor = i >= startPrize ? com.badlogic.gdx.graphics.Color.WHITE : com.badlogic.gdx.graphics.Color.GOLD;

							org.json.JSONObject rec = records.getJSONObject(i);

							final ResultRow dataRow = new ResultRow(rec.getInt("position"), rec.getString("name")
									, rec.getInt("scores"), rec.getString("user_id"), textColor);

							prizesTable.bottom().addActor(dataRow);

							if (dataRow.isSelf) {
								// myPlace stays 0 when no row belongs to the player. It counts the
								// headers too, as it indexes the table's children.
								myPlace = prizesTable.getChildren().size - 1;
							}
						}

						// scroll to the player's own row
						if (prizesTable.getChildren().size > 0) {
							// Layout runs first so the children have positions; without it
							// scrollTo would read coordinates from before the rows were added.
							prizeScrollPane.layout();
							// Passing the row's height makes the pane scroll until the whole row
							// is visible; with myPlace 0 it targets the first child.
							prizeScrollPane.scrollTo(0, prizesTable.getChildren().get(myPlace).getY(),
									0, prizesTable.getChildren().get(myPlace).getHeight());
						}
					} catch (Exception e) {
						GameUtils.logDebug(e.getMessage());
					}

					titleLabel.setText(response.json.getString("tournament_name"));
					// Set right away so the countdown shows before render's first once-a-second
					// update.
					timeLabel.setText(LocalizedText.text(UiStrings.timeLeftLabel) + ": "
							+ GameUtils.formatDuration(tournament.endTime
									- System.currentTimeMillis()));
					poolLabel.setText(LocalizedText.text(UiStrings.betLabel) + ": "
							+ GameUtils.formatGrouped(tournament.bet, 3));

					powerLabel.setText(LocalizedText.text(UiStrings.powerDiceText) + " " + (tournament.isPowerDice() ? "ON" : "OFF"));

					try {
						// A tournament_prize of 1 starts a separate prize request; a missing key
						// is only logged.
						if (response.json.getInt("tournament_prize") == 1) {
							ServerApi.fetchTournamentPrize();
						}
					} catch (org.json.JSONException e) {
						GameUtils.logDebug(e.getMessage());
					}
				} catch (org.json.JSONException e) {
					prizesTable.clearChildren();
					// Uses entry 2 of the connection error messages and wraps at 80% of the table
					// width.
					com.badlogic.gdx.scenes.scene2d.ui.Label msgLbl = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.textAt(UiStrings.connectionErrorMessages, 2),
							new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
						@Override
						public float getPrefWidth() {
							return prizesTable.getWidth() * 0.8f;
						}
					};
					msgLbl.setAlignment(Align.center);
					msgLbl.setWrap(true);
					prizesTable.addActor(msgLbl);
					GameUtils.logDebug(e.getMessage());
				}
			}
		});
	}

	/**
	 * Creates every widget without adding any to the stage; layoutWidgets reads their sizes, so
	 * this must run first, as the constructor does.
	 */
	public void buildWidgets() {
		header = new ZonePanel(getSelf());

		// Both navigation buttons share this style.
		final com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle tourneernavStyle = new com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle();
		tourneernavStyle.up = game.assets.tourneerPlate;
		tourneernavStyle.font = game.assets.fontBig;
		tourneernavStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;

		backButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton("<< " + LocalizedText.text(UiStrings.prevButton), tourneernavStyle) {
			@Override
			public void draw(Batch batch, float alpha) {
				// drawn a second time while pressed
				if (isPressed())
					super.draw(batch, alpha);
				super.draw(batch, alpha);
			}
		};

		backButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (requestPending)
					return;
				SoundManager.playClick();
				if (tournament != null) {
					startTournament(tournament.prevClass);
				}
			}
		});
		// Hidden until a response names a previous class.
		backButton.setVisible(false);

		nextButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(LocalizedText.text(UiStrings.nextButton) + " >>", tourneernavStyle) {
			@Override
			public void draw(Batch batch, float alpha) {
				// drawn a second time while pressed
				if (isPressed())
					super.draw(batch, alpha);
				super.draw(batch, alpha);
			}
		};

		nextButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (requestPending)
					return;
				SoundManager.playClick();
				if (tournament != null) {
					startTournament(tournament.nextClass);
				}
			}
		});
		nextButton.setVisible(false);

		// play button
		ToggleButton.ToggleStyle playBtnStyle = new ToggleButton.ToggleStyle();
		playBtnStyle.up = game.assets.redButtons[2][0];
		playBtnStyle.down = game.assets.redButtons[2][1];
		playBtnStyle.disabled = game.assets.greyButtons[2][0];
		playBtnStyle.checkedBackground = game.assets.greyButtons[2][1];
		playBtnStyle.font = game.assets.fontBig;
		playBtnStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;
		// A copy of white at 70% alpha, so the shared white Color constant is left unchanged.
		playBtnStyle.disabledFontColor = new com.badlogic.gdx.graphics.Color(playBtnStyle.fontColor);
		playBtnStyle.disabledFontColor.a = 0.7f;

		playButton = new ToggleButton(LocalizedText.text(UiStrings.startGameButton), playBtnStyle);

		playButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				if (requestPending)
					return;

				// The checks run in this order, and each one returns with a popup. requestPending is
				// set only after all of them pass, so a refused click never locks the screen.
				if (tournament == null) {
					SoundManager.playEffect(SoundManager.wrongClickIndex);
					PopupDialog.showDialog(getSelf(), true, LocalizedText.text(UiStrings.errorTitle),
							LocalizedText.text(UiStrings.connectionErrorMessages[0]),
							null, PopupDialog.DialogType.ERROR, null, null);
					return;
				}

				// render disables the button once the countdown reaches zero.
				if (playButton.isDisabled()) {
					SoundManager.playEffect(SoundManager.wrongClickIndex);
					PopupDialog.showDialog(getSelf(), true, LocalizedText.text(UiStrings.errorTitle),
							LocalizedText.text(UiStrings.tournamentEndedMessage),
							null, PopupDialog.DialogType.ERROR, null, null);
					return;
				}

				// The player needs at least the tournament's bet in chips.
				if (Wallet.getInstance().getChips() < tournament.getBet()) {
					SoundManager.playEffect(SoundManager.wrongClickIndex);
					PopupDialog.showDialog(getSelf(), true, LocalizedText.text(UiStrings.warningTitle),
							LocalizedText.text(UiStrings.noChipsMessage),
							null, PopupDialog.DialogType.NO_CHIPS, null, null);
					return;
				}

				SoundManager.playClick();
				requestPending = true;

				ServerApi.acceptTournament(tournament.name, new ResponseCallback() {
					@Override
					public void onResponse(final ServerResponse response) {
						GameUtils.logDebug(response.json.toString());
						// The screen switches only on success, but requestPending is cleared on every
						// response so the player can retry.
						if (response.status == ResponseStatus.VALID_SUCCESS)
							switchTo(new GameScreen(game, tournament));
						requestPending = false;
					}
				});
			}
		});

		// Draws the cup image at its own size at the group's position, then the three prize
		// amounts over it, each with a scaled chip icon.
		prizeView = new com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup() {
			@Override
			public float getPrefHeight() {
				// Cup height plus one and a half text lines, used when positioning the scroll pane
				// below.
				return game.assets.tourneerCupImg.getMinHeight() + game.assets.fontBig.getLineHeight() *1.5f;
			}

			@Override
			public void draw(Batch batch, float alpha) {
				batch.draw(game.assets.tourneerCupImg.getRegion(), getX()
						, getY(), getOriginX(), getOriginY(),
						game.assets.tourneerCupImg.getMinWidth(), game.assets.tourneerCupImg.getMinHeight(),
						getScaleX(), getScaleY(), getRotation());
				super.draw(batch, alpha);
				if (tournament != null) {
					// The font is a shared asset, so its colour is saved here and restored after
					// the prizes are drawn.
					com.badlogic.gdx.graphics.Color saveColor = game.assets.fontBig.getColor();

					float x1 = getX(),
							y1 = getY() + 270;
					game.assets.fontBig.setColor(com.badlogic.gdx.graphics.Color.WHITE);

					// Each prize is centred in one third of the width: prizes[1] on the left,
					// prizes[0] in the middle, prizes[2] on the right.
					GlyphLayout layout = game.assets.fontBig.draw(batch, GameUtils.formatGrouped(tournament.prizes[1], 3),
							x1, y1, getWidth() / 3, Align.center, false);
					// The column centre plus half the text width is the text's right edge, where
					// the chip goes, vertically centred on the line at 0.75 scale. Example: width
					// 600 and text 80 wide put the chip at x1 + 140.
					batch.draw(game.assets.betChip, x1 + getWidth()/6 + layout.width/2
							, y1 +
									(game.assets.fontBig.getLineHeight() - game.assets.betChip.getRegionHeight() * 0.75f )/2,
							0, 0, game.assets.betChip.getRegionWidth(),
							game.assets.betChip.getRegionHeight(),
							0.75f,
							0.75f,
							0);

					x1 = getX() + getWidth() / 3f;
					y1 = getY() + 250;
					layout = game.assets.fontBig.draw(batch, GameUtils.formatGrouped(tournament.prizes[0], 3),
							x1, y1, getWidth() / 3, Align.center, false);
					batch.draw(game.assets.betChip, x1 + getWidth()/6 + layout.width/2
							, y1 +
									(game.assets.fontBig.getLineHeight() - game.assets.betChip.getRegionHeight() * 0.75f )/2,
							0, 0, game.assets.betChip.getRegionWidth(),
							game.assets.betChip.getRegionHeight(),
							0.75f,
							0.75f,
							0);


					x1 =  getX() + getWidth() * 2f / 3f;
					y1 = getY() + 265;
					layout = game.assets.fontBig.draw(batch, GameUtils.formatGrouped(tournament.prizes[2], 3),
							x1, y1, getWidth() / 3, Align.center, false);
					batch.draw(game.assets.betChip, x1 + getWidth()/6 + layout.width/2
							, y1 +
									(game.assets.fontBig.getLineHeight() - game.assets.betChip.getRegionHeight() * 0.75f )/2,
							0, 0, game.assets.betChip.getRegionWidth(),
							game.assets.betChip.getRegionHeight(),
							0.75f,
							0.75f,
							0);

					game.assets.fontBig.setColor(saveColor);
				}
			}

			@Override
			public float getPrefWidth() {
				return game.assets.tourneerCupImg.getMinWidth();
			}
		};
		// Sizes the group to its preferred width and height so layoutWidgets can centre it.
		prizeView.pack();

		titleLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.loadingText),
				new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE));
		titleLabel.setAlignment(Align.center);
		timeLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.timeLeftLabel) + ": ---",
				new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, com.badlogic.gdx.graphics.Color.WHITE));
		timeLabel.setAlignment(Align.center);
		poolLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.betLabel) + ": ---",
				new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, com.badlogic.gdx.graphics.Color.WHITE)) {
			// Computed after the Label constructor has sized the label to its text, so the chip
			// matches the text height.
			float chipscale = this.getHeight() / game.assets.betChip.getRegionHeight();

			@Override
			public void draw(Batch batch, float alpha) {
				super.draw(batch, alpha);
				if (tournament == null)
					return;
				// The chip sits just past the label's right edge, centred vertically.
				batch.draw(game.assets.betChip, getX(Align.right),
						getY(Align.center) - game.assets.betChip.getRegionHeight() * chipscale/2, 0, 0,
						game.assets.betChip.getRegionWidth(),
						game.assets.betChip.getRegionHeight(), chipscale, chipscale, 0);
			}
		};
		poolLabel.setAlignment(Align.center);
		powerLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.powerDiceText) + ": ---",
				new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, com.badlogic.gdx.graphics.Color.WHITE));
		powerLabel.setAlignment(Align.center);

		prizesTable = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup();
		// Children are shown last to first.
		prizesTable.reverse();
		prizesTable.padTop(20);

		prizeScrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(prizesTable) {
			// The background texture is chosen by height: tourneerTable when the pane is shorter
			// than that texture, resultTable otherwise.
			private TextureRegion bg = game.assets.resultTable;

			@Override
			public void setHeight(float height) {
				super.setHeight(height);
				if (height < game.assets.tourneerTable.getRegionHeight())
					bg = game.assets.tourneerTable;
				else
					bg = game.assets.resultTable;
			}

			@Override
			public void draw(Batch batch, float alpha) {
				// The background extends 30 units below and above the pane and is centred on it
				// horizontally.
				batch.draw(bg, getX(Align.center) - bg.getRegionWidth()/2f,
						getY() - 30, bg.getRegionWidth(), 60 + getHeight());
				super.draw(batch, alpha);
			}
		};
		prizeScrollPane.setWidth(game.assets.tourneerTable.getRegionWidth());
		// This starting height feeds the 10% term in layoutWidgets' height formula.
		prizeScrollPane.setHeight(game.assets.tourneerTable.getRegionHeight() * 0.77f);


		spinner = new FrameAnimImage(game);
		spinner.setScale(1.5f);

		// The spinner covers the pane's width and 80% of its height before the 1.5 scale.
		spinner.setSize(prizeScrollPane.getWidth(), prizeScrollPane.getHeight() * 0.8f);
	}

	/**
	 * Each widget is placed relative to ones already placed. playButton comes before
	 * buttonsHolder, and tableHeader before prizeView. Both buttonsHolder and prizeView must be
	 * positioned before the scroll pane's height can be worked out.
	 */
	public void layoutWidgets() {
		com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup tableHeader = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup();
		// As with prizesTable, the labels are shown last to first.
		tableHeader.reverse();
		tableHeader.addActor(titleLabel);
		tableHeader.addActor(timeLabel);
		tableHeader.addActor(powerLabel);
		tableHeader.addActor(poolLabel);
		tableHeader.pack();
		// Centred horizontally, with its bottom edge at the header's height.
		tableHeader.setPosition((DESIGN_WIDTH - tableHeader.getWidth()) / 2, header.getHeight());

		playButton.setPosition(DESIGN_WIDTH * 0.5f - playButton.getWidth()/2, DESIGN_HEIGHT - playButton.getHeight() * 1.2f);

		com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup buttonsHolder = new com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup();
		buttonsHolder.setWidth(prizeScrollPane.getWidth() + 10);
		buttonsHolder.setHeight(backButton.getHeight());
		// The gap equals the leftover width, which pushes the two buttons to opposite ends.
		// Example: width 510 and two 150-wide buttons give a 210 gap.
		buttonsHolder.space(buttonsHolder.getWidth() - backButton.getWidth() - nextButton.getWidth());

		buttonsHolder.addActor(backButton);
		buttonsHolder.addActor(nextButton);

		// Centred, with its top 5 units below the play button's bottom edge.
		buttonsHolder.setPosition((DESIGN_WIDTH - buttonsHolder.getWidth()) / 2, playButton.getY(Align.bottom) - buttonsHolder.getHeight() - 5);

		// Starts at 80% of the header group's height, so the two overlap slightly.
		prizeView.setPosition((DESIGN_WIDTH - prizeView.getWidth()) / 2, tableHeader.getY() + tableHeader.getHeight() * 0.8f);

		// The pane gets the gap between the top of prizeView and the button row. From that gap, 45
		// units and a tenth of the pane's previous height are subtracted.
		float prizeScrollPaneHeight = buttonsHolder.getY() - prizeScrollPane.getHeight() * 0.1f - 45
				- (prizeView.getY() + prizeView.getPrefHeight());
		prizeScrollPane.setHeight(prizeScrollPaneHeight);

		// The pane's top ends up a tenth of its new height below the button row: with height 315
		// and buttons at 1000, the top is at 968.5.
		prizeScrollPane.setPosition((DESIGN_WIDTH - prizeScrollPane.getWidth())/2, buttonsHolder.getY() - prizeScrollPane.getHeight() * 1.1f);

		// Actors draw in the order added, so the play button is drawn last.
		stage.addActor(header);
		stage.addActor(tableHeader);
		stage.addActor(prizeView);
		stage.addActor(prizeScrollPane);
		stage.addActor(buttonsHolder);
		stage.addActor(playButton);
	}

	public TournamentScreen(BaseScreen parent, FarkleGame game, final String classname) {
		super(game);
		// Kept for onBack.
		parentScreen = parent;
		buildWidgets();
		layoutWidgets();

		startTournament(classname);
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		elapsed += delta;

		if (elapsed > 1 && tournament != null) {
			elapsed = 0;
			// Clamped at zero, so a deadline 1500 ms in the past yields 0, which disables play and
			// shows a zero duration.
			long timeDiff = Math.max(tournament.endTime - System.currentTimeMillis(), 0L);

			playButton.setDisabled(timeDiff == 0);
			timeLabel.setText(LocalizedText.text(UiStrings.timeLeftLabel) + ": " + GameUtils.formatDuration(timeDiff));
		}
	}

	/**
	 * One leaderboard line: position and name on the left, grouped score on the right, over a
	 * strip texture.
	 */
	class ResultRow extends com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup {
		private com.badlogic.gdx.scenes.scene2d.ui.Label nameLabel;
		private com.badlogic.gdx.scenes.scene2d.ui.Label scoreLabel;
		boolean isSelf;
		public ResultRow(int pos, String name, int scores, String userID, com.badlogic.gdx.graphics.Color textColor) {
			// A row is the player's own when its user_id equals the stored internalID preference;
			// such rows are drawn green.
			isSelf = userID.equals(GamePrefs.getString("internalID"));
			textColor = isSelf ? com.badlogic.gdx.graphics.Color.GREEN : textColor;

			com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle textLabelStyle = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontSmall, textColor);

			scoreLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(GameUtils.formatGrouped(scores, 3),
					textLabelStyle);
			scoreLabel.setAlignment(Align.right);

			nameLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(pos + ". " + name, textLabelStyle) {
				@Override
				public float getPrefWidth() {
					// The name gets the row width minus 110% of the score's width, so ellipsis
					// cuts long names before they reach the score. Example: row 450 and score 100
					// give 340.
					return ResultRow.this.getPrefWidth() - scoreLabel.getWidth() * 1.1f;
				}
			};
			nameLabel.setAlignment(Align.left);
			nameLabel.setEllipsis(true);
			addActor(nameLabel);
			addActor(scoreLabel);
		}

		@Override
		public float getPrefWidth() {
			// Rows are 90% of the table texture's width.
			return game.assets.tourneerTable.getRegionWidth() * 0.9f;
		}

		@Override
		public float getPrefHeight() {
			return nameLabel.getHeight();
		}
		@Override
		public void draw(Batch batch, float alpha) {
			// The strip is drawn at its own size, with a third of its height rising above the
			// row's top edge.
			batch.draw(game.assets.tourneerTableStrip, getX(), getY() + getHeight()
					- game.assets.tourneerTableStrip.getRegionHeight() * 0.67f);
			super.draw(batch, alpha);
		}
	}

	@Override
	public boolean onBack() {
		SoundManager.playClick();
		// Returns to the parent screen, or to a new main menu when no parent was given.
		switchTo(parentScreen == null ? new MainMenuScreen(game) : parentScreen);
		return false;
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.TOURNAMENT_SCREEN;
	}

	@Override
	public void drawScene(Batch batch) {
		// Blending is off while the full-screen background is drawn and is turned back on so later
		// drawing blends.
		batch.disableBlending();
		batch.draw(game.assets.resultBg, 0f, 0f, DESIGN_WIDTH,
				DESIGN_HEIGHT);

		batch.enableBlending();
	}

	@Override
	public void show() {
		super.show();
		// When the screen is shown again, the header zones are reset and the loaded tournament's
		// applyProfile is called with the game.
		if (header != null)
			header.resetZones();
		if (tournament != null)
			tournament.applyProfile(game);
	}
}
