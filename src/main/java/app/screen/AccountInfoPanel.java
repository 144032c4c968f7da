/*
 * Builds an account panel: a header with a title, avatar, username and change button, above three
 * sections for single, multi and tournament stats. The constructor builds the header once, adds
 * interim sections through refreshStats and sizes equal gaps between them, while refreshStats asks
 * ServerApi.fetchUserStats for the user's numbers. Each response empties content and adds the
 * header back, then either parses the JSON into StatEntry lists for showStats or shows the
 * response message. The section fields and content are shared by these paths, and reload repeats
 * the fetch after updating the shown username.
 */
package app.screen;

import java.util.ArrayList;

import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient.ResponseCallback;
import app.data.analytics.ServerClient.ResponseStatus;
import app.data.analytics.ServerClient.ServerResponse;
import app.platform.PlatformService;
import app.ui.bonus.widget.FrameAnimImage;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import com.badlogic.gdx.utils.Align;

/**
 * The panel itself holds only content; the header, the sections and any error label are all
 * children of content.
 */
public class AccountInfoPanel extends com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup {

    /**
     * The fetch callback calls clearChildren on content and adds header back on every response; header is
     * built once and reused.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup content;
    /**
     * Current single-mode section: a createSection one until a successful response, then a
     * createStatSection one; clearChildren in the callback detaches it from content, but the field
     * keeps the reference.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup singleSection;
    /**
     * Same lifecycle as singleSection; the constructor also takes its getPrefHeight() as the
     * height of each of the three sections when it sizes the gaps.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup multiSection;
    /**
     * Same lifecycle; its interim section uses index 4, so it takes statsBorders and statsStrips
     * entry 1 while the other two take entry 0.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup tournamentSection;
    /**
     * Gold fontHuge style for section titles; createHeader builds its own equal style for the
     * panel title.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle headerStyle;
    /**
     * White fontSmall style for stat names and their values.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle valueStyle;
    /**
     * Owning screen; supplies game assets, the avatar, platformService, the screen type used in
     * logged events, and the header whose height bounds content.
     */
    private TabbedScreen host;
    private com.badlogic.gdx.scenes.scene2d.ui.Label renameButton;
    private com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup header;

    // Simple key-value pair for stats
    class StatEntry {
        /**
         * Row name; one ending in "* " makes createStatSection draw statsSigns entry 0 over the
         * label.
         */
        public String text;
        /**
         * Shown as its decimal string, e.g. 42 becomes "42".
         */
        public int value;

        public StatEntry(String text, int value) {
            this.text = text;
            this.value = value;
        }
    }

    /**
     * Does everything up front: styles, content, header, interim sections and the first stats
     * request, which refreshStats starts before the constructor returns.
     */
    public AccountInfoPanel(TabbedScreen host) {
        this.host = host;
        headerStyle = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(host.game.assets.fontHuge, com.badlogic.gdx.graphics.Color.GOLD);
        valueStyle = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(host.game.assets.fontSmall, com.badlogic.gdx.graphics.Color.WHITE);

        // Both overrides fix content's pref size whatever its children need, so pack never grows
        // content to fit them.
        content = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            @Override
            public float getPrefWidth() {
                // 90% of DESIGN_WIDTH, e.g. 648 when DESIGN_WIDTH is 720.
                return BaseScreen.DESIGN_WIDTH * 0.9f;
            }

            @Override
            public float getPrefHeight() {
                // host.header must be non-null whenever getPrefHeight() runs, the constructor's spacing
                // included; e.g. DESIGN_HEIGHT 1280 and a getHeight() of 180 give 1100.
                return BaseScreen.DESIGN_HEIGHT * 1.0f - host.header.getHeight();
            }

        };

        // reverse() makes content lay out its children last to first; the callback always puts
        // header back as the first child, so its place relative to the sections stays the same
        // across refreshes.
        content.reverse();
        // This pack runs while content is still empty, so its size comes from the two overrides
        // alone.
        content.pack();
        // createHeader also sets renameButton, which reload later updates.
        header = createHeader(host);
        content.addActor(header);
        // Align.top puts content's top edge at DESIGN_HEIGHT and centres it at half DESIGN_WIDTH;
        // e.g. 720 wide and 648 pref width give x 360 - 324 = 36, and a height of 1100 gives y
        // 1280 - 1100 = 180.
        content.setPosition(BaseScreen.DESIGN_WIDTH / 2f, BaseScreen.DESIGN_HEIGHT, Align.top);
        addActor(content);

        // refreshStats must run before the spacing below, which reads multiSection.getPrefHeight() and would
        // throw a NullPointerException while multiSection is still null.
        refreshStats();

        // spread the space left by the header and the three sections evenly
        float spacing = (content.getPrefHeight() - header.getPrefHeight() - multiSection.getPrefHeight() * 3) / 4;
        // The spacing uses the createSection section with index 5, not the later stat section;
        // e.g. getPrefHeight() of 1100, 200 for header and 200 per section give (1100 - 200 - 600) / 4 = 75.
        content.padTop(spacing);
        // space sets the gap between children and padTop the gap before the first, so header and
        // the three sections get four equal gaps.
        content.space(spacing);
        // pack lays content out again with the new padding; its size stays at the overridden pref
        // size.
        content.pack();
    }

    /**
     * Builds an interim section: a title label and a FrameAnimImage, drawn over a border and a
     * strip chosen by index. An index above 4 picks entry 0 of both lists, and 4 or less picks
     * entry 1. The headerStyle parameter shadows the field of the same name.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup createSection(String title, com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle headerStyle, int index) {
        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup section = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            public com.badlogic.gdx.graphics.g2d.Sprite topRegion;
            private com.badlogic.gdx.graphics.g2d.Sprite bottomRegion;

            {
                topRegion = host.game.assets.statsBorders.get(index > 4 ? 0 : 1);
                bottomRegion = host.game.assets.statsStrips.get(index <= 4 ? 1 : 0);
            }

            // Pref size is the border's size, so the pack in createSection makes the section
            // exactly as large as topRegion whatever its children need.
            @Override
            public float getPrefWidth() {
                return topRegion.getWidth();
            }

            @Override
            public float getPrefHeight() {
                return topRegion.getHeight();
            }

            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                // Both regions are offset left by half their getWidth(); bottomRegion's y offset is the
                // average of the two getHeight() values, e.g. getHeight() of 300 and 40 give getY(2) - 170.
                batch.draw(topRegion, getX(Align.center) - topRegion.getWidth() / 2, getY(Align.top) - topRegion.getHeight());
                batch.draw(bottomRegion, getX(Align.center) - bottomRegion.getWidth() / 2,
                        getY(Align.top) - (topRegion.getHeight() + bottomRegion.getHeight()) / 2);
                // super.draw runs only after both regions are handed to the batch.
                super.draw(batch, parentAlpha);
            }
        };
        // reverse() lays the title, added first, and the image, added after it, out in
        // last-to-first order within the column.
        section.reverse();
        section.addActor(new com.badlogic.gdx.scenes.scene2d.ui.Label(title, headerStyle));
        // The image's starting size comes from its own constructor; here it is only scaled down.
        com.badlogic.gdx.scenes.scene2d.Actor image = new FrameAnimImage(host.game);
        // The image keeps 95% of its current getWidth() and getHeight(), e.g. 200 by 100 becomes 190 by 95.
        image.setSize(image.getWidth() * 0.95f, image.getHeight() * 0.95f);
        section.addActor(image);
        section.pack();
        return section;
    }

    /**
     * Builds a filled section: a title over two columns of stat names and values. Border and strip
     * follow the entry count as createSection follows index: more than four entries picks entry 0
     * and four or fewer picks entry 1. So the five single entries get entry 0, and the four-entry
     * multi and tournament lists get entry 1.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup createStatSection(String title, ArrayList<StatEntry> stats,
            com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle headerStyle, com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle valueStyle) {
        // size is read by the anonymous section's initializer, which needs a final or effectively
        // final local.
        int size = stats.size();
        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup section = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            public com.badlogic.gdx.graphics.g2d.Sprite topRegion;
            private com.badlogic.gdx.graphics.g2d.Sprite bottomRegion;

            {
                topRegion = host.game.assets.statsBorders.get(size > 4 ? 0 : 1);
                bottomRegion = host.game.assets.statsStrips.get(size <= 4 ? 1 : 0);
            }

            @Override
            public float getPrefWidth() {
                return topRegion.getWidth();
            }

            @Override
            public float getPrefHeight() {
                return topRegion.getHeight();
            }

            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                // Drawn as in createSection: the border top-aligned and centred, the strip centred
                // lower by half the two heights, and the children on top.
                batch.draw(topRegion,
                        getX(Align.center) - topRegion.getWidth() / 2,
                        getY(Align.top) - topRegion.getHeight());
                batch.draw(bottomRegion,
                        getX(Align.center) - bottomRegion.getWidth() / 2,
                        getY(Align.top) - (topRegion.getHeight() + bottomRegion.getHeight()) / 2);
                super.draw(batch, parentAlpha);
            }
        };
        section.reverse();
        // Pads the top of the column by 30 inside the border's fixed height.
        section.padTop(30);
        // The name and value of each entry are added to the two columns in the same loop pass, so
        // they hold the same position in their columns.
        com.badlogic.gdx.scenes.scene2d.Group group = new com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup();
        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup leftSpacer = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            @Override
            public float getPrefWidth() {
                // Half of section.getPrefWidth() less getPadRight(), e.g. 600 and 20 give 280.
                return section.getPrefWidth() / 2 - getPadRight();
            }
        };
        // Each column's pref width is half the section width less 20, and the 20 of padding on its
        // inner side keeps names and values apart.
        leftSpacer.padRight(20);
        leftSpacer.reverse();
        com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup rightSpacer = new com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup() {
            @Override
            public float getPrefWidth() {
                return section.getPrefWidth() / 2 - getPadLeft();
            }

        };
        rightSpacer.padLeft(20);
        rightSpacer.reverse();
        group.addActor(leftSpacer);
        group.addActor(rightSpacer);
        // Entries are added in list order; an empty list leaves both columns empty and only the
        // title shows.
        for (int i = 0; i < stats.size(); i++) {
            // The starred initializer runs after the Label constructor has set the text, so
            // getText() already holds the entry name; e.g. a name plus " -* " ends in "* ". The
            // check runs once, when the label is built.
            com.badlogic.gdx.scenes.scene2d.ui.Label label = new com.badlogic.gdx.scenes.scene2d.ui.Label(stats.get(i).text, valueStyle) {
                // entries ending in "* " get a sign drawn at their right edge
                boolean starred = getText().toString().endsWith("* ");

                @Override
                public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                    // The sign is drawn after super.draw so it sits over the text, its right edge
                    // at the label's right edge and its centre at the label's centre height.
                    super.draw(batch, parentAlpha);
                    if (starred)
                        batch.draw(
                                host.game.assets.statsSigns.get(0),
                                getX(Align.right) - host.game.assets.statsSigns.get(0).getWidth(),
                                getY(Align.center) - host.game.assets.statsSigns.get(0).getHeight() / 2);
                }

            };
            // e.g. a value of 7 gives the text "7".
            com.badlogic.gdx.scenes.scene2d.ui.Label valueLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label("" + stats.get(i).value, valueStyle);
            // right() and left() set each column's alignment again on every pass; repeating them
            // has the same effect as calling them once.
            leftSpacer.right().addActor(label);
            rightSpacer.left().addActor(valueLabel);
            // These set text alignment inside each label: names sit flush right toward the values,
            // and values sit flush left toward the names.
            label.setAlignment(Align.right);
            valueLabel.setAlignment(Align.left);
        }

        // Title and row are added after the loop; as the section is reversed, the column lays them
        // out last to first.
        section.addActor(new com.badlogic.gdx.scenes.scene2d.ui.Label(title, headerStyle));
        section.addActor(group);
        section.pack();
        return section;
    }

    /**
     * Builds the header on statsBorders entry 1 with four children: a title label, the avatar,
     * renameButton and a change button. Positions use header.getX and getY, which are still 0 for
     * this new actor, so they work out to coordinates inside the header. The local header shadows
     * the field of the same name.
     */
    private com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup createHeader(TabbedScreen host) {
        com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup header = new com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup() {
            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                // Entry 1 is drawn top-aligned and centred before the children, the same way the
                // sections draw their border.
                batch.draw(host.game.assets.statsBorders.get(1),
                        getX(Align.center) - host.game.assets.statsBorders.get(1).getWidth() / 2,
                        getY(Align.top) - host.game.assets.statsBorders.get(1).getHeight());
                super.draw(batch, parentAlpha);
            }

            @Override
            public float getPrefWidth() {
                return host.game.assets.statsBorders.get(1).getWidth();
            }

            @Override
            public float getPrefHeight() {
                return host.game.assets.statsBorders.get(1).getHeight();
            }
        };
        // Header size comes from statsBorders entry 1, the same region its getPrefWidth() and getPrefHeight() return.
        header.setSize(host.game.assets.statsBorders.get(1).getWidth(),
                host.game.assets.statsBorders.get(1).getHeight());
        com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle style = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(host.game.assets.fontHuge, com.badlogic.gdx.graphics.Color.GOLD);
        com.badlogic.gdx.scenes.scene2d.Actor label = new com.badlogic.gdx.scenes.scene2d.ui.Label(LocalizedText.text(UiStrings.playerInfoTitle), style);
        header.addActor(label);
        // e.g. a header 600 wide puts the title's centre at x 300 and y 0.
        label.setPosition(header.getX(Align.center), header.getY(Align.bottom), Align.center);
        // A bare Actor that draws avatarBorder with its full transform, then crossfades avatarDef
        // with avatarTexture. The sprites are read once, so avatarTexture keeps the sprite
        // host.game.avatar held when the header was built.
        com.badlogic.gdx.scenes.scene2d.Actor avatar = new com.badlogic.gdx.scenes.scene2d.Actor() {
            com.badlogic.gdx.graphics.g2d.Sprite avatarBorder;
            com.badlogic.gdx.graphics.g2d.Sprite avatarDef;
            com.badlogic.gdx.graphics.g2d.Sprite avatarTexture;
            {
                avatarBorder = host.game.assets.avatarBorders.get(0);
                avatarDef = host.game.assets.avatarDefs.get(2);
                avatarTexture = host.game.avatar;
            }

            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                // The border is centred on the actor's centre using its scaled size, while
                // drawCrossfade gets the unscaled getX and getY.
                batch.draw(avatarBorder,
                        getX(Align.center) - getWidth() * getScaleX() / 2, getY(Align.center) - getHeight() * getScaleY() / 2,
                        getOriginX(), getOriginY(),
                        getWidth(), getHeight(),
                        getScaleX(), getScaleY(),
                        getRotation());
                GameUtils.drawCrossfade(batch, avatarDef, avatarTexture, getX(), getY(),
                        getOriginX(), getOriginY(),
                        getWidth(), getHeight(),
                        getScaleX(), getScaleY(),
                        getRotation());
                super.draw(batch, parentAlpha);
            }
        };
        // 1.3 times avatar's getWidth() and getHeight(), e.g. 100 by 80 becomes 130 by 104.
        avatar.setSize(host.game.avatar.getWidth() * 1.3f,
                host.game.avatar.getHeight() * 1.3f);
        // x is a sixth of header's getWidth() less half the scaled avatar width; e.g. 600 and 130 with a
        // getScaleX() of 1 give 100 - 65 = 35.
        avatar.setPosition(header.getWidth() / 6f - avatar.getWidth() * avatar.getScaleX() / 2,
                header.getHeight() / 2 - avatar.getHeight() * avatar.getScaleY() / 2);
        // The y set above centres the avatar vertically: e.g. a header 200 high and an avatar 104
        // high give 100 - 52 = 48.
        header.addActor(avatar);

        // style is reused for the white fontBig username label.
        style = new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(host.game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE);
        // The username is read once here; reload passes the current one to setText.
        renameButton = new com.badlogic.gdx.scenes.scene2d.ui.Label(Wallet.getInstance().getUsername(), style) {
            @Override
            public float getPrefWidth() {
                // e.g. a header.getPrefWidth() of 600 gives 390.
                return header.getPrefWidth() * 0.65f;
            }
        };
        // With right alignment and ellipsis, a name too long for the 65% width is cut with an
        // ellipsis instead of spilling out of the label.
        renameButton.setAlignment(Align.right);
        renameButton.setEllipsis(true);
        // The label's right-middle point goes 30 in from header's right edge and 40 below header's
        // centre y.
        renameButton.setPosition(header.getX(Align.right) - 30, header.getY(Align.center) - 40, Align.right);
        header.addActor(renameButton);

        // redButtons[0][0] is the up drawable and [0][1] the down one; no other button states are
        // set.
        com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle buttonStyle = new com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle();
        buttonStyle.down = host.game.assets.redButtons[0][1];
        buttonStyle.up = host.game.assets.redButtons[0][0];
        buttonStyle.font = host.game.assets.fontSmall;
        buttonStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;
        com.badlogic.gdx.scenes.scene2d.Actor changeNameButton = new com.badlogic.gdx.scenes.scene2d.ui.TextButton(LocalizedText.text(UiStrings.changeButton),
                buttonStyle);
        // A click only plays the sound, opens the ENTER_NAME dialog on host and may log an event;
        // the username label is updated by reload, not here.
        changeNameButton.addListener(new com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
            @Override
            public void clicked(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y) {
                SoundManager.playClick();

                PopupDialog.showDialog(
                        host,
                        true,
                        null,
                        null,
                        null,
                        PopupDialog.DialogType.ENTER_NAME,
                        null,
                        null);
                // game.platformService may be null. The logged event is the screen type name
                // followed by "_btn_rename_dialog_open".
                PlatformService service = host.game.platformService;
                if (service != null)
                    service.logEvent(host.getScreenType().toString() + "_btn_rename_dialog_open");
            }
        });
        // Align.bottomRight puts the button's bottom-right corner 20 in from header's right edge
        // at header's centre y, while renameButton's centre sits 40 lower.
        changeNameButton.setPosition(header.getX(Align.right) - 20, header.getY(Align.center), Align.bottomRight);
        header.addActor(changeNameButton);

        return header;
    }

    /**
     * Replaces the three sections with createSection ones, then requests the user's stats. remove is
     * skipped on the first call, while the fields are still null.
     */
    private void refreshStats() {
        // On later calls the old sections are taken out before new interim ones go in; remove on a
        // section that clearChildren already detached finds no parent and does nothing.
        if (singleSection != null)
            singleSection.remove();
        if (multiSection != null)
            multiSection.remove();
        if (tournamentSection != null)
            tournamentSection.remove();
        // Single and multi get index 5 and tournament index 4, so the first two use border and
        // strip entry 0 and tournament uses entry 1.
        singleSection = createSection(LocalizedText.textAt(UiStrings.modeButtons, 0), headerStyle, 5);
        multiSection = createSection(LocalizedText.textAt(UiStrings.modeButtons, 1), headerStyle, 5);
        tournamentSection = createSection(LocalizedText.textAt(UiStrings.modeButtons, 2), headerStyle, 4);
        // The new sections go after whatever content still holds: header, and any error label from
        // an earlier failed response, which stays until the next response clears content.
        content.addActor(singleSection);
        content.addActor(multiSection);
        content.addActor(tournamentSection);
        // Each call starts its own request, and each response rebuilds content from scratch, so
        // when requests overlap, the last response to arrive decides what shows.
        ServerApi.fetchUserStats(GamePrefs.getString("internalID"), new ResponseCallback() {

            @Override
            public void onResponse(ServerResponse response) {
                // Every response starts over: clearChildren on content, then only header is added back.
                // Sections return only through showStats on success.
                content.clearChildren();
                content.addActor(header);
                // Only VALID_SUCCESS leads to parsing; any other status shows response.message.
                if (response.status == ResponseStatus.VALID_SUCCESS) {
                    // A org.json.JSONException raised while reading fields is logged and showStats is skipped,
                    // so only header has been added since clearChildren.
                    try {
                        // Five single entries in this order: total games, best result and best
                        // round with dices off, then the same two with dices on. The last two
                        // names get " -* " so they end in "* " and get the sign.
                        ArrayList<StatEntry> singleStats = new ArrayList<>();
                        singleStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.totalGamesStats, 0),
                                        response.json.getInt("single_total_games")));
                        singleStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.totalGamesStats, 1),
                                        response.json.getInt("single_best_result_dices_off")));
                        singleStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.totalGamesStats, 2),
                                        response.json.getInt("single_best_round_dices_off")));
                        singleStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.totalGamesStats, 1) + " -* ",
                                        response.json.getInt("single_best_result_dices_on")));
                        singleStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.totalGamesStats, 2) + " -* ",
                                        response.json.getInt("single_best_round_dices_on")));

                        // Four multi entries: total games, wins, loses and wins percent, named
                        // from gameStats entries 0 to 3.
                        ArrayList<StatEntry> multiStats = new ArrayList<>();
                        multiStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.gameStats, 0),
                                        response.json.getInt("multi_total_games")));
                        multiStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.gameStats, 1),
                                        response.json.getInt("multi_total_wins")));
                        multiStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.gameStats, 2),
                                        response.json.getInt("multi_total_loses")));
                        multiStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.gameStats, 3),
                                        response.json.getInt("multi_wins_percent")));

                        // Four tournament entries: first, second and third places, then total
                        // games, named from placesStats entries 0 to 3.
                        ArrayList<StatEntry> tournamentStats = new ArrayList<>();
                        tournamentStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.placesStats, 0),
                                        response.json.getInt("tournament_1st")));
                        tournamentStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.placesStats, 1),
                                        response.json.getInt("tournament_2nd")));
                        tournamentStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.placesStats, 2),
                                        response.json.getInt("tournament_3rd")));
                        tournamentStats.add(
                                new StatEntry(
                                        LocalizedText.textAt(UiStrings.placesStats, 3),
                                        response.json.getInt("tournament_total_games")));

                        // Reached only when every getInt has succeeded; getInt throws
                        // JSONException on a missing key or a value it can't turn into an int,
                        // which skips this call.
                        showStats(singleStats, multiStats, tournamentStats);
                    } catch (org.json.JSONException e) {
                        GameUtils.logDebug("get acc info parsig error: " + e.getMessage());
                    }
                } else {
                    // clearChildren has already detached these sections, so remove finds no
                    // parent; the fields keep referring to the old sections.
                    if (singleSection != null)
                        singleSection.remove();
                    if (multiSection != null)
                        multiSection.remove();
                    if (tournamentSection != null)
                        tournamentSection.remove();
                    // show error message centered in content
                    com.badlogic.gdx.scenes.scene2d.ui.Label errorLabel = new com.badlogic.gdx.scenes.scene2d.ui.Label(response.message,
                            new com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle(host.game.assets.fontBig, com.badlogic.gdx.graphics.Color.WHITE)) {
                        @Override
                        public float getPrefWidth() {
                            // e.g. 504 when DESIGN_WIDTH is 720.
                            return BaseScreen.DESIGN_WIDTH * 0.7f;
                        }
                    };
                    // With wrap on, the message breaks into lines within the label's pref width
                    // and each line is centred.
                    errorLabel.setAlignment(Align.center);
                    errorLabel.setWrap(true);
                    // center() changes content's alignment and stays set, so later layouts of
                    // content, the stat sections included, use it too.
                    content.center().addActor(errorLabel);
                }
            }

        });
    }

    /**
     * Swaps the current sections for stat sections built from the three lists and adds them after
     * whatever content holds. The fetch callback calls it right after clearChildren and adding
     * header, so content then holds header, single, multi and tournament in that order.
     */
    public void showStats(ArrayList<StatEntry> singleStats, ArrayList<StatEntry> multiStats,
            ArrayList<StatEntry> tournamentStats) {
        if (singleSection != null)
            singleSection.remove();
        if (multiSection != null)
            multiSection.remove();
        if (tournamentSection != null)
            tournamentSection.remove();
        singleSection = createStatSection(LocalizedText.textAt(UiStrings.modeButtons, 0), singleStats,
                headerStyle, valueStyle);
        multiSection = createStatSection(LocalizedText.textAt(UiStrings.modeButtons, 1), multiStats, headerStyle,
                valueStyle);
        tournamentSection = createStatSection(LocalizedText.textAt(UiStrings.modeButtons, 2), tournamentStats,
                headerStyle,
                valueStyle);
        content.addActor(singleSection);
        content.addActor(multiSection);
        content.addActor(tournamentSection);
    }

    /**
     * Updates the username label from Wallet, then fetches again through refreshStats; any
     * Exception from refreshStats is caught and dropped, so the caller never sees it.
     */
    public void reload() {
        if (renameButton != null)
            renameButton.setText(Wallet.getInstance().getUsername());

        try {
            refreshStats();
        } catch (Exception e) {

        }
    }

}
