/*
 * Shows a tournament result screen that slides up over its parent screen, which keeps rendering
 * underneath. The constructor builds the actors, stacks them upward with equal gaps, and lifts the
 * content group in from below the design area. Back and the claim button both slide the content
 * down again before switching to the parent screen. The scoreboard draws a cup with up to three
 * winners from results as a podium. The share button fills a text template with place, prize and
 * scores and hands it to the platform service, when one exists.
 */
package app.screen;

import app.data.analytics.ServerApi;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.platform.PlatformService;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.SoundManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import java.util.HashMap;

public class TournamentPrizeScreen extends BaseScreen {
    private String title;
    private String tournamentId;
    private String subtitle;
    private int prize;
    private WidgetGroup scoreboard;
    private Image banner;
    private Label titleLabel, subtitleLabel, prizeLabel;
    private int place;
    private int scores;
    private TextButton claimButton, shareButton;
    /**
     * Winners in finishing order: index 0 is drawn in the middle column, 1 on the left and 2 on
     * the right. Entries past index 2 are never drawn, and a shorter array just leaves columns
     * empty.
     */
    private Array<ServerApi.Winner> results;

    /**
     * Parent of every actor on this screen; slideIn and slideOut move it as one piece.
     */
    private WidgetGroup content;

    public TournamentPrizeScreen(BaseScreen base, String title, String tournamentId, String subtitle, int prize, int scores,
                             int place, Array<ServerApi.Winner> results) {
        super(base.game);
        this.clearDisabled = true;
        // render draws this screen first, and both exit paths switch back to it.
        this.parentScreen = base;
        this.title = title;
        this.tournamentId = tournamentId;
        this.subtitle = subtitle;
        this.prize = prize;
        this.place = place;
        this.scores = scores;
        this.results = results;
        // layoutActors reads the sizes of the actors created here, and slideIn needs content, so
        // these three calls must stay in this order.
        buildActors();
        layoutActors();
        slideIn();
    }

    /**
     * Moves content down one design height over 0.3 s and runs task only once the move ends. Both
     * moves are relative, so an exit started while slideIn is still running still ends back at the
     * starting offset.
     */
    private void slideOut(Runnable task) {
        content.addAction(Actions.sequence(
                Actions.moveBy(0, -DESIGN_HEIGHT, 0.3f),
                Actions.run(task)
        ));
    }

    /**
     * Lifts content from -DESIGN_HEIGHT to 0 over 0.5 s with a bounce at the end.
     */
    private void slideIn() {
        content.addAction(Actions.moveBy(0, DESIGN_HEIGHT, 0.5f, Interpolation.bounceOut));
    }

    /**
     * Creates and sizes every actor but positions only content; layoutActors places the rest and
     * adds them to the stage. It also assigns the inherited header field that show() resets.
     */
    public void buildActors() {
        header = new ZonePanel(getSelf());
        TextButton.TextButtonStyle green = new TextButton.TextButtonStyle();
        green.up = game.assets.tourneerPlate;
        green.font = game.assets.fontBig;
        green.fontColor = Color.WHITE;
        TextButton.TextButtonStyle orange = new TextButton.TextButtonStyle();
        orange.up = game.assets.redButtons[2][0];
        orange.down = game.assets.redButtons[2][1];
        orange.disabled = game.assets.greyButtons[2][0];
        orange.font = game.assets.fontBig;
        orange.fontColor = Color.WHITE;
        // Copies the font colour so that setting alpha to 0.7 does not alter the shared
        // Color.WHITE constant.
        orange.disabledFontColor = new Color(orange.fontColor);
        orange.disabledFontColor.a = 0.7f;

        claimButton = new TextButton(LocalizedText.text(UiStrings.claimButton), orange);
        claimButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();
                // One claim: a second tap during the slide-out is not taken.
                claimButton.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

                // switchTo runs before the claim request, and both run only after the slide-out
                // finishes; the analytics event below is logged at once, before either.
                slideOut(new Runnable() {
                    @Override
                    public void run() {
                        switchTo(parentScreen);
                        ServerApi.claimTournamentPrize(tournamentId);
                    }
                });

                // The event name is the screen type's string followed by "_btn_claim".
                if (game.platformService != null) game.platformService.logEvent(getScreenType().toString() + "_btn_claim");
            }
        });

        shareButton = new TextButton(LocalizedText.text(UiStrings.shareButton), orange);
        shareButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.playClick();

                // Without a platform service a tap only plays the click sound.
                if (game.platformService != null) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("place", "tournament_result");
                    game.platformService.sendEvent("org.robovm.bindings.facebook.share", map, false);

                    // String.replace swaps every occurrence of each placeholder; for example place
                    // 2, prize 500 and scores 1200 put 2, 500 and 1200 in place of %count%,
                    // %prize% and %scores%.
                    String imageText = LocalizedText.text(UiStrings.tournamentWinText)
                            .replace("%count%", "" + place)
                            .replace("%prize%", "" + prize)
                            .replace("%scores%", "" + scores);
                    // The share result is ignored.
                    game.platformService.share(imageText, null, new PlatformService.BooleanCallback() {
                        @Override
                        public void onResult(boolean value) {

                        }
                    });
                }
            }
        });

        // Draws the cup at its natural size, then any children, then the podium text on top. Its
        // preferred size is the cup plus two and a half big-font lines, which pack() applies
        // below.
        scoreboard = new WidgetGroup() {

            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.draw(
                        game.assets.tourneerCupImg.getRegion(),
                        getX(),
                        getY(),
                        getOriginX(),
                        getOriginY(),
                        game.assets.tourneerCupImg.getMinWidth(),
                        game.assets.tourneerCupImg.getMinHeight(),
                        getScaleX(),
                        getScaleY(),
                        getRotation());

                super.draw(batch, parentAlpha);

                // Podium: second place on the left, first in the middle, third on the right
                float x = getX();
                // Second place goes in the left column (offset 0) at a base raised by 20; each
                // column is getWidth() / 3 wide.
                float y = getY() + 20;
                if (results.size > 1) {
                    // The name is drawn at the column base and the score 1.5 text heights above
                    // it; both are shifted 15 right of the column start, while the prize is not.
                    GlyphLayout textBounds = game.assets.fontSmall.draw(batch, "" + results.get(1).name, x + 15, y, getWidth() / 3, Align.center, false);
                    game.assets.fontSmall.draw(batch, "" + results.get(1).scores, x + 15, y + textBounds.height * 1.5f, getWidth() / 3, Align.center, false);
                    // Prize heights relative to getY(): second at 20 + 260 = 280, first at -20 + 270
                    // = 250, third at 45 + 240 = 285.
                    textBounds = game.assets.fontBig.draw(batch, "" + results.get(1).prize, x, y + 260, getWidth() / 3, Align.center, false);
                    batch.draw(game.assets.betChip,
                            x + getWidth() / 6 + textBounds.width / 2,
                            y + 260 + (game.assets.fontBig.getLineHeight() - game.assets.betChip.getHeight() * 0.75f) / 2,
                            0,
                            0,
                            game.assets.betChip.getWidth(),
                            game.assets.betChip.getHeight(),
                            0.75f,
                            0.75f,
                            0);
                }

                // First place uses the middle column, starting at getWidth() / 3, with its base
                // lowered by 20.
                if (results.size > 0) {
                    x = getX() + getWidth() / 3;
                    y = getY() - 20;
                    GlyphLayout textBounds = game.assets.fontSmall.draw(batch, "" + results.get(0).name, x + 15, y, getWidth() / 3, Align.center, false);
                    game.assets.fontSmall.draw(batch, "" + results.get(0).scores, x + 15, y + textBounds.height * 1.5f, getWidth() / 3, Align.center, false);
                    textBounds = game.assets.fontBig.draw(batch, "" + results.get(0).prize, x, y + 270, getWidth() / 3, Align.center, false);
                    batch.draw(game.assets.betChip,
                            x + getWidth() / 6 + textBounds.width / 2,
                            y + 270 + (game.assets.fontBig.getLineHeight() - game.assets.betChip.getHeight() * 0.75f) / 2,
                            0,
                            0,
                            game.assets.betChip.getWidth(),
                            game.assets.betChip.getHeight(),
                            0.75f,
                            0.75f,
                            0);
                }

                // Third place uses the right column, starting at two thirds of the width, with its
                // base raised by 45.
                if (results.size > 2) {
                    x = getX() + getWidth() * 2 / 3;
                    y = getY() + 45;
                    GlyphLayout textBounds = game.assets.fontSmall.draw(batch, "" + results.get(2).name, x + 15, y, getWidth() / 3, Align.center, false);
                    game.assets.fontSmall.draw(batch, "" + results.get(2).scores, x + 15, y + textBounds.height * 1.5f, getWidth() / 3, Align.center, false);
                    textBounds = game.assets.fontBig.draw(batch, "" + results.get(2).prize, x, y + 240, getWidth() / 3, Align.center, false);
                    batch.draw(game.assets.betChip,
                            x + getWidth() / 6 + textBounds.width / 2,
                            y + 240 + (game.assets.fontBig.getLineHeight() - game.assets.betChip.getHeight() * 0.75f) / 2,
                            0,
                            0,
                            game.assets.betChip.getWidth(),
                            game.assets.betChip.getHeight(),
                            0.75f,
                            0.75f,
                            0);
                }
            }

            @Override
            public float getPrefWidth() {
                return game.assets.tourneerCupImg.getMinWidth();
            }

            @Override
            public float getPrefHeight() {
                return game.assets.tourneerCupImg.getMinHeight() + game.assets.fontBig.getLineHeight() * 2.5f;
            }
        };
        // Sizes the group to its preferred width and height, which layoutActors reads in its gap
        // sum.
        scoreboard.pack();
        titleLabel = new Label(title, new Label.LabelStyle(game.assets.fontBig, Color.WHITE));
        titleLabel.setAlignment(Align.center);

        // The preferred height equals the strip image's height, so the layout reserves room for
        // the strip and not just for one text line.
        subtitleLabel = new Label(subtitle, new Label.LabelStyle(game.assets.fontMedium, Color.BLACK)) {
            @Override
            public float getPrefHeight() {
                return game.assets.tourneerStrip.getHeight();
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                // Saves the batch colour and draws the strip in white at the parent's alpha. The
                // colour is restored before the label text draws, so the text keeps its own tint.
                float color = batch.getPackedColor();
                batch.setColor(1, 1, 1, parentAlpha);
                batch.draw(game.assets.tourneerStrip,
                        getX(Align.center) - game.assets.tourneerStrip.getWidth() / 2,
                        getY(Align.center) - game.assets.tourneerStrip.getHeight() / 2);
                batch.setPackedColor(color);
                super.draw(batch, parentAlpha);
            }
        };
        // Stretches the text vertically by 1.3 while keeping its width.
        subtitleLabel.setFontScale(1, 1.3f);
        subtitleLabel.setAlignment(Align.center);

        // The text is the localized reward caption, then ": " and the prize amount.
        prizeLabel = new Label(LocalizedText.text(UiStrings.yourRewardLabel) + ": " + prize,
                new Label.LabelStyle(game.assets.fontBig, Color.WHITE)) {

            final float iconScale = 0.75f;

            @Override
            public float getPrefWidth() {
                // Widens the preferred size by the scaled chip, so the icon fits inside the
                // label's bounds.
                return super.getPrefWidth() + game.assets.betChip.getWidth() * iconScale;
            }

            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                // Places the chip flush with the right edge and centres it vertically; it is drawn
                // after the text, so it sits on top.
                batch.draw(game.assets.betChip,
                        getX(Align.right) - game.assets.betChip.getWidth() * iconScale,
                        getY(Align.center) - game.assets.betChip.getHeight() * iconScale / 2f,
                        0,
                        0,
                        game.assets.betChip.getWidth(),
                        game.assets.betChip.getHeight(),
                        iconScale,
                        iconScale,
                        0);
            }
        };
        // Left alignment keeps the text at the start of the widened bounds, away from the chip at
        // the right edge.
        prizeLabel.setAlignment(Align.left);
        banner = new Image(game.assets.tourneerChips);

        content = new WidgetGroup() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                // The background is drawn with blending off, so its alpha is ignored. Blending is
                // turned back on before the children draw, since their text and icons need it.
                batch.disableBlending();
                batch.draw(game.assets.resultBg, getX(), getY(), getWidth(), getHeight());
                batch.enableBlending();
                super.draw(batch, parentAlpha);
            }
        };
        // Starts one design height below the visible area; slideIn brings it to y = 0.
        content.setBounds(0, -DESIGN_HEIGHT, DESIGN_WIDTH, DESIGN_HEIGHT);
    }

    /**
     * Puts both buttons along the top edge and stacks five actors upward from the header's height,
     * each centred horizontally on DESIGN_WIDTH / 2.
     */
    public void layoutActors() {

        // The buttons are inset by the margin that would centre the result table's width.
        float margin = (DESIGN_WIDTH - game.assets.resultTable.getWidth()) / 2;
        shareButton.setPosition(margin, DESIGN_HEIGHT - shareButton.getHeight());
        claimButton.setPosition(DESIGN_WIDTH - claimButton.getWidth() - margin, DESIGN_HEIGHT - claimButton.getHeight());

        // The gap is the free height divided by 6, with prizeLabel's height subtracted twice. For
        // example, button bottom 1000, header 100 and heights summing to 700 give (1000 - 100 -
        // 700) / 6 ≈ 33.3. Five gaps go between actors, leaving one gap plus a label height under
        // the buttons. A negative result makes the actors overlap.
        float y = (shareButton.getY() - header.getHeight() - titleLabel.getHeight() - scoreboard.getHeight() -
                subtitleLabel.getHeight() - banner.getHeight() - prizeLabel.getHeight() - prizeLabel.getHeight()) / 6;
        // With Align.bottom the point is each actor's bottom-centre, and each next actor starts
        // one gap above the previous one's top.
        titleLabel.setPosition(DESIGN_WIDTH / 2, header.getHeight() + y, Align.bottom);
        scoreboard.setPosition(DESIGN_WIDTH / 2, titleLabel.getY(Align.top) + y, Align.bottom);
        subtitleLabel.setPosition(DESIGN_WIDTH / 2, scoreboard.getY(Align.top) + y, Align.bottom);
        banner.setPosition(DESIGN_WIDTH / 2, subtitleLabel.getY(Align.top) + y, Align.bottom);
        prizeLabel.setPosition(DESIGN_WIDTH / 2, banner.getY(Align.top) + y, Align.bottom);

        // Children draw in the order they are added, so the header goes under the later actors
        // where they overlap.
        content.addActor(header);
        content.addActor(titleLabel);
        content.addActor(scoreboard);
        content.addActor(subtitleLabel);
        content.addActor(banner);
        content.addActor(prizeLabel);
        content.addActor(shareButton);
        content.addActor(claimButton);

        stage.addActor(content);
    }

    @Override
    public void render(float delta) {
        // The parent screen renders first, so it stays visible behind this screen while the
        // content slides.
        parentScreen.render(delta);
        super.render(delta);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.TOURNAMENT_SCREEN;
    }

    @Override
    public boolean onBack() {
        SoundManager.playClick();
        slideOut(new Runnable() {
            @Override
            public void run() {
                switchTo(parentScreen);
            }
        });
        return false;
    }

    @Override
    public void onFirstShow() {
        // The fanfare starts before the base class handles the first show.
        SoundManager.playTrack(SoundManager.fanfareIndex);
        super.onFirstShow();
    }

    @Override
    public void show() {
        super.show();
        // Resets the header's zones every time the screen is shown, not only the first time.
        if (header != null) header.resetZones();
    }
}
