package security;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import logging.Logger;

/** Checks Google Play purchase signatures against the app's RSA public key. */
public class PurchaseSecurity {
    private static final String TAG = "PurchaseSecurity";

    /**
     * The app's Base64 (X.509) RSA public key from the Play Console. None is made for this build,
     * so it is empty and no purchase verifies.
     */
    private static final String BASE64_PUBLIC_KEY = "";

    public static String getBase64Key() {
        return BASE64_PUBLIC_KEY;
    }

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the key; an
     * empty or malformed key, data or signature gives false.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.warn(TAG, "Purchase verification failed: missing key, data or signature");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            Logger.warn(TAG, "Signature verification failed");
        } catch (Exception e) {
            Logger.warn(TAG, "Purchase verification failed: " + e);
        }
        return false;
    }
}
