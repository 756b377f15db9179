/*
 * Wraps the platform FingerprintManager and an AndroidKeyStore AES key so that a successful touch
 * can encrypt a given text or decrypt the stored one. The code expects this order: createKey makes
 * the key, initCipher prepares the cipher field from it, and authenticate starts listening with a
 * CryptoObject. The platform then calls back one of the AuthenticationCallback methods. Every
 * outcome, including setup failures, reaches the single listener as an AccountViewModel with a
 * FingerprintResultType, so listener, mode and plaintext must be set before these calls.
 */
package com.banking.fingerprint;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.banking.utils.AppPrefs;
import com.banking.utils.AppUtils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class FingerprintHelper
        extends android.hardware.fingerprint.FingerprintManager.AuthenticationCallback {
    @TargetApi(23)
    public static interface FingerprintListener {
        public abstract void onAuthResult(AccountViewModel params);
    }

    private static FingerprintHelper instance;
    /**
     * Alias of the keystore entry; createKey and initCipher both rely on it naming the same key.
     */
    private final String keyName = "my_fp_key";
    public FingerprintListener listener;
    /**
     * Holds Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. onAuthenticationSucceeded branches on it
     * and sends nothing for any other value.
     */
    public int mode;
    /**
     * Turned into bytes with the platform default charset and encrypted on success in encrypt
     * mode.
     */
    public String plaintext;
    /**
     * Fixed at construction; authenticate does not start when it is false.
     */
    private boolean available;

    public Cipher cipher;
    public android.hardware.fingerprint.FingerprintManager.CryptoObject cryptoObject;
    private CancellationSignal cancellationSignal;
    private FingerprintManager fingerprintManager;

    private KeyGenerator keyGenerator;
    private KeyStore keyStore;
    private KeyguardManager keyguardManager;
    private final String tag = "FingerPrintHelper";

    /**
     * checkAvailability runs once, so the managers and keystore are looked up only when the
     * singleton is first built.
     */
    private FingerprintHelper() {
        available = false;
        available = checkAvailability();
    }

    public static synchronized FingerprintHelper getInstance() {
        if (instance == null) {
            instance = new FingerprintHelper();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkAvailability() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintManager = AppUtils.getContext()
                        .getSystemService(FingerprintManager.class);
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyguardManager = AppUtils.getContext()
                        .getSystemService(KeyguardManager.class);
            }
        } catch (KeyStoreException e) {

            e.getMessage();
            AppUtils.vibrateOnError();

        } catch (Exception e) {

            e.getMessage();
            AppUtils.vibrateOnError();
        }

        return fingerprintManager != null && keyStore != null && keyguardManager != null;
    }

    @TargetApi(23)
    public final boolean createKey() {
        boolean success = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                keyGenerator = javax.crypto.KeyGenerator
                        .getInstance("AES", "AndroidKeyStore");
                keyStore.load(null);
                KeyGenParameterSpec keyspec = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT
                        | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();

                keyGenerator.init(keyspec);
                keyGenerator.generateKey();
                success = true;
            } catch (
                    NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException | CertificateException |
                            IOException exc) {
                listener.onAuthResult(
                        new AccountViewModel(null, null, null, FingerprintResultType.SYSTEM_ERROR, null,
                                -1));
            } catch (Exception e) {
                listener.onAuthResult(
                        new AccountViewModel(null, null, null, FingerprintResultType.SYSTEM_ERROR, null,
                                -1));
            }
        }

        return success;
    }

    @TargetApi(23)
    public final boolean initCipher(int mode, byte[] ivBytes) {
        boolean b = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                cipher = javax.crypto.Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);


                keyStore.load(null);
                SecretKey key = (SecretKey) keyStore.getKey(keyName, null);

                if (mode == Cipher.ENCRYPT_MODE) {
                    cipher.init(mode, key);
                } else {

                    cipher.init(mode, key, new IvParameterSpec(ivBytes));
                }

                b = true;
            } catch (KeyPermanentlyInvalidatedException e) {

                listener.onAuthResult(
                        new AccountViewModel(null, null, null,
                                FingerprintResultType.AUTHENTICATION_KEY_INVALIDATED,
                                null, -1));
                b = false;
            } catch (
                    KeyStoreException | CertificateException | UnrecoverableKeyException | IOException |
                            NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                            InvalidAlgorithmParameterException exc) {

                listener.onAuthResult(
                        new AccountViewModel(null, null, null,
                                FingerprintResultType.AUTHENTICATION_KEY_INVALIDATED,
                                null, -1));
                b = false;
            } catch (Exception e) {
                e.getMessage();
                AppUtils.vibrateOnError();
                listener.onAuthResult(
                        new AccountViewModel(null, null, null, FingerprintResultType.SYSTEM_ERROR, null,
                                -1));
            }
        }

        return b;
    }

    /**
     * Starts listening only when the helper is available and a sensor with enrolled fingerprints
     * exists; otherwise it returns without calling the listener. A null handler is passed, so the
     * platform delivers callbacks on the main thread.
     */
    public final void authenticate(FingerprintManager.CryptoObject crypto) {
        boolean b = false;

        if (available && fingerprintManager != null && hasHardware()
                && hasEnrolledFingerprints()) {
            b = true;
        }

        if (b) {
            // A fresh signal for each attempt lets cancelAuthentication stop exactly this attempt.
            cancellationSignal = new CancellationSignal();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager != null) {
                    fingerprintManager.authenticate(crypto, cancellationSignal, 0, this, null);
                }
            } catch (IllegalArgumentException e) {

                listener.onAuthResult(
                        new AccountViewModel(null, null, null, FingerprintResultType.SYSTEM_ERROR, null,
                                -1));
            } catch (IllegalStateException e) {

                listener.onAuthResult(
                        new AccountViewModel(null, null, null, FingerprintResultType.SYSTEM_ERROR, null,
                                -1));
            }
        }

    }

    /**
     * Calls after the first do nothing, because the signal is cleared once it has been cancelled.
     */
    public final void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errorString) {

        // Error and help results carry the platform's code and text; the other results use -1 and
        // no text.
        listener.onAuthResult(new AccountViewModel(null, null, null,
                FingerprintResultType.AUTHENTICATION_ERROR, errorString.toString(), errorCode));
    }

    @Override
    public final void onAuthenticationHelp(int helpCode, CharSequence helpString) {

        listener.onAuthResult(new AccountViewModel(null, null, null,
                FingerprintResultType.AUTHENTICATION_HELP, helpString.toString(), helpCode));
    }

    @Override
    public final void onAuthenticationFailed() {

        listener.onAuthResult(new AccountViewModel(null, null, null,
                FingerprintResultType.AUTHENTICATION_FAILED, null, -1));
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Listening stops first so no further callbacks arrive for this attempt.
        cancelAuthentication();
        try {
            String fingerprintCipherValue;
            String ivParameterValue;
            // Encrypt mode returns the Base64 cipher text and IV as
            // AUTHENTICATION_PARTIAL_SUCCESS. Decrypt mode decodes fp_en from prefs and returns
            // the recovered text as VERIFICATION_SUCCESS. Any exception, such as a wrong IV or a
            // missing pref, becomes SYSTEM_ERROR.
            if (mode == Cipher.ENCRYPT_MODE) {

                byte[] plaintextBytes = plaintext.getBytes();
                byte[] encrypted = cipher.doFinal(plaintextBytes);
                byte[] iv = cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV();
                fingerprintCipherValue = Base64.encodeToString(encrypted, Base64.DEFAULT);
                ivParameterValue = Base64.encodeToString(iv, Base64.DEFAULT);

                listener.onAuthResult(new AccountViewModel(fingerprintCipherValue, null,
                        ivParameterValue,
                        FingerprintResultType.AUTHENTICATION_PARTIAL_SUCCESS, null, -1));

            } else if (mode == Cipher.DECRYPT_MODE) {
                byte[] encodedData = AppPrefs.getString("fp_en").getBytes();
                byte[] decodedData = Base64.decode(encodedData, Base64.DEFAULT);
                byte[] decrypted = cipher.doFinal(decodedData);

                listener.onAuthResult(new AccountViewModel(null, new String(decrypted), null,
                        FingerprintResultType.VERIFICATION_SUCCESS, null, -1));

            }
        } catch (Exception e) {
            listener.onAuthResult(new AccountViewModel(null, null, null,
                    FingerprintResultType.SYSTEM_ERROR, null, -1));
        }
    }

    /**
     * Both checks return false below API 23 or when no manager was obtained.
     */
    public final boolean hasHardware() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    public final boolean hasEnrolledFingerprints() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

}
