/*
 * Drives LanguageActivity both as the online picker launched from MainActivity and in its offline
 * mode, where rows show a language pack state, and exercises TopicManager's pack downloads and
 * offline translation. rows() flattens the laid-out list into strings such as "# Most popular" for
 * a section header and "English [Download]" for a language with a visible pack state, so whole
 * lists can be compared in one assertion. Picker launches carry the language id, a Direction, the
 * tab index and the offline flag as extras. Results are read back from the activity's shadow.
 * Packs subscribed here live in the TopicManager singleton and are unsubscribed by AppTestBase
 * after each test.
 */
package solmenia.app.translatez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.common.TopicManager;
import app.common.TranslationRepository;
import enums.Direction;
import models.LanguagePreference;
import solmenia.app.translatez.activity.LanguageActivity;
import solmenia.app.translatez.activity.MainActivity;
import solmenia.app.translatez.activity.UpgradePremiumOptionsActivity;

/** The language picker (online mode) and the offline languages screen. */
public class LanguageScreenTest extends AppTestBase {
    /**
     * The process-wide singleton; its topics and pendingTopics lists are read directly to check
     * pack state.
     */
    private final TopicManager packs = TopicManager.getInstance();

    /**
     * tab goes out as from_tab_index_extra; the tests use 0 for the text tab and 1 for voice
     * input, where "Detect Language" is expected to be missing.
     */
    private LanguageActivity picker(Direction direction, String languageId, int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class)
                .putExtra("language_id_extra", languageId).putExtra("type_language_extra", direction)
                .putExtra("from_tab_index_extra", tab).putExtra("offline_mode_extra", false);
        return launch(LanguageActivity.class, intent).get();
    }

    private static RecyclerView list(Activity a) {
        return laidOut(a.findViewById(R.id.m_recycler_view));
    }

    /** The rows as shown: "# title" for a section, else the name and the pack state if any ("English [Download]"). */
    private static List<String> rows(Activity a) {
        // list() lays the view out at 1080 by 8000, so every row has a bound holder; without that,
        // findViewHolderForAdapterPosition could return null for rows off screen.
        RecyclerView rv = list(a);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            // A row whose view is itself a TextView is taken as a section header; language rows
            // are layouts holding language_name and language_download.
            if (v instanceof TextView) {
                rows.add("# " + ((TextView) v).getText());
                continue;
            }
            TextView state = v.findViewById(R.id.language_download);
            String name = ((TextView) v.findViewById(R.id.language_name)).getText().toString();
            // The bracketed state is added only when language_download is visible, giving "English
            // [Download]" in offline mode and plain "French" in the online picker.
            rows.add(state.getVisibility() == View.VISIBLE ? name + " [" + state.getText() + "]" : name);
        }
        return rows;
    }

    private static View row(Activity a, String name) {
        return rowWith(list(a), R.id.language_name, name);
    }

    /** Taps a row and lets the picker's delayed finish run. */
    private static void pick(Activity a, String name) {
        row(a, name).performClick();
        // idleFor moves the main looper's clock forward by 300 ms, which idle() does not do, so a
        // finish posted with a delay runs before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Takes the most recent AlertDialog that Robolectric recorded and fails unless it is still
     * showing with the expected title.
     */
    private static AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void pickedSourceLanguageReturnsToTheTextScreenAndBecomesRecent() {
        MainActivity a = launch(MainActivity.class);
        // The tap only records the start request in the shadow; the picker is then launched by
        // hand from that same intent so its result can be fed back.
        a.findViewById(R.id.flag_from_btn).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Direction.FROM, request.getSerializableExtra("type_language_extra"));

        LanguageActivity picker = launch(LanguageActivity.class, request).get();
        assertTrue(rows(picker).containsAll(Arrays.asList("# Most popular", "# All languages", "French")));
        pick(picker, "French");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("fr", result.getStringExtra("language_id_extra"));

        // receiveResult delivers the picker's result to MainActivity, matched to the original
        // request, as if the picker had returned.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
        idle();
        assertEquals("French", ((TextView) a.findViewById(R.id.from_language_text_view)).getText().toString());
        // The choice is remembered: it heads the recent section of the next picker.
        List<String> next = rows(picker(Direction.FROM, "fr", 0));
        // In the next picker, French sits right under "# Most popular" and before "# All
        // languages".
        assertEquals(Arrays.asList("# Most popular", "French", "# All languages"), next.subList(0, 3));
    }

    @Test
    public void autoIsOfferedOnlyForATextSourceAndTheSameLanguageReturnsNothing() {
        TranslationRepository repo = TranslationRepository.getInstance();
        // Stores "auto" as the recent choice in both directions, so the recent section is tested
        // as well as the full list.
        repo.saveLanguagePreference(new LanguagePreference("auto", Direction.FROM.toString()));
        repo.saveLanguagePreference(new LanguagePreference("auto", Direction.TO.toString()));
        List<String> textFrom = rows(picker(Direction.FROM, "en", 0));
        // Rows 0 to 2 are the header, the recent "auto" row and the "# All languages" header; from
        // index 3 on, the full list must also offer it.
        assertEquals("Detect Language", textFrom.get(1));
        assertTrue(textFrom.subList(3, textFrom.size()).contains("Detect Language"));
        assertTrue(rows(picker(Direction.DETECT, "en", 0)).contains("Detect Language"));
        // Neither as a target nor for voice input, not even from the recent list.
        assertFalse(rows(picker(Direction.TO, "es", 0)).contains("Detect Language"));
        // Tab index 1 is voice input; "auto" must be missing here even though it is the saved
        // recent FROM choice.
        List<String> voiceFrom = rows(picker(Direction.FROM, "en", 1));
        assertFalse(voiceFrom.contains("Detect Language"));
        // With no recent language left, the current one fills the first section.
        assertEquals(Arrays.asList("# Most popular", "English [Download]", "# All languages"), voiceFrom.subList(0, 3));

        // The current TO language is already "es", so choosing Spanish again must finish with
        // RESULT_CANCELED and return no language.
        LanguageActivity same = picker(Direction.TO, "es", 0);
        pick(same, "Spanish");
        assertTrue(same.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(same).getResultCode());
    }

    @Test
    public void unpaidDownloadAsksForTheUpgrade() {
        MainActivity a = launch(MainActivity.class);
        // menu_offline only records a start request carrying offline_mode_extra true; the test
        // then launches it by hand.
        shadowOf(a).clickMenuItem(R.id.menu_offline);
        Intent request = shadowOf(a).getNextStartedActivity();
        assertTrue(request.getBooleanExtra("offline_mode_extra", false));
        LanguageActivity offline = launch(LanguageActivity.class, request).get();
        // With no packs, "Offline languages" has no rows and both languages appear under "Other
        // languages" marked [Download].
        assertEquals(Arrays.asList("# Offline languages", "# Other languages", "English [Download]", "Spanish [Download]"), rows(offline));

        // The tap goes on the download label, not on the row itself.
        row(offline, "Spanish").findViewById(R.id.language_download).performClick();
        idle();
        dialog("Premium feature").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(UpgradePremiumOptionsActivity.class.getName(),
                shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        // "es" is in neither topics nor pendingTopics, so declining to pay started no download.
        assertFalse(packs.topics.contains("es") || packs.pendingTopics.contains("es"));
    }

    @Test
    public void downloadedPackIsListedFirstAndRemovedThroughTheConfirmDialog() {
        packs.subscribeTopicNoRetry("en");
        packs.subscribeTopicNoRetry("ja"); // no apertium pair: the download fails
        // Waits until no subscription is pending, so both the success and the failure have settled
        // before topics is compared with a one-item list.
        waitFor("packs", () -> packs.pendingTopics.isEmpty(), 30_000);
        assertEquals(Arrays.asList("en"), packs.topics);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LanguageActivity.class).putExtra("offline_mode_extra", true);
        LanguageActivity offline = launch(LanguageActivity.class, intent).get();
        assertEquals(Arrays.asList("# Offline languages", "English [Downloaded]", "# Other languages", "Spanish [Download]"), rows(offline));

        // Tapping a downloaded language opens a confirm dialog titled with its name; the negative
        // button must keep the pack and the positive button must remove it.
        row(offline, "English").performClick();
        idle();
        dialog("English").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(packs.topics.contains("en"));
        row(offline, "English").performClick();
        idle();
        dialog("English").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(packs.topics.contains("en"));
    }

    @Test
    public void offlineTranslationNeedsTheDownloadedPackAndGoesThroughApertium() {
        // Holds the translated text or the error message, whichever callback fires; it is reset to
        // null before each request so waitFor sees only the new answer.
        AtomicReference<Object> out = new AtomicReference<>();
        TopicManager.TopicCallback callback = new TopicManager.TopicCallback() {
            @Override
            public void onSuccess(String translatedText) { out.set(translatedText); }

            @Override
            public void onError(Exception e) { out.set(e.getMessage()); }
        };
        // Sends one en to es request for "Hello" and blocks until a callback answers; it runs
        // three times, before the download, after it and after the removal.
        Runnable translate = () -> {
            out.set(null);
            packs.sendRequest("Hello", "en", "es", callback);
            waitFor("translation", () -> out.get() != null, 30_000);
        };
        translate.run();
        // With no "es" pack, the request fails with a message naming the missing code.
        assertEquals("Language pack not downloaded: es", out.get());

        packs.subscribeTopicNoRetry("es");
        waitFor("pack", () -> packs.topics.contains("es"), 30_000);
        translate.run();
        assertEquals("Hola", out.get());

        // Unsubscribing must make the next request fail again with the same message.
        packs.unsubscribeTopic("es");
        translate.run();
        assertEquals("Language pack not downloaded: es", out.get());
    }
}
