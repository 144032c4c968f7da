package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;

import g.a.a.y.a.b_2;

import app.ad.FarkleGame;

public class FrameAnimImage extends b_2 {
	private FarkleGame game;
	private int frameIndex;
	private float frameTimer;

	public FrameAnimImage(FarkleGame game) {
		this.game = game;
		// The size is taken from the first frame, since frameIndex starts at 0.
		h1(game.sessionManager.loadingCoub.get(frameIndex).F(), game.sessionManager.loadingCoub.get(frameIndex).z());
	}

	@Override
	public void Y(float delta) {
		super.Y(delta);

		frameTimer += delta;

		// At most one frame advances per update, and leftover time is dropped, so long updates
		// slow the animation.
		if (frameTimer > 0.035f) {
			frameIndex++;
			frameTimer = 0;

			if (frameIndex >= game.sessionManager.loadingCoub.c) {
				frameIndex = 0;
			}
		}
	}

	@Override
	public void i0(Batch batch, float parentAlpha) {
		// Offsetting by half the scaled frame size keeps every frame centred on the same point.
		batch.draw(game.sessionManager.loadingCoub.get(frameIndex), C0(1) - game.sessionManager.loadingCoub.get(frameIndex).F() * v0() / 2, E0(1)
				- game.sessionManager.loadingCoub.get(frameIndex).z() * w0() / 2, r0(), s0(), game.sessionManager.loadingCoub.get(frameIndex).F(),
				game.sessionManager.loadingCoub.get(frameIndex).z(), v0(), w0(), u0());
	}
}
