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
import java.util.HashMap;

public class OfferScreen extends BaseScreen {
    private MatchRecord offer;
    private Button closeButton;
    private TextureRegionDrawable offerIcon;
    private ShapeRenderer shapeRenderer;

    public OfferScreen(BaseScreen screen, MatchRecord bonus) {
        super(screen.game);
        game.shownOffers.put(bonus.type, 1);

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setAutoShapeType(true);

        parentScreen = screen;
        offer = bonus;
        buildUi();

        clearDisabled = true;
    }

    public static void showFromJson(FarkleGame game, org.json.JSONObject json) {
        try {

            String type = json.getString("type");
            String text = json.isNull("text") ? "" : json.getString("text");
            String iap = json.isNull("iap") ? "" : json.getString("iap");
            int icon = json.isNull("icon_id") ? 0 : json.getInt("icon_id");
            long time = json.isNull("timeleft") ? 0 : (json.getInt("timeleft") + System.currentTimeMillis());
            String name = json.isNull("name") ? "" : json.getString("name");


            MatchRecord bonus = new MatchRecord(iap, text, icon, time, type, name);

            org.json.JSONArray resources = json.getJSONArray("resources");

            for (int i = 0; i < resources.length(); i++) {
                MatchRecord.ScoreEntry res = new MatchRecord.ScoreEntry();
                res.amount = resources.getJSONObject(i).isNull("count") ? 0 : resources.getJSONObject(i).getInt("count");

                res.typeName = resources.getJSONObject(i).getString("type");

                if (res.typeName.startsWith("cup")) {
                    res.kind = ShopItem.ItemType.CUPS;

                    if (res.typeName.endsWith("white")) {
                        res.multiplier = 4;
                    } else if (res.typeName.endsWith("red")) {
                        res.multiplier = 5;
                    } else if (res.typeName.endsWith("black")) {
                        res.multiplier = 6;
                    } else if (res.typeName.endsWith("gold")) {
                        res.multiplier = 7;
                    }

                } else if (res.typeName.startsWith("dices")) {
                    res.kind = ShopItem.ItemType.DICES;

                    if (res.typeName.endsWith("white")) {
                        res.multiplier = 0;
                    } else if (res.typeName.endsWith("red")) {
                        res.multiplier = 1;
                    } else if (res.typeName.endsWith("black")) {
                        res.multiplier = 2;
                    } else if (res.typeName.endsWith("gold")) {
                        res.multiplier = 3;
                    }

                } else if (res.typeName.equals("chips")) {
                    res.kind = ShopItem.ItemType.CHIPS;
                } else if (res.typeName.equals("power_dices")) {
                    res.kind = ShopItem.ItemType.POWER_DICES;
                }

                bonus.entries.add(res);
            }

            // show each offer only once, and only while it has time left
            if (!game.shownOffers.containsKey(bonus.type) && (bonus.endTime - System.currentTimeMillis()) > 0) {
                OfferScreen newOfferScreen = new OfferScreen((BaseScreen) game.getScreen(), bonus);
                game.setScreen(newOfferScreen);
            }

        } catch (org.json.JSONException e) {
            return;
        }

    }

    @Override
    public void render(float delta) {
        parentScreen.render(delta);

        // dim the parent screen (3042: GL_BLEND)
        com.badlogic.gdx.Gdx.gl.glEnable(3042);
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, 0.8f);
        shapeRenderer.rect(0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
        shapeRenderer.end();
        com.badlogic.gdx.Gdx.gl.glDisable(3042);

        super.render(delta);
    }

    @Override
    public void handleAuthCallback(HashMap<String, String> values) {
        super.handleAuthCallback(values);

        if (parentScreen.getScreenType() == ScreenType.HEADER_STORE_SCREEN) {
            parentScreen.handleAuthCallback(values);
            switchTo(parentScreen);
        } else if (values != null && values.containsKey("success") && values.get("success").equals("1")) {
            PlatformService helper = game.platformService;
            if (helper != null) {
                helper.sendEvent("inapp", values, false);
            }
            if (values.get("sku").equals(offer.sku)) {

                for (int i = 0; i < offer.entries.size; i++) {

                    switch (offer.entries.get(i).kind) {
                        case CHIPS:
                            Wallet.getInstance().addChips(offer.entries.get(i).amount, "inapp_buy");
                            break;
                        case CUPS:
                            GamePrefs.putLong("cup", offer.entries.get(i).multiplier - 4);
                            Wallet.getInstance().addChips(0, offer.entries.get(i).typeName);
                            GamePrefs.putLong(offer.entries.get(i).typeName, 0L);
                            break;
                        case DICES:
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
    public boolean allowsBack() {
        SoundManager.playClick();
        switchTo(parentScreen);
        return false;
    }

    public void buildUi() {
        try {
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
            public void draw(Batch batch, float i) {
                game.assets.popupFrames.get(2).draw(batch, i);
                super.draw(batch, i);
            }
        };

        dialog.reverse();
        dialog.setWidth(game.assets.popupFrames.get(2).getWidth());
        dialog.setHeight(game.assets.popupFrames.get(2).getHeight());

        dialog.setPosition(DESIGN_HEIGHT / 2, DESIGN_WIDTH / 2, 1);

        dialog.padBottom(20);

        dialog.padTop(10);
        dialog.space(15);

        dialog.align(4);

        Label.LabelStyle headLabelStyle = new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE);

        Label head = new Label(offer.title.isEmpty() ? LocalizedText.text(UiStrings.specialOfferLabel) : offer.title, headLabelStyle) {

            @Override
            public float getPrefWidth() {
                return game.assets.popupFrames.get(2).getWidth() * 0.8f;
            }
        };

        head.setAlignment(1);
        head.setEllipsis(true);
        head.setWrap(false);
        head.setFontScaleX(0.6f);
        head.setFontScaleY(0.7f);
        dialog.addActor(head);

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
                        allowsBack();
                    }
                }
            }


        });

        com.badlogic.gdx.scenes.scene2d.Actor gift = new com.badlogic.gdx.scenes.scene2d.Actor() {
            @Override
            public void draw(Batch batch, float i) {
                super.draw(batch, i);

                batch.draw(game.assets.giftBonusStar, getX(), getY() - 20, getOriginX(), getOriginY(), getWidth(), getHeight() + 40, getScaleX(), getScaleY(), getRotation());
                offerIcon.draw(batch, getX(1) - offerIcon.getMinWidth() / 2, getY(1) - offerIcon.getMinHeight() / 2, offerIcon.getMinWidth(), offerIcon.getMinHeight());
            }
        };

        gift.setWidth(dialog.getWidth());
        gift.setHeight(offerIcon.getMinHeight() * 0.8f);

        dialog.addActor(gift);

        TextButton.TextButtonStyle textButtonStyle = new TextButton.TextButtonStyle();
        GameAssets assets = game.assets;
        textButtonStyle.down = assets.redButtons[2][1];
        textButtonStyle.up = assets.redButtons[2][0];
        textButtonStyle.font = assets.fontBig;
        textButtonStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;

        Label msg = new Label(offer.text, new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
            @Override
            public float getPrefHeight() {
                return getStyle().font.getLineHeight() * 4;
            }

            @Override
            public float getPrefWidth() {
                return game.assets.popupFrames.get(2).getWidth() * 0.8f;
            }
        };

        msg.setAlignment(1);
        msg.setWrap(true);
        dialog.addActor(msg);


        TextButton btn = new TextButton(LocalizedText.text(UiStrings.purchaseButton), textButtonStyle);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                Settings helper = game.billing;
                if (helper != null) {
                    helper.purchase(offer.sku, GameUtils.toJson(null, offer));
                }

            }
        });
        dialog.addActor(btn);

        closeButton = new Button(
                new TextureRegionDrawable(game.assets.popupCloses.get(0)),
                new TextureRegionDrawable(game.assets.popupCloses.get(1))
        );


        // align 16: right edge of the dialog
        closeButton.setPosition(
                dialog.getX(16) - closeButton.getWidth() * 0.9f,
                dialog.getY() + closeButton.getHeight() * 0.4f);


        closeButton.addListener(
                new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        PlatformService helper = game.platformService;
                        if (helper != null) {
                            helper.logEvent(getScreenType().toString() + "_btn_close");
                        }
                        allowsBack();
                    }
                }
        );

        stage.addActor(dialog);
        stage.addActor(closeButton);
    }
}
