/*
 * Stand-in for Google Play Billing 1.x, which has no store here. It connects and consumes, and
 * answers every purchase flow as unpaid (BILLING_UNAVAILABLE, no purchase). Only a test's own call
 * to payNextFlow() makes the next flow paid, with a purchase made from the flow's SKU.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

public class BillingClient {
    private static boolean payNextFlow;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with a null listener and ignores the Context, whereas Play Billing's builder
         * rejects a missing listener.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the next purchase flow is paid. */
    public static void payNextFlow() {
        payNextFlow = true;
    }

    /**
     * Reports OK without binding to any billing service and never calls
     * onBillingServiceDisconnected, whereas the library connects to the Play Store first and can
     * fail.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
    }

    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final boolean paid = payNextFlow;
        payNextFlow = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(
                            "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(), params.getSku(),
                            SkuType.SUBS.equals(params.getSkuType()))));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    /**
     * Reports OK for any token, even one never issued, whereas Play Billing answers
     * ITEM_NOT_OWNED.
     */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
            }
        });
    }
}
