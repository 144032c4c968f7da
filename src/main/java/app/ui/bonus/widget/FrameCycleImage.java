package app.ui.bonus.widget;

import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class FrameCycleImage extends ImageTextButton {
	private TextureRegionDrawable[] frames;
	private int frameIndex;
	private float frameTimer;

	public FrameCycleImage(String text, ImageTextButton.ImageTextButtonStyle style, TextureRegionDrawable[] frames) {
		super(text, style);
		this.frames = frames;
		this.frameIndex = 0;
	}

	/**
	 * Frames advance only while isPressed() is true, one per tick past 0.045s, wrapping to 0. frames must
	 * not be empty.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);

		if (isPressed()) {
			frameTimer += delta;

			if (frameTimer > 0.045f) {
				frameTimer = 0;
				frameIndex++;
				if (frameIndex >= frames.length) {
					frameIndex = 0;
				}
				getStyle().imageDown = frames[frameIndex];
			}
		}
	}
}
