package app.ui.bonus.widget;

import app.ad.FarkleGame;
import app.data.analytics.ServerClient;
import app.ad.util.GameUtils;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

/**
 * Card with a name label above a layout that holds a framed image and the details. A downloaded
 * image replaces the placeholder and is disposed together with the card.
 */
public class CategoryCard extends WidgetGroup implements com.badlogic.gdx.utils.Disposable {
    private Label nameLabel;
    public String userId, userName, imagePath;
    private HorizontalGroup layout;
    private com.badlogic.gdx.scenes.scene2d.Actor image;
    private FarkleGame game;
    private Label detailsLabel;
    private Sprite texture;

    private boolean imageLoaded, disposed;

    public CategoryCard (final FarkleGame game, String userId, String userName, String details, String imagePath, boolean isHighlighted) {
        this.game = game;
        this.userId = userId;
        this.userName = userName;
        this.imagePath = imagePath;

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = game.assets.fontBig;
        labelStyle.fontColor = isHighlighted ? Color.GREEN : Color.WHITE;
        nameLabel = new Label(userName, labelStyle) {
            @Override
            public float getPrefWidth() {
                return game.assets.storeBorderUp.getWidth();
            }
        };
        nameLabel.setWrap(false);
        nameLabel.setEllipsis(true);
        nameLabel.setAlignment(Align.center);
        nameLabel.setPosition(0, -nameLabel.getHeight() * 0.7f);

        layout = new HorizontalGroup();
        layout.padLeft(20f);
        layout.space(20f);
        layout.padRight(20f);
        layout.setWidth(game.assets.storeBorderUp.getWidth());
        image = new com.badlogic.gdx.scenes.scene2d.Actor() {
            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                batch.draw(game.assets.avatarBorders.get(0), getX(), getY(), getOriginX(), getOriginY(),
                        getWidth(), getHeight(),
                        getScaleX(), getScaleY(),
                        getRotation());
                if (texture != null) {
                    GameUtils.drawCrossfade(batch, game.assets.avatarDefs.get(2), texture,
                            getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                            getScaleX(), getScaleY(), getRotation());
                }
            }
        };
        image.setSize(game.assets.avatarBorders.get(0).getWidth(), game.assets.avatarBorders.get(0).getHeight());
        layout.addActor(image);

        Label.LabelStyle detailsStyle = new Label.LabelStyle();
        detailsStyle.font = game.assets.fontSmall;
        detailsStyle.fontColor = Color.WHITE;

        detailsLabel = new Label(details, detailsStyle) {
            @Override
            public float getPrefWidth() {
                // The details label is narrower than the card by 1.1 times the image width. With a region
                // width of 300 and an image width of 100, it returns 190.
                return game.assets.storeBorderUp.getWidth() - image.getWidth() * 1.1f;
            }
        };
        detailsLabel.setWrap(true);
        detailsLabel.setAlignment(Align.left);
        layout.addActor(detailsLabel);

        layout.pack();
        // getPrefHeight() exceeds the layout height by 0.4 of the name label height, so this offset is 0.2 of it.
        // With a name label height of 50, the layout moves by 10.
        layout.setPosition(0, (getPrefHeight() - layout.getHeight()) / 2f);

        addActor(nameLabel);
        addActor(layout);

        // The shared placeholder shows until a download arrives. imageLoaded stays false for it,
        // so dispose() never releases it.
        texture = game.assets.avatarDefs.get(0);
        // An empty imagePath keeps the placeholder, and imagePath must not be null here.
        if (!imagePath.isEmpty())
        ServerClient.downloadTextureRegion(imagePath, 110, 110, new ServerClient.TextureCallback() {
            @Override
            public void onTextureLoaded(Sprite region) {
                // A null region leaves both the placeholder and imageLoaded unchanged.
                if (region == null) return;
                // A card disposed before the download arrived frees it at once.
                if (disposed) {
                    region.getTexture().dispose();
                    return;
                }

                imageLoaded = true;
                texture = region;
            }
        });
    }

    @Override
    public float getPrefHeight() {
        return layout.getHeight() + (nameLabel.getHeight() * 0.4f);
    }

    @Override
    public float getPrefWidth() {
        return game.assets.storeBorderUp.getWidth();
    }

    @Override
    public boolean remove() {
        dispose();
        return super.remove();
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);
        // A null parent means the card was detached, so its downloaded texture is released here
        // too.
        if (parent == null) dispose();
    }

    @Override
    public void dispose() {
        disposed = true;
        // Disposal failures are only logged, so removal of the card goes on.
        try {
            if (imageLoaded) texture.getTexture().dispose();
        } catch (Exception e) {
            GameUtils.logDebug("category image dispose error: "+e.getMessage());
        }
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        batch.draw(game.assets.storeBorderUp, getX(Align.center) - game.assets.storeBorderUp.getWidth() / 2f, getY() - game.assets.storeBorderUp.getHeight() / 2f);
        // Middle tiles stack up from the bottom piece and stop one tile short of getY(2), where the
        // top piece goes. With getY() 0, storeBorderUp height 40, storeBorderMiddle height 30, getY(2)
        // 200, tiles start at 20, 50, 80, 110 and 140.
        for (int i = (int) (getY() + game.assets.storeBorderUp.getHeight() / 2f); i < (int) (getY(Align.top) - game.assets.storeBorderMiddle.getHeight()); i += game.assets.storeBorderMiddle.getHeight()) {
            batch.draw(game.assets.storeBorderMiddle, getX(Align.center) - game.assets.storeBorderMiddle.getWidth() / 2f, i);
        }
        batch.draw(game.assets.storeBorderDown, getX(Align.center) - game.assets.storeBorderUp.getWidth() / 2f, getY(Align.top) - game.assets.storeBorderUp.getHeight() / 2f);

        super.draw(batch, parentAlpha);
    }
}
