package solmenia.app.translatez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.common.SettingsManager;
import solmenia.app.translatez.activity.MainActivity;
import solmenia.app.translatez.activity.UpgradePremiumOptionsActivity;
import solmenia.app.translatez.application.MainApplication;

/** The upgrade screen on the billing stand-in. */
public class UpgradeScreenTest extends AppTestBase {
    private static String text(UpgradePremiumOptionsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The check mark image resource of an option. */
    private static int check(UpgradePremiumOptionsActivity a, int id) {
        // Robolectric's shadow records which resource id the drawable was loaded from, so a check
        // mark can be compared with R.mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean logged(String tag, String part) {
        // Matches any captured message for the tag that contains part, so extra text around it
        // does not matter.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    @Test
    public void pricesOptionsAndACanceledPurchaseLeaveTheAppUnpaid() throws Exception {
        MainActivity main = launch(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.menu_upgrade);
        // The menu click only records the intent. Launching with that same intent gives the screen
        // whatever extras MainActivity put in it.
        Intent request = shadowOf(main).getNextStartedActivity();
        ActivityController<UpgradePremiumOptionsActivity> controller = launch(UpgradePremiumOptionsActivity.class, request);
        UpgradePremiumOptionsActivity a = controller.get();
        waitFor("prices", () -> text(a, R.id.textview_price_lifetime).contains("$24.99")
                && text(a, R.id.textview_price_monthly).contains("$2.99")
                && text(a, R.id.textview_price_trial).contains("$14.99"), 10_000);

        a.findViewById(R.id.button_trial).performClick();
        // The trial plan relabels the button to "Start free trial". Choosing another plan changes
        // it back to "Continue".
        assertEquals("Start free trial", text(a, R.id.button_continue));
        assertEquals(R.mipmap.check_circle, check(a, R.id.imageview_check_trial));
        a.findViewById(R.id.button_monthly).performClick();
        assertEquals("Continue", text(a, R.id.button_continue));
        assertEquals(R.mipmap.check_circle, check(a, R.id.imageview_check_monthly));
        assertEquals(R.mipmap.check_circle_blank, check(a, R.id.imageview_check_trial));
        a.findViewById(R.id.button_lifetime).performClick();
        assertEquals(R.mipmap.check_circle, check(a, R.id.imageview_check_lifetime));
        assertEquals(R.mipmap.check_circle_blank, check(a, R.id.imageview_check_monthly));
        // The selected lifetime plan also shows its price in the green colour.
        assertEquals(ContextCompat.getColor(a, R.color.colorGreen), ((TextView) a.findViewById(R.id.textview_price_lifetime)).getCurrentTextColor());

        // The stand-in's flow never pays: it answers USER_CANCELED.
        a.findViewById(R.id.button_continue).performClick();
        // The lifetime plan starts the one-time flow, and the analytics event for it is logged at
        // once when the flow starts.
        assertTrue(logged("FirebaseAnalytics", "zz_launch_billing_onetime"));
        waitFor("canceled flow", () -> logged("BillingLifecycle", "onPurchasesUpdated: " + BillingClient.BillingResponseCode.USER_CANCELED), 10_000);
        // A cancelled flow leaves the screen open and premium off.
        assertFalse(a.isFinishing());
        assertFalse(MainApplication.getApp().getBillingLifecycle().getPremiumState().getValue());
        assertFalse(SettingsManager.getInstance().isEnabled());

        // A purchase the test adds on the stand-in is found on resume but does not verify.
        String json = "{\"productId\":\"onetime\",\"purchaseToken\":\"t2-token\",\"purchaseState\":1}";
        BillingClient.addTestPurchase(new Purchase(json, "c2lnbmF0dXJl"));
        // pause then resume makes the screen query purchases again, and that query returns the
        // added purchase for checking.
        controller.pause().resume();
        waitFor("verification", () -> logged("PurchaseSecurity", "failed"), 10_000);
        // After the verification failure is logged, the pause and idle let any main-thread
        // follow-up run before the state is checked.
        Thread.sleep(500);
        idle();
        assertFalse(SettingsManager.getInstance().isEnabled());
        assertFalse(MainApplication.getApp().getBillingLifecycle().getPremiumState().getValue());
        assertFalse(a.isFinishing());
    }
}
