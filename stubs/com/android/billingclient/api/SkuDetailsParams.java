// Stand-in for Google Play Billing's product-details query: the SKUs (the store here sells one
// type of product, so the type is not kept).
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    private List<String> skus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skus;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skus) {
            params.skus = skus;
            return this;
        }

        public Builder setType(String skuType) {
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
