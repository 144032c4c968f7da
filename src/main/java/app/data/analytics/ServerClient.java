/*
 * Sends JSON requests to a game server, turns the replies into ServerResponse objects, and starts
 * image downloads for the texture listeners. send rewrites the URL, creates the one shared
 * instance on first use and calls sendRequest. sendRequest can merge in session and device fields,
 * encodes the body with encodeText, decodes the reply with decodeText, and parses it on the
 * rendering thread through Gdx.app.postRunnable. Pending point history is shared through
 * preferences. addSessionParams moves "history" into "history_temp". parseResponse clears
 * "history_temp" when the server confirms the sync, while failure replies, unparsable replies and
 * network failures append it back to "history".
 */
package app.data.analytics;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Base64Coder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ad.FarkleGame;
import app.ad.PlatformInfo;
import app.ad.util.GameUtils;
import app.ad.util.GamePrefs;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.screen.OfferScreen;

public class ServerClient {
    /**
     * Receives the result of send or sendProbe. Both call it from a runnable posted to the
     * rendering thread, so it can touch game state directly.
     */
    public interface ResponseCallback {
        void onResponse(ServerResponse response);
    }

    /**
     * Receives a Sprite sized to the requested width and height, or null if the download or decode
     * fails. A null caused by a network failure arrives on the thread running the HTTP listener,
     * not the rendering thread.
     */
    public interface TextureCallback {
        void onTextureLoaded(Sprite texture);
    }

    /**
     * VALID_SUCCESS and VALID_FAIL mean the decoded reply parsed as JSON, with "success" not equal
     * to 0 or equal to 0. INVALID means it did not parse. INTERNET_ERROR and CANCEL come from the
     * HTTP listener callbacks.
     */
    public enum ResponseStatus {
        INVALID,
        VALID_SUCCESS,
        VALID_FAIL,
        INTERNET_ERROR,
        CANCEL
    }

    public static class ServerResponse {
        public JSONObject json;
        public ResponseStatus status;
        /**
         * True only when the reply carries "show" equal to 1. parseResponse sets it after
         * construction, because the constructor always starts it at false.
         */
        public boolean show;
        public String message;

        public ServerResponse(JSONObject json, ResponseStatus status) {
            this.json = json;
            this.status = status;
            this.show = false;
            this.message = "";
            // Picks a default message from the localized error list: index 0 for network errors,
            // index 1 for invalid or failed replies. Success keeps the empty message, and
            // parseResponse may later overwrite it with the server's text.
            switch (status) {
                case CANCEL:
                    this.message = "Canceled Request";
                    return;
                case INTERNET_ERROR:
                    this.message = LocalizedText.textAt(UiStrings.connectionErrorMessages, 0);
                    return;
                case INVALID:
                case VALID_FAIL:
                    this.message = LocalizedText.textAt(UiStrings.connectionErrorMessages, 1);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Adds session and device fields to params in place and returns the same object. The stored
     * history must be JSON values separated by commas, so wrapping it in brackets forms the
     * points_sync array. For example, {"p":5},{"p":7} becomes [{"p":5},{"p":7}].
     */
    private static JSONObject addSessionParams(JSONObject params) {
        try {
            String decodedString = GamePrefs.getDecodedString("history");
            if (!decodedString.isEmpty()) {
                try {
                    // Pending history is moved aside until the server confirms it
                    GamePrefs.appendValue("history_temp", decodedString);
                    // Because "history" is emptied here, history recorded while this request is in
                    // flight builds a new list, kept apart from the batch being sent.
                    GamePrefs.putString("history", "");
                    params.put("points_sync", new JSONArray("[" + decodedString + "]"));
                } catch (JSONException e) {
                    GameUtils.logDebug(e.getMessage());
                }
            }
            // source_info is sent on every request while it is non-empty. It stops only when
            // parseResponse sees source_info_synced report success 1 and clears it.
            String string = GamePrefs.getString("source_info");
            if (!string.isEmpty()) {
                try {
                    params.put("source_info", new JSONObject(string));
                } catch (JSONException e) {
                    GameUtils.logDebug(e.getMessage());
                }
            }
            params.put("idfa", GamePrefs.getString("devID"));
            if (!GamePrefs.getString("internalID").isEmpty()) {
                params.put("internal_id", GamePrefs.getString("internalID"));
            }
            // Both account types send the user id as fb_id. The FB type also sends a picture URL
            // built from that id, and native login adds native_id. Any other type sends neither
            // field.
            switch (GamePrefs.getAccountType()) {
                case FB:
                    params.put("fb_id", GamePrefs.getUserId());
                    params.put("icon", "https://graph.facebook.com/" + GamePrefs.getUserId() + "/picture");
                    break;
                case NATIVE_LOGIN:
                    params.put("fb_id", GamePrefs.getUserId());
                    params.put("native_id", GamePrefs.getUserId());
                    break;
                default:
                    break;
            }
            if (!GamePrefs.getTelemetryId().isEmpty()) {
                params.put("email", GamePrefs.getTelemetryId());
            }
            params.put("version", PlatformInfo.appVersion);
            params.put("device", PlatformInfo.deviceType);
            params.put("model", PlatformInfo.deviceModel);
            params.put("brand", PlatformInfo.brand);
            params.put("vendor_id", PlatformInfo.vendorId);
            params.put("os", PlatformInfo.osVersion);
            params.put("appid", FarkleGame.appId);
            params.put("store", PlatformInfo.store);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Created lazily by send. sendRequest is an instance method so its listener can reach
     * parseResponse through ServerClient.this.
     */
    private static ServerClient instance;

    /**
     * Only an explicit "success" of 0 marks a failure; a missing or null "success", or any other
     * value, counts as success. For example, {"success":0,"show":1,"message":"x"} gives VALID_FAIL
     * with show true and message "x". A failure reply with no "message" string throws into the
     * outer catch and becomes INVALID.
     */
    private ServerResponse parseResponse(String response) {
        try {
            boolean show;
            JSONObject json = new JSONObject(response);
            if (!json.isNull("success") && json.getInt("success") == 0) {
                ServerResponse failResponse = new ServerResponse(json, ResponseStatus.VALID_FAIL);
                if (json.isNull("show") || json.getInt("show") != 1) {
                    show = false;
                } else {
                    show = true;
                }
                failResponse.show = show;
                // History held aside for this request goes back, to be sent again.
                GamePrefs.appendValue("history", GamePrefs.getDecodedString("history_temp"));
                GamePrefs.putString("history_temp", "");
                failResponse.message = json.getString("message");
                return failResponse;
            }
            ServerResponse serverResponse = new ServerResponse(json, ResponseStatus.VALID_SUCCESS);
            // On success, "message" and "show" are optional. A missing "message" throws before
            // "show" is read, so show stays false and the message stays empty even when "show" is
            // 1.
            try {
                serverResponse.message = json.getString("message");
                if (json.isNull("show") || json.getInt("show") != 1) {
                    show = false;
                } else {
                    show = true;
                }
                serverResponse.show = show;
            } catch (JSONException e) {
            }
            try {
                // source_info is cleared only when the nested object reports success 1. Any other
                // shape or value leaves it to be sent again.
                if (!serverResponse.json.isNull("source_info_synced") && serverResponse.json.getJSONObject("source_info_synced").getInt("success") == 1) {
                    GamePrefs.putString("source_info", "");
                }
            } catch (JSONException e) {
            }
            try {
                // Only ever sets the "server_aprove" flag to true. A reply without the field, or
                // with another value, leaves the stored flag unchanged.
                if (!serverResponse.json.isNull("consent_granted") && serverResponse.json.getInt("consent_granted") == 1) {
                    GamePrefs.putBoolean("server_aprove", true);
                }
            } catch (Exception e) {
            }
            // Balances are updated only when "user_chips" is present; if "user_power_dices" is
            // missing, chips update but dice do not. Held history is dropped only when "success"
            // is 1. Any other value, or a missing field, appends it back to "history".
            if (!serverResponse.json.isNull("points_synced")) {
                try {
                    JSONObject pointsSynced = serverResponse.json.getJSONObject("points_synced");
                    try {
                        Wallet.getInstance().setChips(pointsSynced.getInt("user_chips"));
                        Wallet.getInstance().setPowerDices(pointsSynced.getInt("user_power_dices"));
                    } catch (JSONException e) {
                    }
                    if (pointsSynced.getInt("success") == 1) {
                        GamePrefs.putString("history_temp", "");
                    } else {
                        GamePrefs.appendValue("history", GamePrefs.getDecodedString("history_temp"));
                        GamePrefs.putString("history_temp", "");
                    }
                } catch (JSONException e) {
                    GamePrefs.appendValue("history", GamePrefs.getDecodedString("history_temp"));
                    GamePrefs.putString("history_temp", "");
                }
            }
            // A present but malformed "offer" is ignored, and the reply is still returned as a
            // success.
            if (!serverResponse.json.isNull("offer")) {
                try {
                    JSONObject offer = serverResponse.json.getJSONObject("offer");
                    OfferScreen.showFromJson(ServerApi.app, offer);
                } catch (JSONException e) {
                }
            }
            return serverResponse;
        } catch (JSONException e) {
            GameUtils.logDebug("\n============================\nserver error\n" + e.getMessage() + "\nserver answer\n" + response + "\nend server answer\n==============================");
            GamePrefs.appendValue("history", GamePrefs.getDecodedString("history_temp"));
            GamePrefs.putString("history_temp", "");
            return new ServerResponse(new JSONObject(), ResponseStatus.INVALID);
        }
    }

    // Decodes, reverses, then decodes again
    public static String decodeText(String text) {
        // Null, or any failure while decoding, gives "", which parseResponse then rejects as
        // invalid JSON.
        if (text == null) {
            return "";
        }
        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append(Base64Coder.decodeString(text));
            buffer = buffer.reverse();
            return Base64Coder.decodeString(buffer.toString());
        } catch (Exception e) {
            GameUtils.logDebug("\n============================\ndecode error\n" + e.getMessage() + "\nsource text\n" + text + "\nend text\n==============================");
            return "";
        }
    }

    /**
     * Uses a plain GET with a 10-second timeout. The listener passes the returned bytes to a
     * decode task on the rendering thread.
     */
    public static void downloadTexture(String url, float width, float height, TextureCallback textureCallback) {
        Net.HttpRequest request = new Net.HttpRequest("GET");
        request.setUrl(url);
        request.setTimeOut(10000);
        Gdx.net.sendHttpRequest(request, new TextureDownloadListener(width, height, textureCallback));
    }

    /**
     * Sends the same request as downloadTexture. Only the listener and decode task types differ,
     * and both build the same flipped, sized Sprite.
     */
    public static void downloadTextureRegion(String url, float width, float height, TextureCallback textureCallback) {
        Net.HttpRequest request = new Net.HttpRequest("GET");
        request.setUrl(url);
        request.setTimeOut(10000);
        Gdx.net.sendHttpRequest(request, new TextureRegionDownloadListener(width, height, textureCallback));
    }

    // Encodes, reverses, then encodes again
    public static String encodeText(String text) {
        if (text == null) {
            return "";
        }
        // Worked example: "ab" encodes to "YWI=", which reverses to "=IWY" and encodes to
        // "PUlXWQ==". decodeText undoes these steps in reverse order.
        StringBuilder buffer = new StringBuilder();
        buffer.append(Base64Coder.encodeString(text));
        buffer = buffer.reverse();
        return Base64Coder.encodeString(buffer.toString());
    }

    /**
     * Reports only whether the server answered within one second. Any non-null response becomes
     * VALID_SUCCESS without reading its status or body, and no session fields or history are
     * involved. responseCallback is called without a null check, so callers must supply one.
     */
    public static void sendProbe(String url, final ResponseCallback responseCallback) {
        Net.HttpRequest request = new Net.HttpRequest("POST");
        request.setUrl(url);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        request.setTimeOut(1000);
        byte[] randomBytes = new byte[64];
        GameUtils.getRandom().nextBytes(randomBytes);
        request.setContent("data=" + new String(randomBytes));
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                if (response != null) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onResponse(new ServerResponse(new JSONObject(), ResponseStatus.VALID_SUCCESS));
                        }
                    });
                }
            }

            @Override
            public void failed(Throwable throwable) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onResponse(new ServerResponse(new JSONObject(), ResponseStatus.INTERNET_ERROR));
                    }
                });
            }

            @Override
            public void cancelled() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onResponse(new ServerResponse(new JSONObject(), ResponseStatus.CANCEL));
                    }
                });
            }
        });
    }

    /**
     * Goes through serverUrl first, so the server override also applies to sendDefault.
     */
    public static void send(String url, ResponseCallback responseCallback, JSONObject params, boolean withSessionParams) {
        url = serverUrl(url);
        if (instance == null) {
            instance = new ServerClient();
        }
        instance.sendRequest(url, responseCallback, params, withSessionParams);
    }

    // The system property farkle.server ("http://host:port") replaces the scheme and host of a
    // server URL; without it the URL stays as written.
    public static String serverUrl(String url) {
        String server = System.getProperty("farkle.server", "");
        return server.isEmpty() ? url : url.replaceFirst("^[a-z]+://[^/]+", server);
    }

    public static void sendDefault(ResponseCallback responseCallback, JSONObject params) {
        // Always adds session params, so every call through here also moves pending history into
        // "history_temp".
        send(FarkleGame.gdprUrl, responseCallback, params, true);
    }

    /**
     * params is modified in place when withSessionParams is true. The body is "data=" followed by
     * the encodeText form of the JSON, and the timeout is 30 seconds.
     */
    public void sendRequest(final String url, final ResponseCallback responseCallback, JSONObject params, boolean withSessionParams) {
        Net.HttpRequest request = new Net.HttpRequest("POST");
        request.setUrl(url);
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        request.setTimeOut(30000);
        if (withSessionParams) {
            addSessionParams(params);
        }
        GameUtils.logDebug("httphelper request ====>\nurl: " + url + "\ndata:\n" + params.toString());
        request.setContent("data=" + encodeText(params.toString()));
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                // A null response calls neither parseResponse nor the callback.
                if (response != null) {
                    // Decoding runs on the network thread. Parsing is posted to the rendering
                    // thread, so preferences, the wallet and the offer screen are touched only
                    // from there.
                    final String decodedText = ServerClient.decodeText(response.getResultAsString());
                    GameUtils.logDebug("httphelper response <====\nurl: " + url + "\ndata:\n" + decodedText);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            ServerResponse serverResponse = ServerClient.this.parseResponse(decodedText);
                            if (responseCallback != null) {
                                responseCallback.onResponse(serverResponse);
                            }
                        }
                    });
                }
            }

            @Override
            public void failed(Throwable throwable) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GameUtils.logDebug("httphelper failed: " + throwable.getMessage());
                        // Returns the held history to "history" so the next request sends it
                        // again.
                        GamePrefs.appendValue("history", GamePrefs.getDecodedString("history_temp"));
                        GamePrefs.putString("history_temp", "");
                        if (responseCallback != null) {
                            responseCallback.onResponse(new ServerResponse(new JSONObject(), ResponseStatus.INTERNET_ERROR));
                        }
                    }
                });
            }

            @Override
            public void cancelled() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (responseCallback != null) {
                            responseCallback.onResponse(new ServerResponse(new JSONObject(), ResponseStatus.CANCEL));
                        }
                    }
                });
            }
        });
    }
}
