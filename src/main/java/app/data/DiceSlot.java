package app.data;

import app.ad.FarkleGame;
import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.graphics.g2d.k_2;
import g.a.a.y.a.f_2;
import g.a.a.y.a.l.d_2;

/**
 * Slot actor that owns one Die and reports taps on either to the shared SlotListener. hasDie() is
 * true while die.x0() is non-null.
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
        return die.x0() != null;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public interface SlotListener {
        void onDieChanged(Die die, boolean val);
    }
    public int index2;
    public DiceSlot.SlotListener listener;
    public Die die;
    private k_2 highlightTexture;
    private boolean marked;
    private boolean flagged;
    private boolean empty;
    /**
     * Order matters: setIndex and listener must be set before the Die is built, because the Die
     * copies slot.getIndex() and the listener in its constructor. index2 must be a valid index
     * into diceSelections and diceSets[getIndex()].
     */
    public void setUp(final FarkleGame game, int index, int index2, DiceSlot.SlotListener li) {
        setIndex(index);
        listener = li;
        setIndex2(index2);
        marked = false;
        flagged = false;
        highlightTexture = game.sessionManager.diceSelections[index2];
        setRegion(game.sessionManager.diceSets[getIndex()][index2]);
        // The region value is scaled to eight tenths, e.g. 100 becomes 80.
        m1(getRegion().F() * 8.0f / 10.0f);
        Y0(getRegion().z() * 8.0f / 10.0f);
        die = new Die(this, game.sessionManager.boardDiceSets[getIndex()][index2], listener);
        Z0(A0() / 2, o0() / 2);
        p0().clear();
        b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                // The second argument is true when die.x0() is null.
                listener.onDieChanged(die, die.x0() == null);
            }
        });
    }

    @Override
    public void Y(float delta) {
        super.Y(delta);
        // Recomputed on every Y call, so isEmpty() reflects the last update, not the current child
        // count.
        empty = m0().c == 0;
    }

    @Override
    public void i0(a batch, float parentAlpha) {
        // The saved colour is restored at the end so the half-alpha tint used when a die is
        // present does not carry into later draws.
        float startColor = batch.P();
        if(hasDie()) {
            batch.U(1, 1, 1, 0.5f);
        }
        batch.K(region, B0() + (A0() - region.F()) / 2, D0() + (o0()
                - region.z()) / 2,
                region.A(), region.B(),
                region.F(), region.z(), v0(), w0(), u0());//float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation,
        // The highlight is drawn only when all four conditions hold at once.
        if (isMarked() && isFlagged() && !hasDie() && isEmpty()) {
            batch.K(highlightTexture, B0() + (A0() - highlightTexture.F()) / 2, D0() + (o0()
                            - highlightTexture.z()) / 2,
                    highlightTexture.A(), highlightTexture.B(),
                    highlightTexture.F(), highlightTexture.z(), v0(), w0(), u0());
        }
        batch.w(startColor);
    }

    @Override
    public void reset() {
        marked = false;
        flagged = false;
        R0();
        // Clearing the die's listener makes later taps on the die do nothing. The slot's own
        // listener is kept.
        die.listener = null;
    }

    public void drawHighlighted(a batch, float parentAlpha) {
        float startColor = batch.P();
        if(hasDie()) {
            batch.U(1, 1, 1, 0.5f);
        }
        batch.K(region, B0() + (A0() - region.F()) / 2, D0() + (o0()
                        - region.z()) / 2,
                region.A(), region.B(),
                region.F(), region.z(), v0(), w0(), u0());//float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation,
        if (isMarked() && isFlagged() && !hasDie() && isEmpty()) {
            // Same as i0 except that the highlight is tinted (1, 128/255, 0, 1).
            batch.U(1, 0.5019608f, 0, 1);
            batch.K(highlightTexture, B0() + (A0() - highlightTexture.F()) / 2, D0() + (o0()
                            - highlightTexture.z()) / 2,
                    highlightTexture.A(), highlightTexture.B(),
                    highlightTexture.F(), highlightTexture.z(), v0(), w0(), u0());
        }
        batch.w(startColor);
    }

    public int getIndex2() {
        return index2;
    }

    public void setIndex2(int index2) {
        this.index2 = index2;
    }
}
