package solmenia.app.translatez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import app.common.AppPrefs;
import app.common.TranslationRepository;
import enums.Direction;
import models.SavedTranslation;
import models.SavedTranslation2;
import solmenia.app.translatez.activity.LanguageActivity;
import solmenia.app.translatez.activity.MainActivity;
import solmenia.app.translatez.activity.UpgradePremiumOptionsActivity;

/**
 * MainActivity as the user meets it: the text tab, the conversation tab, the
 * star in the action bar and the quick-open sheet, with the stand-in translation server up.
 */
public class MainScreensTest extends AppTestBase {
    /**
     * Upper bound for a server round trip. waitFor returns as soon as the text shows.
     */
    private static final long SERVER_MS = 30_000;
    private final TranslationRepository repo = TranslationRepository.getInstance();

    private static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    private static String shown(View root, int id) {
        // Trimmed, so whitespace-only text counts as empty in waitShown.
        return text(root, id).getText().toString().trim();
    }

    /** Opens the picker with the view the user taps and hands back the language as LanguageActivity does. */
    private static void pick(MainActivity a, View root, int pickerView, String languageId, Direction direction) {
        click(root, pickerView);
        // Consumes the request the tap started; the test then answers it with the extras
        // LanguageActivity returns.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LanguageActivity.class.getName(), request.getComponent().getClassName());
        Intent data = new Intent().putExtra("language_id_extra", languageId).putExtra("type_language_extra", direction);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    /** Types into the editor that a tap on the source panel opens, then presses Done. */
    private static void type(View root, int sourcePanel, String input) {
        // The tap opens the editor. IME_ACTION_DONE is sent as the keyboard's Done would send it.
        click(root, sourcePanel);
        TextView editor = text(root, R.id.input_edit_text);
        editor.setText(input);
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private static String waitShown(View root, int id) {
        // Returns once the view shows any non-blank text, not once it shows a particular text.
        waitFor("text in view " + id, () -> !shown(root, id).isEmpty(), SERVER_MS);
        return shown(root, id);
    }

    private static boolean starFor(String source, String target, String from, String to, String mode) {
        // All five values must match; null means the pair is not starred.
        return TranslationRepository.getInstance().findTranslationByTexts(source, target, from, to, mode) != null;
    }

    /** The action bar's menu as the activity prepares it. */
    private static Menu menu(MainActivity a) {
        // A fresh menu each call, created then prepared as the framework does, so visibility,
        // enabled state and title reflect the current state.
        Menu menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Taps the star; the tap goes through only while the star is shown and enabled. */
    private static boolean clickStar(MainActivity a) {
        MenuItem star = menu(a).findItem(R.id.menu_star);
        // A user cannot tap a hidden or disabled star. Returning false lets
        // assertTrue(clickStar(a)) fail.
        boolean enabled = star.isVisible() && star.isEnabled();
        if (enabled) a.onOptionsItemSelected(star);
        idle();
        return enabled;
    }

    private static View conversation(MainActivity a) {
        click(a, R.id.nav_conversation);
        // Fragments are tagged "tab_" plus the bottom-navigation item id.
        return a.getSupportFragmentManager().findFragmentByTag("tab_" + R.id.nav_conversation).getView();
    }

    // The first screen is the text tab with the default languages of assets/languages.json.
    @Test
    public void startShowsTextTabWithLanguagesLoaded() {
        MainActivity a = launch(MainActivity.class);
        View root = a.getWindow().getDecorView();
        // Ten languages of types 0, 1 and 2 come from assets/languages.json.
        assertEquals(10, repo.findLanguagesByTypes(new Integer[]{0, 1, 2}).size());
        assertEquals("Detect Language", repo.findLanguageByKey("auto").getName());
        assertEquals("English", shown(root, R.id.from_language_text_view));
        assertEquals("English", shown(root, R.id.to_language_text_view));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("tab_" + R.id.nav_text));
    }

    // Typed text is translated by the server; with "auto" the label names the detected
    // language and the result is kept in the history (SavedTranslation2, mode text).
    @Test
    public void textTabTranslatesTypedTextWithDetectedSource() {
        MainActivity a = launch(MainActivity.class);
        View root = a.getWindow().getDecorView();
        pick(a, root, R.id.flag_from_btn, "auto", Direction.FROM);
        pick(a, root, R.id.flag_to_btn, "es", Direction.TO);
        type(root, R.id.edit_btn, "I have a cat");
        assertEquals("Tengo un gato", waitShown(root, R.id.target_text_view));
        // The label names the detected language, while the history keeps "auto" as the source
        // code.
        assertEquals("English - Detected", shown(root, R.id.from_language_text_view));
        SavedTranslation2 history = repo.findLatestHistoryItemByType("text");
        assertEquals("I have a cat", history.getSourceText());
        assertEquals("Tengo un gato", history.getTargetText());
        assertEquals("auto", history.getSourceLanguage().getCode());
        assertEquals("es", history.getTargetLanguage().getCode());
    }

    // A language picked in LanguageActivity comes back through onActivityResult, becomes
    // the saved preference and translates the current text again.
    @Test
    public void pickedTargetLanguageIsSavedAndTranslatesAgain() {
        MainActivity a = launch(MainActivity.class);
        View root = a.getWindow().getDecorView();
        type(root, R.id.edit_btn, "Good morning");
        // Waits for the en→en result first, so the pick below has to translate the text already
        // shown again.
        waitFor("en->en result", () -> shown(root, R.id.target_text_view).equals("Good morning"), SERVER_MS);
        pick(a, root, R.id.flag_to_btn, "es", Direction.TO);
        assertEquals("Spanish", shown(root, R.id.to_language_text_view));
        assertEquals("Buenos días", waitShown(root, R.id.target_text_view));
        // The pick stored the target preference. The source stays at its default "en".
        assertEquals("es", repo.getRecentLanguage(Direction.TO).getCode());
        assertEquals("en", repo.getRecentLanguage(Direction.FROM).getCode());
    }

    // Swap exchanges the languages, stores both as preferences and translates the text the
    // other way.
    @Test
    public void swapExchangesLanguagesAndTranslatesBack() {
        MainActivity a = launch(MainActivity.class);
        View root = a.getWindow().getDecorView();
        pick(a, root, R.id.flag_to_btn, "es", Direction.TO);
        type(root, R.id.edit_btn, "Tengo un gato");
        waitShown(root, R.id.target_text_view);
        click(root, R.id.swap_btn);
        assertEquals("Spanish", shown(root, R.id.from_language_text_view));
        assertEquals("English", shown(root, R.id.to_language_text_view));
        // Translating back gives "Have a cat", not the original text.
        assertEquals("Have a cat", waitShown(root, R.id.target_text_view));
        assertEquals("es", repo.getRecentLanguage(Direction.FROM).getCode());
        assertEquals("en", repo.getRecentLanguage(Direction.TO).getCode());
    }

    // A pair the server refuses (en-fr) shows the error and falls back to the offline
    // engine, which reports that the pack was not downloaded; nothing is saved.
    @Test
    public void refusedPairFallsBackToOfflineEngine() {
        MainActivity a = launch(MainActivity.class);
        View root = a.getWindow().getDecorView();
        pick(a, root, R.id.flag_to_btn, "fr", Direction.TO);
        type(root, R.id.edit_btn, "Hello");
        // Two toasts are expected: the server error, then the offline engine's answer.
        waitFor("offline answer", () -> ShadowToast.shownToastCount() >= 2, SERVER_MS);
        assertTrue(ShadowToast.showedToast(a.getString(R.string.toast_error)));
        assertEquals("Language pack not downloaded: fr", ShadowToast.getTextOfLatestToast());
        // Empty target, hidden loading view and no history record: a failed translation leaves
        // nothing behind.
        assertEquals("", shown(root, R.id.target_text_view));
        assertEquals(View.GONE, root.findViewById(R.id.loading_view).getVisibility());
        assertNull(repo.findLatestHistoryItemByType("text"));
    }

    // Without a network and without offline packs the refused request asks the unpaid user to
    // upgrade; accepting opens the upgrade screen.
    @Test
    public void refusedPairWhileOfflineAsksForUpgrade() {
        MainActivity a = launch(MainActivity.class);
        View root = a.getWindow().getDecorView();
        pick(a, root, R.id.flag_to_btn, "fr", Direction.TO);
        // Goes offline after the pick and before typing, so only the translation request finds no
        // network.
        offline();
        type(root, R.id.edit_btn, "Hello");
        waitFor("upgrade prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), SERVER_MS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(UpgradePremiumOptionsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // The star in the action bar saves the shown translation (SavedTranslation) and a
    // second tap removes it.
    @Test
    public void starSavesAndRemovesTextTranslation() {
        MainActivity a = launch(MainActivity.class);
        View root = a.getWindow().getDecorView();
        pick(a, root, R.id.flag_to_btn, "es", Direction.TO);
        type(root, R.id.edit_btn, "Good morning");
        waitShown(root, R.id.target_text_view);
        assertTrue(clickStar(a));
        assertTrue(starFor("Good morning", "Buenos días", "en", "es", "text"));
        // After saving, the star item's title becomes the unstar text.
        assertEquals(a.getString(R.string.screen_menu_unstar), menu(a).findItem(R.id.menu_star).getTitle().toString());
        assertTrue(clickStar(a));
        assertFalse(starFor("Good morning", "Buenos días", "en", "es", "text"));
        assertTrue(repo.getTranslationsByType("text").isEmpty());
    }

    // An edited conversation panel is translated, spoken in the target language and kept
    // in the history (mode voice).
    @Test
    public void conversationTranslatesEditedPanelAndSpeaksResult() {
        // Registered before launch so the engine accepts Spanish when it is asked to speak.
        ShadowTextToSpeech.addLanguageAvailability(Locale.forLanguageTag("es-ES"));
        MainActivity a = launch(MainActivity.class);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never calls the init listener itself; reporting SUCCESS here marks the
        // engine bound.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is bound
        View panel = conversation(a);
        // toLangLabel is the tap target; to_lang_label shows the chosen name.
        pick(a, panel, R.id.toLangLabel, "es", Direction.TO);
        assertEquals("Spanish", shown(panel, R.id.to_lang_label));
        type(panel, R.id.source_input_mic, "I have a cat");
        assertEquals("Tengo un gato", waitShown(panel, R.id.target_input_mic));
        assertEquals("Tengo un gato", shadowOf(tts).getLastSpokenText());
        SavedTranslation2 history = repo.findLatestHistoryItemByType("voice");
        assertEquals("I have a cat", history.getSourceText());
        assertEquals("es", history.getTargetLanguage().getCode());
    }

    // The mic asks the recogniser (RecognizerIntent); its result is translated; the star
    // saves the pair as a voice translation.
    @Test
    public void conversationTranslatesSpeechResultAndStars() {
        MainActivity a = launch(MainActivity.class);
        View panel = conversation(a);
        pick(a, panel, R.id.toLangLabel, "es", Direction.TO);
        click(panel, R.id.interface_nav_button);
        Intent voice = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        // The recogniser is asked for the source language as a tag, "en-US".
        assertEquals("en-US", voice.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Good morning")));
        shadowOf(a).receiveResult(voice, Activity.RESULT_OK, result);
        // The recognised text shows at once, before the server's answer arrives.
        assertEquals("Good morning", shown(panel, R.id.source_input_mic));
        assertEquals("Buenos días", waitShown(panel, R.id.target_input_mic));
        assertTrue(clickStar(a));
        SavedTranslation saved = repo.getTranslationsByType("voice").get(0);
        assertEquals("Good morning", saved.getSourceText());
        assertEquals("Buenos días", saved.getTargetText());
        // The star in the conversation tab saves with mode voice only.
        assertTrue(repo.getTranslationsByType("text").isEmpty());
    }

    // The quick-open switch stores the flag and shows the ongoing notification that opens
    // MainActivity; switching it off cancels it.
    @Test
    public void quickOpenSwitchShowsAndCancelsNotification() {
        MainActivity a = launch(MainActivity.class);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(a).clickMenuItem(R.id.menu_quick_open);
        idle();
        android.widget.CompoundButton sw = ShadowDialog.getLatestDialog().findViewById(R.id.quick_open_switch);
        assertFalse(sw.isChecked());
        sw.performClick();
        idle();
        assertTrue(AppPrefs.isQuickOpenApp());
        // One notification, posted with id 1001.
        assertEquals(1, shadowOf(nm).size());
        Intent open = shadowOf(shadowOf(nm).getNotification(1001).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The extra lets MainActivity tell a launch from the notification apart from other
        // launches.
        assertTrue(open.getBooleanExtra("from_notification", false));
        sw.performClick();
        idle();
        assertFalse(AppPrefs.isQuickOpenApp());
        assertEquals(0, shadowOf(nm).size());
    }
}
