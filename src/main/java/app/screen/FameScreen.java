/*
 * Shows the hall-of-fame categories fetched from the server as a scrolling list of buttons, with a
 * spinner while the request is pending. The constructor builds the header, title and shared button
 * style, lays out a scroll pane over a reversed vertical group, and then asks ServerApi for the
 * categories with itself as the callback. onResponse removes the spinner. It then either fills the
 * group with one CategoryButton per JSON entry, each opening HallFameScreen for its category, or
 * shows the server message as a centred label. Back returns to the screen passed to the
 * constructor and disposes this one.
 */
package app.screen;

import java.util.HashMap;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Align;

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
    /**
     * Holds the category buttons inside scrollPane; it is emptied at the start of each successful
     * response and again on dispose.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup categoryTable;
    private com.badlogic.gdx.scenes.scene2d.ui.ScrollPane scrollPane;
    /**
     * Created in layoutWidgets and taken off the stage by the first response of any status.
     */
    private FrameAnimImage spinner;
    /**
     * One style object is shared by every CategoryButton, so it must already exist when onResponse
     * runs.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle style;
    private com.badlogic.gdx.scenes.scene2d.ui.Label title;

    public FameScreen(BaseScreen previous) {
        super(previous.game);
        // onBack switches back to this screen.
        parentScreen = previous;

        // createWidgets must run first because layoutWidgets adds header and positions title,
        // which are only created there.
        createWidgets();
        layoutWidgets();

        // The request comes last because onResponse uses categoryTable, scrollPane and spinner,
        // which layoutWidgets creates.
        ServerApi.fetchHallOfFameCategories(this);
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    @Override
    public void onResponse(ServerClient.ServerResponse response) {
        if (spinner != null)
            spinner.remove();

        switch (response.status) {
            case VALID_SUCCESS:
                try {
                    // Clearing first keeps a repeated successful response from duplicating the
                    // buttons.
                    categoryTable.clear();

                    org.json.JSONArray array = response.json.getJSONArray("categories");

                    // If a JSONException is thrown part way, the buttons added so far stay, the
                    // rest are skipped, and the scroll reset below does not run.
                    for (int i = 0; i < array.length(); i++) {
                        org.json.JSONObject category = array.getJSONObject(i);

                        // Each button also gets its index and the total count. The description
                        // falls back to "" when category.isNull("cat_description") holds.
                        com.badlogic.gdx.scenes.scene2d.Actor button = new CategoryButton(game, style, category.getString("cat_id"), category.getString("cat_name"), category.getString("cat_title"), category.isNull("cat_description") ? "" : category.getString("cat_description"), category.getString("cat_icon"), i, array.length());
                        button.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
                            @Override
                            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                                SoundManager.playClick();
                                // The listener actor is the button this listener was attached to,
                                // cast back so its id, title and description can be read.
                                CategoryButton selected = (CategoryButton) event.getListenerActor();
                                // The analytics event is only sent when a platform service exists,
                                // but the switch to HallFameScreen happens either way.
                                if (game.platformService != null) {
                                    HashMap<String, String> data = new HashMap<>();
                                    data.put("category", selected.categoryId);

                                    game.platformService.sendEvent("hall_fame_category", data, false);
                                }
                                switchTo(new HallFameScreen(getSelf(), selected.categoryId, selected.title, selected.description));
                            }
                        });

                        // bottom() only sets the group's alignment, so calling it on every pass
                        // has the same effect as calling it once.
                        categoryTable.bottom().addActor(button);
                    }
                    // Layout runs first so the pane knows the new content size before scrollTo.
                    // The scroll target is the content's origin, which is its bottom edge in
                    // scene2d's y-up coordinates.
                    scrollPane.layout();
                    scrollPane.scrollTo(0, 0, 0, 0);

                } catch (org.json.JSONException e) {
                    // A parse error is only logged: the spinner is already gone and no message
                    // label is shown.
                    GameUtils.logDebug("hall fame category parsing error: " + e.getMessage());
                }
                break;
            default:
                // Any status other than VALID_SUCCESS shows the server message centred, with getPrefWidth()
                // fixed at 80% of DESIGN_WIDTH.
                com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label(response.message, new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
                    @Override
                    public float getPrefWidth() {
                        return DESIGN_WIDTH * 0.8f;
                    }
                };
                label.setWrap(true);
                label.setAlignment(Align.center);
                label.setPosition(DESIGN_WIDTH / 2f, DESIGN_HEIGHT / 2f, Align.center);
                stage.addActor(label);
                break;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The group is cleared after the base dispose, so its buttons are detached even if the
        // stage teardown kept references.
        categoryTable.clear();
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.FAME_SCREEN;
    }

    @Override
    public boolean onBack() {
        SoundManager.playClick();
        // Switch first, then dispose. onBack always returns false.
        switchTo(parentScreen);
        dispose();
        return false;
    }

    @Override
    public void drawScene(Batch batch) {
        // The full-screen background is drawn with blending off because it covers everything.
        // Blending is then switched back on for the stage actors drawn later.
        batch.disableBlending();
        batch.draw(game.assets.resultBg, 0, 0, DESIGN_WIDTH, DESIGN_HEIGHT);
        batch.enableBlending();
    }

    public void createWidgets() {
        final com.badlogic.gdx.graphics.Color defaultColor = com.badlogic.gdx.graphics.Color.WHITE;
        title = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.hallOfFameTab), new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(game.assets.fontBig, defaultColor));
        title.setAlignment(Align.center);
        header = new ZonePanel(getSelf());
        style = new com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle();
        style.down = (game.assets.plateBig[1]);
        style.up = (game.assets.plateBig[0]);
        style.font = (game.assets.fontBig);
        style.fontColor = defaultColor;
    }

    public void layoutWidgets() {
        stage.addActor(header);
        title.setPosition(DESIGN_WIDTH / 2f, header.getHeight() + title.getHeight() / 2, Align.center);
        stage.addActor(title);

        categoryTable = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup();
        // reverse() makes the group lay its children out in the opposite order to the one in which
        // they were added.
        categoryTable.reverse();
        categoryTable.padTop(30);
        categoryTable.padBottom(30);

        scrollPane = new com.badlogic.gdx.scenes.scene2d.ui.ScrollPane(categoryTable) {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The batch's packed colour is saved and restored around the pane's draw, so any
                // tint or alpha the pane applies does not carry into later draws.
                final float color = batch.getPackedColor();
                super.draw(batch, parentAlpha);
                batch.setPackedColor(color);
            }
        };
        scrollPane.setWidth(DESIGN_WIDTH);
        // The scroll pane fills the height left below the title. For example, with DESIGN_HEIGHT at
        // 1280, a title at 1100 and a title height of 80, the pane gets 100.
        scrollPane.setHeight(DESIGN_HEIGHT - (title.getY() + title.getHeight()));
        // The y position works out to title.getY() + title.getHeight(), so the pane spans from the
        // title's top edge up to DESIGN_HEIGHT. With the numbers above, y = 1180 and the top is at
        // 1280.
        scrollPane.setPosition(0, DESIGN_HEIGHT - scrollPane.getHeight());

        stage.addActor(scrollPane);

        spinner = new FrameAnimImage(game);
        spinner.setScale(2f);
        spinner.setPosition(DESIGN_WIDTH / 2f, DESIGN_HEIGHT / 2f, Align.center);
        stage.addActor(spinner);
    }
}
