// Stand-in for Google Play Billing (library 1.x, the Play store's billing service): it connects, and the
// store answers every purchase flow as unpaid (no purchase). Only a test's own call to
// answerNextPurchaseWith makes the next flow end with that purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {
    private static String nextPurchasedSku;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the next purchase flow is paid for this sku. */
    public static void answerNextPurchaseWith(String sku) {
        nextPurchasedSku = sku;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always reports OK and never disconnects here, while the real store can fail or drop.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String paid = params.getSku().equals(nextPurchasedSku) ? nextPurchasedSku : null;
        nextPurchasedSku = null;
        handler.post(() -> {
            if (paid == null) {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            } else {
                listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(
                        new Purchase("{\"productId\":\"" + paid + "\"}", "")));
            }
        });
        return BillingResponse.OK;
    }

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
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
