/*
 * Base match description shared by the single, multiplayer and tournament variants: it holds the
 * bet, power-dice choice and a local Player built from the wallet username and stored internal id,
 * whose avatar, cup and dice skin applyProfile copies from the game and preferences.
 */
package app.data;

import app.ad.FarkleGame;
import app.ad.util.GamePrefs;

public abstract class GameMode {

	public int bet;
	public Player player;
	/**
	 * Left null here; each subclass constructor sets it after calling super.
	 */
	public Mode type;
	public float elapsedTime;
	public String name;
	public boolean powerDice;

	public GameMode(FarkleGame game, String name, int bet, boolean powerDice) {
		this.name = name;
		this.powerDice = powerDice;
		this.bet = bet;

		Wallet wallet = Wallet.getInstance();
		player = new Player(wallet.getUsername(), GamePrefs.getString("internalID"), Player.PlayerType.LOCAL_PLAYER);
		applyProfile(game);
	}

	public int getBet() {
		return bet;
	}

	public abstract int getPoints();

	public abstract int getBonus();

	public abstract int getThreshold();

	public boolean isPowerDice() {
		return powerDice;
	}

	public void applyProfile(FarkleGame game) {
		player.avatar = game.avatar;

		player.cup = (int) GamePrefs.getLong("cup");
		player.diceSkin = (int) GamePrefs.getLong("dices");
		player.name = Wallet.getInstance().getUsername();
	}

	public static enum Mode {
		SINGLE, MULTI, TOURNAMENT
	}
}
