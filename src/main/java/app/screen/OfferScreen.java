/*
 * Shows a purchase offer as a modal dialog over the screen that was active when it opened. The
 * dialog has a title, a live countdown, the pack icon, a description and a buy button.
 * showFromJson builds a MatchRecord and its resource entries from a JSON object. It opens the
 * screen only for an offer type not yet in game.shownOffers that still has time left; the
 * constructor then records that type. Each frame the parent screen renders first, a translucent
 * black rectangle dims it, and this screen's stage draws on top. A successful callback with a
 * matching sku grants every entry, syncs points and returns to the parent.
 */
package app.screen;

import app.ad.FarkleGame;
import app.ad.GameAssets;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.data.MatchRecord;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.platform.PlatformService;
import app.platform.Settings;
import app.ui.bonus.widget.ShopItem;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import java.util.HashMap;

public class OfferScreen extends BaseScreen {
    /**
     * Parsed offer. buildUi, the countdown and the purchase handling all read its sku, endTime,
     * iconId and entries.
     */
    private MatchRecord offer;
    private Button closeButton;
    private TextureRegionDrawable offerIcon;
    /**
     * Used only to draw the dimming rectangle in render.
     */
    private ShapeRenderer shapeRenderer;

    public OfferScreen(BaseScreen screen, MatchRecord offer) {
        super(screen.game);
        // Recording the type here means a later showFromJson call for the same type is ignored for
        // as long as the entry stays in shownOffers.
        game.shownOffers.put(offer.type, 1);

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        // The parent is rendered beneath this screen, and back, close and callbacks return to it.
        parentScreen = screen;
        this.offer = offer;
        buildUi();

        clearDisabled = true;
    }

    public static void showFromJson(FarkleGame game, org.json.JSONObject json) {
        try {

            String type = json.getString("type");
            // Each optional field falls back to an empty string or 0 when it is JSON null.
            String text = json.isNull("text") ? "" : json.getString("text");
            String iap = json.isNull("iap") ? "" : json.getString("iap");
            int icon = json.isNull("icon_id") ? 0 : json.getInt("icon_id");
            // timeleft is added to the current milliseconds to form an absolute end time. A value
            // of 3600000 ends the offer one hour from now. A null value leaves 0, which fails the
            // time check below, so the offer is not shown.
            long time = json.isNull("timeleft") ? 0 : (json.getInt("timeleft") + System.currentTimeMillis());
            String name = json.isNull("name") ? "" : json.getString("name");


            MatchRecord offer = new MatchRecord(iap, text, icon, time, type, name);

            // resources, type and each resource's type are read without null checks. A missing one
            // throws JSONException, and no offer is shown.
            org.json.JSONArray resources = json.getJSONArray("resources");

            for (int i = 0; i < resources.length(); i++) {
                MatchRecord.ScoreEntry resource = new MatchRecord.ScoreEntry();
                resource.amount = resources.getJSONObject(i).isNull("count") ? 0 : resources.getJSONObject(i).getInt("count");

                resource.typeName = resources.getJSONObject(i).getString("type");

                // Cup colours map to multipliers 4 to 7 in the order white, red, black, gold.
                // handleCallback later subtracts 4 to store them as 0 to 3.
                if (resource.typeName.startsWith("cup")) {
                    resource.kind = ShopItem.ItemType.CUPS;

                    if (resource.typeName.endsWith("white")) {
                        resource.multiplier = 4;
                    } else if (resource.typeName.endsWith("red")) {
                        resource.multiplier = 5;
                    } else if (resource.typeName.endsWith("black")) {
                        resource.multiplier = 6;
                    } else if (resource.typeName.endsWith("gold")) {
                        resource.multiplier = 7;
                    }

                } else if (resource.typeName.startsWith("dices")) {
                    // Dice colours map straight to 0 to 3 in the same colour order.
                    resource.kind = ShopItem.ItemType.DICES;

                    if (resource.typeName.endsWith("white")) {
                        resource.multiplier = 0;
                    } else if (resource.typeName.endsWith("red")) {
                        resource.multiplier = 1;
                    } else if (resource.typeName.endsWith("black")) {
                        resource.multiplier = 2;
                    } else if (resource.typeName.endsWith("gold")) {
                        resource.multiplier = 3;
                    }

                } else if (resource.typeName.equals("chips")) {
                    resource.kind = ShopItem.ItemType.CHIPS;
                } else if (resource.typeName.equals("power_dices")) {
                    resource.kind = ShopItem.ItemType.POWER_DICES;
                }

                offer.entries.add(resource);
            }

            // show each offer only once, and only while it has time left
            if (!game.shownOffers.containsKey(offer.type) && (offer.endTime - System.currentTimeMillis()) > 0) {
                // The screen current at parse time becomes the parent, so it must be a BaseScreen.
                OfferScreen newOfferScreen = new OfferScreen((BaseScreen) game.getScreen(), offer);
                game.setScreen(newOfferScreen);
            }

        } catch (org.json.JSONException e) {
            // A malformed payload is dropped without showing anything.
            return;
        }

    }

    @Override
    public void render(float delta) {
        // Rendering the parent every frame keeps it animating underneath the overlay.
        parentScreen.render(delta);

        // dim the parent screen
        com.badlogic.gdx.Gdx.gl.glEnable(com.badlogic.gdx.graphics.GL20.GL_BLEND);
        // The camera's projection makes the rectangle cover exactly the design area. Blending must
        // be on for the 0.8 alpha to dim rather than paint over.
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, 0.8f);
        shapeRenderer.rect(0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
        shapeRenderer.end();
        com.badlogic.gdx.Gdx.gl.glDisable(com.badlogic.gdx.graphics.GL20.GL_BLEND);

        // Called last, so the dialog draws over the dimmed parent without being darkened itself.
        super.render(delta);
    }

    @Override
    public void handleCallback(HashMap<String, String> values) {
        super.handleCallback(values);

        // When the parent is the store header screen, the callback is forwarded to it and nothing
        // is granted here.
        if (parentScreen.getScreenType() == ScreenType.HEADER_STORE_SCREEN) {
            parentScreen.handleCallback(values);
            switchTo(parentScreen);
        } else if (values != null && values.containsKey("success") && values.get("success").equals("1")) {
            PlatformService helper = game.platformService;
            if (helper != null) {
                helper.sendEvent("inapp", values, false);
            }
            // Entries are granted only when the reported sku equals this offer's sku. The screen
            // returns to its parent either way.
            if (values.get("sku").equals(offer.sku)) {

                for (int i = 0; i < offer.entries.size; i++) {

                    switch (offer.entries.get(i).kind) {
                        case CHIPS:
                            Wallet.getInstance().addChips(offer.entries.get(i).amount, "inapp_buy");
                            break;
                        case CUPS:
                            // A gold cup with multiplier 7 stores 3 under "cup". Chips are added
                            // with an amount of 0 and the type name as the second argument, and
                            // the preference named after the type is reset to 0.
                            GamePrefs.putLong("cup", offer.entries.get(i).multiplier - 4);
                            Wallet.getInstance().addChips(0, offer.entries.get(i).typeName);
                            GamePrefs.putLong(offer.entries.get(i).typeName, 0L);
                            break;
                        case DICES:
                            // Dice multipliers are already 0 to 3 and are stored unchanged under
                            // "dices".
                            GamePrefs.putLong("dices", offer.entries.get(i).multiplier);
                            Wallet.getInstance().addChips(0, offer.entries.get(i).typeName);
                            GamePrefs.putLong(offer.entries.get(i).typeName, 0L);
                            break;
                        case POWER_DICES:
                            Wallet.getInstance().addPowerDices(offer.entries.get(i).amount, "inapp_buy");
                            break;
                        default:
                            break;
                    }
                }
                // Runs once, after all entries are applied.
                ServerApi.syncPoints();
            }
            switchTo(parentScreen);
        }
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.OFFER_SCREEN;
    }

    @Override
    public boolean onBack() {
        SoundManager.playClick();
        switchTo(parentScreen);
        return false;
    }

    public void buildUi() {
        try {
            // Any failure looking up the pack image, such as an icon id outside popupPacks, falls
            // back to the generic offer image.
            offerIcon = new TextureRegionDrawable(game.assets.popupPacks.get(offer.iconId));
        } catch (Exception e) {
            offerIcon = game.assets.offerButton;
        }

        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup dialog = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            @Override
            protected void positionChanged() {
                super.positionChanged();
                game.assets.popupFrames.get(2).setPosition(getX(), getY());
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Frame first, then children, so the content is drawn on the background.
                game.assets.popupFrames.get(2).draw(batch, parentAlpha);
                super.draw(batch, parentAlpha);
            }
        };

        // Inverts the order in which children are stacked relative to the order they are added.
        dialog.reverse();
        dialog.setWidth(game.assets.popupFrames.get(2).getWidth());
        dialog.setHeight(game.assets.popupFrames.get(2).getHeight());

        // Width and height are set first, because centring with Align.center uses the current
        // size.
        dialog.setPosition(DESIGN_WIDTH / 2, DESIGN_HEIGHT / 2, Align.center);

        dialog.padBottom(20);

        dialog.padTop(10);
        dialog.space(15);

        dialog.align(Align.bottom);

        Label.LabelStyle headLabelStyle = new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE);

        // An empty title from the payload falls back to the localized special-offer label.
        Label head = new Label(offer.title.isEmpty() ? LocalizedText.text(UiStrings.specialOfferLabel) : offer.title, headLabelStyle) {

            @Override
            public float getPrefWidth() {
                // Fixing the preferred width at 80% of the frame lets the ellipsis cut long titles
                // inside the dialog.
                return game.assets.popupFrames.get(2).getWidth() * 0.8f;
            }
        };

        head.setAlignment(Align.center);
        head.setEllipsis(true);
        head.setWrap(false);
        head.setFontScaleX(0.6f);
        head.setFontScaleY(0.7f);
        dialog.addActor(head);

        // An already-expired offer shows a zero duration instead of a negative one.
        long time = offer.endTime - System.currentTimeMillis();
        if (time < 0) {
            time = 0;
        }

        dialog.addActor(new Label(LocalizedText.text(UiStrings.expiresInLabel) + " " + GameUtils.formatDuration(time), new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
            private float timer = 0;

            @Override
            public void act(float delta) {
                super.act(delta);
                timer += delta;

                // refresh the countdown and close the offer once it has run out
                if (timer > 0.3f) {
                    long diff = offer.endTime - System.currentTimeMillis();
                    if (diff < 0) {
                        diff = 0;
                    }
                    timer = 0;
                    setText(LocalizedText.text(UiStrings.expiresInLabel) + " " + GameUtils.formatDuration(diff));
                    if (diff == 0) {
                        onBack();
                    }
                }
            }


        });

        com.badlogic.gdx.scenes.scene2d.Actor gift = new com.badlogic.gdx.scenes.scene2d.Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);

                // The star background is stretched 40 units taller than the actor, 20 below and 20
                // above. The pack icon is then drawn centred at its natural size.
                batch.draw(game.assets.giftBonusStar, getX(), getY() - 20, getOriginX(), getOriginY(), getWidth(), getHeight() + 40, getScaleX(), getScaleY(), getRotation());
                offerIcon.draw(batch, getX(Align.center) - offerIcon.getMinWidth() / 2, getY(Align.center) - offerIcon.getMinHeight() / 2, offerIcon.getMinWidth(), offerIcon.getMinHeight());
            }
        };

        gift.setWidth(dialog.getWidth());
        // The actor is only 80% of the icon's height, so the icon extends slightly past the
        // actor's bounds.
        gift.setHeight(offerIcon.getMinHeight() * 0.8f);

        dialog.addActor(gift);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        textButtonStyle.down = assets.redButtons[2][1];
        textButtonStyle.up = assets.redButtons[2][0];
        textButtonStyle.font = assets.fontBig;
        textButtonStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;

        Label textLabel = new Label(offer.text, new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
            @Override
            public float getPrefHeight() {
                // Reserves four lines of height and 80% of the frame width, so wrapped description
                // text keeps a stable layout.
                return getStyle().font.getLineHeight() * 4;
            }

            @Override
            public float getPrefWidth() {
                return game.assets.popupFrames.get(2).getWidth() * 0.8f;
            }
        };

        textLabel.setAlignment(Align.center);
        textLabel.setWrap(true);
        dialog.addActor(textLabel);


        TextButton buyButton = new TextButton(LocalizedText.text(UiStrings.purchaseButton), textButtonStyle);
        buyButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                Settings helper = game.billing;
                if (helper != null) {
                    // Starts a purchase for the offer's sku with the offer serialised to JSON.
                    // Nothing happens when no billing service is set.
                    helper.purchase(offer.sku, GameUtils.toJson(null, offer));
                }

            }
        });
        dialog.addActor(buyButton);

        closeButton = new Button(
                new TextureRegionDrawable(game.assets.popupCloses.get(0)),
                new TextureRegionDrawable(game.assets.popupCloses.get(1))
        );


        // align 16: right edge of the dialog
        closeButton.setPosition(
                dialog.getX(Align.right) - closeButton.getWidth() * 0.9f,
                dialog.getY() + closeButton.getHeight() * 0.4f);


        // Logs the close event when a platform service exists, then leaves through the same path
        // as the back key.
        closeButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        PlatformService helper = game.platformService;
                        if (helper != null) {
                            helper.logEvent(getScreenType().toString() + "_btn_close");
                        }
                        onBack();
                    }
                }
        );

        stage.addActor(dialog);
        // The close button is added after the dialog so it draws on top of the frame it overlaps.
        stage.addActor(closeButton);
    }
}
