/*
 * Wraps one BillingClient for an activity and routes every purchase outcome to the listener passed
 * in, including lookups that fail before Play's purchase screen can open. The connection starts as
 * soon as the object is built. Price requests made before the connection is ready wait in
 * pendingRequests until onBillingSetupFinished runs them. Both setprice and startPurchaseFlow look
 * up the subscription's details through querySkuDetails first, and only then update the text or
 * launch the flow. Callers pass bought items to acknowledgement and call destroy to end the
 * connection.
 */
package garrevik.paradva.iconchanger.billing

import android.app.Activity
import android.widget.TextView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Subscriptions through Google Play Billing. Purchase results go to purchasesUpdatedListener.
 */
class BillingManager(
    private val activity: Activity,
    private val purchasesUpdatedListener: PurchasesUpdatedListener
) : BillingClientStateListener {

    /**
     * The same listener gets results from launchBillingFlow here and, through startPurchaseFlow,
     * the failure result of a lookup, so it sees every outcome in one place.
     */
    private val billingClient = BillingClient.newBuilder(activity)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases()
        .build()

    // Price requests made before the connection is set up run once it is.
    private val pendingRequests = mutableListOf<() -> Unit>()

    init {
        // Starting in init means a setprice call right after construction usually finds isReady
        // false and queues its request; setup reports to onBillingSetupFinished on this object.
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Queued requests run in the order they were added, and only on an OK setup.
            pendingRequests.forEach { it() }
        }
        // Clearing on every outcome means a failed setup drops the queued price requests, so their
        // text views keep whatever they showed.
        pendingRequests.clear()
    }

    override fun onBillingServiceDisconnected() {
    }

    /**
     * Shows text in textView with the subscription's price in place of its %s, once the price is
     * known. Until then, or when billing is unavailable, textView keeps what it shows.
     */
    fun setprice(sku: String, textView: TextView, text: String) {
        // Wrapping the lookup in a lambda lets it run now or later. For example, text "Then %s a
        // year" and price "$4.99" give "Then $4.99 a year"; with no details the view is left
        // untouched.
        val request = {
            querySkuDetails(sku) { _, skuDetails ->
                if (skuDetails != null) textView.text = String.format(text, skuDetails.price)
            }
        }
        // A request queued while the client is not ready runs only if a later setup succeeds.
        if (billingClient.isReady) request() else pendingRequests.add(request)
    }

    /**
     * Opens Play's purchase screen for the subscription. When it can't be opened, the listener
     * hears why, with no purchases.
     */
    fun startPurchaseFlow(sku: String) {
        querySkuDetails(sku) { billingResult, skuDetails ->
            if (skuDetails == null) {
                // A null details result is passed on with the lookup's own response code and no
                // purchases, so the listener handles it like a failed purchase.
                purchasesUpdatedListener.onPurchasesUpdated(billingResult, null)
            } else {
                val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
                billingClient.launchBillingFlow(activity, flowParams)
            }
        }
    }

    /**
     * Acknowledges the purchased items of a successful billingResult that Play has not yet had
     * acknowledged; the caller has checked the result.
     */
    fun acknowledgement(billingResult: BillingResult, purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Items still pending and items already acknowledged are skipped, so calling this
            // again with the same list sends nothing new.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(params) { }
            }
        }
    }

    fun destroy() {
        billingClient.endConnection()
    }

    /**
     * Asks for exactly one subscription SKU and hands back the first detail, or null when the list
     * is null or empty, for example for an unknown SKU.
     */
    private fun querySkuDetails(sku: String, onResult: (BillingResult, SkuDetails?) -> Unit) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(sku))
            .setType(BillingClient.SkuType.SUBS)
            .build()
        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            onResult(billingResult, skuDetailsList?.firstOrNull())
        }
    }
}
