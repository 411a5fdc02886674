/*
 * A bottom sheet with one switch for the quick-open setting. The switch shows the current AppPrefs
 * value when created. Each toggle writes the preference and shows or cancels the notification to
 * match.
 */
package app.translate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.databinding.SwitchBottomSheetBinding;

import app.common.AppPrefs;
import app.common.NotificationHelper;

public class SwitchBottomSheetFragment extends BottomSheetDialogFragment implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SwitchBottomSheetBinding binding = SwitchBottomSheetBinding.inflate(inflater, container, false);

        // Ensure the switch is displayed based on the current state
        binding.quickOpenSwitch.setChecked(AppPrefs.isQuickOpenApp());
        // The checked state is set before the listener is attached, so this initial value does not
        // fire onCheckedChanged and re-post or cancel the notification.
        binding.quickOpenSwitch.setOnCheckedChangeListener(this);

        return binding.getRoot();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The preference is written before the notification changes; for example, turning the
        // switch on stores true and then shows the notification.
        if (isChecked) {
            AppPrefs.setQuickOpenApp(true);
            NotificationHelper.showNotification(getContext());
        } else {
            AppPrefs.setQuickOpenApp(false);
            NotificationHelper.cancelNotification(getContext());
        }
    }
}
