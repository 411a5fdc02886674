/*
 * These tests check how a saved photo record is shown and edited, and how the repository orders
 * photo records. record() writes a blank PNG, stores two English-to-Spanish text pieces as either
 * block items or line items, and saves the record through the shared TranslationRepository. open()
 * launches a screen with the record's id in "detect_object_id_extra", and shared() unwraps the
 * ACTION_SEND intent that a screen placed inside a chooser. The tests cover the detail screen and
 * its options sheet, editing and retranslating in the text translator both online and offline, the
 * full-text screen's share and copy actions, and the newest-first order of the starred and history
 * lists.
 */
package solmenia.app.translatez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import app.common.TranslationRepository;
import io.realm.RealmList;
import models.DetectResult;
import models.TextSegment;
import solmenia.app.translatez.activity.DetailPhotoActivity;
import solmenia.app.translatez.activity.TextActivity;
import solmenia.app.translatez.activity.TextTranslatorActivity;
import views.BlockOverlayView;
import views.LineOverlayView;

/** A saved photo record's screens and the repository rules for photo records. */
public class PhotoRecordScreensTest extends AppTestBase {
    /**
     * One repository instance is used by the helper and the ordering test, so records that
     * record() saves are the ones the activities and list queries then read.
     */
    private final TranslationRepository repo = TranslationRepository.getInstance();

    /** A stored English->Spanish record with its image file; blocks or lines hold its two pieces. */
    private DetectResult record(boolean blocks) throws IOException {
        // The nanoTime suffix gives every call its own image file, so the two records in the
        // ordering test never share a path.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RealmList<TextSegment> items = new RealmList<>();
        items.add(new TextSegment("The red house.", "la casa roja.", null, 10, 10, 300, 60, true, true));
        items.add(new TextSegment("The black dog.", "el perro negro.", null, 10, 100, 300, 150, true, true));
        // With blocks, the constructor gets null for line items and the same list is then set as
        // block items. Without blocks, the list becomes the line items. The detail test shows that
        // line items produce a LineOverlayView and block items a BlockOverlayView.
        DetectResult r = new DetectResult("English", "Spanish", file.getPath(), blocks ? null : items,
                "The red house.\nThe black dog.");
        if (blocks) r.setBlockItems(items);
        // The record is saved before its id is handed to a screen, because each screen looks the
        // record up by that id.
        repo.saveRecord(r);
        return r;
    }

    private <T extends Activity> T open(Class<T> type, String id) {
        // The record id travels under the "detect_object_id_extra" key, which is the same key the
        // photo list puts on the intent that opens the detail screen.
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("detect_object_id_extra", id)).get();
    }

    /** The ACTION_SEND intent inside the chooser the activity started last. */
    private static Intent shared(Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each share needs its
        // own call and the activity must have started a chooser.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void detailShowsTheSavedPhotoWithItsOverlayAndTheSheetOffersOnlySharing() throws IOException {
        // This first record holds only line items.
        DetailPhotoActivity lines = open(DetailPhotoActivity.class, record(false).getId());
        assertTrue(((ViewGroup) lines.findViewById(R.id.detail_overlay)).getChildAt(0) instanceof LineOverlayView);
        DetailPhotoActivity a = open(DetailPhotoActivity.class, record(true).getId());
        // The title joins the record's two language names with an arrow.
        assertEquals("English → Spanish", ((TextView) a.findViewById(R.id.detail_title)).getText().toString());
        assertTrue(((ViewGroup) a.findViewById(R.id.detail_overlay)).getChildAt(0) instanceof BlockOverlayView);

        a.findViewById(R.id.detail_options_button).performClick();
        idle();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // On a saved record the options sheet hides crop and change-language, and leaves share as
        // the only choice.
        assertEquals(View.GONE, sheet.findViewById(R.id.options_crop_button).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.options_change_lang_button).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.options_share_button).getVisibility());
        sheet.findViewById(R.id.options_share_button).performClick();
        idle();
        // Tapping share closes the sheet before the chooser is checked.
        assertFalse(sheet.isShowing());
        Intent send = shared(a);
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI under the app's provider authority rather than as a
        // raw file path.
        assertEquals("solmenia.app.translatez.provider", image.getAuthority());
    }

    @Test
    public void textTranslatorShowsTheLanguagesAndTranslatesEditedTextOnlineAndOffline() throws IOException {
        TextTranslatorActivity a = open(TextTranslatorActivity.class, record(true).getId());
        TextView source = a.findViewById(R.id.source_text), target = a.findViewById(R.id.target_text);
        assertEquals("English", ((TextView) a.findViewById(R.id.detect_spinner)).getText().toString());
        assertEquals("Spanish", ((TextView) a.findViewById(R.id.translate_spinner)).getText().toString());
        assertEquals("The red house.\nThe black dog.", source.getText().toString());
        // The target text is the segments' translations joined by newlines, in the same order as
        // the source lines.
        assertEquals("la casa roja.\nel perro negro.", target.getText().toString());

        edit(a, "The black dog.");
        // The expected text is capitalized, while the stored translation is lowercase, so a match
        // proves a fresh translation arrived. waitFor polls for up to 20 seconds.
        waitFor("online translation", () -> target.getText().toString().equals("El perro negro."), 20000);
        assertEquals("The black dog.", source.getText().toString());

        // packs() and offline() from the base class prepare the offline case before the next edit.
        packs();
        offline();
        edit(a, "The red house.");
        waitFor("offline translation", () -> target.getText().toString().equals("La casa roja."), 20000);

        // The full view of the result opens with that text.
        a.findViewById(R.id.full_view_to_button).performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), full.getComponent().getClassName());
        // The full view gets the current target text under "text_result_extra".
        assertEquals("La casa roja.", full.getStringExtra("text_result_extra"));
    }

    @Test
    public void textTranslatorOpensWithoutKnownLanguagesAndSaysOfflineTranslationIsUnavailable() {
        // An unknown id leaves the screen open instead of finishing it.
        assertFalse(open(TextTranslatorActivity.class, "no such record").isFinishing());
        // A record whose language names the app does not know, with no image path and no segments.
        DetectResult r = new DetectResult("Klingon", "Klingon", null, new RealmList<>(), "Qapla'");
        repo.saveRecord(r);
        TextTranslatorActivity a = open(TextTranslatorActivity.class, r.getId());
        assertEquals("Qapla'", ((TextView) a.findViewById(R.id.source_text)).getText().toString());
        offline();
        edit(a, "Qapla' batlh");
        // Offline, with no usable languages, the edit ends in the connection-unavailable toast and
        // not in a translation.
        assertEquals(a.getString(R.string.connection_unavailable_message), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the source text (edit mode), types the text and presses Done. */
    private static void edit(TextTranslatorActivity a, String text) {
        View source = a.findViewById(R.id.source_text);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same instant and point act as a tap, which puts the source view
        // into edit mode. The next assertion checks this by requiring edit_actions to be visible.
        source.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        source.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.edit_actions).getVisibility());
        TextView input = a.findViewById(R.id.input_edit_text);
        input.setText(text);
        // The Done action commits the text, and idle() runs the work it posts.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    @Test
    public void fullTextViewSharesAndCopiesItsText() {
        TextActivity a = launch(TextActivity.class, new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)
                .putExtra("text_result_extra", " la casa roja. ").putExtra("text_title_extra", "Result")).get();
        assertEquals("Result", a.getTitle().toString());
        // The screen shows the text exactly as passed, with its leading and trailing spaces.
        assertEquals(" la casa roja. ", ((TextView) a.findViewById(R.id.result_text)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.action_share);
        // Both share and copy hand over the text trimmed.
        assertEquals("la casa roja.", shared(a).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(a).clickMenuItem(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("la casa roja.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void starredAndHistoryListsAreNewestFirst() throws Exception {
        DetectResult a = record(true), b = record(false);
        repo.setStarred(a, true);
        // Each 20 ms pause makes consecutive starredAt times differ, so the expected order does
        // not rest on equal timestamps.
        Thread.sleep(20);
        repo.setStarred(b, true);
        assertEquals("latest star first (starredAt)", b.getId(), repo.getStarredOrHistory(true).get(0).getId());
        Thread.sleep(20);
        // Starring a again renews its starredAt and moves it back to the front.
        repo.setStarred(a, true);
        assertEquals(a.getId(), repo.getStarredOrHistory(true).get(0).getId());
        // A detection time a minute ahead makes a the newest entry in the history list.
        repo.markHistory(a, true, new Date(System.currentTimeMillis() + 60000));
        assertEquals("latest detection first", a.getId(), repo.getStarredOrHistory(false).get(0).getId());
    }
}
