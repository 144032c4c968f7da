package app.platform;

/**
 * The store: SKU prices, purchases, the owned-purchase inventory, remove-ads and restore.
 */
public interface Settings {
    float getPrice(String sku);

    void purchase(String sku, String payload);

    void loadInventory();

    void removeAds();

    void restorePurchases();
}
