/*
 * Reads and writes plain text on the system clipboard; each method fetches the ClipboardManager
 * anew and does nothing, or returns null, when the service or a clip is missing.
 */
package helpers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Plain-text access to the system clipboard.
 */
public class ClipboardHelper {
    private static ClipboardManager manager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static boolean hasText(Context context) {
        CharSequence text = getText(context);
        return text != null && text.length() > 0;
    }

    /** The first clip item as text, or null when the clipboard is empty. */
    public static CharSequence getText(Context context) {
        ClipboardManager clipboard = manager(context);
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // coerceToText turns a non-text item, such as a URI or an intent, into text, so hasText
        // can also be true for such clips.
        return clip.getItemAt(0).coerceToText(context);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = manager(context);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
