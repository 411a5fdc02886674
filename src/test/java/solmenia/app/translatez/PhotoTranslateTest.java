/*
 * These tests run the photo translation screen end to end on an image that textImage() draws with
 * two lines of text. RealMedia replaces Robolectric's MediaStore bitmap loading so that getBitmap
 * decodes the real file. languages() stores the source and target language preferences,
 * openImage() launches the screen on the image and keeps its controller, and waitForResult() polls
 * until the overlay shows one view of the expected type and history holds the expected number of
 * records. The tests cover online and on-device recognition, block and line modes, starring,
 * returning text to the text tab, a page with 1001 lines, the daily free limit, the upgrade prompt
 * for unsupported offline targets, and camera capture followed by cropping.
 */
package solmenia.app.translatez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.mlkit.vision.text.Text;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import app.common.AppPrefs;
import app.common.TranslationRepository;
import enums.Direction;
import models.DetectResult;
import models.LanguagePreference;
import models.TextSegment;
import solmenia.app.translatez.activity.PhotoTranslateActivity;
import solmenia.app.translatez.activity.UpgradePremiumOptionsActivity;
import solmenia.app.translatez.application.MainApplication;
import views.BlockOverlayView;
import views.LineOverlayView;

/**
 * Photo translation. Robolectric's MediaStore shadow answers a blank 100x100 bitmap
 * under NATIVE graphics; {@link RealMedia} reads the image as a device does.
 */
@Config(shadows = PhotoTranslateTest.RealMedia.class)
public class PhotoTranslateTest extends AppTestBase {
    @Implements(MediaStore.Images.Media.class)
    public static class RealMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                // The stream is decoded as stored, so recognition sees the drawn text.
                // try-with-resources closes the stream even if decoding fails.
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The controller is kept so tests can recreate, pause or resume the screen that openImage
     * launched.
     */
    private ActivityController<PhotoTranslateActivity> controller;

    /** Two lines of large black text on white, as a PNG in the app's cache dir. */
    static File textImage() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(1000, 420, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(80);
        canvas.drawText("The red house.", 60, 150, paint);
        canvas.drawText("The black dog.", 60, 320, paint);
        // Every call writes over the same cache file.
        File file = new File(app.getCacheDir(), "two_lines.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void languages(String from, String to) {
        // The DETECT direction stores the source language and TO stores the target, both as codes
        // such as "en" and "es".
        TranslationRepository.getInstance().saveLanguagePreference(new LanguagePreference(from, Direction.DETECT.toString()));
        TranslationRepository.getInstance().saveLanguagePreference(new LanguagePreference(to, Direction.TO.toString()));
    }

    private PhotoTranslateActivity openImage(boolean fromTabText) throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoTranslateActivity.class)
                .putExtra("uri_extra", Uri.fromFile(textImage()).toString());
        // The extra is added only for the text-tab case, where the screen returns the text instead
        // of saving a record.
        if (fromTabText) intent.putExtra("from_tab_text_extra", true);
        controller = launch(PhotoTranslateActivity.class, intent);
        return controller.get();
    }

    private static ViewGroup overlay(Activity activity) {
        return activity.findViewById(R.id.overlay_layout);
    }

    private static String translated(List<TextSegment> segments) {
        StringBuilder text = new StringBuilder();
        // Each translation is followed by a newline and the whole string is lowercased. For "La
        // casa roja." and "El perro negro." the result is "la casa roja.\nel perro negro.\n", so
        // the checks ignore capitalization but keep the trailing newline.
        for (TextSegment segment : segments) text.append(segment.getTranslatedText()).append('\n');
        return text.toString().toLowerCase();
    }

    @After
    public void clearScene() {
        // Clears the camera image that the capture test sets, so it cannot leak into later tests.
        System.clearProperty("cameraview.scene");
    }

    private static List<DetectResult> history() {
        return TranslationRepository.getInstance().getStarredOrHistory(false);
    }

    /** Waits for the overlay of the given type and returns the record the flow saved. */
    private static DetectResult waitForResult(Activity a, Class<?> overlayType, int records) {
        // All three conditions must hold together within 30 seconds. A stale overlay of the other
        // type, or an extra or missing record, keeps the wait going.
        waitFor(overlayType.getSimpleName(), () -> overlay(a).getChildCount() == 1
                && overlayType.isInstance(overlay(a).getChildAt(0)) && history().size() == records, 30000);
        // The history list is ordered newest detection first, so index 0 is the record this flow
        // saved last.
        return history().get(0);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void onlinePhotoIsReadByCloudVisionTranslatedInBothModesSavedAndStarred() throws IOException {
        languages("en", "es");
        PhotoTranslateActivity a = openImage(false);
        click(a, R.id.text_btn_photo_redetect);
        DetectResult record = waitForResult(a, BlockOverlayView.class, 1);
        // visionResponse being set marks the online path. The offline test checks that it is null
        // and that visionResult is set instead.
        assertNotNull("read by the Cloud Vision server", MainApplication.getApp().visionResponse);
        // The pattern accepts any whitespace between and after the two lines, because the
        // recognized text's spacing is not fixed.
        assertTrue(record.getOriginalText(), record.getOriginalText().matches("(?s)The red house\\.\\s+The black dog\\.\\s*"));
        assertEquals("la casa roja.\nel perro negro.\n", translated(record.getBlockItems()));
        assertEquals("English", record.getSourceLanguageName());
        assertEquals("Spanish", record.getTargetLanguageName());
        assertTrue(new File(record.getFilePath()).exists());
        // The shown overlay hands the screen its result controls.
        assertEquals(View.GONE, a.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mode_radio_group).getVisibility());

        click(a, R.id.text_radio_mode_word);
        // Word mode builds line items for the same record. The history size stays 1, which shows
        // that switching mode updates the record instead of adding a new one.
        waitFor("line items", () -> history().get(0).getLineItems() != null, 30000);
        waitForResult(a, LineOverlayView.class, 1);
        assertEquals("la casa roja.\nel perro negro.\n", translated(history().get(0).getLineItems()));
        click(a, R.id.text_radio_mode_line);
        waitForResult(a, BlockOverlayView.class, 1);

        // Nothing is starred until the favorite button is clicked.
        assertTrue(TranslationRepository.getInstance().getStarredOrHistory(true).isEmpty());
        click(a, R.id.text_btn_photo_favorite);
        waitFor("starred", () -> !TranslationRepository.getInstance().getStarredOrHistory(true).isEmpty(), 10000);
        DetectResult starred = TranslationRepository.getInstance().getStarredOrHistory(true).get(0);
        assertEquals(record.getId(), starred.getId());
        // The starred entry is the same record, and it stays in history as well.
        assertTrue(starred.isStarred() && starred.isHistory());
        click(a, R.id.text_btn_photo_favorite);
        waitFor("unstarred", () -> TranslationRepository.getInstance().getStarredOrHistory(true).isEmpty(), 10000);
        // Unstarring leaves the record in history.
        assertEquals(1, history().size());
    }

    @Test
    public void offlinePhotoIsReadByTesseractAndTranslatedWithDownloadedPacks() throws IOException {
        packs();
        offline();
        languages("en", "es");
        PhotoTranslateActivity a = openImage(false);
        // Because the packs are downloaded, the screen opens without an offline prompt.
        assertNull("no offline prompt with the packs downloaded", ShadowDialog.getLatestDialog());
        click(a, R.id.text_btn_photo_redetect);
        DetectResult record = waitForResult(a, BlockOverlayView.class, 1);
        assertNull(MainApplication.getApp().visionResponse);
        assertNotNull("read on the device", MainApplication.getApp().visionResult);
        assertEquals(a.getString(R.string.no_network_enable_offline), ShadowToast.getTextOfLatestToast());
        // trim() drops the trailing newline that translated() adds.
        assertEquals("la casa roja.\nel perro negro.", translated(record.getBlockItems()).trim());

        click(a, R.id.text_radio_mode_word);
        waitFor("line items", () -> history().get(0).getLineItems() != null, 30000);
        waitForResult(a, LineOverlayView.class, 1);
        assertEquals("la casa roja.\nel perro negro.", translated(history().get(0).getLineItems()).trim());
    }

    @Test
    public void fromTheTextTabTheRecognizedTextIsReturnedAndNothingSaved() throws IOException {
        languages("en", "es");
        openImage(true);
        // Turning the device keeps the text tab's request.
        PhotoTranslateActivity a = controller.recreate().get();
        click(a, R.id.text_btn_photo_redetect);
        // The screen finishes once it has set its result.
        waitFor("result", a::isFinishing, 30000);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("The red house.\nThe black dog.", shadowOf(a).getResultIntent().getStringExtra("text_recognize_extra"));
        // Returning the text to the text tab saves nothing to history.
        assertTrue(history().isEmpty());

        // A shared image that fails to load leaves no image to restore when the device turns.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), PhotoTranslateActivity.class)
                .putExtra("uri_extra", Uri.fromFile(new File(a.getCacheDir(), "missing.png")).toString());
        // The image file does not exist. After recreating the screen, it shows neither the image
        // nor the camera.
        PhotoTranslateActivity b = launch(PhotoTranslateActivity.class, missing).recreate().get();
        assertEquals(View.GONE, b.findViewById(R.id.camera_view).getVisibility());
    }

    @Test
    public void aDensePageReadOnTheDeviceKeepsEveryLine() throws Exception {
        languages("en", "en");
        PhotoTranslateActivity a = openImage(false);
        Text page = new Text();
        // addWord is private, so reflection builds a Text with 1001 entries, each one a pixel high
        // at its own row.
        Method addWord = Text.class.getDeclaredMethod("addWord", boolean.class, boolean.class, String.class, Rect.class);
        addWord.setAccessible(true);
        for (int i = 0; i < 1001; i++) addWord.invoke(page, false, true, "line" + i, new Rect(0, i, 10, i + 1));
        // This injected result is what the word-mode switch turns into line items, and all 1001
        // must survive as line items.
        MainApplication.getApp().visionResult = page;
        click(a, R.id.text_radio_mode_word);
        waitFor("line items", () -> !history().isEmpty() && history().get(0).getLineItems() != null, 30000);
        assertEquals(1001, history().get(0).getLineItems().size());
    }

    @Test
    public void overTheDailyFreeLimitTheUnpaidAppOffersTheUpgradeUntilANewDay() throws IOException {
        languages("en", "es");
        // Three counted uses put the unpaid app at the limit, and the dialog message is formatted
        // with that 3.
        for (int i = 0; i < 3; i++) AppPrefs.incrementTranslateCount();
        PhotoTranslateActivity a = openImage(false);
        click(a, R.id.text_btn_photo_redetect);
        AlertDialog limit = dialog();
        assertTrue(limit.isShowing());
        assertEquals(a.getString(R.string.pin_photo_translate_no_ads_msg, 3),
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        assertEquals(a.getString(R.string.common_upgrade_pro), limit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The progress view stays hidden, which shows detection did not start.
        assertEquals(View.GONE, a.findViewById(R.id.progress_layout).getVisibility());
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(UpgradePremiumOptionsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The next day starts from zero: the stored day is yesterday's when the screen resumes.
        a.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("translate_day", "2000-01-01").commit();
        controller.pause().resume();
        assertEquals(0, AppPrefs.getTranslateUsage().getCount());
        click(a, R.id.text_btn_photo_redetect);
        // A new detection counts one use again.
        assertEquals(1, AppPrefs.getTranslateUsage().getCount());
        waitForResult(a, BlockOverlayView.class, 1);
    }

    @Test
    public void offlineWithoutOfflineSupportForTheTargetTheUnpaidAppAsksForTheUpgrade() throws IOException {
        packs();
        offline();
        // With French as the target, the screen asks about offline translation as soon as it
        // opens.
        languages("en", "fr");
        PhotoTranslateActivity a = openImage(false);
        AlertDialog prompt = dialog();
        assertEquals(a.getString(R.string.offline_translate_msg),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        click(a, R.id.text_btn_photo_redetect);
        // After the prompt is declined, a redetect shows a new dialog instead of detecting, and no
        // use is counted.
        assertTrue("asked again instead of detecting", dialog() != prompt && dialog().isShowing());
        assertEquals(View.GONE, a.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(0, AppPrefs.getTranslateUsage().getCount());
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(UpgradePremiumOptionsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraCaptureIsRecognizedAndTheCropperResultComesBack() throws IOException {
        languages("en", "es");
        // This system property names the image file for the camera view, and clearScene removes it
        // afterwards.
        System.setProperty("cameraview.scene", textImage().getPath());
        PhotoTranslateActivity a = launch(PhotoTranslateActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.camera_view).getVisibility());
        click(a, R.id.text_btn_photo_capture);
        // The wait ends once the camera view hides or the preview gains a child, either of which
        // means a picture was taken.
        waitFor("picture", () -> a.findViewById(R.id.camera_view).getVisibility() == View.GONE
                || ((ViewGroup) a.findViewById(R.id.image_preview_layout)).getChildCount() > 0, 10000);
        // Advances the main looper by 400 ms so the work posted after the capture can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        DetectResult record = waitForResult(a, BlockOverlayView.class, 1);
        assertEquals("la casa roja.\nel perro negro.\n", translated(record.getBlockItems()));

        // The cropper (whole image by default) hands its file back; the cropped image is recognized anew.
        click(a, R.id.text_btn_crop);
        // The crop is requested for a result. The test runs the cropper itself and hands the
        // result back.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<CropImageActivity> crop = Robolectric.buildActivity(CropImageActivity.class, request).setup();
        ViewGroup root = (ViewGroup) ((ViewGroup) crop.get().findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the second child of the cropper's root view finishes the crop with RESULT_OK on
        // the whole image.
        root.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop.get()).getResultCode());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, shadowOf(crop.get()).getResultIntent());
        // The cropped image is recognized as a new detection, so history grows to two records.
        waitFor("second record", () -> history().size() == 2, 30000);
        waitForResult(a, BlockOverlayView.class, 2);

        // A crop that fails (its source is gone) comes back with the error code: the error is shown.
        click(a, R.id.text_btn_crop);
        request = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri source = request.getParcelableExtra("crop_source_uri");
        // Deleting the source file makes the cropper finish with its error code.
        assertTrue(new File(source.getPath()).delete());
        crop = Robolectric.buildActivity(CropImageActivity.class, request).setup();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(crop.get()).getResultCode());
        shadowOf(a).receiveResult(request, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(crop.get()).getResultIntent());
        // The toast names the missing source path, and no third record is saved.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(source.getPath()));
        assertEquals(2, history().size());
    }
}
