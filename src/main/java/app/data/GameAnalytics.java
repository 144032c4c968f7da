/*
 * Builds analytics events and hands them to the platform service, adding to each one the playtime
 * since launch, games started, session count, whole days since first launch and distinct play
 * days. Running counts live in Counter objects backed by GamePrefs, so they survive restarts. One
 * shared instance is kept: the constructor counts a session and a new play day, the log methods
 * fill a reused parameter map and call sendEvent, addPlaytime turns elapsed time into one-off
 * playtime milestones, and purchases add to a hundredths total that can unlock a single spend
 * event once the 240 milestone is set.
 */
package app.data;

import app.ad.FarkleGame;
import app.ad.util.GamePrefs;
import app.ad.util.GameUtils;
import app.platform.PlatformService;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class GameAnalytics {

    /**
     * Shared instance returned by getInstance; the first constructor call sets it.
     */
    private static GameAnalytics instance;
    private final HashMap<String, String> params;
    private Counter totalGameNum;
    private Counter timeInGame;
    private Counter sessions;
    private Counter gameDayNum;
    private Counter totalPayments;
    private final long launchTime;
    private long dayNum;
    private static final DecimalFormat playtimeFormat = new DecimalFormat("###.##");
    private PlatformService platform;
    /**
     * Starts at 60 so the first addPlaytime call counts a unit at once instead of waiting for a
     * full 60.
     */
    private float playtimeAccumulator = 60;

    public GameAnalytics(FarkleGame game) {
        // When a shared instance already exists, only its platform is refreshed and this object is
        // not registered, though it still loads the same persisted counters and counts another
        // session.
        if (instance != null) {
            instance.platform = game.platformService;
        } else {
            instance = this;
        }
        if (game != null) {
            platform = game.platformService;
        }
        params = new HashMap<>();
        totalGameNum = new Counter("ga_total_game_num", 0);
        // Every construction adds one to the stored session count.
        sessions = new Counter("ga_sessions", 0).increment();
        gameDayNum = new Counter("ga_game_day_num", 1);
        timeInGame = new Counter("ga_time_in_game", 0);
        totalPayments = new Counter("ga_all_p", 0);
        launchTime = System.currentTimeMillis();
        // Whole 24-hour periods since the stored first launch time; 2.5 days elapsed divides down
        // to 2.
        dayNum = (System.currentTimeMillis() - loadLong("first_launch")) / 86400000;

        Date current = new Date();
        long lastVisitLong = loadLong("ga_date_last_visit");

        // Set last visit date to current date if not set
        if (lastVisitLong == -1) {
            lastVisitLong = current.getTime();
        }
        // write day comparator for date timezone
        Date lastVisit = new Date(lastVisitLong);
        Comparator<Date> comparator = dayComparator(TimeZone.getDefault());
        // A later calendar day than the last visit adds one play day; several visits on one day
        // count once, and the first run keeps the default of 1 because the last visit was just set
        // to now.
        if (comparator.compare(current, lastVisit) > 0) {
            gameDayNum.increment();
        }
        // Update date
        saveLong("ga_date_last_visit", current.getTime());
    }

    /**
     * Sends the spend event at most once, and only after the 240 milestone flag is set and
     * purchases reach 1000 hundredths; returns whether it fired on this call.
     */
    private boolean maybeUnlockSpend240Bonus() {
        if (!GamePrefs.getBool("ga_240and10") && GamePrefs.getBool("ga_playtime240")) {
            if (totalPayments.getValue() >= 1000) {
                GamePrefs.putBoolean("ga_240and10", true);
                sendEvent("spent240min_10usd", null);
                return true;
            }
        }

        return false;
    }

    // Counter cached in memory and persisted in the preferences
    private static class Counter {

        /**
         * -1 marks a value not yet read, so getValue reloads from preferences while it is -1; a
         * stored -1 counts as unset and the constructor replaces it with the default.
         */
        private long value = -1;
        private final String key;

        public Counter(String key, long defValue) {
            this.key = key;
            if (getValue() == -1) {
                setValue(defValue);
            }
        }

        public long getValue() {
            if (value == -1) {
                value = loadLong(key);
            }
            return value;
        }

        public Counter increment() {
            return setValue(getValue() + 1);
        }

        public Counter add(int value) {
            return setValue(getValue() + value);
        }

        public Counter setValue(long value) {
            this.value = value;
            saveLong(key, value);
            return this;
        }

    }

    private static long loadLong(String key) {
        return GamePrefs.getLong(key);
    }


    private static void saveLong(String key, long value) {
        GamePrefs.putLong(key, value);
    }


    /**
     * Fills the caller's map, or a new one when null, with the shared fields, overwriting any
     * same-named keys; the event is always written to the debug log but only sent when a platform
     * is present.
     */
    private void sendEvent(String tag, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        long playtime = System.currentTimeMillis() - launchTime;
        float playInMin = playtime / 60000f;
        // Minutes since this object was created, with up to two decimals: 90500 ms is 1.5083
        // minutes, shown as 1.51.
        params.put("playtime", playtimeFormat.format(playInMin));
        params.put("total_game_num", String.valueOf(totalGameNum.getValue()));
        params.put("session", String.valueOf(sessions.getValue()));
        params.put("day_num", String.valueOf(dayNum));
        params.put("game_day_num", String.valueOf(gameDayNum.getValue()));
        GameUtils.logDebug("\nsending game analytics: " + tag + ":\n" + params.toString());
        if (platform != null) {
            platform.sendEvent(tag, params, false);
        }
    }

    /**
     * Creates an instance without a game when none exists, which leaves its platform null until a
     * later construction with a game sets it.
     */
    public static GameAnalytics getInstance() {

        if (instance == null) {
            instance = new GameAnalytics(null);
        }
        return instance;
    }

    public void logDailyGift(String type, int value) {
        // Every log method clears and refills this one params map, so the same map object goes to
        // the platform on each call.
        params.clear();
        params.put("item_name", type);
        params.put("amount", String.valueOf(value));
        sendEvent("daily_gift_collect", params);
    }

    public void logEarnCurrency(String source, String currencyName, int value) {
        params.clear();
        params.put("source", String.valueOf(source));
        params.put("virtual_currency_name", String.valueOf(currencyName));
        params.put("value", String.valueOf(value));
        sendEvent("earn_virtual_currency", params);
    }

    /**
     * A status of 0 makes this method derive the result, "1" when the player reached the target or
     * at least matched the opponent, else "0"; any other status is sent as given.
     */
    public void logActionEnd(GameMode mode, int status) {
        params.clear();
        params.put("bet", String.valueOf(mode.getBet()));
        params.put("power_dice", mode.isPowerDice() ? "1" : "0");
        params.put("game_num", String.valueOf(totalGameNum.getValue()));
        params.put("type", String.valueOf(mode.type.ordinal() + 1));
        switch (mode.type) {
            case SINGLE:
                if (status == 0) {
                    // Reaching the threshold exactly counts as "1": threshold 5000 and total 5000
                    // give "1".
                    params.put("result", mode.getThreshold() > mode.player.getTotalScore() ? "0" : "1");
                } else {
                    params.put("result", String.valueOf(status));
                }
                params.put("score", String.valueOf(mode.getPoints() + mode.getBet()));
                break;
            case MULTI:
                if (status == 0) {
                    // Ties go to the player; the cast requires mode to be a MultiGame whenever its
                    // type is MULTI.
                    params.put("result", ((MultiGame) mode).opponent.getTotalScore() > mode.player.getTotalScore() ? "0" : "1");
                } else {
                    params.put("result", String.valueOf(status));
                }
                params.put("score", String.valueOf(mode.getBet()));
                break;
            case TOURNAMENT:
                if (status == 0) {
                    params.put("result", "0");
                } else {
                    params.put("result", String.valueOf(status));
                }
                params.put("score", "0");
                break;
        }
        sendEvent("action_end", params);
    }

    public void logPurchase(String sku, float amount, String currency, String orderId) {

        // Converted to hundredths, rounded to the nearest.
        totalPayments.add(Math.round(amount * 100));
        params.clear();
        params.put("value", String.valueOf(amount));
        params.put("currency", String.valueOf(currency));
        params.put("sku", String.valueOf(sku));
        params.put("transaction_id", String.valueOf(orderId));
        sendEvent("purchase", params);
        // An amount of 4.99 adds 499, so two such purchases total 998 and the check still fails
        // until the total reaches 1000.
        maybeUnlockSpend240Bonus();
    }

    /**
     * Each time the accumulated delta reaches 60, one unit is counted in timeInGame and milestones
     * are checked; the accumulator resets to 0, so any overshoot past 60 is dropped.
     */
    public void addPlaytime(float delta) {
        playtimeAccumulator = playtimeAccumulator + delta;
        if (playtimeAccumulator >= 60) {
            playtimeAccumulator = 0;

            // Counting stops for good once the 480 milestone has been sent.
            if (!GamePrefs.getBool("ga_stopPlayTime")) {
                timeInGame.increment();
                float playTime = timeInGame.getValue();

                // Only the highest threshold reached is checked, and each milestone flag makes its
                // event fire once; because the count grows by one per pass, the thresholds from 5
                // to 480 are met one after another on the way up.
                if (playTime >= 480) {
                    if (!GamePrefs.getBool("ga_playtime480")) {
                        GamePrefs.putBoolean("ga_playtime480", true);
                        sendEvent("playtime480", null);
                        GamePrefs.putBoolean("ga_stopPlayTime", true);
                    }
                    // From 240 upward the spend bonus is rechecked on every counted unit, so
                    // payments made earlier still unlock it.
                    maybeUnlockSpend240Bonus();
                } else if (playTime >= 240) {
                    if (!GamePrefs.getBool("ga_playtime240")) {
                        GamePrefs.putBoolean("ga_playtime240", true);
                        sendEvent("playtime240", null);
                    }
                    maybeUnlockSpend240Bonus();
                } else if (playTime >= 120f) {
                    if (!GamePrefs.getBool("ga_playtime120")) {
                        GamePrefs.putBoolean("ga_playtime120", true);
                        sendEvent("playtime120", null);
                    }
                } else if (playTime >= 60f) {
                    if (!GamePrefs.getBool("ga_playtime60")) {
                        GamePrefs.putBoolean("ga_playtime60", true);
                        sendEvent("playtime60", null);
                    }
                } else if (playTime >= 30f) {
                    if (!GamePrefs.getBool("ga_playtime30")) {
                        GamePrefs.putBoolean("ga_playtime30", true);
                        sendEvent("playtime30", null);
                    }
                } else if (playTime >= 20f) {
                    if (!GamePrefs.getBool("ga_playtime20")) {
                        GamePrefs.putBoolean("ga_playtime20", true);
                        sendEvent("playtime20", null);
                    }
                } else if (playTime >= 15f) {
                    if (!GamePrefs.getBool("ga_playtime15")) {
                        GamePrefs.putBoolean("ga_playtime15", true);
                        sendEvent("playtime15", null);
                    }
                } else if (playTime >= 10f) {
                    if (!GamePrefs.getBool("ga_playtime10")) {
                        GamePrefs.putBoolean("ga_playtime10", true);
                        sendEvent("playtime10", null);
                    }
                } else if (playTime >= 5f) {
                    if (!GamePrefs.getBool("ga_playtime5")) {
                        GamePrefs.putBoolean("ga_playtime5", true);
                        sendEvent("playtime5", null);
                    }
                }
            }
        }
    }

    /**
     * Orders dates by the start of their calendar day in the given zone, so 23:59 and 00:01 of the
     * next day compare as different days while two times on one day compare equal.
     */
    public static Comparator<Date> dayComparator(final TimeZone timezone) {
        return new Comparator<Date>() {

            private Date startOfDay(Date date) {
                Calendar c = Calendar.getInstance(timezone);
                c.setTime(date);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                return c.getTime();
            }

            @Override
            public int compare(Date one, Date two) {
                return startOfDay(one).compareTo(startOfDay(two));
            }

        };
    }

    public void logShopPurchase(String name, int amount, String currencyName) {
        params.clear();
        params.put("item_name", name);
        params.put("amount", String.valueOf(amount));
        params.put("currency_type", currencyName);
        sendEvent("shop_purchase", params);
    }

    public void logSpendCurrency(String source, String currencyName, int value) {
        params.clear();
        params.put("source", String.valueOf(source));
        params.put("virtual_currency_name", String.valueOf(currencyName));
        params.put("value", String.valueOf(value));
        sendEvent("spend_virtual_currency", params);
    }

    /**
     * Increments the game count before sending, so game_num is 1 for the first game, and the
     * matching logActionEnd reports the same number.
     */
    public void logActionStart(GameMode mode) {
        totalGameNum.increment();
        params.clear();
        params.put("bet", String.valueOf(mode.getBet()));
        params.put("power_dice", mode.isPowerDice() ? "1" : "0");
        params.put("game_num", String.valueOf(totalGameNum.getValue()));
        params.put("type", String.valueOf(mode.type.ordinal() + 1));
        sendEvent("action_start", params);
    }

    public void logTutorialStep(int number) {
        params.clear();
        params.put("id", String.valueOf(number));
        sendEvent("tutorial_step_complete", params);
    }
}
