package app.data.analytics;

import com.badlogic.gdx.graphics.g2d.k_2;
import com.badlogic.gdx.utils.c_2;

import g.a.a.i_2;
import g.a.a.o_2;

import t.a.a.a;
import t.a.a.b_2;
import t.a.a.d_2;

import app.ad.FarkleGame;
import app.ad.PlatformInfo;
import app.ad.util.GameUtils;
import app.ad.util.GamePrefs;
import app.data.Wallet;
import app.i18n.LocalizedText;
import app.i18n.UiStrings;
import app.screen.OfferScreen;

public class ServerClient {
    public interface ResponseCallback {
        void onResponse(ServerResponse response);
    }

    public interface TextureCallback {
        void onTextureLoaded(k_2 texture);
    }

    public enum ResponseStatus {
        INVALID,
        VALID_SUCCESS,
        VALID_FAIL,
        INTERNET_ERROR,
        CANCEL
    }

    public static class ServerResponse {
        public d_2 json;
        public ResponseStatus status;
        public boolean show;
        public String message;

        public ServerResponse(d_2 json, ResponseStatus status) {
            this.json = json;
            this.status = status;
            this.show = false;
            this.message = "";
            switch (status) {
                case CANCEL:
                    this.message = "Canceled Request";
                    return;
                case INTERNET_ERROR:
                    this.message = LocalizedText.nextTextAt(UiStrings.connectionErrorMessages, 0);
                    return;
                case INVALID:
                case VALID_FAIL:
                    this.message = LocalizedText.nextTextAt(UiStrings.connectionErrorMessages, 1);
                    return;
                default:
                    return;
            }
        }
    }

    private static d_2 addSessionParams(d_2 params) {
        try {
            String decodedString = GamePrefs.getDecodedString("history");
            if (!decodedString.isEmpty()) {
                try {
                    // Pending history is moved aside until the server confirms it
                    GamePrefs.appendValue("history_temp", decodedString);
                    GamePrefs.putString("history", "");
                    params.o("points_sync", new a("[" + decodedString + "]"));
                } catch (b_2 e) {
                    GameUtils.logDebug(e.getMessage());
                }
            }
            String string = GamePrefs.getString("source_info");
            if (!string.isEmpty()) {
                try {
                    params.o("source_info", new d_2(string));
                } catch (b_2 e) {
                    GameUtils.logDebug(e.getMessage());
                }
            }
            params.o("idfa", GamePrefs.getString("devID"));
            if (!GamePrefs.getString("internalID").isEmpty()) {
                params.o("internal_id", GamePrefs.getString("internalID"));
            }
            switch (GamePrefs.getAccountType()) {
                case FB:
                    params.o("fb_id", GamePrefs.getUserId());
                    params.o("icon", "https://graph.facebook.com/" + GamePrefs.getUserId() + "/picture");
                    break;
                case NATIVE_LOGIN:
                    params.o("fb_id", GamePrefs.getUserId());
                    params.o("native_id", GamePrefs.getUserId());
                    break;
                default:
                    break;
            }
            if (!GamePrefs.getTelemetryId().isEmpty()) {
                params.o("email", GamePrefs.getTelemetryId());
            }
            params.o("version", PlatformInfo.appVersion);
            params.o("device", PlatformInfo.platformType);
            params.o("model", PlatformInfo.defaultDeviceName);
            params.o("brand", PlatformInfo.brandKey);
            params.o("vendor_id", PlatformInfo.vendorIdKey);
            params.o("os", PlatformInfo.osVersion);
            params.o("appid", FarkleGame.screenTag);
            params.o("store", PlatformInfo.storeKey);
        } catch (b_2 e) {
            e.printStackTrace();
        }
        return params;
    }

    private static StringBuilder buffer = new StringBuilder();
    private static ServerClient instance;

    private ServerResponse parseResponse(String response) {
        try {
            boolean show;
            d_2 json = new d_2(response);
            if (!json.i("success") && json.c("success") == 0) {
                ServerResponse failResponse = new ServerResponse(json, ResponseStatus.VALID_FAIL);
                if (json.i("show") || json.c("show") != 1) {
                    show = false;
                } else {
                    show = true;
                }
                failResponse.show = show;
                failResponse.message = json.g("message");
                return failResponse;
            }
            ServerResponse serverResponse = new ServerResponse(json, ResponseStatus.VALID_SUCCESS);
            try {
                serverResponse.message = json.g("message");
                if (json.i("show") || json.c("show") != 1) {
                    show = false;
                } else {
                    show = true;
                }
                serverResponse.show = show;
            } catch (b_2 e) {
            }
            try {
                if (!serverResponse.json.i("source_info_synced") && serverResponse.json.e("source_info_synced").c("success") == 1) {
                    GamePrefs.putString("source_info", "");
                }
            } catch (b_2 e) {
            }
            try {
                if (!serverResponse.json.i("consent_granted") && serverResponse.json.c("consent_granted") == 1) {
                    GamePrefs.putBoolean("server_aprove", true);
                }
            } catch (Exception e) {
            }
            if (!serverResponse.json.i("points_synced")) {
                try {
                    d_2 pointsSynced = serverResponse.json.e("points_synced");
                    try {
                        Wallet.getInstance().setChips(pointsSynced.c("user_chips"));
                        Wallet.getInstance().setPowerDices(pointsSynced.c("user_power_dices"));
                    } catch (b_2 e) {
                    }
                    if (pointsSynced.c("success") == 1) {
                        GamePrefs.putString("history_temp", "");
                    } else {
                        GamePrefs.appendValue("history", GamePrefs.getDecodedString("history_temp"));
                        GamePrefs.putString("history_temp", "");
                    }
                } catch (b_2 e) {
                    GamePrefs.appendValue("history", GamePrefs.getDecodedString("history_temp"));
                    GamePrefs.putString("history_temp", "");
                }
            }
            if (!serverResponse.json.i("offer")) {
                try {
                    d_2 offer = serverResponse.json.e("offer");
                    OfferScreen.showFromJson(ServerApi.app, offer);
                } catch (b_2 e) {
                }
            }
            return serverResponse;
        } catch (b_2 e) {
            GameUtils.logDebug("\n============================\nserver error\n" + e.getMessage() + "\nserver answer\n" + response + "\nend server answer\n==============================");
            return new ServerResponse(new d_2(), ResponseStatus.INVALID);
        }
    }

    // Decodes, reverses, then decodes again
    public static String decodeText(String text) {
        if (text == null) {
            return "";
        }
        try {
            buffer.setLength(0);
            buffer.append(c_2.c(text));
            buffer = buffer.reverse();
            return c_2.c(buffer.toString());
        } catch (Exception e) {
            GameUtils.logDebug("\n============================\ndecode error\n" + e.getMessage() + "\nsource text\n" + text + "\nend text\n==============================");
            return "";
        }
    }

    public static void downloadTexture(String url, float width, float height, TextureCallback textureCallback) {
        o_2.a request = new o_2.a("GET");
        request.k(url);
        request.j(10000);
        i_2.f.a(request, new TextureDownloadListener(width, height, textureCallback));
    }

    public static void downloadTextureRegion(String url, float width, float height, TextureCallback textureCallback) {
        o_2.a request = new o_2.a("GET");
        request.k(url);
        request.j(10000);
        i_2.f.a(request, new TextureRegionDownloadListener(width, height, textureCallback));
    }

    // Encodes, reverses, then encodes again
    public static String encodeText(String text) {
        if (text == null) {
            return "";
        }
        buffer.setLength(0);
        buffer.append(c_2.g(text));
        buffer = buffer.reverse();
        return c_2.g(buffer.toString());
    }

    public static void sendProbe(String url, final ResponseCallback responseCallback) {
        o_2.a request = new o_2.a("POST");
        request.k(url);
        request.i("Accept", "application/json");
        request.i("Content-Type", "application/x-www-form-urlencoded");
        request.j(1000);
        byte[] randomBytes = new byte[64];
        GameUtils.getRandom().nextBytes(randomBytes);
        request.h("data=" + new String(randomBytes));
        i_2.f.a(request, new o_2.c_2() {
            @Override
            public void a(o_2.b_2 response) {
                if (response != null) {
                    i_2.a.w(new Runnable() {
                        @Override
                        public void run() {
                            responseCallback.onResponse(new ServerResponse(new d_2(), ResponseStatus.VALID_SUCCESS));
                        }
                    });
                }
            }

            @Override
            public void b(Throwable throwable) {
                i_2.a.w(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.onResponse(new ServerResponse(new d_2(), ResponseStatus.INTERNET_ERROR));
                    }
                });
            }
        });
    }

    public static void send(String url, ResponseCallback responseCallback, d_2 params, boolean withSessionParams) {
        if (instance == null) {
            instance = new ServerClient();
        }
        instance.sendRequest(url, responseCallback, params, withSessionParams);
    }

    public static void sendDefault(ResponseCallback responseCallback, d_2 params) {
        send(FarkleGame.gdprUrl, responseCallback, params, true);
    }

    public void sendRequest(final String url, final ResponseCallback responseCallback, d_2 params, boolean withSessionParams) {
        o_2.a request = new o_2.a("POST");
        request.k(url);
        request.i("Accept", "application/json");
        request.i("Content-Type", "application/x-www-form-urlencoded");
        request.j(30000);
        if (withSessionParams) {
            addSessionParams(params);
        }
        GameUtils.logDebug("httphelper request ====>\nurl: " + url + "\ndata:\n" + params.toString());
        request.h("data=" + encodeText(params.toString()));
        i_2.f.a(request, new o_2.c_2() {
            @Override
            public void a(o_2.b_2 response) {
                if (response != null) {
                    final String decodedText = ServerClient.decodeText(response.a());
                    GameUtils.logDebug("httphelper response <====\nurl: " + url + "\ndata:\n" + decodedText);
                    i_2.a.w(new Runnable() {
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
            public void b(Throwable throwable) {
                i_2.a.w(new Runnable() {
                    @Override
                    public void run() {
                        GameUtils.logDebug("httphelper failed: " + throwable.getMessage());
                        GamePrefs.putEncodedString("history", GamePrefs.getDecodedString("history_temp"));
                        GamePrefs.putString("history_temp", "");
                        if (responseCallback != null) {
                            responseCallback.onResponse(new ServerResponse(new d_2(), ResponseStatus.INTERNET_ERROR));
                        }
                    }
                });
            }
        });
    }
}
