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
import java.util.HashMap;

public class TournamentScreen extends BaseScreen {
	private ToggleButton playButton;
	private g.a.a.y.a.k.a0 diceView;

	private g.a.a.y.a.k.m_2 prizeScrollPane;
	private g.a.a.y.a.k.j_2 titleLabel, timeLabel, poolLabel, powerLabel;
	private g.a.a.y.a.k.y prizesTable;
	private FrameAnimImage prizesBackDraw;
	float elapsed;
	private TournamentGame selectedData;
	private g.a.a.y.a.k.s_2 backButton, nextButton;
	private boolean serverReqOn;

	private void startTournament(final String classname) {
		if (game.gameScreen != null) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("class",classname);
			game.gameScreen.logEvent("pre_tournament", m, false);
		}
		prizesTable.d0();
		prizesTable.T1().u1(prizesBackDraw);
		serverReqOn = true;
		// serverReqOn stays true from here until the callback runs, whatever the outcome. The
		// prev, next and play listeners ignore clicks while it is set, so only one request is in
		// flight at a time.
		ServerApi.fetchTournamentInfo(classname, new ResponseCallback() {

			@Override
			public void onResponse(ServerResponse response) {
				serverReqOn = false;
				// A non-success status shows the server's own message text. A parse failure
				// further down falls to the catch at the end, which shows connection error message
				// index 2 instead.
				if (response.status != ResponseStatus.VALID_SUCCESS) {
					prizesTable.z1();
					g.a.a.y.a.k.j_2 msgLbl = new g.a.a.y.a.k.j_2(response.message,
							new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
						@Override
						public float u() {
							return prizesTable.A0() * 0.9f;
						}
					};
					msgLbl.C1(1);
					msgLbl.L1(true);
					prizesTable.T1().u1(msgLbl);
					return;
				}
				try {
					t.a.a.a _prizes = response.json.d("prizes");
					int prizeN = _prizes.e();
					int[] prizes = new int[prizeN];

					for (int i = 0; i < prizeN; i++) {
						prizes[i] = _prizes.b(i).c("prize");
					}

					// time_left is in seconds and becomes an absolute deadline in milliseconds.
					// For example, time_left 90 gives now + 90000. The field named startTime holds
					// this deadline, and render counts down to it.
					selectedData = new TournamentGame(game,
							response.json.g("tournament_id"),
							System.currentTimeMillis() + response.json.f("time_left") * 1000, response.json.c("bet"),
							prizes, response.json.c("power_dices") == 1, classname);
					// previous tournament class
					if (!response.json.i("prev_tourn_class"))
					{
						// roundName is what the back button passes to startTournament, so it holds
						// the previous class name here.
						selectedData.roundName = response.json.g("prev_tourn_class");
						backButton.l1(true);
					}else
						backButton.l1(false);
					// next tournament class
					if (!response.json.i("next_tourn_class"))
					{
						// tournamentId is what the next button passes to startTournament, so it
						// holds the next class name here.
						selectedData.tournamentId = response.json.g("next_tourn_class");
						nextButton.l1(true);
					}else
						nextButton.l1(false);
					// prize_places is optional. When it is missing, startPrize is -1, neither
					// section header is added, and every row gets the same colour, because i >= -1
					// always holds.
					int startPrize;
					try {
						startPrize = response.json.c("prize_places");
					} catch (t.a.a.b_2 e) {
						GameUtils.logDebug("prize place: " + e.getMessage());
						startPrize = -1;
					}
					// Any failure while listing records is only logged, so the title, time, bet
					// and power labels below are still updated.
					try {
						prizesTable.d0();
						int myPlace = 0;
						t.a.a.a records = response.json.d("records");

						// Worked example: with prize_places 3, rows 0 to 2 follow the awards
						// header in colour u. The pretenders header goes in before row 3, and rows
						// from 3 on use colour a. With prize_places 0, both headers come before
						// the first row.
						if (startPrize != -1 && records.e() > 0)
							prizesTable.u1(new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.awardsTab),
									new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, g.a.a.v.b_2.u)));

						for (int i = 0; i < records.e(); i++) {
							if (i == startPrize)
								prizesTable.u1(new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.pretendersTab),
										new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, g.a.a.v.b_2.a)));

							g.a.a.v.b_2 textColor = i >= startPrize ? g.a.a.v.b_2.a : g.a.a.v.b_2.u;

							t.a.a.d_2 rec = records.b(i);

							final ResultRow dataRow = new ResultRow(rec.c("position"), rec.g("name")
									, rec.c("scores"), rec.g("user_id"), textColor);

							prizesTable.S1().u1(dataRow);

							if (dataRow.isSelf) {
								// myPlace stays 0 when no row belongs to the player.
								myPlace = i;
							}
						}

						// scroll to the player's own row
						if (prizesTable.F1().c > 0) {
							prizeScrollPane.P1();
							prizeScrollPane.g2(0, ((g.a.a.y.a.b_2) prizesTable.F1().get(myPlace)).D0(),
									0, ((g.a.a.y.a.b_2) prizesTable.F1().get(myPlace)).o0());
						}
					} catch (Exception e) {
						GameUtils.logDebug(e.getMessage());
					}

					titleLabel.K1(response.json.g("tournament_name"));
					timeLabel.K1(LocalizedText.nextText(UiStrings.timeLeftLabel) + ": "
							+ GameUtils.formatDuration(selectedData.startTime
									- System.currentTimeMillis()));
					poolLabel.K1(LocalizedText.nextText(UiStrings.betLabel) + ": "
							+ GameUtils.formatGrouped(selectedData.bet, 3));

					powerLabel.K1(LocalizedText.nextText(UiStrings.powerDiceText) + " " + (selectedData.isPowerDice() ? "ON" : "OFF"));

					try {
						// A missing tournament_prize field is only logged and does not count as a
						// parse failure.
						if (response.json.c("tournament_prize") == 1) {
							ServerApi.fetchTournamentPrize();
						}
					} catch (t.a.a.b_2 e) {
						GameUtils.logDebug(e.getMessage());
					}
				} catch (t.a.a.b_2 e) {
					prizesTable.z1();
					g.a.a.y.a.k.j_2 msgLbl = new g.a.a.y.a.k.j_2(LocalizedText.nextTextAt(UiStrings.connectionErrorMessages, 2),
							new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
						@Override
						public float u() {
							return prizesTable.A0() * 0.8f;
						}
					};
					msgLbl.C1(1);
					msgLbl.L1(true);
					prizesTable.u1(msgLbl);
					GameUtils.logDebug(e.getMessage());
				}
			}
		});
	}

	@Override
	public void buildWidgets() {
		loginPopup = new ZonePanel(getSelf());

		final g.a.a.y.a.k.s_2.a tourneernavStyle = new g.a.a.y.a.k.s_2.a();
		tourneernavStyle.a = game.sessionManager.tourneerPlate;
		tourneernavStyle.p = game.sessionManager.fontBig;
		tourneernavStyle.q = g.a.a.v.b_2.a;

		backButton = new g.a.a.y.a.k.s_2("<< " + LocalizedText.nextText(UiStrings.prevButton), tourneernavStyle) {
			@Override
			public void i0(Batch batch, float alpha) {
				// drawn a second time while pressed
				if (t2())
					super.i0(batch, alpha);
				super.i0(batch, alpha);
			}
		};

		backButton.b0(new g.a.a.y.a.l.d_2() {
			@Override
			public void l(g.a.a.y.a.f_2 event, float x, float y) {
				// Clicks during a pending request are dropped.
				if (serverReqOn)
					return;
				SoundManager.playClick();
				if (selectedData != null) {
					startTournament(selectedData.roundName);
				}
			}
		});
		backButton.l1(false);

		nextButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.nextButton) + " >>", tourneernavStyle) {
			@Override
			public void i0(Batch batch, float alpha) {
				// drawn a second time while pressed
				if (t2())
					super.i0(batch, alpha);
				super.i0(batch, alpha);
			}
		};

		nextButton.b0(new g.a.a.y.a.l.d_2() {
			@Override
			public void l(g.a.a.y.a.f_2 event, float x, float y) {
				if (serverReqOn)
					return;
				SoundManager.playClick();
				if (selectedData != null) {
					startTournament(selectedData.tournamentId);
				}
			}
		});
		nextButton.l1(false);

		// play button
		ToggleButton.ToggleStyle playBtnStyle = new ToggleButton.ToggleStyle();
		playBtnStyle.a = game.sessionManager.redButtons[2][0];
		playBtnStyle.b = game.sessionManager.redButtons[2][1];
		playBtnStyle.e = game.sessionManager.greyButtons[2][0];
		playBtnStyle.z = game.sessionManager.greyButtons[2][1];
		playBtnStyle.p = game.sessionManager.fontBig;
		playBtnStyle.q = g.a.a.v.b_2.a;
		playBtnStyle.u = new g.a.a.v.b_2(playBtnStyle.q);
		playBtnStyle.u.M = 0.7f;

		playButton = new ToggleButton(LocalizedText.nextText(UiStrings.startGameButton), playBtnStyle);

		playButton.b0(new g.a.a.y.a.l.d_2() {
			@Override
			public void l(g.a.a.y.a.f_2 event, float x, float y) {
				if (serverReqOn)
					return;

				// The checks run in this order, and each one returns with a popup. serverReqOn is
				// set only after all of them pass, so a refused click never locks the screen.
				if (selectedData == null) {
					SoundManager.playEffect(SoundManager.wrongClickIndex);
					PopupDialog.showPopup(getSelf(), true, LocalizedText.nextText(UiStrings.errorTitle),
							LocalizedText.nextText(UiStrings.connectionErrorMessages[0]),
							null, PopupDialog.DialogType.ERROR, null, null);
					return;
				}

				if (playButton.r2()) {
					SoundManager.playEffect(SoundManager.wrongClickIndex);
					PopupDialog.showPopup(getSelf(), true, LocalizedText.nextText(UiStrings.errorTitle),
							LocalizedText.nextText(UiStrings.tournamentEndedMessage),
							null, PopupDialog.DialogType.ERROR, null, null);
					return;
				}

				if (Wallet.getInstance().getChips() < selectedData.getBet()) {
					SoundManager.playEffect(SoundManager.wrongClickIndex);
					PopupDialog.showPopup(getSelf(), true, LocalizedText.nextText(UiStrings.warningTitle),
							LocalizedText.nextText(UiStrings.noChipsMessage),
							null, PopupDialog.DialogType.NO_CHIPS, null, null);
					return;
				}

				SoundManager.playClick();
				serverReqOn = true;

				ServerApi.acceptTournament(selectedData.name, new ResponseCallback() {
					@Override
					public void onResponse(final ServerResponse response) {
						GameUtils.logDebug(response.json.toString());
						// The screen switches only on success, but serverReqOn is cleared on every
						// response so the player can retry.
						if (response.status == ResponseStatus.VALID_SUCCESS)
							switchTo(new GameScreen(game, selectedData));
						serverReqOn = false;
					}
				});
			}
		});

		diceView = new g.a.a.y.a.k.a0() {
			@Override
			public float G() {
				return game.sessionManager.tourneerCupImg.h() + game.sessionManager.fontBig.h() *1.5f;
			}

			@Override
			public void i0(Batch batch, float alpha) {
				batch.draw(game.sessionManager.tourneerCupImg.e(), B0()
						, D0(), r0(), s0(),
						game.sessionManager.tourneerCupImg.b(), game.sessionManager.tourneerCupImg.h(),
						v0(), w0(), u0());
				super.i0(batch, alpha);
				// This needs at least three prizes, because indices 0, 1 and 2 are all read. Prize
				// 0 sits in the middle third, prize 1 in the left third and prize 2 in the right
				// third, each at its own height.
				if (selectedData != null) {
					g.a.a.v.b_2 saveColor = game.sessionManager.fontBig.D();

					float x1 = B0(),
							y1 = D0() + 270;
					game.sessionManager.fontBig.F(g.a.a.v.b_2.a);

					GlyphLayout rt = game.sessionManager.fontBig.b(batch, GameUtils.formatGrouped(selectedData.prizes[1], 3),
							x1, y1, A0() / 3, 1, false);
					// The chip is drawn at 0.75 scale just right of the centred text, and is
					// vertically centred against one line of fontBig.
					batch.draw(game.sessionManager.betChip, x1 + A0()/6 + rt.width/2
							, y1 +
									(game.sessionManager.fontBig.h() - game.sessionManager.betChip.getRegionHeight() * 0.75f )/2,
							0, 0, game.sessionManager.betChip.getRegionWidth(),
							game.sessionManager.betChip.getRegionHeight(),
							0.75f,
							0.75f,
							0);

					x1 = B0() + A0() / 3f;
					y1 = D0() + 250;
					rt = game.sessionManager.fontBig.b(batch, GameUtils.formatGrouped(selectedData.prizes[0], 3),
							x1, y1, A0() / 3, 1, false);
					batch.draw(game.sessionManager.betChip, x1 + A0()/6 + rt.width/2
							, y1 +
									(game.sessionManager.fontBig.h() - game.sessionManager.betChip.getRegionHeight() * 0.75f )/2,
							0, 0, game.sessionManager.betChip.getRegionWidth(),
							game.sessionManager.betChip.getRegionHeight(),
							0.75f,
							0.75f,
							0);


					x1 =  B0() + A0() * 2f / 3f;
					y1 = D0() + 265;
					rt = game.sessionManager.fontBig.b(batch, GameUtils.formatGrouped(selectedData.prizes[2], 3),
							x1, y1, A0() / 3, 1, false);
					batch.draw(game.sessionManager.betChip, x1 + A0()/6 + rt.width/2
							, y1 +
									(game.sessionManager.fontBig.h() - game.sessionManager.betChip.getRegionHeight() * 0.75f )/2,
							0, 0, game.sessionManager.betChip.getRegionWidth(),
							game.sessionManager.betChip.getRegionHeight(),
							0.75f,
							0.75f,
							0);

					game.sessionManager.fontBig.F(saveColor);
				}
			}

			@Override
			public float u() {
				return game.sessionManager.tourneerCupImg.b();
			}
		};
		diceView.Q1();

		titleLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.loadingText),
				new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a));
		titleLabel.C1(1);
		timeLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.timeLeftLabel) + ": ---",
				new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, g.a.a.v.b_2.a));
		timeLabel.C1(1);
		poolLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.betLabel) + ": ---",
				new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, g.a.a.v.b_2.a)) {
			float chipscale = this.o0() / game.sessionManager.betChip.getRegionHeight();

			@Override
			public void i0(Batch batch, float alpha) {
				super.i0(batch, alpha);
				if (selectedData == null)
					return;
				batch.draw(game.sessionManager.betChip, C0(16),
						E0(1) - game.sessionManager.betChip.getRegionHeight() * chipscale/2, 0, 0,
						game.sessionManager.betChip.getRegionWidth(),
						game.sessionManager.betChip.getRegionHeight(), chipscale, chipscale, 0);
			}
		};
		poolLabel.C1(1);
		powerLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.powerDiceText) + ": ---",
				new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, g.a.a.v.b_2.a));
		powerLabel.C1(1);

		prizesTable = new g.a.a.y.a.k.y();
		prizesTable.e2();
		prizesTable.d2(20);

		prizeScrollPane = new g.a.a.y.a.k.m_2(prizesTable) {
			private TextureRegion bg = game.sessionManager.resultTable;

			@Override
			public void Y0(float height) {
				super.Y0(height);
				// The background swaps to tourneerTable whenever the pane is shorter than that
				// region. The initial height below, 0.77 of it, therefore starts with
				// tourneerTable.
				if (height < game.sessionManager.tourneerTable.getRegionHeight())
					bg = game.sessionManager.tourneerTable;
				else
					bg = game.sessionManager.resultTable;
			}

			@Override
			public void i0(Batch batch, float alpha) {
				// The background extends 30 units past the pane at the bottom and at the top,
				// giving 60 + height in total.
				batch.draw(bg, C0(1) - bg.getRegionWidth()/2f,
						D0() - 30, bg.getRegionWidth(), 60 + o0());
				super.i0(batch, alpha);
			}
		};
		prizeScrollPane.m1(game.sessionManager.tourneerTable.getRegionWidth());
		prizeScrollPane.Y0(game.sessionManager.tourneerTable.getRegionHeight() * 0.77f);


		prizesBackDraw = new FrameAnimImage(game);
		prizesBackDraw.f1(1.5f);

		// This reads the pane's size, so it must come after the pane is sized above.
		prizesBackDraw.h1(prizeScrollPane.A0(), prizeScrollPane.o0() * 0.8f);
	}

	/**
	 * Each widget is placed relative to ones already placed. playButton comes before
	 * buttonsHolder, and tableHeader before diceView. Both buttonsHolder and diceView must be
	 * positioned before the scroll pane's height can be worked out.
	 */
	public void layoutWidgets() {
		g.a.a.y.a.k.y tableHeader = new g.a.a.y.a.k.y();
		tableHeader.e2();
		tableHeader.u1(titleLabel);
		tableHeader.u1(timeLabel);
		tableHeader.u1(powerLabel);
		tableHeader.u1(poolLabel);
		tableHeader.Q1();
		tableHeader.c1((DESIGN_HEIGHT - tableHeader.A0()) / 2, loginPopup.o0());

		playButton.c1(DESIGN_HEIGHT * 0.5f - playButton.A0()/2, DESIGN_WIDTH - playButton.o0() * 1.2f);

		g.a.a.y.a.k.f_2 buttonsHolder = new g.a.a.y.a.k.f_2();
		buttonsHolder.m1(prizeScrollPane.A0() + 10);
		buttonsHolder.Y0(backButton.o0());
		buttonsHolder.b2(buttonsHolder.A0() - backButton.A0() - nextButton.A0());

		buttonsHolder.u1(backButton);
		buttonsHolder.u1(nextButton);

		buttonsHolder.c1((DESIGN_HEIGHT - buttonsHolder.A0()) / 2, playButton.E0(4) - buttonsHolder.o0() - 5);

		diceView.c1((DESIGN_HEIGHT - diceView.A0()) / 2, tableHeader.D0() + tableHeader.o0() * 0.8f);

		// The pane gets the gap between the top of diceView and the button row. From that gap, 45
		// units and a tenth of the pane's previous height are subtracted.
		float prizeScrollPaneHeight = buttonsHolder.D0() - prizeScrollPane.o0() * 0.1f - 45
				- (diceView.D0() + diceView.G());
		prizeScrollPane.Y0(prizeScrollPaneHeight);

		prizeScrollPane.c1((DESIGN_HEIGHT - prizeScrollPane.A0())/2, buttonsHolder.D0() - prizeScrollPane.o0() * 1.1f);

		stage.V(loginPopup);
		stage.V(tableHeader);
		stage.V(diceView);
		stage.V(prizeScrollPane);
		stage.V(buttonsHolder);
		stage.V(playButton);
	}

	public TournamentScreen(BaseScreen parent, FarkleGame game, final String classname) {
		super(game);
		parentScreen = parent;
		// Widgets must exist and be laid out before startTournament, because it fills the table,
		// the labels and the nav buttons.
		buildWidgets();
		layoutWidgets();

		startTournament(classname);
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		elapsed += delta;

		// The time label is refreshed about once a second, not every frame. The difference is
		// clamped at 0, so the label never shows a negative time and the flag passed to playButton
		// turns true only once the deadline has passed.
		if (elapsed > 1 && selectedData != null) {
			elapsed = 0;
			long timeDiff = Math.max(selectedData.startTime - System.currentTimeMillis(), 0L);

			playButton.w2(timeDiff == 0);
			timeLabel.K1(LocalizedText.nextText(UiStrings.timeLeftLabel) + ": " + GameUtils.formatDuration(timeDiff));
		}
	}

	class ResultRow extends g.a.a.y.a.k.f_2 {
		private g.a.a.y.a.k.j_2 nameLabel;
		private g.a.a.y.a.k.j_2 scoreLabel;
		boolean isSelf;
		public ResultRow(int pos, String name, int scores, String userID, g.a.a.v.b_2 textColor) {
			// userID must not be null, because equals is called on it. The player's own row always
			// uses colour o, overriding the colour passed in.
			isSelf = userID.equals(GamePrefs.getString("internalID"));
			textColor = isSelf ? g.a.a.v.b_2.o : textColor;

			g.a.a.y.a.k.j_2.a textLabelStyle = new g.a.a.y.a.k.j_2.a(game.sessionManager.fontSmall, textColor);

			scoreLabel = new g.a.a.y.a.k.j_2(GameUtils.formatGrouped(scores, 3),
					textLabelStyle);
			scoreLabel.C1(16);

			nameLabel = new g.a.a.y.a.k.j_2(pos + ". " + name, textLabelStyle) {
				@Override
				public float u() {
					// The name width leaves room for the score plus 10%, so long names do not run
					// into the score.
					return ResultRow.this.u() - scoreLabel.A0() * 1.1f;
				}
			};
			nameLabel.C1(8);
			nameLabel.E1(true);
			u1(nameLabel);
			u1(scoreLabel);
		}

		@Override
		public float u() {
			return game.sessionManager.tourneerTable.getRegionWidth() * 0.9f;
		}

		@Override
		public float G() {
			return nameLabel.o0();
		}
		@Override
		public void i0(Batch batch, float alpha) {
			// The strip's bottom sits 0.67 of its height below the row's top, so the remaining
			// third sticks out above the row. For example, a 30-unit strip sits 20 below and 10
			// above.
			batch.draw(game.sessionManager.tourneerTableStrip, B0(), D0() + o0()
					- game.sessionManager.tourneerTableStrip.getRegionHeight() * 0.67f);
			super.i0(batch, alpha);
		}
	}

	@Override
	public boolean allowsBack() {
		SoundManager.playClick();
		// With no parent screen, this falls back to a new main menu.
		switchTo(parentScreen == null ? new MainMenuScreen(game) : parentScreen);
		return false;
	}

	@Override
	public ScreenType getScreenType() {
		return ScreenType.TOURNAMENT_SCREEN;
	}

	@Override
	public void drawScene(Batch batch) {
		batch.begin();
		// The background is stretched to DESIGN_HEIGHT wide and DESIGN_WIDTH tall, the same way
		// the layout code uses DESIGN_HEIGHT for horizontal centring.
		batch.draw(game.sessionManager.resultBg, 0f, 0f, DESIGN_HEIGHT,
				DESIGN_WIDTH);

		batch.end();
	}

	@Override
	public void show() {
		super.show();
		// show runs each time this screen becomes current again, so zones are reset and the
		// profile is reapplied on every return.
		if (loginPopup != null)
			loginPopup.resetZones();
		if (selectedData != null)
			selectedData.applyProfile(game);
	}
}
