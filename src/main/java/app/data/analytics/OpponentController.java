/*
 * Plays the remote opponent's turn at a FarkleTable from throws fetched from the server, pacing
 * each step through onTick. startNetworkTurn requests the throws and queues them as Turn objects;
 * placeDice takes the next one off the queue and lays its dice on the field, and table events
 * (settled, banked, free roll, turn end) set the button state from that turn. onTick waits a
 * per-state delay, confirms the connection with checkNetworkThen, then presses the matching table
 * button or, for SELECT_DICES, picks one die through updateButton. For the local player each event
 * only probes the network, and every onTick state except GAME_OVER is skipped.
 */
package app.data.analytics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import app.ad.util.GameUtils;
import app.data.DiceLayout;
import app.data.DiceSlot;
import app.data.FarkleTable;
import app.data.MultiGame;
import app.data.Player;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Next step the opponent performs; NONE makes onTick idle and reset elapsed, and GAME_OVER locks
 * input and requests a stop.
 */
enum ButtonState {
    GAME_OVER,
    GET_INFO,
    NONE,
    THROW_DICES,
    COLLECT_BTN,
    UNFARKLE_BTN,
    ROLL_BTN,
    X2_BTN,
    SELECT_DICES;
}

/**
 * Holds the queued throws and pacing state for one table; its fields are written both by table
 * callbacks and by server response callbacks.
 */
public class OpponentController implements FarkleTable.TableListener {
    private FarkleTable table;
    /**
     * Throws still to be played, rebuilt by startNetworkTurn; null until the first successful
     * reply.
     */
    private Array<Turn> turns;
    private ButtonState button = ButtonState.NONE;
    /**
     * Seconds the current state must wait before acting, compared with elapsed; onTick assigns it
     * per state right before the comparison.
     */
    float delay = 1;
    /**
     * Consecutive internet errors seen by startNetworkTurn; reset only when a reply yields at
     * least one throw.
     */
    int errorCount = 0;
    /**
     * True while a startNetworkTurn request is pending, so GET_INFO won't send another.
     */
    private boolean waitingForReply = false;
    /**
     * Throw being played, taken from turns by placeDice; updateButton consumes its dices one by
     * one.
     */
    private Turn currentTurn;
    /**
     * Consecutive failed probes in checkNetworkThen; any successful probe resets it.
     */
    int networkErrorCount = 0;
    /**
     * Seconds spent in the current non-NONE state; reset to 0 on NONE and after each action, and
     * set to -2 after a throw.
     */
    float elapsed;

    public OpponentController(FarkleTable table) {
        this.table = table;
    }

    /**
     * Advances SELECT_DICES by one step per call: one scripted die while any remain, otherwise the
     * button for the turn's actions, otherwise collect or throw again. It returns after each die
     * with button still SELECT_DICES, so onTick calls it again after the next delay and dice are
     * picked one at a time.
     */
    private void updateButton() {
        // A farkled throw has nothing to select, so the opponent idles until another event sets a
        // state.
        if (currentTurn == null || currentTurn.farkled) {
            button = ButtonState.NONE;
            return;

        }

        if (currentTurn.dices.size > 0) {
            Turn.Dice dice = currentTurn.dices.first();
            // A die that isn't kept is dropped without touching the table.
            if (dice.selected == false) {
                currentTurn.dices.removeIndex(0);
                return;
            }
            // Selects the first table die with the same face, hasDie() false and a listener; for
            // example a scripted 5 is stored as 4 and matches getFace() 4. If none matches, the
            // die is still removed below.
            for (int i = 0; i < table.dice.size; i++) {
                if (dice.value == table.dice.get(i).getFace() && !table.dice.get(i).hasDie() && table.dice.get(i).listener != null) {
                    table.dice.get(i).listener.onDieChanged(table.dice.get(i).die, true);
                    break;
                }
            }
            currentTurn.dices.removeIndex(0);
            return;
        }
        // Actions are read but not removed; the last ADD_ROLL or X2 in the list sets the button,
        // and UNFARKLE is ignored here.
        if (currentTurn.actions.size > 0) {
            for (int i = 0; i < currentTurn.actions.size; i++) {
                switch (currentTurn.actions.get(i).type) {
                    case UNFARKLE:
                        break;
                    case ADD_ROLL:
                        button = ButtonState.ROLL_BTN;
                        break;
                    case X2:
                        button = ButtonState.X2_BTN;
                        break;
                }
            }
            return;
        }
        // turns no longer holds the current throw, so an empty queue means this was the last throw
        // and the points are collected.
        if (turns.size == 0) {
            button = ButtonState.COLLECT_BTN;
        } else {
            button = ButtonState.THROW_DICES;
        }
    }

    @Override
    public void onTick(final Player player, float delta) {
        // Keeping elapsed at zero while idle makes the next state's delay count from when that
        // state was set.
        if (button == ButtonState.NONE) {
            elapsed = 0;
            return;
        } else {
            elapsed += delta;
        }
        // Each state returns until elapsed reaches its delay, then acts through checkNetworkThen;
        // the state changes only inside the runnable, so a failed probe leaves it in place to
        // retry after another delay.
        switch (button) {
            case GAME_OVER:
                delay = 0;
                // elapsed can still be negative if THROW_DICES left it at -2, so the stop waits
                // until it climbs back to zero.
                if (elapsed < 0) {
                    return;
                }
                button = ButtonState.NONE;
                table.setInputLocked(true);
                table.setStopRequested(true);
                break;
            case GET_INFO:
                // For a remote player this waits 2 s and for no pending request, then asks the
                // server again with the primary player as attacker.
                if (player.type == Player.PlayerType.LOCAL_PLAYER) {
                    return;
                }
                delay = 2;

                if (elapsed < delay) {
                    return;
                }
                if (waitingForReply) {
                    return;
                }
                elapsed = 0;
                button = ButtonState.NONE;
                startNetworkTurn((MultiGame) table.mode, table.primaryPlayer, table.secondaryPlayer);
                break;
            case THROW_DICES:
                if (player.type == Player.PlayerType.LOCAL_PLAYER) {
                    return;
                }
                delay = 1.5f;
                if (elapsed < delay) {
                    return;
                }
                // Starting from -2 instead of 0 means a retry after a failed probe waits 3.5 s,
                // from -2 up to the 1.5 s delay.
                elapsed = -2;
                checkNetworkThen("throw dice", new Runnable() {
                    @Override
                    public void run() {
                        button = ButtonState.NONE;
                        table.hud.clearIcons();
                    }
                });
                break;
            case COLLECT_BTN:
                if (player.type == Player.PlayerType.LOCAL_PLAYER) {
                    return;
                }
                delay = 0.5f;
                if (elapsed < delay) {
                    return;
                }
                elapsed = 0;
                checkNetworkThen("collect", new Runnable() {
                    @Override
                    public void run() {
                        button = ButtonState.NONE;
                        table.onButton(FarkleTable.ButtonAction.BTN_COLLECT);
                    }
                });
                break;
            case UNFARKLE_BTN:
                if (player.type == Player.PlayerType.LOCAL_PLAYER) {
                    return;
                }
                delay = 1.5f;
                if (elapsed < delay) {
                    return;
                }
                elapsed = 0;
                checkNetworkThen("unfarkle", new Runnable() {
                    @Override
                    public void run() {
                        button = ButtonState.NONE;
                        table.onButton(FarkleTable.ButtonAction.BTN_UNFARKLE);
                    }
                });
                break;
            case ROLL_BTN:
                if (player.type == Player.PlayerType.LOCAL_PLAYER) {
                    return;
                }
                delay = 1.5f;
                if (elapsed < delay) {
                    return;
                }
                elapsed = 0;
                checkNetworkThen("roll", new Runnable() {
                    @Override
                    public void run() {
                        button = ButtonState.NONE;
                        table.onButton(FarkleTable.ButtonAction.BTN_6DICES);
                    }
                });
                break;
            case X2_BTN:
                if (player.type == Player.PlayerType.LOCAL_PLAYER) {
                    return;
                }
                delay = 1.5f;
                if (elapsed < delay) {
                    return;
                }
                elapsed = 0;
                checkNetworkThen("x2", new Runnable() {
                    @Override
                    public void run() {
                        button = ButtonState.NONE;
                        table.onButton(FarkleTable.ButtonAction.BTN_X2);
                    }
                });
                break;
            case SELECT_DICES:
                if (player.type == Player.PlayerType.LOCAL_PLAYER) {
                    return;
                }
                // A new random delay between 0.2 and 1.5 s is drawn on every tick, so the
                // threshold changes while waiting.
                delay = GameUtils.randomFloat(0.2f, 1.5f);
                if (elapsed < delay) {
                    return;
                }
                elapsed = 0;
                checkNetworkThen("select dice", new Runnable() {
                    @Override
                    public void run() {
                        updateButton();
                    }
                });
                break;
        }
    }

    /**
     * For a remote player the throws are fetched for the given attacker; for the local player only
     * the connection is probed.
     */
    @Override
    public void onTurnStart(Player player, Player attacker, MultiGame mode) {
        if (player.type == Player.PlayerType.LOCAL_PLAYER) {
            checkNetworkThen("on player changed", null);
            return;
        }
        startNetworkTurn(mode, attacker, player);
    }

    /**
     * Only a farkled remote throw reacts here: the last matching action in the list wins, and
     * UNFARKLE leads to THROW_DICES, or to COLLECT_BTN when no throws remain.
     */
    @Override
    public void onBanked(Player player) {
        if (player.type == Player.PlayerType.LOCAL_PLAYER) {
            checkNetworkThen("on unfarkle", null);
            return;
        }
        if (currentTurn == null || !currentTurn.farkled) {
            return;
        }
        for (int i = 0; i < currentTurn.actions.size; i++) {
            switch (currentTurn.actions.get(i).type) {
                case UNFARKLE:
                    delay = 0;
                    if (turns.size == 0) {
                        button = ButtonState.COLLECT_BTN;
                    } else {
                        button = ButtonState.THROW_DICES;
                    }
                    break;
                case ADD_ROLL:
                    delay = 1;
                    button = ButtonState.ROLL_BTN;
                    break;
                case X2:
                    delay = 1;
                    button = ButtonState.X2_BTN;
                    break;
            }
        }
    }

    /**
     * Once a non-farkled remote throw comes to rest, dice selection starts; a farkled throw leaves
     * the state unchanged.
     */
    @Override
    public void onSettled(Player player) {
        if (player.type == Player.PlayerType.LOCAL_PLAYER) {
            checkNetworkThen("on rest", null);
            return;
        }
        if (currentTurn == null || currentTurn.farkled) {
            return;
        }
        button = ButtonState.SELECT_DICES;
    }

    /**
     * With no actions the opponent throws again while throws remain and collects otherwise; with
     * actions, the last ADD_ROLL or X2 sets the button and UNFARKLE is skipped.
     */
    @Override
    public void onFreeRoll(Player player) {
        if (player.type == Player.PlayerType.LOCAL_PLAYER) {
            checkNetworkThen("on freeroll", null);
            return;
        }
        if (currentTurn == null) {
            return;
        }
        if (currentTurn.actions.size == 0) {
            if (turns.size > 0) {
                button = ButtonState.THROW_DICES;
            } else {
                button = ButtonState.COLLECT_BTN;
            }
        } else {
            for (int i = 0; i < currentTurn.actions.size; i++) {
                switch (currentTurn.actions.get(i).type) {
                    case UNFARKLE:
                        break;
                    case ADD_ROLL:
                        delay = 1;
                        button = ButtonState.ROLL_BTN;
                        break;
                    case X2:
                        delay = 1;
                        button = ButtonState.X2_BTN;
                        break;
                }
            }
        }
    }

    /**
     * Takes the next queued throw as currentTurn and spawns one DiceSlot per scripted die at
     * centre, each flying to a randomly chosen free slot.
     */
    @Override
    public void placeDice(Player player, FarkleTable table, DiceLayout layout, Array<DiceSlot> dices, Pool<DiceSlot> pool, Vector2 centre) {
        if (player.type == Player.PlayerType.LOCAL_PLAYER) {
            checkNetworkThen("on throw", null);
            return;
        }
        // With no queued throws nothing is placed and currentTurn keeps the previous throw.
        if (turns == null || turns.size == 0) return;
        // The turn is removed from the front of the queue, so turns.size counts only the throws still
        // to come.
        currentTurn = turns.removeIndex(0);

        for (int i = 0; i < currentTurn.dices.size; i++) {
            byte d = (byte) currentTurn.dices.get(i).value;
            DiceSlot slot = pool.obtain();
            slot.setUp(table.game, player.diceSkin, d, table);
            slot.setScale(0.1f);
            // pick a random free slot on the field
            int s = GameUtils.getRandom().nextInt(layout.getSlots().size());
            // Retries random indexes until an unoccupied slot turns up, so it ends only while a
            // free slot remains.
            while (table.diceField.getSlots().get(s).occupied) {
                s = GameUtils.getRandom().nextInt(layout.getSlots().size());
            }
            // Marked at once so later dice in this loop skip the slot.
            layout.getSlots().get(s).occupied = true;
            slot.setPosition(centre.x, centre.y);
            // The three actions run at the same time: a 0.28 s move that centres the die on the
            // slot, plus a full turn and growth from 0.1 to full scale over 0.25 s.
            slot.addAction(Actions.moveTo(layout.getSlots().get(s).x - slot.getWidth() / 2, layout.getSlots().get(s).y - slot.getHeight() / 2, 0.28f));
            slot.addAction(Actions.rotateBy(360, 0.25f));
            slot.addAction(Actions.scaleTo(1, 1, 0.25f));
            dices.add(slot);
            table.addActor(slot);
        }
    }

    /**
     * After a remote throw's turn ends, no actions means THROW_DICES and any UNFARKLE means
     * UNFARKLE_BTN; other actions change nothing here. currentTurn is read without a null check,
     * so placeDice must have set it first.
     */
    @Override
    public void onTurnEnd(Player player) {
        if (player.type == Player.PlayerType.LOCAL_PLAYER) {
            checkNetworkThen("on farkle", null);
            return;
        }

        if (currentTurn.actions.size == 0) {
            button = ButtonState.THROW_DICES;
        } else {
            for (int i = 0; i < currentTurn.actions.size; i++) {
                switch (currentTurn.actions.get(i).type) {
                    case UNFARKLE:
                        delay = 1;
                        button = ButtonState.UNFARKLE_BTN;
                        break;
                    case ADD_ROLL:
                        break;
                }
            }
        }
    }

    /**
     * False while a checkNetworkThen probe is pending, so at most one probe is in flight.
     */
    boolean networkReady = true;

    /**
     * Requests the opponent's throws for this attacker and player and rebuilds turns from the
     * reply. Internet errors retry through GET_INFO, 2 s apart, until the twelfth in a row,
     * because errorCount++ compares the old value: errors 1 to 11 see 0 to 10 and pass.
     */
    public void startNetworkTurn(MultiGame m, Player attacker, Player player) {
        waitingForReply = true;
        ServerApi.reportMultiplayerOpponent(m, attacker, player, new ServerClient.ResponseCallback() {
            @Override
            public void onResponse(ServerClient.ServerResponse response) {
                waitingForReply = false;
                if (response.status == ServerClient.ResponseStatus.INTERNET_ERROR) {
                    GameUtils.logDebug("internet error mp. count=" + errorCount);
                    if (errorCount++ > 10) {
                        button = ButtonState.GAME_OVER;
                        return;
                    } else {
                        button = ButtonState.GET_INFO;
                        return;
                    }
                }
                // A reply that serialises to under 3 characters, such as the empty object {} with
                // 2, is treated as invalid.
                if (response.status == ServerClient.ResponseStatus.VALID_SUCCESS &&
                        response.json.toString().length() >= 3) {
                    try {
                        // Cleared before parsing, so an exception partway leaves the throws read
                        // so far queued until a later reply rebuilds the list.
                        if (turns != null) {
                            turns.clear();
                        } else {
                            turns = new Array<Turn>();
                        }
                        JSONObject json = response.json;
                        JSONArray array = json.getJSONArray("throws");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject turn = array.getJSONObject(i);
                            JSONArray dice = turn.getJSONArray("dices");
                            JSONArray action = turn.getJSONArray("power_dice");
                            Array<Turn.Dice> dices = new Array<Turn.Dice>();
                            for (int j = 0; j < dice.length(); j++) {
                                // A select of 1 marks the die as kept; any other value means not
                                // kept.
                                dices.add(new Turn.Dice(dice.getJSONObject(j).getInt("number"), dice.getJSONObject(j).getInt("select") == 1));
                            }
                            Array<Turn.Action> actions = new Array<Turn.Action>();
                            for (int j = 0; j < action.length(); j++) {
                                Turn.Action known = new Turn.Action(action.getJSONObject(j).getInt("order"), action.getJSONObject(j).getString("dice"));
                                // An action the game doesn't know is left out.
                                if (known.type != null) actions.add(known);
                            }
                            turns.add(new Turn(turn.getInt("number"), dices, actions));
                        }
                        // A reply with no throws is retried at once, without waiting or counting
                        // an error; parse errors below do the same.
                        if (turns.size == 0) {
                            GameUtils.logDebug("next try - length array 0");
                            startNetworkTurn((MultiGame) table.mode, table.primaryPlayer, table.secondaryPlayer);
                        } else {
                            // Success resets errorCount and starts the first throw.
                            delay = 1;
                            button = ButtonState.THROW_DICES;
                            errorCount = 0;
                        }
                    } catch (JSONException e) {
                        GameUtils.logDebug("opponent parsing error: " + e.getMessage());
                        GameUtils.logDebug("next try - json");
                        startNetworkTurn((MultiGame) table.mode, table.primaryPlayer, table.secondaryPlayer);
                    }
                } else {
                    GameUtils.logDebug("next try - invalid or null");
                    button = ButtonState.GET_INFO;
                }
            }
        });
    }

    // Probes the server before running the action; stops the game after too many network errors.
    public void checkNetworkThen(final String msg, final Runnable runnable) {
        // While a probe is pending, further calls are dropped rather than queued: onTick states
        // retry on a later tick, but event probes are simply skipped.
        if (!networkReady) {
            GameUtils.logDebug("no answer yet");
            return;
        }
        GameUtils.logDebug("check network: " + msg);
        networkReady = false;
        ServerClient.sendProbe(((MultiGame) table.mode).server, new ServerClient.ResponseCallback() {
            @Override
            public void onResponse(ServerClient.ServerResponse response) {
                networkReady = true;
                if (response.status == ServerClient.ResponseStatus.INTERNET_ERROR) {
                    GameUtils.logDebug("internet error. count=" + networkErrorCount);
                    // Post-increment compares the old count, so the table stops on the 52nd
                    // failure in a row; a failed probe never runs the runnable.
                    if (networkErrorCount++ > 50) {
                        table.setInputLocked(true);
                        table.setStopRequested(true);
                    }
                    return;
                }
                networkErrorCount = 0;
                GameUtils.logDebug("check network passed: " + msg);
                if (runnable != null) runnable.run();

            }
        });
    }
}
