/*
 * An actor that draws a full background frame and, over it, a second frame cut to the fraction
 * that fillAmount covers between min and max.
 */
package app.ui.bonus.widget;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Objects;

public class ProgressFillImage extends Actor {
	private float maxValue;

	private float minValue;

	private Sprite[] frames;

	public float fillAmount;

	public ProgressFillImage(Sprite[] frames, float min, float max, float value) {
		this.fillAmount = value;
		this.minValue = min;
		this.maxValue = max;
		this.frames = frames;

		Objects.requireNonNull(frames, "array can't be null");

		setWidth(frames[0].getWidth());
		setHeight(frames[0].getHeight());
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// With min 0, max 200 and fillAmount 50, percent is .25, so a quarter of the second
		// frame's width is drawn. frames needs at least two entries.
		float percent = (fillAmount - minValue) / (maxValue - minValue);

		batch.draw(frames[0], getX(), getY());
		batch.draw(frames[1].getTexture(), getX(), getY(), frames[1].getWidth() * percent, frames[1].getHeight(), frames[1].getRegionX(), frames[1].getRegionY() - frames[1].getRegionHeight(),
				(int) (frames[1].getRegionWidth() * percent), frames[1].getRegionHeight(), false, true);
	}
}
