package app.listener;

import enums.Direction;

import models.Language;

/**
 * Host-activity interface of the translate fragments: every action that needs the activity
 * (speech, sharing, pickers, the host's bars) goes through it.
 */
public interface TranslateListener {
    void onEnableStarredTranslation();

    /**
     * The two flags are reported separately, so the star can be usable without being set.
     */
    void onStarStateChanged(boolean enabled, boolean active);

    void setControlsVisible(boolean visible);

    void speak(String text, Language lang);

    void share(String text);

    void copyText(String text);

    void startVoiceInput(Language lang);

    /**
     * direction tells the picker which slot the chosen language fills.
     */
    void openLanguagePicker(String languageId, Direction direction);

    void onStarredItemSelected(String id);

    void onCloseStarredList();
}
