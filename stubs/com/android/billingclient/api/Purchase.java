// Stand-in for Google Play Billing's purchase, read from its JSON: productId, orderId,
// purchaseToken, developerPayload, purchaseState (1 = purchased, the default) and acknowledged.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final JSONObject json;
    boolean acknowledged;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        json = new JSONObject(jsonPurchaseInfo);
        acknowledged = json.optBoolean("acknowledged");
    }

    public List<String> getSkus() {
        return Collections.singletonList(json.optString("productId"));
    }

    /**
     * Returns the JSON value unchanged, while Play Billing maps 4 to PENDING and anything else to
     * PURCHASED.
     */
    public int getPurchaseState() {
        return json.optInt("purchaseState", 1);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
