package app.ui.bonus.widget;

import app.ad.FarkleGame;
import app.ad.ScoreTables;
import app.ad.util.GameUtils;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;

/**
 * Card showing the goal, scaled progress and reward for one tier, picked by index.
 */
public class GoalCard extends g.a.a.y.a.k.a {
    public int goal;
    public int progress;
    public int goalCount;

    private FarkleGame game;
    private g.a.a.y.a.k.s_2.a style;
    private int index;
    private String titleText;
    private String progressText;
    private String rewardText;
    private g.a.a.v.b_2 color;

    /**
     * The text colour starts as style.q. A press switches it to b_2.u, and release switches it to
     * b_2.a unless q2() is true.
     */
    public GoalCard(FarkleGame game, g.a.a.y.a.k.s_2.a style, int index, boolean big, int progress) {
        super(style.a, style.b, style.f);

        this.game = game;
        this.style = style;
        this.index = index;
        color = style.q;

        updateValues(big, progress);

        b0(new g.a.a.y.a.l.d_2() {
            @Override
            public boolean i(g.a.a.y.a.f_2 actor, float x, float y, int pointer, int button) {
                boolean res = super.i(actor, x, y, pointer, button);
                color = g.a.a.v.b_2.u;
                return res;
            }

            @Override
            public void k(g.a.a.y.a.f_2 actor, float x, float y, int pointer, int button) {
                super.k(actor, x, y, pointer, button);
                if (!GoalCard.this.q2()) color = g.a.a.v.b_2.a;
            }
        });
    }

    private void drawIconLabel(com.badlogic.gdx.graphics.g2d.a batch, com.badlogic.gdx.graphics.g2d.k_2 icon, float x, float y, String text) {
        batch.B(icon, x - icon.F() / 2f, y - icon.z() / 2f);
        style.p.b(batch, text, x - icon.F() / 2f, y + icon.z() / 2f, icon.F(), 1, false);
    }

    private void drawContent(com.badlogic.gdx.graphics.g2d.a batch) {
        float x = B0() + A0() / 3;
        float y = D0() + o0() / 7;
        style.p.b(batch, LocalizedText.nextText(UiStrings.prizeLabel), x, y, A0() * 2 / 3, 1, false);

        x = B0() + A0() * 0.51f;
        y = D0() + (o0() - style.p.h()) / 2;
        // index picks the icon row. Variant 1 is used when q2() or t2() is true, otherwise variant
        // 0.
        drawIconLabel(batch, game.sessionManager.chipIcons[index][q2() || t2() ? 1 : 0].e(), x, y, progressText);

        x = B0() + A0() * 0.81f;
        y = D0() + (o0() - style.p.h()) / 2;
        drawIconLabel(batch, game.sessionManager.powerDiceRegions[index][q2() || t2() ? 1 : 0], x, y, rewardText);
    }

    private void drawTitle(com.badlogic.gdx.graphics.g2d.a batch) {
        float x = B0() + A0() / 32;
        float y = D0() + o0() * 0.27f;
        style.p.b(batch, titleText, x, y, A0() / 3, 1, false);
    }

    /**
     * big reads row 1 of each table, otherwise row 0. index must be valid in every table.
     */
    public void updateValues(boolean big, int value) {
        goal = ScoreTables.prizeThresholds[big ? 1 : 0][index];
        titleText = LocalizedText.nextText(UiStrings.goalFormat).replace("%goal%", GameUtils.formatGrouped(goal, 3));
        // The int cast truncates: a value of 150 with a multiplier of 0.5 gives 75.
        progress = (int) (value * ScoreTables.multipliers[index]);
        progressText = GameUtils.formatGrouped(progress, 3);
        goalCount = ScoreTables.bonusMultipliers[big ? 1 : 0][index];
        rewardText = GameUtils.formatGrouped(goalCount, 3);
    }

    @Override
    public void i0(com.badlogic.gdx.graphics.g2d.a batch, float parentAlpha) {
        // Afterwards the font colour is reset to this actor's colour, not to the colour it had
        // before.
        g.a.a.v.b_2 tempColor = D();
        if (q2()) {
            batch.U(tempColor.J, tempColor.K, tempColor.L, tempColor.M * parentAlpha);
            o2().a.m(batch, B0(), D0(), A0(), o0());
        }
        super.i0(batch, parentAlpha);
        if (!q2() || t2()) {
            // The frame moves right by one eighth of the width per tier: index 2 sits at three
            // eighths.
            float x = B0() + (index + 1) * A0() / 8;
            float y = D0() + o0() * 0.075f;
            batch.B(game.sessionManager.frameRegions.get(0), x, y - game.sessionManager.frameRegions.get(0).z() / 2f);
        }
        float x = B0() + A0() / 3;
        float y = D0() + o0() / 2;
        batch.B(game.sessionManager.frameRegions.get(1), x, y - game.sessionManager.frameRegions.get(1).z() / 2f);

        style.p.F(color);
        drawTitle(batch);
        drawContent(batch);
        style.p.F(tempColor);
    }

    @Override
    public void u2(boolean isChecked) {
        super.u2(isChecked);

        if (!isChecked) {
            color = g.a.a.v.b_2.a;    // unselected
        } else {
            color = g.a.a.v.b_2.u;
        }
    }
}
