/*
 * Binds the text translator screen: inflate builds activity_text_translator with no parent, and
 * bind resolves the source and target texts, input box, two language spinners, copy, share and
 * full-view buttons for each side, a progress bar, ad container and toolbar. Callers install
 * getRoot and reach each view through these final fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.materialspinner.MaterialSpinner;

import solmenia.app.translatez.R;

/** View binding of res/layout/activity_text_translator.xml. */
public final class ActivityTextTranslatorBinding {
    private final LinearLayout rootView;
    public final TextView sourceText;
    public final TextView targetText;
    public final EditText inputEditText;
    public final LinearLayout editActions;
    /**
     * Both spinners are MaterialSpinner views, so detect_spinner and translate_spinner must be
     * that class in the XML or the typed lookup throws ClassCastException.
     */
    public final MaterialSpinner detectSpinner;
    public final MaterialSpinner translateSpinner;
    /**
     * The source side uses the three _from_ ids and the target side the three _to_ ids, one copy,
     * share and full-view button each.
     */
    public final Button copyFromButton;
    public final Button shareFromButton;
    public final Button fullViewFromButton;
    public final Button copyToButton;
    public final Button shareToButton;
    public final Button fullViewToButton;
    public final ProgressBar progressBar;
    public final FrameLayout adContainer;
    public final Toolbar toolbar;

    private ActivityTextTranslatorBinding(View root) {
        rootView = (LinearLayout) root;
        sourceText = root.findViewById(R.id.source_text);
        targetText = root.findViewById(R.id.target_text);
        inputEditText = root.findViewById(R.id.input_edit_text);
        editActions = root.findViewById(R.id.edit_actions);
        detectSpinner = root.findViewById(R.id.detect_spinner);
        translateSpinner = root.findViewById(R.id.translate_spinner);
        copyFromButton = root.findViewById(R.id.copy_from_button);
        shareFromButton = root.findViewById(R.id.share_from_button);
        fullViewFromButton = root.findViewById(R.id.full_view_from_button);
        copyToButton = root.findViewById(R.id.copy_to_button);
        shareToButton = root.findViewById(R.id.share_to_button);
        fullViewToButton = root.findViewById(R.id.full_view_to_button);
        progressBar = root.findViewById(R.id.progress_bar);
        adContainer = root.findViewById(R.id.ad_container);
        toolbar = root.findViewById(R.id.toolbar);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * A null parent means the root's layout_ attributes create no LayoutParams here, so the
     * container it is added to sizes it.
     */
    public static ActivityTextTranslatorBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_text_translator, null, false));
    }

    public static ActivityTextTranslatorBinding bind(View root) {
        return new ActivityTextTranslatorBinding(root);
    }
}
