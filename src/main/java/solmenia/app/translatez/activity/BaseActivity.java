package solmenia.app.translatez.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import enums.Direction;
import helpers.ClipboardHelper;
import solmenia.app.translatez.R;

/**
 * Base of every screen: sharing and copying text, the upgrade and language screens, and picking
 * an image from the device.
 */
public class BaseActivity extends AppCompatActivity {
    /** Request code of the language screen; its result is handled by the subclasses. */
    protected static final int REQUEST_LANGUAGE = 2;
    private static final int REQUEST_PICK_IMAGE = 1001;
    private static final int REQUEST_IMAGE_PERMISSION = 1002;

    /** Banner-ad holder of the screen, set by subclasses from their layout. */
    protected View adContainer;

    public void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.screen_share_title)));
    }

    public void copyToClipboard(String text) {
        ClipboardHelper.copyText(this, text);
        Toast.makeText(this, R.string.screen_copied, Toast.LENGTH_SHORT).show();
    }

    /** Opens the upgrade screen; delayClose keeps its close button hidden for a few seconds. */
    public void showUpgradeScreen(boolean delayClose) {
        Intent intent = new Intent(this, UpgradePremiumOptionsActivity.class);
        if (delayClose) {
            intent.putExtra("close-delayed-seconds", 3);
        }
        startActivity(intent);
    }

    /** Starts the language screen for a result (request code 2). */
    public void openLanguageScreen(String languageId, Direction direction, int tabIndex, boolean offlineMode) {
        Intent intent = new Intent(this, LanguageActivity.class);
        intent.putExtra("language_id_extra", languageId);
        intent.putExtra("type_language_extra", direction);
        intent.putExtra("from_tab_index_extra", tabIndex);
        intent.putExtra("offline_mode_extra", offlineMode);
        startActivityForResult(intent, REQUEST_LANGUAGE);
    }

    /** Asks for read access to images if needed, then lets the user pick one (see onImageUriSelected). */
    public void requestImagePermission() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            pickImage();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_IMAGE_PERMISSION);
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.screen_pick_image)), REQUEST_PICK_IMAGE);
    }

    /** Called with the image the user picked. */
    protected void onImageUriSelected(Uri uri) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_IMAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            } else {
                Toast.makeText(this, R.string.screen_permission_denied, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            onImageUriSelected(data.getData());
        }
    }
}
