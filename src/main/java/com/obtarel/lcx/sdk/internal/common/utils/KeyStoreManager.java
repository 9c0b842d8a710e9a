/*
 * Keeps one RSA key pair in the Android Keystore under a fixed alias and uses it to encrypt bytes
 * into a Base64 string and to decrypt that string back. A lazily created singleton loads the
 * keystore once. init generates the key pair on a background task; createKeyPair can also be
 * called directly and does nothing if the alias already exists. encrypt uses the public key from
 * the alias's certificate and decrypt uses the private key, both working in PKCS#1 v1.5 chunks so
 * inputs longer than one RSA block are handled.
 */
package com.obtarel.lcx.sdk.internal.common.utils;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.obtarel.lcx.sdk.common.CommonCapabilities;
import com.obtarel.lcx.sdk.common.LCXLog;
import com.obtarel.lcx.sdk.common.libs.http.LCXAsyncTask;
import com.obtarel.lcx.sdk.common.libs.http.LCXTaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public final class KeyStoreManager {
    private static final int KEY_LENGTH = 2048;
    private static final String CIPHER_ALGORITHM = "RSA/ECB/PKCS1Padding";
    private static final String KEY_STORE_ALIAS = "lcxsdk_alias";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private final KeyStore keyStore;

    private static KeyStoreManager instance;
    /**
     * synchronized so that concurrent first calls build only one instance; if the constructor
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized KeyStoreManager getInstance() throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        if (instance == null) {
            instance = new KeyStoreManager();
        }
        return instance;
    }

    private KeyStoreManager() throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
    }

    public void init() {
        // Returns before the key pair exists, and failures are only logged. If encrypt or decrypt
        // runs too early, or after a failure, it finds no key under the alias.
        LCXTaskExecutor.execute(new LCXAsyncTask<Object>() {
            @Override
            protected Object doInBackground() {
                try {
                    createKeyPair();
                } catch (Exception e) {
                    LCXLog.e(e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) { }
        });
    }

    public void createKeyPair() throws Exception {
        // Generation is skipped when the alias is present, so repeated calls keep the existing key
        // and data already encrypted with it stays decryptable.
        if (!keyStore.containsAlias(KEY_STORE_ALIAS)) {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);

            // API 23 and later describe the key with KeyGenParameterSpec, allowing encryption and
            // decryption with PKCS#1 padding. Older releases use the deprecated
            // KeyPairGeneratorSpec, which needs a Context and a self-signed certificate subject,
            // serial number and validity window, here fifty years from now.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        KEY_STORE_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build();

                keyPairGenerator.initialize(spec);
            } else {
                Context context = CommonCapabilities.getInstance().getContext();
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 50);

                @SuppressWarnings("deprecation")
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(KEY_STORE_ALIAS)
                        .setSubject(new X500Principal(String.format("CN=%s", KEY_STORE_ALIAS)))
                        .setSerialNumber(BigInteger.valueOf(1000000))
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                keyPairGenerator.initialize(spec);
            }
            keyPairGenerator.generateKeyPair();
        }
    }

    public String encrypt(byte[] decrypted) throws
            NoSuchPaddingException,
            NoSuchAlgorithmException,
            KeyStoreException,
            BadPaddingException,
            IllegalBlockSizeException,
            IOException,
            InvalidKeyException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int index = 0;
        // 245 bytes is the largest plaintext that PKCS#1 v1.5 padding allows for a 256-byte
        // modulus: 256 minus 11 bytes of padding. For a 500-byte input the loop encrypts 245, 245
        // and 10 bytes, giving three 256-byte blocks, or 768 bytes before Base64.
        int blockSize = 245;
        while (index < decrypted.length) {
            int length = blockSize;
            if (decrypted.length - index < length) {
                length = decrypted.length - index;
            }
            stream.write(cipher.doFinal(decrypted, index, length));
            index += blockSize;
        }
        // Base64.DEFAULT breaks long output into lines; decrypt decodes with the same flag, which
        // accepts them.
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    public byte[] decrypt(String encrypted) throws
            NoSuchPaddingException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException,
            KeyStoreException,
            InvalidKeyException,
            BadPaddingException,
            IllegalBlockSizeException,
            IOException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        // Returns null instead of throwing when no private key is stored under the alias.
        if (getPrivateKey() == null) {
            return null;
        }
        cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());

        byte[] encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);

        int index = 0;
        // Each ciphertext block is one modulus long, so the decoded bytes are split into 256-byte
        // blocks that mirror the chunks written by encrypt.
        int blockSize = 256;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        while (index < encryptedBytes.length) {
            int length = blockSize;
            if (encryptedBytes.length - index < length) {
                length = encryptedBytes.length - index;
            }
            stream.write(cipher.doFinal(encryptedBytes, index, length));
            index += blockSize;
        }
        return stream.toByteArray();
    }

    private PublicKey getPublicKey() throws KeyStoreException {
        // Null when the alias has no certificate, for example before createKeyPair has run.
        return keyStore != null &&
                keyStore.getCertificate(KEY_STORE_ALIAS) != null ?
                keyStore.getCertificate(KEY_STORE_ALIAS).getPublicKey() :
                null;
    }

    private Key getPrivateKey() throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        if (keyStore == null) { return null; }
        return keyStore.getKey(KEY_STORE_ALIAS, null);
    }
}
