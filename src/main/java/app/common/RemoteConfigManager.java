package app.common;

import java.util.HashMap;
import java.util.Map;

import solmenia.app.translatez.application.MainApplication;

/**
 * Reads the remote config values that RemoteConfigFetcher stored in MainApplication's preferences,
 * falling back to the defaults below.
 */
public class RemoteConfigManager {
    private static final String KEY_TRIAL_SUBSCRIPTION_ID = "trial_subscription_id";
    private static final String KEY_SUBSCRIBE_DISABLED = "subscribe_disabled";
    private static final String KEY_PHOTO_FREE_TRANSLATE_COUNT = "photo_free_translate_count";

    // The trial id must be one of BillingClientLifecycle.yearlyTrialProductIds.
    private static final String DEFAULT_TRIAL_SUBSCRIPTION_ID = "sub.yearly.trial";
    private static final boolean DEFAULT_SUBSCRIBE_DISABLED = false;
    private static final int DEFAULT_PHOTO_FREE_TRANSLATE_COUNT = 3;

    private static RemoteConfigManager instance;

    /**
     * Holds no state. Every getter reads the stored config again, so a newer fetch is seen without
     * a restart.
     */
    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    /** The defaults handed to Remote Config before fetching. */
    public static Map<String, Object> getDefaults() {
        // A new map on each call. The value types must match the opt* getters below: String,
        // boolean and int.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put(KEY_TRIAL_SUBSCRIPTION_ID, DEFAULT_TRIAL_SUBSCRIPTION_ID);
        defaults.put(KEY_SUBSCRIBE_DISABLED, DEFAULT_SUBSCRIBE_DISABLED);
        defaults.put(KEY_PHOTO_FREE_TRANSLATE_COUNT, DEFAULT_PHOTO_FREE_TRANSLATE_COUNT);
        return defaults;
    }

    public String getTrialSubscriptionId() {
        String id = MainApplication.getRemoteConfig().optString(KEY_TRIAL_SUBSCRIPTION_ID);
        // A stored empty string falls back to the default id as well.
        return id.isEmpty() ? DEFAULT_TRIAL_SUBSCRIPTION_ID : id;
    }

    public boolean isSubscribeDisabled() {
        return MainApplication.getRemoteConfig().optBoolean(KEY_SUBSCRIBE_DISABLED, DEFAULT_SUBSCRIBE_DISABLED);
    }

    /** Free photo translations per day for users without premium. */
    public int getPhotoFreeTranslateCount() {
        return MainApplication.getRemoteConfig().optInt(KEY_PHOTO_FREE_TRANSLATE_COUNT, DEFAULT_PHOTO_FREE_TRANSLATE_COUNT);
    }
}
