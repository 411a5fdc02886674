package app.common;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.nativead.NativeAd;

import listeners.AdCloseListener;

/**
 * Counts user actions toward the interstitial frequency and shows ads when one is due. No ad
 * network is linked into this build, so no ad ever loads: a due interstitial is passed over and
 * its listener runs as if the ad had been closed.
 */
public class AdsManager {
    private static final String TAG = "AdsManager";
    /** Actions between two interstitials. */
    private static final int FULL_AD_FREQUENCY = 5;

    private static AdsManager instance;

    /**
     * Only showInterstitial resets this count.
     */
    private int actionCount = 0;

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /** The loaded native ad; none ever loads here, so null (TemplateView then stays hidden). */
    public NativeAd getNativeAd() {
        return null;
    }

    /** True for users without premium once the action count has reached the frequency. */
    public boolean shouldShowFullAd() {
        return !SettingsManager.getInstance().isEnabled() && actionCount >= FULL_AD_FREQUENCY;
    }

    /**
     * Shows a loaded interstitial; the count starts over and the listener (may be null) runs when
     * the ad is closed, at once when there is no ad to show. The two flags are ad-network display
     * options (callers pass false/true or true/true) with nothing to act on here.
     */
    public void showInterstitial(Activity activity, boolean option1, boolean option2, AdCloseListener listener) {
        Log.d(TAG, "no interstitial loaded");
        // The count starts over even though nothing was shown, so no ad is due again until 5 more
        // actions.
        actionCount = 0;
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void addActionCount(int count) {
        actionCount += count;
    }

    /** Saving or changing a record counts as one action. */
    public void onContentChanged() {
        addActionCount(1);
    }

    public boolean isRewardedLoaded() {
        // Always false here, so a caller waiting for a rewarded ad never gets one.
        return false;
    }

    public void showRewarded(Activity activity) {
        // Only logs; no reward is ever granted.
        Log.d(TAG, "no rewarded ad loaded");
    }
}
