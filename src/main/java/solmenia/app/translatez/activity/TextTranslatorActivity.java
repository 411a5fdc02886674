/*
 * Shows a saved detection record, found by the id in the intent, with its source and translated
 * text, and lets the user change either language or edit the source and translate again. onCreate
 * loads the record and fills both spinners, which also sets sourceLanguage and targetLanguage. It
 * then writes the texts and only afterwards attaches the listeners. Spinner picks, the keyboard
 * Done action and setInputText all lead to translate, which uses OnlineTranslator when connected
 * and TopicManager when offline and both language packs are present. updateButtons runs on every
 * path, hiding the progress bar and showing the result actions only for non-blank output.
 */
package solmenia.app.translatez.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.materialspinner.MaterialSpinner;

import databinding.ActivityTextTranslatorBinding;

import enums.LanguageUsage;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.utils.ConnectivityReceiver;

import helpers.LanguageComparator;
import helpers.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.AdsManager;
import app.common.SettingsManager;
import app.common.TopicManager;
import app.common.TranslationRepository;

import models.DetectResult;
import models.Language;
import models.TextSegment;

import translator.OnlineTranslator;
import translator.OnlineTranslatorInit;

public class TextTranslatorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Snapshot of the source text taken when editing starts; it is restored if the edit is
     * cancelled.
     */
    private String lastInputText = "";
    /**
     * Record shown by this screen; when it is null, setupLanguages leaves both spinners empty.
     */
    private DetectResult detectResult;

    /* Languages and Spinners */

    private ArrayList<Language> detectLanguages;
    /**
     * Spinner backing lists: position n in a spinner is read as index n here by the selection
     * handlers.
     */
    private ArrayList<Language> translateLanguages;
    /**
     * Current language pair used by translate; either may stay null when no spinner entry matches
     * the record's language names.
     */
    private Language sourceLanguage;
    private Language targetLanguage;

    /**
     * Set to 0 on a press and 2 on any movement; onTextTouch opens the editor only when the finger
     * lifts without moving.
     */
    private int touchState;

    private ActivityTextTranslatorBinding binding;

    /* Helpers */

    private void enterEditMode() {
        // Copies the shown source text into the edit field, puts the cursor at its end, aligns it
        // for the source language and shows the edit bar and keyboard. The hint falls back to an
        // empty language name when no source is set.
        lastInputText = binding.sourceText.getText().toString();
        binding.inputEditText.setText(lastInputText);
        binding.inputEditText.setHint(getString(R.string.input_text_hint, sourceLanguage == null ? "" : sourceLanguage.getName()));
        binding.inputEditText.setSelection(binding.inputEditText.getText().toString().length());

        applyInputGravity(sourceLanguage);

        binding.editActions.setVisibility(View.VISIBLE);

        binding.inputEditText.requestFocus();
        showKeyboard(binding.inputEditText);
    }

    /*
        Language Spinners
     */

    private void loadDetectLanguages() {
        // A fresh list on each call, holding the languages with the Detect or Both usage.
        detectLanguages = new ArrayList<>();
        Integer[] types = new Integer[]{
                LanguageUsage.Detect.getValue(),
                LanguageUsage.Both.getValue()
        };
        detectLanguages.addAll(TranslationRepository.getInstance()
                .findLanguagesByTypes(types));
    }

    private void loadTranslateLanguages() {
        translateLanguages = new ArrayList<>();
        Integer[] types = new Integer[]{
                LanguageUsage.Translate.getValue(),
                LanguageUsage.Both.getValue()
        };
        translateLanguages.addAll(TranslationRepository.getInstance()
                .findLanguagesByTypes(types));
    }

    private void readDetectResult() {
        String recordId = getIntent().getStringExtra("detect_object_id_extra");
        // setupLanguages skips all spinner work when this leaves detectResult null.
        this.detectResult = TranslationRepository.getInstance().findRecordById(recordId);
    }

    /**
     * Builds the source spinner. When the record was auto-detected, the most frequent language
     * code among its segments becomes a leading "Detected: X" row in place of "auto"; otherwise
     * the list is plain. The row whose name matches the record's source name, ignoring case, is
     * preselected and becomes sourceLanguage.
     */
    private void populateDetectSpinner() {

        loadDetectLanguages();

        List<String> items = new ArrayList<>();
        // The source name equals "Detect Language" when the record was auto-detected. The matching
        // below relies on that exact text.
        String sourceLanguageName = detectResult.getSourceLanguageName();

        // Check if original is auto detect
        boolean useDetect = sourceLanguageName.equals("Detect Language");

        if (useDetect) {
            // Count language codes of the segments
            HashMap<String, Integer> codes = new HashMap<>();

            ArrayList<TextSegment> segments;

            // Detailed segments are counted when present and non-empty; otherwise the plain
            // segments are counted.
            if (detectResult.getDetailedSegments() != null &&
                    detectResult.getDetailedSegments().size() > 0) {
                segments = detectResult.getDetailedSegments();
            }
            else {
                segments = detectResult.getSegments();
            }

            // Segments without a code are ignored. For example, codes en, en, fr give counts of
            // en=2 and fr=1.
            for (TextSegment segment : segments) {
                if (segment.getLanguageCode() == null)
                    continue;

                Integer num = codes.get(segment.getLanguageCode()) == null ? 0 :
                        codes.get(segment.getLanguageCode());
                codes.put(segment.getLanguageCode(), num + 1);
            }

            // Picks the highest count; on a tie, the strict comparison keeps whichever entry the
            // HashMap yields first.
            Map.Entry<String, Integer> maxCode = null;
            for (Map.Entry<String, Integer> entry : codes.entrySet())
            {
                if (maxCode == null || entry.getValue() > maxCode.getValue())
                {
                    maxCode = entry;
                }
            }

            // If no segment had a code, or the top code is unknown to the repository, useDetect
            // turns off and the spinner shows the plain sorted list.
            if (maxCode != null) {
                Language language = TranslationRepository.getInstance().findLanguageByKey(maxCode.getKey());
                if (language != null)
                    items.add(getString(R.string.detected_language_template, language.getName()));
                else
                    useDetect = false;
            }
            else
                useDetect = false;
        }

        // Reorder ascending
        Collections.sort(detectLanguages, new LanguageComparator());
        // "Detected: X" goes first in place of "auto", so "auto" goes first as well
        for (int i = 0; useDetect && i < detectLanguages.size(); i++)
            if (detectLanguages.get(i).getCode().equals("auto")) detectLanguages.add(0, detectLanguages.remove(i));

        // Stays 0 when no name matches, which leaves sourceLanguage unchanged, null on the first
        // fill.
        int selectedIndex = 0;

        for (int i = 0; i < detectLanguages.size(); i++) {
            Language language = detectLanguages.get(i);
            // "auto" is skipped when "Detected: X" takes its row, the first one, so spinner
            // positions and selectedIndex match detectLanguages.
            if (!useDetect || !language.getCode().equals("auto"))
                items.add(language.getName());

            // Match ignoring case
            if (language.getName().toLowerCase().equals(sourceLanguageName.toLowerCase())) {
                sourceLanguage = language;
                selectedIndex = i;
            }
        }

        binding.detectSpinner.setItems(items);
        binding.detectSpinner.setSelectedIndex(selectedIndex);
    }

    private void setupLanguages() {
        // Both spinners need the record's language names, so nothing is built without a record.
        if (this.detectResult == null)
            return;

        populateDetectSpinner();
        populateTranslateSpinner();
    }

    /**
     * Follows the source spinner's pattern without the detected row: the Translate and Both
     * languages are sorted, and the row matching the record's target name, ignoring case, is
     * preselected and stored as targetLanguage. Index 0 is shown when none match.
     */
    private void populateTranslateSpinner() {

        loadTranslateLanguages();

        // Reorder ascending
        Collections.sort(translateLanguages, new LanguageComparator());

        // Select target language
        String targetLanguageName = detectResult.getTargetLanguageName();

        int selectedIndex = 0;
        List<String> items = new ArrayList<>();

        for (int i = 0; i < translateLanguages.size(); i++) {
            Language language = translateLanguages.get(i);

            items.add(language.getName());

            // Match ignoring case
            if (language.getName().toLowerCase().equals(targetLanguageName.toLowerCase())) {
                targetLanguage = language;
                selectedIndex = i;
            }
        }

        binding.translateSpinner.setItems(items);
        binding.translateSpinner.setSelectedIndex(selectedIndex);
    }

    private void hideKeyboard() {
        // The keyboard is hidden only when a view has focus, because the window token comes from
        // that view.
        if(getCurrentFocus()!=null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Done commits the edit: it hides the keyboard and edit bar, copies the trimmed input to the
     * source view, translates, and returns true to consume the action. Any other action without a
     * key event, or the back key, cancels it: the edit bar hides and the text saved by
     * enterEditMode is restored. The cancel case and unmatched events return false.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Hide keyboard
            hideKeyboard();

            binding.inputEditText.clearFocus();
            binding.editActions.setVisibility(View.GONE);

            // Translate
            String text = binding.inputEditText.getText().toString().trim();
            binding.sourceText.setText(text);
            setInputText(text, true);

            return true;
        }
        else if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            binding.inputEditText.clearFocus();
            binding.editActions.setVisibility(View.GONE);

            // Reset last text
            binding.sourceText.setText(lastInputText);
        }

        return false;
    }

    /**
     * Returns false so the text view still handles the touch itself, such as scrolling, after this
     * tap check.
     */
    private boolean onTextTouch(View v, MotionEvent event) {
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchState = 0;
                break;

            case MotionEvent.ACTION_UP:
                if (touchState == 0)
                    enterEditMode();
                break;

            case MotionEvent.ACTION_MOVE:
                touchState = 2;
                break;
        }

        return false;
    }

    /**
     * The position maps straight into detectLanguages; with the detected row shown, position 0
     * picks "auto", which was moved to the front. Any exception from the lookup or from translate
     * is only printed.
     */
    private void onDetectLanguageSelected(MaterialSpinner view, int position, long id, Object item) {
        try {
            sourceLanguage = detectLanguages.get(position);
            translate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the new target and translates again; exceptions are only printed, as above.
     */
    private void onTranslateLanguageSelected(MaterialSpinner view, int position, long id, Object item) {
        try {
            targetLanguage = translateLanguages.get(position);
            translate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupEditorListener() {
        binding.inputEditText.setOnEditorActionListener(
                (v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupClickListeners() {
        // The six copy, share and full-view buttons share this activity's onClick, and the touch
        // listener below lets a tap on the source text start editing.
        binding.copyFromButton.setOnClickListener(this);
        binding.shareFromButton.setOnClickListener(this);
        binding.fullViewFromButton.setOnClickListener(this);
        binding.copyToButton.setOnClickListener(this);
        binding.shareToButton.setOnClickListener(this);
        binding.fullViewToButton.setOnClickListener(this);

        setupSpinnerListeners();

        binding.sourceText.setOnTouchListener((v, event) -> onTextTouch(v, event));
    }

    private void setupSpinnerListeners() {
        binding.detectSpinner.setOnItemSelectedListener(
                (view, position, id, item) -> onDetectLanguageSelected(view, position, id, item));

        binding.translateSpinner.setOnItemSelectedListener(
                (view, position, id, item) -> onTranslateLanguageSelected(view, position, id, item));
    }

    @SuppressLint("RtlHardcoded")
    private void applyResultGravity() {
        // A null source or "left" alignment keeps the text left-aligned, and any other value
        // right-aligns it. Absolute LEFT and RIGHT keep the side fixed regardless of layout
        // direction.
        if (sourceLanguage == null || sourceLanguage.getAlignment().equals("left"))
            binding.sourceText.setGravity(Gravity.TOP | Gravity.LEFT); // For linear ltr
        else
            binding.sourceText.setGravity(Gravity.TOP | Gravity.RIGHT); // For linear rtl
    }

    @SuppressLint("RtlHardcoded")
    private void applyInputGravity(Language sourceLanguage) {
        // Same rule as applyResultGravity, applied to the edit field for the given language.
        if (sourceLanguage == null || sourceLanguage.getAlignment().equals("left"))
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.LEFT); // For linear ltr
        else
            binding.inputEditText.setGravity(Gravity.TOP | Gravity.RIGHT); // For linear rtl
    }

    private void updateButtons() {
        // Shows the target-side actions only when the result is non-blank and always hides the
        // progress bar, so each translation path calls it when its result or error arrives.
        boolean hasText = binding.targetText.getText().toString().trim().length() > 0;
        binding.copyToButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        binding.shareToButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        binding.fullViewToButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        binding.progressBar.setVisibility(View.GONE);
    }

    private void populateText() {
        // The source prefers the record's original text; if that is null or empty, the segment
        // source texts are joined with newlines and trimmed. The target is always built that way,
        // so segments "Hola" and "Adios" give "Hola\nAdios".
        String source = "";
        String target = "";

        StringBuilder sourceBuilder = new StringBuilder();
        StringBuilder targetBuilder = new StringBuilder();

        if (detectResult != null) {
            source = detectResult.getOriginalText();

            final ArrayList<TextSegment> segments = (detectResult.getDetailedSegments() != null &&
                    detectResult.getDetailedSegments().size() > 0) ?
                    detectResult.getDetailedSegments() : detectResult.getSegments();

            for (TextSegment segment : segments) {
                sourceBuilder.append(segment.getSourceText());
                sourceBuilder.append("\n");

                targetBuilder.append(segment.getTranslatedText());
                targetBuilder.append("\n");
            }
        }

        // Use original text first
        if (source == null || source.length() <= 0) {
            source = sourceBuilder.toString().trim();
        }

        target = targetBuilder.toString().trim();

        binding.sourceText.setText(source);
        binding.targetText.setText(target);

        ViewUtils.fitText(binding.sourceText);
        ViewUtils.fitText(binding.targetText);

        applyResultGravity();

        updateButtons();
    }

    private void showOfflineUnavailable() {
        // Picks the toast for a failed offline attempt. When SettingsManager reports enabled, a
        // missing language or one without offline support gets the unavailable message, and
        // anything else gets the connection failure message; otherwise the generic no-connection
        // message is shown.
        if (SettingsManager.getInstance().isEnabled()) {
            if (sourceLanguage == null || targetLanguage == null) {
                Toast.makeText(this,
                        getString(R.string.offline_language_unavailable_message),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (!sourceLanguage.isOfflineSupported() || !targetLanguage.isOfflineSupported()) {
                Toast.makeText(this,
                        getString(R.string.offline_language_unavailable_message),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(this,
                    getString(R.string.offline_connection_fail_message),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this,
                    getString(R.string.connection_unavailable_message),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    private void translate() {
        // Translate now
        String sourceText = binding.sourceText.getText().toString().trim();
        binding.targetText.setText(null);

        /* Translate */

        updateButtons();

        if (!ConnectivityReceiver.isConnected()) {
            if (sourceLanguage == null || targetLanguage == null) {
                showOfflineUnavailable();
                return;
            }

            ArrayList<String> offlineCodes = MainApplication.getApp().topicManager.topics;

            String sourceCode = sourceLanguage.getCode();
            if (sourceCode.contains("-"))
                sourceCode = sourceCode.substring(0, sourceCode.indexOf("-"));

            String targetCode = targetLanguage.getCode();
            if (targetCode.contains("-"))
                targetCode = targetCode.substring(0, targetCode.indexOf("-"));

            final boolean isAvailable =
                    offlineCodes.contains(targetCode) && offlineCodes.contains(sourceCode);
            if (isAvailable) {
                // Start translating
                binding.progressBar.setVisibility(View.VISIBLE);

                TopicManager topicManager = TopicManager.getInstance();
                topicManager.sendRequest(sourceText, sourceCode, targetCode, new TopicManager.TopicCallback() {
                    @Override
                    public void onError(Exception e) {
                        // Update buttons
                        updateButtons();
                        Toast.makeText(TextTranslatorActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        MainApplication.logEvent("translate_offline_failed", 1f);
                    }

                    @Override
                    public void onSuccess(String translatedText) {
                        binding.progressBar.setVisibility(View.GONE);
                        binding.targetText.setText(translatedText);

                        // Update buttons
                        updateButtons();
                    }
                });
            }
            else {
                showOfflineUnavailable();
            }
            return;
        }

        binding.progressBar.setVisibility(View.VISIBLE);

        OnlineTranslatorInit.init();
        AdsManager.getInstance().addActionCount(1);

        OnlineTranslator.translate(sourceText, sourceLanguage.getCode(), targetLanguage.getCode(),
                new OnlineTranslator.Callback() {
                    @Override
                    public void onSuccess(String translatedText, String sourceLanguageCode) {
                        // The code reported back by the translator is not used; the spinners keep
                        // their selection.
                        binding.targetText.setText(translatedText);

                        // Update buttons
                        updateButtons();
                    }

                    @Override
                    public void onError(Throwable e) {
                        MainApplication.logEvent("translate_online_failed", 1f);

                        // Update buttons
                        updateButtons();
                        Toast.makeText(TextTranslatorActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void openFullView(String text, String title) {
        // Opens TextActivity with the two extras it reads for its text and title.
        Intent intent = new Intent(this, TextActivity.class);
        intent.putExtra("text_result_extra", text);
        intent.putExtra("text_title_extra", title);
        startActivity(intent);
    }

    /* Public */

    public void setInputText(String text, boolean translateNow) {
        // Replaces the source text, clears the old result and hides its actions, and translates
        // only when translateNow is true.
        binding.sourceText.setText(text);
        binding.targetText.setText(null);

        updateButtons();

        if (translateNow)
            translate();
    }

    /* Events */

    @Override
    public void onClick(View view) {
        // Each branch acts on the source or target text as displayed, untrimmed, and logs one
        // analytics event named after the button.
        int id = view.getId();

        if (id == R.id.copy_from_button) {
            this.copyToClipboard(binding.sourceText.getText().toString());
            MainApplication.logEvent("copy_from", 1f);
        }
        else if (id == R.id.share_from_button) {
            this.shareText(binding.sourceText.getText().toString());
            MainApplication.logEvent("share_from", 1f);
        }
        else if (id == R.id.full_view_from_button) {
            openFullView(binding.sourceText.getText().toString(), getString(R.string.input_language_label));
            MainApplication.logEvent("full_view_from", 1f);
        }
        else if (id == R.id.copy_to_button) {
            this.copyToClipboard(binding.targetText.getText().toString());
            MainApplication.logEvent("copy_to", 1f);
        }
        else if (id == R.id.share_to_button) {
            this.shareText(binding.targetText.getText().toString());
            MainApplication.logEvent("share_to", 1f);
        }
        else if (id == R.id.full_view_to_button) {
            openFullView(binding.targetText.getText().toString(), getString(R.string.result_language_label));
            MainApplication.logEvent("full_view_to", 1f);
        }
    }

    /* Lifecycle */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityTextTranslatorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        adContainer = binding.adContainer;

        /* Action toolbar */
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.history_result_label));

        // UI
        readDetectResult();
        setupLanguages();
        populateText();
        setupClickListeners();
        setupEditorListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like the system back press.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
