/*
 * Shows one player's scores on a glass-plate background, in one of two layouts chosen once in the
 * constructor. In MULTI mode, or when compact is set, buildRollRows builds an avatar panel, a name
 * strip, a scrolling list of per-round RollRows and a total label, then registers the sheet as the
 * player's listener. onRoll, onScoreChanged and onAction then find each row by its round index in
 * rollGroup's children. Otherwise buildLayout shows either a static table image (SINGLE) or a
 * leaderboard of HighScoreRows, which loadRecords fetches again from the server after every roll.
 * rollGroup and scrollPane come from addRollGroup, and the callbacks and dispose rely on them.
 */
package app.ui.bonus.widget;

import app.ad.FarkleGame;
import app.data.FarkleTable;
import app.data.GameMode;
import app.data.Player;
import app.data.TournamentGame;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;

public class ScoreSheet extends VerticalGroup implements Player.PlayerListener, com.badlogic.gdx.utils.Disposable {
    private VerticalGroup rollGroup;
    private Label totalLabel;
    private ScrollPane scrollPane;
    /**
     * Cleared at the start of every onRoll. Set only when a round falls past the last row outside
     * MULTI, which also skips the scroll.
     */
    public boolean finished;
    private Player player;
    private HighlightActor turnPanel;
    /**
     * Width shared by the name strip, the total label, every RollRow and every HighScoreRow. A
     * plate width of 500 gives 400.
     */
    float rowWidth = 0f;
    private FarkleGame game;
    private GameMode mode;

    public ScoreSheet (FarkleGame game, Player player, GameMode mode, boolean compact) {
        this.mode = mode;
        this.game = game;
        // game must be assigned before this line, because getPrefWidth() reads game.assets.
        rowWidth = getPrefWidth() * 0.8f;
        // The sheet's children are laid out last to first, so the order of the addActor calls is
        // the reverse of their order on screen.
        reverse(true);
        setWidth(game.assets.gamescreenGlassPlate.getWidth());
        setHeight(game.assets.gamescreenGlassPlate.getHeight());
        this.player = player;

        // Only the roll-row layout adds the sheet itself as a listener. The leaderboard layout
        // adds its own anonymous listener, and SINGLE adds none.
        if  (this.mode.type == GameMode.Mode.MULTI || compact) buildRollRows();
        else buildLayout();
    }

    /**
     * Packing after each add keeps rollGroup's size in step with its children before any scrollTo
     * reads their positions.
     */
    private void addRollRow(final RollRow roll) {
        rollGroup.center().addActor(roll);
        rollGroup.pack();
    }

    private void buildLayout() {
        // This branch creates no rollGroup, scrollPane or totalLabel and registers no listener, so
        // only the image and the plate are drawn.
        if (mode.type == GameMode.Mode.SINGLE) {
            Group wrapper = new HorizontalGroup() {
                @Override
                public float getPrefHeight() {
                    // Makes the wrapper as tall as the sheet, so the vertical group gives the
                    // image row the full plate height.
                    return ScoreSheet.this.getHeight();
                }
            };
            Image image = new Image(game.assets.gamescreenTable);
            // Offsets by half the gap between the background's and the image's heights. For example,
            // 400 and 300 give 50.
            space((game.assets.gamescreenGlassPlate.getHeight() - game.assets.gamescreenTable.getRegion().getRegionHeight()) / 2f);
            wrapper.addActor(image);
            top().addActor(wrapper);
        }
        else {
            padTop(30f);
            // The leaderboard list gets 0.88 of the sheet height, against 0.48 in the roll-row
            // layout, because no avatar or total sits beside it.
            addRollGroup(rowWidth, getHeight() * 0.88f);
            // Only onRoll matters here. Each roll submits the new total and rebuilds the
            // leaderboard, and the other events are ignored.
            player.addListener(new Player.PlayerListener() {
                @Override
                public void onRoll(Player player, int roundNumber, int score, FarkleTable.BankMode bankMode) {
                    loadRecords();
                }

                @Override
                public void onScoreChanged(Player player, int roundNumber, int total) {

                }

                @Override
                public void onAction(Player player, int roundNumber, PlayerAction action) {

                }
            });
            // First fetch, so the leaderboard appears before any roll.
            loadRecords();
        }
    }

    private void buildRollRows() {
        // Falls back to a default avatar when the player has none, so HighlightActor has something
        // to draw.
        if (player.avatar == null)
            player.avatar = game.assets.avatarDefs.get(1);
        // The sheet is registered only here, where rollGroup, scrollPane and totalLabel all exist for
        // the callbacks.
        player.addListener(this);

        // Sized to the first avatar border, the same frame size used for card images.
        turnPanel = new HighlightActor(game, player);
        turnPanel.setWidth(game.assets.avatarBorders.get(0).getWidth());
        turnPanel.setHeight(game.assets.avatarBorders.get(0).getHeight());

        Label.LabelStyle labelStyle = new Label.LabelStyle(game.assets.fontSmall, Color.WHITE);
        Label turnLabel = new Label(player.name, labelStyle) {
            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                // The strip is drawn at the label's preferred width and centred in its actual
                // width, starting at 0.8 of the label height.
                batch.draw(game.assets.gamescreenStrip,
                        getX() + (getWidth() - getPrefWidth()) / 2f, getY() + getHeight() * 0.8f,
                        getPrefWidth(), game.assets.gamescreenStrip.getHeight());
                super.draw(batch, parentAlpha);
            }

            @Override
            public float getPrefHeight() {
                // Ten percent taller than the text needs, which leaves room for the strip drawn
                // over the top of the label.
                return super.getPrefHeight() * 1.1f;
            }

            @Override
            public float getPrefWidth() {
                return rowWidth;
            }
        };
        turnLabel.setAlignment(Align.center);
        turnLabel.setEllipsis(true);

        // user avatar and name
        top().addActor(turnPanel);
        top().addActor(turnLabel);

        // rolls container
        final int rollCount = 10;
        // Ten rows, indices 0 to 9, exist from the start. Outside MULTI this is the limit, and
        // MULTI adds rows on demand in the callbacks.
        addRollGroup(rowWidth, getHeight() * 0.48f);
        for (int i = 0; i < rollCount; i++) {
            addRollRow(new RollRow(i, rowWidth));
        }

        // Layout must run first so the rows have positions. Scrolling to the origin then shows the
        // lowest rows, where the reversed rollGroup places row 0.
        scrollPane.layout();
        scrollPane.scrollTo(0, 0, 0, 0);

        // total score
        Label.LabelStyle totalStyle = new Label.LabelStyle(game.assets.fontTiny, Color.WHITE);
        // Draws the totalScore plate centred on the label and a strip just above the label's top,
        // then the text over both.
        totalLabel = new Label("0", totalStyle) {
            @Override
            public float getPrefHeight() {
                return game.assets.totalScore.getHeight();
            }

            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                batch.draw(game.assets.totalScore,
                        getX() + (getWidth() - getPrefWidth()) / 2f, getY(Align.center) - game.assets.totalScore.getHeight() / 2f,
                        getPrefWidth(), game.assets.totalScore.getHeight());
                batch.draw(game.assets.gamescreenStrip,
                        getX() + (getWidth() - getPrefWidth()) / 2f, getY() + getHeight(),
                        getPrefWidth(), game.assets.gamescreenStrip.getHeight());
                super.draw(batch, parentAlpha);
            }

            @Override
            public float getPrefWidth() {
                // Two units wider than the rows, so the plate and strip extend past the rows a
                // little.
                return rowWidth + 2f;
            }
        };
        totalLabel.setAlignment(Align.center);
        top().addActor(totalLabel);
        padTop(45f);
    }

    /**
     * Builds the fixed-size list that both non-SINGLE layouts use, replacing the rollGroup and
     * scrollPane fields. The min-height override keeps rollGroup at least as tall as the viewport
     * even with few rows.
     */
    private void addRollGroup(final float width, final float height) {
        rollGroup = new VerticalGroup() {
            @Override
            public float getMinHeight() {
                return height;
            }

            @Override
            public float getPrefWidth() {
                return width;
            }
        };
        // With reverse order, the first child added ends up lowest, so round 0 sits at the bottom
        // and later rounds stack above it.
        rollGroup.reverse();

        scrollPane = new ScrollPane(rollGroup) {
            @Override
            public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                // restore what drawing the children may change on the batch
                float saved = batch.getPackedColor();
                // Drawing the children may leave a different colour on the batch, which is why the
                // saved packed colour is set back right after.
                super.draw(batch, parentAlpha);
                batch.setPackedColor(saved);
            }

            @Override
            public float getPrefWidth() {
                return width;
            }

            @Override
            public float getPrefHeight() {
                return height;
            }
        };
        scrollPane.setWidth(width);
        scrollPane.setHeight(height);
        // With overscroll and smooth scrolling off, scrollTo moves the view at once and the list
        // never bounces past its ends.
        scrollPane.setOverscroll(false, false);
        scrollPane.setSmoothScrolling(false);
        top().addActor(scrollPane);
    }

    private void loadRecords() {
        // Treats the mode as a TournamentGame and sends the banked total under its name. The reply
        // both records the score and carries the leaderboard.
        ServerApi.submitTournamentRound(((TournamentGame) mode).name, player.getTotalScore(), new ServerClient.ResponseCallback() {
            @Override
            public void onResponse(ServerClient.ServerResponse response) {
                // On a failed reply, any leaderboard already shown stays in place. The server
                // message is shown only while the list is still empty.
                if (response.status != ServerClient.ResponseStatus.VALID_SUCCESS) {
                    if (rollGroup.getChildren().size != 0) return;

                    // show the server message while there are no records yet
                    rollGroup.clearChildren();
                    Label messageLabel = new Label(response.message, new Label.LabelStyle(game.assets.fontSmall, Color.WHITE)) {
                        @Override
                        public float getPrefWidth() {
                            // The message wraps at 0.8 of the list width.
                            return rollGroup.getWidth() * 0.8f;
                        }
                    };
                    messageLabel.setWrap(true);
                    messageLabel.setAlignment(Align.center);
                    rollGroup.addActor(messageLabel);
                    return;
                }

                try {
                    org.json.JSONArray records = response.json.getJSONArray("records");
                    // A valid reply replaces every row, so the list always matches the latest
                    // leaderboard.
                    rollGroup.clearChildren();
                    int currentIndex = 0;
                    for (int i = 0; i < records.length(); i++) {
                        org.json.JSONObject record = records.getJSONObject(i);
                        // This flag only picks the style pair. row.isCurrent, which decides where
                        // the scrollPane goes, comes from matching the user id.
                        boolean current = !record.isNull("is_current") ? record.getInt("is_current") == 1 : false;
                        // HighScoreRow decides isCurrent itself, by comparing user_id with the
                        // stored internal id.
                        HighScoreRow row = new HighScoreRow(record.getInt("position"), record.getString("name"), record.getInt("scores"), record.getString("user_id"), current);
                        rollGroup.bottom().addActor(row);
                        // Without a match, currentIndex stays 0 and the scrollPane marks the first
                        // record. With several matches, the last one wins.
                        if (row.isCurrent) currentIndex = i;
                    }

                    // An empty leaderboard skips the scroll. Layout first gives the rows their y
                    // positions.
                    if (rollGroup.getChildren().size > 0) {
                        scrollPane.layout();
                        scrollPane.scrollTo(0f, rollGroup.getChildren().get(currentIndex).getY(), 0f,
                                rollGroup.getChildren().get(currentIndex).getHeight());
                    }
                } catch (org.json.JSONException e) {
                    // A malformed record stops the loop: the rows added before it stay, and no
                    // scroll happens.
                    GameUtils.logDebug("game records parsing error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Marks a round with a short gold tag. ADD_ROLL and UNFARKLE tag the row at index, and X2 tags
     * the row before it. Outside MULTI, an index past the last row is ignored.
     */
    @Override
    public void onAction(Player player, int index, PlayerAction action) {
            if (index >= rollGroup.getChildren().size) {
                if (mode.type == GameMode.Mode.MULTI)
                    addRollRow(new RollRow(index, rowWidth));
                else return;
            }

            RollRow row = null;
            Label.LabelStyle button_style = new Label.LabelStyle(game.assets.fontTiny, Color.GOLD);

            switch (action) {
                case ADD_ROLL:
                    row = ((RollRow) rollGroup.getChildren().get(index));
                    // Each tag goes directly after the score label, so an older tag on the same
                    // row moves one place to the right.
                    row.addActorAfter(row.scoreLabel, new Label("+R", button_style));
                    break;
                case X2:
                    row = ((RollRow) rollGroup.getChildren().get(index - 1));
                    row.addActorAfter(row.scoreLabel, new Label("x2", button_style));
                    break;
                case UNFARKLE:
                    row = ((RollRow) rollGroup.getChildren().get(index));
                    row.addActorAfter(row.scoreLabel, new Label("-F", button_style));
                    break;
            }
            // The new tag takes width from the score label, whose preferred width is the row width
            // less its siblings' widths.
            row.layout();
    }

    @Override
    public void onRoll(Player player, int roundNumber, int score, FarkleTable.BankMode bankMode) {
        // Shows only the banked total. onScoreChanged adds the unbanked current score.
        totalLabel.setText(GameUtils.formatGrouped(player.getTotalScore(), 3));

        finished = false;
        // A negative round is treated as round 0.
        if (roundNumber < 0) roundNumber = 0;

        // Outside MULTI, a round past the last row sets finished and leaves the scrollPane where it
        // was.
        if (roundNumber >= rollGroup.getChildren().size) {
            if (mode.type == GameMode.Mode.MULTI) addRollRow(new RollRow(roundNumber, rowWidth));
            else finished = true;
        }

        // A roll closes the previous round. Its icon becomes the inactive cursor and its score
        // comes from player.rounds. For example, round 3 updates row 2 from rounds.get(2).
        if (roundNumber > 0 && roundNumber <= rollGroup.getChildren().size) {
            RollRow prev = (RollRow) rollGroup.getChildren().get(roundNumber - 1);
            prev.icon = game.assets.gamescreenCursors.get(1);
            int rollScore = player.rounds.get(roundNumber - 1).score;

            // A zero score reads "Farkle!". Both zero and negative scores set the style's font colour
            // to RED.
            if (rollScore <= 0) {
                // Each RollRow has its own style object, so turning it red affects only this row's
                // score label.
                prev.scoreLabel.getStyle().fontColor = Color.RED;
                prev.scoreLabel.setText(rollScore == 0 ? "Farkle!" : GameUtils.formatGrouped(rollScore, 3));
            } else prev.scoreLabel.setText(GameUtils.formatGrouped(rollScore, 3));
            prev.layout();
        }

        if (!finished) {
            // Scrolls so the current round's row is in view, aiming at the row's top edge.
            scrollPane.scrollTo(rollGroup.getChildren().get(roundNumber).getX(), rollGroup.getChildren().get(roundNumber).getY() + rollGroup.getChildren().get(roundNumber).getHeight(), rollGroup.getChildren().get(roundNumber).getWidth(), rollGroup.getChildren().get(roundNumber).getHeight());
        }
    }

    @Override
    public void onScoreChanged(Player player, int roundNumber, int total) {
        // total
        totalLabel.setText(GameUtils.formatGrouped(player.getTotalScore() + player.getCurrentScore(), 3));
        if (roundNumber >= rollGroup.getChildren().size) {
            // MULTI grows the list so the round has a row. Other modes drop updates for rounds
            // past the tenth row.
            if (mode.type == GameMode.Mode.MULTI) addRollRow(new RollRow(roundNumber, rowWidth));
            else return;
        }

        RollRow row = ((RollRow) rollGroup.getChildren().get(roundNumber));
        // The active cursor marks the row while the player is active, and the rollLabel width
        // follows it after layout.
        row.icon = game.assets.gamescreenCursors.get(player.isActive() ? 0 : 1);
        row.layout();
        String scoreText = GameUtils.formatGrouped(total, 3);
        // setText is called only when the formatted text differs from what the label already
        // shows.
        if (!row.scoreLabel.getText().equals(scoreText)) row.scoreLabel.setText(scoreText);
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public float getPrefHeight() {
        return game.assets.gamescreenGlassPlate.getHeight();
    }

    @Override
    public float getPrefWidth() {
        return game.assets.gamescreenGlassPlate.getWidth();
    }

    @Override
    public void dispose() {
        // Drops every row from the list, including the listeners and labels they hold.
        rollGroup.clear();
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        // The plate is drawn before the children so the rows and labels appear on top.
        batch.draw(game.assets.gamescreenGlassPlate, getX(), getY());
        super.draw(batch, parentAlpha);
    }

    /**
     * One round row: a numbered label over a cursor icon, the score label filling the rest, and
     * any action tags between them.
     */
    class RollRow extends HorizontalGroup {
        private Label rollLabel, scoreLabel;
        private float width;
        Sprite icon;

        public RollRow(final int index, float width) {
            this.width = width;

            // Round numbers are one-based and padded to two digits after a leading space. Index 0
            // gives " 01" and index 11 gives " 12".
            final String label = " " + ((index + 1) > 9 ? (index + 1) : "0" + (index + 1));
            Label.LabelStyle style = new Label.LabelStyle(game.assets.fontTiny, new Color(0, 0, 0, 0.6f));
            // At creation, only row 0 of an active player gets the active cursor.
            icon = game.assets.gamescreenCursors.get(index == 0 && player.isActive() ? 0 : 1);
            rollLabel = new Label(label, style) {
                @Override
                public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
                    // The icon is drawn at the label's corner, under the round number.
                    batch.draw(icon, getX(), getY());
                    super.draw(batch, parentAlpha);
                }

                @Override
                public float getPrefWidth() {
                    // Only the row whose index equals the player's turn number counts as active,
                    // and only while the player is active.
                    boolean active = player.getTurnNumber() == index && player.isActive();
                    // With an icon width of 100, the width is 72 on the active turn's row and 46
                    // otherwise.
                    return icon.getWidth() * (active ? 0.72f : 0.46f);
                }

                @Override
                public float getPrefHeight() {
                    return game.assets.gamescreenCursors.get(0).getHeight();
                }
            };
            rollLabel.setAlignment(Align.left);
            addActor(rollLabel);

            Label.LabelStyle boldStyle = new Label.LabelStyle(game.assets.fontTiny, Color.WHITE);
            scoreLabel = new Label("0", boldStyle) {
                @Override
                public float getPrefWidth() {
                    // Fills what the siblings leave, less two percent. A row of 400 with a 46-wide
                    // round label and a 30-wide tag gives (400 - 76) * 0.98 = 317.52.
                    float otherWidth = 0;
                    Group p = getParent();
                    if (p != null) {
                        for (int i = 0; i < getParent().getChildren().size; i++)
                            if (!getParent().getChildren().get(i).equals(scoreLabel))
                                otherWidth += getParent().getChildren().get(i).getWidth();
                    }
                    return (RollRow.this.getPrefWidth() - otherWidth) * 0.98f;
                }
            };
            scoreLabel.setAlignment(Align.right);
            addActor(scoreLabel);
        }

        @Override
        public float getPrefHeight() {
            return game.assets.gamescreenCursors.get(0).getHeight();
        }

        @Override
        public float getPrefWidth() {
            return width;
        }

        @Override
        public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
            // The score strip spans the row's preferred width, with its bottom 0.67 of the strip
            // height below the row's top edge.
            batch.draw(game.assets.scoreStrip, getX(), getY() + getHeight() - game.assets.scoreStrip.getHeight() * 0.67f, getPrefWidth(), game.assets.scoreStrip.getHeight());
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * One leaderboard entry: a rank and name label that shrinks to fit, and a right-aligned score.
     */
    class HighScoreRow extends HorizontalGroup {
        private Label scoreLabel, nameLabel;
        boolean isCurrent;

        public HighScoreRow(int rank, String name, int score, String userId, boolean journeyed) {
            // Own rows are found by comparing the record's user id with the internalID preference.
            isCurrent = userId.equals(GamePrefs.getString("internalID"));
            Label.LabelStyle nameStyle, scoreStyle;
            // Own rows use one style pair when journeyed is set and another when it is not. Other
            // players' rows use LIGHT_GRAY and WHITE.
            if (isCurrent) {
                if (journeyed) {
                    nameStyle = new Label.LabelStyle(game.assets.fontTiny, Color.LIME);
                    scoreStyle = new Label.LabelStyle(game.assets.fontTiny, Color.GREEN);
                } else {
                    nameStyle = new Label.LabelStyle(game.assets.fontTiny, Color.GOLDENROD);
                    scoreStyle = new Label.LabelStyle(game.assets.fontTiny, Color.GOLD);
                }
            } else {
                nameStyle =  new Label.LabelStyle(game.assets.fontTiny, Color.LIGHT_GRAY);
                scoreStyle =  new Label.LabelStyle(game.assets.fontTiny, Color.WHITE);
            }

            // score label
            scoreLabel = new Label(GameUtils.formatGrouped(score, 3), scoreStyle);
            scoreLabel.setAlignment(Align.right);
            // Text is squeezed to 0.6 of its width at full height, so long scores and names take
            // less room.
            scoreLabel.setFontScale(0.6f, 1);
            // name label
            nameLabel = new Label(rank + ". " + name, nameStyle) {
                @Override
                public float getPrefWidth() {
                    // The name gets the row width less 1.05 times the score label's width. For
                    // example, 400 and 80 give 316.
                    return HighScoreRow.this.getPrefWidth() - scoreLabel.getWidth() * 1.05f;
                }
            };
            nameLabel.setAlignment(Align.left);
            nameLabel.setEllipsis(true);
            nameLabel.setFontScale(0.6f, 1);

            addActor(nameLabel);
            addActor(scoreLabel);
        }

        @Override
        public float getPrefHeight() {
            return nameLabel.getHeight();
        }

        @Override
        public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
            // The strip keeps its own width and is centred on the row, unlike RollRow, which
            // stretches it.
            batch.draw(game.assets.scoreStrip,
                    getX(Align.center) - game.assets.scoreStrip.getWidth() / 2f, getY() + getHeight() - game.assets.scoreStrip.getHeight() * 0.67f);

            super.draw(batch, parentAlpha);
        }

        @Override
        public float getPrefWidth() {
            // Same rowWidth as the roll rows, so the name label's width comes from the sheet's
            // width.
            return rowWidth;
        }
    }
}
