package app.ui.bonus.widget;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.data.analytics.ServerClient;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Category button whose icon is fetched from imageUrl. The fetched texture is disposed when remove()
 * runs or when the button gets a null parent.
 */
public class CategoryButton extends Button implements com.badlogic.gdx.utils.Disposable {
    public String categoryName, categoryId, title, description;
    private int index, count;
    private Image icon;
    private Label label;
    private FarkleGame game;
    private boolean disposed;

    public CategoryButton(FarkleGame game, TextButton.TextButtonStyle style, String id, String categoryName, String title, String description, String imageUrl, int index, int count) {
        super(style.up, style.down, style.checked);
        this.game = game;
        this.index = index;
        this.count = count;
        this.categoryId = id;
        this.categoryName = categoryName;
        this.title = title;
        this.description = description;

        setWidth(style.up.getMinWidth());
        setHeight(style.up.getMinHeight());

        icon = new Image();
        // The icon is a square at 80% of the button height, inset 20% of the height and centred
        // vertically. For a height of 100 it is 80 by 80 at x 20, y 10.
        icon.setSize(getHeight() * 0.8f, getHeight() * 0.8f);
        icon.setPosition(getHeight() * 0.2f, (getHeight() - icon.getHeight()) / 2);
        addActor(icon);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = style.font;
        labelStyle.fontColor = style.fontColor;

        label = new Label(categoryName, labelStyle) {
            @Override
            public float getPrefWidth() {
                // Follows the button width minus 1.5 icon widths. For example, width 400 with an
                // 80-wide icon gives 280.
                return CategoryButton.this.getWidth() - CategoryButton.this.icon.getWidth() * 1.5f;
            }
        };
        label.setWrap(true);
        label.setAlignment(Align.center);
        label.setPosition(icon.getX() + icon.getWidth() * 1.05f, (getHeight() - label.getHeight()) / 2);
        addActor(label);

        addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean result = super.touchDown(event, x, y, pointer, button);
                CategoryButton.this.label.getStyle().fontColor = Color.GOLD;
                return result;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                CategoryButton.this.label.getStyle().fontColor = Color.WHITE;
            }
        });
        ServerClient.downloadTextureRegion(imageUrl, icon.getWidth(), icon.getHeight(), new ServerClient.TextureCallback() {
            @Override
            public void onTextureLoaded(com.badlogic.gdx.graphics.g2d.Sprite region) {
                // A null region leaves the icon empty, and dispose then has nothing to free.
                if (region == null) return;
                // A button disposed before the download arrived frees it at once.
                if (disposed) {
                    region.getTexture().dispose();
                    return;
                }
                CategoryButton.this.icon.setDrawable(new TextureRegionDrawable(region));
            }
        });
    }

    @Override
    public boolean remove() {
        dispose();
        return super.remove();
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // dispose can run both from remove() and from here. Any exception it hits is caught and logged
        // rather than thrown.
        if (parent == null) dispose();
    }

    @Override
    public void dispose() {
        disposed = true;
        try {
            // The cast expects the icon drawable to be a TextureRegionDrawable. Anything else throws, and that
            // exception is caught below.
            if (icon.getDrawable() != null)
                ((TextureRegionDrawable) icon.getDrawable()).getRegion().getTexture().dispose();
        } catch (Exception e) {
            GameUtils.logDebug("category image dispose error: " + e.getMessage());
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // Only isPressed() draws the extra background. The arrow below is drawn in the opposite case.
        if (isPressed()) {
            getStyle().up.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
        super.draw(batch, parentAlpha);
        if (!isPressed()) {
            // Uses the same placement as in OptionButton, with index/count of the width.
            // count must not be zero.
            float arrowX = Math.min(getX() + (index * getWidth() / count), getX() + getWidth() - game.assets.blikFrames.get(0).getWidth());
            float arrowY = getY() + getHeight() * 0.075f;
            batch.draw(game.assets.blikFrames.get(0), arrowX, arrowY - game.assets.blikFrames.get(0).getHeight() / 2);
        }
    }
}
