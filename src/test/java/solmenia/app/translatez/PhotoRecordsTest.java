/*
 * These tests drive the photo records list on MainActivity's Photo tab. That tab opens on the
 * history list, and a menu item switches it to the starred list and back. record() saves a record
 * with a small PNG and chosen starred and history flags. Rows are found by the text in their
 * item_source view, and swipe() calls the list's ItemTouchHelper callback directly. The tests
 * check that deleting from one list only clears that list's flag when the record is still in the
 * other list. Otherwise the record and its image file are removed, and opening a row launches the
 * detail screen.
 */
package solmenia.app.translatez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import app.common.TranslationRepository;
import io.realm.RealmList;
import models.DetectResult;
import solmenia.app.translatez.activity.DetailPhotoActivity;
import solmenia.app.translatez.activity.MainActivity;

/** The photo records list (StarredTranslationsFragment in MainActivity's Photo tab). */
public class PhotoRecordsTest extends AppTestBase {
    /**
     * The tests read records back through this shared repository to check their flags and whether
     * they still exist.
     */
    private final TranslationRepository repo = TranslationRepository.getInstance();

    /** A stored record with its image file, in the given lists. */
    private DetectResult record(String text, boolean starred, boolean history) throws IOException {
        // The record's text also names its image file, so each record in a test needs a different
        // text to get its own file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), text + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A tiny image is enough, because the tests only check whether the file still exists.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DetectResult r = new DetectResult("English", "Spanish", file.getPath(), new RealmList<>(), text);
        // The flags are set before saving, so the record is in the chosen lists as soon as it is
        // stored.
        r.setStarred(starred);
        r.setHistory(history);
        repo.saveRecord(r);
        return r;
    }

    /** MainActivity on its Photo tab (the history list shows first). */
    private MainActivity photoTab() {
        MainActivity a = launch(MainActivity.class);
        click(a, R.id.nav_photo);
        return a;
    }

    /** Position of the row showing the record's text. */
    private static int position(MainActivity a, String text) {
        RecyclerView rv = shownList(a);
        // getChildAdapterPosition returns a negative NO_POSITION for a view that is not a bound
        // row, which is why the cancel test checks for >= 0.
        return rv.getChildAdapterPosition(rowWith(rv, R.id.item_source, text));
    }

    private static View row(MainActivity a, String text) {
        return rowWith(shownList(a), R.id.item_source, text);
    }

    private static void toggleList(MainActivity a) {
        // The same menu item switches between the history and starred lists each time it is
        // clicked.
        shadowOf(a).clickMenuItem(R.id.menu_photo_list);
        idle();
    }

    private static void answerDialog(boolean positive) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The test fails here if no confirmation dialog is showing.
        assertTrue(dialog.isShowing());
        dialog.getButton(positive ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
    }

    /** A left swipe as the list's ItemTouchHelper reports it to its SwipeCallback. */
    private static void swipe(MainActivity a, String text) throws Exception {
        RecyclerView rv = shownList(a);
        ItemTouchHelper helper = null;
        // ItemTouchHelper attaches itself to the RecyclerView as an item decoration, which is how
        // the loop finds it.
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) rv.getItemDecorationAt(i);
        }
        // The callback sits in the helper's private mCallback field. Reading it by reflection lets
        // the test report a finished left swipe without simulating the drag.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(rv.getChildViewHolder(rowWith(rv, R.id.item_source, text)), ItemTouchHelper.LEFT);
        idle();
    }

    @Test
    public void historyAndStarredListsToggleAndARecordOpensInTheDetailScreen() throws Exception {
        record("in history", false, true);
        DetectResult starred = record("starred only", true, false);
        MainActivity a = photoTab();
        // Only the history-only record is listed at first.
        assertEquals(1, shownList(a).getAdapter().getItemCount());
        assertEquals(0, position(a, "in history"));

        toggleList(a);
        assertEquals(1, shownList(a).getAdapter().getItemCount());
        row(a, "starred only").performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailPhotoActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen receives the clicked record's id.
        assertEquals(starred.getId(), started.getStringExtra("detect_object_id_extra"));
    }

    @Test
    public void selectedDeleteKeepsARecordStillInTheOtherListAndDeletesTheRestWithTheirFiles() throws Exception {
        DetectResult both = record("both", true, true);
        DetectResult starred = record("starred only", true, false);
        MainActivity a = photoTab();
        toggleList(a);

        // Long press starts the selection; select all, delete, confirm.
        row(a, "both").performLongClick();
        idle();
        assertEquals(View.VISIBLE, shownTab(a).findViewById(R.id.selection_bar).getVisibility());
        shownTab(a).findViewById(R.id.action_select_all).performClick();
        shownTab(a).findViewById(R.id.action_delete).performClick();
        idle();
        answerDialog(true);
        assertEquals(0, shownList(a).getAdapter().getItemCount());
        // The record that was in both lists survives with only its history flag, and its image
        // stays because history still uses it.
        DetectResult kept = repo.findRecordById(both.getId());
        assertFalse(kept.isStarred());
        assertTrue(kept.isHistory());
        assertTrue(new File(kept.getFilePath()).exists());
        // The starred-only record is gone from storage, and so is its file.
        assertNull(repo.findRecordById(starred.getId()));
        assertFalse(new File(starred.getFilePath()).exists());

        // Vice versa: deleting from history keeps a starred record in the starred list.
        DetectResult star2 = record("starred too", true, true);
        toggleList(a);
        assertEquals(2, shownList(a).getAdapter().getItemCount());
        row(a, "starred too").performLongClick();
        // Here the long press alone checks the row, without select-all.
        shownTab(a).findViewById(R.id.action_delete).performClick(); // only the long-pressed row is checked
        idle();
        answerDialog(true);
        assertEquals(1, shownList(a).getAdapter().getItemCount());
        assertTrue(repo.findRecordById(star2.getId()).isStarred());
        assertFalse(repo.findRecordById(star2.getId()).isHistory());
        // The earlier record keeps its history flag, because this delete touched only star2.
        assertTrue(repo.findRecordById(both.getId()).isHistory());
    }

    @Test
    public void swipeDeleteAsksFirstCancelKeepsTheRowAndConfirmSyncsTheLists() throws Exception {
        DetectResult both = record("both", true, true);
        DetectResult history = record("history only", false, true);
        DetectResult both2 = record("starred and history", true, true);
        MainActivity a = photoTab();

        swipe(a, "history only");
        // Cancelling leaves the row in place and the record's history flag set.
        answerDialog(false);
        assertEquals(3, shownList(a).getAdapter().getItemCount());
        assertTrue(position(a, "history only") >= 0);
        assertTrue(repo.findRecordById(history.getId()).isHistory());

        swipe(a, "history only");
        answerDialog(true);
        // Confirming removes a history-only record and its image file. waitFor polls for up to 10
        // seconds instead of assuming the delete ends within idle().
        waitFor("record deleted", () -> repo.findRecordById(history.getId()) == null, 10_000);
        assertFalse(new File(history.getFilePath()).exists());
        swipe(a, "both");
        answerDialog(true);
        // A record that is also starred only loses its history flag. After this, one row remains,
        // the one for the third record.
        waitFor("history flag cleared", () -> !repo.findRecordById(both.getId()).isHistory(), 10_000);
        assertTrue(repo.findRecordById(both.getId()).isStarred());
        assertEquals(1, shownList(a).getAdapter().getItemCount());

        // In the starred list a swipe of a record still in history only removes the star.
        toggleList(a);
        // The same rule holds in the other direction: the star goes, while the history flag and
        // the image file stay.
        swipe(a, "starred and history");
        answerDialog(true);
        waitFor("star removed", () -> !repo.findRecordById(both2.getId()).isStarred(), 10_000);
        assertTrue(repo.findRecordById(both2.getId()).isHistory());
        assertTrue(new File(both2.getFilePath()).exists());
    }
}
