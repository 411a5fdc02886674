/*
 * Shows a purchase screen that offers a yearly trial subscription, a monthly subscription and a
 * one-time lifetime purchase, and starts the chosen one through the app-wide
 * BillingClientLifecycle. onCreate fills placeholder prices, sets up the close countdown, layout
 * resizing, click listeners and billing observers, and then asks for product details. Prices are
 * redrawn when products load or when a ConfigUpdatedEvent arrives over EventBus, which is only
 * registered between onStart and onStop. The chosen product lives in productIdSelected: the option
 * taps and updatePremiumViews write it, and the continue button reads it. The screen finishes with
 * RESULT_OK when it is closed or when the premium state becomes true.
 */
package solmenia.app.translatez.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.billingclient.api.ProductDetails

import solmenia.app.translatez.R
import solmenia.app.translatez.application.MainApplication
import solmenia.app.translatez.billing.BillingClientLifecycle

import databinding.ActivityUpgradePremiumOptionsBinding

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import events.ConfigUpdatedEvent

import app.common.DialogHelper
import app.common.RemoteConfigManager

import utils.ScreenUtils

import java.util.Locale

import kotlin.math.max

class UpgradePremiumOptionsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityUpgradePremiumOptionsBinding

    private lateinit var billingClientLifecycle: BillingClientLifecycle
    /**
     * Read once when the activity is constructed, so a later config update does not change which
     * product key updatePrices treats as the trial.
     */
    private val trialProductId = RemoteConfigManager.getInstance().trialSubscriptionId
    /**
     * Taken as configured, so pressing continue before any tap uses this id directly, while
     * onYearlyTrialClick first checks it against yearlyTrialProductIds.
     */
    private var productIdSelected = RemoteConfigManager.getInstance().trialSubscriptionId

    /**
     * Writes an Intent with RESULT_OK and closes the activity.
     */
    private fun finishWithResult() {
        // The Intent has no extras, so the caller only learns RESULT_OK.
        val data = Intent()
        setResult(RESULT_OK, data)
        finish()
        // Called after finish so the closing screen slides down while the screen beneath stays
        // still.
        overridePendingTransition(R.anim.anim_stay, R.anim.anim_slide_down_out)
    }

    private fun updatePremiumViews() {
        // With subscriptions disabled, lifetime is forced as the selection and highlighted. The
        // trial and monthly rows are not cleared, but their container is hidden below. When the
        // flag is off, the selection is left as it was.
        if (RemoteConfigManager.getInstance().isSubscribeDisabled) {
            productIdSelected = "onetime"
            binding.layoutLifetime.background = ContextCompat.getDrawable(this, R.drawable.rounded_rect)
            binding.imageviewCheckLifetime.setImageResource(R.mipmap.check_circle)
            binding.imageviewCheckLifetime.setColorFilter(
                ContextCompat.getColor(this, android.R.color.black),
                PorterDuff.Mode.SRC_IN
            )
            binding.textviewPriceLifetime.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
            binding.buttonContinue.text = getString(R.string.continue_purchase)
        }
        binding.layoutSubscriptionOptions.visibility =
            if (RemoteConfigManager.getInstance().isSubscribeDisabled) View.GONE else View.VISIBLE
        binding.layoutSubscriptionInfo.visibility =
            if (RemoteConfigManager.getInstance().isSubscribeDisabled) View.GONE else View.VISIBLE
    }

    /**
     * Starts the billing flow for the given product, or shows an error if its details are not loaded.
     */
    private fun launchPurchase(productId: String) {
        // Null when the details query has not returned yet or did not include this id, for example
        // tapping continue on monthly before products load; that case shows a toast instead.
        val skuDetails = billingClientLifecycle.productDetailsMap[productId]
        if (skuDetails != null) {
            billingClientLifecycle.launchPurchaseFlow(this, skuDetails)
            MainApplication.logEvent("launch_billing_called", 1.0f)
        } else {
            MainApplication.logEvent("billing_skudetails_error", 1.0f)
            Toast.makeText(
                applicationContext,
                getString(R.string.error_unknown_happened),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The format is a string resource with one placeholder. The result is parsed as HTML, so the
     * resource may carry markup around the price. Versions before N use the single-argument
     * overload.
     */
    private fun setPriceText(textView: TextView, format: Int, priceText: String) {
        val fullText: String = getString(format, priceText)
        textView.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(fullText, Html.FROM_HTML_MODE_COMPACT)
            else
                Html.fromHtml(fullText)
    }

    private fun setClickListeners() {
        binding.buttonClose.setOnClickListener { v: View -> onCloseClick(v) }
        binding.buttonTrial.setOnClickListener { v: View -> onYearlyTrialClick(v) }
        binding.buttonMonthly.setOnClickListener { v: View -> onMonthlyClick(v) }
        binding.buttonLifetime.setOnClickListener { v: View -> onLifetimeClick(v) }
        binding.buttonContinue.setOnClickListener { v: View -> onContinueClick(v) }

    }

    private fun onCloseClick(view: View) {
        finishWithResult()
    }

    /**
     * Each option handler sets all three rows, so only one row is highlighted at a time: the
     * chosen row gets the border, a green check and a green price, and the others get black.
     */
    private fun onYearlyTrialClick(v: View) {
        binding.layoutTrial.background = ContextCompat.getDrawable(this, R.drawable.rounded_rect)
        binding.layoutMonthly.background = null
        binding.layoutLifetime.background = null
        binding.imageviewCheckTrial.setImageResource(R.mipmap.check_circle)
        binding.imageviewCheckMonthly.setImageResource(R.mipmap.check_circle_blank)
        binding.imageviewCheckLifetime.setImageResource(R.mipmap.check_circle_blank)
        binding.imageviewCheckTrial.setColorFilter(ContextCompat.getColor(this, R.color.colorGreen), PorterDuff.Mode.SRC_IN)
        binding.imageviewCheckLifetime.setColorFilter(
            ContextCompat.getColor(this, android.R.color.black),
            PorterDuff.Mode.SRC_IN
        )
        binding.imageviewCheckMonthly.setColorFilter(
            ContextCompat.getColor(this, android.R.color.black),
            PorterDuff.Mode.SRC_IN
        )
        binding.textviewPriceTrial.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
        binding.textviewPriceMonthly.setTextColor(ContextCompat.getColor(this, android.R.color.black))
        binding.textviewPriceLifetime.setTextColor(ContextCompat.getColor(this, android.R.color.black))
        binding.buttonContinue.text = getString(R.string.start_trial)
        MainApplication.logEvent("tap_start_yearly_trial", 1.0f)
        // Falls back to the fixed id "sub.yearly.trial1" when the configured trial id is not one
        // of the known yearly trial products.
        productIdSelected =
            if (BillingClientLifecycle.yearlyTrialProductIds.contains(trialProductId)) trialProductId else "sub.yearly.trial1"
    }

    private fun onMonthlyClick(v: View) {
        binding.layoutTrial.background = null
        binding.layoutMonthly.background = ContextCompat.getDrawable(this, R.drawable.rounded_rect)
        binding.layoutLifetime.background = null
        binding.imageviewCheckTrial.setImageResource(R.mipmap.check_circle_blank)
        binding.imageviewCheckMonthly.setImageResource(R.mipmap.check_circle)
        binding.imageviewCheckLifetime.setImageResource(R.mipmap.check_circle_blank)
        binding.imageviewCheckTrial.setColorFilter(
            ContextCompat.getColor(this, android.R.color.black),
            PorterDuff.Mode.SRC_IN
        )
        binding.imageviewCheckMonthly.setColorFilter(ContextCompat.getColor(this, R.color.colorGreen), PorterDuff.Mode.SRC_IN)
        binding.imageviewCheckLifetime.setColorFilter(
            ContextCompat.getColor(this, android.R.color.black),
            PorterDuff.Mode.SRC_IN
        )
        binding.textviewPriceTrial.setTextColor(ContextCompat.getColor(this, android.R.color.black))
        binding.textviewPriceMonthly.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
        binding.textviewPriceLifetime.setTextColor(ContextCompat.getColor(this, android.R.color.black))
        binding.buttonContinue.text = getString(R.string.continue_purchase)
        MainApplication.logEvent("tap_upgrade_monthly", 1.0f)
        productIdSelected = "sub.monthly1"
    }

    private fun onLifetimeClick(v: View) {
        binding.layoutTrial.background = null
        binding.layoutMonthly.background = null
        binding.layoutLifetime.background = ContextCompat.getDrawable(this, R.drawable.rounded_rect)
        binding.imageviewCheckTrial.setImageResource(R.mipmap.check_circle_blank)
        binding.imageviewCheckMonthly.setImageResource(R.mipmap.check_circle_blank)
        binding.imageviewCheckLifetime.setImageResource(R.mipmap.check_circle)
        binding.imageviewCheckTrial.setColorFilter(
            ContextCompat.getColor(this, android.R.color.black),
            PorterDuff.Mode.SRC_IN
        )
        binding.imageviewCheckMonthly.setColorFilter(
            ContextCompat.getColor(this, android.R.color.black),
            PorterDuff.Mode.SRC_IN
        )
        binding.imageviewCheckLifetime.setColorFilter(ContextCompat.getColor(this, R.color.colorGreen), PorterDuff.Mode.SRC_IN)
        binding.textviewPriceTrial.setTextColor(ContextCompat.getColor(this, android.R.color.black))
        binding.textviewPriceMonthly.setTextColor(ContextCompat.getColor(this, android.R.color.black))
        binding.textviewPriceLifetime.setTextColor(ContextCompat.getColor(this, R.color.colorGreen))
        binding.buttonContinue.text = getString(R.string.continue_purchase)
        MainApplication.logEvent("zz_tap_upgrade_onetime", 1.0f)
        // Must match the "onetime" key that updatePrices and updatePremiumViews use for the
        // lifetime product.
        productIdSelected = "onetime"
    }

    private fun onContinueClick(v: View) {
        MainApplication.logEvent("zz_tap_continue_iap", 1.0f)
        // Whatever the last tap or updatePremiumViews stored is purchased.
        launchPurchase(productIdSelected)
    }

    private fun startCloseCountdown() {
        // The extra is optional; a missing or non-positive value shows the close button at once.
        val delayedSeconds = intent.getIntExtra("close-delayed-seconds", 0)
        val ONE_SEC: Long = 1000
        if (delayedSeconds > 0) {
            // disable the close button and start counting down
            binding.buttonClose.visibility = View.INVISIBLE
            binding.textviewCountdown.visibility = View.INVISIBLE
            val countDownTimer: CountDownTimer =
                object : CountDownTimer(delayedSeconds * ONE_SEC, ONE_SEC) {
                    override fun onFinish() {
                        // The close button returns only when the full delay has passed.
                        binding.buttonClose.visibility = View.VISIBLE
                        binding.textviewCountdown.visibility = View.INVISIBLE
                    }

                    @SuppressLint("SetTextI18n")
                    override fun onTick(millisUntilFinished: Long) {
                        // Adding 1 rounds the remaining time up. For example, 4999 ms left gives
                        // 4999/1000 + 1 = 5, and 200 ms left gives 1.
                        binding.textviewCountdown.text =
                            (millisUntilFinished / ONE_SEC + 1).toString()
                    }
                }
            countDownTimer.start()
        } else {
            binding.buttonClose.visibility = View.VISIBLE
            binding.textviewCountdown.visibility = View.INVISIBLE
        }
    }

    private fun setupLayoutResize() {
        // Runs before the listener is added, so rows hidden by the config are gone before the
        // first measurement.
        updatePremiumViews()
        // The listener is never removed, so it runs after every layout pass of the content.
        binding.layoutContent.viewTreeObserver
            .addOnGlobalLayoutListener { this.adjustContentHeight() }
    }

    /**
     * Gives the features section whatever height is left after the other sections and a 70 dp
     * allowance, but never less than 40 dp. For example, 2000 px content minus 800, 300 and 200
     * px, minus 210 px (70 dp at density 3), gives 490 px. A negative result becomes 120 px (40
     * dp).
     */
    private fun adjustContentHeight() {
        val scrollViewHeight = binding.layoutContent.measuredHeight
        val purchaseCardHeight = binding.layoutPurchaseCard.measuredHeight
        val textContentHeight = binding.layoutTextContent.measuredHeight
        val bottomButtonHeight = binding.layoutBottomButton.measuredHeight
        val closeButtonAdditionalHeight = 70f // dp
        val featureContentHeightLimit = 40f // dp

        val availableHeight = (scrollViewHeight
                - purchaseCardHeight
                - textContentHeight
                - bottomButtonHeight
                - ScreenUtils.dpToPx(closeButtonAdditionalHeight, applicationContext)
            .toInt())
        val limitedFeatureContentHeight: Int = max(
            availableHeight,
            ScreenUtils.dpToPx(featureContentHeightLimit, applicationContext).toInt()
        )


        val params =
            binding.layoutFeatures.layoutParams as LinearLayout.LayoutParams
        // Set only on a change: setting layout params asks for another layout pass, which would
        // run this listener again without end.
        if (params.height != limitedFeatureContentHeight) {
        params.height = limitedFeatureContentHeight
        binding.layoutFeatures.layoutParams = params
        }
    }

    private fun updatePrices(skuDetailsList: Map<String, ProductDetails>) {
        // Holds the map's monitor and iterates a copy made by toMap, so the loop does not walk the
        // live map. This only helps against writers that lock the same object.
        synchronized(skuDetailsList) {
            for (entry in skuDetailsList.toMap()) {
                val key = entry.key
                val skuDetails = entry.value

                // Each entry has its own try block. A missing offer (a !! failure or an empty
                // list) only skips that price and leaves its "..." placeholder, while the other
                // prices still update.
                try {
                    if (key == "onetime") {
                        setPriceText(
                            binding.textviewPriceLifetime,
                            R.string.purchase_lifetime_text,
                            skuDetails.oneTimePurchaseOfferDetails!!.formattedPrice
                        )
                    } else if (key == "sub.monthly1") {
                        setPriceText(
                            binding.textviewPriceMonthly,
                            R.string.purchase_monthly_text,
                            skuDetails.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
                        )
                    } else if (trialProductId == key) {
                        // Walks the offers and shows the first one whose first phase is not priced
                        // "free" (compared in lowercase). For example, offer 0 starting "Free" and
                        // offer 1 at a paid price shows the paid price. If every offer starts
                        // free, the placeholder stays.
                        if (skuDetails.subscriptionOfferDetails != null) {
                            for (i in skuDetails.subscriptionOfferDetails!!.indices) {
                                val priceText =
                                    skuDetails.subscriptionOfferDetails!![i].pricingPhases.pricingPhaseList[0].formattedPrice
                                if (priceText.lowercase(Locale.getDefault()) != "free") {
                                    setPriceText(
                                        binding.textviewPriceTrial,
                                        R.string.purchase_yearly_text,
                                        priceText
                                    )
                                    break
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /** Observes the billing client. */
    private fun observeBilling() {
        // The emitted flag is ignored; prices are redrawn from the current map each time the value
        // is emitted.
        billingClientLifecycle.productsLoaded.observe(this) { ready: Boolean? ->
            updatePrices(
                billingClientLifecycle.productDetailsMap
            )
        }
        // As LiveData, this also delivers a value already held, so an already-premium user is
        // closed out as soon as the screen starts.
        billingClientLifecycle.premiumState.observe(this) { upgraded: Boolean ->
            if (upgraded) {
                finishWithResult()
            }
        }
    }

    /**
     * There is no super call, so the back key does nothing. The screen closes only through the
     * close button, the error dialog or a premium state.
     */
    override fun onBackPressed() {
        //disable back button pressed action
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUpgradePremiumOptionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        billingClientLifecycle = (application as MainApplication).billingLifecycle
        // Placeholders are set first, so any product missing from updatePrices keeps "..." rather
        // than an empty template.
        setPriceText(
            binding.textviewPriceTrial,
            R.string.purchase_yearly_text,
            "..."
        )
        setPriceText(
            binding.textviewPriceMonthly,
            R.string.purchase_monthly_text,
            "..."
        )
        setPriceText(
            binding.textviewPriceLifetime,
            R.string.purchase_lifetime_text,
            "..."
        )

        startCloseCountdown()
        setupLayoutResize()
        // Uses any details already cached from an earlier query, so prices can show before the new
        // query returns.
        updatePrices(billingClientLifecycle.productDetailsMap)
        setClickListeners()
        observeBilling()
        // Runs after the observers are attached, so the results reach updatePrices through
        // productsLoaded.
        billingClientLifecycle.queryProductDetails()

        val showError = true
        if (showError) {
            // Checked right after the query is started, so an empty cache at creation shows the
            // dialog even if the query fills the map soon after.
            if (billingClientLifecycle.productDetailsMap.isEmpty()) {
                DialogHelper.getInstance().showConfirmDialog(
                    this,
                    null,
                    getString(R.string.iap_error_message),
                    getString(R.string.ui_close),
                    null,
                    object : DialogHelper.DialogCallback {
                        override fun onPositive() {
                            // Finishes without setResult, so the caller receives the default
                            // RESULT_CANCELED.
                            finish()
                        }

                        override fun onNegative() {
                        }
                    })
            }
        }

        MainApplication.logEvent("open_upgrade_activity", 1.0f)
    }

    /**
     * Runs on the main thread, so it can touch views. It reapplies the subscribe-disabled layout
     * and redraws prices, but trialProductId keeps its value from construction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ConfigUpdatedEvent) {
        updatePremiumViews()
        updatePrices(billingClientLifecycle.productDetailsMap)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Refreshes purchases on each resume, including the return from the billing flow. If
            // this leads to a true premiumState, the observer closes the screen. Any exception is
            // printed and ignored.
            billingClientLifecycle.queryPurchasesAsync(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so config events that arrive while the screen is
        // stopped are missed, and nothing reapplies them on return.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
