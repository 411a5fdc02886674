/*
 * Finishes a voice translation on the offline path, after VoiceCallback's online request has
 * failed and TopicManager has answered. It reads the fragment and the original text from that
 * VoiceCallback. Both outcomes clear the fragment's locked flag before refreshing its panels.
 */
package app.translate;

import android.widget.Toast;

import solmenia.app.translatez.application.MainApplication;

import app.common.TopicManager;

class FallbackCallback implements TopicManager.TopicCallback {
    final VoiceCallback voiceCallback;

    FallbackCallback(VoiceCallback voiceCallback) {
        this.voiceCallback = voiceCallback;
    }


    @Override
    public void onError(Exception e) {
        TranslateFragment2 fragment = voiceCallback.fragment;
        fragment.locked = false;
        fragment.getToText().setText(null);
        fragment.refreshUi(true);
        // On failure the target panel stays empty and the exception's localized message appears as
        // a short toast.
        Toast.makeText(fragment.getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        MainApplication.logEvent("offline_voice_translate_failed", 1f);
    }

    @Override
    public void onSuccess(String translation) {
        TranslateFragment2 fragment = voiceCallback.fragment;
        fragment.locked = false;
        fragment.getToText().setText(translation);
        fragment.refreshUi(true);
        fragment.speakTranslation();
        // Saves the text first passed to translate, taken from the VoiceCallback rather than from
        // the screen.
        fragment.saveHistory(voiceCallback.text, translation.trim(), fragment.translationMode.toString());
        MainApplication.logEvent("offline_voice_translated", 1f);
    }
}
