/*
 * Holds one process-wide flag, read from AppPrefs when the single instance is first created and
 * written back to AppPrefs on every change, so later launches start from the saved value.
 */
package app.common;

public class SettingsManager {
    private static SettingsManager instance;

    private boolean modified = false;
    private boolean enabled = AppPrefs.isPremiumUpdated();

    private SettingsManager() {

    }

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        modified = true;
        this.enabled = enabled;
        AppPrefs.setPremiumUpdated(enabled);
    }

}
