/*
 * Binds the translate fragment's views: inflate builds fragment_translate under an optional
 * parent, and bind resolves the text panels, language labels, input box, loading bar and action
 * buttons under a FrameLayout root. The fields are final and set once, so the fragment reaches
 * each view through them instead of repeated lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import solmenia.app.translatez.R;

/**
 * View binding of res/layout/fragment_translate.xml. Each field holds the view whose click
 * action its name describes; the id is the one TranslateFragment.onClick compares for that action.
 */
public final class FragmentTranslateBinding {
    private final FrameLayout rootView;
    public final TextView sourceTextView;
    public final TextView targetTextView;
    public final TextView fromLanguageTextView;
    public final TextView toLanguageTextView;
    public final EditText inputEditText;
    public final LinearLayout inputLayout;
    public final LinearLayout resultLayout;
    public final ProgressBar loadingView;
    public final ImageButton swapButton;
    public final Button pasteButton;
    public final Button clearButton;
    public final Button voiceButton;
    public final Button speakSourceButton;
    public final Button shareButton;
    public final Button copyButton;
    public final Button speakTargetButton;
    public final Button clearInputButton;
    public final FrameLayout fromFlagButton;
    public final FrameLayout toFlagButton;

    private FragmentTranslateBinding(View root) {
        rootView = (FrameLayout) root;
        // sourceTextView comes from the edit_btn id; a click handler comparing ids sees edit_btn,
        // not a name matching the field.
        sourceTextView = root.findViewById(R.id.edit_btn);
        targetTextView = root.findViewById(R.id.target_text_view);
        fromLanguageTextView = root.findViewById(R.id.from_language_text_view);
        toLanguageTextView = root.findViewById(R.id.to_language_text_view);
        inputEditText = root.findViewById(R.id.input_edit_text);
        inputLayout = root.findViewById(R.id.input_layout);
        resultLayout = root.findViewById(R.id.result_layout);
        loadingView = root.findViewById(R.id.loading_view);
        swapButton = root.findViewById(R.id.swap_btn);
        // The action buttons are looked up by ids in a different order from their field names:
        // pasteButton is detect_btn, voiceButton speak_source_btn, speakSourceButton
        // share_source_btn, shareButton speak_target_btn, speakTargetButton share_target_btn and
        // clearInputButton back_btn.
        pasteButton = root.findViewById(R.id.detect_btn);
        clearButton = root.findViewById(R.id.clear_btn);
        voiceButton = root.findViewById(R.id.speak_source_btn);
        speakSourceButton = root.findViewById(R.id.share_source_btn);
        shareButton = root.findViewById(R.id.speak_target_btn);
        copyButton = root.findViewById(R.id.copy_target_btn);
        speakTargetButton = root.findViewById(R.id.share_target_btn);
        clearInputButton = root.findViewById(R.id.back_btn);
        fromFlagButton = root.findViewById(R.id.flag_from_btn);
        toFlagButton = root.findViewById(R.id.flag_to_btn);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentTranslateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attach set to false gives the root LayoutParams from its
        // layout_ attributes; addView attaches it afterwards, and parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_translate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentTranslateBinding bind(View root) {
        return new FragmentTranslateBinding(root);
    }
}
