package ism.game.guessthekanji.util

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Connects to Play billing on creation and hands every purchase update to the listener.
 */
class BillingHelper(private val activity: Activity, private val listener: BillingUpdatesListener) :
    PurchasesUpdatedListener, BillingClientStateListener {

    interface BillingUpdatesListener {
        fun onBillingConnected()
        fun onPurchasesUpdated(list: MutableList<Purchase>?)
    }

    private val client: BillingClient = BillingClient.newBuilder(activity).setListener(this).build()

    init {
        client.startConnection(this)
    }

    fun launchPurchaseFlow(skuId: String, billingType: String) {
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build())
    }

    override fun onBillingSetupFinished(responseCode: Int) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            listener.onBillingConnected()
        }
    }

    override fun onBillingServiceDisconnected() {
    }

    /**
     * Cancelled or failed flows report no purchases.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        listener.onPurchasesUpdated(if (responseCode == BillingClient.BillingResponse.OK) purchases else null)
    }
}
