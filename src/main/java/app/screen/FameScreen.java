package app.screen;

import java.util.HashMap;

import com.badlogic.gdx.graphics.g2d.Batch;

import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.CategoryButton;
import app.ui.bonus.widget.FrameAnimImage;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;

public class FameScreen extends BaseScreen implements ServerClient.ResponseCallback {
    private g.a.a.y.a.k.y categoryTable;
    private g.a.a.y.a.k.m_2 scrollPane;
    private FrameAnimImage spinner;
    private g.a.a.y.a.k.s_2.a style;
    private g.a.a.y.a.k.j_2 title;

    /**
     * Widgets are created and laid out before the request, because onResponse uses categoryTable,
     * scrollPane and style.
     */
    public FameScreen(BaseScreen previous) {
        super(previous.game);
        parentScreen = previous;

        createWidgets();
        layoutWidgets();

        ServerApi.fetchHallOfFameCategories(this);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    @Override
    public void onResponse(ServerClient.ServerResponse response) {
        // The spinner is removed for every response status, not only on success.
        if (spinner != null)
            spinner.R0();

        switch (response.status) {
            case VALID_SUCCESS:
                try {
                    // The table is cleared first, so a repeated response does not duplicate the
                    // buttons.
                    categoryTable.d0();

                    t.a.a.a array = response.json.d("categories");

                    for (int i = 0; i < array.e(); i++) {
                        t.a.a.d_2 category = array.b(i);

                        // Each button also gets its index and the total count. The description
                        // falls back to "" when category.i("cat_description") holds.
                        g.a.a.y.a.b_2 button = new CategoryButton(game, style, category.g("cat_id"), category.g("cat_name"), category.g("cat_title"), category.i("cat_description") ? "" : category.g("cat_description"), category.g("cat_icon"), i, array.e());
                        button.b0(new g.a.a.y.a.l.d_2() {
                            @Override
                            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                                SoundManager.playClick();
                                // The category is taken from the event's button, not from the loop
                                // variables.
                                CategoryButton selected = (CategoryButton) event.b();
                                if (game.gameScreen != null) {
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("category", selected.categoryName);

                                    game.gameScreen.requestData("hall_fame_category", data, false);
                                }
                                // getSelf() is passed so that the hall of fame screen can return
                                // here.
                                switchTo(new HallFameScreen(getSelf(), selected.categoryName, selected.priceText, selected.hint));
                            }
                        });

                        categoryTable.S1().u1(button);
                    }
                    scrollPane.P1();
                    scrollPane.g2(0, 0, 0, 0);

                } catch (t.a.a.b_2 e) {
                    // A parse error is only logged. Buttons added before the failing entry stay in
                    // the table.
                    GameUtils.logDebug("hall fame category parsing error: " + e.getMessage());
                }
                break;
            default:
                // Any status other than VALID_SUCCESS shows the server message centred, with u()
                // fixed at 80% of DESIGN_HEIGHT.
                g.a.a.y.a.k.j_2 label = new g.a.a.y.a.k.j_2(response.message, new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
                    @Override
                    public float u() {
                        return DESIGN_HEIGHT * 0.8f;
                    }
                };
                label.L1(true);
                label.C1(1);
                label.d1(DESIGN_HEIGHT / 2f, DESIGN_WIDTH / 2f, 1);
                stage.V(label);
                break;
        }
    }

    @Override
    public void disposeScreen() {
        super.disposeScreen();
        categoryTable.d0();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.FAME_SCREEN;
    }

    @Override
    public boolean allowsBack() {
        SoundManager.playClick();
        // Switch first, then dispose. allowsBack always returns false.
        switchTo(parentScreen);
        disposeScreen();
        return false;
    }

    @Override
    public void drawScene(Batch batch) {
        batch.k();
        batch.o(game.sessionManager.resultBg, 0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
        batch.r();
    }

    public void createWidgets() {
        final g.a.a.v.b_2 defaultColor = g.a.a.v.b_2.a;
        title = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.hallOfFameTab), new g.a.a.y.a.k.j_2.a(game.sessionManager.fontBig, defaultColor));
        title.C1(1);
        loginPopup = new ZonePanel(getSelf());
        style = new g.a.a.y.a.k.s_2.a();
        style.b = (game.sessionManager.plateBig[1]);
        style.a = (game.sessionManager.plateBig[0]);
        style.p = (game.sessionManager.fontBig);
        style.q = defaultColor;
    }

    public void layoutWidgets() {
        stage.V(loginPopup);
        title.d1(DESIGN_HEIGHT / 2f, loginPopup.o0() + title.o0() / 2, 1);
        stage.V(title);

        categoryTable = new g.a.a.y.a.k.y();
        categoryTable.e2();
        categoryTable.d2(30);
        categoryTable.a2(30);

        scrollPane = new g.a.a.y.a.k.m_2(categoryTable) {
            @Override
            public void i0(Batch batch, float parentAlpha) {
                final float d = batch.P();
                super.i0(batch, parentAlpha);
                batch.w(d);
            }
        };
        scrollPane.m1(DESIGN_HEIGHT);
        // The scroll pane fills the height left below the title. For example, with DESIGN_WIDTH at
        // 1280, a title at 1100 and a title height of 80, the pane gets 100.
        scrollPane.Y0(DESIGN_WIDTH - (title.D0() + title.o0()));
        scrollPane.c1(0, DESIGN_WIDTH - scrollPane.o0());

        stage.V(scrollPane);

        spinner = new FrameAnimImage(game);
        spinner.f1(2f);
        spinner.d1(DESIGN_HEIGHT / 2f, DESIGN_WIDTH / 2f, 1);
        stage.V(spinner);
    }
}
