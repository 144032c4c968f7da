/*
 * Groups constant game tables as interface fields, which are implicitly public, static and final.
 * prizeThresholds, bonusMultipliers and payouts each have two rows of equal width within the
 * table, and targetScores has two entries.
 */
package app.ad;

public interface ScoreTables {

    int[][] prizeThresholds = new int[][] {
            new int[] {5000, 6000, 8000, 10000},
            new int[] {9000, 10000, 13000, 15000},
    };
    float[] multipliers = new float[] {
            1.5f, 2, 8, 30
    };

    /**
     * The four score rows differ in length, with 15, 13, 16 and 15 entries, so any index into a
     * row must respect that row's own length.
     */
    int[][] scoreTables = new int[][] {
            new int[] { 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120, 130, 140, 150 },
            new int[] { 25, 50, 75, 100, 150, 250, 500, 750, 1000, 1500, 2000, 2500, 3000 },
            new int[] { 40, 50, 75, 100, 250, 500, 750, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000 },
            new int[] { 50, 100, 250, 500, 1000, 1500, 2000, 3000, 4000, 5000, 6000, 7000, 8000, 9000, 10000 }
    };

    int[][] bonusMultipliers = new int[][] {
            new int[] {1, 2, 5, 10},
            new int[] {3, 5, 7, 12},
    };

    int[][] payouts = new int[][] {
            new int[] { 50, 100, 250, 500, 1000 },
            new int[] { 500, 1000, 2500, 5000, 10000 }
    };

    int[] targetScores = new int[] {5000, 7500};
    /**
     * Thirteen steps: four of 100, five of 200, three of 500 and one of 1000.
     */
    int[] rewardSteps = new int[] {100, 100, 100, 100, 200, 200, 200, 200, 200, 500, 500, 500, 1000};

    int[] bonusAmounts = new int[] {100, 200, 500, 1000};
    int[] diceSetSizes = new int[] {3, 4, 5};
}
