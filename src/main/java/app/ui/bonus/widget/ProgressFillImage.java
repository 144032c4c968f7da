package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

import g.a.a.y.a.b_2;

import java.util.Objects;

public class ProgressFillImage extends b_2 {
	private float maxValue;

	private float minValue;

	private Sprite[] frames;

	public float fillAmount;

	public ProgressFillImage(Sprite[] frames, float min, float max, float value) {
		this.fillAmount = value;
		this.minValue = min;
		this.maxValue = max;
		this.frames = frames;

		// frames needs at least two entries: [0] is the track and [1] is the fill.
		Objects.requireNonNull(frames, "array can't be null");

		m1(frames[0].F());
		Y0(frames[0].z());
	}

	@Override
	public void i0(Batch batch, float parentAlpha) {
		// For example, fill 30 in a range 0..120 gives 0.25, a quarter of the fill width and of
		// its source region.
		float percent = fillAmount / (maxValue - minValue);

		batch.draw(frames[0], B0(), D0());
		batch.draw(frames[1].f(), B0(), D0(), frames[1].F() * percent, frames[1].z(), frames[1].d(), frames[1].e() - frames[1].b(),
				(int) (frames[1].c() * percent), frames[1].b(), false, true);
	}
}
