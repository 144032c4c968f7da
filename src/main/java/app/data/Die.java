/*
 * Board-sized die actor tied to the DiceSlot it came from: it takes the slot's index and board
 * sprite, sizes itself to that sprite and reports taps to the shared SlotListener with selected
 * set to false.
 */
package app.data;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class Die extends RegionActor {
    protected DiceSlot.SlotListener listener;
    private DiceSlot slot;

    public Die(final DiceSlot slot, Sprite textureRegion, DiceSlot.SlotListener itemListener) {
        listener = itemListener;
        this.slot = slot;
        setIndex(slot.getIndex());
        setRegion(textureRegion);
        setWidth(getRegion().getWidth());
        setHeight(getRegion().getHeight());
        getListeners().clear();
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // DiceSlot.reset sets listener to null, so taps after a slot reset are ignored.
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
