package app.data;

import app.ad.FarkleGame;

public class TournamentGame extends GameMode {

	public int[] prizes;
	public long startTime;
	public String roundName;
	public String tournamentId;
	public String rewardText;


	/**
	 * prizes must hold at least one element, because getPoints reads prizes[0].
	 */
	public TournamentGame(FarkleGame game, String label, long startTime, int entryFee, int[] prizes, boolean powerDice, String rewardText) {
		super(game, label, entryFee, powerDice);

		this.startTime = startTime;
		this.prizes = prizes;
		this.rewardText = rewardText;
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
