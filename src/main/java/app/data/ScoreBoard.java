/*
 * Shows six rows of Die actors on a board sprite and scores them. addDie puts a die into a row
 * kept in descending face order, and scoreColumn tallies one row's faces, turns them into points
 * and stores them in counts, countOfCounts, columnScores and total. draw paints the background,
 * the dice, a score label per row and, when scoreVisible is set, a popup from drawScorePopup. The
 * popup reads counts, countOfCounts and selectedColumn, which only scoreColumn sets, so
 * scoreColumn must run before the popup is shown.
 */
package app.data;

import app.ad.FarkleGame;
import app.ad.GameAssets;
import app.ad.util.SoundManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Align;

import java.util.Comparator;

public class ScoreBoard extends VerticalGroup {
    /**
     * Face counts, indexed 0-5, for the column last passed to scoreColumn; null until the first
     * call.
     */
    public byte[] counts;
    /**
     * Index n holds how many faces occur exactly n times, so index 1 equal to 6 means six distinct
     * faces and index 2 equal to 3 means three pairs.
     */
    public byte[] countOfCounts;
    private int total;
    private int[] columnScores;
    private Sprite background;
    private Sprite[] icons;
    private com.badlogic.gdx.graphics.g2d.BitmapFont font;
    /**
     * Static, so all boards share one value, rewritten by each constructor from the first board
     * dice sprite.
     */
    private static float columnWidth;
    private static float rowHeight;
    float slotWidth;
    float prefHeight;
    public boolean hidden;
    private boolean scoreVisible;
    private int selectedColumn;
    private HorizontalGroup[] columns;
    private Comparator<com.badlogic.gdx.scenes.scene2d.Actor> slotOrder;

    public ScoreBoard(final float x, final float y, final FarkleGame game, Sprite background) {
        this.background = background;
        icons = game.assets.arrowDiceIcons;
        font = game.assets.fontSmall;
        final GameAssets assets = game.assets;
        slotWidth = assets.diceOnBoard.getWidth();
        prefHeight = assets.diceOnBoard.getHeight();
        columnWidth = assets.boardDiceSets[0][0].getWidth();
        rowHeight = assets.boardDiceSets[0][0].getHeight();
        // Orders dice by descending slot face. The cast requires every column child to be a Die.
        slotOrder = new Comparator<com.badlogic.gdx.scenes.scene2d.Actor>() {
            @Override
            public int compare(com.badlogic.gdx.scenes.scene2d.Actor o1, com.badlogic.gdx.scenes.scene2d.Actor o2) {
                return ((Die)o2).getSlot().getFace() - ((Die)o1).getSlot().getFace();
            }
        };
        // Runs while columns is still null, so it only allocates columnScores and zeroes
        // selectedColumn.
        clearColumns();
        // Reversed so the first row sits at the bottom; draw places the label of column i at
        // rowHeight * i above getY() to match.
        reverse();
        columns = new HorizontalGroup[6];
        for (int i = 0; i < columns.length; ++i) {
            columns[i] = new HorizontalGroup() {
                @Override
                public float getPrefHeight() {
                    // Each row asks for one sixth of the board height, giving six equal rows.
                    return game.assets.diceOnBoard.getHeight()/6;
                }
            };
            // Reversed so the first child, the highest face after sorting, is laid out at the
            // right.
            columns[i].reverse();
            columns[i].space(assets.boardDiceSets[0][0].getWidth() * 0.02f);
            // A fixed preferred width lets right() push each row against the board's right edge
            // whatever its die count.
            HorizontalGroup wrapper = new HorizontalGroup() {
                @Override
                public float getPrefWidth() {
                    return slotWidth;
                }
            };
            wrapper.right().addActor(columns[i]);
            addActor(wrapper);
        }
        align(Align.topRight);
        setBounds(x-10, y+20, assets.diceOnBoard.getWidth(), assets.diceOnBoard.getHeight());

        // Moves the shared diceOnBoard sprite so it is centred on this board; every other user of
        // that sprite sees the new position.
        assets.diceOnBoard.setPosition(getX(Align.center)- assets.diceOnBoard.getWidth()/2,
                getY(Align.center)-assets.diceOnBoard.getHeight()/2);
    }

    private void sumColumnScores() {
        total = 0;
        for (int i = 0; i < columnScores.length; ++i) {
            total += columnScores[i];
        }
    }

    /**
     * Draws banners above the dice of selectedColumn, walking its children from last to first and
     * reading the tallies left by scoreColumn.
     */
    private void drawScorePopup(Batch batch) {
        boolean[] drawn = new boolean[6];
        Die die;
        float x, y;
        int score;
        for (int i = columns[selectedColumn].getChildren().size - 1; i >= 0; --i) {
            die = (Die) columns[selectedColumn].getChildren().get(i);
            if (die == null) {
                continue;
            }
            // The position on screen is the sum of the offsets of die, row, wrapper and this
            // board.
            x = (die.getX() + columns[selectedColumn].getX() + columns[selectedColumn].getParent().getX() + getX());
            y = die.getY() + columns[selectedColumn].getY() + columns[selectedColumn].getParent().getY() + getY();
            // Three pairs: one 750 banner six columns wide, drawn at the first die visited, then
            // the method stops.
            if (countOfCounts[counts[die.getSlot().getFace()]] > 2 && counts[die.getSlot().getFace()] > 1) {
                batch.draw(icons[1], x, y + rowHeight*0.92f, columnWidth * 6, icons[1].getHeight());
                score = 750;
                font.draw(batch, ""+score, x, y + rowHeight+icons[1].getHeight(), columnWidth * 6, Align.center, false);//float x, float y, float targetWidth, int halign, boolean wrap);
                return;
            } else if (countOfCounts[counts[die.getSlot().getFace()]] == 6 && counts[die.getSlot().getFace()] == 1) {
                batch.draw(icons[1], x, y + rowHeight*0.92f, columnWidth * 6, icons[1].getHeight());
                score = (1500);
                font.draw(batch, ""+score, x, y + rowHeight+icons[1].getHeight(), columnWidth * 6, Align.center, false);//float x, float y, float targetWidth, int halign, boolean wrap);
                return;
            } else if (counts[die.getSlot().getFace()] > 2) {
                // Face 0 is worth 1000 per set, other faces (face+1)*100, times count-2; for
                // example four dice of face 2 give 300 * 2 = 600.
                if (die.getSlot().getFace() > 0) {
                    score = (((die.getSlot().getFace() + 1) * 100) * (counts[die.getSlot().getFace()] - 2));
                } else {
                    score = (((die.getSlot().getFace() + 1) * 1000) * (counts[die.getSlot().getFace()] - 2));
                }
                // drawn keeps a set to one banner spanning count columns, placed at the first of
                // its dice visited.
                if (!drawn[die.getSlot().getFace()]) {
                    drawn[die.getSlot().getFace()] = true;
                    batch.draw(icons[1], x, y + rowHeight*0.92f, columnWidth * counts[die.getSlot().getFace()], icons[1].getHeight());
                    font.draw(batch, ""+score, x, y + rowHeight+icons[1].getHeight(), columnWidth * counts[die.getSlot().getFace()], Align.center, false);//float x, float y, float targetWidth, int halign, boolean wrap);
                }
            } else if (counts[die.getSlot().getFace()] > 0) {
                if (die.getSlot().getFace() == 0) {
                    score = (100);
                } else if (die.getSlot().getFace() == 4) {
                    score = (50);
                } else {
                    score = 0;
                }
                // Singles and pairs get one icon per die; only faces 0 and 4 score, any other face
                // shows a question mark.
                batch.draw(icons[0], x + (columnWidth - icons[0].getWidth()) / 2, y + rowHeight*0.92f);
                font.draw(batch, score > 0 ? String.valueOf((score)):"?", x, y + rowHeight+icons[0].getHeight(), columnWidth, Align.center, false);//float x, float y, float targetWidth, int halign, boolean wrap);
            }
        }
    }

    @Override
    public float getPrefHeight() {
        return prefHeight;
    }

    /**
     * Only removes dice from the rows; scores and tallies keep their values.
     */
    public void dispose() {
        for (int i = 0; i < columns.length; ++i) {
            columns[i].clear();
        }
    }

    /**
     * Labels come after the dice and stop at hidden; the popup is painted last, over everything.
     * Column i's label is right-aligned in a cell starting at getX() - columnWidth + columnWidth *
     * i, so column 2 starts one columnWidth right of getX().
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        background.draw(batch, parentAlpha);
        super.draw(batch, parentAlpha);
        if (hidden) return;
        for (int i = columns.length - 1; i >= 0; --i) {
            if (columnScores[i] > 0) {
                font.draw(batch, "" + columnScores[i], getX() - columnWidth + columnWidth * i, (getY() + rowHeight * i) + (rowHeight - font.getLineHeight()) / 2, columnWidth, Align.right, false);
            }//float x, float y, float alignmentWidth, int horizontalAlignment, boolean wrap
        }
        if (isScoreVisible()) {
            drawScorePopup(batch);
        }
    }

    /**
     * Columns at or above 6 are ignored, and sorting with slotOrder needs every child of the row
     * to be a Die.
     */
    public void addDie(Die die, int column) {
        if (column >= columns.length) return;
        columns[column].addActor(die);
        // The column is re-sorted after each add so its dice stay in descending face order.
        synchronized (getChildren()) {
            columns[column].getChildren().sort(slotOrder);
        }
    }

    /**
     * Rebuilds the face tallies of one column and turns them into points; columns at or above 6
     * are ignored.
     */
    public void scoreColumn(int column) {
        if (column >= columns.length) return;
        selectedColumn = column;
        byte[] columnCounts = new byte[6];
        Die die;
        for (byte i = 0; i < columns[column].getChildren().size; ++i) {
            die = (Die) columns[column].getChildren().get(i);
            if (die == null) {
                continue;
            }
            ++columnCounts[die.getSlot().getFace()];
        }
        byte[] columnCountCounts = new byte[7];
        for (byte i = 0; i < 6; ++i) {
            if (columnCounts[i] > 0) ++columnCountCounts[columnCounts[i]];
        }
        int points = 0;
        for (byte i = 0; i < 6; ++i) {
            if (columnCounts[i] == 0) continue;
            if (columnCounts[i] == 1){
                // Six distinct faces: each single sets points to 1500, so the result is 1500
                // whatever came before.
                if (columnCountCounts[columnCounts[i]] == 6) {
                    points = 1500;
                } else {
                    if (i == 0) {
                        points += 100;
                    } else if (i == 4){
                        points += 50;
                    }
                }
            } else {
                // Pairs of face 0 or 4 score as two singles, 200 or 100, unless the column holds
                // three pairs.
                if (columnCounts[i] == 2 && columnCountCounts[2] < 3) {
                    if (i == 0) {
                        points += 200;
                    } else if (i == 4){
                        points += 100;
                    }
                }
                // Three pairs replace all points with 750 and end the loop.
                if (columnCountCounts[columnCounts[i]] > 2 && columnCounts[i] > 1 ) {
                    points = (750);
                    break;
                }
                // Face 0 triples are 1000 and others (face+1)*100, doubled for four, tripled for
                // five, quadrupled for six. Example: faces {0,0,0,4} give 1000 plus 50 for the
                // single, 1050.
                if (columnCounts[i] == 3) {
                    if (i == 0) {
                        points += 1000;
                    }else {
                        points += (i+1) * 100;
                    }
                }
                if (columnCounts[i] == 4) {
                    if (i == 0) {
                        points += 1000*2;
                    }else {
                        points += ((i+1) * 100)*2;
                    }
                }
                if (columnCounts[i] == 5) {
                    if (i == 0) {
                        points += 1000*3;
                    }else {
                        points += ((i+1) * 100)*3;
                    }
                }
                if (columnCounts[i] == 6) {
                    if (i == 0) {
                        points += 1000*4;
                    }else {
                        points += ((i+1) * 100)*4;
                    }
                }
            }
        }
        int count = 0;
        for (byte i = 0; i < columns.length; ++i) {
            count += columns[i].getChildren().size;
        }
        // When the dice across all rows do not number 6, a bonus sound plays for each face with
        // three or more here whose count rose over the previous counts, which may belong to
        // another column.
        if (count != 6) {
            for (byte i = 0; i < 6; ++i) {
                if (columnCounts[i] > 2 && (counts == null || counts[i] < columnCounts[i])) {
                    SoundManager.playEffect(SoundManager.bonusInGameIndex);
                }
            }
        }
        // Assigned only after the sound check, which compares against the previous tallies.
        counts = columnCounts;

        countOfCounts = columnCountCounts;
        points = columns[column].getChildren().size == 0 ? 0 : (points);
        columnScores[column] = points;
        sumColumnScores();
    }

    public void clearDie(Die die, int column) {
        if (column >= columns.length) return;
        // The die is removed only when its slot's hasParent() is true. column is only range-checked.
        if (die.getSlot().hasParent()) {
            die.remove();
        }

    }

    /**
     * Unlike draw, paints the popup beneath the dice, draws no column labels and ignores hidden.
     */
    public void drawScoresFirst(Batch batch, float parentAlpha) {
        background.draw(batch, parentAlpha);
        if (isScoreVisible()) {
            drawScorePopup(batch);
        }
        super.draw(batch, parentAlpha);
    }

    public int getTotal() {
        return total;
    }

    public int getColumnCount(int column) {
        if (column >= columns.length) return 0;
        return columns[column].getChildren().size;
    }

    /**
     * Empties every row and zeroes the per-column scores; total, counts and countOfCounts stay as
     * they were until the next scoreColumn.
     */
    public void clearColumns() {
        columnScores = new int[6];
        if (columns != null){
            for (int i = 0; i < columns.length; i++) {
                columns[i].clear();
            }
        }
        selectedColumn = 0;
    }

    public boolean isScoreVisible() {
        return scoreVisible;
    }

    public void setScoreVisible(boolean scoreVisible) {
        this.scoreVisible = scoreVisible;
    }
}
