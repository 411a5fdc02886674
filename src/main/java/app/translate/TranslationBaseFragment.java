/*
 * Base for translation screens that share a TranslateListener host, keyboard helpers and the star
 * logic. Subclasses supply the languages and texts through the four abstract getters and set
 * translationMode. toggleStar and updateStarState look up a saved translation by both texts, both
 * language codes and the mode string, so a star belongs to that exact combination. After each
 * toggle, updateStarState reports to the host whether starring is possible and whether the current
 * pair is already saved. saveHistory writes to the separate history store.
 */
package app.translate;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import solmenia.app.translatez.application.MainApplication;

import app.common.DialogHelper;
import app.common.SettingsManager;
import app.common.TranslationRepository;

import models.Language;
import models.SavedTranslation;
import models.SavedTranslation2;

import enums.TranslationType;

import app.listener.TranslateListener;

public abstract class TranslationBaseFragment extends TrackedFragment {
    /**
     * Must be set by the subclass before toggleStar or updateStarState run, since both call
     * toString on it.
     */
    protected TranslationType translationMode;
    protected TranslateListener listener;
    /**
     * While true, updateStarState reports starring as disabled even when both texts are present.
     */
    protected boolean locked = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TranslateListener) {
            listener = (TranslateListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement TranslateListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    abstract Language getSourceLang();
    abstract Language getTargetLang();
    abstract String getSourceText();
    abstract String getTargetText();

    void hideKeyboard() {
        // Hiding the keyboard needs the focused view's window token; with no activity or no
        // focused view, nothing happens.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
    void showKeyboard(View view) {
        // SHOW_IMPLICIT marks this as an implicit request for the soft keyboard on the given view.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    void starOrPrompt() {
        // Skips the toast or dialog when isAdded() is false.
        if(!isAdded()) {
            return;
        }
        // When the setting is enabled, only a toast is shown. One message is used if both
        // languages support offline use; otherwise a message names a language that lacks it.
        if (SettingsManager.getInstance().isEnabled()) {
            if (getSourceLang().isOfflineSupported() && getTargetLang().isOfflineSupported()) {
                Toast.makeText(getContext(), getString(2131820833),
                        Toast.LENGTH_SHORT).show();
            } else {
                // For example, an offline-supported source with an unsupported target puts the
                // target's name into the message; if neither is supported, the source is named.
                Language lang = getSourceLang().isOfflineSupported() ? getTargetLang() : getSourceLang();
                String msg = getString(2131820832, lang.getName());
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // With the setting off, a confirm dialog appears, and its positive button asks the host to
        // enable the feature.
        DialogHelper.getInstance().showConfirmDialog(getContext(),
                getString(2131820834), getString(2131820835),
                getString(2131820926), getString(2131820618),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive() {
                        if (listener != null) {
                            listener.onEnableStarredTranslation();
                        }
                    }
                    @Override
                    public void onNegative() {
                        // Do nothing
                    }
                });
    }

    void toggleStar(String sourceText, String targetText) {
        // Empty texts skip the lookup but still fall through to updateStarState.
        if (!sourceText.equals("") && !targetText.equals("")) { // Only when both texts are present
            SavedTranslation matched = TranslationRepository.getInstance().findTranslationByTexts(sourceText,
                    targetText, getSourceLang().getCode(), getTargetLang().getCode(),
                    translationMode.toString());
            // A missing match saves a new record and an existing one is deleted, so repeated calls
            // on the same pair alternate its star.
            if (matched == null) {
                SavedTranslation savedTranslation = new SavedTranslation(
                        sourceText, targetText, getSourceLang(), getTargetLang(), translationMode.toString());
                TranslationRepository.getInstance().saveTranslation(savedTranslation);
                // Only new saves are logged, not removals.
                MainApplication.logEvent("starred_translation", 1.f);
            } else {
                TranslationRepository.getInstance().deleteTranslation(matched);
            }
        }
        updateStarState();
    }

    /**
     * Saves to the history store with the given mode, separate from the starred records that
     * toggleStar uses.
     */
    void saveHistory(String sourceText, String targetText, String mode) {
        Language sourceLang = getSourceLang();
        Language targetLang = getTargetLang();
        SavedTranslation2 savedTranslation2 = new SavedTranslation2(sourceText, targetText, sourceLang, targetLang, mode);
        TranslationRepository.getInstance().saveHistoryItem(savedTranslation2);
    }

    public void updateStarState() {
        boolean enabled = false;
        boolean active = false;
        // enabled needs both texts to be non-empty and the screen to be unlocked; active
        // additionally needs a saved match for the exact pair, codes and mode.
        if (!getSourceText().equals("")
                && !getTargetText().equals("") && !locked) {
            enabled = true;
            String sourceCode = getSourceLang().getCode();
            String targetCode = getTargetLang().getCode();
            SavedTranslation matched = TranslationRepository.getInstance().findTranslationByTexts(getSourceText(),
                    getTargetText(), sourceCode, targetCode,
                    translationMode.toString());
            active = matched != null;
        }
        // After detach the listener is null and nothing is reported.
        if (listener != null) {
            listener.onStarStateChanged(enabled, active);
        }
    }
}
