/*
 * A card that stacks a player's name, a detail panel, a win-rate line and an image in reverse
 * order, 25 units apart. The image is drawn only once revealed is set. From then on, act() steps
 * it through the boardDiceSets[3] frames while countdown drains by elapsed time. When countdown
 * reaches zero the card is marked done and the image stays on one frame. The avatar may be
 * replaced later by an asynchronous download.
 */
package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.data.Player;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.screen.BaseScreen;

public class PrizeCard extends VerticalGroup {
	public float countdown;
	private boolean done;
	public int frameIndex;
	private Actor frameImage;
	private HighlightActor detailPanel;
	public boolean revealed;
	public Player player;
	boolean ready;
	float scale = 1;
	float alpha;
	private FarkleGame game;

	public PrizeCard(final FarkleGame game, Player player, String avatarUrl, int totalGames, int totalWins) {
		this.player = player;
		this.game = game;

		reverse();
		space(25);

		// A missing avatar is given default entry 1 before the detail panel is built.
		if (player.avatar == null) {
			player.avatar = game.assets.avatarDefs.get(1);
		}

		detailPanel = new HighlightActor(game, player);

		Label labelName = new Label(player.name, new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
			@Override
			public float getPrefWidth() {
				return BaseScreen.DESIGN_WIDTH * 0.48f;
			}
		};

		labelName.setEllipsis(true);
		labelName.setAlignment(Align.center);
		labelName.setPosition(getWidth() / 3, detailPanel.getY());

		// The integer cast truncates, so 7 wins in 9 games shows 77%.
		String statsText = LocalizedText.textAt(UiStrings.gameStats, 1) + ": " + (int) (totalWins * 100.0f / totalGames) + "%";
		Label labelStats = new Label(statsText, new Label.LabelStyle(game.assets.fontSmall, com.badlogic.gdx.graphics.Color.WHITE));
		labelStats.setAlignment(Align.center);
		labelStats.setPosition(getWidth() / 3, getHeight() - (labelStats.getHeight() * 1.5f));

		addActor(labelName);
		addActor(detailPanel);
		addActor(labelStats);

		// An empty URL skips the download, and a null result leaves the current avatar, so the
		// default stays when loading fails.
		if (!avatarUrl.isEmpty()) {
			ServerClient.downloadTexture(avatarUrl, 110, 110, new ServerClient.TextureCallback() {
				@Override
				public void onTextureLoaded(Sprite result) {
					if (result != null) {
						player.avatar = result;
					}
				}
			});
		}

		frameImage = new Actor() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				if (!revealed) {
					return;
				}

				batch.draw(game.assets.boardDiceSets[3][frameIndex], getX(), getY());
			}
		};
		// Sized from the frame at the current index, which is 0 at this point.
		frameImage.setSize(game.assets.boardDiceSets[3][frameIndex].getWidth(), game.assets.boardDiceSets[3][frameIndex].getHeight());

		addActor(frameImage);

		pack();
		// After pack() lays out the group, the panel is shifted right by the width its scale
		// removes: 200 wide at scale .8 moves by 40.
		detailPanel.moveBy(detailPanel.getWidth() * (1 - detailPanel.getScaleX()), 0);
	}

	@Override
	public void act(float time) {
		super.act(time);

		if (isDone()) {
			return;
		}

		if (revealed) {
			countdown -= time;

			// The frame advances once per act() call, whatever the elapsed time, while countdown
			// drains by real time.
			frameIndex++;
			if (frameIndex >= game.assets.boardDiceSets[3].length) {
				frameIndex = 0;
			}

			if (countdown <= 0) {
				setDone(true);
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
		if (done) {
			// Lands on a random frame from 0 to length-1. act() stops advancing once done, so that
			// frame stays.
			frameIndex = (int) GameUtils.randomFloat(0, game.assets.boardDiceSets[3].length);
		}
	}

	public void reset() {
		// done, revealed and countdown are left as they are.
		ready = true;
		alpha = 1;
		scale = 1;
	}
}
