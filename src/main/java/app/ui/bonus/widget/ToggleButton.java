package app.ui.bonus.widget;

/**
 * Keeps its own checked flag; setChecked updates it and w2 together so they stay in step.
 */
public class ToggleButton extends g.a.a.y.a.k.s_2 {
    private boolean checked;
    private ToggleStyle style;

    public ToggleButton(String text, ToggleStyle style) {
        super(text, style);

        this.style = style;
    }
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
        w2(isChecked);
    }

    @Override
    protected void a2(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha, float x, float y) {
        if (isChecked()) {
            if (style.pressedBackground != null) m2(style.pressedBackground);
        } else{
            if (r2()) {
                // Hover
                if(t2() && style.checkedBackground != null) {
                    m2(style.checkedBackground);
                }else{
                    // With no hover background, falls back to style.e when that is set.
                    if (style.e != null) m2(style.e);
                }
            }
        }
        super.a2(batch, parentAlpha, x, y);
    }

    @Override
    public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
        super.i0(batch, parentAlpha);
    }

    public static class ToggleStyle extends g.a.a.y.a.k.s_2.a {
        public g.a.a.y.a.l.f_2 pressedBackground;
        public g.a.a.y.a.l.f_2 checkedBackground; // change color when hover
        public g.a.a.v.b_2 fontColor;
    }

}
