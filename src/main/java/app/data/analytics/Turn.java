/*
 * Holds one scripted opponent throw parsed from the server: its dice, with whether each is kept,
 * and its power actions. The constructor shuffles the dice in place and derives the flag fields
 * once, so later changes to the arrays don't update the flags.
 */
package app.data.analytics;

import com.badlogic.gdx.utils.Array;

import app.data.Player;

public class Turn {
    public int number;
    public Array<Dice> dices;
    public Array<Action> actions;

    public boolean hotDice;
    public boolean farkled;
    public boolean hasAddRoll;
    public boolean hasX2;
    public boolean hasUnfarkle;

    public Turn(int number, Array<Dice> dice, Array<Action> actions) {
        this.number = number;
        this.dices = dice;
        // Shuffling reorders the caller's array, so dice are played in random order rather than as
        // sent.
        dices.shuffle();
        this.actions = actions;
        for (int i = 0; i < actions.size; i++) {
            switch (actions.get(i).type) {
                case UNFARKLE: hasUnfarkle = true; break;
                case ADD_ROLL: hasAddRoll = true; break;
                case X2: hasX2 =true; break;
            }
        }
        // farkled when no die is kept and hotDice when exactly six are; for example 2 kept of 6
        // sets neither.
        int selectCount = 0;
        for (int i = 0; i < dice.size; i++) {
            if (dice.get(i).selected) {
                selectCount++;
            }
        }
        farkled = selectCount == 0;
        hotDice = selectCount == 6;
    }

    public static class Dice {
        public int value;
        public boolean selected;

        /**
         * Stores the die number minus one, e.g. a 3 is kept as 2, to match DiceSlot.getFace.
         */
        public Dice(int number, boolean selected) {
            this.value = number - 1;
            this.selected = selected;
        }
    }

    /**
     * Maps the server's code to a PlayerAction: x2, -F and R; any other string leaves type null.
     */
    public static class Action {
        public Player.PlayerListener.PlayerAction type;
        public int order;

        public Action(int order, String type) {
            this.order = order;
            if (type.equals("x2")) {
                this.type = Player.PlayerListener.PlayerAction.X2;
            } else if (type.equals("-F")) {
                this.type = Player.PlayerListener.PlayerAction.UNFARKLE;
            } else if (type.equals("R")) {
                this.type = Player.PlayerListener.PlayerAction.ADD_ROLL;
            }
        }
    }
}
