package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.data.GameMode;
import app.data.Player;
import app.data.FarkleTable;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;

/**
 * Shows the game's bet, points, threshold, power-dice status and timer. It registers itself as a
 * listener on the player so the dice count and the blink follow game events.
 */
public class PlayerPanel extends VerticalGroup implements Player.PlayerListener {
	public Label betLabel;
	public Label scoreLabel;
	public Label chipsLabel;
	public Label statusLabel;
	public Label timerLabel;

	private boolean active;
	private boolean timerOn;
	private GameMode mode;
	private int blinkCount;

	private float elapsed;
	private float panelWidth;
	private float panelHeight;
	private Sprite background;

	public PlayerPanel(final FarkleGame game, GameMode mode, Player player) {
		this.mode = mode;
		this.blinkCount = 0;
		panelWidth = game.assets.gamescreenMain.getWidth();
		panelHeight = game.assets.gamescreenMain.getHeight();
		// A copy of the session's sprite, so each panel keeps its own position and scale.
		background = new com.badlogic.gdx.graphics.g2d.Sprite(game.assets.gamescreenMain);

		Label.LabelStyle headerLabelStyle = new Label.LabelStyle(game.assets.fontBig, Color.WHITE);
		betLabel = new Label(GameUtils.formatGrouped(mode.getBet(), 3), headerLabelStyle);
		betLabel.setAlignment(Align.center);

		// A zero score shows the placeholder "---" instead of a number.
		scoreLabel = new Label(mode.getPoints() == 0 ? "---" : GameUtils.formatGrouped(mode.getPoints(), 3), headerLabelStyle);
		scoreLabel.setAlignment(Align.center);

		chipsLabel = new Label(mode.getThreshold() != 0 ? GameUtils.formatGrouped(mode.getThreshold(), 3) : "---", new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
			@Override
			public float getPrefHeight() {
				return 2 * getStyle().font.getLineHeight();
			}
		};
		chipsLabel.setAlignment(Align.center);

		statusLabel = new Label(mode.isPowerDice() ? LocalizedText.text(UiStrings.onLabel) : LocalizedText.text(UiStrings.offLabel),
				headerLabelStyle) {
			@Override
			public float getPrefHeight() {
				return 2.5f * getStyle().font.getLineHeight();
			}
		};
		statusLabel.setAlignment(Align.center);
		if (mode.isPowerDice()) {
			statusLabel.setText(GameUtils.formatGrouped(Wallet.getInstance().getPowerDices(), 3));
		}

		timerLabel = new Label("--:--", new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {
			@Override
			public float getPrefHeight() {
				return 2 * getStyle().font.getLineHeight();
			}
		};
		timerLabel.setAlignment(Align.center);

		setWidth(game.assets.gamescreenMain.getWidth());
		setHeight(game.assets.gamescreenMain.getHeight());
		game.assets.gamescreenMain.setOrigin(getWidth() / 2, getHeight() / 2);
		setOrigin(getWidth() / 2, getHeight() / 2);

		// The same spacing is recomputed in scaleChanged(), so keep the two sets of factors identical.
		padLeft(getWidth() * getScaleX() * .33f);
		space(getScaleY() * -5);
		padTop(getHeight() * getScaleY() * .02f);
		reverse();

		addActor(betLabel);
		addActor(scoreLabel);
		addActor(chipsLabel);
		addActor(statusLabel);
		addActor(timerLabel);

		player.addListener(this);

		// This replaces the wallet count set above with the player's own available dice.
		if (mode.isPowerDice()) {
			statusLabel.setText("" + player.getDicesAvailable());
		}
	}

	@Override
	public float getPrefHeight() {
		return panelHeight;
	}

	@Override
	protected void positionChanged() {
		super.positionChanged();
		// Keeps the background at this panel's position whenever it changes.
		background.setPosition(getX(), getY());
	}

	@Override
	protected void scaleChanged() {
		super.scaleChanged();
		background.setScale(getScaleX(), getScaleY());
		padLeft(getWidth() * getScaleX() * .33f);
		space(getScaleY() * -5);
		padTop(getHeight() * getScaleY() * .02f);
	}

	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);

		// Blinking runs only while active, and isActive() is false outside SINGLE mode.
		if (!isActive()) {
			return;
		}

		elapsed += deltaTime;

		// The colour flips every 0.2s, and a blink counts only on the return to WHITE. Three
		// blinks take six flips, about 1.2s.
		if (elapsed > 0.2f) {
			elapsed = 0;

			if (chipsLabel.getStyle().fontColor == Color.WHITE) {
				chipsLabel.getStyle().fontColor = Color.GREEN;
			} else {
				chipsLabel.getStyle().fontColor = Color.WHITE;
				blinkCount++;
			}

			// blinkCount is never reset, so the blink can run only once in this panel's lifetime.
			setActive(blinkCount < 3);
		}
	}

	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The background is drawn first so the labels render on top of it.
		background.draw(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}

	public boolean isActive() {
		return active && mode.type == GameMode.Mode.SINGLE;
	}

	public boolean isTimerOn() {
		return timerOn;
	}

	@Override
	public void onAction(Player player, int turnNumber, PlayerAction action) {
		if (mode.isPowerDice()) {
			statusLabel.setText("" + player.getDicesAvailable());
		}
	}

	@Override
	public void onRoll(Player player, int turnNumber, int total, FarkleTable.BankMode bankMode) {
		timerLabel.getStyle().fontColor = Color.WHITE;

		// Reaching the mode's threshold starts the blink. A threshold of 0 starts it on the first
		// roll.
		if (player.getTotalScore() >= mode.getThreshold()) {
			setActive(true);
		}
	}

	@Override
	public void onScoreChanged(Player player, int turnNumber, int score) {
	}

	/**
	 * This is ignored outside SINGLE mode, and true is refused once three blinks are done.
	 */
	public void setActive(boolean active) {
		// non-single mode
		if (mode.type != GameMode.Mode.SINGLE) {
			return;
		}

		// exceeded blinking amount
		if ((blinkCount >= 3) && active) {
			return;
		}

		// The sound marks the start of the blink only.
		if (active && !this.active)
			SoundManager.playTrack(SoundManager.targetAchieveIndex);

		this.active = active;

		// Stopping mid-cycle would otherwise leave the chips label GREEN.
		if (!this.active) {
			chipsLabel.getStyle().fontColor = Color.WHITE;
		}
	}

	public void setTimerOn(boolean timerOn) {
		this.timerOn = timerOn;

		if (!this.timerOn) {
			timerLabel.getStyle().fontColor = Color.WHITE;
		}
	}

	/**
	 * While the timer is on, each call swaps the colour between WHITE and RED, so the flash rate
	 * follows how often the caller updates.
	 */
	public void setTimerText(String time) {
		timerLabel.setText(time);

		if (isTimerOn()) {
			if (timerLabel.getStyle().fontColor == Color.WHITE) {
				timerLabel.getStyle().fontColor = Color.RED;
			} else {
				timerLabel.getStyle().fontColor = Color.WHITE;
			}
		}
	}

	@Override
	public float getPrefWidth() {
		return panelWidth;
	}
}
