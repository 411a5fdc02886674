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
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;

import java.util.ArrayList;

import bindings.TranslateBinding;

import enums.Direction;
import enums.TranslationType;

import app.common.AdsManager;
import app.common.TranslationRepository;

import listeners.AdCloseListener;

import models.Language;
import models.SavedTranslation2;

import translator.OnlineTranslator;
import translator.OnlineTranslatorInit;

public class TranslateFragment2 extends TranslationBaseFragment implements View.OnClickListener {
    private Language fromLang;
    /**
     * Panel texts captured by startEditing and again by onPause; onStop writes them back when the
     * editor is still open.
     */
    private String savedFromText = "";
    private String savedToText = "";
    private int selectedViewId = 0;
    /**
     * When true the to panel acts as source: getFromText returns binding.toTextView and
     * getSourceLang returns toLang.
     */
    private boolean swapped = false;
    /**
     * Swap state from before the last setSwapped call that recorded it; a cancelled edit or an
     * empty speech result returns to it.
     */
    private boolean lastSwapped = false;
    private Language toLang;

    private TranslateBinding binding;

    /**
     * Texts and languages are set by logical role, so with swapped true the source text lands in
     * the to panel and the source language in toLang.
     */
    public void restoreState(String fromText, String toText, Language sourceLang, Language targetLang) {
        getFromText().setText(fromText);
        getToText().setText(toText);
        setFromLang(sourceLang);
        setToLang(targetLang);
        refreshUi(true);
    }

    /**
     * Updates the chosen side's language, label and alignment only, then retranslates the current
     * source text if it is not blank.
     */
    public void onLanguageSelected(Language lang, Direction direction) {
        if(getFromLangLabel() != null && getToLangLabel() != null) {
            if(direction == Direction.FROM) {
                setFromLang(lang);
                getFromLangLabel().setText(lang.getName());
            } else {
                setToLang(lang);
                getToLangLabel().setText(lang.getName());
            }
            if(direction == Direction.FROM) {
                updateFromGravity();
            } else {
                updateToGravity();
            }
            String input = getFromText().getText().toString().trim();
            if(input.length() > 0) {
                translate(input);
            }
        }
    }

    /**
     * Writes the language of whichever side is currently the source. Example: with swapped true,
     * setFromLang(fr) leaves fromLang alone and sets toLang to fr, and getSourceLang then returns
     * fr.
     */
    public void setFromLang(Language fromLang) {
        if(swapped) {
            this.toLang = fromLang;
        } else {
            this.fromLang = fromLang;
        }
    }

    public void setToLang(Language toLang) {
        if(swapped) {
            this.fromLang = toLang;
        } else {
            this.toLang = toLang;
        }
    }

    /**
     * Each panel accessor returns the view for a logical role, picking the opposite binding view
     * while swapped.
     */
    public TextView getFromText() {
        return swapped ? binding.toTextView : binding.fromTextView;
    }

    public TextView getFromLangLabel() {
        return swapped ? binding.toLangLabel : binding.fromLangLabel;
    }

    public TextView getToText() {
        return swapped ? binding.fromTextView : binding.toTextView;
    }

    public TextView getToLangLabel() {
        return swapped ? binding.fromLangLabel : binding.toLangLabel;
    }

    public ImageButton getFromCopyButton() {
        return swapped ? binding.toCopyButton : binding.fromCopyButton;
    }

    public ImageButton getToCopyButton() {
        return swapped ? binding.fromCopyButton : binding.toCopyButton;
    }

    public ImageButton getFromSpeakButton() {
        return swapped ? binding.toSpeakButton : binding.fromSpeakButton;
    }

    public ImageButton getToSpeakButton() {
        return swapped ? binding.fromSpeakButton : binding.toSpeakButton;
    }

    AVLoadingIndicatorView getFromLoadingIndicator() {
        return swapped ? binding.toLoadingIndicator : binding.fromLoadingIndicator;
    }

    /**
     * The target panel's indicator, which applyLayout shows while locked.
     */
    AVLoadingIndicatorView getTranslatingIndicator() {
        return swapped ? binding.fromLoadingIndicator : binding.toLoadingIndicator;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.translationMode = TranslationType.voice;
        // An "auto" recent source is replaced by the second entry of the recent source list, or by
        // "en" when that list has at most one entry. If that leaves en to en, the target becomes
        // "es". Example: auto to en with a single recent source becomes en to es.
        Language sourceLang = TranslationRepository.getInstance().getRecentLanguage(Direction.FROM);
        Language targetLang = TranslationRepository.getInstance().getRecentLanguage(Direction.TO);
        if(sourceLang.getCode().equals("auto")) {
            ArrayList<Language> languageList = TranslationRepository.getInstance().getRecentLanguages(Direction.FROM);
            if(languageList.size() > 1) {
                sourceLang = languageList.get(1);
            } else {
                sourceLang = TranslationRepository.getInstance().findLanguageByKey("en");
            }
            if(targetLang.getCode().equals("en")) {
                if(sourceLang.getCode().equals("en")) {
                    targetLang = TranslationRepository.getInstance().findLanguageByKey("es");
                }
            }
        }
        this.setFromLang(sourceLang);
        this.setToLang(targetLang);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window resizes for the soft keyboard and leaves fullscreen, so the layout shrinks
        // around the inline editor when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        binding = TranslateBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MainApplication.getApp().setConversationFragment(this);

        // The latest voice history item, if any, overrides the pair chosen in onCreate and fills
        // both panels. On first creation swapped is still false, so its source goes to the from
        // panel.
        SavedTranslation2 item = TranslationRepository.getInstance()
                .findLatestHistoryItemByType(TranslationType.voice.toString());
        if(item != null) {
            this.setFromLang(item.getSourceLanguage());
            this.setToLang(item.getTargetLanguage());
            this.getFromText().setText(item.getSourceText());
            this.getToText().setText(item.getTargetText());
        }

        setClickListeners();
        bindInputListeners();
        // Initial layout keeps the panel hints visible (clearHints false); later refreshes
        // through refreshUi clear them.
        applyLayout(true, false);
    }

    /**
     * A Done action on non-blank input commits the edit. setSwapped(this.swapped, true) keeps the
     * current orientation but records it as lastSwapped, so a later cancel returns here rather
     * than to the state before editing began.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String input = binding.inputEditText.getText().toString().trim();
        if(actionId == EditorInfo.IME_ACTION_DONE && input != null && input.length() > 0) {
            setSwapped(this.swapped, true);
            hideKeyboard();
            binding.inputEditText.clearFocus();
            binding.inputContainer.setVisibility(View.GONE);
            listener.setControlsVisible(true);
            translate(input);
            return true;
        }
        // Reached for any other action or a Done on blank input; returning false lets the system
        // handle the key as well.
        if(event == null || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A back key or an action with no key event cancels the edit. It restores the earlier
            // orientation without overwriting lastSwapped and hides the editor without
            // translating.
            setSwapped(this.lastSwapped, false);
            binding.inputEditText.clearFocus();
            binding.inputContainer.setVisibility(View.GONE);
            listener.setControlsVisible(true);
        }
        return false;
    }

    private void bindInputListeners() {
        // IME actions go to onEditorAction, and every text change re-checks the clear button.
        binding.inputEditText.setOnEditorActionListener((v, actionId, _keyEvent) -> onEditorAction(v, actionId, _keyEvent));
        binding.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void updateClearButton() {
        // The button shows whenever the editor holds any text, whitespace included.
        boolean hasInput = !binding.inputEditText.getText().toString().equals("");
        binding.clearInputButton.setVisibility(hasInput ? View.VISIBLE : View.GONE);
    }

    private void setClickListeners() {
        binding.fromMicButton.setOnClickListener(this);
        binding.fromLangContainer.setOnClickListener(this);
        binding.fromCopyButton.setOnClickListener(this);
        binding.fromSpeakButton.setOnClickListener(this);
        binding.toMicButton.setOnClickListener(this);
        binding.toLangContainer.setOnClickListener(this);
        binding.toCopyButton.setOnClickListener(this);
        binding.toSpeakButton.setOnClickListener(this);
        binding.clearInputButton.setOnClickListener(this);
        binding.fromTextView.setOnClickListener(this);
        binding.toTextView.setOnClickListener(this);
    }

    @SuppressLint("RtlHardcoded")
    private void updateFromGravity() {
        // An alignment of exactly "left" gives left gravity; any other value gives right.
        if(getSourceLang().getAlignment().equals("left")) {
            getFromText().setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            getFromText().setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void updateToGravity() {
        if(getTargetLang().getAlignment().equals("left")) {
            getToText().setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            getToText().setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void updateInputGravity(Language lang) {
        if(lang.getAlignment().equals("left")) {
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        } else {
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.RIGHT);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A tap on either panel's text opens the text editor. The target panel swaps the panels
        // first, so the text typed is treated as the source. When an interstitial is due, swapping
        // and editing wait until the ad closes.
        if(id == R.id.source_input_mic || id == R.id.target_input_mic) {
            if (AdsManager.getInstance().shouldShowFullAd()) {
                AdsManager.getInstance().showInterstitial(getActivity(), false, true, new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        // Recording lastSwapped here lets the cancel path in onEditorAction undo
                        // this swap.
                        setSwapped(id == R.id.target_input_mic, true);
                        startEditing(view);
                    }
                });
            } else {
                setSwapped(id == R.id.target_input_mic, true);
                startEditing(view);
            }
        } else if(id == R.id.source_copy) {
            if (this.listener != null) {
                // Reads binding.fromTextView with fromLang directly, bypassing the swap-aware
                // accessors; both belong to the same physical panel, so they match in either
                // orientation.
                this.listener.speak(binding.fromTextView.getText().toString(), this.fromLang);
            }

        } else if(id == R.id.target_copy) {
            if (this.listener != null) {
                this.listener.speak(binding.toTextView.getText().toString(), this.toLang);
            }

        } else if(id == R.id.source_clear) {
            if (this.listener != null) {
                // Copies the trimmed text of the physical from panel; the branch below does the
                // same for the to panel.
                this.listener.copyText(binding.fromTextView.getText().toString().trim());
            }

        } else if(id == R.id.target_clear) {
            if (this.listener != null) {
                this.listener.copyText(binding.toTextView.getText().toString().trim());
            }

        } else if(id == R.id.btn_clear_input) {
            binding.inputEditText.setText(null);
            updateClearButton();
        } else if(id == R.id.fromLangLabel || id == R.id.toLangLabel) {
            if(this.listener != null) {
                // Opens the picker for the source side when the tapped view is or contains the
                // current source label, otherwise for the target side. Either way it passes that
                // side's current language id.
                if (view.findViewById(this.getFromLangLabel().getId()) != null) {
                    this.listener.openLanguagePicker(this.getSourceLang().getId(), Direction.FROM);
                } else {
                    this.listener.openLanguagePicker(this.getTargetLang().getId(), Direction.TO);
                }
            }

        } else if(id == R.id.interface_nav_button) {
            // Starts voice input with the from panel as source, clearing the swap and recording
            // the prior state, after an interstitial if one is due.
            if (AdsManager.getInstance().shouldShowFullAd()) {
                AdsManager.getInstance().showInterstitial(getActivity(), false, true, new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        if (listener != null) {
                            setSwapped(false, true);
                            listener.startVoiceInput(fromLang);
                        }
                    }
                });
            } else {
                if (this.listener != null) {
                    setSwapped(false, true);
                    this.listener.startVoiceInput(fromLang);
                }

            }
        } else if(id == R.id.fromInterfaceButton) {
            // Mirrors the branch above: swaps so the to panel is the source and listens in toLang,
            // the language tied to that panel.
            if (AdsManager.getInstance().shouldShowFullAd()) {
                AdsManager.getInstance().showInterstitial(getActivity(), false, true, new AdCloseListener() {
                    @Override
                    public void onAdClosed() {
                        if (listener != null) {
                            setSwapped(true, true);
                            listener.startVoiceInput(toLang);
                        }
                    }
                });
            } else {
                if (this.listener != null) {
                    setSwapped(true, true);
                    this.listener.startVoiceInput(toLang);
                }

            }
        }
    }

    private void startEditing(View view) {
        this.selectedViewId = view.getId();
        // Snapshot of both panels taken before the editor opens, used by onStop if the fragment
        // stops mid-edit.
        this.savedFromText = getFromText().getText().toString();
        this.savedToText = getToText().getText().toString();
        // Prefills the editor with the current source text, places the cursor at its end, and
        // takes the hint and alignment from the source language.
        binding.inputEditText.setText(this.savedFromText);
        binding.inputEditText.setHint(getSourceLang().getName());
        binding.inputEditText.setSelection(binding.inputEditText.getText().toString().length());
        this.updateInputGravity(getSourceLang());
        binding.inputContainer.setVisibility(View.VISIBLE);
        binding.inputEditText.requestFocus();
        showKeyboard(binding.inputEditText);
        // The host's controls stay hidden until onEditorAction closes the editor.
        listener.setControlsVisible(false);
    }

    public void onSpeechResult(String input) {
        // A null or blank speech result undoes the swap made when voice input began and redraws
        // without translating.
        if(input != null && input.trim().length() > 0) {
            translate(input);
        } else {
            setSwapped(this.lastSwapped, false);
            refreshUi(true);
        }
    }

    @Override
    Language getSourceLang() {
        // With swapped true, toLang is the source and fromLang the target; getTargetLang below is
        // the mirror.
        return swapped ? this.toLang : this.fromLang;
    }

    @Override
    String getSourceText() {
        return getFromText().getText().toString();
    }

    @Override
    Language getTargetLang() {
        return swapped ? this.fromLang : this.toLang;
    }

    @Override
    String getTargetText() {
        return getToText().getText().toString();
    }

    protected void speakTranslation() {
        if(this.listener != null) {
            String translation = getToText().getText().toString().trim();
            Language targetLang = this.getTargetLang();
            // Speaks only when a listener is attached and the target language has a non-empty
            // speech code.
            if (targetLang.getSpeechCode().length() > 0) {
                this.listener.speak(translation, targetLang);
            }
        }
    }

    /** Toggles the star for the current pair of texts. */
    public void toggleStarForCurrentTexts() {
        if(this.binding != null) {
            String fromText = this.getFromText().getText().toString().trim();
            String toText = this.getToText().getText().toString().trim();
            this.toggleStar(fromText, toText);
        }
    }

    // Remembers the previous swap state so a cancelled edit can restore it
    public void setSwapped(boolean swapped, boolean updateLast) {
        // With updateLast false, lastSwapped keeps its value, which is how the cancel paths
        // restore it without losing it.
        if(updateLast) this.lastSwapped = this.swapped;
        this.swapped = swapped;
    }

    protected void refreshUi(boolean refreshStar) {
        this.applyLayout(refreshStar, true);
    }

    protected void applyLayout(boolean refreshStar, boolean clearHints) {
        // Both guards keep the method off a missing view or a detached fragment, since getString
        // needs an attached fragment.
        if(binding == null) return;
        if(!this.isAdded()) return;

        updateFromGravity();
        updateToGravity();
        if(clearHints) {
            this.getToText().setHint("");
            this.getFromText().setHint("");
        } else {
            this.getToText().setHint(this.getString(R.string.enter_text_to_translate));
            this.getFromText().setHint(this.getString(R.string.enter_text_to_translate));
        }
        String fromText = this.getFromText().getText().toString().trim();
        String toText = this.getToText().getText().toString().trim();
        // Source buttons show whenever the source has text. Target speak and copy also need the
        // screen unlocked, so they stay hidden while a translation is in flight.
        this.getFromSpeakButton().setVisibility(fromText.length() > 0 ? View.VISIBLE : View.GONE);
        this.getToSpeakButton().setVisibility(toText.length() > 0 && !locked ? View.VISIBLE : View.GONE);
        this.getFromCopyButton().setVisibility(fromText.length() > 0 ? View.VISIBLE : View.GONE);
        this.getToCopyButton().setVisibility(toText.length() > 0 && !locked ? View.VISIBLE : View.GONE);
        this.getFromLoadingIndicator().setVisibility(View.GONE);
        // The target indicator is visible exactly while locked; the source-side indicator is
        // always hidden.
        this.getTranslatingIndicator().setVisibility(!locked ? View.GONE : View.VISIBLE);
        this.getFromLangLabel().setText(this.getSourceLang().getName());
        this.getToLangLabel().setText(this.getTargetLang().getName());

        // Sizes follow the role (source 20sp, target 28sp) and are reapplied on every layout
        // because the two views trade roles when swapped.
        this.getFromText().setTextSize(20f);
        this.getToText().setTextSize(28f);

        if(refreshStar) this.updateStarState();
    }

    @Override
    public void onStop() {
        super.onStop();
        // If the editor was left open, it is closed and both panels get savedFromText/savedToText.
        // onPause runs first and recaptures these, so they hold the panel texts at pause time.
        if(binding.inputContainer.getVisibility() == View.VISIBLE) {
            binding.inputEditText.clearFocus();
            binding.inputContainer.setVisibility(View.GONE);
            this.getFromText().setText(savedFromText);
            this.getToText().setText(savedToText);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recaptures the panel texts on every pause, replacing the snapshot from startEditing.
        savedFromText = this.getSourceText();
        savedToText = this.getTargetText();
    }

    public void translate(String text) {
        // Null and empty text are ignored; whitespace-only text is not filtered here.
        if(text == null || text.equals("")) return;

        // Shows the request in the source panel and clears any earlier result before the call.
        this.getFromText().setText(text);
        this.getToText().setText(null);
        ArrayList<String> offlineList = MainApplication.getInstance().topicManager.topics;
        String targetLangCode = this.getTargetLang().getCode();
        boolean offlineSupported = false;
        String sourceLangCode = this.getSourceLang().getCode();
        // Offline packages are keyed by the base language, without the region suffix
        if(targetLangCode.contains("-")) {
            int i = targetLangCode.indexOf("-");
            if(i < targetLangCode.length()) {
                targetLangCode = targetLangCode.substring(0, i);
            }
        }
        // Offline counts only if both base codes are in the topics list. Example: "pt-BR" to
        // "zh-TW" needs both "pt" and "zh" in it.
        if(offlineList.contains(targetLangCode) &&
            offlineList.contains(sourceLangCode.split("-")[0])) {
            offlineSupported = true;
        }
        // Locks before the call so refreshUi hides the target buttons and shows the translating
        // indicator. The star is not refreshed while no result exists, and the callbacks clear the
        // lock.
        this.locked = true;
        this.refreshUi(false);
        // The online request and VoiceCallback get the full codes, region suffix included; only
        // the offline check uses base codes.
        String sourceLang = this.getSourceLang().getCode();
        String targetLang = this.getTargetLang().getCode();
        OnlineTranslatorInit.init();
        AdsManager.getInstance().addActionCount(1);
        OnlineTranslator.translate(text, sourceLang, targetLang, new VoiceCallback(this, text, offlineSupported, sourceLang, targetLang));
    }
}
