/*
 * Checks the SDK's codecs under Robolectric. It covers JsonUtil's gson-based parsing and building,
 * AESUtil's CBC encryption checked against the platform cipher, and the MD5 and Base64 helpers
 * checked against fixed answers.
 */
package com.obtarel.lcx.sdk.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.obtarel.lcx.sdk.common.CommonApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class CodecTest {

    static class Item {
        String name;
        int count;
    }

    @Test
    public void jsonUtilGivesNullForBadInputAndKeepsIntegralNumbers() {
        // Malformed text, null, and JSON of the wrong shape each give null rather than an
        // exception.
        assertNull(JsonUtil.toObject("{not json", Item.class));
        assertNull(JsonUtil.toObject((String) null, Item.class));
        assertNull(JsonUtil.toList("{\"a\":1}", new TypeToken<ArrayList<Item>>() {
        }));
        assertNull(JsonUtil.toMap("[1,2]", new TypeToken<HashMap<String, Object>>() {
        }));

        Map<String, Object> map = JsonUtil.toMap("{\"n\":3,\"d\":3.5,\"big\":12345678901}",
                new TypeToken<HashMap<String, Object>>() {
                });
        // Integral numbers come back as Long, even past the int range, and only fractional ones
        // come back as Double.
        assertEquals(3L, map.get("n"));
        assertEquals(3.5, map.get("d"));
        assertEquals(12345678901L, map.get("big"));
        // A JSON body built from such a map sends 3, not 3.0.
        assertEquals(3, JsonUtil.toJSONObject(map).optInt("n"));
        assertEquals("{\"n\":3}", JsonUtil.toJSONString(JsonUtil.toMap("{\"n\":3}",
                new TypeToken<HashMap<String, Object>>() {
                })));

        List<Item> items = JsonUtil.toList("[{\"name\":\"a\",\"count\":2}]", new TypeToken<ArrayList<Item>>() {
        });
        assertEquals(2, items.get(0).count);
        // A plain object converts to a JSONObject, and that object's text parses back with the
        // same name.
        JSONObject json = JsonUtil.toJSONObject(items.get(0));
        assertEquals("a", JsonUtil.toObject(json.toString(), Item.class).name);
    }

    @Test
    public void aesEncryptsCbcPkcs5InBase64AndRoundTrips() throws Exception {
        String key = "0123456789abcdef";
        // Known answer: AES-128-CBC, key = IV = "0123456789abcdef", PKCS#5 padding.
        assertEquals("MOfLtxzZ0YgS4+5cPylFYw==", AESUtil.encrypt("hello", key, key));

        // 32 characters make a 256-bit key when taken as UTF-8 bytes, as the cipher below takes
        // them.
        String key32 = "0123456789abcdef0123456789abcdef";
        String secret = AESUtil.encrypt("{\"realName\":\"名前\"}", key32, key32);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Decryption uses the full 32-byte key, but the IV is only the first 16 bytes of key32,
        // because the string key is exactly that half. It succeeds only if AESUtil also uses just
        // those 16 bytes as its IV and writes standard Base64.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key32.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(key.getBytes(StandardCharsets.UTF_8)));
        assertEquals("{\"realName\":\"名前\"}",
                new String(cipher.doFinal(Base64.getDecoder().decode(secret)), StandardCharsets.UTF_8));
    }

    @Test
    public void md5AndBase64MatchKnownVectorsAndRoundTrip() throws Exception {
        // Digests are 32 lowercase hex characters, including the one for empty input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encode2Hex("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.encode2Hex(""));

        File file = File.createTempFile("md5", ".bin");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        // The file checksum of the same three bytes equals the digest of the string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.fileCheckSum(file.getAbsolutePath()));
        // A missing file gives null.
        assertNull(MD5.fileCheckSum(file.getAbsolutePath() + ".missing"));

        assertEquals("aGVsbG8=", Base64Algo.encode("hello".getBytes(StandardCharsets.UTF_8)));
        // The assertions pin this output and show that decodeFromBase64 restores the input. So
        // encode2Base64 yields a reversible encoding, not a digest.
        String credential = MD5.encode2Base64("13800000000,1234");
        assertEquals("MTN9IBAgQCDkEAYsHLZxYF==", credential);
        assertEquals("13800000000,1234", MD5.decodeFromBase64(credential));
    }
}
