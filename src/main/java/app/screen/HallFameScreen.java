/*
 * Shows one hall-of-fame category as a scrolling list of player cards under a header, a title and
 * a subtitle. The constructor builds and places every widget, then starts the server request with
 * this screen as its callback, and a spinner sits in the middle until onResponse runs. On success
 * each entry of the response's hall_list becomes a CategoryCard, the entry whose id equals the
 * stored internalID is flagged as the current player, and the list scrolls to it. Any other status
 * shows the server's message instead. Back returns to the screen that opened this one and disposes
 * this one.
 */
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
import com.badlogic.gdx.utils.Align;

public class HallFameScreen extends BaseScreen implements ServerClient.ResponseCallback {

    /**
     * Children are laid out in reverse order (see layoutWidgets), so the first hall_list entry
     * ends up at the bottom and the last at the top.
     */
    private VerticalGroup usersList;
    private ScrollPane usersScroll;
    private String titleText;
    private String subtitleText;
    private Label titleLabel;
    private Label subtitleLabel;
    private FrameAnimImage spinner;
    private TextButton.TextButtonStyle listStyle;

    public HallFameScreen(BaseScreen parentScreen, String categoryId, String title, String subtitle) {
        super(parentScreen.game);
        titleText = title;
        subtitleText = subtitle;
        this.parentScreen = parentScreen;
        // createWidgets must run before layoutWidgets, which positions the labels and header it
        // builds. Both must run before the fetch, because onResponse writes into usersList and
        // usersScroll, which only layoutWidgets creates.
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
        // The spinner goes away whatever the status, so it never outlives the answer.
        if (spinner != null)
            spinner.remove();
        switch (response.status) {
            case VALID_SUCCESS:
                try {
                    // Clearing first makes a repeated response replace the cards rather than
                    // append to them.
                    usersList.clear();
                    org.json.JSONArray hallList = response.json.getJSONArray("hall_list");
                    // Stays -1 when no entry matches the stored id, which picks the
                    // scroll-to-bottom branch below; with duplicate ids the last match wins.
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
                        // bottom() sets the group's alignment on every pass, always to the same
                        // value.
                        usersList.bottom().addActor(user);
                    }
                    // Laying the pane out now gives the new cards their Y positions before
                    // scrollTo reads them. The requested rectangle is centred on the card's Y: for
                    // a card at y=600 and 120 high, it spans 540 to 660. With no match, (0,0,0,0)
                    // shows the group's bottom edge, where the first entry sits.
                    usersScroll.layout();
                    // scroll to the current player's entry
                    if (currentIndex >= 0)
                        usersScroll.scrollTo(0,
                                usersList.getChildren().get(currentIndex).getY()
                                        - usersList.getChildren().get(currentIndex).getHeight() / 2,
                                0, usersList.getChildren().get(currentIndex).getHeight());
                    else
                        usersScroll.scrollTo(0, 0, 0, 0);
                } catch (org.json.JSONException e) {
                    // A malformed entry stops the loop, leaving the cards added before it on
                    // screen and no message.
                    GameUtils.logDebug("hall fame category users parsing error: " + e.getMessage());
                }
                break;
            default:
                // Wrapped at 80% of the design width and centred on the screen.
                Label errorLabel = new Label(response.message,
                        new Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
                    @Override
                    public float getPrefWidth() {
                        // force linebreak (word wrap)
                        return (DESIGN_WIDTH * .8f);
                    }
                };
                errorLabel.setWrap(true);
                errorLabel.setAlignment(Align.center);
                errorLabel.setPosition(DESIGN_WIDTH / 2f, DESIGN_HEIGHT / 2f, Align.center);
                stage.addActor(errorLabel);
        }
    }

    @Override
    public void dispose() {
        // usersList is always non-null here, since the constructor always runs layoutWidgets.
        usersList.clear();
        super.dispose();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.FAME_SCREEN;
    }

    @Override
    public boolean onBack() {
        SoundManager.playClick();
        // Switching first leaves the parent active by the time this screen's resources are
        // released.
        switchTo(parentScreen);
        dispose();
        return false;
    }

    @Override
    public void drawScene(com.badlogic.gdx.graphics.g2d.Batch batch) {
        // draw background
        batch.disableBlending();
        // Blending is off for the opaque full-screen background and back on for the widgets drawn
        // over it.
        batch.draw(game.assets.resultBg, 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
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
                return (DESIGN_WIDTH * .9f);
            }
        };
        titleLabel.setWrap(true);
        titleLabel.setAlignment(Align.top);
        subtitleLabel = new Label(subtitleText,
                new Label.LabelStyle(game.assets.fontSmall, com.badlogic.gdx.graphics.Color.WHITE)) {
            @Override
            public float getPrefWidth() {
                // force linebreak (word wrap)
                return (DESIGN_WIDTH * .9f);
            }
        };
        subtitleLabel.setAlignment(Align.top);
        subtitleLabel.setWrap(true);
        // header is inherited from BaseScreen; it is only built here and goes on the stage in
        // layoutWidgets.
        header = new ZonePanel(getSelf());
        // config styles
        listStyle = new TextButton.TextButtonStyle();
        listStyle.down = game.assets.plateBig[1];
        listStyle.up = game.assets.plateBig[0];
        listStyle.font = game.assets.fontBig;
        listStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;
    }

    public void layoutWidgets() {
        // add header panel
        stage.addActor(header);
        // Y grows upward: the title's bottom edge sits at 1.3 times the header height, and the
        // subtitle's bottom edge rests on the title's preferred height.
        titleLabel.setPosition(DESIGN_WIDTH / 2f, header.getHeight() * 1.3f,
                Align.bottom);
        stage.addActor(titleLabel);
        subtitleLabel.setPosition(DESIGN_WIDTH / 2f,
                titleLabel.getY() + titleLabel.getPrefHeight(), Align.bottom);
        stage.addActor(subtitleLabel);
        // init list
        usersList = new VerticalGroup();
        usersList.reverse();
        usersList.padTop(30);
        usersList.padBottom(50);
        usersList.space(80);
        // Saves the batch's packed colour before the pane draws and restores it afterwards, so any
        // tint set while drawing the pane doesn't carry into later draws.
        usersScroll = new ScrollPane(usersList) {
            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                float color = batch.getPackedColor();
                super.draw(batch, parentAlpha);
                batch.setPackedColor(color);
            }
        };
        usersScroll.setWidth(DESIGN_WIDTH);
        // The pane fills the space from the subtitle's top edge up to the top of the design area.
        // For example, with the subtitle ending at y=400 and DESIGN_HEIGHT 1280, the height is 880
        // and y is 400.
        usersScroll.setHeight(DESIGN_HEIGHT
                - (subtitleLabel.getY() + subtitleLabel.getPrefHeight()));
        usersScroll.setPosition(0, DESIGN_HEIGHT - usersScroll.getHeight());
        stage.addActor(usersScroll);
        // animation
        spinner = new FrameAnimImage(game);
        spinner.setScale(2f);
        spinner.setPosition(DESIGN_WIDTH / 2f, DESIGN_HEIGHT / 2f, Align.center);
        stage.addActor(spinner);
    }
}
