/*
 * Builds and shows the app's dialogs from one shared instance: a confirm dialog, a dialog around a
 * native ad, a single-choice language list and a colour swatch picker. The confirm, ad and choice
 * dialogs route button, key or cancel events to small private helpers, which dismiss the dialog
 * first and then pass the outcome to a callback that may be null. The single-choice dialog keeps
 * its pending pick in instance state, and that state is reset each time the dialog opens.
 */
package app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.ads.nativetemplates.TemplateView;

import solmenia.app.translatez.R;

public class DialogHelper {
    private static DialogHelper instance;
    /**
     * Pending pick of the single-choice dialog. Because the instance is shared, it belongs to
     * whichever such dialog was opened last.
     */
    private int selectedIndex = 0;

    private DialogHelper() {

    }

    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public void showConfirmDialog(Context context, String title, String message, String okButton, String cancelButton,
                                 DialogCallback listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so Back and taps outside do not close it; only a button press ends the
        // dialog and reaches the callback.
        builder.setCancelable(false);

        builder.setPositiveButton(
                okButton,
                ((dialog, id) -> {
                    handlePositiveClick(listener, dialog, id);
                }));
        // Passing null for the cancel label leaves only the OK button, so onNegative can never
        // fire from this dialog.
        if (cancelButton != null) {
            builder.setNegativeButton(
                    cancelButton,
                    ((dialog, id) -> {
                        handleNegativeClick(listener, dialog, id);
                    }));
        }

        builder.create().show();
    }

    /**
     * Used by the confirm dialog. It dismisses before the callback runs, and with a null listener
     * the button just closes the dialog.
     */
    private static void handlePositiveClick(DialogCallback listener, DialogInterface dialog, int id) {
        dialog.dismiss();
        if (listener != null) {
            listener.onPositive();
        }
    }

    private static void handleNegativeClick(DialogCallback listener, DialogInterface dialog, int id) {
        // cancel() rather than dismiss() also fires any cancel listener before the dialog goes
        // away.
        dialog.cancel();
        if (listener != null) {
            listener.onNegative();
        }
    }

    public void showNativeAdDialog(Context context, DialogCallback listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogView = inflater.inflate(R.layout.dialog_native_ad, null);
        builder.setView(dialogView);

        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        // Clears the window background so the inflated layout's own background shows instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TemplateView nativeAdView = dialogView.findViewById(R.id.native_ad_view);
        nativeAdView.setNativeAd(AdsManager.getInstance().getNativeAd());
        Button button = dialogView.findViewById(R.id.button_cancel);
        button.setOnClickListener((v) -> {
            handleCancelClick(dialog, listener, v);
        });

        Button okButton = dialogView.findViewById(R.id.button_ok);
        okButton.setOnClickListener((v) -> {
            handleOkClick(dialog, listener, v);
        });

        // Returning true consumes every key event, so only Back has an effect here: it dismisses
        // the dialog and reports onPositive, and the cancel listener below never sees it.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            handleKeyEvent(dialog, listener, dialog1, keyCode, event);
            return true;
        });
        // Reached when the dialog is cancelled other than by Back, which the key listener
        // consumes; it reports onNegative.
        dialog.setOnCancelListener((dialog1) -> {
            handleDismiss(dialog, listener, dialog1);
        });
        dialog.show();
    }

    private static void handleCancelClick(AlertDialog dialog, DialogCallback listener, View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onNegative();
        }
    }

    private static void handleOkClick(AlertDialog dialog, DialogCallback listener, View v) {
        dialog.dismiss();
        if (listener != null) {
            listener.onPositive();
        }
    }

    private static boolean handleKeyEvent(AlertDialog dialog, DialogCallback listener, DialogInterface dialog1, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            if (listener != null) {
                listener.onPositive();
            }
        }
        return true;
    }

    private static void handleDismiss(AlertDialog dialog, DialogCallback listener, DialogInterface dialog1) {
        dialog.dismiss();
        if (listener != null) {
            listener.onNegative();
        }
    }

    public void showSingleChoiceDialog(Context context, CharSequence[] languageNames, int initialIndex, ChoiceListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.title_select_language));

        // Reset here so that pressing OK without any tap reports the initial index. Opened with 2,
        // OK right away gives 2; tapping row 4 and then OK gives 4.
        selectedIndex = initialIndex;

        // Each tap only records the row; the dialog stays open until OK or Cancel is pressed.
        builder.setSingleChoiceItems(languageNames, initialIndex, (dialog, which) -> {
            setSelectedIndex(dialog, which);
        });

        builder.setPositiveButton(context.getString(R.string.ok_button), (dialog, which) -> {
            handleChoiceConfirm(listener, dialog, which);
        });

        builder.setNegativeButton(context.getString(R.string.cancel_button), (dialog, which) -> {
            handleChoiceCancel(dialog, which);
        });

        builder.create().show();
    }

    /** A row of colour swatches titled with the text; a tap closes it and reports the colour. */
    public void showColorPicker(Context context, String text, int currentColor, ColorListener listener) {
        int[] colors = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
        LinearLayout palette = new LinearLayout(context);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(text).setView(palette).create();
        for (int color : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            // The current colour stands out; the others are dimmed.
            swatch.setAlpha(color == currentColor ? 1f : 0.5f);
            swatch.setOnClickListener((v) -> {
                dialog.dismiss();
                listener.onColorSelected(color);
            });
            // Zero width with weight 1 splits the row into eight equal swatches, each 120 pixels
            // tall.
            palette.addView(swatch, new LinearLayout.LayoutParams(0, 120, 1f));
        }
        dialog.show();
    }

    private void setSelectedIndex(DialogInterface dialog, int which) {
        selectedIndex = which;
    }

    /**
     * Reports the stored pick rather than which, because for the OK button which is the button id,
     * not a row.
     */
    private void handleChoiceConfirm(ChoiceListener listener, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (listener != null) {
            listener.onChoiceSelected(selectedIndex);
        }
    }

    /**
     * Cancel reports nothing, and the stored pick stays as it is until the next dialog resets it.
     */
    private static void handleChoiceCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public interface DialogCallback {
        public void onPositive();

        public void onNegative();
    }

    public interface ChoiceListener {
        public void onChoiceSelected(int index);
    }

    public interface ColorListener {
        public void onColorSelected(int color);
    }
}
