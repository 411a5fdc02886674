/*
 * Binds the premium upgrade screen: inflate builds the layout with no parent, and bind resolves
 * the close and continue buttons, the countdown and info texts, the content and bottom areas, and
 * for each of the trial, monthly and lifetime plans a row layout, a check image, a price text and
 * a tappable frame, all under a FrameLayout root. The per-plan fields come in parallel sets that
 * share a name suffix, so each plan's row, check, price and button are reached the same way.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import solmenia.app.translatez.R;

/** View binding of res/layout/activity_upgrade_premium_options.xml. */
public final class ActivityUpgradePremiumOptionsBinding {
    private final FrameLayout rootView;
    public final LinearLayout layoutTrial;
    public final LinearLayout layoutMonthly;
    public final LinearLayout layoutLifetime;
    public final ImageView imageviewCheckTrial;
    public final ImageView imageviewCheckMonthly;
    public final ImageView imageviewCheckLifetime;
    public final TextView textviewPriceTrial;
    public final TextView textviewPriceMonthly;
    public final TextView textviewPriceLifetime;
    public final Button buttonContinue;
    public final Button buttonClose;
    /**
     * The plan buttons are typed FrameLayout rather than Button, so their ids must name
     * FrameLayouts in the XML.
     */
    public final FrameLayout buttonTrial;
    public final FrameLayout buttonMonthly;
    public final FrameLayout buttonLifetime;
    public final LinearLayout layoutSubscriptionOptions;
    /**
     * The view under layout_subscription_info must be a TextView and the one under layout_content
     * a ScrollView for these typed lookups to succeed.
     */
    public final TextView layoutSubscriptionInfo;
    public final TextView textviewCountdown;
    public final ScrollView layoutContent;
    public final LinearLayout layoutPurchaseCard;
    public final LinearLayout layoutTextContent;
    public final FrameLayout layoutBottomButton;
    public final LinearLayout layoutFeatures;

    /**
     * Each field is set exactly once here; an id absent from the layout leaves its field null, and
     * a view of another class throws ClassCastException at assignment.
     */
    private ActivityUpgradePremiumOptionsBinding(View root) {
        rootView = (FrameLayout) root;
        layoutTrial = root.findViewById(R.id.layout_trial);
        layoutMonthly = root.findViewById(R.id.layout_monthly);
        layoutLifetime = root.findViewById(R.id.layout_lifetime);
        imageviewCheckTrial = root.findViewById(R.id.imageview_check_trial);
        imageviewCheckMonthly = root.findViewById(R.id.imageview_check_monthly);
        imageviewCheckLifetime = root.findViewById(R.id.imageview_check_lifetime);
        textviewPriceTrial = root.findViewById(R.id.textview_price_trial);
        textviewPriceMonthly = root.findViewById(R.id.textview_price_monthly);
        textviewPriceLifetime = root.findViewById(R.id.textview_price_lifetime);
        buttonContinue = root.findViewById(R.id.button_continue);
        buttonClose = root.findViewById(R.id.button_close);
        buttonTrial = root.findViewById(R.id.button_trial);
        buttonMonthly = root.findViewById(R.id.button_monthly);
        buttonLifetime = root.findViewById(R.id.button_lifetime);
        layoutSubscriptionOptions = root.findViewById(R.id.layout_subscription_options);
        layoutSubscriptionInfo = root.findViewById(R.id.layout_subscription_info);
        textviewCountdown = root.findViewById(R.id.textview_countdown);
        layoutContent = root.findViewById(R.id.layout_content);
        layoutPurchaseCard = root.findViewById(R.id.layout_purchase_card);
        layoutTextContent = root.findViewById(R.id.layout_text_content);
        layoutBottomButton = root.findViewById(R.id.layout_bottom_button);
        layoutFeatures = root.findViewById(R.id.layout_features);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityUpgradePremiumOptionsBinding inflate(LayoutInflater inflater) {
        // No parent is passed, so the root gets no LayoutParams from its XML layout_ attributes
        // until it is added to a container.
        return bind(inflater.inflate(R.layout.activity_upgrade_premium_options, null, false));
    }

    public static ActivityUpgradePremiumOptionsBinding bind(View root) {
        return new ActivityUpgradePremiumOptionsBinding(root);
    }
}
