/*
 * Single-player match with a target score, points and bonus; analytics sends points plus bet as
 * its score and compares the threshold with the player's total.
 */
package app.data;

import app.ad.FarkleGame;

public class SingleGame extends GameMode {

	public int points;
	public int bonus;
	public int threshold;


	/**
	 * The score parameter becomes threshold.
	 */
	public SingleGame(FarkleGame game, String name, int score, int bet, int points, int bonus, boolean powerDice) {
		super(game, name, bet, powerDice);

		type = GameMode.Mode.SINGLE;
		this.points = points;
		this.bonus = bonus;
		this.threshold = score;
	}

	@Override
	public int getPoints() {
		return points;
	}

	@Override
	public int getBonus() {
		return bonus;
	}

	@Override
	public int getThreshold() {
		return threshold;
	}
}
