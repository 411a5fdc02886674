/*
 * Shared base for screens that show a translated image. It sizes the image container against the
 * screen and its bars, shows a dialog with one sentence and its translation, offers an options
 * sheet, and shares a screenshot of the image area. Subclasses assign translation and the four
 * layout fields before these methods run, and the dialog, sheet and text-translator entry points
 * return early while translation is null. The options sheet sends crop and target-language choices
 * to overridable hooks that do nothing here. It sends share to shareScreenshot, which captures
 * imageContainer, saves it as a JPEG and passes the file to shareImageFile, which opens a system
 * chooser.
 */
package solmenia.app.translatez.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import solmenia.app.translatez.R;
import solmenia.app.translatez.application.MainApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import managers.LanguageManager;

import models.DetectResult;
import models.Language;

import utils.NavigationBarHelper;
import utils.ScreenshotHelper;

public abstract class TranslationActivityBase extends BaseActivity {

    /**
     * Current translation result; null means no result yet. Its source and target language names
     * feed the dialog, and its id is passed to the text translator.
     */
    protected DetectResult translation;
    protected boolean showTargetLang = true;
    protected boolean blockMode = true;

    /**
     * Assigned by subclasses. adjustImageHeight reads both bars' layout heights and
     * shareScreenshot touches overlayLayout and imageContainer, so all four must be set before
     * either runs.
     */
    RelativeLayout topBar;
    RelativeLayout bottomBar;
    FrameLayout overlayLayout;
    FrameLayout imageContainer;

    /**
     * Hook run from the options sheet's crop button after the sheet is dismissed; empty here, so
     * only subclasses that override it react.
     */
    protected void onCropImage() {

    }

    /**
     * Hook run from the options sheet's change-language button; empty here, so subclasses override
     * it to act.
     */
    protected void onChangeTargetLang() {

    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException for a file outside the provider's
     * configured paths, so the screenshot directory must be one of them for sharing to work. The
     * chooser then lets the user pick the receiving app for the image stream.
     */
    private void shareImageFile(File file) {
        Uri uri = FileProvider.getUriForFile(this, "solmenia.app.translatez.provider", file);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT,"");
        intent.putExtra(Intent.EXTRA_TEXT, "Share image translation with text");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, "Share image"));
    }

    private void shareScreenshot() {
        // Set visible before the capture; nothing in this method hides it again.
        overlayLayout.setVisibility(View.VISIBLE);

        Bitmap bitmap = ScreenshotHelper.captureView(imageContainer);
        // A null capture ends the share silently, with no file written and no chooser shown.
        if (bitmap != null) {
            File path = ScreenshotHelper.getScreenshotDirectory(this);
            Date date = new Date();
            // Locale.US keeps the digits in the timestamp plain ASCII whatever the device locale,
            // so the saved name is a fixed prefix, the timestamp and .jpg.
            String dateString = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss", Locale.US).format(date);
            String displayName = "ScreenShoot_" + dateString + ".jpg";

            File screenshotFile = ScreenshotHelper.saveBitmap(bitmap, displayName, path);
            shareImageFile(screenshotFile);
        }
    }

    /**
     * Static package-level entry that lets other classes in this package start the private
     * screenshot share on a given activity; the options sheet's share button goes through it as
     * well.
     */
    static void triggerShareScreenshot(TranslationActivityBase activity) {
        activity.shareScreenshot();
    }

    /**
     * Makes imageContainer as tall as the bitmap needs at full screen width, but never shorter
     * than the space left between the bars, then shows it. A null bitmap leaves the container
     * untouched and hidden.
     */
    protected void adjustImageHeight(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The work is deferred to a global layout pass so the bars' layout params are in place.
        // The listener removes itself first, so each call sizes the container only once.
        imageContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Account for navigation bar
                Resources resources = getResources();
                // Stays 0 when the helper reports no navigation bar or when the system dimen is
                // not found and getIdentifier returns 0.
                int bottomContainerMargin = 0;
                if (NavigationBarHelper.hasNavigationBar(resources)) {
                    int systemNavigationBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                    if (systemNavigationBarId > 0) {
                        bottomContainerMargin = resources.getDimensionPixelSize(systemNavigationBarId);
                    }
                }

                RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
                int topBarHeight = topLayoutParams.height;
                RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                int bottomBarHeight = bottomLayoutParams.height;

                // Example: a 2000 px tall screen with a 100 px navigation bar and two 150 px bars
                // leaves 1600. A 1000x2000 bitmap on a 1080 px wide screen gives ratio 2.0 and
                // desired height 2160.
                int containerHeight = metrics.heightPixels - bottomContainerMargin - topBarHeight - bottomBarHeight;
                float ratio = (float) bitmap.getHeight() / bitmap.getWidth();
                float desiredHeight = metrics.widthPixels * ratio;

                // The cast requires imageContainer's parent to be a LinearLayout; any other parent
                // throws ClassCastException inside the layout callback.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
                // Takes the larger value. In the example above, 2160 wins over 1600. A 2000x1000
                // bitmap would give 540, so the height would fall back to 1600.
                layoutParams.height = (int) (desiredHeight > containerHeight ? desiredHeight : containerHeight);
                imageContainer.setLayoutParams(layoutParams);
                imageContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the original and translated text with share and copy buttons, labelled with the
     * translation's languages. It does nothing while translation is null.
     */
    public void showTranslationDialog(String originalSentence, String translatedText, String detectedLanguageCode) {
        if (translation == null) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_translate, null);

        TextView sourceLang = dialogView.findViewById(R.id.dialog_translate_source_language);
        TextView targetLang = dialogView.findViewById(R.id.dialog_translate_target_language);
        final TextView orgText = dialogView.findViewById(R.id.dialog_translate_original_text);
        final TextView tranText = dialogView.findViewById(R.id.dialog_translate_translate_text);
        ImageButton orgShareButton = dialogView.findViewById(R.id.dialog_translate_original_share_button);
        ImageButton orgCopyButton = dialogView.findViewById( R.id.dialog_translate_original_copy_button);
        ImageButton tranShareButton = dialogView.findViewById(R.id.dialog_translate_translate_share_button);
        ImageButton tranCopyButton = dialogView.findViewById(R.id.dialog_translate_translate_copy_button);

        // Both lookups are dereferenced below, so the language names stored on translation must
        // resolve in LanguageManager.
        Language sourceLanguage = LanguageManager.getInstance().getLanguage(translation.getSourceLanguageName());
        Language targetLanguage = LanguageManager.getInstance().getLanguage(translation.getTargetLanguageName());

        boolean isDetected = false;
        // The detected-language label is used only when the source is "auto" and a detected code
        // is given and found. Any other case, including an unknown code, falls back to the plain
        // source name.
        if (sourceLanguage.getCode().equals("auto") && detectedLanguageCode != null) {
            // Show detected language
            Language detectedLanguage = LanguageManager.getInstance().findLanguage(detectedLanguageCode);
            if (detectedLanguage != null) {
                sourceLang.setText(getString(R.string.text_format_source_detected_language, detectedLanguage.getName()));
                isDetected = true;
            }
        }

        if (!isDetected) {
            // Set regular source language
            sourceLang.setText(sourceLanguage.getName());
        }

        targetLang.setText(targetLanguage.getName());
        orgText.setText(originalSentence);
        tranText.setText(translatedText);

        // The listeners capture the method arguments, so share and copy use the strings as passed,
        // not whatever the TextViews show later.
        orgShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(originalSentence);
            }
        });
        orgCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(originalSentence);
            }
        });
        tranShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(translatedText);
            }
        });
        tranCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(translatedText);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        final Dialog dialog = builder.create();
        // getWindow can be null, hence the guard. The animation style is written into the window
        // attributes before show so it applies when the dialog opens.
        if (dialog.getWindow() != null){
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.windowAnimations = R.style.TranslationDialogAnimation;
        }
        dialog.show();
    }

    /**
     * Opens a bottom sheet with crop, change-language and share actions. It does nothing while
     * translation is null.
     */
    public void showOptionsSheet() {
        if (translation == null) {
            return;
        }

        LayoutInflater inflater = getLayoutInflater();
        View sheetView = inflater.inflate(R.layout.sheet_options, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        if (dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        dialog.setContentView(sheetView);
        // The buttons are looked up after show on the already inflated sheetView, so wiring them
        // afterwards still works.
        dialog.show();

        Button cropButton = sheetView.findViewById(R.id.options_crop_button);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action dismisses the sheet first, then re-checks translation, which may
                // have been cleared while the sheet was open. The event is logged only when the
                // action ran.
                dialog.dismiss();
                if (translation != null) {
                    onCropImage();
                    MainApplication.logEvent("as_crop_image", 1);
                }
            }
        });

        Button changeTargetLangButton = sheetView.findViewById(R.id.options_change_lang_button);
        changeTargetLangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (translation != null) {
                    onChangeTargetLang();
                    MainApplication.logEvent("as_change_target_lang", 1);
                }
            }
        });

        Button shareButton = sheetView.findViewById(R.id.options_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (translation != null) {
                    triggerShareScreenshot(TranslationActivityBase.this);
                    MainApplication.logEvent("as_share_image", 1);
                }
            }
        });

        // On DetailPhotoActivity only the share action stays visible.
        if (TranslationActivityBase.this instanceof DetailPhotoActivity) {
            cropButton.setVisibility(View.GONE);
            changeTargetLangButton.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the text translator for the current result by passing its id under the
     * detect_object_id_extra key. It does nothing and logs nothing while translation is null.
     */
    protected void openTextTranslator() {
        if (translation != null) {
            Intent intent = new Intent(this, TextTranslatorActivity.class);
            intent.putExtra("detect_object_id_extra", translation.getId());
            startActivity(intent);
            MainApplication.logEvent("text2text", 1);
        }
    }
}
