package app.screen;

import java.util.ArrayList;

import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.data.analytics.ResponseCallback;
import app.data.analytics.ResponseStatus;
import app.data.analytics.ServerResponse;
import app.platform.PlatformService;
import app.ui.bonus.widget.FrameAnimImage;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;

/**
 * Panel with a header and three sections for single, multi and tournament modes. Sections from
 * createSection are added first. The fetch callback then replaces them with stat sections on
 * success, or with an error label otherwise.
 */
public class AccountInfoPanel extends g.a.a.y.a.k.a0 {

    /**
     * The fetch callback calls z1 on content and adds header back on every response; header is
     * built once and reused.
     */
    private g.a.a.y.a.k.y content;
    private g.a.a.y.a.k.y singleSection;
    private g.a.a.y.a.k.y multiSection;
    private g.a.a.y.a.k.y tournamentSection;
    private g.a.a.y.a.k.j_2.a headerStyle;
    private g.a.a.y.a.k.j_2.a valueStyle;
    private TabbedScreen context;
    private g.a.a.y.a.k.j_2 renameButton;
    private g.a.a.y.a.k.a0 header;

    // Simple key-value pair for stats
    class StatEntry {
        public String text;
        public int value;

        public StatEntry(String text, int value) {
            this.text = text;
            this.value = value;
        }
    }

    public AccountInfoPanel(TabbedScreen context) {
        this.context = context;
        headerStyle = new g.a.a.y.a.k.j_2.a(context.game.sessionManager.fontHuge, g.a.a.v.b_2.u);
        valueStyle = new g.a.a.y.a.k.j_2.a(context.game.sessionManager.fontSmall, g.a.a.v.b_2.a);

        content = new g.a.a.y.a.k.y() {
            @Override
            public float u() {
                // 90% of DESIGN_HEIGHT, e.g. 648 when DESIGN_HEIGHT is 720.
                return BaseScreen.DESIGN_HEIGHT * 0.9f;
            }

            @Override
            public float G() {
                // context.loginPopup must be non-null whenever G() runs, the constructor's spacing
                // included; e.g. DESIGN_WIDTH 1280 and an o0() of 180 give 1100.
                return BaseScreen.DESIGN_WIDTH * 1.0f - context.loginPopup.o0();
            }

        };

        content.e2();
        content.Q1();
        header = createHeader(context);
        content.u1(header);
        content.d1(BaseScreen.DESIGN_HEIGHT / 2f, BaseScreen.DESIGN_WIDTH, 2);
        u1(content);

        // refreshStats must run before the spacing below, which reads multiSection.G() and would
        // throw a NullPointerException while multiSection is still null.
        refreshStats();

        // spread the space left by the header and the three sections evenly
        float spacing = (content.G() - header.G() - multiSection.G() * 3) / 4;
        // The spacing uses the createSection section with index 5, not the later stat section;
        // e.g. G() of 1100, 200 for header and 200 per section give (1100 - 200 - 600) / 4 = 75.
        content.d2(spacing);
        content.h2(spacing);
        content.Q1();
    }

    /**
     * Builds a section holding title and a FrameAnimImage. An index above 4 selects entry 0 of
     * both statsBorders and statsStrips, otherwise entry 1. refreshStats passes 5 for single and
     * multi and 4 for tournament.
     */
    private g.a.a.y.a.k.y createSection(String title, g.a.a.y.a.k.j_2.a headerStyle, int index) {
        g.a.a.y.a.k.y section = new g.a.a.y.a.k.y() {
            public com.badlogic.gdx.graphics.g2d.k_2 topRegion;
            private com.badlogic.gdx.graphics.g2d.k_2 bottomRegion;

            {
                topRegion = context.game.sessionManager.statsBorders.get(index > 4 ? 0 : 1);
                bottomRegion = context.game.sessionManager.statsStrips.get(index <= 4 ? 1 : 0);
            }

            @Override
            public float u() {
                return topRegion.F();
            }

            @Override
            public float G() {
                return topRegion.z();
            }

            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                // Both regions are offset left by half their F(); bottomRegion's y offset is the
                // average of the two z() values, e.g. z() of 300 and 40 give E0(2) - 170.
                batch.B(topRegion, C0(1) - topRegion.F() / 2, E0(2) - topRegion.z());
                batch.B(bottomRegion, C0(1) - bottomRegion.F() / 2,
                        E0(2) - (topRegion.z() + bottomRegion.z()) / 2);
                // super.i0 runs only after both regions are handed to the batch.
                super.i0(batch, parentAlpha);
            }
        };
        section.e2();
        section.u1(new g.a.a.y.a.k.j_2(title, headerStyle));
        g.a.a.y.a.b_2 image = new FrameAnimImage(context.game);
        // The image keeps 95% of its current A0() and o0(), e.g. 200 by 100 becomes 190 by 95.
        image.h1(image.A0() * 0.95f, image.o0() * 0.95f);
        section.u1(image);
        section.Q1();
        return section;
    }

    /**
     * Like createSection, but the region pair is picked by entry count: five or more use entry 0,
     * up to four use entry 1. With the lists from refreshStats, single (5 entries) gets entry 0,
     * multi and tournament (4 each) get entry 1. An empty list yields a section with a title and
     * no rows.
     */
    private g.a.a.y.a.k.y createStatSection(String title, ArrayList<StatEntry> stats,
            g.a.a.y.a.k.j_2.a headerStyle, g.a.a.y.a.k.j_2.a valueStyle) {
        // Copied to a local so the anonymous initializer below can read it.
        int size = stats.size();
        g.a.a.y.a.k.y section = new g.a.a.y.a.k.y() {
            public com.badlogic.gdx.graphics.g2d.k_2 topRegion;
            private com.badlogic.gdx.graphics.g2d.k_2 bottomRegion;

            {
                topRegion = context.game.sessionManager.statsBorders.get(size > 4 ? 0 : 1);
                bottomRegion = context.game.sessionManager.statsStrips.get(size <= 4 ? 1 : 0);
            }

            @Override
            public float u() {
                return topRegion.F();
            }

            @Override
            public float G() {
                return topRegion.z();
            }

            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.B(topRegion,
                        C0(1) - topRegion.F() / 2,
                        E0(2) - topRegion.z());
                batch.B(bottomRegion,
                        C0(1) - bottomRegion.F() / 2,
                        E0(2) - (topRegion.z() + bottomRegion.z()) / 2);
                super.i0(batch, parentAlpha);
            }
        };
        section.e2();
        section.d2(30);
        g.a.a.y.a.e_2 group = new g.a.a.y.a.k.f_2();
        g.a.a.y.a.k.y leftSpacer = new g.a.a.y.a.k.y() {
            @Override
            public float u() {
                // Half of section.u() less W1(), e.g. 600 and 20 give 280.
                return section.u() / 2 - W1();
            }
        };
        leftSpacer.c2(20);
        leftSpacer.e2();
        g.a.a.y.a.k.y rightSpacer = new g.a.a.y.a.k.y() {
            @Override
            public float u() {
                return section.u() / 2 - V1();
            }

        };
        rightSpacer.b2(20);
        rightSpacer.e2();
        group.u1(leftSpacer);
        group.u1(rightSpacer);
        // Each entry adds its label to leftSpacer and its value to rightSpacer in the same pass,
        // so both spacers receive entries in list order.
        for (int i = 0; i < stats.size(); i++) {
            g.a.a.y.a.k.j_2 label = new g.a.a.y.a.k.j_2(stats.get(i).text, valueStyle) {
                // entries ending in "* " get a sign drawn at their right edge
                boolean starred = A1().toString().endsWith("* ");

                @Override
                public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                    super.i0(batch, parentAlpha);
                    // In refreshStats only the two "_dices_on" entries are built with the " -* "
                    // suffix that sets starred.
                    if (starred)
                        batch.B(
                                context.game.sessionManager.statsSigns.get(0),
                                C0(16) - context.game.sessionManager.statsSigns.get(0).F(),
                                E0(1) - context.game.sessionManager.statsSigns.get(0).z() / 2);
                }

            };
            // String concatenation turns the int into text, so 0 shows as "0" and negatives keep
            // their minus sign.
            g.a.a.y.a.k.j_2 valueLabel = new g.a.a.y.a.k.j_2("" + stats.get(i).value, valueStyle);
            leftSpacer.g2().u1(label);
            rightSpacer.Z1().u1(valueLabel);
            label.C1(16);
            valueLabel.C1(8);
        }

        section.u1(new g.a.a.y.a.k.j_2(title, headerStyle));
        section.u1(group);
        section.Q1();
        return section;
    }

    /**
     * Builds the header and, as a side effect, assigns the renameButton field that reload updates.
     * The context parameter shadows the field of the same name.
     */
    private g.a.a.y.a.k.a0 createHeader(TabbedScreen context) {
        g.a.a.y.a.k.a0 header = new g.a.a.y.a.k.a0() {
            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.B(context.game.sessionManager.statsBorders.get(1),
                        C0(1) - context.game.sessionManager.statsBorders.get(1).F() / 2,
                        E0(2) - context.game.sessionManager.statsBorders.get(1).z());
                super.i0(batch, parentAlpha);
            }

            @Override
            public float u() {
                return context.game.sessionManager.statsBorders.get(1).F();
            }

            @Override
            public float G() {
                return context.game.sessionManager.statsBorders.get(1).z();
            }
        };
        // Header size comes from statsBorders entry 1, the same region its u() and G() return.
        header.h1(context.game.sessionManager.statsBorders.get(1).F(),
                context.game.sessionManager.statsBorders.get(1).z());
        g.a.a.y.a.k.j_2.a style = new g.a.a.y.a.k.j_2.a(context.game.sessionManager.fontHuge, g.a.a.v.b_2.u);
        g.a.a.y.a.b_2 label = new g.a.a.y.a.k.j_2(LocalizedText.nextText(UiStrings.playerInfoTitle), style);
        header.u1(label);
        label.d1(header.C0(1), header.E0(4), 1);
        g.a.a.y.a.b_2 avatar = new g.a.a.y.a.b_2() {
            com.badlogic.gdx.graphics.g2d.k_2 avatarBorder;
            com.badlogic.gdx.graphics.g2d.k_2 avatarDef;
            com.badlogic.gdx.graphics.g2d.k_2 sceneCacheTexture;
            {
                avatarBorder = context.game.sessionManager.avatarBorders.get(0);
                avatarDef = context.game.sessionManager.avatarDefs.get(2);
                sceneCacheTexture = context.game.sceneCache;
            }

            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.K(avatarBorder,
                        C0(1) - A0() * v0() / 2, E0(1) - o0() * w0() / 2,
                        r0(), s0(),
                        A0(), o0(),
                        v0(), w0(),
                        u0());
                GameUtils.drawCrossfade(batch, avatarDef, sceneCacheTexture, B0(), D0(),
                        r0(), s0(),
                        A0(), o0(),
                        v0(), w0(),
                        u0());
                super.i0(batch, parentAlpha);
            }
        };
        // 1.3 times sceneCache's F() and z(), e.g. 100 by 80 becomes 130 by 104.
        avatar.h1(context.game.sceneCache.F() * 1.3f,
                context.game.sceneCache.z() * 1.3f);
        // x is a sixth of header's A0() less half the scaled avatar width; e.g. 600 and 130 with a
        // v0() of 1 give 100 - 65 = 35.
        avatar.c1(header.A0() / 6f - avatar.A0() * avatar.v0() / 2,
                header.o0() / 2 - avatar.o0() * avatar.w0() / 2);
        header.u1(avatar);

        style = new g.a.a.y.a.k.j_2.a(context.game.sessionManager.fontBig, g.a.a.v.b_2.a);
        // The username is read once here; reload passes the current one to K1.
        renameButton = new g.a.a.y.a.k.j_2(Wallet.getInstance().getUsername(), style) {
            @Override
            public float u() {
                // e.g. a header.u() of 600 gives 390.
                return header.u() * 0.65f;
            }
        };
        renameButton.C1(16);
        renameButton.E1(true);
        renameButton.d1(header.C0(16) - 30, header.E0(1) - 40, 16);
        header.u1(renameButton);

        g.a.a.y.a.k.s_2.a buttonStyle = new g.a.a.y.a.k.s_2.a();
        buttonStyle.b = context.game.sessionManager.buttonDrawables[0][1];
        buttonStyle.a = context.game.sessionManager.buttonDrawables[0][0];
        buttonStyle.p = context.game.sessionManager.fontSmall;
        buttonStyle.q = g.a.a.v.b_2.a;
        g.a.a.y.a.b_2 changeNameButton = new g.a.a.y.a.k.s_2(LocalizedText.nextText(UiStrings.changeButton),
                buttonStyle);
        changeNameButton.b0(new g.a.a.y.a.l.d_2() {
            @Override
            public void l(g.a.a.y.a.f_2 event, float x, float y) {
                SoundManager.playClick();

                PopupDialog.showPopup(
                        context,
                        true,
                        null,
                        null,
                        null,
                        PopupDialog.DialogType.ENTER_NAME,
                        null,
                        null);
                // game.gameScreen may be null. The removed key is the screen type name followed by
                // "_btn_rename_dialog_open".
                PlatformService service = context.game.gameScreen;
                if (service != null)
                    service.removeItem(context.getScreenType().toString() + "_btn_rename_dialog_open");
            }
        });
        changeNameButton.d1(header.C0(16) - 20, header.E0(1), 20);
        header.u1(changeNameButton);

        return header;
    }

    /**
     * Replaces the three sections with createSection ones, then requests the user's stats. R0 is
     * skipped on the first call, while the fields are still null.
     */
    private void refreshStats() {
        if (singleSection != null)
            singleSection.R0();
        if (multiSection != null)
            multiSection.R0();
        if (tournamentSection != null)
            tournamentSection.R0();
        singleSection = createSection(LocalizedText.nextTextAt(UiStrings.modeButtons, 0), headerStyle, 5);
        multiSection = createSection(LocalizedText.nextTextAt(UiStrings.modeButtons, 1), headerStyle, 5);
        tournamentSection = createSection(LocalizedText.nextTextAt(UiStrings.modeButtons, 2), headerStyle, 4);
        content.u1(singleSection);
        content.u1(multiSection);
        content.u1(tournamentSection);
        // The user id is read from prefs under "internalID".
        ServerApi.fetchUserStats(GamePrefs.getString("internalID"), new ResponseCallback() {

            @Override
            public void onResponse(ServerResponse response) {
                // Every response starts over: z1 on content, then only header is added back.
                // Sections return only through showStats on success.
                content.z1();
                content.u1(header);
                // Only VALID_SUCCESS builds stats; any other status shows response.message in
                // their place.
                if (response.status == ResponseStatus.VALID_SUCCESS) {
                    // A t.a.a.b_2 raised while reading fields is logged and showStats is skipped,
                    // so only header has been added since z1.
                    try {
                        ArrayList<StatEntry> singleStats = new ArrayList<>();
                        // Five single entries. Indexes 1 and 2 of totalGamesStats are reused with
                        // the " -* " suffix for the "_dices_on" values.
                        singleStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.totalGamesStats, 0),
                                        response.json.c("single_total_games")));
                        singleStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.totalGamesStats, 1),
                                        response.json.c("single_best_result_dices_off")));
                        singleStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.totalGamesStats, 2),
                                        response.json.c("single_best_round_dices_off")));
                        singleStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.totalGamesStats, 1) + " -* ",
                                        response.json.c("single_best_result_dices_on")));
                        singleStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.totalGamesStats, 2) + " -* ",
                                        response.json.c("single_best_round_dices_on")));

                        // Four entries here and in tournamentStats select region entry 1 in
                        // createStatSection.
                        ArrayList<StatEntry> multiStats = new ArrayList<>();
                        multiStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.gameStats, 0),
                                        response.json.c("multi_total_games")));
                        multiStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.gameStats, 1),
                                        response.json.c("multi_total_wins")));
                        multiStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.gameStats, 2),
                                        response.json.c("multi_total_loses")));
                        multiStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.gameStats, 3),
                                        response.json.c("multi_wins_percent")));

                        ArrayList<StatEntry> tournamentStats = new ArrayList<>();
                        tournamentStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.placesStats, 0),
                                        response.json.c("tournament_1st")));
                        tournamentStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.placesStats, 1),
                                        response.json.c("tournament_2nd")));
                        tournamentStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.placesStats, 2),
                                        response.json.c("tournament_3rd")));
                        tournamentStats.add(
                                new StatEntry(
                                        LocalizedText.nextTextAt(UiStrings.placesStats, 3),
                                        response.json.c("tournament_total_games")));

                        showStats(singleStats, multiStats, tournamentStats);
                    } catch (t.a.a.b_2 e) {
                        GameUtils.logDebug("get acc info parsig error: " + e.getMessage());
                    }
                } else {
                    if (singleSection != null)
                        singleSection.R0();
                    if (multiSection != null)
                        multiSection.R0();
                    if (tournamentSection != null)
                        tournamentSection.R0();
                    // show error message centered in content
                    g.a.a.y.a.k.j_2 errorLabel = new g.a.a.y.a.k.j_2(response.message,
                            new g.a.a.y.a.k.j_2.a(context.game.sessionManager.fontBig, g.a.a.v.b_2.a)) {
                        @Override
                        public float u() {
                            // e.g. 504 when DESIGN_HEIGHT is 720.
                            return BaseScreen.DESIGN_HEIGHT * 0.7f;
                        }
                    };
                    errorLabel.C1(1);
                    errorLabel.L1(true);
                    content.T1().u1(errorLabel);
                }
            }

        });
    }

    /**
     * Any caller replaces all three sections, and each list's size picks its section's region
     * pair.
     */
    public void showStats(ArrayList<StatEntry> singleStats, ArrayList<StatEntry> multiStats,
            ArrayList<StatEntry> tournamentStats) {
        if (singleSection != null)
            singleSection.R0();
        if (multiSection != null)
            multiSection.R0();
        if (tournamentSection != null)
            tournamentSection.R0();
        singleSection = createStatSection(LocalizedText.nextTextAt(UiStrings.modeButtons, 0), singleStats,
                headerStyle, valueStyle);
        multiSection = createStatSection(LocalizedText.nextTextAt(UiStrings.modeButtons, 1), multiStats, headerStyle,
                valueStyle);
        tournamentSection = createStatSection(LocalizedText.nextTextAt(UiStrings.modeButtons, 2), tournamentStats,
                headerStyle,
                valueStyle);
        content.u1(singleSection);
        content.u1(multiSection);
        content.u1(tournamentSection);
    }

    /**
     * Refreshes the shown username, then rebuilds the sections and requests stats again.
     */
    public void reload() {
        if (renameButton != null)
            renameButton.K1(Wallet.getInstance().getUsername());

        try {
            refreshStats();
        } catch (Exception e) {

        }
    }

}
