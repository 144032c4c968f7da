package app.data;

import com.badlogic.gdx.graphics.g2d.k_2;
import g.a.a.y.a.f_2;
import g.a.a.y.a.l.d_2;

/**
 * Die that remembers the slot it was made for. Its index is copied from the slot once, at
 * construction.
 */
public class Die extends RegionActor {
    protected DiceSlot.SlotListener listener;
    private DiceSlot slot;

    public Die(final DiceSlot slot, k_2 textureRegion, DiceSlot.SlotListener itemListener) {
        listener = itemListener;
        this.slot = slot;
        setIndex(slot.getIndex());
        setRegion(textureRegion);
        m1(getRegion().F());
        Y0(getRegion().z());
        p0().clear();
        b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                // The listener is null after DiceSlot.reset. The second argument is always false
                // here.
                if (listener != null) {
                    listener.onDieChanged(Die.this, false);
                }
            }
        });
    }

    public DiceSlot getSlot() {
        return slot;
    }

    @Override
    public void reset() {

    }
}
