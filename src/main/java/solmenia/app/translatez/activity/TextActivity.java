/*
 * Shows text passed in the intent on a full screen, with an optional title, and offers copy and
 * share from the toolbar menu.
 */
package solmenia.app.translatez.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import databinding.ActivityTextBinding;

import solmenia.app.translatez.R;

import helpers.ClipboardHelper;

public class TextActivity extends BaseActivity {

    private ActivityTextBinding binding;

    /**
     * Reads the text and title extras. A missing title keeps the activity's default title, while a
     * missing text sets a null text.
     */
    private void showResultText() {
        String text = getIntent().getStringExtra("text_result_extra");
        binding.resultText.setText(text);

        String title = getIntent().getStringExtra("text_title_extra");
        if (title != null)
            this.setTitle(title);
    }

    /* Lifecycle */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityTextBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        adContainer = binding.adContainer;

        /* Action toolbar */
        setSupportActionBar(binding.toolbar);
        // getSupportActionBar() returns the toolbar installed by setSupportActionBar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        showResultText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_item_text, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();

        // Up finishes the screen and consumes the event. Share and copy act on the trimmed text,
        // then fall through to the superclass, whose return value is passed back.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        else if (itemId == R.id.action_share) {
            shareText(binding.resultText.getText().toString().trim());
        }
        else if (itemId == R.id.action_copy) {
            ClipboardHelper.copyText(getApplicationContext(), binding.resultText.getText().toString().trim());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
