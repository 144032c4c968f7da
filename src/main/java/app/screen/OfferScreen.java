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
import g.a.a.y.a.f_2;
import g.a.a.y.a.k.a;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.s_2;
import g.a.a.y.a.l.d_2;
import g.a.a.y.a.l.k_2;
import java.util.HashMap;

public class OfferScreen extends BaseScreen {
    private MatchRecord offer;
    private a closeButton;
    private k_2 offerIcon;
    private ShapeRenderer shapeRenderer;

    public OfferScreen(BaseScreen screen, MatchRecord bonus) {
        super(screen.game);
        game.itemCounts.put(bonus.source, 1);

        shapeRenderer = new ShapeRenderer();
        shapeRenderer.J(true);

        parentScreen = screen;
        offer = bonus;
        buildUi();

        clearDisabled = true;
    }

    public static void showFromJson(FarkleGame game, t.a.a.d_2 json) {
        try {

            String type = json.g("type");
            String text = json.i("text") ? "" : json.g("text");
            String iap = json.i("iap") ? "" : json.g("iap");
            int icon = json.i("icon_id") ? 0 : json.c("icon_id");
            long time = json.i("timeleft") ? 0 : (json.c("timeleft") + System.currentTimeMillis());
            String name = json.i("name") ? "" : json.g("name");


            MatchRecord bonus = new MatchRecord(iap, text, icon, time, type, name);

            t.a.a.a resources = json.d("resources");

            for (int i = 0; i < resources.e(); i++) {
                MatchRecord.ScoreEntry res = new MatchRecord.ScoreEntry();
                res.count = resources.b(i).i("count") ? 0 : resources.b(i).c("count");

                res.typeName = resources.b(i).g("type");

                if (res.typeName.startsWith("cup")) {
                    res.itemType = ShopItem.ItemType.CUPS;

                    if (res.typeName.endsWith("white")) {
                        res.skinIndex = 4;
                    } else if (res.typeName.endsWith("red")) {
                        res.skinIndex = 5;
                    } else if (res.typeName.endsWith("black")) {
                        res.skinIndex = 6;
                    } else if (res.typeName.endsWith("gold")) {
                        res.skinIndex = 7;
                    }

                } else if (res.typeName.startsWith("dices")) {
                    res.itemType = ShopItem.ItemType.DICES;

                    if (res.typeName.endsWith("white")) {
                        res.skinIndex = 0;
                    } else if (res.typeName.endsWith("red")) {
                        res.skinIndex = 1;
                    } else if (res.typeName.endsWith("black")) {
                        res.skinIndex = 2;
                    } else if (res.typeName.endsWith("gold")) {
                        res.skinIndex = 3;
                    }

                } else if (res.typeName.equals("chips")) {
                    res.itemType = ShopItem.ItemType.CHIPS;
                } else if (res.typeName.equals("power_dices")) {
                    res.itemType = ShopItem.ItemType.POWER_DICES;
                }

                bonus.entries.c(res);
            }

            // show each offer only once, and only while it has time left
            if (!game.itemCounts.containsKey(bonus.source) && (bonus.time - System.currentTimeMillis()) > 0) {
                OfferScreen newOfferScreen = new OfferScreen((BaseScreen) game.c(), bonus);
                game.d(newOfferScreen);
            }

        } catch (t.a.a.b_2 e) {
            return;
        }

    }

    @Override
    public void render(float delta) {
        parentScreen.render(delta);

        // dim the parent screen (3042: GL_BLEND)
        g.a.a.i_2.g.b(3042);
        shapeRenderer.X(camera.f);
        shapeRenderer.b(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.U(0, 0, 0, 0.8f);
        shapeRenderer.p(0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
        shapeRenderer.d();
        g.a.a.i_2.g.R(3042);

        super.render(delta);
    }

    @Override
    public void handleAuthCallback(HashMap<String, String> values) {
        super.handleAuthCallback(values);

        if (parentScreen.getScreenType() == ScreenType.HEADER_STORE_SCREEN) {
            parentScreen.handleAuthCallback(values);
            switchTo(parentScreen);
        } else if (values.containsKey("success") && values.get("success").equals("1")) {
            PlatformService helper = game.gameScreen;
            if (helper != null) {
                helper.trackEventWithParams("inapp", values, false);
            }
            if (values.get("sku").equals(offer.key)) {

                for (int i = 0; i < offer.entries.c; i++) {

                    switch (offer.entries.get(i).itemType) {
                        case CHIPS:
                            Wallet.getInstance().addChips(offer.entries.get(i).count, "inapp_buy");
                            break;
                        case CUPS:
                            GamePrefs.put("cup", offer.entries.get(i).skinIndex - 4);
                            Wallet.getInstance().addChips(0, offer.entries.get(i).typeName);
                            GamePrefs.put(offer.entries.get(i).typeName, 0L);
                            break;
                        case DICES:
                            GamePrefs.put("dices", offer.entries.get(i).skinIndex);
                            Wallet.getInstance().addChips(0, offer.entries.get(i).typeName);
                            GamePrefs.put(offer.entries.get(i).typeName, 0L);
                            break;
                        case POWER_DICES:
                            Wallet.getInstance().addPowerDices(offer.entries.get(i).count, "inapp_buy");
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
            offerIcon = new k_2(game.sessionManager.offerIcons.get(offer.count));
        } catch (Exception e) {
            offerIcon = game.sessionManager.offerButton;
        }

        g.a.a.y.a.k.y dialog = new g.a.a.y.a.k.y() {
            @Override
            protected void Q0() {
                super.Q0();
                game.sessionManager.popupFrames.get(2).R(B0(), D0());
            }

            @Override
            public void i0(Batch batch, float i) {
                game.sessionManager.popupFrames.get(2).x(batch, i);
                super.i0(batch, i);
            }
        };

        dialog.e2();
        dialog.m1(game.sessionManager.popupFrames.get(2).F());
        dialog.Y0(game.sessionManager.popupFrames.get(2).z());

        dialog.d1(DESIGN_HEIGHT / 2, DESIGN_WIDTH / 2, 1);

        dialog.a2(20);

        dialog.d2(10);
        dialog.h2(15);

        dialog.R1(4);

        j_2.a headLabelStyle = new j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a);

        j_2 head = new j_2(offer.detail.isEmpty() ? LocalizedText.nextText(UiStrings.specialOfferLabel) : offer.detail, headLabelStyle) {

            @Override
            public float u() {
                return game.sessionManager.popupFrames.get(2).F() * 0.8f;
            }
        };

        head.C1(1);
        head.E1(true);
        head.L1(false);
        head.H1(0.6f);
        head.I1(0.7f);
        dialog.u1(head);

        long time = offer.time - System.currentTimeMillis();
        if (time < 0) {
            time = 0;
        }

        dialog.u1(new j_2(LocalizedText.nextText(UiStrings.expiresInLabel) + " " + GameUtils.formatDuration(time), new j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
            private float timer = 0;

            @Override
            public void Y(float delta) {
                super.Y(delta);
                timer += delta;

                // refresh the countdown and close the offer once it has run out
                if (timer > 0.3f) {
                    long diff = offer.time - System.currentTimeMillis();
                    if (diff < 0) {
                        diff = 0;
                    }
                    timer = 0;
                    K1(LocalizedText.nextText(UiStrings.expiresInLabel) + " " + GameUtils.formatDuration(diff));
                    if (diff == 0) {
                        allowsBack();
                    }
                }
            }


        });

        g.a.a.y.a.b_2 gift = new g.a.a.y.a.b_2() {
            @Override
            public void i0(Batch batch, float i) {
                super.i0(batch, i);

                batch.K(game.sessionManager.giftBonusStar, B0(), D0() - 20, r0(), s0(), A0(), o0() + 40, v0(), w0(), u0());
                offerIcon.m(batch, C0(1) - offerIcon.b() / 2, E0(1) - offerIcon.h() / 2, offerIcon.b(), offerIcon.h());
            }
        };

        gift.m1(dialog.A0());
        gift.Y0(offerIcon.h() * 0.8f);

        dialog.u1(gift);

        s_2.a textButtonStyle = new s_2.a();
        GameAssets assets = game.sessionManager;
        textButtonStyle.b = assets.redButtons[2][1];
        textButtonStyle.a = assets.redButtons[2][0];
        textButtonStyle.p = assets.fontBig;
        textButtonStyle.q = g.a.a.v.b_2.a;

        j_2 msg = new j_2(offer.label, new j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
            @Override
            public float G() {
                return z1().a.h() * 4;
            }

            @Override
            public float u() {
                return game.sessionManager.popupFrames.get(2).F() * 0.8f;
            }
        };

        msg.C1(1);
        msg.L1(true);
        dialog.u1(msg);


        s_2 btn = new s_2(LocalizedText.nextText(UiStrings.purchaseButton), textButtonStyle);
        btn.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SoundManager.playClick();
                Settings helper = game.lastError;
                if (helper != null) {
                    helper.purchase(offer.key, GameUtils.purchasePayload(null, offer));
                }

            }
        });
        dialog.u1(btn);

        closeButton = new a(
                new k_2(game.sessionManager.popupCloses.get(0)),
                new k_2(game.sessionManager.popupCloses.get(1))
        );


        // align 16: right edge of the dialog
        closeButton.c1(
                dialog.C0(16) - closeButton.A0() * 0.9f,
                dialog.D0() + closeButton.o0() * 0.4f);


        closeButton.b0(
                new d_2() {
                    @Override
                    public void l(f_2 event, float x, float y) {
                        PlatformService helper = game.gameScreen;
                        if (helper != null) {
                            helper.trackEvent(getScreenType().toString() + "_btn_close");
                        }
                        allowsBack();
                    }
                }
        );

        stage.V(dialog);
        stage.V(closeButton);
    }
}
