/*
 * Handles one online translation started by TranslateFragment.performTranslation, carrying the
 * request text, an offline-fallback flag and shortened language codes. Success fills the target
 * view, labels an auto source with the detected language, saves history and increments a stored
 * counter. Failure unlocks the fragment, shows an error toast and may resend the text through
 * TopicManager with an OfflineCallback sharing this fragment and text.
 */
package app.translate;

import android.widget.Toast;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.utils.ConnectivityReceiver;

import app.common.TopicManager;
import app.common.TranslationRepository;

import models.Language;

import translator.OnlineTranslator;

class TranslateCallback implements OnlineTranslator.Callback {
    final String text;
    final boolean offlineAvailable;
    /**
     * sourceCode and targetCode hold only the part before the first hyphen, e.g. "zh-CN" becomes
     * "zh", and are used only for the offline request.
     */
    final String sourceCode;
    final String targetCode;
    final TranslateFragment fragment;

    TranslateCallback(TranslateFragment translateFragment, String text, boolean offlineAvailable, String sourceLang, String targetLang) {
        this.fragment = translateFragment;
        this.text = text;
        this.offlineAvailable = offlineAvailable;
        this.sourceCode = sourceLang;
        this.targetCode = targetLang;
    }

    @Override
    public void onSuccess(String translatedText, String sourceLanguageCode) {
        fragment.locked = false;
        fragment.getBinding().targetTextView.setText(translatedText);
        fragment.updateUi(true);
        if (fragment.getFromLanguage().getCode().equals("auto") && sourceLanguageCode != null) {
            fragment.setDetectedLanguageCode(sourceLanguageCode);
            Language detectedLanguage = TranslationRepository.getInstance().findLanguageByKey(fragment.getDetectedLanguageCode());
            if (detectedLanguage != null) {
                // Set after updateUi has run, so this label holds until the next updateUi rewrites
                // it with the plain source name.
                fragment.getBinding().fromLanguageTextView.setText(detectedLanguage.getName() + " - Detected");
            }
        }
        fragment.saveHistory(this.text, translatedText.trim(), fragment.translationMode.toString());
        MainApplication.logEvent("text_translated", 1f);
        // The counter defaults to 0, so the first success stores 1.
        int translateCount = MainApplication.getPreferences().optInt("translate-count", 0);
        MainApplication.putPreference("translate-count", translateCount + 1);
    }

    @Override
    public void onError(final Throwable t) {
        // Stop if the fragment or its view is gone
        if (!fragment.isAdded() || fragment.getBinding() == null) {
            return;
        }
        fragment.locked = false;
        MainApplication.logEvent("translate_online_failed", 1f);
        fragment.updateUi(true);
        Toast.makeText(fragment.getContext(), fragment.getString(R.string.toast_error), Toast.LENGTH_SHORT).show();

        // The offline request runs when a connection is reported or both codes are offline topics;
        // otherwise starOrPrompt is called.
        if (ConnectivityReceiver.isConnected() || this.offlineAvailable) {
            // Try Offline
            final OfflineCallback callback = new OfflineCallback(this);
            // Relocked until OfflineCallback clears the flag in either outcome.
            fragment.locked = true;
            TopicManager.getInstance().sendRequest(this.text,
                    this.sourceCode, this.targetCode, callback);
        } else {
            fragment.updateUi(true);
            fragment.starOrPrompt();
        }
    }
}
