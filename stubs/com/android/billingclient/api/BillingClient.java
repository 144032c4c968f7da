// Stand-in for Google Play Billing's client (com.android.billingclient): there is no store here,
// so it answers unpaid. The store's catalogue (skuDetails) and the account's purchases are empty
// unless a test's own call adds to them. Answers reach the listeners on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 2;
    }

    /**
     * These lists are static and shared by every client, unlike Play Billing, which gets them from
     * the store; tests fill and clear them.
     */
    public static final List<SkuDetails> skuDetails = new ArrayList<>();
    public static final List<Purchase> purchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always answers OK, with no service connection.
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        handler.post(() -> {
            List<SkuDetails> found = new ArrayList<>();
            for (SkuDetails details : skuDetails) {
                if (params.getSkusList().contains(details.getSku())) found.add(details);
            }
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
        });
    }

    /**
     * The SKU type is ignored, so every listed purchase is returned.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases)));
    }

    /** The flow ends with the account's purchase of that SKU if it has one, else as cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens and the activity is ignored: the first purchase holding the SKU
        // comes back as OK, where Play Billing reports an owned item as ITEM_ALREADY_OWNED.
        Purchase purchase = find(params.getSkuDetails().getSku());
        handler.post(() -> {
            if (purchase == null) listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            else listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean owned = purchases.removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
        handler.post(() -> responseListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase owned = null;
        for (Purchase p : purchases) {
            if (p.getPurchaseToken().equals(params.getPurchaseToken())) owned = p;
        }
        if (owned != null) owned.acknowledged = true;
        int code = owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    private static Purchase find(String sku) {
        for (Purchase p : purchases) {
            if (p.getSkus().contains(sku)) return p;
        }
        return null;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
