/*
 * Holds the game's user-visible text as constant string arrays, each read through LocalizedText
 * with the stored locale index. Four tables carry one entry per locale: quitMessages,
 * promoHintMessages, tutorialSteps and rateGameTitles. They list twelve translations in a fixed
 * order: English, two French, German, Hindi, Italian, Japanese, Korean, two Portuguese and two
 * Spanish. Every other array has a single English entry or row, so LocalizedText reads index 0 for
 * it. Two-dimensional arrays group related strings in one row per locale, picked by position
 * through textAt.
 */
package app.i18n;

/**
 * Constants in an interface are implicitly public, static and final. LocalizedText implements this
 * interface, so its code can name these arrays without a qualifier.
 */
public interface UiStrings {
    public static final String[] quitMessages = new String[]{"Hey!\n\nAre you sure you want to quit?",
            "Hé!\n\nSouhaitez-vous vraiment quitter ?",
            "Hé!\n\nVoulez-vous vraiment quitter\u00a0?",
            "Hey!\n\nMöchtest du das Spiel wirklich verlassen?",
            "अरे!\n\nक्या आप वाकई खेल छोड़ना चाहते हैं?",
            "Ehi!\n\nVuoi davvero andar via?",
            "ねえ！\n\n本当にやめる気ですか？",
            "정말로\n\n종료하시겠습니까?",
            "Olá!\n\nTem certeza que quer sair?",
            "Ei!\n\nTens a certeza de que queres sair?",
            "¡Ey!\n\n¿Estás seguro de que quieres abandonar?",
            "¡Oye!\n\n¿Seguro que quieres salir?",};

    /**
     * Index k here must be the same language as index k in quitMessages, because one shared
     * localeIndex selects from both tables.
     */
    public static final String[] promoHintMessages = new String[]{
            "Visit our FB page to get promo codes",
            "Visitez notre page Facebook pour obtenir des codes promotionnels",
            "Visitez notre page FB pour obtenir des codes promo",
            "Besuche unsere FB-Seite und erhalte Promo-Codes.",
            "प्रोमो कोड पाने के लिए हमारे फेसबुक पेज पर जाएं",
            "Visita la nostra pagina di Facebook per ottenere codici promozionali",
            "プロモーションコードを取得するにはFBページをご覧ください",
            "Facebook 페이지를 방문하여 프로모션 코드 받기",
            "Visite nossa página no FB para pegar códigos promocionais",
            "Visita a nossa página do FB para receberes códigos promocionais",
            "Visita nuestra página de FB para obtener códigos de promoción",
            "Visita nuestra página de FB para obtener códigos promocionales"};

    /**
     * One row per locale, in the same twelve-locale order as promoHintMessages. Each row holds
     * five steps read by position through textAt. Every row must keep five entries, because
     * textAt throws when the step index exceeds the current row. The second step ends with a
     * newline in every row; keep it when adding a language.
     */
    public static final String[][] tutorialSteps = new String[][]{
            new String[]{
                    "Tap Cup to roll dice",
                    "Select correct dice\n",
                    "Tap Cup to roll dice again",
                    "Tap Collect to save result",
                    "Good Luck!"
            },
            new String[]{
                    "Touchez le gobelet pour lancer les dés",
                    "Sélectionnez le bon dé\n",
                    "Touchez le gobelet pour relancer les dés",
                    "Touchez sur Collecter pour enregistrer le résultat",
                    "Bonne chance!"
            },
            new String[]{
                    "Touchez le pot pour lancer le dé",
                    "Sélectionnez le dé correct\n",
                    "Touchez le pot pour relancer le dé",
                    "Touchez Ramasser pour enregistrer le résultat",
                    "Bonne chance\u00a0!"
            },
            new String[]{
                    "Zum Würfeln Becher antippen",
                    "Richtigen Würfel auswählen\n",
                    "Zum erneuten Würfeln Becher antippen",
                    "Einsammeln antippen, um das Ergebnis zu speichern",
                    "Viel Glück!"
            },
            new String[]{
                    "पासा फेंकने के लिए कप पर टैप करें",
                    "सही पासा चुनें\n",
                    "पासा दुबारा फेंकने के लिए कप पर टैप करें",
                    "परिणाम सहेजने के लिए संग्रह पर  टैप करें",
                    "शुभकामना!"
            },
            new String[]{
                    "Tocca Cup per lanciare i dadi",
                    "Seleziona i dadi corretti\n",
                    "Tocca Cup per lanciare di nuovo i dadi",
                    "Tocca Raccogli per salvare il risultato",
                    "In bocca al lupo!"
            },
            new String[]{
                    "カップをタップしてサイコロを振る",
                    "正しいサイコロを選択\n",
                    "カップをタップして再度サイコロを振る",
                    "収集をタップして結果を保存",
                    "グッドラック！"
            },
            new String[]{
                    "컵을 탭하여 주사위 굴리기",
                    "올바른 주사위 선택\n",
                    "컵을 탭하여 주사위 다시 굴리기",
                    "수집을 탭하여 결과 저장",
                    "행운을 빌어요!"
            },
            new String[]{
                    "Toque em Copa para jogar os dados",
                    "Selecione os dados corretos\n",
                    "Toque em Copa para jogar os dados novamente",
                    "Toque em Coletar para salvar o resultado",
                    "Boa sorte!"
            },
            new String[]{
                    "Toca em Cup para lançar os dados",
                    "Escolher dados corretos\n",
                    "Toca em Cup para lançar os dados novamente",
                    "Toca em Collect para guardar o resultado",
                    "Boa sorte!"
            },
            new String[]{
                    "Toca el cubilete para tirar los dados",
                    "Selecciona los dados correctos\n",
                    "Toca el cubilete para tirar los dados de nuevo",
                    "Toca recolectar para guardar los resultados",
                    "¡Buena suerte!"
            },
            new String[]{
                    "Toca el bote para lanzar los dados",
                    "Selecciona el dado correcto\n",
                    "Toca el bote para volver a lanzar los dados",
                    "Toca Recoger para guardar el resultado",
                    "¡Buena suerte!"
            }
    };

    /**
     * Twelve titles in the shared locale order, while the message and button arrays that follow
     * have English only. Under a non-zero locale the title is translated but the body is not.
     */
    public static final String[] rateGameTitles = new String[]{"Rate Game",
            "Noter le jeu",
            "Évaluer le jeu",
            "Spiel bewerten",
            "खेल को रेट दें",
            "Valuta il gioco",
            "ゲームの評価",
            "게임 평가하기",
            "Avalie o Jogo",
            "Avaliar jogo",
            "Calificar juego",
            "Valorar juego"};
    /**
     * Single entry, so text() reads index 0 for every locale. The check in LocalizedText writes 0
     * back to the shared index whenever it is at or past the length. Reading this or any other
     * one-entry array under a non-zero locale therefore makes later reads of twelve-entry arrays
     * return English until loadLocaleIndex runs again.
     */
    public static final String[] rateGameMessage = new String[]{"Do you like Farkle?\nPlease, rate our game!"};
    /**
     * One row with two button labels, read by textAt at index 0 and 1. The trailing comma does not
     * add a third entry, so index 2 throws ArrayIndexOutOfBoundsException with "Rate" in its
     * message.
     */
    public static final String[][] rateButtons = new String[][]{new String[]{
            "Rate",
            "Later",}};
    public static final String[] warningTitle = new String[]{"Warning!"};
    /**
     * One of three near-identical out-of-chips prompts, with noChipsTimerMessage and
     * noChipsBuyMessage. Each is a separate array, so a wording change has to be made in each one.
     */
    public static final String[] noChipsMessage = new String[]{"You are run out of chips to play the game. Want to buy more?"};
    /**
     * Contains %chips_count% and %dice_count%. text() returns the string with both tokens
     * unchanged, so the caller must replace them; the embedded newlines split it over three lines.
     */
    public static final String[] rateUsChipsMessage = new String[]{"Rate us 5 stars \n and get %chips_count% chips \n and %dice_count% power dice."};
    public static final String[] rateUsTitle = new String[]{"Rate us 5 stars"};
    public static final String[] specialBonusText = new String[]{"get special bonus"};
    public static final String[] tournamentEndedMessage = new String[]{"The tournament has ended"};
    public static final String[] noChipsTimerMessage = new String[]{"You are run out of chips to reset the timer. Want to buy more?"};
    public static final String[] noChipsBuyMessage = new String[]{"You are run out of chips to buy it. Want to buy more?"};
    /**
     * text() leaves %name% and %price% in place, so replacing them is the caller's job; without
     * that the raw tokens stay in the string.
     */
    public static final String[] confirmPurchaseMessage = new String[]{"Are you sure you want to buy %name% for %price% chips?"};
    /**
     * Three error texts in one row, reached by textAt index 0 to 2; index 3 or higher throws.
     */
    public static final String[][] connectionErrorMessages = new String[][]{new String[]{"Check your Internet connection and try again...",
            "Sorry! Something goes wrong... Please, try again later...",
            "Sorry... All tournaments have ended..."}};
    /**
     * Seven status texts in one row at indices 0 to 6. Index 3 carries the %points% placeholder
     * and index 6 is the opponent-wait text. The trailing comma leaves the count at seven, so
     * index 7 throws.
     */
    public static final String[][] diceMessages = new String[][]{new String[]{
            "Select dices",
            "Farkle!",
            "Free Roll!",
            "Minimum %points% points",
            "No Power Dices",
            "Wrong Choice",
            "Opponent time. Please wait",}};
    /**
     * tutorialSteps row 0, index 3 uses the same word, so renaming one without the other makes the
     * tutorial and the button disagree.
     */
    public static final String[] collectButton = new String[]{"Collect"};
    /**
     * Three mode labels at textAt indices 0, 1 and 2, in the order single player, multiplayer,
     * tournament.
     */
    public static final String[][] modeButtons = new String[][]{new String[]{
            "Single player",
            "Multiplayer",
            "Tournament"}};
    public static final String[] okButton = new String[]{"Ok"};
    public static final String[] yesButton = new String[]{"Yes"};
    public static final String[] noButton = new String[]{"No"};
    public static final String[] purchaseButton = new String[]{"Purchase"};
    public static final String[] nicknamePrompt = new String[]{"Enter Your nickname"};
    public static final String[] submitButton = new String[]{"Submit"};
    public static final String[] errorTitle = new String[]{"Error!"};
    public static final String[] loggedInAsLabel = new String[]{"You logged in as"};
    /**
     * %name% is returned as is and must be replaced by the caller; loggedInAsLabel above has no
     * placeholder.
     */
    public static final String[] appleLoggedInLabel = new String[]{"You logged in as %name% with Apple"};
    public static final String[] logoutFbButton = new String[]{"Logout FB"};
    public static final String[] logoutHelpTitle = new String[]{"How to logout?"};
    public static final String[] facebookLabel = new String[]{"Facebook"};
    public static final String[] specialOfferLabel = new String[]{"Special Offer"};
    public static final String[] expiresInLabel = new String[]{"Expires in"};
    public static final String[] soundLabel = new String[]{"Sound"};
    public static final String[] musicLabel = new String[]{"Music"};
    public static final String[] resumeButton = new String[]{"Resume"};
    public static final String[] endGameButton = new String[]{"End Game"};
    public static final String[] skipTutorialButton = new String[]{"Skip tutorial"};
    public static final String[] surrenderButton = new String[]{"Surrender"};
    public static final String[] helpButton = new String[]{"Help"};
    public static final String[] onLabel = new String[]{"On"};
    public static final String[] offLabel = new String[]{"Off"};
    public static final String[] startGameButton = new String[]{"Start Game"};
    public static final String[] goalLabel = new String[]{"Goal"};
    /**
     * The embedded newline breaks this label into two lines. powerDiceText on the next line is the
     * single-line form, ending in a colon and a space.
     */
    public static final String[] powerDiceLabel = new String[]{"Power\nDice"};
    public static final String[] powerDiceText = new String[]{"Power Dice: "};
    public static final String[] betLabel = new String[]{"Bet"};
    public static final String[] timeLeftLabel = new String[]{"Time Left"};
    public static final String[] prevButton = new String[]{"Prev"};
    public static final String[] nextButton = new String[]{"Next"};
    public static final String[] loadingText = new String[]{"Loading..."};
    /**
     * Same English text as exitLabel, but a separate array, so editing one leaves the other
     * unchanged.
     */
    public static final String[] exitButton = new String[]{"Exit"};
    public static final String[] continueButton = new String[]{"Continue"};
    public static final String[] todayLabel = new String[]{"Today"};
    public static final String[] weekLabel = new String[]{"Week"};
    public static final String[] allTimeLabel = new String[]{"All Time"};
    public static final String[] winText = new String[]{"WIN"};
    public static final String[] loseText = new String[]{"YOU LOSE"};
    public static final String[] drawText = new String[]{"DRAW"};
    public static final String[] consolationPrizeText = new String[]{"Consolation Prize"};
    public static final String[] playAgainButton = new String[]{"Play Again"};
    public static final String[] yourScoresLabel = new String[]{"Your scores"};
    public static final String[] currentPositionLabel = new String[]{"Current position"};
    /**
     * The newline splits the sentence into two display lines.
     */
    public static final String[] rankingChangeNote = new String[]{"Ranking can be changed\nbefore the end of the tournament"};
    public static final String[] bonusNotReadyText = new String[]{"Bonus is not ready"};
    public static final String[] selectCellHint = new String[]{"Select cell to get extra bonus"};
    public static final String[] giftFieldTitle = new String[]{"GIFT FIELD"};
    public static final String[] playNowForLabel = new String[]{"Play now for"};
    public static final String[] resetTimerFreeText = new String[]{"Reset timer for free"};
    public static final String[] noVideoMessage = new String[]{"No video loaded. Please, try after few seconds"};
    public static final String[] playerInfoTitle = new String[]{"Player Info"};
    public static final String[] changeButton = new String[]{"Change"};
    public static final String[] changeNameButton = new String[]{"Change name"};
    /**
     * Shares its first line with adTrackingLoginFbText; the two differ only in whether a second
     * sign-in option is named.
     */
    public static final String[] adTrackingLoginAppleText = new String[]{"You set the limit ad tracking\nWe recommend to login via Facebook or via Apple to avoid losing statistics"};
    public static final String[] adTrackingLoginFbText = new String[]{"You set the limit ad tracking\nWe recommend to login via Facebook to avoid losing statistics"};
    /**
     * Three labels at indices 0 to 2; the trailing comma adds no element.
     */
    public static final String[][] totalGamesStats = new String[][]{new String[]{
            "Total Games",
            "Best Result",
            "Best Round",}};
    /**
     * Four labels at indices 0 to 3, index 3 being the percentage label; the trailing comma adds
     * nothing.
     */
    public static final String[][] gameStats = new String[][]{new String[]{
            "Games",
            "Wins",
            "Loses",
            "% Wins",}};
    /**
     * Four labels at 0 to 3: three placing counts followed by a games count.
     */
    public static final String[][] placesStats = new String[][]{new String[]{
            "1st Places",
            "2nd Places",
            "3rd Places",
            "Games",}};
    /**
     * Three tab names at textAt indices 0 to 2.
     */
    public static final String[][] rewardTabs = new String[][]{new String[]{
            "Chips",
            "Items",
            "Promo",}};
    public static final String[] restorePurchaseButton = new String[]{"Restore purchase"};
    /**
     * Separate from purchaseButton with different text, so each label must be edited on its own.
     */
    public static final String[] buyButton = new String[]{"Buy"};
    public static final String[] enterPromoTitle = new String[]{"Enter promo code"};
    public static final String[] promoCodeHint = new String[]{"promo code"};
    public static final String[] lookingForOpponentText = new String[]{"Looking for opponent..."};
    public static final String[] waitingForOpponentText = new String[]{"Waiting for opponent..."};
    public static final String[] contactUsButton = new String[]{"Contact Us"};
    public static final String[] removeAdsButton = new String[]{"Remove ADS"};
    public static final String[] notificationTitle = new String[]{"Notification"};
    public static final String[] settingsTitle = new String[]{"Settings"};
    public static final String[] yourRewardLabel = new String[]{"Your reward"};
    public static final String[] claimButton = new String[]{"Claim"};
    public static final String[] shareButton = new String[]{"Share"};
    public static final String[] selectedLabel = new String[]{"Selected"};
    public static final String[] tapToSelectText = new String[]{"Tap to select"};
    /**
     * Two newlines put the word, the %goal% value and the unit on three lines; the caller must
     * replace %goal%.
     */
    public static final String[] goalFormat = new String[]{"GOAL\n%goal%\npoints"};
    public static final String[] prizeLabel = new String[]{"PRIZE"};
    public static final String[] bonusReadyText = new String[]{"Your bonus is ready. Try to get it."};
    /**
     * %count% sits right after an x, so replacing it with 3 gives "x3".
     */
    public static final String[] bonusReadyPrizeText = new String[]{"Your bonus is ready. Your prize is x%count%! Try to get it."};
    public static final String[] bonusTitle = new String[]{"Bonus"};
    public static final String[] gameRulesHint = new String[]{"The game is very simple, look at the rules!"};
    public static final String[] dontGoText = new String[]{"Don't go!"};
    public static final String[] viewButton = new String[]{"View"};
    public static final String[] exitLabel = new String[]{"Exit"};
    public static final String[] wonAgainstText = new String[]{"I won against"};
    public static final String[] tournamentWinText = new String[]{"I won %count% place with %scores% points in tournament and get %prize% chips!"};
    /**
     * %count% is left for the caller to replace with the chip amount.
     */
    public static final String[] shareRewardText = new String[]{"Share to get %count% chips!"};
    public static final String[] pasteCommentText = new String[]{"Please paste the text in the comment!"};
    public static final String[] awardsTab = new String[]{"Awards"};
    public static final String[] pretendersTab = new String[]{"Pretendents"};
    public static final String[] hallOfFameTab = new String[]{"Hall Of Fame"};
    public static final String[] daySuffix = new String[]{"d."};
    public static final String[] menuTitle = new String[]{"Menu"};
    public static final String[] backButton = new String[]{"Back"};
    /**
     * One row of three tutorial texts read by textAt at indices 0 to 2. They sit on one source
     * line but are separate elements.
     */
    public static final String[][] tutorialScoreSteps = new String[][]{new String[]{"Here is your score table.\n\nThe score is recorded in here every round.", "And this is a list of possible dice combinations for which you can get points.", "Now let's tap on the cup!"}};
    /**
     * From here to tutorialCongrats each array is a one-row, one-entry table, so textAt accepts
     * only index 0 and any other index throws.
     */
    public static final String[][] tutorialStart = new String[][]{new String[]{"A good start!\nYou have 100 to choose!"}};
    public static final String[][] tutorialRollAgain = new String[][]{new String[]{"Great!\nLet's roll one again!"}};
    /**
     * The points quoted in these tutorial texts are fixed in the strings. Nothing in this
     * interface ties them to scoring code, so scoring changes need matching text edits.
     */
    public static final String[][] tutorialTripleFive = new String[][]{new String[]{"Excellent!\nYou got three 5 worth 500 points!\n\nTap on them to set them aside!"}};
    public static final String[][] tutorialCollect = new String[][]{new String[]{"You earned more than 300 points and now you can collect them and complete the round."}};
    /**
     * The quoted numbers, 10 rounds and 5,000 or 10,000 points, are literal text.
     */
    public static final String[][] tutorialRoundsText = new String[][]{new String[]{"There are 10 rounds in the game and the score is kept up to 5,000 or 10,000 points.\n\nTap Cup to start next round"}};
    public static final String[][] tutorialSixDice = new String[][]{new String[]{"Incredible!\nYou've got 6 different dices!\nThis combination is worth 1500 points!\n\nSet this combination aside!"}};
    public static final String[][] tutorialBonusRoll = new String[][]{new String[]{"If during a round all 6 dice were set aside into different combinations, you are entitled to a bonus roll!"}};
    /**
     * The escaped quotes print as plain double quotes around the 1.
     */
    public static final String[][] tutorialThreeOnes = new String[][]{new String[]{"Great!\nThree \"1\" are worth 1000 points!"}};
    public static final String[][] tutorialOnFire = new String[][]{new String[]{"You're on fire!\nLet's roll again!"}};
    public static final String[][] tutorialFarkle = new String[][]{new String[]{"There is no available combinations on the board so you get \"Farkle\". It means you don't score any points in this round!"}};
    public static final String[][] tutorialDelightful = new String[][]{new String[]{"Delightful!\nYou've got 750 points on that roll!"}};
    public static final String[][] tutorialLastDice = new String[][]{new String[]{"There is only one dice left and chances of positive combination are rather small.\nLet's collect the score!"}};
    public static final String[][] tutorialCongrats = new String[][]{new String[]{"Congratulations!\nYou can now play Farkle on your own, or compete with others players!"}};

    // ads
    public static final String[] welcomeText = new String[]{"Welcome to our app!"};
    /**
     * Starts a sentence built from acceptPrefixText, privacyPolicyLink, andConnector, termsLink
     * and continueSuffix. Only andConnector carries its own spaces, so spacing between the other
     * pieces has to come from whoever joins them.
     */
    public static final String[] acceptPrefixText = new String[]{"Please accept our"};
    public static final String[] privacyPolicyLink = new String[]{"Privacy Policy"};
    public static final String[] andConnector = new String[]{" and "};
    public static final String[] termsLink = new String[]{"Terms of Use"};
    public static final String[] continueSuffix = new String[]{"to continue"};
    /**
     * Ends mid-sentence with "shared with" and no trailing space; partnersText holds the words
     * that finish it.
     */
    public static final String[] adsConsentText = new String[]{"By accepting you confirm that you are over the age of sixteen.\nOur game will show you personalized ads, meaning the ads you see will better suit your interests and your data (e.g. cookies, device identifiers, general location and usage data) will be processed as described in Privacy Policy and shared with"};
    public static final String[] partnersText = new String[]{"our partners."};
}
