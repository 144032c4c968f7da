/*
 * Stand-in for the game's server, which can't be had here. A small HTTP server on 127.0.0.1 (the
 * JDK's com.sun.net.httpserver) answering what the app sends: every ServerApi action posted to
 * index.php, sku.php, game_conf.php, the ad module's config (ad_module.php), the multiplayer probe
 * and the images whose URLs it hands out. Bodies use the protocol's own encoding
 * (ServerClient.encodeText / decodeText). Its state lives in memory and every answer is computed
 * from the requests. GameServer.start() runs one on a free port; set the system property
 * farkle.server (GameServer.PROPERTY) to its url and the app's server URLs point at it.
 */
package gameserver;

import app.data.analytics.ServerClient;
import app.screen.BaseScreen;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Each request reaches handle, which routes by the last path segment: PNGs under img are drawn
 * from the name's hash, ad_module.php gets adConfig, and other .php bodies are decoded and passed
 * to answer, index.php taking its action from the body. answer saves the player's chips and power
 * dice, runs act and puts them back when the reply's success is 0. act first closes tournaments
 * whose time is up, then registers on user_register, records the request and applies points_sync
 * before refusing an unknown player, so a refused request leaves the balance as it was.
 */
public class GameServer {
    public static final String PROPERTY = "farkle.server";
    private static final String[] COLOURS = {"white", "red", "black", "gold"};
    private static final int[] ITEM_PRICES = {0, 1000, 5000, 20000};
    /** Tournament classes in their previous/next order: class, name, length in seconds, bet, power dice. */
    private static final Object[][] CLASSES = {
            {"1hr", "Hourly tournament", 3600L, 100, false},
            {"1day", "Daily tournament", 86400L, 500, true},
            {"1week", "Weekly tournament", 604800L, 2000, true}};
    /** In-app products, all consumed once credited: sku, type, count, price in dollars; an offer (last) brings OFFER_RESOURCES. */
    private static final Object[][] PACKS = {
            {"chips_5000_consumable", "chips", 5000, "0.99"}, {"chips_30000_consumable", "chips", 30000, "4.99"},
            {"power_dices_10_consumable", "power_dices", 10, "0.99"}, {"power_dices_60_consumable", "power_dices", 60, "4.99"},
            {"offer_starter_consumable", "offer_starter", 0, "2.99"}};
    /** The in-app product that makes the game premium (no ads); the shop doesn't list it. */
    private static final String REMOVE_ADS = "iap_farkle_dice_removeads_1";
    private static final Object[][] OFFER_RESOURCES = {{"chips", 10000}, {"power_dices", 20}, {"cup_gold", 1}, {"dices_gold", 1}};
    /** Promo codes: code, power dice, chips. */
    private static final Object[][] PROMO_CODES = {{"DICE10", 10, 0}, {"CHIPS5000", 0, 5000}};
    /** Hall-of-fame categories: id, name, title. */
    private static final String[][] CATEGORIES = {
            {"single", "Best single game", "Points"}, {"multi", "Multiplayer wins", "Wins"}, {"tournament", "Tournament wins", "First places"}};
    /** Apps the ad module's cross-promotion shows: package, creative id. */
    private static final String[][] CREATIVES = {{"com.example.dicepoker", "1"}, {"com.example.backgammon", "2"}};

    public final String url;
    /** Set by a test: the next reply to a known player carries the starter pack as an offer. */
    public volatile boolean offer;
    /** The ad module's positions: interstitial and cross-promotion chances in percent (null: none sent), banner sides (tests may change them). */
    public final Map<String, Integer> fullscreenChances = new LinkedHashMap<>(), promoChances = new LinkedHashMap<>();
    public final Map<String, String> bannerSides = new LinkedHashMap<>();
    /** Whether the install reply puts this player under the GDPR (the app then asks for consent). */
    public volatile boolean gdpr;
    /** Set by a test: a field the next search answer leaves out. */
    public volatile String missing;
    private final HttpServer http;
    /** The server's dice and choices; a test may set its own to drive the opponent. */
    public volatile Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Match> matches = new HashMap<>();
    private final Map<String, Tournament> tournaments = new LinkedHashMap<>();
    private final List<Result> results = new ArrayList<>();
    /** The requests received, in order, for tests to read. */
    public final List<JSONObject> requests = java.util.Collections.synchronizedList(new ArrayList<>());

    private static class User {
        final String id;
        String name, fbId, guid;
        boolean bot;
        String cup = COLOURS[0], dices = COLOURS[0];
        long chips = 500, powerDices = 3; // a fresh install's balance (GamePrefs.resetDefaults)
        final Set<String> items = new LinkedHashSet<>(), promoCodes = new HashSet<>();
        final List<Tournament> prizes = new ArrayList<>();
        int singleGames, multiGames, multiWins, tournamentGames;
        final int[] best = new int[2], bestRound = new int[2], places = new int[3];
        Match match;

        User(String id, String name, String fbId) {
            this.id = id;
            this.name = name.isEmpty() ? "Player " + id : name;
            this.fbId = fbId;
        }
    }

    private static class Match {
        final String id;
        final User user, bot;
        boolean done;

        Match(String id, User user, User bot) {
            this.id = id;
            this.user = user;
            this.bot = bot;
        }
    }

    private static class Tournament {
        final String id;
        final Object[] type;
        final long end;
        final Map<String, Integer> scores = new LinkedHashMap<>();
        boolean done;

        Tournament(String id, Object[] type, long end) {
            this.id = id;
            this.type = type;
            this.end = end;
        }

        int[] prizes() {
            int pool = (int) type[3] * Math.max(scores.size(), 10);
            return new int[]{pool / 2, pool * 3 / 10, pool / 5};
        }
    }

    private static class Result {
        final String user;
        final int scores;
        final boolean power;
        final long time;

        Result(String user, int scores, boolean power, long time) {
            this.user = user;
            this.scores = scores;
            this.power = power;
            this.time = time;
        }
    }

    private GameServer(HttpServer http) {
        this.http = http;
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        for (BaseScreen.ScreenType type : BaseScreen.ScreenType.values()) {
            String id = type.name();
            if (id.startsWith("RESULT_SCREEN")) fullscreenChances.put(id, 50);
            bannerSides.put(id, id.startsWith("GAME_SCREEN") ? "hide" : "bottom");
        }
        promoChances.put(BaseScreen.ScreenType.MAIN_SCREEN.name(), 25);
        fullscreenChances.put("onResume", 100);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static GameServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        GameServer server = new GameServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply = new byte[0];
        int status = 200;
        try {
            if (path.startsWith("/img/") && file.endsWith(".png")) {
                reply = png(file);
            } else if (file.equals("ad_module.php")) {
                reply = encode(adConfig(exchange.getRequestURI().getQuery()));
            } else if (file.endsWith(".php")) {
                String data = new String(body, StandardCharsets.UTF_8);
                JSONObject request = new JSONObject(ServerClient.decodeText(data.startsWith("data=") ? data.substring(5) : data));
                reply = encode(answer(file.equals("index.php") ? request.optString("action") : file, request));
            } else if (!file.equals("probe")) {
                status = 404;
            }
        } catch (JSONException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static byte[] encode(JSONObject json) {
        return ServerClient.encodeText(json.toString()).getBytes(StandardCharsets.UTF_8);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", 0).put("message", message).put("show", 1);
    }

    /** A refused request takes none of the balance history it carried: the app keeps it and sends it again. */
    private synchronized JSONObject answer(String action, JSONObject request) throws JSONException {
        User user = users.get(request.optString("internal_id"));
        long chips = user == null ? 0 : user.chips, powerDices = user == null ? 0 : user.powerDices;
        JSONObject reply = act(action, request);
        if (user != null && reply.optInt("success") == 0) {
            user.chips = chips;
            user.powerDices = powerDices;
        }
        return reply;
    }

    private JSONObject act(String action, JSONObject request) throws JSONException {
        long now = System.currentTimeMillis();
        finishTournaments(now);
        User user = users.get(request.optString("internal_id"));
        if (action.equals("user_register")) user = register(request.optString("name"), request.optString("fb_id"), request.optString("guid"));
        JSONObject reply = new JSONObject();
        requests.add(request);
        if (request.has("source_info")) reply.put("source_info_synced", new JSONObject().put("success", 1));
        JSONArray history = request.optJSONArray("points_sync");
        if (history != null) reply.put("points_synced", sync(user, history));
        if (user == null && !action.equals("install") && !action.equals("sku.php") && !action.equals("game_conf.php")) {
            return fail("Unknown player, please log in again");
        }
        switch (action) {
            case "install":
                reply.put("gdpr", gdpr ? 1 : 0);
                break;
            case "user_register":
            case "user_account":
                JSONArray items = new JSONArray();
                for (String item : user.items) items.put(new JSONObject().put("id", item));
                reply.put("is_season", LocalDate.now().getMonthValue() == 12 ? "1" : "0").put("internal_id", user.id)
                        .put("user_name", user.name).put("user_avatar", avatar(user)).put("items", items);
                if (request.optInt("gdpr") == 1) reply.put("consent_granted", 1);
                break;
            case "session_start":
            case "points_sync":
                break;
            case "single_start":
                user.singleGames++;
                break;
            case "single_result": {
                boolean power = request.optInt("power_dices") == 1;
                int scores = request.optInt("scores"), p = power ? 1 : 0;
                results.add(new Result(user.id, scores, power, now));
                user.best[p] = Math.max(user.best[p], scores);
                user.bestRound[p] = Math.max(user.bestRound[p], request.optInt("best_round"));
                reply.put("records", leaderboard(user, "today", power));
                break;
            }
            case "single_leaderboard": {
                JSONArray records = leaderboard(user, request.optString("period"), request.optInt("power_dices") == 1);
                if (records == null) return fail("Unknown leaderboard period");
                reply.put("records", records);
                break;
            }
            case "multiplayer_search":
            case "multiplayer_search_again": {
                if (user.chips < request.optInt("bet")) return fail("Not enough chips for this bet");
                Match last = matches.get(request.optString("last_game_id"));
                User bot = opponent(last == null ? null : last.bot);
                Match match = user.match = new Match("m" + (matches.size() + 1), user, bot);
                matches.put(match.id, match);
                JSONArray botItems = new JSONArray().put(new JSONObject().put("id", "cup_" + bot.cup))
                        .put(new JSONObject().put("id", "dices_" + bot.dices));
                reply.put("multiplayer_game_id", match.id).put("server", url + "/probe").put("opponent_name", bot.name)
                        .put("opponent_id", bot.id).put("opponent_avatar", avatar(bot)).put("opponent_items", botItems)
                        .put("user_total_games", user.multiGames).put("user_total_wins", user.multiWins)
                        .put("opponent_total_games", bot.multiGames).put("opponent_total_wins", bot.multiWins);
                if (missing != null) reply.remove(missing);
                missing = null;
                break;
            }
            case "multiplayer_opponent":
                if (user.match == null || user.match.done) return fail("No game in progress");
                reply.put("throws", OpponentBot.turn(request, random));
                break;
            case "multiplayer_result": {
                Match match = matches.get(request.optString("multiplayer_game_id"));
                if (match == null || match.user != user) return fail("Unknown game");
                finish(match, request.optInt("scores") > request.optInt("opponent_scores"));
                break;
            }
            case "terminated": {
                Match match = matches.get(request.optString("game_id"));
                if (match != null && match.user == user) finish(match, false);
                break;
            }
            case "tournament_get_info": {
                int c = 0;
                while (c < CLASSES.length && !CLASSES[c][0].equals(request.optString("class"))) c++;
                if (c == CLASSES.length) return fail("Unknown tournament");
                Tournament t = tournament(c, now);
                JSONArray prizes = new JSONArray();
                for (int prize : t.prizes()) prizes.put(new JSONObject().put("prize", prize));
                reply.put("tournament_id", t.id).put("tournament_name", t.type[1]).put("time_left", t.done ? 0 : (t.end - now) / 1000)
                        .put("bet", t.type[3]).put("power_dices", (boolean) t.type[4] ? 1 : 0).put("prizes", prizes)
                        .put("prev_tourn_class", c > 0 ? CLASSES[c - 1][0] : JSONObject.NULL)
                        .put("next_tourn_class", c + 1 < CLASSES.length ? CLASSES[c + 1][0] : JSONObject.NULL)
                        .put("prize_places", 3).put("records", ranking(t.scores, user));
                break;
            }
            case "tournament_accept": {
                Tournament t = tournaments.get(request.optString("tournament_id"));
                if (t == null || t.done) return fail("This tournament is over");
                if (user.chips < (int) t.type[3]) return fail("Not enough chips for this tournament");
                t.scores.putIfAbsent(user.id, 0);
                break;
            }
            case "tournament_round":
            case "tournament_result": {
                Tournament t = tournaments.get(request.optString("tournament_id"));
                if (t == null || t.done) return fail("This tournament is over");
                // A round shows where the running game would stand; a result is kept.
                Map<String, Integer> scores = action.equals("tournament_result") ? t.scores : new LinkedHashMap<>(t.scores);
                scores.merge(user.id, request.optInt("scores"), Math::max);
                if (scores == t.scores) user.tournamentGames++;
                reply.put("prize_places", 3).put("time_left", (t.end - now) / 1000).put("records", ranking(scores, user));
                break;
            }
            case "tournament_get_prize":
                if (user.prizes.isEmpty()) return fail("No prize to collect");
                prize(reply, user, user.prizes.get(0));
                break;
            case "tournament_claim_prize": {
                Tournament t = tournaments.get(request.optString("tournament_id"));
                if (!user.prizes.remove(t)) return fail("No prize to collect");
                reply.put("claimed_prize", t.prizes()[place(sorted(t.scores), user)]);
                if (!user.prizes.isEmpty()) prize(reply, user, user.prizes.get(0));
                break;
            }
            case "halloffame_categories": {
                JSONArray categories = new JSONArray();
                for (String[] category : CATEGORIES) {
                    List<Map.Entry<String, Integer>> fame = fame(category[0]);
                    categories.put(new JSONObject().put("cat_id", category[0]).put("cat_name", category[1]).put("cat_title", category[2])
                            .put("cat_description", fame.isEmpty() ? JSONObject.NULL : "Leader: " + users.get(fame.get(0).getKey()).name)
                            .put("cat_icon", url + "/img/cat_" + category[0] + ".png"));
                }
                reply.put("categories", categories);
                break;
            }
            case "halloffame_category": {
                List<Map.Entry<String, Integer>> fame = fame(request.optString("cat_id"));
                if (fame == null) return fail("Unknown category");
                JSONArray list = new JSONArray();
                for (int i = 0; i < Math.min(fame.size(), 20); i++) {
                    User u = users.get(fame.get(i).getKey());
                    list.put(new JSONObject().put("internal_id", u.id).put("name", u.name)
                            .put("data_block", String.valueOf(fame.get(i).getValue())).put("icon", avatar(u)));
                }
                reply.put("hall_list", list);
                break;
            }
            case "user_stats": {
                reply.put("single_total_games", user.singleGames).put("single_best_result_dices_off", user.best[0])
                        .put("single_best_round_dices_off", user.bestRound[0]).put("single_best_result_dices_on", user.best[1])
                        .put("single_best_round_dices_on", user.bestRound[1]).put("multi_total_games", user.multiGames)
                        .put("multi_total_wins", user.multiWins).put("multi_total_loses", user.multiGames - user.multiWins)
                        .put("multi_wins_percent", user.multiGames == 0 ? 0 : user.multiWins * 100 / user.multiGames)
                        .put("tournament_1st", user.places[0]).put("tournament_2nd", user.places[1]).put("tournament_3rd", user.places[2])
                        .put("tournament_total_games", user.tournamentGames);
                break;
            }
            case "user_change_name": {
                String name = request.optString("name").trim();
                if (name.isEmpty() || name.length() > 20) return fail("A name has 1 to 20 characters");
                for (User u : users.values()) if (u != user && u.name.equalsIgnoreCase(name)) return fail("This name is taken");
                user.name = name;
                reply.put("user_name", name);
                break;
            }
            case "shop_items": {
                JSONArray products = new JSONArray();
                for (String kind : new String[]{"cup", "dices"}) {
                    for (int i = 0; i < COLOURS.length; i++) {
                        products.put(new JSONObject().put("type", kind + "_" + COLOURS[i]).put("price", String.valueOf(ITEM_PRICES[i]))
                                .put("name", COLOURS[i] + " " + kind).put("text", "Price in chips: " + ITEM_PRICES[i]));
                    }
                }
                reply.put("product", products);
                break;
            }
            case "shop_resources": {
                JSONArray products = new JSONArray();
                for (int i = 0; i < PACKS.length; i++) products.put(pack(i, now));
                reply.put("product", products);
                break;
            }
            case "sku.php": {
                JSONArray skus = new JSONArray();
                for (Object[] pack : PACKS) skus.put(pack[0]);
                skus.put(REMOVE_ADS);
                reply.put("skus", skus);
                break;
            }
            case "game_conf.php":
                reply.put("config", new JSONObject().put("need_promo", user == null || user.promoCodes.size() < PROMO_CODES.length ? 1 : 0));
                break;
            case "promo_code": {
                String code = request.optString("code").trim().toUpperCase(Locale.ROOT);
                Object[] promo = null;
                for (Object[] p : PROMO_CODES) if (p[0].equals(code)) promo = p;
                if (promo == null) return fail("Unknown promo code");
                if (!user.promoCodes.add(code)) return fail("This promo code has already been used");
                reply.put("power_dices", promo[1]).put("chips", promo[2])
                        .put("message", (int) promo[1] > 0 ? "You got " + promo[1] + " power dice" : "You got " + promo[2] + " chips");
                break;
            }
            default:
                return fail("Unknown action " + action);
        }
        if (user != null) reply.put("tournament_prize", user.prizes.isEmpty() ? 0 : 1);
        if (user != null && offer) {
            offer = false;
            reply.put("offer", pack(PACKS.length - 1, now));
        }
        return reply.put("success", 1);
    }

    /** An in-app product as shop_resources lists it; an offer lasts until midnight. */
    private static JSONObject pack(int i, long now) throws JSONException {
        JSONObject product = new JSONObject().put("type", PACKS[i][1]).put("iap", PACKS[i][0]).put("price", PACKS[i][3])
                .put("count", PACKS[i][2]).put("icon_id", i % 2).put("name", PACKS[i][2] + " " + ((String) PACKS[i][1]).replace("power_dices", "power dice"));
        if (((String) PACKS[i][1]).startsWith("offer")) {
            JSONArray resources = new JSONArray();
            for (Object[] resource : OFFER_RESOURCES) resources.put(new JSONObject().put("type", resource[0]).put("count", resource[1]));
            long midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            product.put("name", "Starter pack").put("text", "Until midnight").put("timeleft", (int) (midnight - now)).put("resources", resources);
        }
        return product;
    }

    /** The account of this Facebook id, else this device's plain account, else a new one. */
    private User register(String name, String fbId, String guid) {
        for (User u : users.values()) if (!fbId.isEmpty() && fbId.equals(u.fbId)) return u;
        for (User u : users.values()) if (fbId.isEmpty() && u.fbId.isEmpty() && !guid.isEmpty() && guid.equals(u.guid)) return u;
        User user = new User(String.valueOf(users.size() + 1), name, fbId);
        user.guid = guid;
        users.put(user.id, user);
        return user;
    }

    /** Applies the app's balance history: entries {type, chips, power_dices}; a cup or dice entry is a bought item. */
    private static JSONObject sync(User user, JSONArray history) throws JSONException {
        if (user == null) return new JSONObject().put("success", 0);
        for (int i = 0; i < history.length(); i++) {
            JSONObject entry = history.optJSONObject(i);
            if (entry == null) continue;
            user.chips = Math.max(0, user.chips + entry.optInt("chips"));
            user.powerDices = Math.max(0, user.powerDices + entry.optInt("power_dices"));
            String type = entry.optString("type");
            if (type.startsWith("cup_") || type.startsWith("dices_")) user.items.add(type);
        }
        return new JSONObject().put("user_chips", user.chips).put("user_power_dices", user.powerDices).put("success", 1);
    }

    private String avatar(User user) {
        return url + "/img/avatar_" + user.id + ".png";
    }

    /** A bot other than the last opponent; new ones join until there are three to choose from. */
    private User opponent(User last) {
        List<User> bots = new ArrayList<>();
        for (User u : users.values()) if (u.bot && u != last) bots.add(u);
        if (bots.size() >= 3) return bots.get(random.nextInt(bots.size()));
        User bot = register("", "", "");
        bot.bot = true;
        bot.cup = COLOURS[random.nextInt(COLOURS.length)];
        bot.dices = COLOURS[random.nextInt(COLOURS.length)];
        return bot;
    }

    private static void finish(Match match, boolean won) {
        if (match.done) return;
        match.done = true;
        match.user.multiGames++;
        match.bot.multiGames++;
        (won ? match.user : match.bot).multiWins++;
    }

    /** Best single-game result per player since the period's start: "today", "week" (from Monday) or "all_time". */
    private JSONArray leaderboard(User user, String period, boolean power) throws JSONException {
        LocalDate today = LocalDate.now();
        LocalDate from = period.equals("today") ? today : period.equals("week") ? today.with(DayOfWeek.MONDAY)
                : period.equals("all_time") ? LocalDate.EPOCH : null;
        if (from == null) return null;
        long start = from.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<String, Integer> best = new LinkedHashMap<>();
        for (Result r : results) if (r.power == power && r.time >= start) best.merge(r.user, r.scores, Math::max);
        return ranking(best, user);
    }

    private static List<Map.Entry<String, Integer>> sorted(Map<String, Integer> scores) {
        List<Map.Entry<String, Integer>> list = new ArrayList<>(scores.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        return list;
    }

    /** Records of a leaderboard: the first fifty and the player's own. */
    private JSONArray ranking(Map<String, Integer> scores, User user) throws JSONException {
        JSONArray records = new JSONArray();
        List<Map.Entry<String, Integer>> ranked = sorted(scores);
        for (int i = 0; i < ranked.size(); i++) {
            String id = ranked.get(i).getKey();
            if (i >= 50 && !id.equals(user.id)) continue;
            JSONObject record = new JSONObject().put("position", i + 1).put("name", users.get(id).name)
                    .put("scores", ranked.get(i).getValue()).put("user_id", id);
            if (id.equals(user.id)) record.put("is_current", 1);
            records.put(record);
        }
        return records;
    }

    /** Players with a value in a hall-of-fame category, best first; null for an unknown category. */
    private List<Map.Entry<String, Integer>> fame(String category) {
        if (!category.matches("single|multi|tournament")) return null;
        Map<String, Integer> values = new LinkedHashMap<>();
        for (User u : users.values()) {
            int value = category.equals("single") ? Math.max(u.best[0], u.best[1]) : category.equals("multi") ? u.multiWins : u.places[0];
            if (value > 0) values.put(u.id, value);
        }
        return sorted(values);
    }

    /** The running tournament of a class; each lasts its class's length, from the epoch on. */
    private Tournament tournament(int c, long now) {
        long length = (long) CLASSES[c][2] * 1000;
        long end = (now / length + 1) * length;
        return tournaments.computeIfAbsent(CLASSES[c][0] + "-" + end / length, id -> new Tournament(id, CLASSES[c], end));
    }

    /** Ends every running tournament now, as when its time is up (for tests). */
    public synchronized void endTournaments() {
        finishTournaments(Long.MAX_VALUE);
    }

    /** Ends the tournaments whose time is up: the first three places win the prizes. */
    private void finishTournaments(long now) {
        for (Tournament t : tournaments.values()) {
            if (t.done || t.end > now) continue;
            t.done = true;
            List<Map.Entry<String, Integer>> ranked = sorted(t.scores);
            for (int i = 0; i < Math.min(3, ranked.size()); i++) {
                User u = users.get(ranked.get(i).getKey());
                u.places[i]++;
                u.prizes.add(t);
            }
        }
    }

    private static int place(List<Map.Entry<String, Integer>> ranked, User user) {
        int place = 0;
        while (!ranked.get(place).getKey().equals(user.id)) place++;
        return place;
    }

    private void prize(JSONObject reply, User user, Tournament t) throws JSONException {
        List<Map.Entry<String, Integer>> ranked = sorted(t.scores);
        int[] prizes = t.prizes();
        int place = place(ranked, user);
        JSONArray winners = new JSONArray();
        for (int i = 0; i < Math.min(3, ranked.size()); i++) {
            winners.put(new JSONObject().put("name", users.get(ranked.get(i).getKey()).name).put("prize", prizes[i])
                    .put("scores", ranked.get(i).getValue()));
        }
        reply.put("tournament_name", t.type[1]).put("tournament_id", t.id)
                .put("congr_message", "You took place " + (place + 1) + " in the " + t.type[1] + "!")
                .put("prize", prizes[place]).put("scores", ranked.get(place).getValue()).put("place", place + 1).put("winners", winners);
    }

    /** The ad module's config for the requesting app: cross-promotion of the other apps, ads by screen. */
    private JSONObject adConfig(String query) throws JSONException {
        String appId = "";
        for (String pair : String.valueOf(query).split("&")) if (pair.startsWith("app_id=")) appId = pair.substring(7);
        JSONArray creatives = new JSONArray(), fullscreen = new JSONArray(), promo = new JSONArray(), banners = new JSONArray();
        for (String[] creative : CREATIVES) {
            if (creative[0].equals(appId)) continue;
            creatives.put(new JSONObject().put("app", creative[0]).put("id", creative[1]).put("count", 3)
                    .put("target", "market://details?id=" + creative[0]).put("img", url + "/img/creative_" + creative[1] + ".png"));
        }
        for (Map.Entry<String, Integer> e : fullscreenChances.entrySet()) fullscreen.put(new JSONObject().put("id", e.getKey()).put("chance", e.getValue()));
        for (Map.Entry<String, Integer> e : promoChances.entrySet()) promo.put(new JSONObject().put("id", e.getKey()).put("chance", e.getValue()));
        for (Map.Entry<String, String> e : bannerSides.entrySet()) banners.put(new JSONObject().put("id", e.getKey()).put("show", e.getValue()));
        return new JSONObject().put("ad_module_active", 1).put("interstitial_delay", 60000)
                .put("promo", new JSONObject().put("creatives", creatives).put("count", creatives.length()))
                .put("fullscreen_showing_config", fullscreen).put("promo_showing_config", promo).put("banner_showing_config", banners);
    }

    /** A small PNG of one colour, picked by the file name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) image.setRGB(i % 16, i / 16, name.hashCode() & 0x7f7f7f | 0x404040);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
