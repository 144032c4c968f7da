/*
 * Part of the stand-in for the game's server (see GameServer): the multiplayer opponent. It plays
 * one turn by the game's own Farkle rules, picking the scoring dice as FarkleTable.evaluateDice
 * marks them and scoring them as ScoreBoard.scoreColumn does (both work on actors on a stage, so
 * the rules are restated here for plain dice counts), and writes it as the "throws" that
 * OpponentController replays.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

final class OpponentBot {
    private OpponentBot() {
    }

    /** Points of one tray row, given as dice counts per face (0 is a one, 5 a six). */
    static int score(int[] counts) {
        int[] countOfCounts = new int[7];
        for (int count : counts) if (count > 0) countOfCounts[count]++;
        int points = 0;
        for (int i = 0; i < 6; i++) {
            int count = counts[i];
            if (count == 1) {
                if (countOfCounts[1] == 6) points = 1500;
                else points += i == 0 ? 100 : i == 4 ? 50 : 0;
            } else if (count > 1) {
                if (count == 2 && countOfCounts[2] < 3) points += i == 0 ? 200 : i == 4 ? 100 : 0;
                if (countOfCounts[count] > 2) return 750;
                if (count > 2) points += (i == 0 ? 1000 : (i + 1) * 100) * (count - 2);
            }
        }
        return points;
    }

    /** The scoring dice of a throw, per face; none at all is a farkle. */
    static int[] scoring(int[] counts) {
        int[] countOfCounts = new int[7];
        for (int count : counts) if (count > 0) countOfCounts[count]++;
        int[] picked = new int[6];
        for (int i = 0; i < 6; i++) {
            int count = counts[i];
            if (count > 0 && (i == 0 || i == 4 || countOfCounts[count] == 6
                    || (countOfCounts[count] > 2 ? count > 1 : count > 2))) picked[i] = count;
        }
        return picked;
    }

    /**
     * One turn of the "bot" side of a multiplayer_opponent request: it keeps every scoring die and
     * throws on until it banks (at 300 or more, when few dice are left, at 1000, at the target or
     * after two farkles in a row) or farkles. Unused power dice: "-F" throws a farkle again, "R"
     * gets six dice when two or fewer are left, "x2" may double the bank.
     */
    static JSONArray turn(JSONObject request, Random random) throws JSONException {
        int target = request.optInt("target"), scores = request.optInt("bot_scores");
        boolean cautious = request.optInt("bot_farkles") >= 2;
        Set<String> powerDice = new HashSet<>();
        JSONObject bot = request.optJSONObject("bot_power_dices");
        JSONArray unused = bot == null || request.optInt("is_power_dices") != 1 ? null : bot.optJSONArray("power_dices");
        for (int i = 0; unused != null && i < unused.length(); i++) powerDice.add(unused.getJSONObject(i).optString("id"));

        JSONArray throwList = new JSONArray();
        int dice = 6, banked = 0, row = 0;
        boolean more = true;
        while (more) {
            int[] faces = new int[dice], counts = new int[6];
            for (int i = 0; i < dice; i++) counts[faces[i] = random.nextInt(6)]++;
            int[] picked = scoring(counts);
            int count = 0;
            for (int p : picked) count += p;
            String power = null;
            if (count == 0) {
                more = powerDice.remove("-F");
                if (more) power = "-F";
            } else {
                row += score(picked);
                int current = banked + row;
                if (count == dice) {
                    banked = current;
                    row = 0;
                    dice = 6;
                } else {
                    dice -= count;
                }
                more = current < 300 || (scores + current < target && !cautious && current < 1000 && dice > 2);
                if (!more && powerDice.contains("x2") && random.nextBoolean()) {
                    power = "x2";
                } else if (more && dice < 3 && powerDice.remove("R")) {
                    power = "R";
                    banked = current;
                    row = 0;
                    dice = 6;
                }
            }
            JSONArray diceList = new JSONArray();
            for (int face : faces) diceList.put(new JSONObject().put("number", face + 1).put("select", picked[face]-- > 0 ? 1 : 0));
            JSONArray actions = new JSONArray();
            if (power != null) actions.put(new JSONObject().put("order", 0).put("dice", power));
            throwList.put(new JSONObject().put("number", throwList.length() + 1).put("dices", diceList).put("power_dice", actions));
        }
        return throwList;
    }
}
