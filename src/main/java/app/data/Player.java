/*
 * Tracks one participant's scoring across turns: the unbanked turn score and banked score form the
 * current score, and applyRollResult closes a turn into a Round, adds it to the total and notifies
 * every listener. Roll counter and dice left reset at each turn boundary, while power-dice actions
 * set one-shot flags and, for the local player, spend a wallet power die.
 */
package app.data;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import app.data.FarkleTable.BankMode;

public class Player {

	public String name;
	public String internalId;
	protected int turnScore;
	public ArrayList<Round> rounds;
	public int totalScore;
	public int diceSkin;
	public Sprite avatar;
	public int cup;
	protected Array<PlayerListener> listeners;
	public int farkleStreak;
	public boolean unfarkled;
	public boolean addedRoll;
	public boolean doubled;
	public int bestRound;
	private int diceLeft;
	private boolean isActive;
	private int bankedScore;
	private int rollCounter;
	public PlayerType type;
	private int turnNumber;

	public Player(String name, String internalId, PlayerType type) {
		this.name = name;
		this.type = type;
		this.internalId = internalId;

		rounds = new ArrayList<Round>();
		diceLeft = 6;
		// -1 means no roll yet this turn; endTurn and applyRollResult restore it.
		rollCounter = -1;
		listeners = new Array<PlayerListener>();
	}

	public void addListener(PlayerListener pl) {
		listeners.add(pl);
	}

	public void decrementRollCounter() {
		--rollCounter;
	}

	/**
	 * Moves the turn score into the banked score without recording a Round or changing totalScore.
	 */
	public void endTurn() {
		bankedScore += turnScore;
		turnScore = 0;
		rollCounter = -1;
		diceLeft = 6;
	}

	public int getDiceLeft() {
		return diceLeft;
	}

	public String getName() {
		return name;
	}

	public int getTurnNumber() {
		return Math.max(turnNumber, 0);
	}

	public int getDicesAvailable() {
		if (type != PlayerType.LOCAL_PLAYER) {
			// Non-local players are treated as having a large fixed supply.
			return 999;
		}
		return Math.max(Wallet.getInstance().getPowerDices(), 0);
	}

	public int getCurrentScore() {
		return turnScore + bankedScore;
	}

	public int getRollCounter() {
		return rollCounter;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void incrementRollCounter() {
		++rollCounter;
	}

	public boolean isActive() {
		return isActive;
	}

	public void applyRollResult(BankMode mode) {

		// Only roll count and dice reset here; the scores are read below before being cleared.
		rollCounter = -1;
		diceLeft = 6;
		Round r = new Round();
		switch (mode) {
			case NORMAL:
				r.score = getCurrentScore();
				r.doubled = false;
				farkleStreak = 0;
				break;
			case FARKLE:
				bankedScore = 0;
				farkleStreak++;
				// every third farkle in a row costs points
				if (farkleStreak % 3 == 0) {
					// The penalty is 500 per full set of three: streak 3 gives -500 and streak 6
					// gives -1000, while streak 4 scores 0 because banked points were already
					// cleared.
					turnScore = -500 * MathUtils.ceil(farkleStreak / 3f);
				}
				else {
					turnScore = 0;
				}
				r.score = getCurrentScore();
				r.doubled = false;
				break;
			case DOUBLED:
				// Doubles the whole current score, e.g. 350 banked plus 100 this turn records 900.
				r.score = getCurrentScore() * 2;
				r.doubled = true;
				farkleStreak = 0;
				break;
		}
		rounds.add(r);
		bestRound = Math.max(bestRound, r.score);
		// totalScore can fall, since a farkle penalty round adds a negative score.
		totalScore += r.score;
		turnScore = 0;
		bankedScore = 0;
		turnNumber++;
		for (int i = 0; i < listeners.size; i++) {
			listeners.get(i).onRoll(this, turnNumber, r.score, mode);
		}
	}

	public void applyAction(PlayerListener.PlayerAction action) {
		if (type == PlayerType.LOCAL_PLAYER) {
			// One wallet power die is spent per action, before listeners hear of it.
			Wallet.getInstance().addPowerDices(-1, action.toString());
		}

		for (int i = 0; i < listeners.size; i++) {
			listeners.get(i).onAction(this, turnNumber, action);
		}
		switch (action) {
			case X2:
				doubled = true;
				break;
			case UNFARKLE:
				unfarkled = true;
				break;
			case ADD_ROLL:
				addedRoll = true;
				break;
		}
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public void setDiceLeft(int diceLeft) {
		this.diceLeft = diceLeft;
	}

	public void setTurnScore(int turnScore) {
		this.turnScore = turnScore;
		for (int i = 0; i < listeners.size; i++) {
			listeners.get(i).onScoreChanged(this, turnNumber, getCurrentScore());
		}
	}

	public enum PlayerType {
		REMOTE_1, REMOTE_2, LOCAL_PLAYER
	}

	public class Round {

		public int score;
		public boolean doubled;

	}

	public interface PlayerListener {
		void onRoll(Player player, int turnNumber, int total, BankMode mode);

		void onAction(Player player, int turnNumber, PlayerAction action);

		void onScoreChanged(Player player, int turnNumber, int score);

		public static enum PlayerAction {
			UNFARKLE, X2, ADD_ROLL
		}
	}
}
