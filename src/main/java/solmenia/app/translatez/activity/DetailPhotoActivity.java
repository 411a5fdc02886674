package solmenia.app.translatez.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.common.DialogHelper;
import app.common.TranslationRepository;
import listeners.OnViewTouchedListener;
import models.TextItem;
import models.TextSegment;
import solmenia.app.translatez.R;
import views.BlockOverlayView;
import views.ImageDisplayView;
import views.LineOverlayView;
import views.OverlayView;

/**
 * Shows a saved photo translation (detect_object_id_extra): the image with its translated pieces
 * drawn over it. A tap on a piece shows its texts, a tap elsewhere shows the plain image until the
 * image is tapped again; the options button offers sharing.
 */
public class DetailPhotoActivity extends TranslationActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);
        topBar = findViewById(R.id.detail_top_bar);
        bottomBar = findViewById(R.id.detail_bottom_bar);
        imageContainer = findViewById(R.id.detail_image_container);
        overlayLayout = findViewById(R.id.detail_overlay);

        translation = TranslationRepository.getInstance().findRecordById(getIntent().getStringExtra("detect_object_id_extra"));
        Bitmap bitmap = translation == null ? null : BitmapFactory.decodeFile(translation.getFilePath());
        if (bitmap == null) {
            Toast.makeText(this, R.string.screen_record_missing, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        TextView title = findViewById(R.id.detail_title);
        title.setText(getString(R.string.screen_language_pair, translation.getSourceLanguageName(), translation.getTargetLanguageName()));
        findViewById(R.id.detail_close_button).setOnClickListener(v -> finish());
        findViewById(R.id.detail_options_button).setOnClickListener(v -> showOptionsSheet());
        findViewById(R.id.detail_text_button).setOnClickListener(v -> openTextTranslator());

        ImageDisplayView imageView = new ImageDisplayView(this, bitmap);
        imageView.setOnClickListener(v -> overlayLayout.setVisibility(View.VISIBLE));
        imageContainer.addView(imageView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showOverlay(bitmap);
        adjustImageHeight(bitmap);
    }

    /** Block pieces when the record has them, else its lines. */
    private void showOverlay(Bitmap bitmap) {
        boolean blocks = translation.getBlockItems() != null && !translation.getBlockItems().isEmpty();
        List<TextSegment> segments = blocks ? translation.getBlockItems() : translation.getLineItems();
        OverlayView overlay = blocks ? new BlockOverlayView(this, bitmap, segments, null)
                : new LineOverlayView(this, bitmap, segments, null);
        overlay.setOnViewTouchedListener(new OnViewTouchedListener() {
            @Override
            public void onViewTouched(String original, String translated, String transliteration, boolean showDetail) {
                if (showDetail) {
                    showTranslationDialog(original, translated, null);
                } else {
                    overlayLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onItemSelected(TextItem item) {
                DialogHelper.getInstance().showColorPicker(DetailPhotoActivity.this, item.getText(), item.color, color -> {
                    item.color = color;
                    overlay.invalidate();
                });
            }
        });
        overlayLayout.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
