package app.screen;

import app.ad.util.GameUtils;
import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.ui.bonus.widget.CategoryCard;
import app.ui.bonus.widget.FrameAnimImage;
import app.ui.bonus.widget.ZonePanel;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.m_2;
import g.a.a.y.a.k.s_2;
import g.a.a.y.a.k.y;

public class HallFameScreen extends BaseScreen implements ServerClient.ResponseCallback {

    private y stage2;
    private m_2 usersScroll;
    private String titleText;
    private String subtitleText;
    private j_2 titleLabel;
    private j_2 subtitleLabel;
    private FrameAnimImage infoPanel;
    private s_2.a listStyle;

    public HallFameScreen(BaseScreen parentScreen, String categoryId, String title, String subtitle) {
        super(parentScreen.game);
        titleText = title;
        subtitleText = subtitle;
        this.parentScreen = parentScreen;
        createWidgets();
        layoutWidgets();
        ServerApi.fetchHallOfFameCategory(categoryId, this);
    }

    @Override
    public void render(float deltaTime) {
        super.render(deltaTime);
    }

    @Override
    public void onResponse(ServerClient.ServerResponse response) {
        if (infoPanel != null)
            infoPanel.R0();
        switch (response.status) {
            case VALID_SUCCESS:
                try {
                    stage2.d0();
                    t.a.a.a hallList = response.json.d("hall_list");
                    int currentIndex = -1;
                    for (int i = 0; i < hallList.e(); i++) {
                        t.a.a.d_2 block = hallList.b(i);
                        boolean isCurrent = block.g("internal_id")
                                .equals(GamePrefs.getString("internalID"));
                        if (isCurrent)
                            currentIndex = i;
                        CategoryCard user = new CategoryCard(game, block.g("internal_id"),
                                block.g("name"), block.g("data_block"), block.g("icon"),
                                isCurrent);
                        stage2.S1().u1(user);
                    }
                    usersScroll.P1();
                    // scroll to the current player's entry
                    if (currentIndex >= 0)
                        usersScroll.g2(0,
                                ((g.a.a.y.a.b_2) stage2.F1().get(currentIndex)).D0()
                                        - ((g.a.a.y.a.b_2) stage2.F1().get(currentIndex)).o0() / 2,
                                0, ((g.a.a.y.a.b_2) stage2.F1().get(currentIndex)).o0());
                    else
                        usersScroll.g2(0, 0, 0, 0);
                } catch (t.a.a.b_2 e) {
                    GameUtils.logDebug("hall fame category users parsing error: " + e.getMessage());
                }
                break;
            default:
                j_2 errorLabel = new j_2(response.message,
                        new j_2.a(game.assets.fontBig, g.a.a.v.b_2.a)) {
                    @Override
                    public float u() {
                        // force linebreak (word wrap)
                        return (DESIGN_HEIGHT * .8f);
                    }
                };
                errorLabel.L1(true);
                errorLabel.C1(1);
                errorLabel.d1(DESIGN_HEIGHT / 2f, DESIGN_WIDTH / 2f, 1);
                stage.V(errorLabel);
        }
    }

    @Override
    public void dispose3() {
        stage2.d0();
        super.dispose3();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.FAME_SCREEN;
    }

    @Override
    public boolean allowsBack() {
        SoundManager.playClick();
        switchTo(parentScreen);
        dispose3();
        return false;
    }

    @Override
    public void drawScene(com.badlogic.gdx.graphics.g2d.a batch) {
        // draw background
        batch.k();
        batch.o(game.assets.resultBg, 0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
        batch.r();
    }

    /***************************************************
     * GUI INITS
     ***************************************************/
    public void createWidgets() {
        // label
        titleLabel = new j_2(titleText,
                new j_2.a(game.assets.fontBig, g.a.a.v.b_2.a)) {
            @Override
            public float u() {
                // force linebreak (word wrap)
                return (DESIGN_HEIGHT * .9f);
            }
        };
        titleLabel.L1(true);
        titleLabel.C1(2);
        subtitleLabel = new j_2(subtitleText,
                new j_2.a(game.assets.fontSmall, g.a.a.v.b_2.a)) {
            @Override
            public float u() {
                // force linebreak (word wrap)
                return (DESIGN_HEIGHT * .9f);
            }
        };
        subtitleLabel.C1(2);
        subtitleLabel.L1(true);
        loginPopup = new ZonePanel(getSelf());
        // config styles
        listStyle = new s_2.a();
        listStyle.b = game.assets.plateBig[1];
        listStyle.a = game.assets.plateBig[0];
        listStyle.p = game.assets.fontBig;
        listStyle.q = g.a.a.v.b_2.a;
    }

    public void layoutWidgets() {
        // add header panel
        stage.V(loginPopup);
        titleLabel.d1(DESIGN_HEIGHT / 2f, loginPopup.o0() * 1.3f,
                4);
        stage.V(titleLabel);
        subtitleLabel.d1(DESIGN_HEIGHT / 2f,
                titleLabel.D0() + titleLabel.G(), 4);
        stage.V(subtitleLabel);
        // init list
        stage2 = new y();
        stage2.e2();
        stage2.d2(30);
        stage2.a2(50);
        stage2.h2(80);
        usersScroll = new m_2(stage2) {
            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                float param = batch.P();
                super.i0(batch, parentAlpha);
                batch.w(param);
            }
        };
        usersScroll.m1(DESIGN_HEIGHT);
        usersScroll.Y0(DESIGN_WIDTH
                - (subtitleLabel.D0() + subtitleLabel.G()));
        usersScroll.c1(0, DESIGN_WIDTH - usersScroll.o0());
        stage.V(usersScroll);
        // animation
        infoPanel = new FrameAnimImage(game);
        infoPanel.f1(2f);
        infoPanel.d1(DESIGN_HEIGHT / 2f, DESIGN_WIDTH / 2f, 1);
        stage.V(infoPanel);
    }
}
