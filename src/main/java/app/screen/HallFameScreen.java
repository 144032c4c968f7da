package app.screen;

import app.ad.util.GameUtils;
import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.ui.bonus.widget.CategoryCard;
import app.ui.bonus.widget.FrameAnimImage;
import app.ui.bonus.widget.ZonePanel;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;

public class HallFameScreen extends BaseScreen implements ServerClient.ResponseCallback {

    private VerticalGroup stage2;
    private ScrollPane usersScroll;
    private String titleText;
    private String subtitleText;
    private Label titleLabel;
    private Label subtitleLabel;
    private FrameAnimImage infoPanel;
    private TextButton.TextButtonStyle listStyle;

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
            infoPanel.remove();
        switch (response.status) {
            case VALID_SUCCESS:
                try {
                    stage2.clear();
                    org.json.JSONArray hallList = response.json.getJSONArray("hall_list");
                    int currentIndex = -1;
                    for (int i = 0; i < hallList.length(); i++) {
                        org.json.JSONObject block = hallList.getJSONObject(i);
                        boolean isCurrent = block.getString("internal_id")
                                .equals(GamePrefs.getString("internalID"));
                        if (isCurrent)
                            currentIndex = i;
                        CategoryCard user = new CategoryCard(game, block.getString("internal_id"),
                                block.getString("name"), block.getString("data_block"), block.getString("icon"),
                                isCurrent);
                        stage2.bottom().addActor(user);
                    }
                    usersScroll.layout();
                    // scroll to the current player's entry
                    if (currentIndex >= 0)
                        usersScroll.scrollTo(0,
                                ((com.badlogic.gdx.scenes.scene2d.Actor) stage2.getChildren().get(currentIndex)).getY()
                                        - ((com.badlogic.gdx.scenes.scene2d.Actor) stage2.getChildren().get(currentIndex)).getHeight() / 2,
                                0, ((com.badlogic.gdx.scenes.scene2d.Actor) stage2.getChildren().get(currentIndex)).getHeight());
                    else
                        usersScroll.scrollTo(0, 0, 0, 0);
                } catch (org.json.JSONException e) {
                    GameUtils.logDebug("hall fame category users parsing error: " + e.getMessage());
                }
                break;
            default:
                Label errorLabel = new Label(response.message,
                        new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
                    @Override
                    public float getPrefWidth() {
                        // force linebreak (word wrap)
                        return (DESIGN_HEIGHT * .8f);
                    }
                };
                errorLabel.setWrap(true);
                errorLabel.setAlignment(1);
                errorLabel.setPosition(DESIGN_HEIGHT / 2f, DESIGN_WIDTH / 2f, 1);
                stage.addActor(errorLabel);
        }
    }

    @Override
    public void dispose() {
        stage2.clear();
        super.dispose();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.FAME_SCREEN;
    }

    @Override
    public boolean allowsBack() {
        SoundManager.playClick();
        switchTo(parentScreen);
        dispose();
        return false;
    }

    @Override
    public void drawScene(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // draw background
        batch.disableBlending();
        batch.draw(game.assets.resultBg, 0, 0, DESIGN_HEIGHT, DESIGN_WIDTH);
        batch.enableBlending();
    }

    /***************************************************
     * GUI INITS
     ***************************************************/
    public void createWidgets() {
        // label
        titleLabel = new Label(titleText,
                new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                // force linebreak (word wrap)
                return (DESIGN_HEIGHT * .9f);
            }
        };
        titleLabel.setWrap(true);
        titleLabel.setAlignment(2);
        subtitleLabel = new Label(subtitleText,
                new Label.LabelStyle(game.assets.fontSmall, com.badlogic.gdx.graphics.Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                // force linebreak (word wrap)
                return (DESIGN_HEIGHT * .9f);
            }
        };
        subtitleLabel.setAlignment(2);
        subtitleLabel.setWrap(true);
        loginPopup = new ZonePanel(getSelf());
        // config styles
        listStyle = new TextButton.TextButtonStyle();
        listStyle.down = game.assets.plateBig[1];
        listStyle.up = game.assets.plateBig[0];
        listStyle.font = game.assets.fontBig;
        listStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;
    }

    public void layoutWidgets() {
        // add header panel
        stage.addActor(loginPopup);
        titleLabel.setPosition(DESIGN_HEIGHT / 2f, loginPopup.getHeight() * 1.3f,
                4);
        stage.addActor(titleLabel);
        subtitleLabel.setPosition(DESIGN_HEIGHT / 2f,
                titleLabel.getY() + titleLabel.getPrefHeight(), 4);
        stage.addActor(subtitleLabel);
        // init list
        stage2 = new VerticalGroup();
        stage2.reverse();
        stage2.padTop(30);
        stage2.padBottom(50);
        stage2.space(80);
        usersScroll = new ScrollPane(stage2) {
            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                float param = batch.getPackedColor();
                super.draw(batch, parentAlpha);
                batch.setPackedColor(param);
            }
        };
        usersScroll.setWidth(DESIGN_HEIGHT);
        usersScroll.setHeight(DESIGN_WIDTH
                - (subtitleLabel.getY() + subtitleLabel.getPrefHeight()));
        usersScroll.setPosition(0, DESIGN_WIDTH - usersScroll.getHeight());
        stage.addActor(usersScroll);
        // animation
        infoPanel = new FrameAnimImage(game);
        infoPanel.setScale(2f);
        infoPanel.setPosition(DESIGN_HEIGHT / 2f, DESIGN_WIDTH / 2f, 1);
        stage.addActor(infoPanel);
    }
}
