/*
 * Shows a daily gift board: a 4 by 4 grid of face-down tiles, some holding chip or dice prizes,
 * from which the player may open one tile while the wallet's time bonus is zero. The constructor
 * builds the styles, then the widgets and layout, then deals a round; setupRound shuffles the
 * prizes into random tiles and resets the label and reset bar. Opening a tile starts the bonus
 * wait and, after the gift screen or a miss, sets the reveal state so act() flips the other tiles
 * one at a time. act() also polls the wait once a second and deals a fresh round when it ends. A
 * reset bar offers either a chip-priced reset or, when touch input is enabled and a rewarded video
 * is ready, a limited free one that plays the video.
 */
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
import com.badlogic.gdx.utils.Align;

public class BonusScreen extends com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup {
	private com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle slotStyle;
	private ToggleButton.ToggleStyle toggleStyle;
	private TabbedScreen host;
	private com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle titleStyle, textStyle;
	private com.badlogic.gdx.scenes.scene2d.ui.Label headerLabel, timerLabel;
	private ToggleButton paidButton, freeButton;
	private com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup resetGroup;
	private Array<ChipSlot> tiles;
	private Array<ChipSlot.ChipInfo> rewards;

	/**
	 * Set to OPEN once the player's pick is resolved; act() then reveals tiles until
	 * revealNextTile sets it back to NONE.
	 */
	private RevealState state;
	/**
	 * Keeps growing even while no reveal runs, so the first tile flips on the very next frame
	 * after the state becomes OPEN.
	 */
	private float revealTimer;
	private float tickTimer;
	/**
	 * Next tile to reveal; setupRound also uses it as a scratch index while dealing, so both paths
	 * that start a reveal reset it to 0 first.
	 */
	private int revealIndex = 0;
	/**
	 * True while a wait is running that this screen started or found when built; act() uses it to
	 * deal a new round only once when the wait ends.
	 */
	private boolean timerActive;
	/**
	 * Price set by the paid button each time it is added to the reset bar and read by its click
	 * handler, so the price is fixed at that moment.
	 */
	private int resetCost;

	public BonusScreen(TabbedScreen host) {
		// Starting at 1.0 means the first act() with a positive delta already passes the strict >
		// 1.0 check and refreshes the timer text at once.
		tickTimer = 1.0f;
		this.host = host;
		state = RevealState.NONE;
		// Styles must exist before the widgets use them, and setupRound needs the tiles, timer
		// label and reset bar that initWidgets builds.
		initStyles();
		initWidgets();
		layoutWidgets();
		timerActive = Wallet.getInstance().getTimeBonusLeft() > 0;
		setupRound(timerActive);
	}

	private void initStyles() {
		com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle tileStyle = new com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle();
		slotStyle = tileStyle;

		tileStyle.up = tileStyle.down = host.game.assets.giftPlate;
		tileStyle.font = host.game.assets.fontSmall;

		ToggleButton.ToggleStyle buttonStyle = new ToggleButton.ToggleStyle();
		toggleStyle = buttonStyle;

		buttonStyle.down = host.game.assets.redButtons[4][1];

		buttonStyle.disabled = host.game.assets.greyButtons[3][0];
		buttonStyle.checkedBackground = host.game.assets.greyButtons[3][1];

		buttonStyle.up = host.game.assets.redButtons[4][0];
		buttonStyle.font = host.game.assets.fontBig;
		// Disabled text keeps the font colour at 70% alpha; the colour is copied so the font's own
		// colour stays unchanged.
		buttonStyle.disabledFontColor = new com.badlogic.gdx.graphics.Color(buttonStyle.font.getColor());
		buttonStyle.disabledFontColor.a = 0.7f;

		titleStyle = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(host.game.assets.fontHuge, com.badlogic.gdx.graphics.Color.WHITE);
		textStyle = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(host.game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE);
	}

	/**
	 * Flips the tile at revealIndex and advances, skipping the tile the player already opened.
	 * With the pick at index 5, calls open 0 to 4, then skip to 6 and go on to 15; the next call
	 * finds index 16, resets to 0 and ends the reveal.
	 */
	private void revealNextTile() {
		if (revealIndex >= tiles.size) {
			revealIndex = 0;
			state = RevealState.NONE;
			return;
		}

		if (tiles.get(revealIndex).showChip) {
			revealIndex++;
		}

		// Skipping the last tile can run past the end, so the bound is checked again.
		if (revealIndex >= tiles.size) {
			revealIndex = 0;
			state = RevealState.NONE;
			return;
		}
		
		// open tile
		SoundManager.playEffect(SoundManager.openIndex);
		tiles.get(revealIndex++).showChip = true;
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		tickTimer += delta;

		// Once a second, refresh the remaining-time text or, when the wait has just ended, deal a
		// fresh open round.
		if (tickTimer > 1.0f) {
			tickTimer = 0;

			if (Wallet.getInstance().getTimeBonusLeft() > 0) {
				timerLabel.setText(LocalizedText.text(UiStrings.bonusNotReadyText) + "\n" + LocalizedText.text(UiStrings.timeLeftLabel) + ": " + host.header.getPrizeName());
			} else if (timerActive) {
				setupRound(false);
				timerActive = false;
			}

		}

		revealTimer += delta;

		// While OPEN, tiles flip one per 0.15 seconds.
		if (revealTimer > 0.15f && state == RevealState.OPEN) {
			revealTimer = 0;
			revealNextTile();
		}
	}

	public void initWidgets() {
		headerLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.giftFieldTitle), titleStyle);
		headerLabel.setAlignment(Align.center);
		// The text depends on whether a wait is already running when the screen is built.
		if (Wallet.getInstance().getTimeBonusLeft() > 0) {
			timerLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.bonusNotReadyText) + "\n" + LocalizedText.text(UiStrings.timeLeftLabel) + ": " + host.header.getPrizeName(),
					textStyle);
		} else {
			timerLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.selectCellHint), textStyle);
		}

		timerLabel.setAlignment(Align.center);
		tiles = new Array<ChipSlot>();

		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				ChipSlot slot = new ChipSlot(host.game, "", slotStyle);
				slot.hideEmptyLabel = Wallet.getInstance().getTimeBonusLeft() > 0;
				// Centres the grid in the design area, shifted down by the title height; tiles are
				// added row by row, so a tile's index is y * 4 + x.
				slot.setPosition(x * slot.getWidth() + (BaseScreen.DESIGN_WIDTH - slot.getWidth() * 4) / 2,
						headerLabel.getHeight() + y * slot.getHeight() + (BaseScreen.DESIGN_HEIGHT - slot.getHeight() * 4) / 2);

				com.badlogic.gdx.scenes.scene2d.utils.ClickListener gridClickListener = new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

					@Override
					public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
						SoundManager.playClick();
						// A tile opens only when no wait is running and it is still face down;
						// opening starts a wait of four hours plus one second.
						if (Wallet.getInstance().getTimeBonusLeft()==0 && !((ChipSlot) event.getListenerActor()).showChip) {
							Wallet.getInstance().extendTimeBonus(1000 * 60 * 60 * 4 + 1000); // 4 hours
							timerActive = true;
							((ChipSlot) event.getListenerActor()).showChip = true;

							ChipSlot.ChipInfo tileReward = ((ChipSlot) event.getListenerActor()).getChip();
							
							if (tileReward != null) {
								// A prize opens the gift screen; coming back from it starts the
								// reveal and shows the reset bar only if more than a second of
								// wait is left.
								host.switchTo(new GiftScreen(host, tileReward) {
									@Override
									public boolean onBack() {
										BonusScreen.this.state = RevealState.OPEN;
										BonusScreen.this.revealIndex = 0;
										
										if (Wallet.getInstance().getTimeBonusLeft() > 1000) {
											BonusScreen.this.addActor(BonusScreen.this.resetGroup);
										}

										return super.onBack();
									}
								});
								
		                        host.game.analytics.logDailyGift(tileReward.type.toString(), tileReward.value);
							} else {
								SoundManager.playTrack(SoundManager.unluckIndex);
								state = RevealState.OPEN;
								revealIndex = 0;
								BonusScreen.this.addActor(resetGroup);
							}
						}
					}
				};

				slot.addListener(gridClickListener);
				tiles.add(slot);
				addActor(slot);
			}
		}

		// Reset bar sized to one toggle button; act() keeps one of the two buttons in it, chosen
		// each frame.
		resetGroup = new com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup() {
			@Override
			public float getPrefHeight() {
				return toggleStyle.up.getMinHeight();
			}

			@Override
			public float getPrefWidth() {
				return toggleStyle.up.getMinWidth();
			}

			@Override
			public boolean remove() {
				// Clearing children on removal detaches the buttons, so each is re-parented, and
				// its text refreshed, when the bar is shown again.
				clearChildren();
				return super.remove();
			}

			@Override
			public void act(float delta) {
				super.act(delta);

				if (host.game.touchEnabled) {
					// The free button needs touch input, a free reset left and a ready rewarded
					// video; otherwise the paid button is shown.
					if (host.game.freeTimerResets > 0 && host.game.adManager.isRewardedVideoReady()) {
						if (!freeButton.hasParent()) {
							paidButton.remove();
							addActor(freeButton);
						}
					} else {
						if (!paidButton.hasParent()) {
							freeButton.remove();
							addActor(paidButton);
						}
					}
				} else {
					if (!paidButton.hasParent()) {
						addActor(paidButton);
					}
				}
			}
		};

		freeButton = new ToggleButton(LocalizedText.text(UiStrings.resetTimerFreeText), toggleStyle) {
			float pulseTimer = 0;
			boolean pulseOn = false;

			@Override
			public void act(float delta) {
				super.act(delta);
				pulseTimer += delta;

				// Flips the highlight every 0.4 seconds to make the button pulse.
				if (pulseTimer > 0.4) {
					pulseTimer = 0;
					pulseOn = !pulseOn;
				}
			}

			private void refreshText() {
				setText((LocalizedText.text(UiStrings.resetTimerFreeText) + " (" + host.game.freeTimerResets + "/3)"));
			}

			@Override
			protected void setParent(com.badlogic.gdx.scenes.scene2d.Group parent) {
				super.setParent(parent);

				if (parent == null)
					return;

				refreshText();
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				// On pulse frames, draws the pressed background beneath the button, then the
				// button at alpha 0.8, restoring the batch colour afterwards.
				if (pulseOn && !isDisabled() && host.game.freeTimerResets > 0 && host.game.touchEnabled) {
					getStyle().down.draw(batch, getX(), getY(), getWidth(), getHeight());
					// decrease alpha
					float oldColor = batch.getPackedColor();
					super.draw(batch, 0.8f);
					batch.setPackedColor(oldColor);
				} else {
					super.draw(batch, parentAlpha);
				}
			}
		};

		paidButton = new ToggleButton(LocalizedText.text(UiStrings.resetTimerFreeText), toggleStyle) {
			private void refreshText() {
				// One step of 150 chips per hour left plus one, kept within 150 to 600: with
				// exactly 2 hours left the cost is 150 * 3 = 450, and a full four-hour wait gives
				// 750, capped to 600.
				resetCost = (int) (150 * (Wallet.getInstance().getTimeBonusLeft() / (1000 * 60 * 60) + 1));
				resetCost = Math.min(resetCost, 600);
				resetCost = Math.max(resetCost, 150);

				setText((LocalizedText.text(UiStrings.playNowForLabel) + " " + resetCost));
				setDisabled(false);
			}

			@Override
			protected void setParent(com.badlogic.gdx.scenes.scene2d.Group parent) {
				super.setParent(parent);

				if (parent == null)
					return;

				refreshText();
			}

			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);

				// chip icon right after the label text
				TextureRegion chip = host.game.assets.betChip;
				// The chip icon is drawn at 70% scale, starting at the right edge of the centred
				// label text and centred vertically on the button.
				float labelX = getLabel().getX(Align.center);
				batch.draw(chip, getLabel().getGlyphLayout().width / 2 + labelX, getY(Align.center) - chip.getRegionHeight() * 0.7f / 2, 0, 0, chip.getRegionWidth(),
						chip.getRegionHeight(), 0.7f, 0.7f, 0);
			}

		};

		freeButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				SoundManager.playClick();
				// Each free reset uses one of the freeTimerResets count shown as "n/3".
				if (host.game.freeTimerResets > 0 && host.game.touchEnabled) {
					// A disabled button only warns that no video is available; a free reset is
					// spent only when the video is actually shown, and the bar is then hidden.
					if (freeButton.isDisabled()) {
						host.game.platformService.showMessage(LocalizedText.text(UiStrings.noVideoMessage));
						return;
					}

					if (host.game.adManager.isRewardedVideoReady()) {
						host.game.adManager.showRewardedVideo();
						host.game.freeTimerResets--;
						resetGroup.remove();
					}
				}
				
                if (host.game.platformService != null) {
                    host.game.platformService.logEvent(BaseScreen.ScreenType.HEADER_BONUS_SCREEN + "_btn_reset_timer_free");
                }
			}
		});

		paidButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {

			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				SoundManager.playClick();
				// Not enough chips: show the rate prompt if rating is enabled and has not been
				// asked again, else the no-chips warning.
				if (Wallet.getInstance().getChips() < resetCost) {
					if (FarkleGame.rateEnabled && !GamePrefs.isRateAgain()) {

						PopupDialog.showDialog(host, true, "", "", null, PopupDialog.DialogType.RATE_NO_MONEY, null, null);

					} else {
						PopupDialog.showDialog(host, true, LocalizedText.text(UiStrings.warningTitle), LocalizedText.text(UiStrings.noChipsMessage), null, PopupDialog.DialogType.NO_CHIPS, null, null);
					}

					return;
				} else {
					// Pays the price fixed when the button appeared, syncs points, then deals an
					// open round, which also removes the reset bar.
					Wallet.getInstance().addChips(-1 * resetCost, "gift_timer_reset");
                    ServerApi.syncPoints();

					timerActive = false;
					setupRound(false);
					host.header.resetZones();
                    
                    if (host.game.platformService != null) {
                        host.game.platformService.logEvent(BaseScreen.ScreenType.HEADER_BONUS_SCREEN + "_btn_reset_timer_paid");
                    }
				}
			}
		});

		resetGroup.pack();
		resetGroup.setPosition((BaseScreen.DESIGN_WIDTH - resetGroup.getWidth()) / 2, BaseScreen.DESIGN_HEIGHT - freeButton.getHeight() * 1.2f);

	}

	public void layoutWidgets() {
		// Stacks the title below the host header and the timer text below the title, each gap 1.2
		// times the element above.
		headerLabel.setPosition((BaseScreen.DESIGN_WIDTH - headerLabel.getWidth()) / 2, host.header.getHeight() * 1.2f);
		addActor(headerLabel);
		timerLabel.setPosition((BaseScreen.DESIGN_WIDTH - timerLabel.getWidth()) / 2, headerLabel.getY() + headerLabel.getHeight() * 1.2f);
		addActor(timerLabel);

		// The reset bar is shown only while a wait is running.
		if (Wallet.getInstance().getTimeBonusLeft() > 0)
			addActor(resetGroup);
	}

	/**
	 * The parameter shadows the field: it only picks tile labels and text, and callers set the
	 * field themselves. Prizes are one CHIPS entry per rewardSteps value and one DICES entry per
	 * diceSetSizes value; tiles left without a prize hold null and count as a miss.
	 */
	public void setupRound(boolean timerActive) {
		state = RevealState.NONE;
		rewards = new Array<ChipSlot.ChipInfo>();

		for (int i = 0; i < ScoreTables.rewardSteps.length; ++i) {
			rewards.add(new ChipSlot.ChipInfo(host.game, ChipSlot.ChipType.CHIPS, ScoreTables.rewardSteps[i]));
		}

		for (int i = 0; i < ScoreTables.diceSetSizes.length; ++i) {
			rewards.add(new ChipSlot.ChipInfo(host.game, ChipSlot.ChipType.DICES, ScoreTables.diceSetSizes[i]));
		}

		rewards.shuffle();
		for (int i = 0; i < tiles.size; ++i) {
			tiles.get(i).hideEmptyLabel = timerActive;
			tiles.get(i).showChip = false;
			tiles.get(i).setChip(null);
		}

		while (rewards.size > 0) {
			// Retries random tiles until an empty one comes up, so each prize gets its own tile.
			revealIndex = GameUtils.getRandom().nextInt(tiles.size);

			while (tiles.get(revealIndex).getChip() != null) {
				revealIndex = GameUtils.getRandom().nextInt(tiles.size);
			}

			tiles.get(revealIndex).setChip(rewards.removeIndex(0));
		}

		if (timerActive) {
			timerLabel.setText(LocalizedText.text(UiStrings.bonusNotReadyText) + "\n" + LocalizedText.text(UiStrings.timeLeftLabel) + ": " + host.header.getPrizeName());
		} else {
			// Without a wait the board is open: show the pick hint and hide the reset bar.
			Wallet.getInstance().extendTimeBonus(0);
			timerLabel.setText(LocalizedText.text(UiStrings.selectCellHint));

			if (resetGroup.hasParent())
				resetGroup.remove();
		}
	}

	@Override
	public float getPrefWidth() {
		return BaseScreen.DESIGN_WIDTH;
	}

	enum RevealState {
		OPEN, NONE
	}
}
