/*
 * Shared store for chips, power dice, time bonus expiry and username, all read from and written to
 * GamePrefs; the add methods also append a JSON history record and report earned or spent currency
 * to analytics.
 */
package app.data;

import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;

public class Wallet {

	private static Wallet instance;
	protected String username;

	public static Wallet getInstance() {

		if (instance == null) {
			instance = new Wallet();
		}
		return instance;
	}

	/**
	 * Zero or negative amounts are logged as spending with the sign flipped; the logged amount is
	 * the request, so adding -500 to 300 chips stores 0 but reports 500 spent.
	 */
	public void addChips(int coins, String reason) {
		setChips(getChips() + coins);
		GamePrefs.appendValue("history", "{\"type\":\"" + reason + "\",\"chips\":" + coins + ",\"power_dices\":0},");
		if (coins > 0) {
			GameAnalytics.getInstance().logEarnCurrency(reason, "chips", coins);
		} else {
			GameAnalytics.getInstance().logSpendCurrency(reason, "chips", -1 * coins);
		}
	}

	public void addPowerDices(int dices, String reason) {
		setPowerDices(getPowerDices() + dices);
		GamePrefs.appendValue("history", "{\"type\":\"" + reason + "\",\"chips\":0,\"power_dices\":" + dices + "},");
		if (dices > 0) {
			GameAnalytics.getInstance().logEarnCurrency(reason, "power_dice", dices);
		} else {
			GameAnalytics.getInstance().logSpendCurrency(reason, "power_dice", -1 * dices);
		}
	}

	public int getChips() {
		// A negative stored count resets chips to 1000 before reading.
		if (GamePrefs.getLong("chips") < 0) {
			GamePrefs.putLong("chips", 1000);
		}
		return (int) GamePrefs.getLong("chips");
	}

	public int getPowerDices() {
		return (int) GamePrefs.getLong("power_dices");
	}


	public long getTimeBonusLeft() {
		// The stored value is an expiry time; remaining milliseconds are clamped at 0 once it
		// passes.
		return Math.max(GamePrefs.getLong("time_bonus") - System.currentTimeMillis(), 0);
	}

	public String getTimeBonusText() {
		return GameUtils.formatDuration(getTimeBonusLeft());
	}

	public String getUsername() {
		// The cached name is reloaded from preferences while it is null or empty.
		if (username == null || username.isEmpty()) {
			username = GamePrefs.getString("user_name");
		}
		return username;
	}

	public void setChips(int amount) {
		GamePrefs.putLong("chips", Math.max(amount, 0));
	}

	public void setPowerDices(int dices) {
		GamePrefs.putLong("power_dices", Math.max(dices, 0));
	}

	public void extendTimeBonus(long value) {
		// Replaces the expiry with now plus value rather than adding to the remaining time.
		GamePrefs.putLong("time_bonus", System.currentTimeMillis() + value);
	}


	public void setUsername(String username) {
		this.username = username;
		GamePrefs.putString("user_name", username);
	}
}
