package app.data;

import app.ad.FarkleGame;

public class SingleGame extends GameMode {

	public int points;
	public int bonus2;
	public int threshold;


	/**
	 * The score parameter becomes threshold. bonus2 is separate from the inherited float bonus
	 * field.
	 */
	public SingleGame(FarkleGame game, String name, int score, int bet, int points, int bonus, boolean powerDice) {
		super(game, name, bet, powerDice);

		type = GameMode.Mode.SINGLE;
		this.points = points;
		this.bonus2 = bonus;
		this.threshold = score;
	}

	@Override
	public int getPoints() {
		return points;
	}

	@Override
	public int getBonus() {
		return bonus2;
	}

	@Override
	public int getThreshold() {
		return threshold;
	}
}
