package app.ui.bonus.widget;

import g.a.a.y.a.k.i_2;
import g.a.a.y.a.l.k_2;

public class FrameCycleImage extends i_2 {
	private k_2[] frames;
	private int frameIndex;
	private float frameTimer;

	public FrameCycleImage(String text, i_2.a style, k_2[] frames) {
		super(text, style);
		this.frames = frames;
		this.frameIndex = 0;
	}

	/**
	 * Frames advance only while t2() is true, one per tick past 0.045s, wrapping to 0. frames must
	 * not be empty.
	 */
	@Override
	public void Y(float delta) {
		super.Y(delta);

		if (t2()) {
			frameTimer += delta;

			if (frameTimer > 0.045f) {
				frameTimer = 0;
				frameIndex++;
				if (frameIndex >= frames.length) {
					frameIndex = 0;
				}
				C2().A = frames[frameIndex];
			}
		}
	}
}
