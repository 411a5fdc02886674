/*
 * Binds the camera translation screen: inflate builds activity_photo_translate with no parent, and
 * bind resolves the camera preview, progress indicator, mode radio group, overlay and bar layouts,
 * language labels and action buttons under a RelativeLayout root. The fields are final and set
 * once in the private constructor, so a binding always refers to the single view tree it was built
 * from, and getRoot gives that tree to the caller.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.otaliastudios.cameraview.CameraView;

import solmenia.app.translatez.R;
import views.InsetLayout;

/**
 * View binding of res/layout/activity_photo_translate.xml. flashButton and favoriteButton are the
 * text_btn_flash and text_btn_photo_favorite buttons, blockModeRadio is text_radio_mode_line.
 */
public final class ActivityPhotoTranslateBinding {
    private final RelativeLayout rootView;
    public final CameraView cameraView;
    public final CircularProgressIndicator progressIndicator;
    /**
     * The view under inset_layout must be a views.InsetLayout in the XML, or the typed lookup
     * fails with ClassCastException.
     */
    public final InsetLayout insetLayout;
    public final RadioGroup modeRadioGroup;
    public final RadioButton blockModeRadio;
    public final FrameLayout overlayLayout;
    public final RelativeLayout topBarLayout;
    public final RelativeLayout bottomBarLayout;
    public final FrameLayout imageLayout;
    public final LinearLayout imagePreviewLayout;
    public final FrameLayout adLayout;
    public final FrameLayout progressLayout;
    public final LinearLayout photoOptionsLayout;
    public final LinearLayout languageBar;
    public final LinearLayout captureLayout;
    /**
     * noTextLayout is typed TextView, so the view under no_text_layout must be a TextView.
     */
    public final TextView noTextLayout;
    public final LinearLayout actionsLayout;
    public final TextView detectLanguageText;
    public final TextView targetLanguageText;
    public final ImageButton favoriteButton;
    public final ImageButton flashButton;

    /**
     * Any id missing from the layout leaves its field null rather than failing, so callers only
     * see the absence when they first use that field.
     */
    private ActivityPhotoTranslateBinding(View root) {
        rootView = (RelativeLayout) root;
        cameraView = root.findViewById(R.id.camera_view);
        progressIndicator = root.findViewById(R.id.progress_indicator);
        insetLayout = root.findViewById(R.id.inset_layout);
        modeRadioGroup = root.findViewById(R.id.mode_radio_group);
        blockModeRadio = root.findViewById(R.id.text_radio_mode_line);
        overlayLayout = root.findViewById(R.id.overlay_layout);
        topBarLayout = root.findViewById(R.id.top_bar_layout);
        bottomBarLayout = root.findViewById(R.id.bottom_bar_layout);
        imageLayout = root.findViewById(R.id.image_layout);
        imagePreviewLayout = root.findViewById(R.id.image_preview_layout);
        adLayout = root.findViewById(R.id.ad_layout);
        progressLayout = root.findViewById(R.id.progress_layout);
        photoOptionsLayout = root.findViewById(R.id.photo_options_layout);
        languageBar = root.findViewById(R.id.language_bar);
        captureLayout = root.findViewById(R.id.capture_layout);
        noTextLayout = root.findViewById(R.id.no_text_layout);
        actionsLayout = root.findViewById(R.id.actions_layout);
        detectLanguageText = root.findViewById(R.id.detect_language_text);
        targetLanguageText = root.findViewById(R.id.target_language_text);
        favoriteButton = root.findViewById(R.id.text_btn_photo_favorite);
        flashButton = root.findViewById(R.id.text_btn_flash);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityPhotoTranslateBinding inflate(LayoutInflater inflater) {
        // Inflating with a null parent leaves the root without LayoutParams from its XML layout_
        // attributes; the container it is later added to supplies them.
        return bind(inflater.inflate(R.layout.activity_photo_translate, null, false));
    }

    public static ActivityPhotoTranslateBinding bind(View root) {
        return new ActivityPhotoTranslateBinding(root);
    }
}
