/*
 * Shows a two-section language list and either returns the picked language to the caller or, in
 * offline mode, manages downloadable language packs. onCreate must inflate the binding before
 * readIntentExtras sets the title. readIntentExtras must also run before loadLanguages, which
 * reads the mode, direction, input mode and current id it stores. loadLanguages fills the primary
 * and secondary lists that setupRecyclerView hands to LanguageAdapter, whose callbacks lead to
 * selectLanguageDelayed or downloadLanguage. finishWithResult is the only place finish() is
 * called, and it reports a choice only when that choice differs from the current language.
 */
package solmenia.app.translatez.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import adapters.LanguageAdapter;

import databinding.ActivityLanguageBinding;

import enums.Direction;
import enums.InputMode;
import enums.LanguageUsage;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.utils.ConnectivityReceiver;

import events.EventBus;

import helpers.LanguageComparator;

import java.util.ArrayList;
import java.util.Collections;

import listeners.ConnectivityListener;

import app.common.DialogHelper;
import app.common.SettingsManager;
import app.common.TopicManager;
import app.common.TranslationRepository;

import models.Language;

public class LanguageActivity extends BaseActivity implements ConnectivityListener {
    private ArrayList<Language> primaryLanguages = new ArrayList<>();
    private ArrayList<Language> secondaryLanguages = new ArrayList<>();
    private Direction direction;
    /**
     * Id of the caller's current language; it is never read in offline mode, where it stays null.
     */
    private String languageId;
    /**
     * Raw tab index from the caller, 0 when absent; it also selects the header colors in
     * applyThemeColors.
     */
    private int inputMode;
    private LanguageAdapter adapter;

    /**
     * Defaults to true, so a launch without any extras behaves as the offline pack manager;
     * readIntentExtras overwrites it only when extras exist.
     */
    private boolean offlineMode = true;
    /**
     * Language tapped in selection mode, held between the tap and the delayed finish; it stays
     * null in offline mode because selectLanguageDelayed returns early there.
     */
    private Language pendingLanguage = null;

    private ActivityLanguageBinding binding;

    /**
     * In offline mode, splits the offline languages into those downloaded or in progress (primary)
     * and the rest (secondary), clearing and refilling the existing list objects. Otherwise,
     * recent languages for the direction become primary and all usable languages secondary, with
     * both fields reassigned to new lists; every caller runs that branch only before
     * setupRecyclerView builds the adapter. The secondary list is sorted in both modes.
     */
    private void loadLanguages() {
        if (offlineMode) {
            ArrayList<Language> languages = TranslationRepository.getInstance()
                    .getOfflineLanguages();

            this.primaryLanguages.clear();

            // Downloaded and downloading languages go to the first list
            for (int i = languages.size() - 1; i >= 0; i--) {
                // The loop walks backwards so removing index i never shifts an element not yet
                // visited, and adding each hit at index 0 keeps the source order until the sort
                // below replaces it.
                Language language = languages.get(i);
                // A language counts as downloaded when its base code is in the store's topics.
                String base = language.getCode().split("-")[0];
                boolean isDownloaded = MainApplication.getApp().topicManager.topics.contains(base);
                boolean isDownloading = MainApplication.getApp().topicManager.pendingTopics.contains(base);

                if (isDownloaded || isDownloading) {
                    primaryLanguages.add(0, language);
                    languages.remove(i);
                } else {
                    // Codes containing "zh-" that are neither downloaded nor downloading are
                    // dropped here, so they appear in neither section.
                    String code = language.getCode();
                    if (code.contains("zh-"))
                        languages.remove(i);
                }
            }

            // Set remaining languages to second list
            this.secondaryLanguages.clear();
            this.secondaryLanguages.addAll(languages);

            // Sort primary languages
            Collections.sort(this.primaryLanguages, new LanguageComparator());
        }
        else {
            this.primaryLanguages = TranslationRepository.getInstance()
                    .getRecentLanguages(this.direction);

            // For voice input or a target pick, "auto" is stripped from the recents; the break
            // means only its first occurrence is removed.
            if (inputMode == InputMode.Voice.getValue() || direction == Direction.TO) {
                for (int i = 0; i < primaryLanguages.size(); i++) {
                    Language language = primaryLanguages.get(i);
                    if (language.getCode().equals("auto")) {
                        primaryLanguages.remove(i);
                        break;
                    }
                }
            }

            // With no recents, the caller's current language, if the repository finds it, becomes
            // the only primary entry.
            if (this.primaryLanguages.size() == 0) {
                Language language = TranslationRepository.getInstance()
                        .findLanguageById(this.languageId);
                if (language != null)
                    this.primaryLanguages.add(language);
            }

            // The secondary list holds the Translate and Both usages; for the DETECT direction the
            // first slot becomes Detect, giving Detect plus Both.
            Integer[] types = new Integer[] {
                    LanguageUsage.Translate.getValue(),
                    LanguageUsage.Both.getValue()
            };

            if (this.direction == Direction.DETECT)
                types[0] = LanguageUsage.Detect.getValue();

            this.secondaryLanguages =
                    TranslationRepository.getInstance().findLanguagesByTypes(types);

            // Insert auto language to top
            if (inputMode == InputMode.Text.getValue() && direction == Direction.FROM) {
                // Only text input choosing a source gets "auto"; its final position comes from the
                // sort that follows, not from this insert.
                Language language = TranslationRepository.getInstance()
                        .findLanguageByKey("auto");
                if (language != null)
                    this.secondaryLanguages.add(0, language);
            }
        }

        // Sort secondary languages
        Collections.sort(this.secondaryLanguages, new LanguageComparator());
    }

    /**
     * Sets RESULT_OK with the chosen id and this screen's direction only for a non-null language
     * whose id differs from languageId. A null or unchanged choice just finishes, so the caller
     * receives no result data.
     */
    private void finishWithResult(Language language) {
        if (language != null && !language.getId().equals(this.languageId)) {
            Intent intent = new Intent();
            intent.putExtra("language_id_extra", language.getId());
            intent.putExtra("type_language_extra", this.direction);
            setResult(RESULT_OK, intent);
        }

        finish();
        // Replaces the default exit animation; it follows finish() so that it applies to this
        // closing transition.
        overridePendingTransition(R.anim.activity_fake, R.anim.bottom_out);
    }

    /**
     * Handles a pack tap with one of three confirm dialogs. It offers removal when the base code
     * is already in the topic list, an upgrade prompt when SettingsManager reports it is not
     * enabled, and otherwise a download. The early returns keep these cases exclusive.
     */
    private void downloadLanguage(Language language, final int position) {
        MainApplication.logEvent("Tap_Download_Language", 1f);

        final TopicManager topicManager = MainApplication.getApp().topicManager;

        // Already downloaded (packs are kept under the base code): offer removal
        final String base = language.getCode().split("-")[0];
        if (topicManager.topics.contains(base)) {
            DialogHelper.getInstance().showConfirmDialog(
                    this,
                    language.getName(),
                    getString(R.string.uninstall_language_title),
                    getString(R.string.uninstall_language_summary),
                    getString(R.string.confirm_ok),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive() {
                            topicManager.unsubscribeTopic(base);
                        }

                        @Override
                        public void onNegative() { }
                    });

            return;
        }

        if (!SettingsManager.getInstance().isEnabled()) {
            // Show need upgrade
            DialogHelper.getInstance().showConfirmDialog(
                    this,
                    getString(R.string.upgrade_dialog_title),
                    getString(R.string.upgrade_download_message),
                    getString(R.string.upgrade_dialog_action),
                    getString(R.string.confirm_ok),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive() {
                            showUpgradeScreen(false);
                        }

                        @Override
                        public void onNegative() { }
                    });

            return;
        }

        // Download
        DialogHelper.getInstance().showConfirmDialog(
                this,
                language.getName(),
                getString(R.string.language_download_summary),
                getString(R.string.language_download_title),
                getString(R.string.confirm_ok),
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onPositive() {
                        // Same base-code rule as above: everything before the first hyphen, so
                        // "zh-TW" becomes "zh", and a code without a hyphen is used whole.
                        String key = language.getCode();

                        if (key.contains("-"))
                            key = key.substring(0, key.indexOf("-"));

                        // When connected, the subscription starts and the list refreshes at once:
                        // offline mode rebuilds both sections so the language can move into the
                        // first one, while selection mode redraws only the tapped row. Without a
                        // connection, the other subscribe call is used and a toast reports it,
                        // with no refresh.
                        if (ConnectivityReceiver.isConnected()) {
                            MainApplication.logEvent("Start_Download_Language", 1f);

                            topicManager.subscribeTopicNoRetry(key);

                            if (offlineMode) {
                                loadLanguages();
                                adapter.refresh();
                            }
                            else
                                adapter.updateItem(position);
                        }
                        else {
                            topicManager.subscribeTopic(key);
                            Toast.makeText(LanguageActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNegative() { }
                });
    }

    /**
     * Ignores taps in offline mode. Otherwise it stores the language, redraws the list after 100
     * ms and finishes with that language after 150 ms, so the refresh is queued ahead of the
     * close; both Handlers post to the looper of the calling thread.
     */
    private void selectLanguageDelayed(Language language) {
        // If offline mode, don't select
        if (offlineMode)
            return;

        pendingLanguage = language;
        new Handler().postDelayed(() -> refreshAdapter(), 100);
        new Handler().postDelayed(() -> finishWithPendingLanguage(), 150);
    }

    private void refreshAdapter() {
        this.adapter.refresh();
    }

    private void finishWithPendingLanguage() {
        finishWithResult(pendingLanguage);
    }

    /**
     * Without extras nothing is read, so offlineMode stays true and direction, languageId and
     * inputMode keep their defaults. The title is set here, so the binding must already be
     * inflated.
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            offlineMode = getIntent().getExtras().getBoolean("offline_mode_extra");

            if (offlineMode) {
                // Title
                binding.titleText.setText("Offline Mode");
            }
            else {
                direction = (Direction) getIntent().getExtras().getSerializable("type_language_extra");
                languageId = getIntent().getExtras().getString("language_id_extra");

                inputMode = getIntent().getIntExtra("from_tab_index_extra", 0);

                // Title
                if (inputMode == InputMode.Voice.getValue()) {
                    binding.titleText.setText("Select a language");
                }
                else {
                    // Any direction other than TO, including DETECT, gets the "Translate from"
                    // title.
                    binding.titleText.setText(this.direction == Direction.TO ? "Translate to" : "Translate from");
                }
            }

        }
    }

    /**
     * Matches the raw inputMode index: 0, 1 and 2 each set a header color and a darker status bar
     * color, and any other value leaves the layout's colors. Offline mode never assigns inputMode,
     * so it gets the case 0 colors.
     */
    private void applyThemeColors() {
        switch (this.inputMode) {
            case 0:
                binding.headerLayout.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.language_primary_color, getTheme()));

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.language_primary_color_dark));
                break;

            case 1:
                binding.headerLayout.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.speech_primary_color, getTheme()));

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.speech_primary_color_dark));
                break;

            case 2:
                binding.headerLayout.setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.smart_primary_color, getTheme()));

                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.smart_primary_color_dark));
                break;
        }
    }

    /**
     * Section titles depend on the mode. The adapter receives the two list objects built by
     * loadLanguages, plus languageId to mark the current row, and its listener sends taps to
     * selectLanguageDelayed and download requests to downloadLanguage.
     */
    private void setupRecyclerView() {
        String[] titles = new String[2];
        titles[0] = offlineMode ? getString(R.string.offline_language_title) :
                getString(R.string.most_popular_title);
        titles[1] = offlineMode ? getString(R.string.other_languages_title) :
                getString(R.string.all_languages_title);

        this.adapter = new LanguageAdapter(getApplicationContext(),
                this.primaryLanguages, this.secondaryLanguages, titles, offlineMode);
        this.adapter.setSelectedLanguage(this.languageId);

        binding.mRecyclerView.setLayoutManager(
                new LinearLayoutManager(getApplicationContext()));
        binding.mRecyclerView.setAdapter(this.adapter);

        this.adapter.setListener(new LanguageAdapter.LanguageAdapterListener() {
            @Override
            public void onLanguageSelected(Language language) {
                selectLanguageDelayed(language);
            }

            @Override
            public void onDownloadRequested(Language language, int position) {
                downloadLanguage(language, position);
            }
        });
    }

    /**
     * The back button returns pendingLanguage, which is non-null only after a selection tap,
     * whereas the system back press below always finishes with no result.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            finishWithResult(this.pendingLanguage);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(null);
    }

    /* Lifecycle */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityLanguageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // This registration is balanced by the unregister in onDestroy.
        EventBus.getInstance().register(this);

        // The order matters: the extras set the mode and ids that loadLanguages reads, and the
        // lists must exist before setupRecyclerView passes them to the adapter.
        readIntentExtras();
        loadLanguages();

        setupRecyclerView();
        applyThemeColors();

        // Hands this layout's ad slot to the inherited adContainer field.
        adContainer = binding.adContainer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onConnectivityChanged() {
        // Offline mode rebuilds the sections, whose lists are refilled in place; selection mode
        // keeps its lists and only redraws the adapter.
        if (offlineMode)
            loadLanguages();

        this.adapter.refresh();
    }
}
