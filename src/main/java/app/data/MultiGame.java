/*
 * Multiplayer match against an opponent Player with a target threshold; points and bonus are fixed
 * at 0, and the analytics end event compares the opponent's total with the player's.
 */
package app.data;

import app.ad.FarkleGame;

public class MultiGame extends GameMode {

	public int threshold;
	public Player opponent;
	public String server;

	public MultiGame(FarkleGame game, String name, int threshold, int bet, boolean powerDice, Player opp) {
		super(game, name, bet, powerDice);
		this.threshold = threshold;
		opponent = opp;
		type = GameMode.Mode.MULTI;
	}

	@Override
	public int getThreshold() {
		return threshold;
	}

	@Override
	public int getPoints() {
		return 0;
	}

	@Override
	public int getBonus() {
		return 0;
	}
}
