/*
 * Exercises the Saved and History tabs of MainActivity against records written straight into the
 * TranslationRepository singleton before the activity is launched. The helpers store phrases
 * (SavedTranslation) and history items (SavedTranslation2) for the en to es pair with a mode of
 * "text" or "voice", then read rows from whichever tab list is visible. One test checks that each
 * list shows only the mode of the last screen tab and that a tapped row opens in the matching
 * screen. The other checks edit mode: select-all deletion and single-row selection.
 */
package solmenia.app.translatez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import app.common.TranslationRepository;
import models.Language;
import models.SavedTranslation;
import models.SavedTranslation2;
import solmenia.app.translatez.activity.MainActivity;

/** The Saved and History tabs of MainActivity (PhraseBookmarkFragment, TranslationBookmarkFragment). */
public class BookmarkListsTest extends AppTestBase {
    private final TranslationRepository repo = TranslationRepository.getInstance();

    /**
     * The records need Language objects from the repository, so the ids passed here must be ones
     * the repository knows.
     */
    private Language lang(String id) {
        return repo.findLanguageById(id);
    }

    /**
     * Saves the phrase before MainActivity is launched so the Saved tab finds it when it loads;
     * the object is returned so a test can compare ids after a delete.
     */
    private SavedTranslation phrase(String source, String target, String mode) {
        SavedTranslation t = new SavedTranslation(source, target, lang("en"), lang("es"), mode);
        repo.saveTranslation(t);
        return t;
    }

    private SavedTranslation2 history(String source, String target, String mode) {
        SavedTranslation2 t = new SavedTranslation2(source, target, lang("en"), lang("es"), mode);
        repo.saveHistoryItem(t);
        return t;
    }

    /**
     * Goes through shownList, which lays the visible list out on each call, so the holder at the
     * position is bound; after a tab change the same call reads the new tab's list.
     */
    private static View row(MainActivity a, int position) {
        return shownList(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Clicks through the activity's shadow instead of a view, then idles the main looper so the
     * work the menu posts finishes before the test asserts.
     */
    private static void menu(MainActivity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    @Test
    public void listsShowTheModeOfTheLastTabAndOpenItemsInTheirScreen() {
        // One phrase and one history item of each mode, so a count of 1 below proves the list
        // filters by mode.
        phrase("hello", "hola", "text");
        phrase("good night", "buenas noches", "voice");
        history("dog", "perro", "text");
        history("cat", "gato", "voice");
        MainActivity a = launch(MainActivity.class);

        click(a, R.id.nav_saved);
        // The app starts on the text tab, so Saved is expected to list only the text-mode phrase
        // "hello".
        assertEquals(1, shownList(a).getAdapter().getItemCount());
        assertEquals("hello", text(row(a, 0), R.id.item_source));
        row(a, 0).performClick();
        idle();
        // The saved phrase comes back into the text screen.
        assertEquals("hello", text(shownTab(a), R.id.edit_btn));
        assertEquals("hola", text(shownTab(a), R.id.target_text_view));

        // After the conversation tab, History lists voice records; one opens in the conversation screen.
        click(a, R.id.nav_conversation);
        click(a, R.id.nav_history);
        assertEquals(1, shownList(a).getAdapter().getItemCount());
        assertEquals("cat", text(row(a, 0), R.id.item_source));
        row(a, 0).performClick();
        idle();
        // source_input_mic and target_input_mic belong to the conversation screen, so matching
        // text here shows that the row switched tabs.
        assertEquals("cat", text(shownTab(a), R.id.source_input_mic));
        assertEquals("gato", text(shownTab(a), R.id.target_input_mic));
    }

    @Test
    public void selectAllDeletesEveryRowOfTheModeAndATapInEditModeSelectsOneRow() {
        // Two text phrases and one voice phrase, plus two text history items; "four" is saved
        // first and is the record expected to survive.
        phrase("one", "uno", "text");
        phrase("two", "dos", "text");
        SavedTranslation voice = phrase("three", "tres", "voice");
        SavedTranslation2 older = history("four", "cuatro", "text");
        history("five", "cinco", "text");
        MainActivity a = launch(MainActivity.class);

        click(a, R.id.nav_saved);
        menu(a, R.id.menu_edit);
        menu(a, R.id.menu_select_all);
        menu(a, R.id.menu_delete);
        // Select-all in the text-mode list must remove both text phrases and leave the voice
        // phrase, which is checked by id.
        assertTrue(repo.getTranslationsByType("text").isEmpty());
        assertEquals(voice.getId(), repo.getTranslationsByType("voice").get(0).getId());
        assertEquals(0, shownList(a).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, shownTab(a).findViewById(R.id.empty_view).getVisibility());

        // History, edit mode: a tap selects the row (it does not open it), delete removes just that one.
        click(a, R.id.nav_history);
        menu(a, R.id.menu_edit);
        // rowWith searches by text, so the test does not depend on the order the history list
        // uses.
        rowWith(shownList(a), R.id.item_source, "five").performClick();
        idle();
        // History is still the selected tab, so in edit mode the tap selected the row instead of
        // opening it in another screen.
        assertEquals(R.id.nav_history, ((BottomNavigationView) a.findViewById(R.id.main_bottom_navigation)).getSelectedItemId());
        menu(a, R.id.menu_delete);
        assertEquals(1, repo.getHistoryItemsByType("text").size());
        // The one history record left is the older "four", so only the tapped row was deleted.
        assertEquals(older.getId(), repo.getHistoryItemsByType("text").get(0).getId());
        assertEquals(1, shownList(a).getAdapter().getItemCount());
        assertEquals("four", text(row(a, 0), R.id.item_source));
    }
}
