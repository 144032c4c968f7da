/*
 * An actor that loops through the loadingCoub frames, moving on one frame whenever more than
 * 0.035s has built up, and draws the current frame centred on its own centre with its scale and
 * rotation.
 */
package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import app.ad.FarkleGame;

public class FrameAnimImage extends Actor {
	private FarkleGame game;
	private int frameIndex;
	private float frameTimer;

	public FrameAnimImage(FarkleGame game) {
		this.game = game;
		// The size is taken from frame 0 once and is not updated as frames change.
		setSize(game.assets.loadingCoub.get(frameIndex).getWidth(), game.assets.loadingCoub.get(frameIndex).getHeight());
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		frameTimer += delta;

		if (frameTimer > 0.035f) {
			frameIndex++;
			// Leftover time is dropped, so at most one frame advances per act() call.
			frameTimer = 0;

			if (frameIndex >= game.assets.loadingCoub.size) {
				frameIndex = 0;
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.draw(game.assets.loadingCoub.get(frameIndex), getX(Align.center) - game.assets.loadingCoub.get(frameIndex).getWidth() * getScaleX() / 2, getY(Align.center)
				- game.assets.loadingCoub.get(frameIndex).getHeight() * getScaleY() / 2, getOriginX(), getOriginY(), game.assets.loadingCoub.get(frameIndex).getWidth(),
				game.assets.loadingCoub.get(frameIndex).getHeight(), getScaleX(), getScaleY(), getRotation());
	}
}
