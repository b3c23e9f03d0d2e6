/*
 * Runs the ad-free in-app purchase through BillingHelper and exposes the outcome as LiveData.
 * adFreeStatus turns true whenever a purchase update contains the ad-free SKU, and message carries
 * a thank-you only when that update follows a purchase started here. The connected flag is set by
 * the helper's callback. A helper can be injected; otherwise one is created with this as its
 * listener.
 */
package ism.game.guessthekanji.services

import android.app.Activity
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.crashlytics.android.Crashlytics
import ism.game.guessthekanji.util.BillingHelper

class PurchaseManager (act: Activity, h1: BillingHelper?): BillingHelper.BillingUpdatesListener {
    private var connected = false
    /**
     * Set when a purchase flow starts, so that only that flow, not purchases reported otherwise,
     * produces the thank-you message.
     */
    private var purchasePending = false
    private val adFreeStatus = MutableLiveData<Boolean>()
    private val message = MutableLiveData<String?>()
    private val billingClient: BillingHelper;

    override fun onBillingConnected() {
        connected = true;
    }

    fun getAdFreeStatus(): LiveData<Boolean> {
        return adFreeStatus;
    }

    fun getMessage(): MutableLiveData<String?> {
        return message
    }

    init {
        adFreeStatus.value = false
        message.value = null
        billingClient = h1 ?: BillingHelper(act, this)
    }

    constructor(act: Activity): this(act, null)

    fun isConnected(): Boolean {
        return connected
    }

    fun purchaseAdFree() {
        if(!connected) {
            Crashlytics.logException(RuntimeException("PurchaseManager::purchaseAdFree called but not connected"))
        }

        Log.d("GTK-PURCHASES", "starting purchase flow")

        purchasePending = true
        billingClient.launchPurchaseFlow("gtk.adfree", "inapp")

    }

    override fun onPurchasesUpdated(list: MutableList<Purchase>?) {
        Crashlytics.log(Log.VERBOSE, "GTK-PURCHASES", "purchases: ${list?.size}")
        // A null list is ignored. The message is set at most once per started purchase, because
        // the pending flag is cleared right after.
        list?.forEach {
            if(it.sku == "gtk.adfree") {
                adFreeStatus.postValue(true)
                if(purchasePending) {
                    message.value = "Thank you for your purchase!"
                    purchasePending = false
                }
            }
        }
    }

    companion object {
    }

}
