package utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * SHA-1 fingerprint of the app's signing certificate (the X-Android-Cert header value).
 */
public class SignatureUtils {
    /** Upper-case hex without separators, or "" when the package has no signature. */
    @SuppressWarnings("deprecation")
    public static String getSignature(PackageManager pm, String packageName) {
        try {
            // Only the first signer is used.
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            Signature signature = info.signatures[0];
            // SHA-1 gives 20 bytes, so the result is 40 hex characters.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Formatter treats a negative byte as unsigned and pads to two digits: -1 gives
                // "FF", 10 gives "0A".
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
