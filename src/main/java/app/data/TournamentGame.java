/*
 * Tournament match whose bet is the entry fee; points report the first prize, so prizes must hold
 * at least one value, and bonus and threshold are 0.
 */
package app.data;

import app.ad.FarkleGame;

public class TournamentGame extends GameMode {

	public int[] prizes;
	public long endTime;
	/**
	 * The constructor leaves these null.
	 */
	public String prevClass;
	public String nextClass;
	public String tournamentClass;


	public TournamentGame(FarkleGame game, String label, long endTime, int entryFee, int[] prizes, boolean powerDice, String tournamentClass) {
		super(game, label, entryFee, powerDice);

		this.endTime = endTime;
		this.prizes = prizes;
		this.tournamentClass = tournamentClass;
		type = GameMode.Mode.TOURNAMENT;
	}

	@Override
	public int getPoints() {
		return prizes[0];
	}

	@Override
	public int getBonus() {
		return 0;
	}

	@Override
	public int getThreshold() {
		return 0;
	}
}
