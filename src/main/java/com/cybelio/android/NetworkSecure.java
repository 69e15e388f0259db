package com.cybelio.android;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts requests for the server: RSA to the server's public key for the header block, and AES
 * with the owner's secret key (preference "Y") for the body and the replies.
 */
class NetworkSecure {
    private static final String TAG = "NetworkSecure";
    /**
     * Global setting holding the server's RSA public key, base64 encoded; the default is the key
     * in Configuration.
     */
    static final String SETTING_SERVER_PUBLIC_KEY = "server_public_key";

    private Context context;

    NetworkSecure(Context context) {
        this.context = context;
    }

    /**
     * Makes a new AES secret key for the current owner and stores it base64 encoded under "Y".
     */
    void generateKeys() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(Configuration.VALUE_CIPHER_MODE);
            keyGenerator.init(Configuration.VALUE_CIPHER_SIZE);
            Preferences.putString(context, Configuration.TOKEN_SECRET_KEY64,
                    Base64.encodeToString(keyGenerator.generateKey().getEncoded(), Base64.NO_WRAP));
        } catch (Exception e) {
            Log.e(TAG, "generateKeys error: " + e);
        }
    }

    byte[] getSecretKey64InBytes() {
        return Preferences.getString(context, Configuration.TOKEN_SECRET_KEY64, "").getBytes();
    }

    byte[] EncryptRSAInBytes(String message) throws Exception {
        String publicKey64 = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SETTING_SERVER_PUBLIC_KEY, Configuration.VALUE_GTM_SERVER_PUBLIC_KEY);
        PublicKey publicKey = KeyFactory.getInstance(Configuration.VALUE_SECURE_RSA)
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey64, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance(Configuration.VALUE_SECURE_RSA_PARAMS);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(message.getBytes());
    }

    byte[] EncryptAESInBytes(String message) throws Exception {
        return getAESCipher(Cipher.ENCRYPT_MODE).doFinal(message.getBytes());
    }

    /**
     * Returns null when the data can't be decrypted with the owner's key.
     */
    byte[] DecryptAESInBytes(byte[] data) {
        try {
            return getAESCipher(Cipher.DECRYPT_MODE).doFinal(data);
        } catch (Exception e) {
            Log.e(TAG, "DecryptAESInBytes error: " + e);
            return null;
        }
    }

    private Cipher getAESCipher(int mode) throws Exception {
        byte[] secretKey = Base64.decode(getSecretKey64InBytes(), Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(Configuration.VALUE_CIPHER_PARAMS);
        cipher.init(mode, new SecretKeySpec(secretKey, Configuration.VALUE_CIPHER_MODE),
                new IvParameterSpec(Base64.decode(Configuration.VALUE_IV, Base64.NO_WRAP)));
        return cipher;
    }
}
