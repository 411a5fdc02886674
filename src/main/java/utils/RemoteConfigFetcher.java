package utils;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.Date;
import java.util.Map;

import app.common.RemoteConfigManager;
import events.ConfigUpdatedEvent;
import solmenia.app.translatez.application.MainApplication;

/**
 * Fetches the remote config, stores its values into MainApplication.getRemoteConfig() (saved with
 * the preferences), posts ConfigUpdatedEvent and reports whether this is the first launch.
 */
public class RemoteConfigFetcher {
    private static final String KEY_FIRST_LAUNCH = "KEY_FIRST_LAUNCH_DATE";

    /** Called on the main thread once the fetch has finished, successful or not. */
    public interface Callback {
        /**
         * isNewUser is never null when fetch calls this.
         */
        void onFetched(Boolean isNewUser);
    }

    private final FirebaseRemoteConfig remoteConfig;

    public RemoteConfigFetcher(Context context) {
        // Remote Config keeps one instance per app; the context needs no further use here.
        remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public void fetch(Callback callback) {
        // The first launch is the one that finds no stored first-launch date.
        final boolean isNewUser = MainApplication.getDate(KEY_FIRST_LAUNCH) == null;
        if (isNewUser) {
            MainApplication.putDate(new Date(), KEY_FIRST_LAUNCH);
        }
        Map<String, Object> defaults = RemoteConfigManager.getDefaults();
        // Not awaited; the fetch starts right away.
        remoteConfig.setDefaultsAsync(defaults);
        // Runs on success and on failure; after a failure getString gives the last activated value
        // or the default.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            JSONObject stored = MainApplication.getRemoteConfig();
            // Only keys that have a default are copied, and every value is stored as a string.
            for (String key : defaults.keySet()) {
                try {
                    stored.put(key, remoteConfig.getString(key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The values are saved and announced before the callback runs.
            MainApplication.savePreferences();
            EventBus.getDefault().post(new ConfigUpdatedEvent());
            callback.onFetched(isNewUser);
        });
    }
}
