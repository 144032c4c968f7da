package app.ui.bonus.widget;

import app.ad.FarkleGame;
import app.data.FarkleTable;
import app.data.GameMode;
import app.data.Player;
import app.data.analytics.ServerApi;
import app.data.analytics.ServerClient;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import com.badlogic.gdx.graphics.g2d.k_2;
import g.a.a.v.b_2;
import g.a.a.y.a.e_2;
import g.a.a.y.a.k.f_2;
import g.a.a.y.a.k.g_2;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.m_2;
import g.a.a.y.a.k.y;

/**
 * Score sheet for one player. In MULTI or compact mode it shows numbered roll rows with a running
 * total. Otherwise it shows a single image in SINGLE mode, or the leaderboard records around the
 * player's total.
 */
public class ScoreSheet extends y implements Player.PlayerListener, com.badlogic.gdx.utils.j_2 {
    private y rollGroup;
    private j_2 totalLabel;
    private m_2 cursor;
    public boolean finished;
    private Player turn;
    private HighlightActor turnPanel;
    float rowWidth = 0f;
    private FarkleGame game;
    private GameMode mode;

    public ScoreSheet (FarkleGame game, Player turn, GameMode mode, boolean compact) {
        this.mode = mode;
        this.game = game;
        // game must be assigned before this line, because u() reads game.sessionManager.
        rowWidth = u() * 0.8f;
        f2(true);
        m1(game.sessionManager.scoreSheetBackground.F());
        Y0(game.sessionManager.scoreSheetBackground.z());
        this.turn = turn;

        // Only the roll-row layout registers this sheet as the player's listener. The other
        // layouts never create totalLabel, so this class's callbacks must not reach them.
        if  (this.mode.type == GameMode.Mode.MULTI || compact) buildRollRows();
        else buildLayout();
    }

    private void addRollRow(final RollRow roll) {
        rollGroup.T1().u1(roll);
        rollGroup.Q1();
    }

    private void buildLayout() {
        if (mode.type == GameMode.Mode.SINGLE) {
            e_2 wrapper = new f_2() {
                @Override
                public float G() {
                    return ScoreSheet.this.o0();
                }
            };
            g_2 image = new g_2(game.sessionManager.singlePlayerImage);
            // Offsets by half the gap between the background's and the image's z(). For example,
            // 400 and 300 give 50.
            h2((game.sessionManager.scoreSheetBackground.z() - game.sessionManager.singlePlayerImage.e().z()) / 2f);
            wrapper.u1(image);
            i2().u1(wrapper);
        }
        else {
            d2(30f);
            addRollGroup(rowWidth, o0() * 0.88f);
            // Records are fetched again after every roll, using the total score at that moment.
            turn.addListener(new Player.PlayerListener() {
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
            loadRecords();
        }
    }

    private void buildRollRows() {
        if (turn.avatar == null)
            turn.avatar = game.sessionManager.placeholderImages.get(1);
        // The sheet is registered only here, where rollGroup, cursor and totalLabel all exist for
        // the callbacks.
        turn.addListener(this);

        turnPanel = new HighlightActor(game, turn);
        turnPanel.m1(game.sessionManager.avatarFrames.get(0).F());
        turnPanel.Y0(game.sessionManager.avatarFrames.get(0).z());

        j_2.a labelStyle = new j_2.a(game.sessionManager.textFont, b_2.a);
        j_2 turnLabel = new j_2(turn.name, labelStyle) {
            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.o(game.sessionManager.dividerLine,
                        B0() + (A0() - u()) / 2f, D0() + o0() * 0.8f,
                        u(), game.sessionManager.dividerLine.z());
                super.i0(batch, parentAlpha);
            }

            @Override
            public float G() {
                return super.G() * 1.1f;
            }

            @Override
            public float u() {
                return rowWidth;
            }
        };
        turnLabel.C1(1);
        turnLabel.E1(true);

        // user avatar and name
        i2().u1(turnPanel);
        i2().u1(turnLabel);

        // rolls container
        final int rollCount = 10;
        addRollGroup(rowWidth, o0() * 0.48f);
        for (int i = 0; i < rollCount; i++) {
            addRollRow(new RollRow(i, rowWidth));
        }

        cursor.P1();
        cursor.g2(0, 0, 0, 0);

        // total score
        j_2.a totalStyle = new j_2.a(game.sessionManager.scoreFont, b_2.a);
        totalLabel = new j_2("0", totalStyle) {
            @Override
            public float G() {
                return game.sessionManager.totalBackground.z();
            }

            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                batch.o(game.sessionManager.totalBackground,
                        B0() + (A0() - u()) / 2f, E0(1) - game.sessionManager.totalBackground.z() / 2f,
                        u(), game.sessionManager.totalBackground.z());
                batch.o(game.sessionManager.dividerLine,
                        B0() + (A0() - u()) / 2f, D0() + o0(),
                        u(), game.sessionManager.dividerLine.z());
                super.i0(batch, parentAlpha);
            }

            @Override
            public float u() {
                return rowWidth + 2f;
            }
        };
        totalLabel.C1(1);
        i2().u1(totalLabel);
        d2(45f);
    }

    private void addRollGroup(final float width, final float height) {
        rollGroup = new y() {
            @Override
            public float h() {
                return height;
            }

            @Override
            public float u() {
                return width;
            }
        };
        rollGroup.e2();

        cursor = new m_2(rollGroup) {
            @Override
            public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                // restore what drawing the children may change on the batch
                float saved = batch.P();
                super.i0(batch, parentAlpha);
                batch.w(saved);
            }

            @Override
            public float u() {
                return width;
            }

            @Override
            public float G() {
                return height;
            }
        };
        cursor.m1(width);
        cursor.Y0(height);
        cursor.l2(false, false);
        cursor.r2(false);
        i2().u1(cursor);
    }

    private void loadRecords() {
        // The response arrives asynchronously and rebuilds rollGroup each time.
        ServerApi.getRecords(mode.leaderboardId, turn.getTotalScore(), new ServerClient.ResponseCallback() {
            @Override
            public void onResponse(ServerClient.ServerResponse response) {
                if (response.status != ServerClient.ResponseStatus.VALID_SUCCESS) {
                    // A failed request keeps any rows already shown. The server message appears
                    // only while the group is empty.
                    if (rollGroup.F1().c != 0) return;

                    // show the server message while there are no records yet
                    rollGroup.z1();
                    j_2 messageLabel = new j_2(response.message, new j_2.a(game.sessionManager.textFont, b_2.a)) {
                        @Override
                        public float u() {
                            return rollGroup.A0() * 0.8f;
                        }
                    };
                    messageLabel.L1(true);
                    messageLabel.C1(1);
                    rollGroup.u1(messageLabel);
                    return;
                }

                try {
                    t.a.a.a records = response.data.d("records");
                    rollGroup.z1();
                    int currentIndex = 0;
                    for (int i = 0; i < records.e(); i++) {
                        t.a.a.d_2 record = records.b(i);
                        // This flag only picks the style pair. row.isCurrent, which decides where
                        // the cursor goes, comes from matching the user id.
                        boolean current = !record.i("is_current") ? record.c("is_current") == 1 : false;
                        HighScoreRow row = new HighScoreRow(record.c("position"), record.g("name"), record.c("scores"), record.g("user_id"), current);
                        rollGroup.S1().u1(row);
                        // Without a match, currentIndex stays 0 and the cursor marks the first
                        // record. With several matches, the last one wins.
                        if (row.isCurrent) currentIndex = i;
                    }

                    if (rollGroup.F1().c > 0) {
                        cursor.P1();
                        cursor.g2(0f, ((g.a.a.y.a.b_2) rollGroup.F1().get(currentIndex)).D0(), 0f,
                                ((g.a.a.y.a.b_2) rollGroup.F1().get(currentIndex)).o0());
                    }
                } catch (t.a.a.b_2 e) {
                    GameUtils.logDebug("game records parsing error: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onAction(Player player, int index, PlayerAction action) {
            // Actions past the last row add a row in MULTI and are ignored elsewhere.
            if (index >= rollGroup.F1().c) {
                if (mode.type == GameMode.Mode.MULTI)
                    addRollRow(new RollRow(index, rowWidth));
                else return;
            }

            RollRow row = null;
            j_2.a button_style = new j_2.a(game.sessionManager.scoreFont, b_2.u);

            switch (action) {
                case ADD_ROLL:
                    row = ((RollRow) rollGroup.F1().get(index));
                    row.v1(row.scoreLabel, new j_2("+R", button_style));
                    break;
                case X2:
                    // X2 marks the row before index, so index must be at least 1 here.
                    row = ((RollRow) rollGroup.F1().get(index - 1));
                    row.v1(row.scoreLabel, new j_2("x2", button_style));
                    break;
                case UNFARKLE:
                    row = ((RollRow) rollGroup.F1().get(index));
                    row.v1(row.scoreLabel, new j_2("-F", button_style));
                    break;
            }
            row.P1();
    }

    @Override
    public void onRoll(Player player, int roundNumber, int score, FarkleTable.BankMode bankMode) {
        // Shows only the banked total; onScoreChanged adds the current score to it.
        totalLabel.K1(GameUtils.formatGrouped(player.getTotalScore(), 3));

        finished = false;
        // Negative round numbers are treated as the first round.
        if (roundNumber < 0) roundNumber = 0;

        // Outside MULTI, a round past the last row sets finished and leaves the cursor where it
        // was.
        if (roundNumber >= rollGroup.F1().c) {
            if (mode.type == GameMode.Mode.MULTI) addRollRow(new RollRow(roundNumber, rowWidth));
            else finished = true;
        }

        if (roundNumber > 0) {
            RollRow prev = (RollRow) rollGroup.F1().get(roundNumber - 1);
            prev.icon = game.sessionManager.rowMarkers.get(1);
            int rollScore = player.rounds.get(roundNumber - 1).score;

            // A zero score reads "Farkle!". Both zero and negative scores set the style's b to
            // b_2.A.
            if (rollScore <= 0) {
                prev.scoreLabel.z1().b = b_2.A;
                prev.scoreLabel.K1(rollScore == 0 ? "Farkle!" : GameUtils.formatGrouped(rollScore, 3));
            } else prev.scoreLabel.K1(GameUtils.formatGrouped(rollScore, 3));
            prev.P1();
        }

        if (!finished) {
            cursor.g2(((g.a.a.y.a.b_2) rollGroup.F1().get(roundNumber)).B0(), ((g.a.a.y.a.b_2) rollGroup.F1().get(roundNumber)).D0() + ((g.a.a.y.a.b_2) rollGroup.F1().get(roundNumber)).o0(), ((g.a.a.y.a.b_2) rollGroup.F1().get(roundNumber)).A0(), ((g.a.a.y.a.b_2) rollGroup.F1().get(roundNumber)).o0());
        }
    }

    @Override
    public void onScoreChanged(Player player, int roundNumber, int total) {
        // total
        totalLabel.K1(GameUtils.formatGrouped(player.getTotalScore() + player.getCurrentScore(), 3));
        if (roundNumber >= rollGroup.F1().c) {
            if (mode.type == GameMode.Mode.MULTI) addRollRow(new RollRow(roundNumber, rowWidth));
            else return;
        }

        RollRow row = ((RollRow) rollGroup.F1().get(roundNumber));
        // Marker 0 flags the active player's row; marker 1 is used otherwise.
        row.icon = game.sessionManager.rowMarkers.get(player.isActive() ? 0 : 1);
        row.P1();
        String scoreText = GameUtils.formatGrouped(total, 3);
        // Text is set only when it differs from what the label already shows.
        if (!row.scoreLabel.A1().equals(scoreText)) row.scoreLabel.K1(scoreText);
    }

    public Player getPlayer() {
        return turn;
    }

    @Override
    public float G() {
        return game.sessionManager.scoreSheetBackground.z();
    }

    @Override
    public float u() {
        return game.sessionManager.scoreSheetBackground.F();
    }

    @Override
    public void dispose() {
        rollGroup.d0();
    }

    @Override
    public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
        batch.B(game.sessionManager.scoreSheetBackground, B0(), D0());
        super.i0(batch, parentAlpha);
    }

    class RollRow extends f_2 {
        private j_2 rollLabel, scoreLabel;
        private float width;
        k_2 icon;

        public RollRow(final int index, float width) {
            this.width = width;

            // Two-digit numbering with a leading space: index 0 gives " 01" and index 9 gives "
            // 10".
            final String label = " " + ((index + 1) > 9 ? (index + 1) : "0" + (index + 1));
            j_2.a style = new j_2.a(game.sessionManager.scoreFont, new b_2(0, 0, 0, 0.6f));
            // The first row starts with marker 0 only if the player is already active.
            icon = game.sessionManager.rowMarkers.get(index == 0 && turn.isActive() ? 0 : 1);
            rollLabel = new j_2(label, style) {
                @Override
                public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
                    batch.B(icon, B0(), D0());
                    super.i0(batch, parentAlpha);
                }

                @Override
                public float u() {
                    boolean active = turn.getTurnNumber() == index && turn.isActive();
                    // With an icon.F() of 100, the width is 72 on the active turn's row and 46
                    // otherwise.
                    return icon.F() * (active ? 0.72f : 0.46f);
                }

                @Override
                public float G() {
                    return game.sessionManager.rowMarkers.get(0).z();
                }
            };
            rollLabel.C1(8);
            u1(rollLabel);

            j_2.a boldStyle = new j_2.a(game.sessionManager.scoreFont, b_2.a);
            scoreLabel = new j_2("0", boldStyle) {
                @Override
                public float u() {
                    // The score label takes whatever width its siblings leave, less 2%. A 400 row
                    // with a 46 roll label gives (400 - 46) * 0.98 = 346.92. Before the label has
                    // a parent, nothing is subtracted.
                    float otherWidth = 0;
                    e_2 p = t0();
                    if (p != null) {
                        for (int i = 0; i < t0().F1().c; i++)
                            if (!t0().F1().get(i).equals(scoreLabel))
                                otherWidth += ((g.a.a.y.a.b_2) t0().F1().get(i)).A0();
                    }
                    return (RollRow.this.u() - otherWidth) * 0.98f;
                }
            };
            scoreLabel.C1(16);
            u1(scoreLabel);
        }

        @Override
        public float G() {
            return game.sessionManager.rowMarkers.get(0).z();
        }

        @Override
        public float u() {
            return width;
        }

        @Override
        public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
            batch.o(game.sessionManager.rowLine, B0(), D0() + o0() - game.sessionManager.rowLine.z() * 0.67f, u(), game.sessionManager.rowLine.z());
            super.i0(batch, parentAlpha);
        }
    }

    class HighScoreRow extends f_2 {
        private j_2 scoreLabel, nameLabel;
        boolean isCurrent;

        public HighScoreRow(int rank, String name, int score, String userId, boolean journeyed) {
            // The row is the user's own when userId equals the stored "internalID", so userId must
            // not be null.
            isCurrent = userId.equals(GamePrefs.getString("internalID"));
            j_2.a nameStyle, scoreStyle;
            // Own rows use one style pair when journeyed is set and another when it is not. Other
            // players' rows use b_2.b and b_2.a.
            if (isCurrent) {
                if (journeyed) {
                    nameStyle = new j_2.a(game.sessionManager.scoreFont, b_2.q);
                    scoreStyle = new j_2.a(game.sessionManager.scoreFont, b_2.o);
                } else {
                    nameStyle = new j_2.a(game.sessionManager.scoreFont, b_2.v);
                    scoreStyle = new j_2.a(game.sessionManager.scoreFont, b_2.u);
                }
            } else {
                nameStyle =  new j_2.a(game.sessionManager.scoreFont, b_2.b);
                scoreStyle =  new j_2.a(game.sessionManager.scoreFont, b_2.a);
            }

            // score label
            scoreLabel = new j_2(GameUtils.formatGrouped(score, 3), scoreStyle);
            scoreLabel.C1(16);
            scoreLabel.G1(0.6f, 1);
            // name label
            nameLabel = new j_2(rank + ". " + name, nameStyle) {
                @Override
                public float u() {
                    // The name gets the row width less 1.05 times the score label's A0(). For
                    // example, 400 and 80 give 316.
                    return HighScoreRow.this.u() - scoreLabel.A0() * 1.05f;
                }
            };
            nameLabel.C1(8);
            nameLabel.E1(true);
            nameLabel.G1(0.6f, 1);

            u1(nameLabel);
            u1(scoreLabel);
        }

        @Override
        public float G() {
            return nameLabel.o0();
        }

        @Override
        public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
            batch.B(game.sessionManager.rowLine,
                    C0(1) - game.sessionManager.rowLine.F() / 2f, D0() + o0() - game.sessionManager.rowLine.z() * 0.67f);

            super.i0(batch, parentAlpha);
        }

        @Override
        public float u() {
            return rowWidth;
        }
    }
}
