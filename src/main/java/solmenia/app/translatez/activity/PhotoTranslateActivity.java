/*
 * Lets the user photograph or pick an image, recognizes its text, translates each piece and draws
 * the translations over the image. An image from the camera, the gallery or an incoming intent
 * becomes croppedBitmap. startDetect then checks whether the languages can be used offline and
 * calls startDetection, which uses Cloud Vision through CloudVisionTask when connected and
 * on-device ML Kit otherwise or after a cloud failure. One of four parsers cuts the result into
 * pieces with boxes and calls translateBlock for each piece; onItemTranslated counts the finished
 * pieces against totalItems and, when they match, shows the overlay and saves a record on a
 * background thread. The last recognition result is kept on MainApplication so that switching mode
 * or target language re-parses it instead of sending a new request. When started from the text
 * tab, the parsers return the plain text as the activity result and finish.
 */
package solmenia.app.translatez.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.Vision;
import com.google.api.services.vision.v1.VisionRequest;
import com.google.api.services.vision.v1.VisionRequestInitializer;
import com.google.api.services.vision.v1.model.AnnotateImageRequest;
import com.google.api.services.vision.v1.model.AnnotateImageResponse;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest;
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse;
import com.google.api.services.vision.v1.model.Block;
import com.google.api.services.vision.v1.model.EntityAnnotation;
import com.google.api.services.vision.v1.model.Feature;
import com.google.api.services.vision.v1.model.Image;
import com.google.api.services.vision.v1.model.Page;
import com.google.api.services.vision.v1.model.Paragraph;
import com.google.api.services.vision.v1.model.Symbol;
import com.google.api.services.vision.v1.model.TextAnnotation;
import com.google.api.services.vision.v1.model.Vertex;
import com.google.api.services.vision.v1.model.Word;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Flash;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;
import solmenia.app.translatez.utils.ConnectivityReceiver;

import io.realm.RealmList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import databinding.ActivityPhotoTranslateBinding;
import enums.Direction;
import app.common.AdsManager;
import app.common.AppPrefs;
import app.common.DialogHelper;
import app.common.RemoteConfigManager;
import app.common.SettingsManager;
import app.common.TopicManager;
import app.common.TranslationRepository;
import listeners.OnViewTouchedListener;
import models.DetectResult;
import models.Language;
import models.LanguagePreference;
import models.TextItem;
import models.TextSegment;
import translator.OnlineTranslator;
import network.RequestManager;
import utils.BitmapUtils;
import utils.FileUtils;
import utils.LogUtils;
import utils.PathUtils;
import utils.SignatureUtils;
import views.BlockOverlayView;
import views.ImageDisplayView;
import views.LineOverlayView;

public class PhotoTranslateActivity extends TranslationActivityBase implements RadioGroup.OnCheckedChangeListener {

    /**
     * Full image as decoded by loadImage or taken by the camera, with its longer side already
     * reduced to 1928 or 3000 when larger; it is the source handed to the cropper.
     */
    private Bitmap originalBitmap = null;
    /**
     * Image that recognition runs on and that overlays are drawn over; it is the same object as
     * originalBitmap until a crop replaces it.
     */
    private Bitmap croppedBitmap = null;
    /**
     * Copy sent to Cloud Vision, set by encodeScaledImage while the request is built; the cloud
     * parsers divide its width by croppedBitmap's width to map box coordinates back.
     */
    private Bitmap scaledBitmap = null;

    /**
     * Cloud request in flight; it is cancelled before a new one starts, on back during detection
     * and in onDestroy.
     */
    private CloudVisionTask cloudTask = null;
    private ActivityPhotoTranslateBinding binding;

    /**
     * Full recognized text of the last detection; stored in the record and in the saved instance
     * state.
     */
    private String detectedText = "";
    /**
     * One slot per translated piece, filled by index from translator callbacks that may arrive in
     * any order; onItemTranslated sets it to null once every piece is in.
     */
    private TextSegment[] textBlocks;
    /**
     * Non-null pieces in index order, built once all translations finish; showResults draws these
     * and saveDetection stores them for the current mode.
     */
    private RealmList<TextSegment> textItems;

    /**
     * Number of pieces whose translation callback has run, reset by each parser before it sends
     * pieces.
     */
    private int itemsCompleted = 0;
    /**
     * Number of pieces the current parser sends; each parser must make this equal its number of
     * translateBlock calls, or the result never shows.
     */
    private int totalItems = 0;

    /**
     * Becomes true when every piece is translated; the open-translation button does nothing until
     * then.
     */
    private boolean allTextReady = false;
    /**
     * Read from the intent; when true the parsers only build the text and hand it back through
     * returnResult.
     */
    private boolean fromTabText = false;
    private boolean isFavorite = false;
    /**
     * True while the live camera is the input; loading or taking an image sets it to false, which
     * changes the layouts showCameraView shows and stops onResume and onPause from opening and
     * closing the camera.
     */
    private boolean enableShowCamera = true;
    /**
     * Opened by onResume while the camera is in use and cleared by each shot and by onPause, so a
     * second tap cannot start another capture.
     */
    private boolean canTakePicture = false;
    private boolean flashEnabled = false;
    /**
     * True from the start of a detection until results or the no-text screen; onBackPressed uses
     * it to cancel instead of closing, and onItemTranslated only finishes while it is set.
     */
    private boolean isDetecting = false;
    /**
     * Set when the target language is changed from the results screen, so the language result in
     * onActivityResult re-parses the cached recognition.
     */
    private boolean useChangedLanguage = false;
    /**
     * Set whenever on-device recognition runs, so the finished result shows the offline toast
     * once.
     */
    private boolean toastOfflineEnabled = false;

    private Language detectLanguage;
    private Language toLanguage;

    /**
     * Timestamps taken at the start of recognition, when a parser receives its result, and when
     * the last translation arrives; used only for the timing events.
     */
    Date detectStartTime;
    Date detectEndTime;
    Date translateEndTime;


    /**
     * The flash state also picks the capture method in takePicture: full capture with flash on,
     * snapshot with it off.
     */
    private void toggleFlash() {
        flashEnabled = !flashEnabled;
        updateFlashIcon();
        binding.cameraView.setFlash(flashEnabled ? Flash.ON : Flash.OFF);
    }

    /**
     * Called exactly once per piece by every path of translateBlock, possibly from a translator
     * callback thread. The last call logs timing events, builds textItems from the filled slots,
     * shows results on the UI thread and saves in the background.
     */
    private void onItemTranslated() {
        itemsCompleted++;
        // After onBackPressed has cleared isDetecting, late callbacks still count up but no longer
        // show or save a result.
        if (itemsCompleted >= totalItems && isDetecting) {
            translateEndTime = new Date();
            if (detectStartTime != null && detectEndTime != null) {
                long diffDetect = detectEndTime.getTime() - detectStartTime.getTime();
                long diffTranslate = translateEndTime.getTime() - detectEndTime.getTime();

                // The event names bucket whole seconds: a detection of 3500 ms gives 3500 / 1000 =
                // 3, 3 % 10 = 3, plus 1, so "adetecttime_lessthan_4_s".
                String secondDetect = String.format("adetecttime_lessthan_%s_s", (diffDetect / 1000) % 10 + 1);
                String secondTranslate = String.format("atranslatetime_lessthan_%s_s", (diffTranslate / 1000) % 10 + 1);

                // Durations over 20000 ms, or negative ones from a clock change, get the fixed
                // "greaterthan_20" names instead.
                if (diffDetect > 20000 || diffDetect < 0) secondDetect = "adetecttime_greaterthan_20";
                if (diffTranslate > 20000 || diffTranslate < 0) secondTranslate = "atranslatetime_greaterthan_20";

                MainApplication.logEvent(secondDetect, 1.0f);
                MainApplication.logEvent(secondTranslate, 1.0f);
            }

            allTextReady = true;
            textItems = new RealmList<>();
            // Walks totalItems slots rather than the whole array, which is usually 1000 long;
            // slots never filled stay null and are left out.
            for (int i = 0; i < totalItems; i++) {
                TextSegment block = textBlocks[i];
                if (block != null) {
                    textItems.add(block);
                }
            }
            // Translator callbacks may arrive off the main thread, so the view work is posted to
            // it.
            runOnUiThread(this::finishDetection);
            // saveDetection reads textItems and translation from the fields, so it runs after both
            // are set above.
            saveDetectionAsync();
            // Clearing the blocks makes a late onError from the online translator skip its write
            // through the null check.
            textBlocks = null;
        }
    }

    /**
     * Blocks detection only when offline and the language pair is not downloaded. Both codes are
     * reduced to the part before "-".
     */
    private void startDetect(boolean newDetection) {

        // Returns when the views are not bound yet.
        if (binding == null) return;

        ArrayList<String> languages = new ArrayList<>();
        boolean canDetect;

        // Without a topic manager the list stays empty, so offline detection is refused for every
        // language pair.
        if (MainApplication.getInstance().topicManager != null) {
            languages = MainApplication.getInstance().topicManager.topics;
        }
        String checkLanguage = toLanguage.getCode();
        // Region suffixes are cut before the lookup: "zh-CN" is checked as "zh".
        if (checkLanguage.contains("-")) checkLanguage = checkLanguage.substring(0, checkLanguage.indexOf("-"));
        canDetect = languages.contains(checkLanguage) && languages.contains(detectLanguage.getCode().split("-")[0]);

        if (!ConnectivityReceiver.isConnected() && !canDetect) {
            showLanguageError();
            return;
        }

        // Shows the overlay container and progress and hides the action, option and language bars
        // while recognition runs.
        showTargetLang = true;
        overlayLayout.removeAllViews();
        overlayLayout.setVisibility(View.VISIBLE);
        binding.progressLayout.setVisibility(View.VISIBLE);
        binding.actionsLayout.setVisibility(View.GONE);
        binding.photoOptionsLayout.setVisibility(View.GONE);
        binding.languageBar.setVisibility(View.GONE);

        // The interstitial is only offered for a new detection; onCreate passes false when it
        // resumes one after recreation.
        if (newDetection) {
            if (AdsManager.getInstance() != null)
                AdsManager.getInstance().showInterstitial(this, true, true, null);
        }

        startDetection();

        // The usage count goes up here, before recognition finishes, so checkTrialLimit counts
        // attempts.
        AppPrefs.incrementTranslateCount();
    }
    /**
     * Re-parses the cached recognition with the current languages, after the target language
     * changed, without running recognition again; nothing happens when no result is cached.
     * Clearing translation makes saveDetection create a new record instead of updating the old
     * one.
     */
    private void reloadDetection() {
        if (MainApplication.getApp().visionResponse == null && MainApplication.getApp().visionResult == null) {
            return;
        }

        // Same offline check as in startDetect: both codes, cut at "-", must be in the topic list
        // when there is no connection.
        ArrayList<String> languages = MainApplication.getInstance().topicManager.topics;
        boolean canDetect;

        String target = toLanguage.getCode();
        if (target.contains("-")) target = target.substring(0, target.indexOf("-"));
        canDetect = languages.contains(target) && languages.contains(detectLanguage.getCode().split("-")[0]);

        if (!ConnectivityReceiver.isConnected() && !canDetect) {
            showLanguageError();
            return;
        }

        // The overlay and top bar stay hidden until showResults runs for the new translations.
        showTargetLang = false;

        overlayLayout.removeAllViewsInLayout();
        overlayLayout.setVisibility(View.INVISIBLE);
        topBar.setVisibility(View.INVISIBLE);
        binding.modeRadioGroup.setVisibility(View.GONE);

        binding.progressLayout.setVisibility(View.VISIBLE);

        // The interstitial is shown only when SettingsManager reports it is not enabled.
        if (!SettingsManager.getInstance().isEnabled()) {
            AdsManager.getInstance().showInterstitial(this, true, true, null);
        }

        isDetecting = true;
        translation = null;

        // Each store of a result clears the other field, so at most one of the cloud response and
        // the on-device result is set here.
        if (MainApplication.getApp().visionResponse != null) {
            if (blockMode) parseFullTextResponse(MainApplication.getApp().visionResponse);
            else parseTextAnnotations(MainApplication.getApp().visionResponse);
        } else {
            if (blockMode) parseOfflineBlocks(MainApplication.getApp().visionResult);
            else parseOfflineLines(MainApplication.getApp().visionResult);
        }

        AppPrefs.incrementTranslateCount();
    }
    /**
     * Any request still running is cancelled first, so only the newest response reaches the
     * parsers.
     */
    private void startCloudVision() {
        MainApplication.logEvent("cloud_vision_and_photo", 1.0f);
        if (cloudTask != null) {
            RequestManager.cancelAll();
            cloudTask.cancel(true);
            cloudTask = null;
        }

        // Building the request encodes the image and reads the signature; an exception there falls
        // back to on-device recognition right away.
        try {
            cloudTask = new CloudVisionTask(this, buildCloudRequest());
            cloudTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            startOfflineVision();
            MainApplication.logEvent("cloudvision_failed_try_offline", 1.0f);
        }
    }

    /**
     * Recognition starts from a new thread; the success and failure listeners attached in
     * runOfflineVision are delivered on the main thread by the task API, where the parsers touch
     * views.
     */
    private void startOfflineVision() {
        new Thread(this::runOfflineVision).start();
    }

    private void runOfflineVision() {
        // Marks this result as offline so finishDetection shows the offline toast.
        toastOfflineEnabled = true;
        MainApplication.logEvent("offline_vision_and_photo", 1.0f);
        // Rotation 0: the bitmap is passed as it is, since loadImage and loadCroppedImage have
        // already applied the file's rotation.
        InputImage inputImage = InputImage.fromBitmap(croppedBitmap, 0);
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).process(inputImage)
                .addOnSuccessListener(this::onOfflineVisionResult)
                .addOnFailureListener(this::onOfflineVisionFailed);
    }

    /**
     * Parses the on-device result with the parser for the current mode; any exception while
     * parsing ends on the no-text screen.
     */
    private void onOfflineVisionResult(Text result) {
        try {
            if (blockMode) {
                parseOfflineBlocks(result);
            } else {
                parseOfflineLines(result);
            }
        } catch (Exception e) {
            runOnUiThread(() -> {
                showNoTextError();
                MainApplication.logEvent("offline_vision_parse_failed", 1.0f);
            });
            e.printStackTrace();
        }
    }

    /**
     * A failed recognition is shown the same way as an image without text.
     */
    private void onOfflineVisionFailed(Exception e) {
        runOnUiThread(() -> {
            showNoTextError();
            MainApplication.logEvent("offline_vision_parse_failed", 1.0f);
        });
        e.printStackTrace();
    }

    /**
     * Does nothing without an image. The connection decides between the cloud request and
     * on-device recognition; a cloud failure later falls back to on-device as well.
     */
    private void startDetection() {
        if (croppedBitmap == null) return;

        isDetecting = true;
        // The indicator turns blue during recognition and white once a parser has the result and
        // translation starts.
        binding.progressIndicator.setIndicatorColor(Color.BLUE);
        detectStartTime = new Date();

        if (ConnectivityReceiver.isConnected()) {
            startCloudVision();
        } else {
            startOfflineVision();
        }
    }
    /**
     * Fills slot index and counts it as finished in every path. The text stays the same when the
     * languages match or translation fails, so the count still reaches totalItems.
     */
    private void translateBlock(int left, int top, int right, int bottom, String description, int index, boolean firstWord, boolean horizontal) {
        // An index past the end grows the array to index + 1000 slots, for example index 1000 on a
        // 1000-slot array gives 2000; callbacks write through the field, so they see the grown
        // array.
        if (index >= textBlocks.length) textBlocks = Arrays.copyOf(textBlocks, index + 1000);
        // Codes are compared in full, so "en-US" and "en-GB" still go to a translator; equal codes
        // keep the text and finish the piece at once.
        if (detectLanguage.getCode().equals(toLanguage.getCode())) {
            textBlocks[index] = new TextSegment(description, description, null, left, top, right, bottom, firstWord, horizontal);
            onItemTranslated();
        } else if (ConnectivityReceiver.isConnected()) {
            // Online translation takes the full codes and may also return a transliteration; a
            // failure keeps the source text in the slot.
            try {
                OnlineTranslator.translate(description, detectLanguage.getCode(), toLanguage.getCode(), new OnlineTranslator.Callback() {
                    @Override
                    public void onSuccess(String translated, String translit) {
                        textBlocks[index] = new TextSegment(description, translated, translit, left, top, right, bottom, firstWord, horizontal);
                        onItemTranslated();
                    }
                    @Override
                    public void onError(Throwable th) {
                        // Without the null check a late error after completion would write into
                        // the cleared array.
                        if (textBlocks != null) {
                            textBlocks[index] = new TextSegment(description, description, null, left, top, right, bottom, firstWord, horizontal);
                            onItemTranslated();
                        }
                        MainApplication.logEvent("translate_online_failed", 1.0f);
                    }
                });
            } catch (Exception e) {
                // An exception while sending the request is handled like an error callback, so the
                // count still advances.
                e.printStackTrace();
                textBlocks[index] = new TextSegment(description, description, null, left, top, right, bottom, firstWord, horizontal);
                onItemTranslated();
                MainApplication.logEvent("translate_online_failed", 1.0f);
            }
        } else {
            // Offline translation uses the codes cut at "-", the same form checked against the
            // topic list in startDetect.
            String from = detectLanguage.getCode();
            if (from.contains("-")) from = from.substring(0, from.indexOf("-"));
            String to = toLanguage.getCode();
            if (to.contains("-")) to = to.substring(0, to.indexOf("-"));
            TopicManager.getInstance().sendRequest(description, from, to, new TopicManager.TopicCallback() {
                @Override
                public void onSuccess(String message) {
                    textBlocks[index] = new TextSegment(description, message, null, left, top, right, bottom, firstWord, horizontal);
                    onItemTranslated();
                }

                @Override
                public void onError(Exception e) {
                    textBlocks[index] = new TextSegment(description, description, null, left, top, right, bottom, firstWord, horizontal);
                    onItemTranslated();
                    MainApplication.logEvent("translate_offline_failed", 1.0f);
                }
            });
        }
    }
    /**
     * Encodes the image for Cloud Vision and sets scaledBitmap, which the cloud parsers need for
     * their ratio. A longer side over 1024 is resized with a target of 1024, or 2048 from 3000 up:
     * 4000x3000 gives 2048, 1500x1000 gives 1024, and 800x600 is sent unchanged at JPEG quality
     * 90.
     */
    private Image encodeScaledImage() {
        Image inputImage = new Image();

        int maxDimension = Math.max(croppedBitmap.getWidth(), croppedBitmap.getHeight());
        if (maxDimension > 1024) {
            int newSize = maxDimension >= 3000 ? 2048 : 1024;
            scaledBitmap = BitmapUtils.resize(croppedBitmap, newSize);
        } else {
            scaledBitmap = croppedBitmap;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        inputImage.encodeContent(imageBytes);
        return inputImage;
    }

    /**
     * Returns the box around the vertices, with each coordinate divided by scale to map from the
     * sent image to croppedBitmap; at scale 0.5 a vertex (100, 40) becomes (200, 80). An empty
     * list gives left and top of Integer.MAX_VALUE with right and bottom 0.
     */
    private Rect toRect(List<Vertex> vertices, float scale) {
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;

        for (Vertex v : vertices) {
            // A null vertex pulls the box out to the image's top-left corner.
            if (v == null) {
                left = 0;
                top = 0;
                continue;
            }
            // Vision leaves out zero coordinates, so a missing x or y counts as 0; negatives are
            // clamped to 0 after scaling.
            int x = v.getX() != null ? v.getX() : 0;
            int y = v.getY() != null ? v.getY() : 0;
            y = (int)(y / scale);
            x = (int)(x / scale);
            x = Math.max(x, 0); y = Math.max(y, 0);
            left = Math.min(x, left); top = Math.min(y, top);
            right = Math.max(x, right); bottom = Math.max(y, bottom);
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * Writes the bitmap as JPEG quality 100 through FileUtils under the given name; reusing a name
     * such as "temp.png" replaces the earlier file.
     */
    private Uri saveBitmapToUri(Bitmap bitmap, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        File f = FileUtils.saveFile(getApplicationContext(), out.toByteArray(), name);
        return Uri.fromFile(f);
    }
    /**
     * Shows the cropper's error message, or a generic crop failure when it reports no error.
     */
    private void handleCropError(Intent data) {
        Throwable error = CropImage.getActivityResult(data).getError();
        if (error != null) {
            Log.e("Crop", "handleCropError: ", error);
            Toast.makeText(this, error.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Loads the cropped image into croppedBitmap and replaces the preview with it. originalBitmap
     * is kept, so a later crop starts again from the full image.
     */
    private void handleCropResult(Intent data) {

        final Uri resultUri = CropImage.getActivityResult(data).getUri();
        if (resultUri != null) {
            try {

                croppedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                if (croppedBitmap != null) {
                    adjustImageHeight(croppedBitmap);

                    binding.imagePreviewLayout.removeAllViews();

                    ImageDisplayView cropView = new ImageDisplayView(this, croppedBitmap);
                    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17f);
                    cropView.setLayoutParams(imageLayoutParams);
                    binding.imagePreviewLayout.addView(cropView);

                    // The action bar is hidden after startDetect, so a crop made from the results
                    // screen restarts detection in block mode; clearing the record and both cached
                    // results keeps the old image's data from being reused by mode switches.
                    if (binding.actionsLayout.getVisibility() == View.GONE) {
                        showCameraView();
                        blockMode = true;
                        translation = null;
                        MainApplication.getApp().visionResponse = null;
                        MainApplication.getApp().visionResult = null;
                        binding.blockModeRadio.setChecked(true);

                        // Detection starts only when the trial limit allows it; otherwise the
                        // dialog from checkTrialLimit is shown and the new image waits.
                        if (checkTrialLimit()) {
                            startDetect(true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, R.string.crop_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the UI thread when every piece is translated.
     */
    private void finishDetection() {
        showResults();
        showOfflineToast();
    }
    /**
     * Draws textItems over croppedBitmap, with a block overlay in block mode and a line overlay
     * otherwise, and counts one more finished translation in the preferences.
     */
    private void showResults() {
        isDetecting = false;
        showTargetLang = true;
        overlayLayout.setVisibility(View.VISIBLE);

        // Each item goes through the TextSegment(TextSegment) constructor, so the view gets new
        // objects rather than the ones held in textItems.
        List items = new ArrayList<>();
        for (TextSegment item : textItems) {
            items.add(new TextSegment(item));
        }

        if (blockMode) {
            // The finished callback of the block view shows the result controls; the line view's
            // callback below also resizes the image area.
            BlockOverlayView overlayView = new BlockOverlayView(getApplicationContext(), croppedBitmap, items, this::showResultControls);
            overlayView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17f));
            overlayView.setOnViewTouchedListener(new OnViewTouchedListener() {
                @Override
                public void onViewTouched(String original, String translated, String transliteration, boolean showDetail) {
                    // A tap with showDetail opens the translation dialog; any other tap hides the
                    // overlay to show the plain image.
                    if (showDetail) {
                        showTranslationDialog(original, translated, transliteration);
                    } else {
                        showTargetLang = false;
                        overlayLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onItemSelected(TextItem item) {
                    // Picking a color writes it into the view's item and redraws the view.
                    DialogHelper.getInstance().showColorPicker(PhotoTranslateActivity.this, item.getText(), item.color, color -> {
                        item.color = color;
                        overlayView.invalidate();
                    });
                }
            });
            overlayLayout.addView(overlayView);
        } else {
            LineOverlayView overlayView = new LineOverlayView(getApplicationContext(), croppedBitmap, items, this::showImageControls);
            overlayView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17f));
            overlayView.setOnViewTouchedListener(new OnViewTouchedListener() {
                @Override
                public void onViewTouched(String original, String translated, String transliteration, boolean showDetail) {
                    if (showDetail) {
                        showTranslationDialog(original, translated, transliteration);
                    } else {
                        showTargetLang = false;
                        overlayLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onItemSelected(TextItem item) {
                    DialogHelper.getInstance().showColorPicker(PhotoTranslateActivity.this, item.getText(), item.color, color -> {
                        item.color = color;
                        overlayView.invalidate();
                    });
                }
            });
            overlayLayout.addView(overlayView);
        }

        // The preference counter is read, incremented and written back with 0 as the start when
        // unset.
        MainApplication.putPreference("translate-count", MainApplication.getPreferences().optInt("translate-count", 0) + 1);
    }
    private void clearResultViews() {
        overlayLayout.removeAllViews();
    }
    /**
     * Adds a new image view for croppedBitmap to the preview container and makes the container
     * visible.
     */
    private void showCroppedImage() {
        ImageDisplayView cropView = new ImageDisplayView(this.getApplicationContext(), croppedBitmap);

        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17f);
        cropView.setLayoutParams(imageLayoutParams);
        binding.imagePreviewLayout.addView(cropView);
        binding.imagePreviewLayout.setVisibility(View.VISIBLE);
    }
    private void updateLanguageLabels() {
        binding.detectLanguageText.setText(detectLanguage.getName());
        binding.targetLanguageText.setText(toLanguage.getName());
    }
    /**
     * With SettingsManager enabled a toast explains the missing pair, naming the detect language
     * first when it lacks offline support; without it a dialog offers the upgrade screen.
     */
    private void showLanguageError() {
        if (SettingsManager.getInstance().isEnabled()) {
            if (detectLanguage.isOfflineSupported() && toLanguage.isOfflineSupported()) {
                Toast.makeText(this, getString(R.string.offline_language_not_downloaded), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.offline_language_not_supported,
                        (!detectLanguage.isOfflineSupported() ? detectLanguage : toLanguage).getName()), Toast.LENGTH_SHORT).show();
            }
        } else {
            DialogHelper.getInstance().showConfirmDialog(
                    this, getString(R.string.offline_translate_title), getString(R.string.offline_translate_msg),
                    getString(R.string.common_upgrade_now), getString(R.string.common_cancel),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onNegative() {
                        }

                        @Override
                        public void onPositive() {
                            showUpgradeScreen(false);
                        }
                    });
        }
    }
    /**
     * Called by the block overlay when it is ready: hides progress and brings back the top bar and
     * mode switch.
     */
    private void showResultControls() {
        binding.progressLayout.setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        binding.modeRadioGroup.setVisibility(View.VISIBLE);
    }
    /**
     * Shows the offline toast at most once per on-device recognition, clearing the flag first.
     */
    private void showOfflineToast() {
        if (toastOfflineEnabled) {
            toastOfflineEnabled = false;
            Toast.makeText(getApplicationContext(), getString(R.string.no_network_enable_offline), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Called by the line overlay when it is ready; besides the controls it also recomputes the
     * image height.
     */
    private void showImageControls() {
        binding.progressLayout.setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        binding.modeRadioGroup.setVisibility(View.VISIBLE);

        adjustImageHeight(croppedBitmap);
    }
    /**
     * In camera mode shows the camera and capture button; once an image is loaded shows the inset,
     * action and option bars instead. The language bar is shown and the mode switch and progress
     * are hidden in both.
     */
    private void showCameraView() {

        topBar.setVisibility(View.GONE);
        binding.insetLayout.setVisibility(enableShowCamera ? View.GONE : View.VISIBLE);
        binding.cameraView.setVisibility(enableShowCamera ? View.VISIBLE : View.GONE);
        binding.captureLayout.setVisibility(enableShowCamera ? View.VISIBLE : View.GONE);
        binding.actionsLayout.setVisibility(enableShowCamera ? View.GONE : View.VISIBLE);
        binding.photoOptionsLayout.setVisibility(enableShowCamera ? View.GONE : View.VISIBLE);
        binding.languageBar.setVisibility(View.VISIBLE);
        binding.modeRadioGroup.setVisibility(View.GONE);
        binding.progressLayout.setVisibility(View.GONE);

    }
    /**
     * With flash on a full capture is taken, otherwise a faster snapshot; the result arrives in
     * the listener set up by setupCamera.
     */
    private void takePicture() {
        if (canTakePicture) {
            canTakePicture = false;
            if (flashEnabled) {
                binding.cameraView.takePicture();
            } else {
                binding.cameraView.takePictureSnapshot();
            }
        }
    }
    /**
     * Starts with the most recently used detect and target languages from the repository.
     */
    private void initLanguages() {
        detectLanguage = TranslationRepository.getInstance().getRecentLanguage(Direction.DETECT);
        toLanguage = TranslationRepository.getInstance().getRecentLanguage(Direction.TO);
    }
    /**
     * Returns true when another translation is allowed. When the usage count has reached the free
     * count from remote config and SettingsManager is not enabled, it shows a dialog and returns
     * false; with a free count of 3 the fourth attempt of the day is blocked.
     */
    private boolean checkTrialLimit() {
        long trialUses = AppPrefs.getTranslateUsage().getCount();
        if (trialUses >= RemoteConfigManager.getInstance().getPhotoFreeTranslateCount()
            && !SettingsManager.getInstance().isEnabled())
        {
            // The watch-video choice is offered only when a rewarded ad is loaded; otherwise the
            // negative button just cancels.
            if (AdsManager.getInstance().isRewardedLoaded()) {
                DialogHelper.getInstance().showConfirmDialog(
                        this, null, getString(R.string.pin_photo_translate_msg, RemoteConfigManager.getInstance().getPhotoFreeTranslateCount()),
                        getString(R.string.common_upgrade_pro), getString(R.string.common_watch_video_to_unlock),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onPositive() {
                                showUpgradeScreen(false);
                            }

                            @Override
                            public void onNegative() {
                                AdsManager.getInstance().showRewarded(PhotoTranslateActivity.this);
                            }
                        });
            } else {
                DialogHelper.getInstance().showConfirmDialog(
                        this, null, getString(R.string.pin_photo_translate_no_ads_msg, RemoteConfigManager.getInstance().getPhotoFreeTranslateCount()),
                        getString(R.string.common_upgrade_pro), getString(R.string.common_cancel),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onPositive() {
                                showUpgradeScreen(false);
                            }

                            @Override
                            public void onNegative() {
                            }
                        });
            }
            return false;
        }
        return true;
    }
    /**
     * Characters that close a sentence; a line ending in one is never joined to the next line.
     */
    private boolean isSentenceEnd(char c) {
        return c == '.' || c == '?' || c == '!' || c == ';' || c == ':' || c == '。' || c == '、';
    }

    /**
     * Runs on a background thread. An existing record gets the items of the current mode and is
     * updated; otherwise croppedBitmap is written as JPEG quality 70 under a random name and a new
     * record is saved with the languages, image path, items and text.
     */
    private void saveDetection() {

        if (translation != null) {

            if (blockMode) translation.setBlockItems(textItems);
            else translation.setLineItems(textItems);

            TranslationRepository.getInstance().updateRecord(translation);

        } else {

            ByteArrayOutputStream os = null;

            try {
                os = new ByteArrayOutputStream();
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
                byte[] bitmapArr = os.toByteArray();

                File file = FileUtils.saveFile(this.getApplicationContext(), bitmapArr, UUID.randomUUID().toString() + ".png");

                // A new record in block mode starts without line items and gets its block items
                // set; in line mode the items go in through the constructor.
                if (blockMode) {
                    translation = new DetectResult(
                            detectLanguage.getName(), toLanguage.getName(), file.getPath(), null, detectedText);
                    translation.setBlockItems(textItems);
                } else {
                    translation = new DetectResult(
                            detectLanguage.getName(), toLanguage.getName(), file.getPath(), textItems, detectedText);
                }

                TranslationRepository.getInstance().saveRecord(translation);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (Exception k) {
                    k.printStackTrace();
                }
            }

        }

    }
    /**
     * Ends a detection that found no text: clears the overlay, hides the bars and shows the
     * no-text layout.
     */
    private void showNoTextError() {
        String msgNoText = "No text recognized";
        Toast.makeText(this.getApplicationContext(),
                msgNoText, Toast.LENGTH_SHORT).show();

        isDetecting = false;
        allTextReady = false;

        binding.progressLayout.setVisibility(View.GONE);
        binding.overlayLayout.removeAllViewsInLayout();

        binding.actionsLayout.setVisibility(View.GONE);
        binding.photoOptionsLayout.setVisibility(View.GONE);
        binding.languageBar.setVisibility(View.GONE);
        binding.topBarLayout.setVisibility(View.GONE);
        binding.overlayLayout.setVisibility(View.GONE);
        binding.modeRadioGroup.setVisibility(View.GONE);
        binding.noTextLayout.setVisibility(View.VISIBLE);

        MainApplication.logEvent("vision_failed_no_text", 1.0f);
    }
    /**
     * Hands the recognized text back to the caller under "text_recognize_extra" and closes the
     * screen.
     */
    private void returnResult(String text) {
        Intent data = new Intent();
        data.putExtra("text_recognize_extra", text);
        setResult(RESULT_OK, data);
        finish();
    }
    /**
     * The record is written off the UI thread.
     */
    private void saveDetectionAsync() {
        new Thread(this::saveDetection).start();
    }
    /**
     * Writes the starred flag of the current record.
     */
    private void saveStarredState() {
        TranslationRepository.getInstance().setStarred(
                translation, isFavorite);
    }
    /**
     * Builds the Cloud Vision call for one image with document text detection, sending the package
     * name and signing certificate as headers, which the service checks for keys restricted to
     * Android apps. encodeScaledImage runs here, so scaledBitmap is set before any response is
     * parsed.
     */
    private Vision.Images.Annotate buildCloudRequest() throws IOException {
        String apiKey = "REPLACE_WITH_YOUR_CLOUD_VISION_API_KEY_X".substring(0, 39);

        NetHttpTransport httpTransport = new NetHttpTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        VisionRequestInitializer requestInitializer = new VisionRequestInitializer(apiKey) {
            @Override
            protected void initializeVisionRequest(VisionRequest<?> vreq) throws IOException {
                super.initializeVisionRequest(vreq);
                String packageName = PhotoTranslateActivity.this.getPackageName();

                vreq.getRequestHeaders().set("X-Android-Package", packageName);

                String sign = SignatureUtils.getSignature(PhotoTranslateActivity.this.getPackageManager(), packageName);
                vreq.getRequestHeaders().set("X-Android-Cert", sign);
            }
        };

        Vision.Builder builder = new Vision.Builder(httpTransport, jsonFactory, null);
        builder.setVisionRequestInitializer(requestInitializer);
        // The service root URL is read from a string resource.
        builder.setRootUrl(getString(R.string.vision_root_url));

        Vision vision = builder.build();

        BatchAnnotateImagesRequest batchAnnotateImagesRequest =
                new BatchAnnotateImagesRequest();

        batchAnnotateImagesRequest.setRequests(new ArrayList<AnnotateImageRequest>() {{
            AnnotateImageRequest annotateImageRequest = new AnnotateImageRequest();

            annotateImageRequest.setImage(encodeScaledImage());

            annotateImageRequest.setFeatures(new ArrayList<Feature>() {{
                Feature textDetection = new Feature();

                textDetection.setType("DOCUMENT_TEXT_DETECTION");

                // Asks for at most 10 results for the text feature.
                textDetection.setMaxResults(10);
                add(textDetection);
            }});

            add(annotateImageRequest);
        }});

        Vision.Images.Annotate annotateRequest = vision.images().annotate(batchAnnotateImagesRequest);
        // The request body is sent without gzip.
        annotateRequest.setDisableGZipContent(true);

        return annotateRequest;
    }
    /**
     * Parses a document text response for block mode. Symbols are matched one by one against the
     * full text to find the spaces and line breaks between words. Each paragraph becomes at least
     * one piece; at a line break the paragraph is split when the previous line ends a sentence,
     * the next word starts with "•", or the geometry shows the next line does not continue the
     * current one.
     */
    private void parseFullTextResponse(BatchAnnotateImagesResponse response) {

        binding.progressIndicator.setIndicatorColor(Color.WHITE);
        detectEndTime = new Date();

        // Only the first response is read, as the request holds a single image.
        AnnotateImageResponse annotateResult = response.getResponses().get(0);
        TextAnnotation fullText = annotateResult.getFullTextAnnotation();
        if (fullText != null) {
            try {
                List<Page> pages = fullText.getPages();
                String text = fullText.getText().trim();
                detectedText = text;

                // From the text tab only the recognized text is returned; no translations start.
                if (fromTabText) {
                    returnResult(text);
                    return;
                }


                // Ratio of the sent image to croppedBitmap, for example 1024 / 2048 = 0.5, used by
                // toRect to map boxes back.
                float ratio = (float) scaledBitmap.getWidth() / (float) croppedBitmap.getWidth();

                LogUtils.info("PhotoTranslateApi", text);

                if (pages.size() > 0) {

                    // totalItems becomes the paragraph count: one page with blocks of 3 and 1
                    // paragraphs gives 1, then 1 + 2 - 1 = 2, then 2 + 3 - 1 = 4, then 4 + 1 - 1 =
                    // 4, matching the four end-of-paragraph pieces; each split adds one more.
                    totalItems = pages.size();
                    itemsCompleted = 0;
                    // The array starts at 1000 because extra items are split off while parsing;
                    // translateBlock grows it for more pieces.
                    textBlocks = new TextSegment[1000];

                    // set once any horizontal line has been found, kept for all following paragraphs
                    boolean hasHorizontal = false;

                    // Index of the next piece across all pages and blocks, and so its slot in
                    // textBlocks.
                    int pieceIndex = 0;

                    // parse pages
                    for (Page pg : pages) {

                        totalItems = totalItems + pg.getBlocks().size() - 1;

                        // parse blocks
                        for (Block block : pg.getBlocks()) {

                            totalItems = totalItems + block.getParagraphs().size() - 1;

                            // parse paragraphs
                            for (Paragraph para : block.getParagraphs()) {

                                // Text of the piece being built; it can span several lines of the
                                // paragraph.
                                StringBuilder lineText = new StringBuilder();

                                // Vertices of every word in the piece; their box becomes the
                                // piece's box.
                                List<Vertex> nextBlockRect = new ArrayList<>();

                                // Vertices of the words on the current line only, used to judge
                                // its orientation and size when a break comes.
                                List<Vertex> lineRect = new ArrayList<>();

                                // Cleared when any line of the piece is judged vertical, and reset
                                // for each new piece.
                                boolean isHorizontal = true;

                                // Stays true while the piece holds only its first line; joining a
                                // following line, or skipping a line break in the text, clears it.
                                boolean firstWord = true;

                                // separator that followed the previous word
                                char separator = ' ';

                                // last character of the current line
                                char lastChar = ' ';


                                // parse words
                                for (Word word : para.getWords()) {
                                    StringBuilder wordText = new StringBuilder();

                                    // build word
                                    for (Symbol symbol : word.getSymbols()) {

                                        // Characters of the full text before the one matching this
                                        // symbol are skipped, so the text stays aligned with the
                                        // symbols; skipped line breaks clear firstWord and any
                                        // other skipped character goes into the piece's text.
                                        while ((text.length() > 0) && text.charAt(0) != symbol.getText().charAt(0)) {
                                            if (text.charAt(0) == '\n') {
                                                firstWord = false;
                                            } else {
                                                lineText.append(text.charAt(0));
                                            }
                                            text = text.substring(1);
                                        }
                                        wordText.append(symbol.getText());

                                        // Consumes the matched character, keeping the full text in
                                        // step with the next symbol.
                                        text = text.substring(1);

                                        // lastChar follows only the words on the line already
                                        // being built; for a word after a line break it is set in
                                        // the join branch instead.
                                        if (separator != '\n') {
                                            lastChar = symbol.getText().charAt(0);
                                        }
                                    }

                                    if (separator != '\n') {
                                        lineRect.addAll(word.getBoundingBox().getVertices());
                                    }

                                    // The previous word was followed by a line break, so this word
                                    // starts a new line and the code decides whether that line
                                    // continues the piece or starts a new one.
                                    if (separator == '\n') {

                                        /*
                                                  Now we will decide if this new word can continue the line or it is a different line
                                                  1. Vertical writing or horizontal
                                                  2. Big space between 2 words
                                                  3. It look like a different line
                                                  4. It look like a different block
                                                 */

                                        Rect wordRect = toRect(word.getBoundingBox().getVertices(), ratio);

                                        Rect lineHeightRect = toRect(lineRect, ratio);

                                        Rect paraRect = toRect(para.getBoundingBox().getVertices(), ratio);

                                        // a line taller than wide counts as vertical, unless horizontal lines were found and it is only slightly taller
                                        boolean horizontalLine = !(lineHeightRect.width() <= lineHeightRect.height()
                                                && (!hasHorizontal || lineHeightRect.height() - lineHeightRect.width() >= 30));

                                        // Once a horizontal line is seen the looser rule above
                                        // holds for the rest of the response.
                                        if (horizontalLine) {
                                            hasHorizontal = true;
                                        } else {
                                            isHorizontal = false;
                                        }

                                        // The axes swap for vertical text: lineHeight holds the
                                        // line's extent along the reading direction and lineWidth
                                        // its thickness across it, and the start and end values
                                        // are read from the matching sides.
                                        float lineStart = horizontalLine ? lineHeightRect.left : lineHeightRect.top;
                                        float lineEnd = horizontalLine ? lineHeightRect.bottom : lineHeightRect.left;

                                        float lineHeight = horizontalLine ? lineHeightRect.width() : lineHeightRect.height();
                                        float lineWidth = horizontalLine ? lineHeightRect.height() : lineHeightRect.width();

                                        float paraStart = horizontalLine ? paraRect.left : paraRect.top;
                                        float paraWidth = horizontalLine ? paraRect.width() : paraRect.height();

                                        float wordStart = horizontalLine ? wordRect.top : wordRect.right;
                                        float wordWidth = horizontalLine ? wordRect.width() : wordRect.height();

                                        boolean isContinuousLine = true;

                                        // A paragraph more than twice as long as the line means
                                        // the line is short, so it ends the piece; a paragraph of
                                        // 500 with a line of 200 gives 2.5.
                                        if (paraWidth / lineHeight > 2) {
                                            isContinuousLine = false;
                                        } else if ((lineStart - paraStart + lineHeight) / paraWidth < 0.92 &&
                                                ((lineStart - paraStart) / paraWidth > 0.09 || ((lineStart - paraStart + lineHeight + wordWidth) / paraWidth < 0.96))
                                        ) {
                                            isContinuousLine = false;
                                        }

                                        if (isContinuousLine) {
                                            // A gap between the previous line and the new word of
                                            // more than half the line's thickness starts a new
                                            // piece; with thickness 30 a gap of 20 is more than
                                            // 15.
                                            if (Math.abs(wordStart - lineEnd) > lineWidth / 2f) {
                                                isContinuousLine = false;
                                            }
                                        }

                                        // The split branch sends the piece built so far and starts
                                        // a new one with this word; a sentence end or a bullet
                                        // forces it even when the lines look continuous.
                                        if (isSentenceEnd(lastChar) || (!isSentenceEnd(lastChar) && !isContinuousLine) || wordText.toString().startsWith("•")) {

                                            // put in separate block
                                            totalItems++;
                                            Rect blocksRect = toRect(nextBlockRect, ratio);
                                            translateBlock(blocksRect.left, blocksRect.top, blocksRect.right, blocksRect.bottom,
                                                    lineText.toString().trim(), pieceIndex, firstWord, isHorizontal);
                                            pieceIndex++;
                                            lineText = new StringBuilder();
                                            lineText.append(wordText.toString().trim());
                                            nextBlockRect.clear();
                                            nextBlockRect.addAll(word.getBoundingBox().getVertices());
                                            isHorizontal = true;
                                            firstWord = true;
                                            lastChar = ' ';
                                        } else {
                                            // join with next line
                                            String wtext = wordText.toString().trim();
                                            lineText.append(" ").append(wtext);
                                            nextBlockRect.addAll(word.getBoundingBox().getVertices());
                                            lineRect.clear();
                                            lineRect.addAll(word.getBoundingBox().getVertices());
                                            // Assumes the trimmed word is not empty, since it is
                                            // built from at least one symbol.
                                            lastChar = wtext.charAt(wtext.length() - 1);
                                            firstWord = false;
                                        }

                                    } else {
                                        // A word on the same line is appended directly; the space
                                        // before it was already added when the previous separator
                                        // was consumed.
                                        lineText.append(wordText.toString().trim());
                                        nextBlockRect.addAll(word.getBoundingBox().getVertices());
                                    }

                                    // consume the space or line break that follows the word
                                    if (text.length() == 0) {
                                        lineText.append(" ");
                                        separator = ' ';
                                    } else if (text.charAt(0) == ' ' || text.charAt(0) == '\n') {
                                        separator = text.charAt(0);
                                        text = text.substring(1);
                                        if (separator == ' ') lineText.append(" ");
                                    } else {
                                        separator = ' ';
                                    }

                                }

                                LogUtils.info("PhotoTranslateApi", lineText.toString().trim());

                                // The final piece is horizontal only when its last line is
                                // horizontal by the same rule and no line in it was vertical.
                                Rect scaledLineRect = toRect(lineRect, ratio);
                                boolean horizontalBlock = !(scaledLineRect.width() <= scaledLineRect.height()
                                        && (!hasHorizontal || scaledLineRect.height() - scaledLineRect.width() >= 30)) && isHorizontal;

                                Rect blockRect = toRect(nextBlockRect, ratio);

                                // Every paragraph ends by sending its remaining piece, which is
                                // the one counted in totalItems above.
                                translateBlock(blockRect.left, blockRect.top, blockRect.right, blockRect.bottom,
                                        lineText.toString().trim(), pieceIndex, firstWord, horizontalBlock);

                                pieceIndex++;
                            }
                        }
                    }

                } else {

                    // A text annotation without pages is shown as no text.
                    showNoTextError();

                }

            } catch (Exception e) {
                // Any exception while walking the structure ends on the no-text screen and is
                // logged as a parse failure.
                e.printStackTrace();
                showNoTextError();
                MainApplication.logEvent("parse_document_failed", 1.0f);
            }
        } else {
            showNoTextError();
        }
    }
    /**
     * Parses word annotations for line mode: annotation 0 holds the full text and the rest hold
     * single words in order. Each line of the full text becomes one piece, boxed by the words that
     * match its start in turn.
     */
    private void parseTextAnnotations(final BatchAnnotateImagesResponse response) {

        binding.progressIndicator.setIndicatorColor(Color.WHITE);
        detectEndTime = new Date();

        AnnotateImageResponse annotateResult = response.getResponses().get(0);
        List<EntityAnnotation> texts = annotateResult.getTextAnnotations();
        // At least one word annotation besides the full text is needed; otherwise the no-text
        // screen is shown.
        if (texts != null && texts.size() > 1) {
            try {
                String text = texts.get(0).getDescription();
                detectedText = text;

                if (fromTabText) {
                    returnResult(text);
                    return;
                } else {
                    LogUtils.info("PhotoTranslateApi", text);
                }

                // One piece per line, so the array here is exactly as long as the line count.
                String[] lineTexts = detectedText.split("\\n");
                totalItems = lineTexts.length;
                itemsCompleted = 0;
                textBlocks = new TextSegment[totalItems];


                float ratio = (float) scaledBitmap.getWidth() / (float) croppedBitmap.getWidth();

                // index of the next word annotation, shared by all lines
                int k = 1;

                for (int i = 0; i < lineTexts.length; i++) {

                    String originalText = lineTexts[i].trim(),
                            remainText = lineTexts[i].trim();

                    int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = 0, bottom = 0;

                    while (!remainText.trim().equals("") && k < texts.size()) {

                        EntityAnnotation annotation = texts.get(k);
                        String w = annotation.getDescription();
                        // Words match case-insensitively at the start of the remaining text; for
                        // "Hello World" the words "Hello" and "World" leave "World" and then "",
                        // after which the next line starts.
                        if (!remainText.toLowerCase().startsWith(w.toLowerCase())) {
                            break;
                        }

                        Rect rect = toRect(texts.get(k).getBoundingPoly().getVertices(), ratio);

                        left = Math.min(rect.left, left);
                        top = Math.min(rect.top, top);
                        right = Math.max(rect.right, right);
                        bottom = Math.max(rect.bottom, bottom);

                        // The matched word is cut off and surrounding spaces are trimmed; a word
                        // as long as the rest, or longer, ends the line.
                        if (w.length() < remainText.length()) {
                            remainText = remainText.substring(w.length()).trim();
                        } else {
                            remainText = "";
                        }

                        k++;

                    }

                    // A line whose words did not match keeps the initial box of left and top
                    // Integer.MAX_VALUE with right and bottom 0.
                    translateBlock(left, top, right, bottom, originalText, i, true, true);

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Parse exceptions are also reported to Crashlytics before the no-text screen.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                showNoTextError();
                MainApplication.logEvent("cloudvision_parse_exception", 1.0f);
            }
        } else {
            showNoTextError();
        }
    }

    /**
     * Parses an on-device result for block mode: each text block becomes one piece with its own
     * box, and the result is cached so mode and language changes can re-parse it.
     */
    private void parseOfflineBlocks(Text result) {

        binding.progressIndicator.setIndicatorColor(Color.WHITE);
        detectEndTime = new Date();

        // The cloud response is cleared so reloadDetection and the mode switch use this result.
        MainApplication.getApp().visionResponse = null;
        MainApplication.getApp().visionResult = result;

        // From the text tab (fromTabText) the text is only built and returned, so no translations
        // start.
        totalItems = result.getTextBlocks().size();
        if (totalItems > 0) {

            itemsCompleted = 0;

            // 1000 slots cover up to 1000 blocks; translateBlock grows the array for more.
            textBlocks = new TextSegment[1000];

            int pieceIndex = 0;

            StringBuilder textBuilder = new StringBuilder();

            for (int i = 0; i < result.getTextBlocks().size(); i++) {
                Text.TextBlock textBlock = result.getTextBlocks().get(i);
                textBuilder.append(textBlock.getText()).append("\n");

                if (!fromTabText) {
                    Rect f = textBlock.getBoundingBox();

                    // A block box wider than tall is treated as horizontal.
                    boolean isHorizontal = f.right - f.left > f.bottom - f.top;

                    // Blocks pass false as firstWord, unlike the line parser, which passes true
                    // for every piece.
                    translateBlock(f.left, f.top, f.right, f.bottom, textBlock.getText(), pieceIndex, false, isHorizontal);
                    pieceIndex++;
                }
            }

            String text = textBuilder.toString().trim();

            detectedText = text;

            if (fromTabText) {
                returnResult(text);
                return;
            }

        } else {

            // From the text tab an empty result is still returned to the caller, as an empty
            // string.
            if (fromTabText) {
                returnResult("");
                return;
            }

            showNoTextError();
        }
    }

    /**
     * Parses an on-device result for line mode: each line of each block becomes a piece, and a
     * block without lines is sent whole. The recognized text is rebuilt line by line, one line
     * break after each.
     */
    private void parseOfflineLines(Text result) {

        binding.progressIndicator.setIndicatorColor(Color.WHITE);
        detectEndTime = new Date();

        MainApplication.getApp().visionResponse = null;
        MainApplication.getApp().visionResult = result;

        // The count starts at the block count and grows by the lines per block minus one, so it
        // equals the number of pieces sent.
        totalItems = result.getTextBlocks().size();
        if (totalItems > 0) {

            itemsCompleted = 0;
            detectedText = "";

            textBlocks = new TextSegment[1000];

            // Old overlay views are removed on the UI thread before the new pieces arrive.
            runOnUiThread(this::clearResultViews);

            int pieceIndex = 0;

            StringBuilder textBuilder = new StringBuilder();

            for (int i = 0; i < result.getTextBlocks().size(); i++) {
                Text.TextBlock textBlock = result.getTextBlocks().get(i);

                // A block with three lines adds two to the count, so the total equals the number
                // of lines sent.
                if (textBlock.getLines().size() > 0) {
                    // A block with three lines adds two, so the block itself stands for one of
                    // its three lines.
                    totalItems = totalItems + textBlock.getLines().size() - 1;

                    for (Text.Line line : textBlock.getLines()) {
                        textBuilder.append(line.getText()).append("\n");

                        if (!fromTabText) {
                            Rect f = line.getBoundingBox();
                            translateBlock(f.left, f.top, f.right, f.bottom, line.getText(), pieceIndex, true, true);
                            pieceIndex++;
                        }

                    }

                } else {

                    // A block without lines keeps its initial count of one and is sent as a single
                    // piece.
                    textBuilder.append(textBlock.getText()).append("\n");

                    if (!fromTabText) {
                        Rect f = textBlock.getBoundingBox();
                        translateBlock(f.left, f.top, f.right, f.bottom, textBlock.getText(), pieceIndex, true, true);
                        pieceIndex++;
                    }

                }
            }

            String text = textBuilder.toString().trim();

            detectedText = text;

            if (fromTabText) {
                returnResult(text);
                return;
            }

        } else {

            if (fromTabText) {
                returnResult("");
                return;
            }

            showNoTextError();
        }
    }

    /**
     * Runs the prepared Cloud Vision call off the UI thread and hands the response to the
     * activity. The activity is held weakly so the task does not keep a closed screen in memory.
     */
    private static class CloudVisionTask extends AsyncTask<Void, Void, BatchAnnotateImagesResponse> {
        private final WeakReference<PhotoTranslateActivity> mActivityWeakReference;
        private final Vision.Images.Annotate annotateRequest;

        CloudVisionTask(PhotoTranslateActivity activity, Vision.Images.Annotate annotateRequest) {
            mActivityWeakReference = new WeakReference<>(activity);
            this.annotateRequest = annotateRequest;
        }


        @Override
        protected BatchAnnotateImagesResponse doInBackground(Void... params) {

            try {
                LogUtils.debug("PhotoTranslateApi", "created Cloud Vision request object, sending request");
                return this.annotateRequest.execute();
            } catch (GoogleJsonResponseException e) {
                LogUtils.debug("PhotoTranslateApi", "failed to make API request because " + e.getDetails());
            } catch (IOException e) {
                LogUtils.debug("PhotoTranslateApi", "failed to make API request because of other IOException " + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(BatchAnnotateImagesResponse response) {
            super.onPostExecute(response);

            PhotoTranslateActivity activity = mActivityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // The response is cached even when null, which leaves neither result set when the
            // fallback starts.
            MainApplication.getApp().visionResponse = response;
            MainApplication.getApp().visionResult = null;

            if (response != null) {
                MainApplication.logEvent("cloudvision_succeeded", 1.0f);
                if (activity.blockMode) {
                    activity.parseFullTextResponse(response);
                } else {
                    activity.parseTextAnnotations(response);
                }
            } else {
                // A failed request falls back to on-device recognition of the same image.
                activity.startOfflineVision();
                MainApplication.logEvent("cloudvision_failed_try_offline", 1.0f);
            }

        }
    }

    /**
     * Routes the buttons. Capture, gallery and redetect first pass checkTrialLimit; a blocked
     * gallery tap adds one to the application's pendingCount.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.text_btn_photo_capture) {
            if (checkTrialLimit()) {
                takePicture();
            }
        } else if (view.getId() == R.id.text_btn_flash) {
            toggleFlash();
        } else if (view.getId() == R.id.text_btn_photo_gallery) {
            if (checkTrialLimit()) {
                requestImagePermission();
            } else {
                MainApplication.getApp().pendingCount++;
            }
        } else if (view.getId() == R.id.text_btn_close_trans_section) {
            overlayLayout.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
        } else if (view.getId() == R.id.text_btn_open_trans_section) {
            // The translation overlay reopens only after a detection has finished.
            if (allTextReady) {
                overlayLayout.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.text_btn_crop) {
            MainApplication.logEvent("crop_image", 1.0f);
            onCropImage();
        } else if (view.getId() == R.id.text_btn_photo_redetect) {
            if (checkTrialLimit()) {
                startDetect(true);
            }
        } else if (view.getId() == R.id.text_btn_photo_text) {
            openTextTranslator();
        } else if (view.getId() == R.id.text_btn_photo_favorite) {
            toggleStar();
        } else if (view.getId() == R.id.text_btn_photo_optional) {
            showOptionsSheet();
        } else if (view.getId() == R.id.text_btn_close) {
            finish();
        } else if (view.getId() == R.id.text_tab_detect_layout) {
            // Both language buttons open the language picker with the current language and
            // direction; the choice comes back in onActivityResult.
            openLanguageScreen(detectLanguage.getId(), Direction.DETECT, 2, false);
        } else if (view.getId() == R.id.text_tab_target_layout) {
            openLanguageScreen(toLanguage.getId(), Direction.TO, 2, false);
        }
    }

    /**
     * Flips the star and its icon at once; the flag is written to the repository on a background
     * thread only when a record already exists.
     */
    private void toggleStar() {
        isFavorite = !isFavorite;
        binding.favoriteButton.setImageResource(isFavorite ? R.drawable.ic_star_yellow_24dp : R.drawable.ic_star_border_white_24dp);
        if (translation != null) {
            new Thread(this::saveStarredState).start();
            if (isFavorite) {
                MainApplication.logEvent("starred_translation", 1.0f);
            }
        }
    }

    @Override
    protected void onChangeTargetLang() {
        if (checkTrialLimit()) {
            useChangedLanguage = true;
            openLanguageScreen(toLanguage.getId(), Direction.TO, 2, false);
        }
    }

    @Override
    protected void onImageUriSelected(Uri uri) {
        enableShowCamera = false;
        loadImage(uri, true);
        showCameraView();
    }

    @Override
    protected void onCropImage() {
        if (originalBitmap != null) {
            try {
                Uri imageUri = saveBitmapToUri(originalBitmap, "temp.png");
                CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON).start(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                handleCropResult(data);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                handleCropError(data);
            }

        } else if (requestCode == REQUEST_LANGUAGE) {
            // List of languages was selected
            if (resultCode == RESULT_OK && data != null) {
                String language = data.getExtras().getString("language_id_extra");
                Direction mode = (Direction) data.getExtras().getSerializable("type_language_extra");
                Language newLang = TranslationRepository.getInstance().findLanguageById(language);
                if (newLang != null) {
                    if (mode == Direction.DETECT) {
                        detectLanguage = newLang;
                    } else {
                        toLanguage = newLang;
                    }

                    // The choice is stored as the recent language for that direction, which
                    // initLanguages reads next time.
                    LanguagePreference prefLang = new LanguagePreference(language, mode.toString());
                    TranslationRepository.getInstance().saveLanguagePreference(prefLang);

                    updateLanguageLabels();
                    if (useChangedLanguage) {
                        useChangedLanguage = false;
                        reloadDetection();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.modal_exit, R.anim.animation_leave);
        if (isDetecting) {
            isDetecting = false;
            binding.overlayLayout.removeAllViewsInLayout();
            binding.actionsLayout.setVisibility(View.VISIBLE);
            binding.photoOptionsLayout.setVisibility(View.VISIBLE);
            binding.languageBar.setVisibility(View.VISIBLE);
            binding.topBarLayout.setVisibility(View.GONE);
            binding.modeRadioGroup.setVisibility(View.GONE);
            binding.overlayLayout.setVisibility(View.GONE);
            binding.progressLayout.setVisibility(View.GONE);
            RequestManager.cancelAll();
            if (cloudTask != null) {
                cloudTask.cancel(true);
            }
        } else {
            finish();
        }
    }

    /**
     * Restores the cropped image from the file saved in onSaveInstanceState, applying the rotation
     * recorded for its path when a path can be resolved.
     */
    private void loadCroppedImage(Uri uri) {
        try {
            croppedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);

            // Adjust the orientation of the image
            String picturePath = PathUtils.getPath(getApplicationContext(), uri);
            if (picturePath != null) {
                croppedBitmap = BitmapUtils.rotateIfRequired(croppedBitmap, picturePath);
            }

            adjustImageHeight(croppedBitmap);

            showCroppedImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes the image, falling back to ImageDecoder on Android P and later, applies the file's
     * rotation, and resizes a longer side over 1928 to 1928, or to 3000 when over 5500: 4032 gives
     * 1928 and 6000 gives 3000. With showOnUi it also becomes croppedBitmap and is displayed.
     */
    private void loadImage(Uri uri, Boolean showOnUi) {
        try {
            originalBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            if (originalBitmap == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                originalBitmap = ImageDecoder.decodeBitmap(
                        ImageDecoder.createSource(
                                this.getContentResolver(), uri));
            }

            // Adjust the orientation of the image
            try {
                String picturePath = PathUtils.getPath(getApplicationContext(), uri);
                if (picturePath != null) {
                    originalBitmap = BitmapUtils.rotateIfRequired(originalBitmap, picturePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int maxDimension = Math.max(originalBitmap.getWidth(), originalBitmap.getHeight());
            if (maxDimension > 1928) {
                int newSize = (maxDimension > 5500) ? 3000 : 1928;
                originalBitmap = BitmapUtils.resize(originalBitmap, newSize);
            }

            if (showOnUi) {
                croppedBitmap = originalBitmap;

                adjustImageHeight(croppedBitmap);

                showCroppedImage();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.text_radio_mode_word) {
            blockMode = false;
            if (translation != null && translation.getLineItems() != null) {
                showTargetLang = true;
                textItems = translation.getLineItems();

                overlayLayout.removeAllViewsInLayout();
                overlayLayout.setVisibility(View.VISIBLE);

                showResults();
            } else {
                // Without a cached result there is nothing to parse, so the mode flag changes but
                // the view stays.
                if (MainApplication.getApp().visionResponse == null && MainApplication.getApp().visionResult == null) {
                    return;
                }
                if (checkTrialLimit()) {
                    showTargetLang = false;
                    overlayLayout.removeAllViewsInLayout();
                    overlayLayout.setVisibility(View.INVISIBLE);
                    topBar.setVisibility(View.INVISIBLE);
                    binding.progressLayout.setVisibility(View.VISIBLE);
                    isDetecting = true;
                    if (MainApplication.getApp().visionResponse != null) parseTextAnnotations(MainApplication.getApp().visionResponse);
                    else parseOfflineLines(MainApplication.getApp().visionResult);
                    AppPrefs.incrementTranslateCount();
                } else {
                    // A blocked switch checks the other radio again, which calls this listener
                    // once more for that id.
                    binding.modeRadioGroup.check(R.id.text_radio_mode_line);
                }
            }

            MainApplication.logEvent("show_line_type", 1.0f);

        } else if (checkedId == R.id.text_radio_mode_line) {
            blockMode = true;
            if (translation != null && translation.getBlockItems() != null) {
                showTargetLang = true;
                textItems = translation.getBlockItems();

                overlayLayout.removeAllViewsInLayout();
                overlayLayout.setVisibility(View.VISIBLE);

                showResults();
            } else {
                if (MainApplication.getApp().visionResponse == null && MainApplication.getApp().visionResult == null) {
                    return;
                }
                if (checkTrialLimit()) {
                    showTargetLang = false;
                    overlayLayout.removeAllViewsInLayout();
                    overlayLayout.setVisibility(View.INVISIBLE);
                    topBar.setVisibility(View.INVISIBLE);
                    binding.progressLayout.setVisibility(View.VISIBLE);
                    isDetecting = true;
                    if (MainApplication.getApp().visionResponse != null) parseFullTextResponse(MainApplication.getApp().visionResponse);
                    else parseOfflineBlocks(MainApplication.getApp().visionResult);
                    AppPrefs.incrementTranslateCount();
                } else {
                    binding.modeRadioGroup.check(R.id.text_radio_mode_word);
                }
            }

            MainApplication.logEvent("show_block_type", 1.0f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPhotoTranslateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        topBar = binding.topBarLayout;
        imageContainer = binding.imageLayout;
        overlayLayout = binding.overlayLayout;
        bottomBar = binding.bottomBarLayout;
        adContainer = binding.adLayout;

        fromTabText = getIntent().getBooleanExtra("from_tab_text_extra", false);

        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("detectObjectId")) {
                String idDetect = savedInstanceState.getString("detectObjectId");
                translation = TranslationRepository.getInstance().findRecordById(idDetect);
            }

            // A detection running at recreation is restarted below once the images are loaded
            // again.
            isDetecting = savedInstanceState.getBoolean("isDetecting");
            enableShowCamera = savedInstanceState.getBoolean("enableShowCamera");

            // Images and text are restored only when the screen had left camera mode.
            if (!enableShowCamera) {
                detectedText = savedInstanceState.getString("textDescription");
                useChangedLanguage = savedInstanceState.getBoolean("useChangedLanguage");

                String originalUrl = savedInstanceState.getString("originalUriString");
                String croppedUrl = savedInstanceState.getString("croppedUriString");
                // No images are saved when none had loaded.
                if (originalUrl != null) {
                    Uri original = Uri.parse(originalUrl);
                    Uri cropped = Uri.parse(croppedUrl);

                    loadImage(original, false);
                    loadCroppedImage(cropped);
                }
            }

        } else {
            try {
                Intent intent = getIntent();
                Bundle bundle = intent.getExtras();

                if (bundle != null && bundle.containsKey("uri_extra")) {
                    enableShowCamera = false;

                    String uriFile = bundle.getString("uri_extra");
                    Uri uriFromOtherApp = Uri.parse(uriFile);
                    loadImage(uriFromOtherApp, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (enableShowCamera) {
            // Hardware acceleration is requested for the window before the camera preview starts.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

            setupCamera();
            updateFlashIcon();
        }

        binding.modeRadioGroup.setOnCheckedChangeListener(this);

        showCameraView();

        initLanguages();

        updateLanguageLabels();

        // A detection interrupted by recreation restarts without another interstitial; otherwise,
        // when offline, an unusable language pair is reported at once.
        if (isDetecting && croppedBitmap != null) {
            startDetect(false);
        } else  if (!ConnectivityReceiver.isConnected()) {
            ArrayList<String> languages = MainApplication.getInstance().topicManager.topics;
            String checkLanguage = toLanguage.getCode();
            if (checkLanguage.contains("-")) checkLanguage = checkLanguage.substring(0, checkLanguage.indexOf("-"));
            boolean canDetect = languages.contains(checkLanguage) && languages.contains(detectLanguage.getCode().split("-")[0]);
            if (!canDetect) showLanguageError();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.cameraView.destroy();
        if (cloudTask != null) {
            cloudTask.cancel(true);
        }
    }
    @Override
    protected void onPause() {
        // The camera is closed and capture disabled while the screen is not visible.
        super.onPause();
        if (enableShowCamera) {
            binding.cameraView.close();
            canTakePicture = false;
        }
    }
    @Override
    protected void onResume() {
        // Reopens the camera in camera mode, offsets the inset layout by the ad container's
        // current height and resets the daily usage count when a new day has started.
        super.onResume();
        if (enableShowCamera) {
            binding.cameraView.open();
            canTakePicture = true;
        }
        binding.insetLayout.setTopInset(adContainer.getHeight());
        AppPrefs.resetTranslateUsageIfNewDay();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isDetecting", isDetecting);
        outState.putBoolean("enableShowCamera", enableShowCamera);
        if (originalBitmap != null && croppedBitmap != null && !enableShowCamera) {
            Uri originalUri = saveBitmapToUri(originalBitmap, "temp.png");
            Uri croppedUri = saveBitmapToUri(croppedBitmap, "temp1.png");
            outState.putString("originalUriString", originalUri.toString());
            outState.putString("croppedUriString", croppedUri.toString());
            outState.putString("textDescription", detectedText);
            outState.putBoolean("useChangedLanguage", useChangedLanguage);
        }

        if (translation != null) {
            outState.putString("detectObjectId", translation.getId());
        }
    }
    private void setupCamera() {

        binding.cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {
                result.toBitmap(bitmap -> {

                    binding.cameraView.close();
                    enableShowCamera = false;

                    originalBitmap = bitmap;
                    croppedBitmap = originalBitmap;
                    adjustImageHeight(croppedBitmap);

                    showCroppedImage();

                    new Handler().postDelayed(() -> {
                        showCameraView();
                        startDetect(true);
                    }, 300);

                });

            }
        });

    }
    /**
     * The icon follows flashEnabled; onCreate also calls this to set the first icon.
     */
    private void updateFlashIcon() {
        binding.flashButton.setImageResource(flashEnabled ? R.drawable.ic_flash_on_white_24dp : R.drawable.ic_flash_off_white_24dp);
    }
}
