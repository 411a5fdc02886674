/*
 * Text-translation screen: the user types in an overlay editor, and confirmed text is shown in a
 * source view and sent to OnlineTranslator with a TranslateCallback, which writes back through
 * this fragment's binding, locked flag, updateUi and saveHistory. Languages come from repository
 * preferences in onCreate, then from the latest text history item in onViewCreated. The visibility
 * of inputLayout separates editing mode from result mode, and updateUi redraws buttons, language
 * names, loading view and swap state from the current fields. Editor Done, language changes and
 * swapping all end in performTranslation, some behind an interstitial ad check.
 */
package app.translate;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;

import androidx.core.content.res.ResourcesCompat;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;

import java.util.ArrayList;

import databinding.FragmentTranslateBinding;

import enums.Direction;
import enums.TranslationType;

import app.common.AdsManager;
import app.common.TranslationRepository;

import listeners.AdCloseListener;

import models.Language;
import models.LanguagePreference;
import models.SavedTranslation2;

import translator.OnlineTranslator;
import translator.OnlineTranslatorInit;

import helpers.ClipboardHelper;

public class TranslateFragment extends TranslationBaseFragment implements View.OnClickListener {
    private FragmentTranslateBinding binding;
    private Language fromLanguage;
    private Language toLanguage;
    /**
     * Replaced by TranslateCallback when the source is auto; until then "en" is what the
     * auto-source lookup in onClick uses.
     */
    private String detectedLanguageCode = "en";
    /**
     * Copied from the source view each time reEditInput opens the editor, and written back to the
     * source view when the editor is dismissed without Done.
     */
    private String lastInputText = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.translationMode = TranslationType.text;
        this.fromLanguage = TranslationRepository.getInstance().getRecentLanguage(Direction.FROM);
        this.toLanguage = TranslationRepository.getInstance().getRecentLanguage(Direction.TO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window resize, rather than pan, when the soft keyboard opens.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.binding = FragmentTranslateBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands this instance to the application object.
        MainApplication.getApp().setTextFragment(this);
        // The latest history item of type text overrides the languages loaded in onCreate and
        // refills both text views; with null, those repository languages stay in effect.
        SavedTranslation2 lastHistoryItem = TranslationRepository.getInstance().findLatestHistoryItemByType(TranslationType.text.toString());
        if (lastHistoryItem != null) {
            this.fromLanguage = lastHistoryItem.getSourceLanguage();
            this.toLanguage = lastHistoryItem.getTargetLanguage();
            this.binding.sourceTextView.setText(lastHistoryItem.getSourceText());
            this.binding.targetTextView.setText(lastHistoryItem.getTargetText());
        }
        // Runs after the history fill so buttons, names and star reflect restored texts; listeners
        // are attached only afterwards.
        this.updateUi(true);
        this.setupClickListeners();
        this.setupInputListeners();
    }

    private void setupClickListeners() {
        binding.fromFlagButton.setOnClickListener(this);
        binding.toFlagButton.setOnClickListener(this);
        binding.swapButton.setOnClickListener(this);
        binding.pasteButton.setOnClickListener(this);
        binding.clearButton.setOnClickListener(this);
        binding.voiceButton.setOnClickListener(this);
        binding.speakSourceButton.setOnClickListener(this);
        binding.shareButton.setOnClickListener(this);
        binding.copyButton.setOnClickListener(this);
        binding.speakTargetButton.setOnClickListener(this);
        binding.clearInputButton.setOnClickListener(this);
        binding.sourceTextView.setOnClickListener(this);
    }

    /**
     * Any alignment other than "left" right-aligns the editor; text stays anchored at the top
     * either way.
     */
    @SuppressLint("RtlHardcoded")
    private void updateInputGravity(Language language) {
        if (language.getAlignment().equals("left")) {
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    /**
     * Same rule as updateInputGravity, applied to the source view for the current fromLanguage.
     */
    @SuppressLint("RtlHardcoded")
    private void updateSourceGravity() {
        if (fromLanguage.getAlignment().equals("left")) {
            binding.sourceTextView.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            binding.sourceTextView.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    FragmentTranslateBinding getBinding() {
        return binding;
    }

    Language getFromLanguage() {
        return fromLanguage;
    }

    String getDetectedLanguageCode() {
        return detectedLanguageCode;
    }

    void setDetectedLanguageCode(String detectedLanguageCode) {
        this.detectedLanguageCode = detectedLanguageCode;
    }

    private void setupInputListeners() {
        this.binding.inputEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Done closes the editor and translates the trimmed text with the ad check;
            // translateText drops it if empty.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideInput();
                translateText(binding.inputEditText.getText().toString().trim(), true);
                return true;
            }
            // Any other action without a key event, or the Back key, closes the editor and
            // restores lastInputText, discarding edits; returning false leaves the event to
            // default handling.
            if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                hideInput();
                binding.sourceTextView.setText(lastInputText);
            }
            return false;
        });
        this.binding.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the clear and paste buttons in step with each edit.
                updateButtons();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Opens the editor seeded with the source text and cursor at its end (e.g. "hello" puts it at
     * index 5), with a hint and alignment from the source language; host controls are hidden and,
     * because inputLayout is now visible, updateUi only refreshes editor buttons.
     */
    private void reEditInput() {
        String text = binding.sourceTextView.getText().toString();
        lastInputText = text;
        binding.inputEditText.setText(text);
        binding.inputEditText.setHint(String.format("Enter text to translate (%s)", fromLanguage.getName()));
        binding.inputEditText.setSelection(binding.inputEditText.getText().toString().length());
        updateInputGravity(fromLanguage);
        binding.inputLayout.setVisibility(View.VISIBLE);
        binding.inputEditText.requestFocus();
        showKeyboard(binding.inputEditText);
        listener.setControlsVisible(false);
        updateUi(false);
    }

    /**
     * Shows a finished pair without translating; languages are replaced before updateUi so names
     * and gravity follow them.
     */
    public void showTranslation(String text, String translatedText, Language fromLanguage, Language toLanguage) {
        this.binding.sourceTextView.setText(text);
        this.binding.targetTextView.setText(translatedText);
        this.fromLanguage = fromLanguage;
        this.toLanguage = toLanguage;
        updateUi(true);
    }

    /**
     * Only a source change redraws gravity and UI here. With non-blank source text, the old result
     * is cleared and the text retranslated at once, skipping the ad check translateWithAd adds.
     */
    public void setLanguage(Language language, Direction direction) {
        if (direction == Direction.FROM) {
            this.fromLanguage = language;
            binding.fromLanguageTextView.setText(language.getName());
        } else {
            this.toLanguage = language;
            binding.toLanguageTextView.setText(language.getName());
        }
        if (direction == Direction.FROM) {
            updateSourceGravity();
            updateUi(true);
        }
        String inputText = binding.sourceTextView.getText().toString().trim();
        if (!inputText.equals("")) {
            binding.targetTextView.setText(null);
            performTranslation(inputText);
        }
    }

    /**
     * Rejects null and whitespace-only text, e.g. "  "; otherwise the untrimmed text, e.g. " hi",
     * goes through translateWithAd or straight to performTranslation.
     */
    public void translateText(String text, boolean withAd) {
        if (text != null && text.trim().length() > 0) {
            updateUi(true);
            if (text.length() > 0) {
                if (withAd) {
                    translateWithAd(text);
                } else {
                    performTranslation(text);
                }
            }
        }
    }

    /**
     * Swaps both fields and saves both as preferences; it neither redraws nor translates, so
     * onClick does those afterwards.
     */
    void swapLanguages() {
        Language temp = this.fromLanguage;
        this.fromLanguage = this.toLanguage;
        this.toLanguage = temp;

        LanguagePreference fromLanguagePreference = new LanguagePreference(this.fromLanguage.getCode(), Direction.FROM.toString());
        LanguagePreference toLanguagePreference = new LanguagePreference(this.toLanguage.getCode(), Direction.TO.toString());

        TranslationRepository.getInstance().saveLanguagePreference(fromLanguagePreference);
        TranslationRepository.getInstance().saveLanguagePreference(toLanguagePreference);
    }

    /**
     * When AdsManager wants a full-screen ad, translation waits for the ad's close callback;
     * otherwise it runs at once.
     */
    protected void translateWithAd(final String text) {
        if (AdsManager.getInstance().shouldShowFullAd()) {
            AdsManager.getInstance().showInterstitial(this.getActivity(), false, true, new AdCloseListener() {
                @Override
                public void onAdClosed() {
                    performTranslation(text);
                }
            });
        } else {
            performTranslation(text);
        }
    }

    /**
     * Before a binding exists this does nothing.
     */
    public void toggleStarForCurrentTexts() {
        if (this.binding != null) {
            toggleStar(binding.sourceTextView.getText().toString().trim(), binding.targetTextView.getText().toString().trim());
        }
    }

    protected void performTranslation(String text) {
        if (binding == null) {
            return;
        }
        // Null or whitespace-only text returns before any view or state changes.
        if (text == null || text.trim().equals("")) {
            return;
        }
        binding.sourceTextView.setText(text);
        binding.targetTextView.setText(null);
        // Stays empty without a topic manager, which makes offlineAvailable false.
        ArrayList<String> offlineLanguages = new ArrayList<>();
        if (MainApplication.getInstance().topicManager != null) {
            offlineLanguages = MainApplication.getInstance().topicManager.topics;
        }
        String sourceLang = fromLanguage.getCode();
        String destLang = toLanguage.getCode();
        // Only the prefix before the first hyphen is checked against offline topics, e.g. "pt-BR"
        // becomes "pt"; the full codes still go to OnlineTranslator.
        if (sourceLang.contains("-")) {
            sourceLang = sourceLang.substring(0, sourceLang.indexOf("-"));
        }
        if (destLang.contains("-")) {
            destLang = destLang.substring(0, destLang.indexOf("-"));
        }
        // Both languages must be offline topics for the fallback flag.
        boolean offlineAvailable = offlineLanguages.contains(destLang) && offlineLanguages.contains(sourceLang);
        OnlineTranslatorInit.reset();
        AdsManager.getInstance().addActionCount(1);
        // Set before updateUi so the loading view shows; it stays set until TranslateCallback or
        // OfflineCallback clears it.
        this.locked = true;
        updateUi(false);
        OnlineTranslator.translate(text, this.fromLanguage.getCode(),
                this.toLanguage.getCode(), new TranslateCallback(this, text,offlineAvailable, sourceLang, destLang));
    }

    /**
     * Does nothing without a binding or when isAdded() is false. While editing, only the editor buttons
     * are refreshed. refreshStar also refreshes the star state.
     */
    void updateUi(boolean refreshStar) {
        if (binding == null) {
            return;
        }
        if (!this.isAdded()) {
            return;
        }
        // inputLayout visibility is the editing-mode flag, toggled by reEditInput and hideInput.
        boolean inEditingMode = (binding.inputLayout.getVisibility() == View.VISIBLE);
        if (inEditingMode) {
            updateButtons();
        } else {
            boolean hasInputText = !this.binding.sourceTextView.getText().toString().equals("");
            binding.clearButton.setVisibility(hasInputText ? View.VISIBLE : View.GONE);
            binding.fromLanguageTextView.setText(this.fromLanguage.getName());
            updateSourceGravity();

            boolean answerDisplayed = binding.targetTextView.getText().toString().trim().length() > 0;
            binding.copyButton.setVisibility(answerDisplayed ? View.VISIBLE : View.GONE);
            binding.shareButton.setVisibility(answerDisplayed ? View.VISIBLE : View.GONE);
            binding.speakTargetButton.setVisibility(answerDisplayed ? View.VISIBLE : View.GONE);

            binding.toLanguageTextView.setText(this.toLanguage.getName());
            // The result area appears only when the target view holds non-blank text.
            binding.resultLayout.setVisibility(!inEditingMode && answerDisplayed ? View.VISIBLE : View.GONE);
            // Reflects locked as of this call, so whoever changes locked must call updateUi again
            // for the loading view to follow.
            binding.loadingView.setVisibility(this.locked ? View.VISIBLE : View.GONE);

            // Swapping is disabled while the source language is auto-detected
            boolean canSwap = !this.fromLanguage.getCode().equals("auto");
            binding.swapButton.setEnabled(canSwap);
            binding.swapButton.setColorFilter(ResourcesCompat.getColor(this.getResources(), (canSwap ? R.color.lightColorPrimary : R.color.light_tertiary_text_color), this.getActivity().getTheme()));

            if (refreshStar) {
                updateStarState();
            }
        }
    }

    /**
     * Called from the text watcher and from updateUi in editing mode; paste visibility reflects
     * the clipboard only at call time.
     */
    void updateButtons() {
        boolean hasTypingText = !binding.inputEditText.getText().toString().equals("");
        binding.clearInputButton.setVisibility(hasTypingText ? View.VISIBLE : View.GONE);

        boolean hasClipboardText = ClipboardHelper.hasText(this.getContext());
        binding.pasteButton.setVisibility(hasClipboardText ? View.VISIBLE : View.GONE);
    }

    /**
     * Reverses reEditInput's display changes but neither restores nor translates text; the editor
     * listener does that after calling it.
     */
    void hideInput() {
        hideKeyboard();
        binding.inputEditText.clearFocus();
        binding.inputLayout.setVisibility(View.GONE);
        listener.setControlsVisible(true);
    }

    /**
     * These overrides expose current languages and view texts to the base class; the text getters
     * need a created binding.
     */
    @Override
    Language getSourceLang() {
        return this.fromLanguage;
    }

    @Override
    Language getTargetLang() {
        return this.toLanguage;
    }

    @Override
    String getSourceText() {
        return binding.sourceTextView.getText().toString();
    }

    @Override
    String getTargetText() {
        return binding.targetTextView.getText().toString();
    }

    /**
     * Dispatches on view id; each branch returns, so at most one runs.
     */
    @Override
    public void onClick(View v) {
        // The old result is cleared before updateUi so the result area hides, then non-blank
        // source text is retranslated behind the ad check.
        if (v.getId() == R.id.swap_btn) {
            v.startAnimation(AnimationUtils.loadAnimation(this.getContext(), R.anim.over_shoot));
            swapLanguages();
            binding.targetTextView.setText(null);
            String text = binding.sourceTextView.getText().toString().trim();

            updateUi(true);

            if (!text.equals("")) {
                translateWithAd(text);
            }
            return;
        }
        if (v.getId() == R.id.edit_btn) {
            reEditInput();
            return;
        }
        if (v.getId() == R.id.detect_btn) {
            // Fills the editor from the clipboard; the text watcher then refreshes the buttons.
            binding.inputEditText.setText(ClipboardHelper.getText(this.getContext()));
            return;
        }
        // Empties both views and resets the translator before opening an empty editor; reEditInput
        // then records the empty source as lastInputText.
        if (v.getId() == R.id.clear_btn) {
            lastInputText =  this.binding.sourceTextView.getText().toString();
            this.binding.sourceTextView.setText(null);
            this.binding.targetTextView.setText(null);
            OnlineTranslatorInit.reset();
            reEditInput();
            return;
        }
        if (v.getId() == R.id.share_source_btn) {
            if (this.listener != null) {
                Language sourceLanguage = null;
                // With an auto source the detected code is looked up, and if it maps to no
                // language the auto language itself is passed.
                if (this.fromLanguage.getCode().equals("auto")) {
                    sourceLanguage = TranslationRepository.getInstance().findLanguageByKey(detectedLanguageCode);
                } else {
                    sourceLanguage = this.fromLanguage;
                }
                if (sourceLanguage == null) {
                    sourceLanguage = fromLanguage;
                }
                this.listener.speak(binding.sourceTextView.getText().toString(),  sourceLanguage);
            }
            return;
        }
        if (v.getId() == R.id.speak_source_btn) {
            // Voice input starts after the ad closes, or at once when no ad is due; listener is
            // rechecked inside the ad callback.
            if (AdsManager.getInstance().shouldShowFullAd()) {
                // show interstitial ad
                AdsManager.getInstance().showInterstitial(this.getActivity(), false, true, new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        if (listener != null) {
                            listener.startVoiceInput(fromLanguage);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.startVoiceInput(fromLanguage);
                }
            }
            return;
        }
        if (v.getId() == R.id.copy_target_btn) {
            // Copying is skipped when there is no context.
            if (this.getContext() != null) {
                ClipboardHelper.copyText(this.getContext(), binding.targetTextView.getText().toString().trim());
            }
            return;
        }
        if (v.getId() == R.id.speak_target_btn) {
            if(listener != null) {
                this.listener.share(binding.targetTextView.getText().toString().trim());
            }
            return;
        }
        if (v.getId() == R.id.share_target_btn) {
            if (listener != null) {
                this.listener.speak(binding.targetTextView.getText().toString(), this.toLanguage);
            }
            return;
        }
        if (v.getId() == R.id.back_btn) {
            // Clears the typed text but keeps the editor open; the watcher and updateButtons then
            // hide the clear-input button.
            binding.inputEditText.setText(null);
            updateButtons();
            return;
        }
        if (v.getId() == R.id.flag_from_btn) {
            // The picker receives the current code of the tapped side plus its direction.
            if (listener != null) {
                listener.openLanguagePicker(fromLanguage.getCode(), Direction.FROM);
            }
            return;
        }
        if (v.getId() == R.id.flag_to_btn) {
            if (listener != null) {
                listener.openLanguagePicker(toLanguage.getCode(), Direction.TO);
            }
            return;
        }
    }
}
