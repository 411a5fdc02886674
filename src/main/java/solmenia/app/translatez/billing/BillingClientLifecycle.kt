/*
 * Connects the app to Google Play Billing, loads product details, starts purchase flows, and turns
 * verified purchases into a premium flag. The flag is stored in SettingsManager and published
 * through LiveData. One instance comes from getInstance. The call chain runs onCreate, create,
 * connectToPlayBillingService, then onBillingSetupFinished, which fires queryProductDetails and
 * queryPurchasesAsync; queryPurchasesAsync feeds processPurchases, which acknowledges valid
 * purchases. Purchase updates from Play also land in processPurchases. Shared state is
 * billingClient, which create() replaces, plus productDetailsMap, premiumState and productsLoaded,
 * which background threads write with a lock or with postValue.
 */
package solmenia.app.translatez.billing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.FeatureType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import solmenia.app.translatez.application.MainApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.Logger
import security.PurchaseSecurity
import app.common.SettingsManager

/**
 * The constructor is private, so instances come only from getInstance. The same object is passed
 * to the builder as the purchases listener and to startConnection as the state listener, so it
 * receives both kinds of callback.
 */
class BillingClientLifecycle private constructor(
    private val application: MainApplication
) : DefaultLifecycleObserver,
    BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Premium state, seeded from the stored setting.
     */
    val premiumState = MutableLiveData(SettingsManager.getInstance().isEnabled())

    /**
     * Assigned only in create(); reading it before create() has run throws
     * UninitializedPropertyAccessException, so onDestroy and every query assume onCreate came
     * first.
     */
    private lateinit var billingClient: BillingClient

    /**
     * True if the last billing setup attempt failed.
     */
    private var setupFailed = false

    /**
     * Product ids queried from Google Play.
     */
    private val oneTimeProductIds = listOf("onetime")
    /**
     * These ids are repeated in launchPurchaseFlow's event mapping and in the companion's yearly
     * list, so an id added here logs no launch event until it is added there too.
     */
    private val subscriptionProductIds = listOf("sub.monthly1",
        "sub.yearly.trial",
        "sub.yearly.trial1",
        "sub.yearly.trial2",
        "sub.yearly.trial3")

    /**
     * ProductDetails keyed by product id.
     */
    val productDetailsMap = mutableMapOf<String, ProductDetails>()

    /**
     * Set to true by the first non-empty OK product response and never set back to false in this
     * class, so it may turn true while only one of the two product types is in productDetailsMap.
     */
    val productsLoaded = MutableLiveData(false)

    /**
     * Creates the [BillingClient] and starts connecting.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        Logger.debug(TAG, "ON_CREATE")
        // Every ON_CREATE builds a fresh client, since a client whose connection was ended cannot
        // be reused.
        create()
    }

    /**
     * Closes the billing connection if it is open.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        Logger.debug(TAG, "ON_DESTROY")
        // The isReady check limits endConnection to a client whose connection is live.
        if (billingClient.isReady) {
            Logger.warn(TAG, "BillingClient can only be used once -- closing connection")
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection()
        }
    }
    fun create() {
        // Cleared before each new attempt; only a non-OK onBillingSetupFinished sets it again.
        setupFailed = false
        // With pending purchases enabled, purchases in the PENDING state can reach
        // processPurchases, which logs them without granting premium.
        billingClient = BillingClient.newBuilder(application.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // Returns at once; the connection result arrives later in onBillingSetupFinished.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            connectToPlayBillingService()
        }
    }

    // Always reports ready; setup failures are not taken into account here.
    val isReady: Boolean
        get() = true

    /**
     * Starts connecting [billingClient] if it is not ready.
     * @return true if a connection attempt was started.
     */
    private fun connectToPlayBillingService(): Boolean {
        Logger.debug(TAG, "connectToPlayBillingService")
        // Returns false when already connected, so repeated calls from the disconnect handlers do
        // not start a second connection.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * A purchase counts only if PurchaseSecurity accepts its original JSON and signature under the
     * stored key; processPurchases checks only PURCHASED items this way.
     */
    private fun verifyPurchase(purchase :Purchase): Boolean {
        val signatureBase64 = PurchaseSecurity.getBase64Key()
        return PurchaseSecurity.verifyPurchase(signatureBase64, purchase.originalJson, purchase.signature)
    }

    /**
     * Returns true if subscriptions are supported; reconnects when the service is disconnected.
     */
    private fun isSubscriptionSupported2(): Boolean {
        val isSubscriptionSupported = billingClient.isFeatureSupported(FeatureType.SUBSCRIPTIONS)
        // A disconnected service triggers a reconnect but still answers false, so the current
        // purchase query skips subscriptions and only a later query picks them up.
        when (isSubscriptionSupported.responseCode) {
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayBillingService()
                return false
            }
            BillingResponseCode.OK -> {
                return true
            }
            else -> {
                Logger.warn(TAG, "isSubscriptionSupported() error: " + isSubscriptionSupported.debugMessage)
            }
        }
        return false
    }

    /**
     * Verifies purchased items, updates the premium state and acknowledges the valid purchases.
     * Shows a toast with the result when [restored] is true.
     */
    private fun processPurchases(purchases: Set<Purchase>, restored: Boolean = false) {
        // The body runs on the Default dispatcher, so premiumState uses postValue rather than
        // setValue, and toasts are posted to the main looper.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            Logger.debug(TAG, "processPurchases called")

            val validPurchases = ArrayList<Purchase>()
            Logger.debug(TAG, "processPurchases newBatch content " + purchases.toString())
            purchases.forEach { purchase ->
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        if (verifyPurchase(purchase)) {
                            validPurchases.add(purchase)
                        }
                    }
                    Purchase.PurchaseState.PENDING -> {
                        Logger.debug(TAG, "Received a pending purchase of ID: ${purchase.products}")
                    }
                    Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                    }
                }
            }
            // The flag depends only on this batch. For example, a batch of one PENDING purchase
            // and one PURCHASED purchase that fails verification leaves the list empty and
            // switches premium off.
            if (validPurchases.size == 0) {
                SettingsManager.getInstance().setEnabled(false)
                premiumState.postValue(false)
                if (restored) {
                    // Toasts must be shown on the main thread, so they are posted there instead of
                    // being called from the coroutine.
                    Handler(Looper.getMainLooper()).post { showNoPurchasesToast() }
                }
            } else {
                SettingsManager.getInstance().setEnabled(true)
                premiumState.postValue(true)
                // Only verified purchases reach acknowledgement; premium is already set before the
                // acknowledge calls go out.
                acknowledgeNonConsumablePurchases(validPurchases)
                if (restored) {
                    Handler(Looper.getMainLooper()).post { showRestoredToast() }
                }
            }
        }
    }

    private fun showRestoredToast() {
        Toast.makeText(application.applicationContext, "All purchases have been restored.", Toast.LENGTH_SHORT).show()
    }

    private fun showNoPurchasesToast() {
        Toast.makeText(application.applicationContext, "No previous purchases were found.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Stores the returned product details, or logs an event when none came back.
     */
    private fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
        // An OK response with an empty list only logs an analytics event and leaves productsLoaded
        // unchanged.
        if (billingResult.responseCode == BillingResponseCode.OK) {
            if (productDetailsList.isEmpty()) {
                MainApplication.logEvent("zz_load_price_failed", 1.0f)
            } else {
                // The INAPP and SUBS responses can arrive close together, so the writes are
                // guarded; code that reads the map should lock on the same object.
                synchronized(productDetailsMap) {
                    for (productDetails in productDetailsList) {
                        productDetailsMap[productDetails.productId] = productDetails
                    }
                    productsLoaded.postValue(true)
                }
            }
        } else {
            Logger.debug(TAG, billingResult.debugMessage)
        }
    }

    /**
     * Queries product details for the given product type and product ids.
     */
    private fun queryProductDetailsAsync(productType : String, productIds : List<String>) {
        //create productList(QueryProductDetailsParams.Product)
        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        // Each id becomes one Product of the same type, so every request covers exactly one
        // product type.
        productIds.forEach { productId ->
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build()
            productList.add(product)
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
        Logger.debug(TAG, "queryProductDetailsAsync for " + productType)

        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            onProductDetailsResponse(billingResult, productDetailsList)
        }
    }

    /**
     * Queries the one-time and the subscription products; results arrive in onProductDetailsResponse.
     */
    fun queryProductDetails() {
        // Two separate requests mean onProductDetailsResponse runs twice and the map fills in two
        // steps.
        queryProductDetailsAsync(BillingClient.ProductType.INAPP, oneTimeProductIds)
        queryProductDetailsAsync(BillingClient.ProductType.SUBS, subscriptionProductIds)
    }

    fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails) {
        // This value is assigned in exactly one branch below before use; the SUBS branch leaves
        // the method instead when no offer token exists.
        val apiProductDetailsParamsList: List<BillingFlowParams.ProductDetailsParams>

        // Subscriptions use the first offer's token. If the offer details or the token are null,
        // the method returns without launching a flow or logging an event.
        if (productDetails.productType == BillingClient.ProductType.SUBS) {
            // SUBS
            productDetails.subscriptionOfferDetails?.get(0)?.offerToken?.let { offerToken ->
                apiProductDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .setOfferToken(offerToken)
                        .build()
                )
            } ?: return
        } else {
            // INAPP
            apiProductDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            )
        }

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(apiProductDetailsParamsList)
            .build()

        // The response only says whether the flow opened; the purchase result comes later through
        // onPurchasesUpdated.
        val response = billingClient.launchBillingFlow(activity, billingFlowParams)

        if (response.responseCode == BillingResponseCode.OK) {
            // An id that is not listed here logs nothing, even when the launch succeeds.
            when (productDetails.productId) {
                "sub.monthly1" ->  MainApplication.logEvent("zz_launch_billing_monthly", 1.0f)
                "onetime" -> MainApplication.logEvent("zz_launch_billing_onetime", 1.0f)
                "sub.yearly.trial",
                    "sub.yearly.trial1",
                    "sub.yearly.trial2",
                    "sub.yearly.trial3" -> MainApplication.logEvent("zz_launch_billing_yearly_trial", 1.0f)
            }
        } else {
            MainApplication.logEvent("zz_launch_billing_failed", 1.0f)
        }
    }

    /**
     * Pass restored as true only for a user-started restore, so that a result toast is shown; the
     * setup and ITEM_ALREADY_OWNED calls use the default false.
     */
    fun queryPurchasesAsync(restored: Boolean = false) {
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            Logger.debug(TAG, "queryPurchasesAsync called")
            // A set combines the INAPP and SUBS results into one batch for processPurchases.
            val purchases = hashSetOf<Purchase>()

            // This is the suspending form from the billing Kotlin extensions, so the coroutine
            // waits for each query in turn.
            var result = billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build())

            Logger.debug(TAG, "queryPurchasesAsync INAPP results: ${result.purchasesList.size}")
            purchases.addAll(result.purchasesList)

            // Subscriptions are queried only when the feature check answers OK.
            if (isSubscriptionSupported2()) {
                result = billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build())
                purchases.addAll(result.purchasesList)
                Logger.debug(TAG, "queryPurchasesAsync SUBS products: ${result.purchasesList.size}")
            }
            // The premium decision covers both types together. For example, zero INAPP purchases
            // plus one verified SUBS purchase still turns premium on.
            processPurchases(purchases, restored)
        }
    }

    /**
     * Handles purchase updates reported by Google Play.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val response = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Logger.warn(TAG, "onPurchasesUpdated: $response $debugMessage")
        when (response) {
            BillingResponseCode.OK -> {
                // An OK result with a null list is ignored.
                purchases?.let{
                    processPurchases(it.toSet())
                }
            }
            BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayBillingService()
            }
            BillingResponseCode.USER_CANCELED -> {
                Logger.debug(TAG, "onPurchasesUpdated: User canceled the purchase")
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                //item already owned... refresh the list from google
                Logger.debug(TAG, "onPurchasesUpdated: The user already owns this item")
                // Re-queries ownership so that the premium flag matches what Play already records.
                queryPurchasesAsync()
            }
            BillingResponseCode.DEVELOPER_ERROR -> {
                // Other codes, such as ERROR, get only the warning logged at the top of this
                // method.
                Logger.debug(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                )
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        Logger.debug(TAG, "onBillingServiceDisconnected")
        // Reconnects off the main thread; it does nothing if the client is already ready again.
        CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
            connectToPlayBillingService()
        }
    }

    /**
     * Loads product details and existing purchases once setup succeeds.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val response = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Logger.debug(TAG, "onBillingSetupFinished: $response $debugMessage")
        when (response) {
            BillingResponseCode.OK -> {
                // Both calls start asynchronous work and return quickly; their results arrive in
                // onProductDetailsResponse and processPurchases.
                CoroutineScope(SupervisorJob() + Dispatchers.Default).launch {
                    // The BillingClient is ready. You can query products and consume
                    // purchases here.

                    //Fill the product details. The result is returned with onProductDetailsResponse
                    queryProductDetails()

                    //Restore purchases
                    queryPurchasesAsync()
                }
            }
            else -> {
                // Stays true until create() starts a new attempt.
                setupFailed = true
            }
        }
    }

    /**
     * Acknowledges every purchase in [purchases] that is not acknowledged yet.
     */
    private fun acknowledgeNonConsumablePurchases(purchases: List<Purchase>) {
        // Already acknowledged purchases are skipped; each remaining purchase gets its own request
        // and callback.
        purchases.forEach { purchase ->
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    onAcknowledgeResult(billingResult)
                }
            }
        }
    }

    /**
     * A failure is only logged. The purchase stays unacknowledged, so a later processPurchases run
     * sends the request again.
     */
    private fun onAcknowledgeResult(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingResponseCode.OK) {
            Logger.debug(TAG, "acknowledgeNonConsumablePurchasesAsync response is ${billingResult.debugMessage}")
        }
    }

    /**
     * These four overrides only call the default implementations and add no behaviour.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    companion object {

        private const val TAG = "BillingLifecycle"

        @Volatile
        private var INSTANCE: BillingClientLifecycle? = null

        /**
         * Lists the same four yearly ids that appear in subscriptionProductIds.
         */
        private val YEARLY_PREPAID_SUBSCRIPTION_PRODUCT_IDS =
            listOf("sub.yearly.trial",
                "sub.yearly.trial1",
                "sub.yearly.trial2",
                "sub.yearly.trial3")

        val yearlyTrialProductIds: List<String>
            get() = YEARLY_PREPAID_SUBSCRIPTION_PRODUCT_IDS

        /**
         * This uses double-checked locking. Only the first call's app is used; later calls return
         * the existing instance and ignore their argument.
         */
        fun getInstance(app: MainApplication): BillingClientLifecycle {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BillingClientLifecycle(app)
                    .also { INSTANCE = it }
            }
        }
    }
}
