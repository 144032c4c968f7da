package app.data;

import app.ad.FarkleGame;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Slot actor that owns one Die and reports taps on either to the shared SlotListener. hasDie() is
 * true while die.getStage() is non-null.
 */
public class DiceSlot extends RegionActor {
    public boolean isMarked() {
        return marked;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean hasDie() {
        return die.getStage() != null;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public interface SlotListener {
        void onDieChanged(Die die, boolean selected);
    }
    public int face;
    public DiceSlot.SlotListener listener;
    public Die die;
    private Sprite highlightTexture;
    private boolean marked;
    private boolean flagged;
    private boolean empty;
    /**
     * Order matters: setIndex and listener must be set before the Die is built, because the Die
     * copies slot.getIndex() and the listener in its constructor. face must be a valid index
     * into diceSelections and diceSets[getIndex()].
     */
    public void setUp(final FarkleGame game, int index, int face, DiceSlot.SlotListener slotListener) {
        setIndex(index);
        listener = slotListener;
        setFace(face);
        marked = false;
        flagged = false;
        highlightTexture = game.assets.diceSelections[face];
        setRegion(game.assets.diceSets[getIndex()][face]);
        // The region value is scaled to eight tenths, e.g. 100 becomes 80.
        setWidth(getRegion().getWidth() * 8.0f / 10.0f);
        setHeight(getRegion().getHeight() * 8.0f / 10.0f);
        die = new Die(this, game.assets.boardDiceSets[getIndex()][face], listener);
        setOrigin(getWidth() / 2, getHeight() / 2);
        getListeners().clear();
        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The second argument is true when die.getStage() is null.
                listener.onDieChanged(die, die.getStage() == null);
            }
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Recomputed on every act call, so isEmpty() reflects the last update, not the current child
        // count.
        empty = getActions().size == 0;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The saved colour is restored at the end so the half-alpha tint used when a die is
        // present does not carry into later draws.
        float startColor = batch.getPackedColor();
        if(hasDie()) {
            batch.setColor(1, 1, 1, 0.5f);
        }
        batch.draw(region, getX() + (getWidth() - region.getWidth()) / 2, getY() + (getHeight()
                - region.getHeight()) / 2,
                region.getOriginX(), region.getOriginY(),
                region.getWidth(), region.getHeight(), getScaleX(), getScaleY(), getRotation());//float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation,
        // The highlight is drawn only when all four conditions hold at once.
        if (isMarked() && isFlagged() && !hasDie() && isEmpty()) {
            batch.draw(highlightTexture, getX() + (getWidth() - highlightTexture.getWidth()) / 2, getY() + (getHeight()
                            - highlightTexture.getHeight()) / 2,
                    highlightTexture.getOriginX(), highlightTexture.getOriginY(),
                    highlightTexture.getWidth(), highlightTexture.getHeight(), getScaleX(), getScaleY(), getRotation());
        }
        batch.setPackedColor(startColor);
    }

    @Override
    public void reset() {
        marked = false;
        flagged = false;
        remove();
        // Clearing the die's listener makes later taps on the die do nothing. The slot's own
        // listener is kept.
        die.listener = null;
    }

    public void drawHighlighted(Batch batch, float parentAlpha) {
        float startColor = batch.getPackedColor();
        if(hasDie()) {
            batch.setColor(1, 1, 1, 0.5f);
        }
        batch.draw(region, getX() + (getWidth() - region.getWidth()) / 2, getY() + (getHeight()
                        - region.getHeight()) / 2,
                region.getOriginX(), region.getOriginY(),
                region.getWidth(), region.getHeight(), getScaleX(), getScaleY(), getRotation());//float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation,
        if (isMarked() && isFlagged() && !hasDie() && isEmpty()) {
            // Same as draw except that the highlight is tinted (1, 128/255, 0, 1).
            batch.setColor(1, 0.5019608f, 0, 1);
            batch.draw(highlightTexture, getX() + (getWidth() - highlightTexture.getWidth()) / 2, getY() + (getHeight()
                            - highlightTexture.getHeight()) / 2,
                    highlightTexture.getOriginX(), highlightTexture.getOriginY(),
                    highlightTexture.getWidth(), highlightTexture.getHeight(), getScaleX(), getScaleY(), getRotation());
        }
        batch.setPackedColor(startColor);
    }

    public int getFace() {
        return face;
    }

    public void setFace(int face) {
        this.face = face;
    }
}
