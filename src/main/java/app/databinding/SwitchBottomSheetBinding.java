/*
 * Inflates switch_bottom_sheet.xml and exposes its quick-open switch by id. The layout root must
 * be a FrameLayout for the constructor's cast.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;

import solmenia.app.translatez.R;

/** View binding of res/layout/switch_bottom_sheet.xml. */
public final class SwitchBottomSheetBinding {
    private final FrameLayout rootView;
    public final SwitchMaterial quickOpenSwitch;

    private SwitchBottomSheetBinding(View root) {
        rootView = (FrameLayout) root;
        quickOpenSwitch = root.findViewById(R.id.quick_open_switch);
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static SwitchBottomSheetBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates against the parent for its layout params and attaches only on request, so
        // parent must not be null when attachToParent is true.
        View root = inflater.inflate(R.layout.switch_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SwitchBottomSheetBinding bind(View root) {
        return new SwitchBottomSheetBinding(root);
    }
}
