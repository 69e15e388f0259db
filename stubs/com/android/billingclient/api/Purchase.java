/* Stand-in for Play Billing 1.x: a purchase a paid flow made. */
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final String sku;
    private final boolean autoRenewing;

    /**
     * Takes the fields directly, whereas the library's Purchase parses them from the purchase
     * JSON.
     */
    Purchase(String orderId, String purchaseToken, String sku, boolean autoRenewing) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.sku = sku;
        this.autoRenewing = autoRenewing;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
