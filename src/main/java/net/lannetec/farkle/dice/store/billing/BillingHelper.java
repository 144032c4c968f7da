package net.lannetec.farkle.dice.store.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;

/**
 * Wraps Play Billing for the launcher. It connects at once; after setup, and on each resume, the
 * owned purchases go to the listener's onPurchasesUpdated, as do the results of purchase flows.
 * licenseKey is the app's Play licence key as stored in the resources; it is not read here.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    public interface BillingListener {
        void onSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onAcknowledged(Purchase purchase, BillingResult result);

        void onConsumed(Purchase purchase, BillingResult result);
    }

    private final Activity activity;
    private final BillingListener listener;
    private final BillingClient client;
    /** Details of every SKU queried so far; a purchase flow needs them. */
    private final HashMap<String, SkuDetails> skuDetails = new HashMap<>();
    private boolean ready;

    public BillingHelper(Activity activity, String licenseKey, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        client = BillingClient.newBuilder(activity).setListener(this).build();
        client.startConnection(result -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            ready = true;
            listener.onSetupFinished();
            queryPurchases();
        });
    }

    public void querySkuDetails(String skuType, List<String> skus, SkuDetailsResponseListener responseListener) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(), (result, list) -> {
            if (list != null) {
                for (SkuDetails details : list) skuDetails.put(details.getSku(), details);
            }
            responseListener.onSkuDetailsResponse(result, list);
        });
    }

    public void queryPurchases() {
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) listener.onPurchasesUpdated(purchases);
        });
    }

    public void consumePurchase(Purchase purchase) {
        client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (result, token) -> listener.onConsumed(purchase, result));
    }

    /** A purchase acknowledged before is left alone, so it is reported once. */
    public void acknowledgePurchase(Purchase purchase) {
        if (purchase.isAcknowledged()) return;
        client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                result -> listener.onAcknowledged(purchase, result));
    }

    /** Starts the store's purchase flow; a SKU whose details the store has not given is not sold. */
    public void launchPurchaseFlow(String sku, String skuType) {
        SkuDetails details = skuDetails.get(sku);
        if (details != null) client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) listener.onPurchasesUpdated(purchases);
    }

    public void resume() {
        if (ready) queryPurchases();
    }

    public void endConnection() {
        client.endConnection();
    }
}
