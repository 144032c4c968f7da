package app.ui.bonus.widget;

import static app.ad.screen.ScreenLayout.DESIGN_HEIGHT;
import static app.ad.screen.ScreenLayout.DESIGN_WIDTH;

import com.badlogic.gdx.utils.e0;

import app.ad.FarkleGame;
import app.data.DiceLayout;
import app.data.DiceSlot;
import app.data.FarkleTable;
import app.data.Player;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.screen.TutorialScreen;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import g.a.a.y.a.j.a;
import g.a.a.y.a.k.a0;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.s_2;
import g.a.a.y.a.k.z;
import g.a.a.y.a.l.d_2;

public class TutorialStage extends a0 {
	/**
	 * First index picks the step group (0 for STEP_1 and STEP_3, 1 for STEP_6 and STEP_8 to
	 * STEP_10, 2 for STEP_11), second the roll counter, third the die index. Rows may be shorter
	 * than the number of dice placed.
	 */
	static final byte [][][] FACE_TABLES = {
			{
				{0, 1, 2, 3, 3, 5},	
				{4, 4, 4, 5, 1},
			},
			{
				{0, 1, 2, 3, 4, 5},	
				{0, 0, 2, 3, 0, 1},
				{1, 3, 5},
			},
			{
				{5, 5, 5, 4, 0, 1}
			}
	};
	
	/**
	 * Per-die values used when a FACE_TABLES row is shorter than the dice being placed. It is
	 * indexed by die position 0 to 5.
	 */
	static final byte [] FACE_FALLBACK = { 2, 3, 1, 5, 1, 5 };
	
	public static class TutorialController implements Player.PlayerListener {
		private TutorialScreen screen;
		private TutorialStage current;
		private FarkleGame assets;
		private g.a.a.y.a.h_2 host;

		public TutorialController(FarkleGame assets, g.a.a.y.a.h_2 host) {
			this.assets = assets;
			this.host = host;
		}

		private void refreshBoard() {
			screen.cup.x1();
		}

		@Override
		public void onAction(Player player, int diceCount, Player.PlayerListener.PlayerAction playerAction) { }

		@Override
		public void onRoll(Player player, int rollCount, int rollScore, FarkleTable.BankMode mode) {
			// R0 runs for every roll while a stage exists, even when the step stays current, as
			// STEP_11 does.
			if (current != null) {
				current.R0();
				
				switch (current.step) {
					case STEP_5:
											
							current = new TutorialStage(screen, TutorialStage.Step.STEP_6, false);
							host.V(current);
						
						break;
						
					// STEP_11 is not replaced on a roll; it moves to STEP_12 only in onTurnEnd.
					case STEP_11:
							g.a.a.i_2.a.w(() -> {refreshBoard();});
						
						break;
						
					case STEP_13:
											
							current = new TutorialStage(screen, TutorialStage.Step.STEP_14, false);
							host.V(current);
					
						break;
						
					default:
						// ignore
					}
			}
		}

		@Override
		public void onScoreChanged(Player player, int oldScore, int newScore) {
			if (current == null) {
				return;
			}
			
			switch (current.step) {
				// STEP_2 advances on any score change, with no threshold.
				case STEP_2:
					
						current.R0();
						
						current = new TutorialStage(screen, TutorialStage.Step.STEP_3, false);
						host.V(current);

					break;

				// Score events can arrive several times per turn, and the stage stays until the
				// running score reaches 600. The later thresholds are 1500 for STEP_7, 2500 for
				// STEP_9 and 750 for STEP_12.
				case STEP_4:
					if (player.getCurrentScore() >= 600) {
						current.R0();
						
						current = new TutorialStage(screen, TutorialStage.Step.STEP_5, false);
						host.V(current);
					}
					break;
					
				case STEP_7:
					if (player.getCurrentScore() >= 1500) {
						current.R0();
						
						current = new TutorialStage(screen, TutorialStage.Step.STEP_8, false);
						host.V(current);
					}
					break;
					
				case STEP_9:
					if (player.getCurrentScore() >= 2500) {
						current.R0();
						
						current = new TutorialStage(screen, TutorialStage.Step.STEP_10, false);
						host.V(current);
					}
					break;
					
				// STEP_12 gets no closeOverlay listener in setupStep and has no case in onTurnEnd,
				// so reaching 750 here is its only way forward.
				case STEP_12:
					if (player.getCurrentScore() >= 750) {
						current.R0();
						
						current = new TutorialStage(screen, TutorialStage.Step.STEP_13, false);
						host.V(current);
					}
					
					break;

				default:
					// ignore
			}
		}

		public void onTurnEnd(Player player) {
			if (current == null) {
				return;
			}
			
			// Cleared on every turn end while a stage exists, whatever the step.
			screen.gameStage.setIdleHintArmed(false);
			switch (current.step) {
				case STEP_1:
					current.R0();

					// Stages created from turn ends pass true and those from score or roll events
					// pass false, so only the former run the extra U and Z calls in the
					// constructor.
					current = new TutorialStage(screen, TutorialStage.Step.STEP_2, true);
					host.V(current);
					
					break;
					
				case STEP_3:
					current.R0();

					current = new TutorialStage(screen, TutorialStage.Step.STEP_4, true);
					host.V(current);
					break;
					
				case STEP_6:
					current.R0();

					current = new TutorialStage(screen, TutorialStage.Step.STEP_7, true);
					host.V(current);
					break;
					
				case STEP_8:
					current.R0();

					current = new TutorialStage(screen, TutorialStage.Step.STEP_9, true);
					host.V(current);
					
					break;
					
				case STEP_10:
					current.R0();

					current = new TutorialStage(screen, TutorialStage.Step.STEP_11, true);
					host.V(current);
					
					break;
					
				case STEP_11:
					current.R0();

					current = new TutorialStage(screen, TutorialStage.Step.STEP_12, true);
					host.V(current);
					
					break;
					
					
				default:
					break;

			}
		}
			
		public void start() {
			// A second start while a stage exists does nothing.
			if (current != null) {
				return;
			}
			
			// screen comes from withGame. If start runs before it, screen is null and the
			// constructor's game.getGame() throws a NullPointerException.
			current = new TutorialStage(screen, TutorialStage.Step.STEP_1, true); 
			host.V(current);
			
			current.t1();
		}

		public boolean placeDice(Player player, FarkleTable table, DiceLayout dice, com.badlogic.gdx.utils.a<DiceSlot> pendingDice,
				e0<DiceSlot> dicePool, com.badlogic.gdx.math.l_2 spawnPoint) {
			// Runs before any dice are placed, even when the step does not change.
			if (current != null) {
				current.R0();
			}
			
			for (int i = 0; i < player.getDiceLeft(); i++) {
				DiceSlot newDie = dicePool.e();

				if (current != null) {
					switch (current.step) {
						case STEP_1:
						case STEP_3:
							
							// FACE_TABLES[0] has two rows, so STEP_1 and STEP_3 need a roll
							// counter of 0 or 1. Dice past the row's end take FACE_FALLBACK at the
							// same index.
							if (i < FACE_TABLES[0][player.getRollCounter()].length) {
								newDie.setUp(table.game, player.diceCount, FACE_TABLES[0][player.getRollCounter()][i], table);
							} else {
								// FACE_FALLBACK has six entries, so this path needs i below 6. For
								// example, with six dice left and a five-entry row, die 5 takes
								// FACE_FALLBACK[5].
								newDie.setUp(table.game, player.diceCount, FACE_FALLBACK[i], table);
							}
							
							break;
							
						case STEP_8:
						case STEP_9:
						case STEP_10:
							
							// STEP_8, STEP_9 and STEP_10 read one row ahead of the roll counter:
							// counter 0 takes FACE_TABLES[1][1] and counter 1 takes [1][2]. With
							// three rows, the counter must stay below 2 here or the index throws.
							if (i < FACE_TABLES[1][player.getRollCounter()+1].length) {
								newDie.setUp(table.game, player.diceCount, FACE_TABLES[1][player.getRollCounter()+1][i], table);
							} else {
								newDie.setUp(table.game, player.diceCount, FACE_FALLBACK[i], table);
							}
							
							break;
							
						// STEP_6 reads FACE_TABLES[1] without the +1, so it shares rows with
						// STEP_8 to STEP_10, shifted by one.
						case STEP_6:
							
							if (i < FACE_TABLES[1][player.getRollCounter()].length) {
								newDie.setUp(table.game, player.diceCount, FACE_TABLES[1][player.getRollCounter()][i], table);
							} else {
								newDie.setUp(table.game, player.diceCount, FACE_FALLBACK[i], table);
							}

							break;	
							
						case STEP_11:
							
							// FACE_TABLES[2] has a single row, so STEP_11 only works with a roll
							// counter of 0.
							if (i < FACE_TABLES[2][player.getRollCounter()].length) {
								newDie.setUp(table.game, player.diceCount, FACE_TABLES[2][player.getRollCounter()][i], table);
							} else {
								newDie.setUp(table.game, player.diceCount, FACE_FALLBACK[i], table);
							}

							break;
							
						
						default:
							
							// nextInt(6) yields 0 to 5, the same range the tables hold.
							newDie.setUp(table.game, player.diceCount, GameUtils.getRandom().nextInt(6), table);
						}
				}

				newDie.f1(0.1f);
				newDie.setFlagged(true);

				// pick a random free slot on the table
				int position = GameUtils.getRandom().nextInt(dice.getSlots().size());

				// Keeps drawing random indices until table.diceField reports a free slot. With no
				// free slot the loop never ends, so at least one must be open.
				while (table.diceField.getSlots().get(position).occupied)
					position = GameUtils.getRandom().nextInt(dice.getSlots().size());

				dice.getSlots().get(position).occupied = true;
				newDie.c1(spawnPoint.e, spawnPoint.f);
				// Subtracting half of A0() and o0() puts the die's middle, not its corner, on the
				// slot point.
				newDie.Z(a.j(
						dice.getSlots().get(position).x - newDie.A0() / 2, 
						dice.getSlots().get(position).y - newDie.o0() / 2, 
						0.28f));
				newDie.Z(a.o(360.0f, 0.25f));
				newDie.Z(a.r(1, 1, 0.25f));
				
				pendingDice.c(newDie);
				table.u1(newDie);
			}
			
			// Always true, whatever the step or dice count.
			return true;

		}

		/**
		 * Must run before start or before any callback that builds a stage.
		 */
		public TutorialController withGame(TutorialScreen screen) {
			this.screen = screen;
			return this;
		}
	}
	
	/**
	 * These ordinals are what R0 logs through logTutorialStep, so reordering or inserting
	 * constants changes the logged numbers.
	 */
	enum Step {
		STEP_1,
		STEP_2,
		STEP_3,
		STEP_4,
		STEP_5,
		STEP_6,
		STEP_7,
		STEP_8,
		STEP_9,
		STEP_10,
		STEP_11,
		STEP_12,
		STEP_13,
		STEP_14
	}
	
	private FarkleGame assets;
	private Step step;
	private TutorialScreen game;
	private int pageIndex;
	private Overlay overlay;
	private j_2 stepLabel;
	private s_2 continueButton;
	
	private float pulseAlpha = 1.0f;
	private float pulseDirection = -1.0f;
	
	public TutorialStage(TutorialScreen game, Step step, boolean chainAnimation) {
		this.step = step;
		this.game = game;
		this.assets = game.getGame();
		
		b0(clickListener);
		
		setupStep();
		if (chainAnimation) {
			U(1, 1, 1, 0);
			Z(a.f(0.1f));
		}

	}
	
	/**
	 * Logs the step ordinal before delegating. The controller calls this before replacing a stage,
	 * and also on every roll and every dice placement, so one step can be logged several times.
	 */
	@Override
	public boolean R0() {
		if (this.assets.hudManager != null) {
			this.assets.hudManager.logTutorialStep(step.ordinal());
		}
			
		return super.R0();
	}
	
	private class Overlay extends z {
		public Overlay() {
			v1();
		}
		
		@Override
		public float G() {
			return DESIGN_WIDTH;
		}

		@Override
		public float u() {
			return DESIGN_HEIGHT;
		}
		
		@Override
		public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
			// The value read from P() is handed back to w() after drawing, so the 0.8 factor does
			// not carry into super.i0 or later draws.
			float color = batch.P();
			batch.U(1, 1, 1, 0.8f * parentAlpha);
			batch.m(game.frameBuffer, 0, 0);
			batch.w(color);
			super.i0(batch, parentAlpha);
		}
	}
	
	/**
	 * pulseAlpha moves 0.025 per call regardless of delta, so one sweep between 0.1 and 1.0 takes
	 * 36 calls and its speed follows the frame rate. Only the steps listed here animate it.
	 */
	@Override
	public void Y(float delta) {
		super.Y(delta);
		
		switch (step) {
			case STEP_2:
			case STEP_4:
			case STEP_7:
			case STEP_9:
			case STEP_10:
			case STEP_12:
			case STEP_13:
				
				// Bounds are checked before the step, so the direction flips on the call after a
				// bound is reached.
				if (pulseAlpha <= 0.1f) {
					pulseAlpha = 0.1f;
					pulseDirection = 1.0f;
				}
				
				if (pulseAlpha >= 1.0f) {
					pulseAlpha = 1.0f;
					pulseDirection = -1.0f;
				}
				
				pulseAlpha += 0.025f * pulseDirection;
				
				break;
				
			default:
				break;
		}

	}
	
	public void setupStep() {
		// Attached to the cup or the collect button depending on step. A click calls R0 on this
		// stage, then passes the listener itself to S0 on event.b().
		d_2 closeOverlay = new d_2() {
			@Override
			public void l(g.a.a.y.a.f_2 event, float x, float y) {
				TutorialStage.this.R0();
				event.b().S0(this);
			}
		};
		
		final float labelWidth = DESIGN_HEIGHT * 0.7f;
				
		final float labelWidth2 = (DESIGN_HEIGHT - game.leftDiceRow.A0()) * 0.95f;

		j_2.a style = new j_2.a(assets.sessionManager.fontBig, g.a.a.v.b_2.a);
		j_2.a contStyle = new j_2.a(assets.sessionManager.fontBig, g.a.a.v.b_2.a);

		s_2.a textButtonStyle = new s_2.a();
		textButtonStyle.a = assets.sessionManager.drawableGrid[2][0];
		textButtonStyle.b = assets.sessionManager.drawableGrid[2][1];
		textButtonStyle.p = assets.sessionManager.fontBig;

		switch (step) {
			case STEP_1: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialScoreSteps, pageIndex);
				stepLabel = new j_2(s, new j_2.a(assets.sessionManager.fontBig, g.a.a.v.b_2.a)) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.v1();
				
				stepLabel.d1(game.leftDiceRow.C0(16), game.leftDiceRow.E0(1), 8);
	
				String next = LocalizedText.nextText(UiStrings.continueButton);	
				continueButton = new s_2(next, textButtonStyle);
				continueButton.z2().C1(1);
				continueButton.z2().L1(true);
				continueButton.b0(new d_2() {
					@Override
					public void l(g.a.a.y.a.f_2 event, float x, float y) {
						SoundManager.playClick();

						// pageIndex also decides what i0 draws for STEP_1: 0 draws the left dice
						// row, 1 the right, and later pages neither.
						pageIndex++;
						
						// The text changes only while tutorialScoreSteps has a page at this index;
						// past the end, the last text stays.
						if (pageIndex < UiStrings.tutorialScoreSteps[0].length) {
							String s1 = LocalizedText.nextTextAt(UiStrings.tutorialScoreSteps, pageIndex);
							stepLabel.K1(s1);
							stepLabel.v1();
						}
						
						if (pageIndex == 1) {
							stepLabel.d1(game.rightDiceRow.C0(8), game.rightDiceRow.E0(1), 16);
						}
						
						if (pageIndex == 2) {
							stepLabel.d1(DESIGN_HEIGHT / 2, (DESIGN_WIDTH * 0.6f) , 1);
							game.cup.t1();
							game.cup.x1();
							
							if (continueButton != null) {
								continueButton.R0();
							}
							
						}
							
					}
				});

				continueButton.k1(new String("continue"));
				continueButton.u1(createPulseIcon(continueButton));
				continueButton.z2().t1();
				
				
				overlay = new Overlay();
				game.cup.b0(closeOverlay);
				
				break;
			}
	
			case STEP_2: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialStart, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.v1();
				
				stepLabel.d1(game.rightDiceRow.C0(8), game.rightDiceRow.E0(1), 16);
				
				game.cup.t1();

				overlay = new Overlay();
				game.cup.b0(closeOverlay);				
				break;
			}
	
			case STEP_3: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialRollAgain, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.v1();
				
				stepLabel.d1(DESIGN_HEIGHT / 2, DESIGN_WIDTH * 0.5f, 4);
	
				overlay = new Overlay();
				game.cup.b0(closeOverlay);
				break;
			}
	
			case STEP_4: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialTripleFive, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.v1();
				
				stepLabel.d1(game.rightDiceRow.C0(8), game.rightDiceRow.E0(1), 16);
	
				overlay = new Overlay();
				game.cup.b0(closeOverlay);				
				break;
			}
	
			case STEP_5: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialCollect, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.v1();
				
				stepLabel.d1(game.leftDiceRow.C0(16), game.leftDiceRow.E0(1), 8);
	
				overlay = new Overlay();
				game.collectButton.b0(closeOverlay);	

				break;

			}
			
			case STEP_6: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialRoundsText, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.v1();
				
				stepLabel.d1(DESIGN_HEIGHT / 2, DESIGN_WIDTH* 0.45f, 4);
	
				overlay = new Overlay();
				game.cup.b0(closeOverlay);			
				
				break;
			}			

			case STEP_7: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialSixDice, pageIndex);
				
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.v1();
				
				stepLabel.d1(game.rightDiceRow.B0(), game.rightDiceRow.E0(1) + 35, 16);
	
				overlay = new Overlay();
				game.collectButton.b0(closeOverlay);	
				
				break;

			}			

			case STEP_8: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialBonusRoll, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.v1();
				
				stepLabel.d1(DESIGN_HEIGHT / 2, DESIGN_WIDTH* 0.2f, 1);
	
				overlay = new Overlay();
				game.cup.b0(closeOverlay);			
				
				break;
			}			
				
			case STEP_9: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialThreeOnes, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.u1();
				
				stepLabel.d1(game.rightDiceRow.B0(), game.rightDiceRow.E0(1), 16);
	
				overlay = new Overlay();
				game.collectButton.b0(closeOverlay);	

				break;

			}			
		
			case STEP_10: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialOnFire, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.u1();
				
				stepLabel.d1(DESIGN_HEIGHT / 2, DESIGN_WIDTH* 0.62f, 4);
	
				overlay = new Overlay();
				game.cup.b0(closeOverlay);			
				break;
			}			

			case STEP_11: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialFarkle, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.u1();
				
				stepLabel.d1(game.rightDiceRow.B0(), game.rightDiceRow.E0(1), 16);
	
				overlay = new Overlay();
				game.cup.b0(closeOverlay);			
				break;
			}			

			case STEP_12: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialDelightful, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.u1();
				
				stepLabel.d1(game.rightDiceRow.B0(), game.rightDiceRow.E0(1), 16);
	
				overlay = new Overlay();
				break;
			}
				
			case STEP_13: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialLastDice, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth2;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.u1();
				
				stepLabel.d1(game.rightDiceRow.B0(), game.rightDiceRow.E0(1), 16);
	
				overlay = new Overlay();
				game.cup.b0(closeOverlay);			
				break;
			}
				
			case STEP_14: {
				String s = LocalizedText.nextTextAt(UiStrings.tutorialCongrats, pageIndex);
				stepLabel = new j_2(s, style) {
					public float u() {
						return labelWidth;
					}
				};
	
				stepLabel.C1(1);
				stepLabel.L1(true);
				stepLabel.u1();
				
				stepLabel.d1(DESIGN_HEIGHT / 2, DESIGN_WIDTH * 0.5f, 4);
				
				String next = LocalizedText.nextText(UiStrings.continueButton);	
				continueButton = new s_2(next, textButtonStyle);
				continueButton.z2().C1(1);
				continueButton.z2().L1(true);
				continueButton.b0(new d_2() {
					@Override
					public void l(g.a.a.y.a.f_2 event, float x, float y) {
						SoundManager.playClick();

						TutorialStage.this.R0();

						TutorialStage.this.game.gameStage.g2(true);
					} 
				});

				continueButton.k1(new String("continue"));
				continueButton.u1(createPulseIcon(continueButton));
				continueButton.z2().t1();

				overlay = new Overlay();
				game.cup.b0(closeOverlay);			
				break;
			}

		}
		
		if (overlay != null) {
			overlay.c1(0, 0);
			u1(overlay);
		}
		
		if (stepLabel != null) {
			stepLabel.u1();
			u1(stepLabel);
		}
		
		if (continueButton != null) {
			continueButton.P1();
			continueButton.d1(DESIGN_HEIGHT / 2, DESIGN_WIDTH * 90 / 100 , 1);
			u1(continueButton);
		}
		
		game.collectButton.t0().t1();
	}
	
	/**
	 * Registered in the constructor for every step, but it acts only in STEP_2, 4, 7, 9 and 12.
	 */
	public d_2 clickListener = new d_2() {
		@Override
		public void l(g.a.a.y.a.f_2 event, float x, float y) {
			switch (step) {
				case STEP_2:
				case STEP_4:
				case STEP_7:
				case STEP_9:
				case STEP_12:
					
					GameUtils.logDebug("ClickListener: clicked at x = " + x + " y = " + y);
					
					for (int i = 0; i < game.gameStage.dice.c; i++) {
						if (game.gameStage.dice.get(i).isMarked()) {
							DiceSlot dice = game.gameStage.dice.get(i);
							
							 float dx = dice.B0();
							 float dy = dice.D0();
							 
							 GameUtils.logDebug("ClickListener: local dice position x = " + dx + " y = " + dy);
							 GameUtils.logDebug("ClickListener:  dice w = " + dice.A0() + " h = " + dice.o0());
							
							// Adds the offsets of every link up the t0() chain, so dx and dy are
							// in the same frame as the click x and y.
							for (g.a.a.y.a.b_2 el = dice.t0(); el != null; el = el.t0()) {
								dx += el.B0();
								dy += el.D0();
							}
							
							GameUtils.logDebug("ClickListener: absolute dice position x = " + dx + " y = " + dy);
							
							// Both edges are inclusive: a die at dx 100 with an A0() of 64 accepts
							// x from 100 to 164. Overlapping marked dice each receive
							// onDieChanged.
							if (dx <= x && x <= (dx + dice.A0()) ) {
								if ( (dy <= y && y <= (dy + dice.o0())) ) {
									dice.listener.onDieChanged(dice.die, true);
									GameUtils.logDebug("ClickListener: onDiceClicked");
								}
							}
						}
					}
					
					break;
					
				default:	
					// ignore
			}
		}
	};
	
	
	private g.a.a.y.a.b_2 createPulseIcon(s_2 continueButton) {
		final com.badlogic.gdx.graphics.g2d.k_2 iconImg = new com.badlogic.gdx.graphics.g2d.k_2(
				((g.a.a.y.a.l.k_2)continueButton.A2().a).e());
		g.a.a.y.a.b_2 icon =  new g.a.a.y.a.b_2() {
			@Override
			public void Y(float delta) {
				super.Y(delta);
				iconImg.U(v0(), w0());
			}
	
			@Override
			protected void b1(g.a.a.y.a.e_2 parent) {
				super.b1(parent);
				if (parent != null) {
					parent.b0(new d_2() {
						@Override
						public void l(g.a.a.y.a.f_2 event, float x, float y) {
							if (event.b().z0() == null) {
								event.b().e0();
								R0();
							}
						}
					});
				}
			}
			
			@Override
			public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
				float old = batch.P();
				batch.U(D().J, D().K, D().L, D().M * parentAlpha);
				batch.K(iconImg, B0() + (this.A0() - iconImg.F()) / 2, D0() + (this.o0() - iconImg.z()) / 2,  
					 iconImg.A(), iconImg.B(), 
					 iconImg.F(), iconImg.z(), iconImg.C(), iconImg.D(), 0);
				batch.w(old);
			}
		};
		
		icon.Z(a.u(a.e(1.5f), 
				a.n(-1, a.u(
						a.l(a.b(0.0f, 0.99f, com.badlogic.gdx.math.e_2.F), a.s(1.6f, 1.6f, 0.99f, com.badlogic.gdx.math.e_2.F)), 
						a.e(0.3f),
						a.q(() -> {
							// Re-reads the button's v0, w0 and D() on every cycle, so the icon
							// follows later changes to them.
							icon.g1(continueButton.v0(), continueButton.w0());
							icon.F(continueButton.D());
						}))), 
				a.m()));

		icon.W0(0, 0, continueButton.A0(), continueButton.o0());
		icon.g1(continueButton.v0(), continueButton.w0());
		
		icon.Z0(continueButton.r0(), continueButton.s0());
		icon.e1(continueButton.u0());
		
		return icon;
	}
	
	private void drawDiceHighlight(com.badlogic.gdx.graphics.g2d.a batch, int part) {
		float xmin = game.rightDiceRow.B0();
		float ymin = game.rightDiceRow.D0();
		float dw = game.rightDiceRow.A0();
		float dh = game.rightDiceRow.o0();
		
		com.badlogic.gdx.graphics.g2d.k_2 tableGlass = assets.sessionManager.gamescreenTable.e();
		float tw = tableGlass.F();
		float th = tableGlass.z();
		tableGlass.b();
		
		// source offset, draw offset and height of the highlighted strip
		float offsety;
		float offsety2;
		// Default strip height; STEP_7, STEP_12 and STEP_13 override it.
		float thInnerShadow = 32.0f;

		switch (step) {
			case STEP_2:
				offsety = -tableGlass.b(); offsety2 = 5;
				break;
				
			case STEP_4:
				offsety = -tableGlass.b() + 192.0f; offsety2 = 194;
				break;
				
			case STEP_7: {
				float top = -tableGlass.b() + 224.0f;
				thInnerShadow = 63.0f;
				// 63 × 2.5 = 157.5, so STEP_7 draws at offsety2 381.5 and samples from -b() +
				// 381.5.
				double shift = 63.0f * 2.5;
				offsety2 = (float) (224.0f + shift);
				offsety = (float) (top + shift);
				break;
			}
				
			case STEP_9:
			case STEP_10:
				offsety = -tableGlass.b() + 64.0f; offsety2 = 64;
				break;
			
			case STEP_12:
				// For STEP_12, part 0 first draws the part 1 strip by recursion, then its own
				// taller strip at offset 0.
				if (part == 0) {
					thInnerShadow = 66.0f;
					offsety = -tableGlass.b();
					drawDiceHighlight(batch, 1);
					offsety2 = 0;
				} else {
					thInnerShadow = 32.5f;
					offsety = -tableGlass.b() + 227.5f - 3.0f; offsety2 = 224.5f;
				}
				break;
				
			case STEP_13:
				thInnerShadow = 65.0f; offsety = -tableGlass.b(); offsety2 = 0;
				break;
				
			// Steps without a highlight draw nothing here, not even the glass plate.
			default:
				return;
		}
		
		// The glass plate is drawn once per call: by part 0 normally, and by part 1 for STEP_12,
		// since part 0 recurses into it first.
		if ((part == 0 && step != Step.STEP_12) 
				|| (step== Step.STEP_12 && part == 1)) {
			batch.o(assets.sessionManager.gamescreenGlassPlate, 
				xmin, ymin, dw, dh);
		}
		
		g.a.a.v.m_2 mainTexture = tableGlass.f();
		float x = xmin + (dw - tw) / 2;
		float y = ymin + (dh - th) / 2 + offsety2;
		
		// The (int) casts drop fractions, so STEP_12's 224.5 offset and 32.5 height lose their
		// half pixel in the source rectangle.
		batch.C(mainTexture, 
				x, y, 
				tw / 2, th / 2, tw, thInnerShadow, 
				game.rightDiceRow.v0(), game.rightDiceRow.w0(), 0, 
				tableGlass.d(), tableGlass.e() + (int) offsety, 
				tableGlass.c(), (int) thInnerShadow, 
				false, true);
		
		float color = batch.P();
		batch.U(1f, 1f, 1f, pulseAlpha);
		// The frame is 5 px wider on each side and 10 px taller at each end than the strip, and is
		// drawn at pulseAlpha.
		batch.o(assets.sessionManager.mainClock, 
				x - 5, y - 10, tw + 10, thInnerShadow + 20);
		batch.w(color);
	}
	
	@Override
	protected void b1(g.a.a.y.a.e_2 parent) {
		super.b1(parent);
		if (parent != null) {
			switch (step) {
				case STEP_3:
				case STEP_6:
				case STEP_8:
					game.collectButton.t0().s1();
					game.cup.t1();
					game.cup.x1();
					break;
					
				// STEP_5 and STEP_13 return before the default, so the collect button's t0() keeps
				// the t1() from setupStep, and each attach adds a pulse icon.
				case STEP_5:
				case STEP_13:
					game.collectButton.t0().t1();
					game.collectButton.u1(createPulseIcon(game.collectButton));
					game.collectButton.z2().t1();
					return;

				case STEP_10:					
				case STEP_11:
					game.cup.t1();
					game.cup.x1();
					break;
					
				default:
					game.collectButton.t0().s1();
			}
		}
	}
	
	@Override
	public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
		super.i0(batch, parentAlpha);

		switch (step) {
			case STEP_2:
			case STEP_4:
				
				for (int i = 0; i < game.gameStage.dice.c; i++) {
					if (game.gameStage.dice.get(i).isMarked()) {
						game.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}

				game.gameStage.tray.drawTray(batch, parentAlpha);
				drawDiceHighlight(batch, 0);
				
				break;
				

			// Draw order matters here: STEP_7 draws the glass strip under the tray and dice, while
			// STEP_2 and STEP_4 draw it over them.
			case STEP_7:
				game.collectButton.t0().s1();				
				drawDiceHighlight(batch, 0);
				game.gameStage.tray.drawTray(batch, parentAlpha);
				
				for (int i = 0; i < game.gameStage.dice.c; i++) {
					if (game.gameStage.dice.get(i).isMarked()) {
						game.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}
				break;

			case STEP_3:
				
				for (int i = 0; i < game.gameStage.dice.c; i++) {
					if (game.gameStage.dice.get(i).isMarked()) {
						game.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}

				game.gameStage.tray.drawTray(batch, parentAlpha);
				break;
				
			case STEP_5:
				game.leftDiceRow.i0(batch, parentAlpha);
				
				for (int i = 0; i < game.gameStage.dice.c; i++) {
					if (game.gameStage.dice.get(i).isMarked()) {
						game.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}
				break;
				
			case STEP_6:
				game.leftDiceRow.i0(batch, parentAlpha);
				game.infoPanel.i0(batch, parentAlpha);
				break;
				
			case STEP_8:
				game.collectButton.t0().s1();
				break;
				
			case STEP_9:
			case STEP_12:
				drawDiceHighlight(batch, 0);
				for (int i = 0; i < game.gameStage.dice.c; i++) {
					if (game.gameStage.dice.get(i).isMarked()) {
						game.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}
				break;
				
			case STEP_10:
				drawDiceHighlight(batch, 0);
				game.gameStage.tray.drawTray(batch, parentAlpha);
				break;
				
			case STEP_11:
				game.rightDiceRow.i0(batch, parentAlpha);
				
				for (int i = 0; i < game.gameStage.dice.c; i++) {
					// STEP_11 and STEP_13 invert the other steps' test: slots that are unmarked,
					// or that still hold a die, are drawn.
					if (!game.gameStage.dice.get(i).isMarked()
							|| game.gameStage.dice.get(i).hasDie()) {
						game.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}

				break;

			case STEP_13:
				drawDiceHighlight(batch, 0);
				
				for (int i = 0; i < game.gameStage.dice.c; i++) {
					if (!game.gameStage.dice.get(i).isMarked()
							|| game.gameStage.dice.get(i).hasDie()) {
						game.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}

				break;

				
			// pageIndex 0 shows the left row and 1 the right; later pages draw nothing extra.
			case STEP_1:
				if (pageIndex==0) {
					game.leftDiceRow.i0(batch, parentAlpha);
				} else if (pageIndex==1) {
					game.rightDiceRow.i0(batch, parentAlpha);
				}
				
				break;

			default:
				// ignore
		}
	}
	
}
