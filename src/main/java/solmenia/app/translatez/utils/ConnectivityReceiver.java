package solmenia.app.translatez.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import events.EventBus;
import solmenia.app.translatez.application.MainApplication;

/**
 * Receives CONNECTIVITY_ACTION and tells the screens registered on events.EventBus. Apps aimed at
 * Android 7+ get this broadcast only through a receiver registered at run time: see register().
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /** Registers a receiver on the application; MainApplication does this once at start. */
    public static void register(Context context) {
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // From API 33 registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED still gets
        // system broadcasts such as this one, but not broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /** True when the app's active network is connected. */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active; a missing manager is treated
        // the same way, as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read, so the event says only that something changed; isConnected()
        // gives the current state.
        EventBus.getInstance().postConnectivityChanged();
    }
}
