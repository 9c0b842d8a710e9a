/*
 * Encrypts and decrypts small values with an RSA key pair kept in the Android key store under one
 * alias, using PKCS#1 padding. ensureKeyExists creates the pair once. On API 23 and newer it uses
 * KeyGenParameterSpec; on older versions it uses KeyPairGeneratorSpec with a self-signed
 * certificate. It has to run before encrypt, which reads the public key from the certificate under
 * that alias. encrypt splits its input into RSA-sized blocks and returns the joined ciphertext as
 * Base64, and decrypt reverses this block by block with the private key.
 */
package com.obtarel.lcx.sdk.internal;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.obtarel.lcx.sdk.common.CommonCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * 密钥库类，提供加解密方法。 使用一对非对称秘钥，加密使用公钥，解密使用私钥。
 * <ul>
 * <li>1. 使用 AndroidKeyStore 安全存储公私钥。
 * <li>2. 由于 RSA 加密算法限制，若加密内容长度超出秘钥长度，则要分段加密、解密。
 * </ul>
 */
@SuppressWarnings("WeakerAccess")
public final class KeyStoreCipher {

    /**
     * 秘钥库实例
     */
    public static KeyStoreCipher instance;

    /**
     * AndroidKeyStore 实例
     */
    public final KeyStore keyStore;

    public KeyStoreCipher() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Loading with null opens the device key store with no stream or password. The store must
        // be loaded before any alias, key or certificate lookup.
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
    }

    /**
     * 获取单例实例。
     *
     * @return 秘钥库实例。
     * @throws IOException io 异常。
     * @throws KeyStoreException 秘钥库异常。
     * @throws NoSuchAlgorithmException 不支持的算法。
     * @throws CertificateException 证书异常。
     */
    public static synchronized KeyStoreCipher getInstance()
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // The method is synchronized, so concurrent first calls build only one instance. If the
        // constructor throws, instance stays null and the next call tries again.
        if (instance == null) {
            instance = new KeyStoreCipher();
        }
        return instance;
    }

    /**
     * 保证密钥已经存在，若不存在则会生成一对非对称密钥，并保存到秘钥库。
     *
     * @throws InvalidAlgorithmParameterException 无效参数
     * @throws KeyStoreException                  保存到密钥库异常
     * @throws NoSuchProviderException            不支持的安全服务提供类
     * @throws NoSuchAlgorithmException           不支持的算法
     */
    public void ensureKeyExists() throws InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchProviderException, NoSuchAlgorithmException {
        // Nothing happens when the alias already exists, so repeated calls keep the same pair and
        // data encrypted earlier stays readable.
        if (!keyStore.containsAlias("lcxsdk_alias")) {
            KeyPairGenerator kpg;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                // The key may be used for both encryption and decryption, and only PKCS#1 padding
                // is allowed, which matches the transformation used in encrypt and decrypt.
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder("lcxsdk_alias",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                        .build();
                kpg.initialize(spec);
            } else {
                kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                Context context = CommonCapabilities.getInstance().getContext();
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The certificate is valid from now for 50 years. The older API needs a subject, a
                // serial number and a validity window for the self-signed certificate it creates.
                end.add(Calendar.YEAR, 50);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        // 公钥别名
                        .setAlias("lcxsdk_alias")
                        .setSubject(new X500Principal(String.format("CN=%s", "lcxsdk_alias")))
                        // 序列号
                        .setSerialNumber(BigInteger.valueOf(1000000L))
                        // 证书有效期
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                kpg.initialize(spec);
            }
            // Generating through the AndroidKeyStore provider stores the pair under the alias, so
            // the returned pair itself is not kept.
            kpg.generateKeyPair();
        }
    }

    /**
     * 保存数据，分段加密，通过 AndroidKeyStore 提取公钥。
     *
     * @param clearData 加密数据
     * @return 加密后的数据
     */
    public String encrypt(byte[] clearData) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, KeyStoreException, IllegalBlockSizeException, BadPaddingException,
            IOException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // When there is no certificate under the alias, null is passed as the key.
        cipher.init(Cipher.ENCRYPT_MODE, keyStore == null || keyStore.getCertificate("lcxsdk_alias") == null ? null :
                keyStore.getCertificate("lcxsdk_alias").getPublicKey());

        ByteArrayOutputStream passThroughStream = new ByteArrayOutputStream();
        int offset = 0;
        // 245 bytes is the largest PKCS#1 v1.5 input for a 256-byte (2048-bit) modulus, since
        // padding takes 11 bytes, and each block encrypts to 256 bytes. For 300 input bytes the
        // loop encrypts 245 bytes and then 55 bytes, which gives 512 bytes of ciphertext.
        int length = 245;
        // Empty input skips the loop and yields the Base64 form of zero bytes.
        while (offset < clearData.length) {
            if (clearData.length - offset < length) {
                length = clearData.length - offset;
            }
            byte[] out = cipher.doFinal(clearData, offset, length);
            passThroughStream.write(out);
            offset = offset + length;
        }
        // Base64.DEFAULT may insert line breaks. decrypt decodes with the same flag, so the stored
        // string round-trips.
        String result = Base64.encodeToString(passThroughStream.toByteArray(), Base64.DEFAULT);
        return result;
    }

    /**
     * 读取数据，分段解密，通过 AndroidKeyStore 提取私钥。
     * @param encrypted 解密数据
     * @return 解密后数据，私钥不存在时返回 null
     */
    public byte[] decrypt(String encrypted) throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] cipherData;

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Returns null instead of throwing when no private key is stored under the alias, for
        // example before ensureKeyExists has run.
        if (keyStore == null || keyStore.getKey("lcxsdk_alias", null) == null) {
            return null;
        }
        cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey("lcxsdk_alias", null));

        ByteArrayOutputStream passThroughStream = new ByteArrayOutputStream();
        cipherData = Base64.decode(encrypted, Base64.DEFAULT);
        int offset = 0;
        // Ciphertext is read in 256-byte blocks, the size each encrypt block produces. A 512-byte
        // ciphertext therefore decrypts as two blocks whose plain parts are joined in order.
        int length = 256;

        while (offset < cipherData.length) {
            if (cipherData.length - offset < length) {
                length = cipherData.length - offset;
            }
            passThroughStream.write(cipher.doFinal(cipherData, offset, length));
            offset = offset + length;
        }

        return passThroughStream.toByteArray();
    }

}
