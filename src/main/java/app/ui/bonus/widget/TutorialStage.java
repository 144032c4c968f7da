/*
 * Runs a fourteen-step guided tutorial on top of the dice game screen. TutorialController listens
 * to player events (rolls, score changes, turn ends) and, based on the step of the stage it holds,
 * removes that stage and adds the next one to the scene2d Stage. During some steps it also sets
 * die faces from FACE_TABLES instead of random values. Each TutorialStage builds a dimming
 * Overlay, a wrapped Label and sometimes a continue button in setupStep. Its draw then re-paints
 * chosen screen parts over them so those parts show through. withScreen must run before start,
 * because every stage reads its screen in the constructor.
 */
package app.ui.bonus.widget;

import static app.screen.BaseScreen.DESIGN_WIDTH;
import static app.screen.BaseScreen.DESIGN_HEIGHT;

import com.badlogic.gdx.utils.Pool;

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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/**
 * A full-screen group for one tutorial step. Its children are added in setupStep, and draw paints
 * extra screen parts after the children, so those parts appear above the dimming overlay.
 */
public class TutorialStage extends WidgetGroup {
	/**
	 * placeDice indexes this as [group][roll counter][die index]. Group 0 serves STEP_1 and
	 * STEP_3, group 1 serves STEP_6 and STEP_8 to STEP_10 (the latter read row counter+1), and
	 * group 2 serves STEP_11. A row shorter than the dice count leaves the later dice to
	 * FACE_FALLBACK. For example, in STEP_3 with roll counter 1 and six dice, dice 0 to 4 use the
	 * five entries of row 1 and die 5 takes FACE_FALLBACK[5]. A counter past a group's last row
	 * throws on indexing.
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
	 * Indexed by die position i, only for positions past the end of the chosen FACE_TABLES row.
	 * Its six entries cover i from 0 to 5.
	 */
	static final byte [] FACE_FALLBACK = { 2, 3, 1, 5, 1, 5 };
	
	/**
	 * Holds the one stage on screen and swaps it as events arrive. Turn ends move 1→2, 3→4, 6→7,
	 * 8→9, 10→11 and 11→12. Score changes move 2→3 on any change, and 4→5, 7→8, 9→10 and 12→13
	 * once the player's score reaches 600, 1500, 2500 and 750. Rolls move 5→6 and 13→14.
	 */
	public static class TutorialController implements Player.PlayerListener {
		private TutorialScreen screen;
		/**
		 * Null until start. Nothing here sets it back to null, so after a stage removes itself on
		 * a click, current still points to it and its step still drives the switches below.
		 */
		private TutorialStage current;
		private FarkleGame game;
		private com.badlogic.gdx.scenes.scene2d.Stage stage;

		public TutorialController(FarkleGame game, com.badlogic.gdx.scenes.scene2d.Stage stage) {
			this.game = game;
			this.stage = stage;
		}

		/**
		 * Rebuilds the cup's overlay. It is only reached through the runnable posted for STEP_11
		 * in onRoll.
		 */
		private void refreshBoard() {
			screen.cup.createOverlay();
		}

		@Override
		public void onAction(Player player, int turnNumber, Player.PlayerListener.PlayerAction action) { }

		@Override
		public void onRoll(Player player, int turnNumber, int total, FarkleTable.BankMode mode) {
			// remove runs for every roll while a stage exists, even when the step stays current, as
			// STEP_11 does.
			if (current != null) {
				current.remove();
				
				switch (current.step) {
					case STEP_5:
											
							current = new TutorialStage(screen, TutorialStage.Step.STEP_6, false);
							stage.addActor(current);
						
						break;
						
					case STEP_11:
							// postRunnable defers the refresh to the render thread before the next
							// frame, rather than running it inside the roll callback. current is
							// not replaced here, so STEP_11 waits for a turn end to become
							// STEP_12.
							com.badlogic.gdx.Gdx.app.postRunnable(() -> {refreshBoard();});
						
						break;
						
					case STEP_13:
											
							current = new TutorialStage(screen, TutorialStage.Step.STEP_14, false);
							stage.addActor(current);
					
						break;
						
					// Any other step is left removed from the scene but still held in current, so
					// a later score or turn-end event can still advance from it.
					default:
						// ignore
					}
			}
		}

		@Override
		public void onScoreChanged(Player player, int turnNumber, int score) {
			if (current == null) {
				return;
			}
			
			switch (current.step) {
				case STEP_2:
					
						current.remove();
						
						current = new TutorialStage(screen, TutorialStage.Step.STEP_3, false);
						stage.addActor(current);

					break;

				case STEP_4:
					if (player.getCurrentScore() >= 600) {
						current.remove();
						
						current = new TutorialStage(screen, TutorialStage.Step.STEP_5, false);
						stage.addActor(current);
					}
					break;
					
				case STEP_7:
					if (player.getCurrentScore() >= 1500) {
						current.remove();
						
						current = new TutorialStage(screen, TutorialStage.Step.STEP_8, false);
						stage.addActor(current);
					}
					break;
					
				case STEP_9:
					if (player.getCurrentScore() >= 2500) {
						current.remove();
						
						current = new TutorialStage(screen, TutorialStage.Step.STEP_10, false);
						stage.addActor(current);
					}
					break;
					
				case STEP_12:
					if (player.getCurrentScore() >= 750) {
						current.remove();
						
						current = new TutorialStage(screen, TutorialStage.Step.STEP_13, false);
						stage.addActor(current);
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
			
			// Runs before the switch, so the idle hint is disarmed on every turn end while a stage
			// exists, even for steps that do not advance.
			screen.gameStage.setIdleHintArmed(false);
			switch (current.step) {
				case STEP_1:
					current.remove();

					// Stages created from turn ends pass true and those from score or roll events
					// pass false, so only the former run the extra setColor and addAction calls in the
					// constructor.
					current = new TutorialStage(screen, TutorialStage.Step.STEP_2, true);
					stage.addActor(current);
					
					break;
					
				case STEP_3:
					current.remove();

					current = new TutorialStage(screen, TutorialStage.Step.STEP_4, true);
					stage.addActor(current);
					break;
					
				case STEP_6:
					current.remove();

					current = new TutorialStage(screen, TutorialStage.Step.STEP_7, true);
					stage.addActor(current);
					break;
					
				case STEP_8:
					current.remove();

					current = new TutorialStage(screen, TutorialStage.Step.STEP_9, true);
					stage.addActor(current);
					
					break;
					
				case STEP_10:
					current.remove();

					current = new TutorialStage(screen, TutorialStage.Step.STEP_11, true);
					stage.addActor(current);
					
					break;
					
				// STEP_11 also appears in onRoll, where it only refreshes the board. The turn end
				// is what leads on to STEP_12.
				case STEP_11:
					current.remove();

					current = new TutorialStage(screen, TutorialStage.Step.STEP_12, true);
					stage.addActor(current);
					
					break;
					
					
				default:
					break;

			}
		}
			
		public void start() {
			// Returns early while a stage exists, so repeated calls do not stack stages.
			if (current != null) {
				return;
			}
			
			// screen comes from withScreen. If start runs before it, screen is null and the
			// constructor's game.getGame() throws a NullPointerException.
			current = new TutorialStage(screen, TutorialStage.Step.STEP_1, true); 
			stage.addActor(current);
			
			// Raises the first stage above actors that were added to the stage earlier.
			current.toFront();
		}

		/**
		 * Places one die from the pool for each die the player has left. It picks a face by the
		 * current step and animates each die from spawnPoint to a random slot. Its only return
		 * gives true.
		 */
		public boolean placeDice(Player player, FarkleTable table, DiceLayout dice, com.badlogic.gdx.utils.Array<DiceSlot> pendingDice,
				Pool<DiceSlot> dicePool, com.badlogic.gdx.math.Vector2 spawnPoint) {
			if (current != null) {
				// Takes the stage off screen but keeps the reference, so the switch below still
				// chooses faces by its step.
				current.remove();
			}
			
			for (int i = 0; i < player.getDiceLeft(); i++) {
				DiceSlot newDie = dicePool.obtain();

				if (current != null) {
					switch (current.step) {
						case STEP_1:
						case STEP_3:
							
							if (i < FACE_TABLES[0][player.getRollCounter()].length) {
								newDie.setUp(table.game, player.diceSkin, FACE_TABLES[0][player.getRollCounter()][i], table);
							} else {
								newDie.setUp(table.game, player.diceSkin, FACE_FALLBACK[i], table);
							}
							
							break;
							
						case STEP_8:
						case STEP_9:
						case STEP_10:
							
							// These steps read one row ahead: roll counter 0 uses row 1 of group 1
							// and counter 1 uses row 2. A counter of 2 or more throws.
							if (i < FACE_TABLES[1][player.getRollCounter()+1].length) {
								newDie.setUp(table.game, player.diceSkin, FACE_TABLES[1][player.getRollCounter()+1][i], table);
							} else {
								newDie.setUp(table.game, player.diceSkin, FACE_FALLBACK[i], table);
							}
							
							break;
							
						case STEP_6:
							
							if (i < FACE_TABLES[1][player.getRollCounter()].length) {
								newDie.setUp(table.game, player.diceSkin, FACE_TABLES[1][player.getRollCounter()][i], table);
							} else {
								newDie.setUp(table.game, player.diceSkin, FACE_FALLBACK[i], table);
							}

							break;	
							
						case STEP_11:
							
							if (i < FACE_TABLES[2][player.getRollCounter()].length) {
								newDie.setUp(table.game, player.diceSkin, FACE_TABLES[2][player.getRollCounter()][i], table);
							} else {
								newDie.setUp(table.game, player.diceSkin, FACE_FALLBACK[i], table);
							}

							break;
							
						
						default:
							
							// Steps without a script get a uniform random face index from 0 to 5.
							newDie.setUp(table.game, player.diceSkin, GameUtils.getRandom().nextInt(6), table);
						}
				}

				// Starts at a tenth of full size; the scaleTo below grows it back to 1 over 0.25
				// s.
				newDie.setScale(0.1f);
				newDie.setFlagged(true);

				// pick a random free slot on the table
				int position = GameUtils.getRandom().nextInt(dice.getSlots().size());

				// Draws new random indices while the slot at that index in table.diceField reports
				// occupied.
				while (table.diceField.getSlots().get(position).occupied)
					position = GameUtils.getRandom().nextInt(dice.getSlots().size());

				// Marks the chosen slot so later dice in this loop look elsewhere.
				dice.getSlots().get(position).occupied = true;
				newDie.setPosition(spawnPoint.x, spawnPoint.y);
				// Subtracting half of the width and height puts the die's middle, not its corner, on the
				// slot point.
				newDie.addAction(Actions.moveTo(
						dice.getSlots().get(position).x - newDie.getWidth() / 2, 
						dice.getSlots().get(position).y - newDie.getHeight() / 2, 
						0.28f));
				// The three actions are added separately and run together, so the 0.28 s move
				// outlasts the 0.25 s spin and grow.
				newDie.addAction(Actions.rotateBy(360.0f, 0.25f));
				newDie.addAction(Actions.scaleTo(1, 1, 0.25f));
				
				// The die goes both to the caller's pending list and onto the table as a child
				// actor.
				pendingDice.add(newDie);
				table.addActor(newDie);
			}
			
			return true;

		}

		/**
		 * Returns this so it can chain after the constructor; it must run before start.
		 */
		public TutorialController withScreen(TutorialScreen screen) {
			this.screen = screen;
			return this;
		}
	}
	
	/**
	 * These ordinals are what remove logs through logTutorialStep, so reordering or inserting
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
	
	private FarkleGame game;
	private Step step;
	private TutorialScreen screen;
	/**
	 * Only STEP_1's continue button changes this. Every other step reads text at index 0, since
	 * each new stage starts at 0.
	 */
	private int pageIndex;
	/**
	 * Set in every case of setupStep and added first, so the label and button draw over it.
	 */
	private Overlay overlay;
	private Label stepLabel;
	private TextButton continueButton;
	
	/**
	 * Alpha for the pulsing frame in drawDiceHighlight, moved between 0.1 and 1 by act.
	 */
	private float pulseAlpha = 1.0f;
	private float pulseDirection = -1.0f;
	
	/**
	 * Field initializers run before this body, so clickListener is already built when it is added.
	 * screen and game must be set before setupStep, which reads both.
	 */
	public TutorialStage(TutorialScreen screen, Step step, boolean chainAnimation) {
		this.step = step;
		this.screen = screen;
		this.game = screen.getGame();
		
		addListener(clickListener);
		
		setupStep();
		if (chainAnimation) {
			// With chainAnimation the stage starts fully transparent and fades in over 0.1 s.
			setColor(1, 1, 1, 0);
			addAction(Actions.fadeIn(0.1f));
		}

	}
	
	@Override
	public boolean remove() {
		if (this.game.analytics != null) {
			this.game.analytics.logTutorialStep(step.ordinal());
		}
			
		return super.remove();
	}
	
	/**
	 * A full-design-size widget whose pack sets its size from the preferred sizes below. draw puts
	 * blackTexture at the origin at its own texture size, at 80% of the parent alpha.
	 */
	private class Overlay extends Widget {
		public Overlay() {
			pack();
		}
		
		@Override
		public float getPrefHeight() {
			return DESIGN_HEIGHT;
		}

		@Override
		public float getPrefWidth() {
			return DESIGN_WIDTH;
		}
		
		@Override
		public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
			// The packed colour read before is handed back after drawing, so the 0.8 factor does
			// not carry into super.draw or later draws.
			float color = batch.getPackedColor();
			batch.setColor(1, 1, 1, 0.8f * parentAlpha);
			batch.draw(screen.blackTexture, 0, 0);
			batch.setPackedColor(color);
			super.draw(batch, parentAlpha);
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		switch (step) {
			case STEP_2:
			case STEP_4:
			case STEP_7:
			case STEP_9:
			case STEP_10:
			case STEP_12:
			case STEP_13:
				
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
	
	/**
	 * Builds this step's children. The closeOverlay listener goes on the collect button for
	 * STEP_5, STEP_7 and STEP_9, on no actor for STEP_12, and on the cup for all other steps.
	 */
	public void setupStep() {
		// Attached to the cup or the collect button depending on step. A click calls remove on this
		// stage, then removes the listener itself from the listener actor.
		ClickListener closeOverlay = new ClickListener() {
			@Override
			public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
				TutorialStage.this.remove();
				event.getListenerActor().removeListener(this);
			}
		};
		
		// labelWidth is used only by STEP_14. Every other label wraps at labelWidth2, the width
		// beside the left dice row. For example, a design width of 1000 and a row 200 wide give
		// 760.
		final float labelWidth = DESIGN_WIDTH * 0.7f;
				
		final float labelWidth2 = (DESIGN_WIDTH - screen.leftDiceRow.getWidth()) * 0.95f;

		Label.LabelStyle style = new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE);
		Label.LabelStyle contStyle = new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE);

		TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
		// createPulseIcon casts style.up to TextureRegionDrawable, so the up drawable must be of
		// that type.
		textButtonStyle.up = game.assets.redButtons[2][0];
		textButtonStyle.down = game.assets.redButtons[2][1];
		textButtonStyle.font = game.assets.fontBig;

		switch (step) {
			case STEP_1: {
				String s = LocalizedText.textAt(UiStrings.tutorialScoreSteps, pageIndex);
				// Overriding getPrefWidth fixes the wrap width, and pack then sets the height that
				// width needs.
				stepLabel = new Label(s, new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.pack();
				
				// Puts the label's left edge on the left row's right edge, at the row's vertical
				// centre.
				stepLabel.setPosition(screen.leftDiceRow.getX(Align.right), screen.leftDiceRow.getY(Align.center), Align.left);
	
				String next = LocalizedText.text(UiStrings.continueButton);	
				continueButton = new TextButton(next, textButtonStyle);
				continueButton.getLabel().setAlignment(Align.center);
				continueButton.getLabel().setWrap(true);
				continueButton.addListener(new ClickListener() {
					@Override
					public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
						SoundManager.playClick();

						// pageIndex also decides what draw draws for STEP_1: 0 draws the left dice
						// row, 1 the right, and later pages neither.
						pageIndex++;
						
						// Once pageIndex reaches the length of tutorialScoreSteps[0], the label
						// keeps its last text.
						if (pageIndex < UiStrings.tutorialScoreSteps[0].length) {
							String s1 = LocalizedText.textAt(UiStrings.tutorialScoreSteps, pageIndex);
							stepLabel.setText(s1);
							stepLabel.pack();
						}
						
						if (pageIndex == 1) {
							// On page 1 the label's right edge moves to the right dice row's left
							// edge, matching what draw re-paints on that page.
							stepLabel.setPosition(screen.rightDiceRow.getX(Align.left), screen.rightDiceRow.getY(Align.center), Align.right);
						}
						
						// On page 2 the button goes away and the cup comes forward. From then on,
						// only the cup's closeOverlay click removes this stage.
						if (pageIndex == 2) {
							stepLabel.setPosition(DESIGN_WIDTH / 2, (DESIGN_HEIGHT * 0.6f) , Align.center);
							screen.cup.toFront();
							screen.cup.createOverlay();
							
							if (continueButton != null) {
								continueButton.remove();
							}
							
						}
							
					}
				});

				// A non-null user object makes the pulse icon's own click listener leave the icon
				// in place when this button is clicked.
				continueButton.setUserObject(new String("continue"));
				// The icon is a child of the button. The label is brought to the front afterwards
				// so the text draws above the icon.
				continueButton.addActor(createPulseIcon(continueButton));
				continueButton.getLabel().toFront();
				
				
				overlay = new Overlay();
				screen.cup.addListener(closeOverlay);
				
				break;
			}
	
			case STEP_2: {
				String s = LocalizedText.textAt(UiStrings.tutorialStart, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.pack();
				
				stepLabel.setPosition(screen.rightDiceRow.getX(Align.left), screen.rightDiceRow.getY(Align.center), Align.right);
				
				// Raises the cup above the other actors for STEP_2.
				screen.cup.toFront();

				overlay = new Overlay();
				screen.cup.addListener(closeOverlay);				
				break;
			}
	
			case STEP_3: {
				String s = LocalizedText.textAt(UiStrings.tutorialRollAgain, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.pack();
				
				stepLabel.setPosition(DESIGN_WIDTH / 2, DESIGN_HEIGHT * 0.5f, Align.bottom);
	
				overlay = new Overlay();
				screen.cup.addListener(closeOverlay);
				break;
			}
	
			case STEP_4: {
				String s = LocalizedText.textAt(UiStrings.tutorialTripleFive, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.pack();
				
				stepLabel.setPosition(screen.rightDiceRow.getX(Align.left), screen.rightDiceRow.getY(Align.center), Align.right);
	
				overlay = new Overlay();
				screen.cup.addListener(closeOverlay);				
				break;
			}
	
			case STEP_5: {
				String s = LocalizedText.textAt(UiStrings.tutorialCollect, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.pack();
				
				stepLabel.setPosition(screen.leftDiceRow.getX(Align.right), screen.leftDiceRow.getY(Align.center), Align.left);
	
				overlay = new Overlay();
				screen.collectButton.addListener(closeOverlay);	

				break;

			}
			
			case STEP_6: {
				String s = LocalizedText.textAt(UiStrings.tutorialRoundsText, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.pack();
				
				stepLabel.setPosition(DESIGN_WIDTH / 2, DESIGN_HEIGHT* 0.45f, Align.bottom);
	
				overlay = new Overlay();
				screen.cup.addListener(closeOverlay);			
				
				break;
			}			

			case STEP_7: {
				String s = LocalizedText.textAt(UiStrings.tutorialSixDice, pageIndex);
				
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.pack();
				
				// The +35 lifts the label above the row's centre. getX() is the row's left edge,
				// so Align.right puts the label's right edge there.
				stepLabel.setPosition(screen.rightDiceRow.getX(), screen.rightDiceRow.getY(Align.center) + 35, Align.right);
	
				overlay = new Overlay();
				screen.collectButton.addListener(closeOverlay);	
				
				break;

			}			

			case STEP_8: {
				String s = LocalizedText.textAt(UiStrings.tutorialBonusRoll, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.pack();
				
				stepLabel.setPosition(DESIGN_WIDTH / 2, DESIGN_HEIGHT* 0.2f, Align.center);
	
				overlay = new Overlay();
				screen.cup.addListener(closeOverlay);			
				
				break;
			}			
				
			case STEP_9: {
				String s = LocalizedText.textAt(UiStrings.tutorialThreeOnes, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.layout();
				
				stepLabel.setPosition(screen.rightDiceRow.getX(), screen.rightDiceRow.getY(Align.center), Align.right);
	
				overlay = new Overlay();
				screen.collectButton.addListener(closeOverlay);	

				break;

			}			
		
			case STEP_10: {
				String s = LocalizedText.textAt(UiStrings.tutorialOnFire, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.layout();
				
				stepLabel.setPosition(DESIGN_WIDTH / 2, DESIGN_HEIGHT* 0.62f, Align.bottom);
	
				overlay = new Overlay();
				screen.cup.addListener(closeOverlay);			
				break;
			}			

			case STEP_11: {
				String s = LocalizedText.textAt(UiStrings.tutorialFarkle, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.layout();
				
				stepLabel.setPosition(screen.rightDiceRow.getX(), screen.rightDiceRow.getY(Align.center), Align.right);
	
				overlay = new Overlay();
				screen.cup.addListener(closeOverlay);			
				break;
			}			

			case STEP_12: {
				String s = LocalizedText.textAt(UiStrings.tutorialDelightful, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.layout();
				
				stepLabel.setPosition(screen.rightDiceRow.getX(), screen.rightDiceRow.getY(Align.center), Align.right);
	
				// STEP_12 has no closeOverlay, so the stage stays until the controller replaces it
				// when the score reaches 750.
				overlay = new Overlay();
				break;
			}
				
			case STEP_13: {
				String s = LocalizedText.textAt(UiStrings.tutorialLastDice, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth2;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.layout();
				
				stepLabel.setPosition(screen.rightDiceRow.getX(), screen.rightDiceRow.getY(Align.center), Align.right);
	
				overlay = new Overlay();
				screen.cup.addListener(closeOverlay);			
				break;
			}
				
			case STEP_14: {
				String s = LocalizedText.textAt(UiStrings.tutorialCongrats, pageIndex);
				stepLabel = new Label(s, style) {
					public float getPrefWidth() {
						return labelWidth;
					}
				};
	
				stepLabel.setAlignment(Align.center);
				stepLabel.setWrap(true);
				stepLabel.layout();
				
				stepLabel.setPosition(DESIGN_WIDTH / 2, DESIGN_HEIGHT * 0.5f, Align.bottom);
				
				String next = LocalizedText.text(UiStrings.continueButton);	
				continueButton = new TextButton(next, textButtonStyle);
				continueButton.getLabel().setAlignment(Align.center);
				continueButton.getLabel().setWrap(true);
				continueButton.addListener(new ClickListener() {
					@Override
					public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
						SoundManager.playClick();

						// The final continue removes the tutorial stage and asks the game stage to
						// stop.
						TutorialStage.this.remove();

						TutorialStage.this.screen.gameStage.setStopRequested(true);
					} 
				});

				continueButton.setUserObject(new String("continue"));
				continueButton.addActor(createPulseIcon(continueButton));
				continueButton.getLabel().toFront();

				overlay = new Overlay();
				screen.cup.addListener(closeOverlay);			
				break;
			}

		}
		
		// The order of addActor sets drawing order: overlay, then label, then button.
		if (overlay != null) {
			overlay.setPosition(0, 0);
			addActor(overlay);
		}
		
		if (stepLabel != null) {
			stepLabel.layout();
			addActor(stepLabel);
		}
		
		// Only STEP_1 and STEP_14 create a continue button.
		if (continueButton != null) {
			continueButton.layout();
			continueButton.setPosition(DESIGN_WIDTH / 2, DESIGN_HEIGHT * 90 / 100 , Align.center);
			addActor(continueButton);
		}
		
		// Raises the collect button's parent. setParent may then push it back for the step when
		// this stage is attached.
		screen.collectButton.getParent().toFront();
	}
	
	/**
	 * Public, and added to this stage in the constructor. In the listed steps, a click anywhere on
	 * the stage is forwarded to every marked die whose bounds contain the point, because the
	 * overlay covers the dice.
	 */
	public ClickListener clickListener = new ClickListener() {
		@Override
		public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
			switch (step) {
				case STEP_2:
				case STEP_4:
				case STEP_7:
				case STEP_9:
				case STEP_12:
					
					GameUtils.logDebug("ClickListener: clicked at x = " + x + " y = " + y);
					
					for (int i = 0; i < screen.gameStage.dice.size; i++) {
						if (screen.gameStage.dice.get(i).isMarked()) {
							DiceSlot dice = screen.gameStage.dice.get(i);
							
							 float dx = dice.getX();
							 float dy = dice.getY();
							 
							 GameUtils.logDebug("ClickListener: local dice position x = " + dx + " y = " + dy);
							 GameUtils.logDebug("ClickListener:  dice w = " + dice.getWidth() + " h = " + dice.getHeight());
							
							// Adds the offsets of every link up the parent chain, so dx and dy are
							// in the same frame as the click x and y.
							for (com.badlogic.gdx.scenes.scene2d.Actor el = dice.getParent(); el != null; el = el.getParent()) {
								dx += el.getX();
								dy += el.getY();
							}
							
							GameUtils.logDebug("ClickListener: absolute dice position x = " + dx + " y = " + dy);
							
							// Both edges are inclusive: a die at dx 100 with a width of 64 accepts
							// x from 100 to 164. Overlapping marked dice each receive
							// onDieChanged.
							if (dx <= x && x <= (dx + dice.getWidth()) ) {
								if ( (dy <= y && y <= (dy + dice.getHeight())) ) {
									// Calls the die's listener directly, since the click itself
									// lands on this stage and not on the die.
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
	
	
	/**
	 * Builds an actor that shows the button's up region. After 1.5 s it repeats without end: fade
	 * to 0 while scaling to 1.6 over 0.99 s, pause 0.3 s, then reset. A click on a parent with a
	 * null user object clears that parent's actions and takes the icon off.
	 */
	private com.badlogic.gdx.scenes.scene2d.Actor createPulseIcon(TextButton continueButton) {
		final com.badlogic.gdx.graphics.g2d.Sprite iconImg = new com.badlogic.gdx.graphics.g2d.Sprite(
				((com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable)continueButton.getStyle().up).getRegion());
		com.badlogic.gdx.scenes.scene2d.Actor icon =  new com.badlogic.gdx.scenes.scene2d.Actor() {
			@Override
			public void act(float delta) {
				super.act(delta);
				// Copies the actor's scale to the sprite, so the scaleTo action shows in draw.
				iconImg.setScale(getScaleX(), getScaleY());
			}
	
			@Override
			protected void setParent(com.badlogic.gdx.scenes.scene2d.Group parent) {
				super.setParent(parent);
				if (parent != null) {
					parent.addListener(new ClickListener() {
						@Override
						public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
							if (event.getListenerActor().getUserObject() == null) {
								event.getListenerActor().clearActions();
								remove();
							}
						}
					});
				}
			}
			
			@Override
			public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
				float old = batch.getPackedColor();
				batch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
				// Centres the sprite in the icon's bounds and scales it about the sprite's origin
				// by the sprite scale copied in act.
				batch.draw(iconImg, getX() + (this.getWidth() - iconImg.getWidth()) / 2, getY() + (this.getHeight() - iconImg.getHeight()) / 2,  
					 iconImg.getOriginX(), iconImg.getOriginY(), 
					 iconImg.getWidth(), iconImg.getHeight(), iconImg.getScaleX(), iconImg.getScaleY(), 0);
				batch.setPackedColor(old);
			}
		};
		
		// The Run step copies the button's colour and scale back, which restores full alpha and
		// size before the next fade.
		icon.addAction(Actions.sequence(Actions.delay(1.5f), 
				Actions.repeat(-1, Actions.sequence(
						Actions.parallel(Actions.alpha(0.0f, 0.99f, com.badlogic.gdx.math.Interpolation.exp5Out), Actions.scaleTo(1.6f, 1.6f, 0.99f, com.badlogic.gdx.math.Interpolation.exp5Out)), 
						Actions.delay(0.3f),
						Actions.run(() -> {
							// Re-reads the button's scale and colour on every cycle, so the icon
							// follows later changes to them.
							icon.setScale(continueButton.getScaleX(), continueButton.getScaleY());
							icon.setColor(continueButton.getColor());
						}))), 
				Actions.removeActor()));

		// Bounds match the button, so at child position 0,0 the centred sprite sits over the
		// button.
		icon.setBounds(0, 0, continueButton.getWidth(), continueButton.getHeight());
		icon.setScale(continueButton.getScaleX(), continueButton.getScaleY());
		
		icon.setOrigin(continueButton.getOriginX(), continueButton.getOriginY());
		icon.setRotation(continueButton.getRotation());
		
		return icon;
	}
	
	/**
	 * Paints a vertically flipped strip of the table texture over the right dice row, and a
	 * pulsing mainClock frame around it. offsety sets the source row, offsety2 sets how far up the
	 * strip is drawn, and thInnerShadow sets its height. STEP_4, for instance, samples from
	 * regionY - regionHeight + 192 and draws 194 above the centred position. Steps not listed
	 * return without drawing.
	 */
	private void drawDiceHighlight(com.badlogic.gdx.graphics.g2d.Batch batch, int part) {
		float xmin = screen.rightDiceRow.getX();
		float ymin = screen.rightDiceRow.getY();
		float dw = screen.rightDiceRow.getWidth();
		float dh = screen.rightDiceRow.getHeight();
		
		com.badlogic.gdx.graphics.g2d.TextureRegion tableGlass = game.assets.gamescreenTable.getRegion();
		float tw = tableGlass.getRegionWidth();
		float th = tableGlass.getRegionHeight();
		tableGlass.getRegionHeight();
		
		// source offset, draw offset and height of the highlighted strip
		float offsety;
		float offsety2;
		float thInnerShadow = 32.0f;

		switch (step) {
			case STEP_2:
				offsety = -tableGlass.getRegionHeight(); offsety2 = 5;
				break;
				
			case STEP_4:
				offsety = -tableGlass.getRegionHeight() + 192.0f; offsety2 = 194;
				break;
				
			case STEP_7: {
				float top = -tableGlass.getRegionHeight() + 224.0f;
				thInnerShadow = 63.0f;
				// 63 × 2.5 = 157.5, so STEP_7 draws at offsety2 381.5 and samples from -getRegionHeight() +
				// 381.5.
				double shift = 63.0f * 2.5;
				offsety2 = (float) (224.0f + shift);
				offsety = (float) (top + shift);
				break;
			}
				
			case STEP_9:
			case STEP_10:
				offsety = -tableGlass.getRegionHeight() + 64.0f; offsety2 = 64;
				break;
			
			case STEP_12:
				// For STEP_12, part 0 first draws the part-1 strip recursively, then its own
				// 66-high strip at offset 0 over it.
				if (part == 0) {
					thInnerShadow = 66.0f;
					offsety = -tableGlass.getRegionHeight();
					drawDiceHighlight(batch, 1);
					offsety2 = 0;
				} else {
					thInnerShadow = 32.5f;
					offsety = -tableGlass.getRegionHeight() + 227.5f - 3.0f; offsety2 = 224.5f;
				}
				break;
				
			case STEP_13:
				thInnerShadow = 65.0f; offsety = -tableGlass.getRegionHeight(); offsety2 = 0;
				break;
				
			default:
				return;
		}
		
		// The glass plate is drawn once per top-level call: by part 0 for other steps, and only by
		// the recursive part-1 call for STEP_12.
		if ((part == 0 && step != Step.STEP_12) 
				|| (step== Step.STEP_12 && part == 1)) {
			batch.draw(game.assets.gamescreenGlassPlate, 
				xmin, ymin, dw, dh);
		}
		
		com.badlogic.gdx.graphics.Texture mainTexture = tableGlass.getTexture();
		// Centres the region over the row, then lifts it by offsety2. For example, a row at x 100
		// and 400 wide with a region 300 wide gives x = 150.
		float x = xmin + (dw - tw) / 2;
		float y = ymin + (dh - th) / 2 + offsety2;
		
		// Draws only thInnerShadow rows of the region, flipped on y. It is scaled like the right
		// dice row, about the centre of the full region.
		batch.draw(mainTexture, 
				x, y, 
				tw / 2, th / 2, tw, thInnerShadow, 
				screen.rightDiceRow.getScaleX(), screen.rightDiceRow.getScaleY(), 0, 
				tableGlass.getRegionX(), tableGlass.getRegionY() + (int) offsety, 
				tableGlass.getRegionWidth(), (int) thInnerShadow, 
				false, true);
		
		float color = batch.getPackedColor();
		// The frame reaches 5 px past each side and 10 px past the top and bottom. It is tinted at
		// pulseAlpha, with the batch colour restored afterwards.
		batch.setColor(1f, 1f, 1f, pulseAlpha);
		batch.draw(game.assets.mainClock, 
				x - 5, y - 10, tw + 10, thInnerShadow + 20);
		batch.setPackedColor(color);
	}
	
	@Override
	protected void setParent(com.badlogic.gdx.scenes.scene2d.Group parent) {
		super.setParent(parent);
		if (parent != null) {
			switch (step) {
				case STEP_3:
				case STEP_6:
				case STEP_8:
					screen.collectButton.getParent().toBack();
					screen.cup.toFront();
					screen.cup.createOverlay();
					break;
					
				// STEP_5 and STEP_13 return before the default, so the collect button's parent keeps
				// the toFront() from setupStep, and each attach adds a pulse icon.
				case STEP_5:
				case STEP_13:
					screen.collectButton.getParent().toFront();
					screen.collectButton.addActor(createPulseIcon(screen.collectButton));
					screen.collectButton.getLabel().toFront();
					return;

				case STEP_10:					
				case STEP_11:
					screen.cup.toFront();
					screen.cup.createOverlay();
					break;
					
				default:
					screen.collectButton.getParent().toBack();
			}
		}
	}
	
	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
		// Children draw first, then the parts chosen by step. Those parts land on top of the
		// overlay, label and button.
		super.draw(batch, parentAlpha);

		switch (step) {
			case STEP_2:
			case STEP_4:
				
				for (int i = 0; i < screen.gameStage.dice.size; i++) {
					if (screen.gameStage.dice.get(i).isMarked()) {
						screen.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}

				screen.gameStage.tray.drawScoresFirst(batch, parentAlpha);
				drawDiceHighlight(batch, 0);
				
				break;
				

			case STEP_7:
				// Called every frame, which keeps the collect button's parent behind even after
				// setupStep's toFront.
				screen.collectButton.getParent().toBack();				
				drawDiceHighlight(batch, 0);
				screen.gameStage.tray.drawScoresFirst(batch, parentAlpha);
				
				for (int i = 0; i < screen.gameStage.dice.size; i++) {
					if (screen.gameStage.dice.get(i).isMarked()) {
						screen.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}
				break;

			case STEP_3:
				
				for (int i = 0; i < screen.gameStage.dice.size; i++) {
					if (screen.gameStage.dice.get(i).isMarked()) {
						screen.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}

				screen.gameStage.tray.drawScoresFirst(batch, parentAlpha);
				break;
				
			case STEP_5:
				screen.leftDiceRow.draw(batch, parentAlpha);
				
				for (int i = 0; i < screen.gameStage.dice.size; i++) {
					if (screen.gameStage.dice.get(i).isMarked()) {
						screen.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}
				break;
				
			case STEP_6:
				screen.leftDiceRow.draw(batch, parentAlpha);
				screen.scorePanel.draw(batch, parentAlpha);
				break;
				
			case STEP_8:
				screen.collectButton.getParent().toBack();
				break;
				
			case STEP_9:
			case STEP_12:
				drawDiceHighlight(batch, 0);
				for (int i = 0; i < screen.gameStage.dice.size; i++) {
					if (screen.gameStage.dice.get(i).isMarked()) {
						screen.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}
				break;
				
			case STEP_10:
				drawDiceHighlight(batch, 0);
				screen.gameStage.tray.drawScoresFirst(batch, parentAlpha);
				break;
				
			case STEP_11:
				screen.rightDiceRow.draw(batch, parentAlpha);
				
				for (int i = 0; i < screen.gameStage.dice.size; i++) {
					// STEP_11 and STEP_13 re-paint dice that are unmarked or hold a die, unlike
					// the other steps, which paint only marked dice.
					if (!screen.gameStage.dice.get(i).isMarked()
							|| screen.gameStage.dice.get(i).hasDie()) {
						screen.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}

				break;

			case STEP_13:
				drawDiceHighlight(batch, 0);
				
				for (int i = 0; i < screen.gameStage.dice.size; i++) {
					if (!screen.gameStage.dice.get(i).isMarked()
							|| screen.gameStage.dice.get(i).hasDie()) {
						screen.gameStage.dice.get(i).drawHighlighted(batch, parentAlpha);
					}
				}

				break;

				
			case STEP_1:
				// Pages 2 and later of STEP_1 add nothing to the base drawing.
				if (pageIndex==0) {
					screen.leftDiceRow.draw(batch, parentAlpha);
				} else if (pageIndex==1) {
					screen.rightDiceRow.draw(batch, parentAlpha);
				}
				
				break;

			default:
				// ignore
		}
	}
	
}
