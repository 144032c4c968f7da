package app.data;

import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.graphics.g2d.k_2;
import com.badlogic.gdx.utils.e0;

import g.a.a.y.a.b_2;

/**
 * Holds a region and an index that subclasses set. Drawing is skipped when the first check fails.
 */
public abstract class RegionActor extends b_2 implements e0.a {
	protected int index;
	protected k_2 region;

	@Override
	public void i0(a batch, float alpha) {
		if (!J0()) return;

		batch.K(region, B0() + (A0() - region.F()) / 2f, D0() + (o0() - region.z()) / 2f,
				region.A(), region.B(), region.F(), region.z(), region.C(), region.D(), u0());
	}

	public k_2 getRegion() {
		return region;
	}

	public int getIndex() {
		return index;
	}

	public void setRegion(k_2 region) {
		this.region = region;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
