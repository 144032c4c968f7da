package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

import g.a.a.v.b_2;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.y;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.dice.core.data.GameMode;
import app.data.Player;
import app.dice.core.data.Turn;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;

/**
 * Shows one seat's bet, points, threshold, power-dice status and timer. It registers itself as a
 * listener on the player so the dice count and the blink follow game events.
 */
public class PlayerPanel extends y implements Player.PlayerListener {
	public j_2 idLabel;
	public j_2 scoreLabel;
	public j_2 chipsLabel;
	public j_2 statusLabel;
	public j_2 timerLabel;

	private boolean active;
	private boolean timerOn;
	private GameMode seat;
	private int switchCount;

	private float elapsed;
	private float panelWidth;
	private float panelHeight;
	private Sprite background;

	public PlayerPanel(final FarkleGame game, GameMode data, Player player) {
		this.seat = data;
		this.switchCount = 0;
		panelWidth = game.sessionManager.gamescreenMain.F();
		panelHeight = game.sessionManager.gamescreenMain.z();
		// This is a reference to the session's sprite, not a copy, so the position and scale set
		// below move that same shared sprite.
		background = game.sessionManager.gamescreenMain;

		j_2.a headerLabelStyle = new j_2.a(game.sessionManager.fontBig, b_2.a);
		idLabel = new j_2(GameUtils.formatGrouped(data.getBet(), 3), headerLabelStyle);
		idLabel.C1(1);

		// A zero score shows the placeholder "---" instead of a number.
		scoreLabel = new j_2(data.getPoints() == 0 ? "---" : GameUtils.formatGrouped(data.getPoints(), 3), headerLabelStyle);
		scoreLabel.C1(1);

		chipsLabel = new j_2(data.getThreshold() != 0 ? GameUtils.formatGrouped(data.getThreshold(), 3) : "---", new j_2.a(game.sessionManager.fontBig, b_2.a)) {
			@Override
			public float G() {
				return 2 * z1().a.h();
			}
		};
		chipsLabel.C1(1);

		statusLabel = new j_2(data.isPowerDice() ? LocalizedText.nextText(UiStrings.onLabel) : LocalizedText.nextText(UiStrings.offLabel),
				headerLabelStyle) {
			@Override
			public float G() {
				return 2.5f * z1().a.h();
			}
		};
		statusLabel.C1(1);
		if (data.isPowerDice()) {
			statusLabel.K1(GameUtils.formatGrouped(Wallet.getInstance().getPowerDices(), 3));
		}

		timerLabel = new j_2("--:--", new j_2.a(game.sessionManager.fontBig, b_2.a)) {
			@Override
			public float G() {
				return 2 * z1().a.h();
			}
		};
		timerLabel.C1(1);

		m1(game.sessionManager.gamescreenMain.F());
		Y0(game.sessionManager.gamescreenMain.z());
		game.sessionManager.gamescreenMain.P(A0() / 2, o0() / 2);
		Z0(A0() / 2, o0() / 2);

		// The same spacing is recomputed in V0(), so keep the two sets of factors identical.
		b2(A0() * v0() * .33f);
		h2(w0() * -5);
		d2(o0() * w0() * .02f);
		e2();

		u1(idLabel);
		u1(scoreLabel);
		u1(chipsLabel);
		u1(statusLabel);
		u1(timerLabel);

		player.addListener(this);

		// This replaces the wallet count set above with the player's own available dice.
		if (data.isPowerDice()) {
			statusLabel.K1("" + player.getDicesAvailable());
		}
	}

	@Override
	public float G() {
		return panelHeight;
	}

	@Override
	protected void Q0() {
		super.Q0();
		// Keeps the shared background at this panel's B0()/D0() whenever Q0 runs.
		background.R(B0(), D0());
	}

	@Override
	protected void V0() {
		super.V0();
		background.U(v0(), w0());
		b2(A0() * v0() * .33f);
		h2(w0() * -5);
		d2(o0() * w0() * .02f);
	}

	@Override
	public void Y(float deltaTime) {
		super.Y(deltaTime);

		// Blinking runs only while active, and isActive() is false outside SINGLE mode.
		if (!isActive()) {
			return;
		}

		elapsed += deltaTime;

		// The colour flips every 0.2s, and a blink counts only on the return to b_2.a. Three
		// blinks take six flips, about 1.2s.
		if (elapsed > 0.2f) {
			elapsed = 0;

			if (chipsLabel.z1().b == b_2.a) {
				chipsLabel.z1().b = b_2.o;
			} else {
				chipsLabel.z1().b = b_2.a;
				switchCount++;
			}

			// switchCount is never reset, so the blink can run only once in this panel's lifetime.
			setActive(switchCount < 3);
		}
	}

	@Override
	public void c1(float x, float y) {
		super.c1(x, y);
	}

	@Override
	public void i0(Batch batch, float parentAlpha) {
		// The background is drawn first so the labels render on top of it.
		background.draw(batch, parentAlpha);
		super.i0(batch, parentAlpha);
	}

	public boolean isActive() {
		return active && seat.type == GameMode.Mode.SINGLE;
	}

	public boolean isTimerOn() {
		return timerOn;
	}

	@Override
	public void onAction(Player player, int id, PlayerAction action) {
		if (seat.isPowerDice()) {
			statusLabel.K1("" + player.getDicesAvailable());
		}
	}

	@Override
	public void onRoll(Player player, int score, int keptScore, Turn.BankMode isFrozen) {
		timerLabel.z1().b = b_2.a;

		// Reaching the seat threshold starts the blink. A threshold of 0 starts it on the first
		// roll.
		if (player.getTotalScore() >= seat.getThreshold()) {
			setActive(true);
		}
	}

	@Override
	public void onScoreChanged(Player player, int totalScore, int scoreDelta) {
	}

	/**
	 * This is ignored outside SINGLE mode, and true is refused once three blinks are done.
	 */
	public void setActive(boolean active) {
		// non-single mode
		if (seat.type != GameMode.Mode.SINGLE) {
			return;
		}

		// exceeded blinking amount
		if ((switchCount >= 3) && active) {
			return;
		}

		SoundManager.playTrack(SoundManager.targetAchieveIndex);

		this.active = active;

		// Stopping mid-cycle would otherwise leave the chips label on b_2.o.
		if (!this.active) {
			chipsLabel.z1().b = b_2.a;
		}
	}

	public void setTimerOn(boolean timerOn) {
		this.timerOn = timerOn;

		if (!this.timerOn) {
			timerLabel.z1().b = b_2.a;
		}
	}

	/**
	 * While the timer is on, each call swaps the colour between b_2.a and b_2.A, so the flash rate
	 * follows how often the caller updates.
	 */
	public void setTimerText(String time) {
		timerLabel.K1(time);

		if (isTimerOn()) {
			if (timerLabel.z1().b == b_2.a) {
				timerLabel.z1().b = b_2.A;
			} else {
				timerLabel.z1().b = b_2.a;
			}
		}
	}

	@Override
	public float u() {
		return panelWidth;
	}
}
