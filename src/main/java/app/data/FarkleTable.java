/*
 * Runs one dice table for one or two players. It throws dice into layout cells, judges each throw
 * and the player's selection, banks or forfeits the turn score, and hands the turn to the other
 * player. Throws come from throwDice, which fills dice from dicePool; act then polls the slots
 * each frame, and setSettled fires the settle callbacks and, after a farkle, the unfarkle popup.
 * Selection changes arrive through onDieChanged, which updates the tray and HUD icons, while
 * onButton carries the player's commands, most of which end in bankDice, finishRoll, cupDice or
 * beginTurn. Every path that ends a throw frees its slots to the pool, removes them from the group
 * and clears dice, because dice, tray, pendingPopup, turnStartTime and currentPlayer are shared by
 * all these paths.
 */
package app.data;

import com.badlogic.gdx.utils.Pool;

import app.ad.FarkleGame;
import app.ad.util.GameUtils;
import app.ad.util.SoundManager;
import app.data.analytics.OpponentController;
import app.screen.BaseScreen;
import app.screen.DicePopup;
import app.screen.GameScreen;
import app.screen.TutorialScreen;
import app.ui.bonus.widget.SpinningIcon;
import app.ui.bonus.widget.TutorialStage.TutorialController;
import app.screen.DicePopup.PopupType;
import app.data.Player.PlayerListener.PlayerAction;

public class FarkleTable extends com.badlogic.gdx.scenes.scene2d.Group implements DiceSlot.SlotListener, SpinningIcon.Callback, com.badlogic.gdx.utils.Disposable {
    /**
     * Verdict of the most recent throw, taken in throwDice after the dice are placed; setSettled
     * reads it once the dice stop to decide whether to offer the unfarkle popup.
     */
    private PopupType lastResult;
    /**
     * The player that the idle hint and the SINGLE and TOURNAMENT turn limit follow.
     */
    public Player primaryPlayer;
    /**
     * May be null, in which case beginTurn keeps the same player current on every turn.
     */
    public Player secondaryPlayer;
    public FarkleGame game;
    /**
     * Set in setStage only for SINGLE mode with a TutorialScreen HUD; when present it may take
     * over dice placement, and it is told when the dice settle.
     */
    public TutorialController tutorialController;
    /**
     * Used as a single point: every generated die starts here before its move action carries it to
     * its layout cell.
     */
    private com.badlogic.gdx.math.Vector2 spawnBounds;
    public com.badlogic.gdx.utils.Array<DiceSlot> dice;

    /**
     * Reuses DiceSlot actors across throws; each slot taken by obtain is returned with free when
     * its throw is discarded or the dice are cleared.
     */
    private final Pool<DiceSlot> dicePool;
    /**
     * The FARKLE or FREE_ROLL popup still awaiting the player; while it is set, the idle hint
     * waits, and BTN_CUP, BTN_COLLECT and BTN_X2 act on it before anything else.
     */
    private DicePopup.PopupRequest pendingPopup;
    /**
     * hudY and hudBaseY start at the same value computed in the constructor; draw uses hudBaseY
     * for the board view's offset from the top and hudY for its height.
     */
    private float hudY = 0;
    private float hudBaseY = 0;
    private com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable skin;
    private com.badlogic.gdx.graphics.g2d.Sprite boardRegion;
    public TableListener listener;
    public TableHud hud;
    /**
     * One-way: once true, setStopRequested never clears it, and onButton refuses every action.
     */
    private boolean stopRequested;
    private boolean inputLocked;
    /**
     * False while thrown dice are still moving; act keeps polling until every slot reports empty,
     * and setSettled reacts only to a change of value.
     */
    private boolean settled;
    private boolean idleHintArmed;
    /**
     * Accumulates on the primary player's settled frames; once it passes five seconds with the
     * hint armed and no popup, act flags every die and disarms the hint until the next throw.
     */
    private float idleTime;
    public GameMode mode;
    public Player currentPlayer;
    public ScoreBoard tray;
    public DiceLayout diceField;
    /**
     * Value of mode.elapsedTime when the current turn or throw started; the MULTI countdown in
     * getTimeLeft measures from it.
     */
    private float turnStartTime;

    /**
     * Selects which dice evaluateDice counts: AFTER_THROW takes every slot and marks the scoring
     * ones, while BEFORE_BANK takes only slots holding a chosen die and marks nothing.
     */
    enum ThrowPhase {
        AFTER_THROW,    // проверка после броска — есть ли фаркл
        BEFORE_BANK     // проверка перед откладыванием — все ли выбранные кости приносят очки
    }

    /**
     * Counts how many dice show each face, then builds a histogram of those counts so a die with a
     * non-scoring face is judged by its group. It scores as a straight when six faces share one
     * count, as three pairs when three or more faces share a count above one, and otherwise only
     * as three of a kind or more. The order of the result checks sets priority: a farkle after a
     * throw, then a selection holding non-scoring dice, then OK when the turn score is positive
     * and there is a selection or no dice at all, else EMPTY.
     */
    private PopupType evaluateDice(ThrowPhase phase) {
        byte[] counts = new byte[6];
        int total = 0;
        for (int i = 0; i < dice.size; i++) {
            DiceSlot slot = dice.get(i);
            if (slot == null) continue;
            if (phase == ThrowPhase.BEFORE_BANK && !slot.hasDie()) continue;
            counts[slot.getFace()]++;
            total++;
        }

        // Worked example: a selection of face indices 1, 1, 1, 3 gives counts[1] = 3 and counts[3]
        // = 1, so countHistogram[3] = 1 and countHistogram[1] = 1. The three index-1 dice score as
        // a triple, the index-3 die scores nothing, and scoringDice is 3 against a total of 4, so
        // the result is WRONG_CHOICE.
        int scoringDice = 0;
        // Seven entries cover counts 0 to 6, so no face may be counted more than six times.
        // getFace() must lie in 0 to 5 for counts.
        byte[] countHistogram = new byte[7];
        for (byte i = 0; i <6; i++) {
            if (counts[i] > 0) countHistogram[counts[i]]++;
        }

        // Example for three pairs: indices 0, 0, 2, 2, 5, 5 give three faces with count 2, so
        // countHistogram[2] = 3; the index-2 and index-5 dice take the "> 2" branch with counts of
        // 2 and score alongside the index-0 dice.
        for (byte i = 0; i < dice.size; i++) {
            DiceSlot slot = dice.get(i);
            if (slot == null) continue;

            // BEFORE_BANK — пропускаем костей которые не выбрал игрок
            if (phase == ThrowPhase.BEFORE_BANK && !slot.hasDie()) continue;

            int idx = slot.getFace();

            if (idx == 0 || idx == 4) {
                // 1 и 5 — всегда засчитываются
                scoringDice++;
                if (phase == ThrowPhase.AFTER_THROW) slot.setMarked(true);
            } else {
                // 2, 3, 4, 6 — засчитываются только в комбинациях
                if (countHistogram[counts[slot.getFace()]] == 6) {
                    // стрит — все шесть значений
                    scoringDice++;
                    if (phase == ThrowPhase.AFTER_THROW) slot.setMarked(true);
                } else if (countHistogram[counts[slot.getFace()]] > 2) {
                    // три пары
                    if (counts[slot.getFace()] > 1) {
                        scoringDice++;
                        if (phase == ThrowPhase.AFTER_THROW) slot.setMarked(true);
                    }
                } else {
                    // иначе нужны три одинаковых и больше
                    if (counts[slot.getFace()] > 2) {
                        scoringDice++;
                        if (phase == ThrowPhase.AFTER_THROW) slot.setMarked(true);
                    }
                }
            }
        }

        // A farkle is reported only after a throw; during selection, a lack of scoring dice falls
        // through to the later checks instead.
        if (phase == ThrowPhase.AFTER_THROW && scoringDice == 0) {
            return PopupType.FARKLE;
        }

        if (scoringDice < total) {
            return PopupType.WRONG_CHOICE;
        }

        // With no dice on the table, dice.size == 0 lets a positive turn score pass as OK with
        // nothing selected; with dice present but none selected, the result is EMPTY.
        if (currentPlayer.turnScore > 0 && (total != 0 || dice.size == 0)) {
            return PopupType.OK;
        }

        return PopupType.EMPTY;
    }

    /**
     * Банкование костей — общая логика для сбора и x2.
     * mode определяет как записывается результат.
     */
    private boolean bankDice(BankMode mode) {
        // A bank needs at least 300 points, counting the score doubled for DOUBLED: with a current
        // score of 200, NORMAL is refused with the NOT_ENOUGN popup, while DOUBLED (400) goes
        // through. On success the roll result is applied, every slot is returned to the pool and
        // removed, and the tray is emptied. Only the non-DOUBLED modes start the next turn here,
        // because BTN_X2 applies its X2 action to the same player before calling beginTurn itself.
        if (currentPlayer.getCurrentScore() < 300 && mode != BankMode.DOUBLED ||
                currentPlayer.getCurrentScore() * 2 < 300 && mode == BankMode.DOUBLED) {
            hud.showPopup(new DicePopup.PopupRequest(PopupType.NOT_ENOUGN));
            return false;
        }

        this.hud.addIcon(TableHud.HudIcon.EMPTY);

        SoundManager.playEffect(SoundManager.bankIndex);
        currentPlayer.applyRollResult(mode);

        tray.setScoreVisible(false);
        for (int i = 0; i < dice.size; i++) {
            dicePool.free(this.dice.get(i));
            this.dice.get(i).remove();
        }
        dice.clear();
        tray.clearColumns();
        if (mode!= BankMode.DOUBLED) {
            beginTurn();
        }
        return true;
    }

    /**
     * Попап фаркла с предложением отменить его (unfarkle).
     */
    private void offerUnfarkle() {
        // The popup's unfarkle option is enabled only in power-dice mode, with power dice left and
        // no earlier unfarkle by this player. The popup is kept in pendingPopup so buttons can
        // reach its dismiss handler, which forfeits the turn with BankMode.FARKLE and moves to the
        // next player.
        DicePopup.PopupRequest popup = pendingPopup = new DicePopup.PopupRequest(PopupType.FARKLE, mode.isPowerDice() && currentPlayer.getDicesAvailable() > 0 && !currentPlayer.unfarkled) {
            @Override
            public void onUnfarkle() {
                // Cleared before onButton so BTN_UNFARKLE finds no pending popup and does not
                // dismiss the dialog a second time.
                pendingPopup = null;
                dialog.dismiss();
                onButton(ButtonAction.BTN_UNFARKLE);
                // Resets turnStartTime so the MULTI countdown starts over for the resumed turn.
                turnStartTime = mode.elapsedTime;
            }

            @Override
            public void dismiss() {
                currentPlayer.applyRollResult(BankMode.FARKLE);
                tray.setScoreVisible(false);
                for (int i = 0; i < dice.size; i++) {
                    FarkleTable.this.dicePool.free(FarkleTable.this.dice.get(i));
                    FarkleTable.this.dice.get(i).remove();
                }
                dice.clear();
                tray.clearColumns();
                // beginTurn runs while pendingPopup is still set, so it also calls this dialog's
                // dismiss before the lines below clear it.
                beginTurn();
                dialog.dismiss();
                pendingPopup = null;
            }
        };
        this.hud.showPopup(popup);
        // The listener hears of the turn end as soon as the popup is shown, before the player
        // chooses between unfarkle and forfeit.
        if (listener != null) listener.onTurnEnd(currentPlayer);
    }

    /**
     * Завершает бросок — решает что делать дальше.
     * isFroll — если true, дополнительный бросок за power dice, сразу завершаем;
     * если false — все кости выбраны, показываем попап свободного броска.
     */
    private void finishRoll(boolean isFroll) {
        // Both branches end the throw the same way: currentPlayer.endTurn, then the tray, the
        // slots and the HUD icons are cleared and the timer is restarted. The free-roll branch
        // only defers that work to the popup's dismiss handler and tells the listener. Neither
        // branch calls beginTurn, so currentPlayer is left unchanged.
        if (isFroll) {
            // Выбрал 6 дайсов
            currentPlayer.endTurn();
            tray.clearColumns();
            tray.setScoreVisible(false);
            for (int i = 0; i < dice.size; i++) {
                dicePool.free(this.dice.get(i));
                this.dice.get(i).remove();
            }
            dice.clear();
            this.hud.clearIcons();
            turnStartTime = mode.elapsedTime;
        } else {
            // Свободный бросок — ждём действие
            pendingPopup = new DicePopup.PopupRequest(PopupType.FREE_ROLL) {
                @Override
                public void dismiss() {
                    currentPlayer.endTurn();
                    tray.clearColumns();
                    tray.setScoreVisible(false);
                    for (int i = 0; i < dice.size; i++) {
                        FarkleTable.this.dicePool.free(FarkleTable.this.dice.get(i));
                        FarkleTable.this.dice.get(i).remove();
                    }
                    dice.clear();
                    dialog.dismiss();
                    pendingPopup = null;
                    hud.clearIcons();
                    turnStartTime = mode.elapsedTime;
                }
            };
            this.hud.showPopup(pendingPopup);
            if (listener != null) listener.onFreeRoll(currentPlayer);
        }
    }

    // ── Действия игрока ──────────────────────────────────────────────────────

    /**
     * Все действия игрока.
     * Каждое действие:
     * 1. Прячет старый попап если есть
     * 2. Проверяет условия
     * 3. Применяет действие к Player через PlayerAction
     * 4. Уведомляет listener
     */
    public boolean onButton(ButtonAction action) {
        // Refuses every action once a stop is requested. Each case returns true only when its
        // action took effect; a refused action shows a popup with the evaluateDice result or a
        // specific reason and returns false.
        if (isStopRequested()) return false;
        switch (action) {

            // ── Забрать ──────────────────────────────────────────────────────
            case BTN_COLLECT:
                // Only the dialog is closed here, unless a farkle is pending: its dismiss() handler
                // forfeits the turn, as the cup does.
                if (pendingPopup != null) {
                    if (pendingPopup.type == PopupType.FARKLE) {
                        pendingPopup.dismiss();
                        return false;
                    }
                    // A FREE_ROLL popup is closed through its dialog only, so its dismiss handler,
                    // which would end the throw, does not run.
                    pendingPopup.dialog.dismiss();
                    pendingPopup = null;
                }

                PopupType result = evaluateDice(ThrowPhase.BEFORE_BANK);
                if (result!= PopupType.OK) {
                    this.hud.showPopup(new DicePopup.PopupRequest(result, mode.isPowerDice() && currentPlayer.getDicesAvailable() > 0));
                    return false;
                }
                return bankDice(BankMode.NORMAL);
                // ── x2 ───────────────────────────────────────────────────────────
            case BTN_X2:
                if (pendingPopup != null) {
                    if (pendingPopup.type == PopupType.FARKLE) {
                        pendingPopup.dismiss();
                        return false;
                    }
                    pendingPopup.dialog.dismiss();
                    pendingPopup = null;
                }

                PopupType x2result = evaluateDice(ThrowPhase.BEFORE_BANK);
                if (x2result != PopupType.OK) {
                    this.hud.showPopup(new DicePopup.PopupRequest(x2result, mode.isPowerDice() &&  currentPlayer.getDicesAvailable() > 0));
                    return false;
                }

                // Power dice are required for x2; the check comes after the selection passes and
                // before bankDice changes anything.
                if (currentPlayer.getDicesAvailable() <= 0) {
                    this.hud.showPopup(new DicePopup.PopupRequest(PopupType.NO_POWERDICES));
                    return false;
                }

                boolean banked = bankDice(BankMode.DOUBLED);
                if (banked) {
                    // Applied after a successful bank and before beginTurn, so the X2 action and
                    // these icons go to the player who banked.
                    currentPlayer.applyAction(PlayerAction.X2);
                    this.hud.addIcon(TableHud.HudIcon.NOT_X2);
                    if (currentPlayer.getDicesAvailable() <= 0 && mode.isPowerDice()) {
                        this.hud.addIcon(TableHud.HudIcon.NOT_ROLL);
                    }
                    beginTurn();
                }
                return banked;

            // ── 6 костей ─────────────────────────────────────────────────────
            case BTN_6DICES:
                // The selection is confirmed before any power die is spent on the extra roll.
                PopupType resultRoll = evaluateDice(ThrowPhase.BEFORE_BANK);
                if (resultRoll != PopupType.OK) {
                    this.hud.showPopup(new DicePopup.PopupRequest(resultRoll, mode.isPowerDice() && currentPlayer.getDicesAvailable() > 0));
                    return false;
                }

                if (currentPlayer.getDicesAvailable() <= 0) {
                    this.hud.showPopup(new DicePopup.PopupRequest(PopupType.NO_POWERDICES));
                    return false;
                }

                // A pending free roll is taken by this roll.
                if (pendingPopup != null) {
                    pendingPopup.dialog.dismiss();
                    pendingPopup = null;
                }
                // ADD_ROLL is applied before finishRoll(true) ends the throw and clears the dice;
                // NOT_ROLL is then removed and added again, and NOT_X2 joins it when no power dice
                // remain.
                currentPlayer.applyAction(PlayerAction.ADD_ROLL);
                finishRoll(true);
                this.hud.removeIcon(TableHud.HudIcon.NOT_ROLL);
                this.hud.addIcon(TableHud.HudIcon.NOT_ROLL);
                if (currentPlayer.getDicesAvailable() <= 0 && mode.isPowerDice()) {
                    this.hud.addIcon(TableHud.HudIcon.NOT_X2);
                }
                return true;

            // ── Отменить фаркл ───────────────────────────────────────────────
            case BTN_UNFARKLE:
                if (pendingPopup != null) {
                    pendingPopup.dialog.dismiss();
                    pendingPopup = null;
                }
                // Clears the farkled dice and steps the roll counter back by one, so the next
                // cupDice increment returns it to the farkled roll's index. The icons then follow
                // the same 300-point rules as onDieChanged, with ROLL shown only when the tray
                // column for the current roll still holds dice.
                tray.setScoreVisible(false);
                for (int i = 0; i < dice.size; i++) {
                    dicePool.free(this.dice.get(i));
                    this.dice.get(i).remove();
                }
                dice.clear();
                currentPlayer.decrementRollCounter();
                currentPlayer.applyAction(PlayerAction.UNFARKLE);
                SoundManager.playTrack(SoundManager.unfarkleIndex);
                if (currentPlayer.getCurrentScore() >= 300) {
                    this.hud.addIcon(TableHud.HudIcon.COLLECT);
                }
                if (currentPlayer.getDicesAvailable() > 0 && mode.isPowerDice()) {
                    if(currentPlayer.getCurrentScore() * 2 >= 300) {
                        this.hud.addIcon(TableHud.HudIcon.X2);
                    }
                    if (currentPlayer.getRollCounter() >=0 && tray.getColumnCount(currentPlayer.getRollCounter()) > 0) {
                        this.hud.addIcon(TableHud.HudIcon.ROLL);
                    }
                } else {
                    this.hud.addIcon(TableHud.HudIcon.NOT_X2);
                    this.hud.addIcon(TableHud.HudIcon.NOT_ROLL);
                }
                // Within this class, onBanked is fired only here.
                if (listener != null) listener.onBanked(currentPlayer);
                return true;
            // ── Встряхнуть стакан ────────────────────────────────────────────
            case BTN_CUP:
                // With a popup pending, the cup press acts as its dismiss: a FARKLE popup forfeits
                // the turn and a FREE_ROLL popup ends the throw, and no shake happens on this
                // press.
                if (pendingPopup != null) {
                    pendingPopup.dismiss();
                    return false;
                }
                PopupType cupResult = evaluateDice(ThrowPhase.BEFORE_BANK);
                // An empty table, before the first throw or after a bank, always allows a shake;
                // otherwise the selection must be OK.
                if (dice.size == 0 || cupResult == PopupType.OK) {
                    cupDice();
                    return true;
                } else {
                    this.hud.showPopup(new DicePopup.PopupRequest(cupResult,
                            mode.isPowerDice() && currentPlayer.getDicesAvailable() > 0));

                }
            return false;

            // ── ESC ──────────────────────────────────────────────────────────
            case BTN_ESC:
            default:
                break;
        }
        return false;
    }

    /**
     * Checks the end-of-game condition against the player whose turn is ending, then hands the
     * turn over: the first call picks primaryPlayer, and later calls alternate when a secondary
     * player exists. The new player's score listeners get a reset to 0 and the HUD is prepared.
     * onTurnStart receives mode cast to MultiGame, so any table with a listener needs a MultiGame
     * mode.
     */
    public Player beginTurn() {

        if (currentPlayer != null) {
            switch (mode.type) {
                case SINGLE:
                    // SINGLE and TOURNAMENT stop once the primary player's turn number reaches 10;
                    // MULTI stops when the outgoing player's total reaches the mode's threshold. A
                    // stop found here stays set.
                    setStopRequested(primaryPlayer.getTurnNumber() >= 10);
                    break;
                case MULTI:
                    setStopRequested(currentPlayer.getTotalScore() >= ((MultiGame) mode).threshold);
                    break;
                case TOURNAMENT:
                    setStopRequested(primaryPlayer.getTurnNumber() >= 10);
                    break;
            }
        }

        if (currentPlayer == null) {
            currentPlayer = primaryPlayer;
        } else if (secondaryPlayer != null) {
            currentPlayer.setActive(false);
            if (currentPlayer.equals(primaryPlayer))
                currentPlayer = secondaryPlayer;
            else
                currentPlayer = primaryPlayer;
        }
        currentPlayer.setActive(true);
        for (int i = 0; i < currentPlayer.listeners.size; i++) {
            currentPlayer.listeners.get(i).onScoreChanged(currentPlayer, currentPlayer.getTurnNumber(), 0);
        }
        // In power-dice mode, one icon of each pair is removed, depending on whether this player
        // has already doubled or added a roll.
        if (mode.isPowerDice()) {
            this.hud.removeIcon(currentPlayer.doubled ? TableHud.HudIcon.NOT_X2 : TableHud.HudIcon.X2);
            this.hud.removeIcon(currentPlayer.addedRoll ? TableHud.HudIcon.NOT_ROLL : TableHud.HudIcon.ROLL);
        }
        this.hud.addIcon(TableHud.HudIcon.EMPTY);
        if (listener != null)
            listener.onTurnStart(currentPlayer, this.primaryPlayer, (MultiGame) mode);
        // Only the dialog is closed; pendingPopup itself is left as it was.
        if (pendingPopup != null) pendingPopup.dialog.dismiss();
        turnStartTime = mode.elapsedTime;
        // Whether it is the opponent's turn is judged by player type, not by seat.
        this.hud.setOpponentTurn(currentPlayer.type!= Player.PlayerType.LOCAL_PLAYER);
        this.hud.setCup(currentPlayer.cup);
        return currentPlayer;
    }

    // ── Игровой цикл ─────────────────────────────────────────────────────────

    /**
     * Каждый кадр.
     * Следит за состоянием костей и анимациями.
     */
    @Override
    public void act(float delta) {
        // Until the dice settle, each frame only polls them and returns, so the idle hint,
        // opponent ticks and timers all wait for the throw to stop. Before the first throw dice is
        // empty, so the first frame settles at once without firing the settle callbacks.
        super.act(delta);
        if (!isSettled()) {
            // Кости ещё двигаются?
            boolean allSettled = true;
            for (int i = 0; i < dice.size; i++) {
                if (!dice.get(i).isEmpty()) {
                    allSettled = false;
                    break;
                }
            }
            setSettled(allSettled);
            return;
        }

        // On the primary player's turn only the idle hint runs; on the other player's turn the
        // listener, if any, is ticked each settled frame.
        if (currentPlayer.equals(primaryPlayer)) {
            // Idle подсветка — если игрок долго думает
            idleTime += delta;
            if (idleTime > 5.0f && idleHintArmed) {
                if (pendingPopup == null) {
                    idleHintArmed = false;
                    for (int i = 0; i < dice.size; i++) {
                        dice.get(i).setFlagged(true);
                    }
                }
            }

        } else if (listener != null) {
            listener.onTick(currentPlayer, delta);
        }

        // Проверяем таймер
        switch (mode.type) {
            case MULTI:
                // When the MULTI countdown runs out, the turn is forfeited as with a dismissed
                // farkle: the popup is closed, BankMode.FARKLE is applied, the dice are cleared
                // and beginTurn restarts the countdown for the next player.
                if (getTimeLeft() <= 0) {
                    if (pendingPopup != null) {
                        pendingPopup.dialog.dismiss();
                        pendingPopup = null;
                    }
                    currentPlayer.applyRollResult(BankMode.FARKLE);
                    tray.setScoreVisible(false);
                    for (int i = 0; i < dice.size; i++) {
                        dicePool.free(this.dice.get(i));
                        this.dice.get(i).remove();
                    }
                    dice.clear();
                    tray.clearColumns();
                    beginTurn();
                }
                break;
            case TOURNAMENT:
                // The TOURNAMENT clock runs from the table's creation; running out only requests a
                // stop, which blocks further buttons. SINGLE has no time limit here.
                if (getTimeLeft() <= 0) setStopRequested(true);
                break;
        }
    }

    // ── Геттеры ──────────────────────────────────────────────────────────────

    public float getHudY() {
        return hudY;
    }

    /**
     * The result is never below 0. For example, in MULTI with mode.elapsedTime at 12 and turnStartTime
     * at 5, 20.5 − 7 = 13.5 s are left.
     */
    public double getTimeLeft() {
        // Многопользовательская 20.5 сек, остальные 180.5
        return mode.type == GameMode.Mode.MULTI
                ? Math.max(20.5f - (mode.elapsedTime - turnStartTime), 0)
                : Math.max(180.5f - mode.elapsedTime, 0);
    }

    public Player getPrimaryPlayer() {
        return primaryPlayer;
    }

    public Player getSecondaryPlayer() {
        return secondaryPlayer;
    }

    // ── Ғәмәлләр ─────────────────────────────────────────────────────────────

    public void cupDice() {
        // Clearing happens only when the roll counter is not negative. Each slot holding a chosen
        // die lowers diceLeft by one, so the next throw rolls only the remaining dice, and all
        // slots go back to the pool.
        if (currentPlayer.getRollCounter() >=0) {
            tray.setScoreVisible(false);
            for (int i = 0; i < dice.size; i++) {
                if (i >= dice.size) break;
                if (dice.get(i).hasDie()) {
                    currentPlayer.setDiceLeft(currentPlayer.getDiceLeft() - 1);
                }
                dicePool.free(this.dice.get(i));
                this.dice.get(i).remove();
            }
            dice.clear();
            turnStartTime = mode.elapsedTime;
        }
        this.hud.addIcon(TableHud.HudIcon.EMPTY);
        currentPlayer.incrementRollCounter();
        // Picks the shake sound by dice left, divided by 2: 6 dice give index 3 and 1 die gives
        // index 0, capped at the array's last index.
        SoundManager.playTrack(SoundManager.shakeIndices[Math.min(currentPlayer.getDiceLeft() / 2, SoundManager.shakeIndices.length-1)]);
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    /** Полная очистка ресурсов */
    @Override
    public void dispose() {
        // Drops the table's references; act, draw and the button handlers must not run afterwards,
        // since dice, tray and hud are then null.
        dice.clear();
        diceField.getSlots().clear();
        tray.dispose();
        dice = null;
        diceField = null;
        tray = null;
        listener = null;
        tutorialController = null;
        hud = null;
        pendingPopup = null;
    }

    public boolean isSettled() {
        return this.settled;
    }

    public boolean isInputLocked() {
        return inputLocked;
    }

    /**
     * A non-local player's dice are placed by the listener; otherwise the tutorial controller may
     * place them, and only when neither does is a random throw generated here. Each die gets a
     * random face and a random free layout cell, found by retrying until an unoccupied cell turns
     * up, so the layout needs at least as many cells as there are dice left.
     */
    @Override
    public void throwDice() {
        diceField.clearOccupancy();

        if (listener != null && currentPlayer.type != Player.PlayerType.LOCAL_PLAYER) {
            listener.placeDice(currentPlayer, this, diceField, dice, dicePool, spawnBounds);
        } else if (tutorialController == null || !tutorialController.placeDice(currentPlayer, this, diceField, dice, dicePool, spawnBounds)) {
            int count = 0;
            // При 4–6 костях с некоторым шансом перебрасываем выпавший фаркл (не больше двух бросков)
            float startScale;
            // Whether to retry is decided before each throw from the dice left, using the
            // GameUtils.rollChance chances for 4, 5 or 6 dice; with 3 or fewer dice no retry is
            // made. Example: with 6 dice and the chance won, a first throw with no scoring dice is
            // replaced, and the second is kept even if it farkles.
            while (true) {
                startScale = 0.1f;
                count++;
                boolean rethrowFarkle = false;
                if(currentPlayer.getDiceLeft() == 4) rethrowFarkle = GameUtils.rollChance(GameUtils.RandomChance.RANDOM_12);
                else if(currentPlayer.getDiceLeft() == 5) rethrowFarkle = GameUtils.rollChance(GameUtils.RandomChance.RANDOM_25);
                else if (currentPlayer.getDiceLeft() == 6) rethrowFarkle = GameUtils.rollChance(GameUtils.RandomChance.RANDOM_50);
                // Slots of a discarded throw are handed back to dicePool. addActor is called only for
                // the final throw's slots, after the loop.
                for (int i = 0; i < dice.size; i++) {
                    dicePool.free(this.dice.get(i));
                }
                dice.clear();
                diceField.clearOccupancy();
                for (int i = 0; i < currentPlayer.getDiceLeft(); i++) {
                    byte face = (byte) GameUtils.getRandom().nextInt(6);
                    DiceSlot slot = dicePool.obtain();
                    slot.setUp(game, currentPlayer.diceSkin, face, this);
                    slot.setScale(startScale);
                    int slotIdx = GameUtils.getRandom().nextInt(diceField.getSlots().size());
                    while (diceField.getSlots().get(slotIdx).occupied) {
                        slotIdx = GameUtils.getRandom().nextInt(diceField.getSlots().size());
                    }
                    diceField.getSlots().get(slotIdx).occupied = true;

                    slot.setPosition(spawnBounds.x, spawnBounds.y);
                    // Each die flies from the spawn point to centre on its cell in 0.28 s, while
                    // spinning a full turn and growing from 0.1 to full scale in 0.25 s.
                    slot.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(diceField.getSlots().get(slotIdx).x - slot.getWidth() / 2, diceField.getSlots().get(slotIdx).y - slot.getHeight() / 2, 0.28f));
                    slot.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy(360, 0.25f));
                    slot.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1, 1, 0.25f));
                    this.dice.add(slot);
                }

                if (count >= 2 || !rethrowFarkle || evaluateDice(ThrowPhase.AFTER_THROW) != PopupType.FARKLE) {
                    break;
                }
            }

            // Only the kept throw's slots are added to the group, so a discarded throw is never
            // drawn.
            for (int i = 0; i < this.dice.size; i++) {
                addActor(this.dice.get(i));
            }
        }
        // Picks the roll sound by dice left, divided by 2, capped at the array's last index.
        SoundManager.playTrack(SoundManager.diceRollIndices[Math.min(currentPlayer.getDiceLeft() / 2, SoundManager.diceRollIndices.length - 1)]);
        // Evaluated again on every path, including dice placed by placeDice or tutorialController. This
        // marks the scoring dice and decides whether a farkle popup comes on settle.
        lastResult = evaluateDice(ThrowPhase.AFTER_THROW);
        // Setting false lets act watch the new dice until they stop.
        setSettled(false);
        // A new throw restarts the idle clock and re-arms the hint.
        idleTime = 0f;
        idleHintArmed = true;
    }

    /**
     * The logical OR makes the flag one-way: passing false never clears a requested stop.
     */
    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = this.stopRequested || stopRequested;
    }

    /**
     * Returns this so the call can be chained.
     */
    public FarkleTable setIdleHintArmed(boolean idleHintArmed) {
        this.idleHintArmed = idleHintArmed;
        return this;
    }

    /**
     * The background fills the whole design area with parentAlpha as its alpha, drawn with
     * blending off while the tray is shown. The board view is then drawn with its bottom edge
     * hudBaseY below the group's top, and hudY tall. The batch colour is restored before
     * super.draw, so the children draw with the colour the batch had on entry.
     */
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float parentAlpha) {
        if (!tray.hidden) {
            batch.disableBlending();
        }
        float oldColor = batch.getPackedColor();
        batch.setColor(1.0f, 1.0f, 1.0f, parentAlpha);
        batch.draw(boardRegion, 0.0f, 0.0f, BaseScreen.DESIGN_WIDTH, BaseScreen.DESIGN_HEIGHT);
        if (!tray.hidden) {
            batch.enableBlending();
        }
        // x is getX() plus 1% of getWidth(), and the passed extent is 98% of getWidth(). For an getWidth() of 1000
        // that is an offset of 10 and an extent of 980.
        float x = getX() + ((getWidth() - (getWidth() * 0.98f)) / 2);
        float y = getY() + (getHeight() - hudBaseY);
        game.assets.boardView.draw(batch, x, y, getWidth()*0.98f, hudY);
        batch.setPackedColor(oldColor);
        super.draw(batch, parentAlpha);
    }

    /**
     * TutorialController takes the stage, which the constructor does not have, so it is created
     * here, only in SINGLE mode with a TutorialScreen HUD, and added as a listener on the primary
     * player.
     */
    @Override
    protected void setStage(com.badlogic.gdx.scenes.scene2d.Stage to) {
        super.setStage(to);
        if (mode.type== GameMode.Mode.SINGLE && this.hud instanceof TutorialScreen) {
            tutorialController = new TutorialController(game, to);
            primaryPlayer.addListener(tutorialController);
        }
    }

    public void setPrimaryPlayer(Player primaryPlayer) {
        this.primaryPlayer = primaryPlayer;
    }

    public void setSecondaryPlayer(Player secondaryPlayer) {
        this.secondaryPlayer = secondaryPlayer;
    }

    /**
     * Acts only when the value changes. Becoming settled with dice on the table fires
     * listener.onSettled and the tutorial's onTurnEnd, then the unfarkle popup if the throw was a
     * farkle, so the farkle popup waits for the dice to stop.
     */
    public void setSettled(boolean settled) {
        if (!isSettled() == settled) {
            this.settled = settled;
            if (isSettled() && dice.size > 0) {
                if (listener != null) listener.onSettled(currentPlayer);
                if (tutorialController != null) tutorialController.onTurnEnd(currentPlayer);
                if (lastResult == PopupType.FARKLE) offerUnfarkle();
            }
        }
    }

    public void setInputLocked(boolean inputLocked) {
        this.inputLocked = inputLocked;
    }

    /**
     * Keeps the tray column for the current roll in step with the selection, sets the turn score
     * from the tray total, then re-judges the selection to set the HUD icons. Example: a current
     * score of 150 shows NOT_COLLECT, and with power dice left also X2, since 150 doubled is 300.
     * Selecting a die so that the column holds as many dice as were thrown opens the free-roll
     * popup.
     */
    @Override
    public void onDieChanged(Die die, boolean selected) {
        // Raises a negative roll counter so the first selection of a turn is filed under a tray
        // column index that is not negative.
        if (currentPlayer.getRollCounter() < 0) currentPlayer.incrementRollCounter();
        if (selected) {
            tray.addDie(die, currentPlayer.getRollCounter());
            SoundManager.playEffect(SoundManager.selectDiceIndex);
        } else {
            tray.clearDie(die, currentPlayer.getRollCounter());
            SoundManager.playEffect(SoundManager.unselectDiceIndex);
        }

        tray.setScoreVisible(true);
        tray.scoreColumn(currentPlayer.getRollCounter());
        currentPlayer.setTurnScore(tray.getTotal());
        PopupType result = evaluateDice(ThrowPhase.BEFORE_BANK);
        if (result == PopupType.OK) {
            if (currentPlayer.getCurrentScore() >= 300) {
                this.hud.addIcon(TableHud.HudIcon.COLLECT);
            } else {
                this.hud.addIcon(TableHud.HudIcon.NOT_COLLECT);
            }
            if (currentPlayer.getDicesAvailable() > 0 && mode.isPowerDice()) {
                if (currentPlayer.getCurrentScore() * 2 >= 300) {
                    this.hud.addIcon(TableHud.HudIcon.X2);
                } else {
                    this.hud.addIcon(TableHud.HudIcon.NOT_X2);
                }
                if (tray.getColumnCount(currentPlayer.getRollCounter()) > 0) {
                    this.hud.addIcon(TableHud.HudIcon.ROLL);
                } else {
                    this.hud.addIcon(TableHud.HudIcon.NOT_ROLL);
                }
            }

            if (selected && tray.getColumnCount(currentPlayer.getRollCounter()) == dice.size) {
                finishRoll(false);
            }
        } else {
            this.hud.addIcon(TableHud.HudIcon.EMPTY);
        }
    }

    /**
     * Tells applyRollResult how to record the turn: FARKLE for a forfeit (a dismissed farkle popup
     * or a MULTI timeout), NORMAL for collect and DOUBLED for x2, where bankDice leaves the turn
     * change to its caller.
     */
    public enum BankMode {
        FARKLE,
        NORMAL,
        DOUBLED
    }

    /**
     * Commands taken by onButton; BTN_ESC changes nothing and returns false.
     */
    public enum ButtonAction {
        BTN_X2,
        BTN_UNFARKLE,
        BTN_6DICES,
        BTN_COLLECT,
        BTN_CUP,
        BTN_ESC
    }

    /**
     * Receives table events and can place dice for a non-local player; in MULTI the constructor
     * installs an OpponentController. onTick arrives on settled frames of the other player's turn,
     * onTurnEnd after a farkle popup, onFreeRoll with a free roll, onSettled when dice come to
     * rest and onTurnStart on every beginTurn.
     */
    public interface TableListener {

        void onTick(Player player, float delta);

        void onTurnStart(Player player, Player primaryPlayer, MultiGame multiGame);

        void onBanked(Player player);

        void onSettled(Player player);

        void onFreeRoll(Player player);

        void placeDice(Player player, FarkleTable table, DiceLayout diceLayout, com.badlogic.gdx.utils.Array<DiceSlot> dice, Pool<DiceSlot> dicePool, com.badlogic.gdx.math.Vector2 spawnBounds);

        void onTurnEnd(Player player);
    }

    /**
     * The HUD the table reports to: addIcon and removeIcon adjust the action icons, showPopup
     * shows DicePopup requests, and getGame supplies the FarkleGame whose assets the table draws.
     */
    public interface TableHud {
        public enum HudIcon {
            EMPTY,
            X2,
            ROLL,
            ALL,
            NOT_X2,
            NOT_ROLL,
            COLLECT,
            NOT_COLLECT};

        void clearIcons();

        void addIcon(HudIcon hudIcon);

        void setOpponentTurn(boolean visible);

        void showPopup(DicePopup.PopupRequest popupRequest);

        void setCup(int score);

        void removeIcon(HudIcon hudIcon);

        FarkleGame getGame();

    }

    /**
     * In MULTI, the constructor starts with the other player current, so beginTurn's swap gives
     * the turn to whichever player was already active; with neither active, beginTurn starts with
     * primaryPlayer. beginTurn runs before tray, diceField and dice exist, and the clock and
     * turnStartTime are zeroed after it so the first turn's timer starts from 0.
     */
    public FarkleTable(TableHud hud, GameMode mode, Player p1, Player p2, float bankY) {
        setBounds(0, 0, BaseScreen.DESIGN_WIDTH, BaseScreen.DESIGN_HEIGHT-bankY);
        this.mode = mode;
        this.hud = hud;
        this.game = hud.getGame();
        // The design height less the glass plate, the inset and, when a bottom banner is shown,
        // the banner height.
        hudY = hudBaseY = BaseScreen.DESIGN_HEIGHT-game.assets.gamescreenGlassPlate.getHeight()-BaseScreen.insetOffset -(GameScreen.bottomBanner?BaseScreen.bannerHeight:0f);

        this.skin = game.assets.boardView;
        boardRegion = game.assets.gamescreenBg;
        setPrimaryPlayer(p1);
        setSecondaryPlayer(p2);
        if (mode.type == GameMode.Mode.MULTI) {
            this.listener = new OpponentController(this);
            if (p1.isActive()) {
                currentPlayer = p2;
            } else if (p2.isActive()) {
                currentPlayer = p1;
            }
        }

        beginTurn();

        mode.elapsedTime = 0;
        turnStartTime = 0;
        com.badlogic.gdx.graphics.g2d.Sprite trayBackground = game.assets.diceOnBoard;

        // The tray sits one sixteenth of the design width in from the right edge, and one
        // thirty-second of the design height above the board view's bottom edge.
        tray = new ScoreBoard(BaseScreen.DESIGN_WIDTH - trayBackground.getWidth() - BaseScreen.DESIGN_WIDTH / 16, BaseScreen.DESIGN_HEIGHT - bankY - this.getHudY() + (BaseScreen.DESIGN_HEIGHT / 32), game, trayBackground);
        // The die size is 90% of the first die sprite's width; DiceLayout gets that size, 1.3
        // times it, and the group height less 4.4 die sizes.
        float dieSize = game.assets.diceSets[0][0].getWidth()*0.9f;
        diceField = new DiceLayout(dieSize, dieSize * 1.3f, BaseScreen.DESIGN_HEIGHT - bankY - dieSize*4.4f);
        // Example: for a design size of 720 by 1280, dice spawn at 576, 1024.
        spawnBounds = new com.badlogic.gdx.math.Vector2(BaseScreen.DESIGN_WIDTH * 0.8f, BaseScreen.DESIGN_HEIGHT * 0.8f);
        dice = new com.badlogic.gdx.utils.Array<>();
        dicePool = new Pool<DiceSlot>() {
            @Override
            protected DiceSlot newObject() {
                return new DiceSlot();
            }
        };
        // Only the tray is added now; dice slots join the group in throwDice.
        addActor(tray);
    }
}
