/*
 * Makes a text button with a separate locked flag and a style that adds backgrounds for the locked
 * state and for pressing while disabled. drawBackground picks a drawable from isLocked, isDisabled
 * and isPressed at draw time, sets it, and then lets TextButton draw.
 */
package app.ui.bonus.widget;

/**
 * Keeps its own lock flag; setLocked updates it and setDisabled together so they stay in step.
 */
public class ToggleButton extends com.badlogic.gdx.scenes.scene2d.ui.TextButton {
    private boolean locked;
    /**
     * Kept as ToggleStyle so the extra drawables can be read without casting the base style.
     */
    private ToggleStyle style;

    public ToggleButton(String text, ToggleStyle style) {
        super(text, style);

        this.style = style;
    }
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        setDisabled(locked);
    }

    @Override
    protected void drawBackground(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha, float x, float y) {
        // Locked takes precedence: pressedBackground is set when present, and otherwise the
        // current background is left as it is.
        if (isLocked()) {
            if (style.pressedBackground != null) setBackground(style.pressedBackground);
        } else{
            // Buttons that are neither locked nor disabled keep the background the base class
            // provides.
            if (isDisabled()) {
                // Hover
                if(isPressed() && style.checkedBackground != null) {
                    setBackground(style.checkedBackground);
                }else{
                    // With no hover background, falls back to style.disabled when that is set.
                    if (style.disabled != null) setBackground(style.disabled);
                }
            }
        }
        super.drawBackground(batch, parentAlpha, x, y);
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

    public static class ToggleStyle extends com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle {
        public com.badlogic.gdx.scenes.scene2d.utils.Drawable pressedBackground;
        public com.badlogic.gdx.scenes.scene2d.utils.Drawable checkedBackground; // change color when hover
        public com.badlogic.gdx.graphics.Color lockedFontColor;
    }

}
