/*
 * Pooled scene actor that draws its sprite centred in the actor's bounds, using the sprite's
 * origin, scale and size but the actor's rotation.
 */
package app.data;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Pool;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class RegionActor extends Actor implements Pool.Poolable {
	protected int index;
	protected Sprite region;

	@Override
	public void draw(Batch batch, float alpha) {
		if (!isVisible()) return;

		// Centring offset: a 100-wide actor with a 60-wide sprite draws it 20 in from the left;
		// region must be set before a visible draw.
		batch.draw(region, getX() + (getWidth() - region.getWidth()) / 2f, getY() + (getHeight() - region.getHeight()) / 2f,
				region.getOriginX(), region.getOriginY(), region.getWidth(), region.getHeight(), region.getScaleX(), region.getScaleY(), getRotation());
	}

	public Sprite getRegion() {
		return region;
	}

	public int getIndex() {
		return index;
	}

	public void setRegion(Sprite region) {
		this.region = region;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
