package app.screen;

import app.ad.FarkleGame;
import app.data.SingleGame;
import app.data.Wallet;
import app.data.analytics.ServerApi;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.ui.bonus.widget.GoalCard;
import app.ui.bonus.widget.ValueSelector;
import app.ui.bonus.widget.ZonePanel;
import app.ad.util.GamePrefs;
import app.ad.util.SoundManager;
import com.badlogic.gdx.graphics.g2d.a;
import com.badlogic.gdx.graphics.g2d.k_2;
import g.a.a.v.b_2;
import g.a.a.y.a.e_2;
import g.a.a.y.a.f_2;
import g.a.a.y.a.k.g_2;
import g.a.a.y.a.k.j_2;
import g.a.a.y.a.k.s_2;
import g.a.a.y.a.k.y;
import g.a.a.y.a.l.d_2;

/**
 * Экран режима "Кости".
 */
public class DiceGameScreen extends BaseScreen {
    /**
     * Параметры игры
     */
    private SingleGame gameParams;
    /**
     * Главная таблица
     */
    private y rootTable;

    private s_2 rollButton;
    private GoalCard[] dice;
    private s_2 oddButton;
    private s_2 evenButton;
    private ValueSelector betWidget;

    public DiceGameScreen(BaseScreen parentScreen, FarkleGame game) {
        super(game);
        this.parentScreen = parentScreen;
        // Bet, points, bonus2 and threshold are placeholders here. They are filled from the
        // selected card when the round starts.
        this.gameParams = new SingleGame(game, "", 0, 0, 0, 0, false);
        initStyles();
        buildUi();
        layoutUi();
    }

    /**
     * Инициализация визульных стилей игры.
     */
    private void initStyles() {
        enabledStyle = new s_2.a();
        enabledStyle.a = game.sessionManager.redButtons[1][0];
        enabledStyle.b = game.sessionManager.redButtons[1][1];
        enabledStyle.p = game.sessionManager.fontBig;
        enabledStyle.q = b_2.a;

        disabledStyle = new s_2.a(enabledStyle);
        disabledStyle.a = game.sessionManager.greyButtons[1][0];
        disabledStyle.b = game.sessionManager.greyButtons[1][1];
        disabledStyle.q.M = 0.7f;

        dieStyle = new s_2.a();
        dieStyle.b = game.sessionManager.plateBig[0];
        dieStyle.a = game.sessionManager.plateBig[0];
        dieStyle.f = game.sessionManager.plateBig[1];
        dieStyle.p = game.sessionManager.fontSmall;
    }

    private s_2.a dieStyle;
    private s_2.a enabledStyle;
    private s_2.a disabledStyle;

    private int selectedDie;

    private void refreshDice() {
        // refreshDice is reached from the bet widget before the dice array exists, because the
        // cards are built after betWidget, so it must tolerate a null array.
        if(dice == null) return;
        for (int i = 0; i < dice.length; i++) {
            dice[i].updateValues(gameParams.powerDice, betWidget.currentValue());
        }
    }

    public void buildUi() {
        loginPopup = new ZonePanel(getSelf());
        //Корневая таблица
        rootTable = new y() {
            @Override
            public float u() {
                return DESIGN_HEIGHT;
            }
        };
        rootTable.m1(DESIGN_HEIGHT);
        rootTable.f2(true);

        //Кнопка начала раунда.
        s_2.a rollStyle = new s_2.a();
        rollStyle.a = game.sessionManager.redButtons[2][0];
        rollStyle.b = game.sessionManager.redButtons[2][1];
        rollStyle.p = game.sessionManager.fontBig;
        rollStyle.q = b_2.a;
        rollButton = new s_2(LocalizedText.nextText(UiStrings.startGameButton), rollStyle);
        rollButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                //блокируем клики, если фишек нет.
                if (rollButton.r2()) {
                    SoundManager.playEffect(SoundManager.wrongClickIndex);
                    //Сообщаем об отсутствии фишек.
                    if (FarkleGame.adsEnabled && !GamePrefs.isRateAgain()) {
                        PopupDialog.showPopup(getSelf(), true, "", "", null, PopupDialog.DialogType.RATE_NO_MONEY, null, null);
                    } else {
                        PopupDialog.showPopup(getSelf(), true, LocalizedText.nextText(UiStrings.warningTitle), LocalizedText.nextText(UiStrings.noChipsMessage), null, PopupDialog.DialogType.NO_CHIPS, null, null);
                    }
                } else {
                    SoundManager.playClick();
                    // selectedDie indexes the four cards, so it must be 0 to 3. A negative value
                    // makes the click only play a sound, with no game started.
                    if (selectedDie >= 0) {
                        gameParams.bet = betWidget.currentValue();
                        gameParams.points = dice[selectedDie].points;
                        gameParams.bonus2 = dice[selectedDie].goalCount;
                        gameParams.threshold = dice[selectedDie].goal;
                        try {
                            // These keys are the ones buildUi reads back on the next visit:
                            // "target_id" for the card, "bet" for the bet index and "dices" for
                            // power dice. They are written before the screen switch.
                            game.lastGoalParams.m("target_id", selectedDie);
                            game.lastGoalParams.m("bet", gameParams.getBet());
                            game.lastGoalParams.p("dices", gameParams.isPowerDice());
                            GamePrefs.putString("last_goal_param", game.lastGoalParams.toString());
                        } catch (t.a.a.b_2 t_a_a_b_2) {
                            //ignore
                        }
                        //логируем начало игры
                        ServerApi.startSingleGame(gameParams.getBet(), gameParams.isPowerDice());
                        switchTo(new GameScreen(game, gameParams));
                    }
                }
            }
        });
        BetPanel betPanel = new BetPanel(game.sessionManager.betDiceImages.get(1),
                LocalizedText.nextText(UiStrings.powerDiceLabel),
                new j_2.a(game.sessionManager.fontSmall, b_2.a));
        g.a.a.y.a.k.f_2 table = new g.a.a.y.a.k.f_2() {
            @Override
            public void i0(a batch, float parentAlpha) {
                batch.B(game.sessionManager.betCategoryBg, B0() + (A0() - game.sessionManager.betCategoryBg.F()) / 2f, D0() + (o0() - game.sessionManager.betCategoryBg.z()) / 2);
                super.i0(batch, parentAlpha);
            }
        };
        table.h1(game.sessionManager.betCategoryBg.F(), game.sessionManager.betCategoryBg.z());
        table.S1().u1(betPanel);
        oddButton = new s_2(LocalizedText.nextText(UiStrings.onLabel), disabledStyle);
        oddButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                SoundManager.playClick();
                // Если силовых костей нет, то предлагаем их купить
                if (Wallet.getInstance().getPowerDices() <= 0) {
                    loginPopup.counters.highlightPowerDice();
                } else {
                    oddButton.x2(enabledStyle);
                    evenButton.x2(disabledStyle);
                    gameParams.powerDice = true;
                    refreshDice();
                }
            }
        });
        evenButton = new s_2(LocalizedText.nextText(UiStrings.offLabel), disabledStyle);
        evenButton.b0(new d_2() {
            @Override
            public void l(f_2 event, float x, float y) {
                // Turning power dice off is always allowed, since it needs nothing from the
                // wallet.
                oddButton.x2(disabledStyle);
                evenButton.x2(enabledStyle);
                gameParams.powerDice = false;
                SoundManager.playClick();
                refreshDice();
            }
        });
        //При старте игры восстанавливаем последние установки игрока
        // из настроек. Если такого нет, то берем значение по умолчанию
        boolean usePowerDice = true;
        try {
            usePowerDice = game.lastGoalParams.b("dices");
        } catch (t.a.a.b_2 e) {

        }
        // если игрок хочет силовые кости, но их нет, то играем с обычными
        if (usePowerDice && Wallet.getInstance().getPowerDices() <= 0) {
            usePowerDice = false;
        }
        if (usePowerDice) {
            oddButton.x2(enabledStyle);
            evenButton.x2(disabledStyle);
            gameParams.powerDice = true;
        } else {
            oddButton.x2(disabledStyle);
            evenButton.x2(enabledStyle);
            gameParams.powerDice = false;
        }
        //Кнопка силовых костей.
        table.u1(evenButton);
        table.u1(oddButton);
        rootTable.u1(table);
        try {
            selectedDie = game.lastGoalParams.c("target_id");
        } catch (t.a.a.b_2 e) {
            // A missing saved card falls back to the first card.
            selectedDie = 0;
        }
        //размещаем виджет выбора ставки.
        betWidget = new ValueSelector(game, selectedDie) {
            @Override
            protected void b1(e_2 stage) {
                super.b1(stage);
                // When the widget is attached, the saved bet index is applied again and the cards
                // are refreshed to match it.
                betWidget.P1();
                try {
                    betWidget.setValueIndex(DiceGameScreen.this.game.lastGoalParams.c("bet"));
                    refreshDice();
                } catch (t.a.a.b_2 e) {

                }
            }

            @Override
            public void onSelectionChanged() {
                //если фишек не хватает - блокируем кнопку старта.
                if (Wallet.getInstance().getChips() >= currentValue() &&
                        selectedDie >= 0) {
                    rollButton.w2(false);
                } else {
                    loginPopup.counters.highlightChips();
                    rollButton.w2(true);
                }
                refreshDice();
            }
        };
        try {
            betWidget.setValueIndex(game.lastGoalParams.c("bet"));
            refreshDice();

        } catch (t.a.a.b_2 e) {
            //ignore
        }
        //разположить кости

        dice = new GoalCard[4];
        for (int i = 0; i < dice.length; i++) {
            dice[i] = new GoalCard(game, dieStyle, i, gameParams.powerDice, betWidget.currentValue());
            dice[i].b0(new d_2() {
                @Override
                public void l(f_2 event, float x, float y) {
                    SoundManager.playClick();
                    // Only the second branch changes selectedDie and the bet options. Other cards
                    // are unchecked by identity with the event target.
                    if (!((GoalCard) event.b()).q2()) {
                        ((GoalCard) event.b()).setChecked(true);
                    } else {
                        for (int j = 0; j < dice.length; j++) {
                            if (!dice[j].equals(event.b())) {
                                dice[j].setChecked(false);
                            } else {
                                selectedDie = j;
                            }
                        }
                        // The bet choices depend on the chosen card, so they are reset after every
                        // change of card.
                        betWidget.setValues(selectedDie);
                    }
                }
            });
            rootTable.u1(dice[i]);
            // The initial checked card follows the restored selectedDie.
            dice[i].setChecked(i == selectedDie);
        }
        refreshDice();
        rootTable.u1(betWidget);
    }

    public void layoutUi() {
        rootTable.P1();
        rootTable.d1(DESIGN_HEIGHT / 2.0f, DESIGN_WIDTH - (rollButton.o0() * 1.1f), 4);
        stage.V(rootTable);
        rollButton.c1((DESIGN_HEIGHT - rollButton.A0()) / 2, DESIGN_WIDTH - (rollButton.o0() * 1.2f));
        float deltaY = (rollButton.D0() - loginPopup.o0() - rootTable.G()) / (rootTable.F1().c + 1);
        rootTable.h2(deltaY);
        rootTable.d2(rootTable.X1());
        rootTable.P1();
        stage.V(rollButton);
        stage.V(loginPopup);
    }

    @Override
    public ScreenType getScreenType() {
        return ScreenType.PRE_SINGLE_SCREEN;
    }

    @Override
    public boolean allowsBack() {
        // Back navigation is done here, to the parent or to a new main menu, and false is
        // returned.
        switchTo(parentScreen != null ? parentScreen : new MainMenuScreen(game));
        SoundManager.playClick();
        return false;
    }

    @Override
    public void drawScene(a batch) {
        //Подложка.
        batch.k();
        batch.o(game.sessionManager.resultBg,
                0,
                0,
                DESIGN_HEIGHT,
                DESIGN_WIDTH);
        batch.r();
    }

    @Override
    public void show() {
        super.show();
        if (loginPopup != null)
            loginPopup.resetZones();

        // The chip balance may have changed on other screens, so the start button state is
        // recomputed each time the screen is shown.
        if (betWidget != null) betWidget.onSelectionChanged();

        if (gameParams != null) gameParams.applyProfile(game);
    }


    /**
     * Виджет для отображения подписи и изображения ставок
     */
    public class BetPanel extends g.a.a.y.a.k.f_2 {

        public BetPanel(k_2 region, String title, j_2.a fontStyle) {
            icon = new g_2(new g.a.a.y.a.l.k_2(region));
            label = new j_2(title, fontStyle);
            u1(icon);
            u1(label);
        }

        private g_2 icon;
        private j_2 label;

        @Override
        public float u() {
            return game.sessionManager.betCategoryBg.F() / 3f;
        }
    }
}
