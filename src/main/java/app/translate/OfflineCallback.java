/*
 * Applies the result of the offline request that TranslateCallback sends through TopicManager
 * after an online failure to that callback's fragment. Both outcomes clear the locked flag,
 * refresh the UI and log an event; success also shows and saves the text, and error shows the
 * exception message.
 */
package app.translate;

import android.widget.Toast;

import solmenia.app.translatez.application.MainApplication;

import app.common.TopicManager;

class OfflineCallback implements TopicManager.TopicCallback {
    final TranslateCallback callback;

    OfflineCallback(TranslateCallback translateCallback) {
        this.callback = translateCallback;
    }

    @Override
    public void onSuccess(String translatedText) {
        callback.fragment.locked = false;
        callback.fragment.getBinding().targetTextView.setText(translatedText);
        callback.fragment.updateUi(true);
        // The original request text is saved, and the translation is trimmed for history only,
        // while the view shows it untrimmed.
        callback.fragment.saveHistory(callback.text, translatedText.trim(), callback.fragment.translationMode.toString());
        MainApplication.logEvent("offline_text_translated", 1f);
    }

    @Override
    public void onError(Exception e) {
        callback.fragment.locked = false;
        callback.fragment.updateUi(true);
        Toast.makeText(callback.fragment.getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        MainApplication.logEvent("offline_text_translate_failed", 1f);
    }
}
