/*
 * Holds typed references to the views of the translate layout, found once by id so callers need no
 * findViewById of their own. inflate builds the view tree and optionally attaches it, then hands
 * the root to bind, whose private constructor looks up every field; getRoot returns that root for
 * the caller to install.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import solmenia.app.translatez.R;

/**
 * View binding of res/layout/translate.xml. Each field holds the view whose click action its name
 * describes; the id is the one TranslateFragment2.onClick compares for that action. The language
 * containers carry the ids fromLangLabel/toLangLabel, the labels inside them their own ids.
 */
public final class TranslateBinding {
    private final FrameLayout rootView;
    public final TextView fromTextView;
    public final TextView toTextView;
    public final TextView fromLangLabel;
    public final TextView toLangLabel;
    public final LinearLayout fromLangContainer;
    public final LinearLayout toLangContainer;
    public final ImageButton fromCopyButton;
    public final ImageButton toCopyButton;
    public final ImageButton fromSpeakButton;
    public final ImageButton toSpeakButton;
    public final AVLoadingIndicatorView fromLoadingIndicator;
    public final AVLoadingIndicatorView toLoadingIndicator;
    public final EditText inputEditText;
    public final LinearLayout inputContainer;
    public final Button clearInputButton;
    public final Button fromMicButton;
    public final Button toMicButton;

    /**
     * Each lookup returns null when the id is absent from the inflated tree, and a view of a
     * different class than the field's type raises ClassCastException on assignment; the root
     * itself must be a FrameLayout.
     */
    private TranslateBinding(View root) {
        rootView = (FrameLayout) root;
        fromTextView = root.findViewById(R.id.source_input_mic);
        toTextView = root.findViewById(R.id.target_input_mic);
        fromLangLabel = root.findViewById(R.id.from_lang_label);
        toLangLabel = root.findViewById(R.id.to_lang_label);
        fromLangContainer = root.findViewById(R.id.fromLangLabel);
        toLangContainer = root.findViewById(R.id.toLangLabel);
        // The copy buttons are found by the source_clear and target_clear ids and the speak
        // buttons by source_copy and target_copy, so code matching clicks by id must use these ids
        // rather than the field names.
        fromCopyButton = root.findViewById(R.id.source_clear);
        toCopyButton = root.findViewById(R.id.target_clear);
        fromSpeakButton = root.findViewById(R.id.source_copy);
        toSpeakButton = root.findViewById(R.id.target_copy);
        fromLoadingIndicator = root.findViewById(R.id.from_loading_indicator);
        toLoadingIndicator = root.findViewById(R.id.to_loading_indicator);
        inputEditText = root.findViewById(R.id.input_edit_text);
        inputContainer = root.findViewById(R.id.input_container);
        clearInputButton = root.findViewById(R.id.btn_clear_input);
        // Likewise the mic buttons are found by interface_nav_button and fromInterfaceButton.
        fromMicButton = root.findViewById(R.id.interface_nav_button);
        toMicButton = root.findViewById(R.id.fromInterfaceButton);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static TranslateBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent with attach set to false lets the parent build LayoutParams
        // from the XML root's layout_ attributes, and addView then attaches it; parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.translate, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TranslateBinding bind(View root) {
        return new TranslateBinding(root);
    }
}
