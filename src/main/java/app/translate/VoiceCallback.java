/*
 * Handles the online result of TranslateFragment2.translate by unlocking and updating the
 * fragment. On failure it may pass the same request to TopicManager with a FallbackCallback, and
 * its fields carry the original text and full codes into that fallback.
 */
package app.translate;

import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.utils.ConnectivityReceiver;

import app.common.TopicManager;

import translator.OnlineTranslator;

class VoiceCallback implements OnlineTranslator.Callback {
    final TranslateFragment2 fragment;
    final String text;
    final boolean offlineSupported;
    final String sourceLang;
    final String targetLang;

    VoiceCallback(TranslateFragment2 fragment, String text, boolean offlineSupported, String sourceLang, String targetLang) {
        this.fragment = fragment;
        this.text = text;
        this.offlineSupported = offlineSupported;
        this.sourceLang = sourceLang;
        this.targetLang = targetLang;
    }

    @Override
    public void onSuccess(String translation, String sourceLanguageCode) {
        fragment.locked = false;
        fragment.getToText().setText(translation);
        fragment.refreshUi(true);
        fragment.speakTranslation();
        fragment.saveHistory(text, translation.trim(), fragment.translationMode.toString());
        MainApplication.logEvent("voice_translated", 1f);
        // Increments the stored "translate-count", which starts at 0; a stored 4 becomes 5. Only
        // online successes count.
        int translateCount = MainApplication.getPreferences().optInt("translate-count", 0);
        MainApplication.putPreference("translate-count", translateCount + 1);
    }

    @Override
    public void onError(Throwable t) {
        fragment.locked = false;
        fragment.getToText().setText(null);
        fragment.refreshUi(true);
        // Gives up only when the device is offline and the pair has no offline package.
        if(!ConnectivityReceiver.isConnected() && !offlineSupported) {
            fragment.starOrPrompt();
            return;
        } else {
            // Fall back to the offline translator
            fragment.locked = true;
            // Relocked so that until FallbackCallback clears it, any refresh shows the translating
            // indicator.
            TopicManager.getInstance()
                    .sendRequest(text, sourceLang, targetLang, new FallbackCallback(this));
            MainApplication.logEvent("online_voice_translate_failed", 1f);
        }
    }
}
