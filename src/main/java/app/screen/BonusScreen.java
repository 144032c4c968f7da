package app.screen;

import app.ad.FarkleGame;
import app.ad.ScoreTables;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.ChipSlot;
import app.ui.bonus.widget.ToggleButton;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Free-bonus board: a 4x4 grid of tiles hiding shuffled rewards. One tile can be opened per
 * cooldown, after which the rest are revealed and a free or paid timer reset is offered.
 */
public class BonusScreen extends g.a.a.y.a.k.a0 {
	private g.a.a.y.a.k.s_2.a slotStyle;
	private ToggleButton.ToggleStyle toggleStyle;
	private TabbedScreen game;
	private g.a.a.y.a.k.j_2.a titleStyle, textStyle;
	private g.a.a.y.a.k.j_2 headerLabel, timerLabel;
	private ToggleButton paidButton, freeButton;
	private g.a.a.y.a.k.f_2 resetGroup;
	private Array<ChipSlot> tiles;
	private Array<ChipSlot.ChipInfo> rewards;

	private RevealState state;
	private float revealTimer;
	private float tickTimer;
	private int revealIndex = 0;
	private boolean timerActive;
	private int resetCost;

	public BonusScreen(TabbedScreen game) {
		// Starting at 1.0 makes the first frame with a positive delta refresh the countdown text
		// at once.
		tickTimer = 1.0f;
		this.game = game;
		state = RevealState.NONE;
		initStyles();
		initWidgets();
		layoutWidgets();
		// Tracks whether a cooldown is running, so Y can start a fresh round exactly once when it
		// ends.
		timerActive = Wallet.getInstance().getTimeBonusLeft() > 0;
		setupRound(timerActive);
	}

	private void initStyles() {
		g.a.a.y.a.k.s_2.a tileStyle = new g.a.a.y.a.k.s_2.a();
		slotStyle = tileStyle;

		tileStyle.a = tileStyle.b = game.game.sessionManager.giftPlate;
		tileStyle.p = game.game.sessionManager.fontSmall;

		ToggleButton.ToggleStyle buttonStyle = new ToggleButton.ToggleStyle();
		toggleStyle = buttonStyle;

		buttonStyle.b = game.game.sessionManager.redButtons[4][1];

		buttonStyle.e = game.game.sessionManager.greyButtons[3][0];
		buttonStyle.checkedBackground = game.game.sessionManager.greyButtons[3][1];

		buttonStyle.a = game.game.sessionManager.redButtons[4][0];
		buttonStyle.p = game.game.sessionManager.fontBig;
		buttonStyle.u = new g.a.a.v.b_2(buttonStyle.p.D());
		buttonStyle.u.M = 0.7f;

		titleStyle = new g.a.a.y.a.k.j_2.a(game.game.sessionManager.fontHuge, g.a.a.v.b_2.a);
		textStyle = new g.a.a.y.a.k.j_2.a(game.game.sessionManager.fontBig, g.a.a.v.b_2.a);
	}

	private void revealNextTile() {
		if (revealIndex >= tiles.size) {
			revealIndex = 0;
			state = RevealState.NONE;
			return;
		}

		// Skips the tile the player opened, so its sound is not played again.
		if (tiles.get(revealIndex).showChip) {
			revealIndex++;
		}

		// Checked again because the skip can step past the last tile.
		if (revealIndex >= tiles.size) {
			revealIndex = 0;
			state = RevealState.NONE;
			return;
		}
		
		// open tile
		SoundManager.playEffect(SoundManager.openIndex);
		// Post-increment, so the next tick moves on to the following tile.
		tiles.get(revealIndex++).showChip = true;
	}

	@Override
	public void Y(float delta) {
		super.Y(delta);

		tickTimer += delta;

		if (tickTimer > 1.0f) {
			tickTimer = 0;

			if (Wallet.getInstance().getTimeBonusLeft() > 0) {
				timerLabel.K1(LocalizedText.nextText(UiStrings.bonusNotReadyText) + "\n" + LocalizedText.nextText(UiStrings.timeLeftLabel) + ": " + game.loginPopup.getStatusText());
			} else if (timerActive) {
				setupRound(false);
				timerActive = false;
			}

		}

		revealTimer += delta;

		// One tile is revealed every 0.15 s while OPEN, so all 16 take about 2.4 s.
		if (revealTimer > 0.15f && state == RevealState.OPEN) {
			revealTimer = 0;
			revealNextTile();
		}
	}

	public void initWidgets() {
		headerLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.giftFieldTitle), titleStyle);
		headerLabel.C1(1);
		if (Wallet.getInstance().getTimeBonusLeft() > 0) {
			timerLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.bonusNotReadyText) + "\n" + LocalizedText.nextText(UiStrings.timeLeftLabel) + ": " + game.loginPopup.getStatusText(),
					textStyle);
		} else {
			timerLabel = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.selectCellHint), textStyle);
		}

		timerLabel.C1(1);
		tiles = new Array<ChipSlot>();

		// 4 rows by 4 columns, giving 16 tiles. The offsets center four tile sizes in the design
		// area.
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				ChipSlot slot = new ChipSlot(game.game, "", slotStyle);
				slot.hideEmptyLabel = Wallet.getInstance().getTimeBonusLeft() > 0;
				slot.c1(x * slot.A0() + (BaseScreen.DESIGN_HEIGHT - slot.A0() * 4) / 2,
						headerLabel.o0() + y * slot.o0() + (BaseScreen.DESIGN_WIDTH - slot.o0() * 4) / 2);

				g.a.a.y.a.l.d_2 gridClickListener = new g.a.a.y.a.l.d_2() {

					@Override
					public void l(g.a.a.y.a.f_2 event, float x, float y) {
						SoundManager.playClick();
						// A tile can only be opened when no cooldown is left and the tile is still
						// hidden.
						if (Wallet.getInstance().getTimeBonusLeft()==0 && !((ChipSlot) event.b()).showChip) {
							// 4 h * 3,600,000 ms + 1000 ms = 14,401,000 ms.
							Wallet.getInstance().extendTimeBonus(1000 * 60 * 60 * 4 + 1000); // 4 hours
							timerActive = true;
							((ChipSlot) event.b()).showChip = true;

							ChipSlot.ChipInfo tileReward = ((ChipSlot) event.b()).getChip();
							
							if (tileReward != null) {
								game.switchTo(new GiftScreen(game, tileReward) {
									@Override
									public boolean allowsBack() {
										// Leaving the gift screen starts revealing the remaining
										// tiles from the first one.
										BonusScreen.this.state = RevealState.OPEN;
										BonusScreen.this.revealIndex = 0;
										
										// The reset buttons are shown only while more than a
										// second of cooldown remains.
										if (Wallet.getInstance().getTimeBonusLeft() > 1000) {
											BonusScreen.this.u1(BonusScreen.this.resetGroup);
										}

										return super.allowsBack();
									}
								});
								
		                        game.game.hudManager.showReward(tileReward.type.toString(), tileReward.value);
							} else {
								// Empty tile: the reveal and reset offer start immediately, with
								// no gift screen.
								SoundManager.playTrack(SoundManager.unluckIndex);
								state = RevealState.OPEN;
								revealIndex = 0;
								BonusScreen.this.u1(resetGroup);
							}
						}
					}
				};

				slot.b0(gridClickListener);
				tiles.add(slot);
				u1(slot);
			}
		}

		resetGroup = new g.a.a.y.a.k.f_2() {
			@Override
			public float G() {
				return toggleStyle.a.h();
			}

			@Override
			public float u() {
				return toggleStyle.a.b();
			}

			@Override
			public boolean R0() {
				z1();
				return super.R0();
			}

			@Override
			public void Y(float delta) {
				super.Y(delta);

				// Only one reset button is kept in the group: free while free resets remain, touch
				// is enabled and the ad is ready, otherwise paid.
				if (game.game.touchEnabled) {
					if (game.game.startupStage > 0 && game.game.logger.isReady()) {
						if (!freeButton.G0()) {
							paidButton.R0();
							u1(freeButton);
						}
					} else {
						if (!paidButton.G0()) {
							freeButton.R0();
							u1(paidButton);
						}
					}
				} else {
					if (!paidButton.G0()) {
						u1(paidButton);
					}
				}
			}
		};

		freeButton = new ToggleButton(LocalizedText.nextText(UiStrings.resetTimerFreeText), toggleStyle) {
			float pulseTimer = 0;
			boolean pulseOn = false;

			@Override
			public void Y(float delta) {
				super.Y(delta);
				pulseTimer += delta;

				// The highlight toggles every 0.4 s.
				if (pulseTimer > 0.4) {
					pulseTimer = 0;
					pulseOn = !pulseOn;
				}
			}

			private void refreshText() {
				D2((LocalizedText.nextText(UiStrings.resetTimerFreeText) + " (" + game.game.startupStage + "/3)"));
			}

			@Override
			protected void b1(g.a.a.y.a.e_2 e) {
				super.b1(e);

				if (e == null)
					return;

				refreshText();
			}

			@Override
			public void i0(Batch batch, float parentAlpha) {
				// On alternate pulse phases, draw the highlight background, then the button at 0.8
				// alpha.
				if (pulseOn && !r2() && game.game.startupStage > 0 && game.game.touchEnabled) {
					A2().b.m(batch, B0(), D0(), A0(), o0());
					// decrease alpha
					float oldColor = batch.getPackedColor();
					super.i0(batch, 0.8f);
					// Restores the batch color so later draws are not tinted.
					batch.setPackedColor(oldColor);
				} else {
					super.i0(batch, parentAlpha);
				}
			}
		};

		paidButton = new ToggleButton(LocalizedText.nextText(UiStrings.resetTimerFreeText), toggleStyle) {
			private void refreshText() {
				// Cost is 150 per started hour plus 150, clamped to 150..600. For example, 1 h
				// left gives 300, and 4 h left gives 750, capped to 600.
				resetCost = (int) (150 * (Wallet.getInstance().getTimeBonusLeft() / (1000 * 60 * 60) + 1));
				resetCost = Math.min(resetCost, 600);
				resetCost = Math.max(resetCost, 150);

				D2((LocalizedText.nextText(UiStrings.playNowForLabel) + " " + resetCost));
				w2(false);
			}

			@Override
			protected void b1(g.a.a.y.a.e_2 e) {
				super.b1(e);

				if (e == null)
					return;

				refreshText();
			}

			@Override
			public void i0(Batch batch, float parentAlpha) {
				super.i0(batch, parentAlpha);

				// chip icon right after the label text
				TextureRegion chip = game.game.sessionManager.betChip;
				float labelX = z2().C0(1);
				batch.draw(chip, z2().y1().g_4 / 2 + labelX, E0(1) - chip.getRegionHeight() * 0.7f / 2, 0, 0, chip.getRegionWidth(),
						chip.getRegionHeight(), 0.7f, 0.7f, 0);
			}

		};

		freeButton.b0(new g.a.a.y.a.l.d_2() {

			@Override
			public void l(g.a.a.y.a.f_2 event, float x, float y) {
				SoundManager.playClick();
				// Each free reset uses one of the startupStage count shown as "n/3".
				if (game.game.startupStage > 0 && game.game.touchEnabled) {
					if (freeButton.r2()) {
						game.game.gameScreen.showToast(LocalizedText.nextText(UiStrings.noVideoMessage));
						return;
					}

					if (game.game.logger.isReady()) {
						game.game.logger.consume();
						game.game.startupStage--;
						resetGroup.R0();
					}
				}
				
                if (game.game.gameScreen != null) {
                    game.game.gameScreen.logEvent(BaseScreen.ScreenType.HEADER_BONUS_SCREEN + "_btn_reset_timer_free");
                }
			}
		});

		paidButton.b0(new g.a.a.y.a.l.d_2() {

			@Override
			public void l(g.a.a.y.a.f_2 event, float x, float y) {
				SoundManager.playClick();
				// Too few chips: a popup is shown and nothing is charged.
				if (Wallet.getInstance().getChips() < resetCost) {
					if (FarkleGame.adsEnabled && !GamePrefs.isRateAgain()) {

						PopupDialog.showPopup(game, true, "", "", null, PopupDialog.DialogType.RATE_NO_MONEY, null, null);

					} else {
						PopupDialog.showPopup(game, true, LocalizedText.nextText(UiStrings.warningTitle), LocalizedText.nextText(UiStrings.noChipsMessage), null, PopupDialog.DialogType.NO_CHIPS, null, null);
					}

					return;
				} else {
					Wallet.getInstance().addChips(-1 * resetCost, "gift_timer_reset");
                    ServerApi.syncPoints();

					// Cleared before setupRound so Y does not rebuild the board again.
					timerActive = false;
					setupRound(false);
					game.loginPopup.refreshStatus();
                    
                    if (game.game.gameScreen != null) {
                        game.game.gameScreen.logEvent(BaseScreen.ScreenType.HEADER_BONUS_SCREEN + "_btn_reset_timer_paid");
                    }
				}
			}
		});

		resetGroup.Q1();
		resetGroup.c1((BaseScreen.DESIGN_HEIGHT - resetGroup.A0()) / 2, BaseScreen.DESIGN_WIDTH - freeButton.o0() * 1.2f);

	}

	public void layoutWidgets() {
		headerLabel.c1((BaseScreen.DESIGN_HEIGHT - headerLabel.A0()) / 2, game.loginPopup.o0() * 1.2f);
		u1(headerLabel);
		timerLabel.c1((BaseScreen.DESIGN_HEIGHT - timerLabel.A0()) / 2, headerLabel.D0() + headerLabel.o0() * 1.2f);
		u1(timerLabel);

		if (Wallet.getInstance().getTimeBonusLeft() > 0)
			u1(resetGroup);
	}

	public void setupRound(boolean timerActive) {
		state = RevealState.NONE;
		rewards = new Array<ChipSlot.ChipInfo>();

		// The reward count from both tables must not exceed the tile count (16), or the placement
		// loop below never finds an empty tile.
		for (int i = 0; i < ScoreTables.rewardSteps.length; ++i) {
			rewards.add(new ChipSlot.ChipInfo(game.game, ChipSlot.ChipType.CHIPS, ScoreTables.rewardSteps[i]));
		}

		for (int i = 0; i < ScoreTables.diceSetSizes.length; ++i) {
			rewards.add(new ChipSlot.ChipInfo(game.game, ChipSlot.ChipType.DICES, ScoreTables.diceSetSizes[i]));
		}

		rewards.shuffle();
		for (int i = 0; i < tiles.size; ++i) {
			tiles.get(i).hideEmptyLabel = timerActive;
			tiles.get(i).showChip = false;
			tiles.get(i).setChip(null);
		}

		while (rewards.size > 0) {
			// revealIndex is reused as scratch here, so callers reset it to 0 before setting OPEN.
			revealIndex = GameUtils.getRandom().nextInt(tiles.size);

			while (tiles.get(revealIndex).getChip() != null) {
				revealIndex = GameUtils.getRandom().nextInt(tiles.size);
			}

			tiles.get(revealIndex).setChip(rewards.removeIndex(0));
		}

		if (timerActive) {
			timerLabel.K1(LocalizedText.nextText(UiStrings.bonusNotReadyText) + "\n" + LocalizedText.nextText(UiStrings.timeLeftLabel) + ": " + game.loginPopup.getStatusText());
		} else {
			Wallet.getInstance().extendTimeBonus(0);
			timerLabel.K1(LocalizedText.nextText(UiStrings.selectCellHint));

			// With no cooldown, the reset offer is taken off the screen.
			if (resetGroup.G0())
				resetGroup.R0();
		}
	}

	@Override
	public float u() {
		return BaseScreen.DESIGN_HEIGHT;
	}

	enum RevealState {
		OPEN, NONE
	}
}
