/*
 * Process-wide application object. It holds a static self-reference, a JSON preferences store
 * backed by a file in the app's files directory, the Realm default configuration, Firebase
 * analytics helpers and billing setup. It also keeps fields that screens use to hand bitmaps,
 * vision results and fragment references to one another. onCreate sets the instance first, then
 * loads preferences, registers connectivity, configures Realm, runs the initializer, fetches
 * remote config and attaches billing to the process lifecycle. The static helpers change only the
 * in-memory preferences; savePreferences is the only method that writes them to disk.
 */
package solmenia.app.translatez.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.multidex.MultiDex;

import solmenia.app.translatez.billing.BillingClientLifecycle;
import solmenia.app.translatez.utils.ConnectivityReceiver;

import utils.FileUtils;

import app.translate.StarredTranslationsFragment;
import app.translate.TranslateFragment;
import app.translate.TranslateFragment2;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.common.TopicManager;

import org.json.JSONObject;

import piemods.Protect;

import utils.AppInitializer;
import utils.DatabaseMigration;
import utils.RemoteConfigFetcher;

import com.google.mlkit.vision.text.Text;

public class MainApplication extends Application implements LifecycleObserver {
    static {
        Protect.initDcc();
    }

    /**
     * Hand-off slots shared between screens; they live as long as the process and hold null until
     * a screen sets them.
     */
    public Bitmap capturedBitmap;
    public TopicManager topicManager;
    public int pendingCount = 0;
    /**
     * Set at the start of onCreate. The static accessors return or dereference it, so calls made
     * before that get null or a NullPointerException.
     */
    private static MainApplication instance;
    /**
     * In-memory preferences: null until onCreate loads them, and an empty object if the file is
     * missing or unparsable.
     */
    JSONObject preferences = null;

    public BatchAnnotateImagesResponse visionResponse = null;
    public Text visionResult = null;

    private TranslateFragment textFragment;
    private TranslateFragment2 conversationFragment;
    private StarredTranslationsFragment starredFragment;
    /**
     * Assigned in onCreate; logFirebaseEvent catches the failure if it is used before that.
     */
    private static FirebaseAnalytics analytics;

    public void setStarredFragment(StarredTranslationsFragment starredFragment) {
        this.starredFragment = starredFragment;
    }

    public void setTextFragment(TranslateFragment textFragment) {
        this.textFragment = textFragment;
    }

    public void setConversationFragment(TranslateFragment2 conversationFragment) {
        this.conversationFragment = conversationFragment;
    }

    /**
     * Writes the whole in-memory JSON to preferences.json. Errors are swallowed and only logged at
     * debug level when they carry a message.
     */
    public static void savePreferences() {
        try {
            FileUtils.writeText(new File(getInstance().getPreferencesPath()), getPreferences().toString());
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.d("", e.getMessage());
            }
        }
    }

    /**
     * Returns the remote-config object stored in preferences. When the key is missing or not an
     * object, a new empty object is inserted, so later writes to the returned object land in
     * preferences.
     */
    public static JSONObject getRemoteConfig() {
        JSONObject remoteConfig;
        try {
            remoteConfig = getPreferences().getJSONObject("KEY_APP_REMOTE_CONFIG");
        } catch (Exception e) {
            remoteConfig = new JSONObject();
            try {
                getPreferences().put("KEY_APP_REMOTE_CONFIG", remoteConfig);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return remoteConfig;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        try {
            MultiDex.install(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public BillingClientLifecycle getBillingLifecycle() {
        return BillingClientLifecycle.Companion.getInstance(this);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Reads a date stored by putDate in the same yyyy-MM-dd HH:mm:ss format; a missing key or
     * unparsable text gives null.
     */
    public static Date getDate(String key) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(getPreferences().getString(key));
        } catch (Exception e) {
            return null;
        }
    }

    public StarredTranslationsFragment getStarredFragment() {
        return this.starredFragment;
    }

    public static MainApplication getApp() {
        return instance;
    }

    public static String getPopupImagePath(String fileName) {
        // Example: fileName a.png gives <filesDir>/popup_image_a.png.
        return ((MainApplication)getInstance()).getFilesDir().getAbsolutePath() + "/popup_image_" + fileName;
    }

    public String getPreferencesPath() {
        return getFilesDir().getAbsolutePath() + "/preferences.json";
    }

    public static JSONObject getPreferences() {
        return getInstance().preferences;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Obtain the FirebaseAnalytics instance
        analytics = FirebaseAnalytics.getInstance(this);

        // Load preferences
        try {
            // Any read or parse failure, such as the first launch with no file, falls back to an
            // empty object so preferences is never null after this point.
            preferences = new JSONObject(FileUtils.readText(new File(getPreferencesPath()), Charset.forName("UTF-8")));
        } catch (Exception e) {
            preferences = new JSONObject();
        }

        topicManager = TopicManager.getInstance();
        // Connectivity changes reach the screens through events.EventBus.
        ConnectivityReceiver.register(this);

        // Setup Realm
        initRealm();

        AppInitializer.initialize(this);

        // Fetch remote config entries
        RemoteConfigFetcher fetcher = new RemoteConfigFetcher(getApplicationContext());
        // The fetcher's Boolean result is passed straight to onFirstLaunch.
        fetcher.fetch(b -> onFirstLaunch(b));

        // Setup IAB lifecycle
        ProcessLifecycleOwner.get().getLifecycle().addObserver(getBillingLifecycle());
    }

    /**
     * Sets the default configuration that Realm.getDefaultInstance uses elsewhere, including
     * onTerminate. Changing the stored schema requires raising schemaVersion and handling the step
     * in DatabaseMigration.
     */
    private void initRealm() {
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("ztranslate.realm")
                .schemaVersion(6L)
                .migration(new DatabaseMigration())
                .build();
        Realm.setDefaultConfiguration(config);
    }

    private void onFirstLaunch(Boolean isNewUser) {
        // Both calls run whatever the fetch reports
        if (isNewUser || true) {
            getBillingLifecycle().queryProductDetails();

            if (true) {
                getBillingLifecycle().queryPurchasesAsync(false);
            }
        }
    }

    /**
     * Public logging entry; delegates to logFirebaseEvent, which prefixes the name with zzz_.
     */
    public static void logEvent(String event, float value) {
        logFirebaseEvent(event, value);
    }
    /**
     * Prefixes the name with z_ and cuts it to 40 characters, Firebase's event-name length limit.
     * Example: a 45-character event becomes z_ plus its first 38 characters.
     */
    public static void logPrefixedEvent(String event, float value) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApp().getApplicationContext());
        String eventName = "z_" + event;
        eventName = eventName.substring(0, Math.min(40, eventName.length()));
        final Bundle bundle = new Bundle();
        bundle.putFloat("value", value);
        analytics.logEvent(eventName, bundle);
    }

    private static void logFirebaseEvent(String event, float value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putFloat("value", value);
            analytics.logEvent("zzz_" + event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when getPackageInfo succeeds, and false only on NameNotFoundException.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onTerminate() {
        Realm.getDefaultInstance().close();
        super.onTerminate();
    }

    /**
     * Updates only the in-memory preferences; savePreferences must run for the value to persist.
     * JSON errors are printed and the value is dropped.
     */
    public static void putPreference(String preference, Object value) {
        try {
            getPreferences().put(preference, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the date as yyyy-MM-dd HH:mm:ss text so getDate can parse it back. Returns false on
     * any failure, including a null date.
     */
    public static boolean putDate(Date date, String preference) {
        boolean written = false;
        try {
            String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
            getPreferences().put(preference, formattedDate);
            written = true;
        } catch (Exception e) {
        }
        return written;
    }


    public TranslateFragment getTextFragment() {
        return this.textFragment;
    }

    public TranslateFragment2 getConversationFragment() {
        return this.conversationFragment;
    }
}
