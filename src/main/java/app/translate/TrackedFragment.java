package app.translate;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import solmenia.app.translatez.application.MainApplication;

/**
 * Base for fragments that log an event named after their concrete class, so each subclass is
 * reported under its own simple name.
 */
public class TrackedFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.logPrefixedEvent("afocreate_" + getClass().getSimpleName(), 1.f);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This logs the same "afocreate_" event as onCreate, so the two callbacks cannot be told apart
        // by event name.
        MainApplication.logPrefixedEvent("afocreate_" + getClass().getSimpleName(), 1.f);
    }
}
