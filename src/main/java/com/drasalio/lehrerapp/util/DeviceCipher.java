/*
 * encrypt produces the stored text and decrypt reverses it. Both rebuild the key through deviceKey
 * on every call, so they agree only while ANDROID_ID and the package name stay the same. encrypt
 * draws a fresh IV each time, so the same password gives different text on each call.
 */
package com.drasalio.lehrerapp.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the saved password with AES under a key derived from the device's ANDROID_ID and the
 * package name, so the stored text is of no use on another device. The text is Base64 of a
 * random IV followed by the cipher text.
 */
public final class DeviceCipher
{
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * AES block size, and also the length of the IV prefix that decrypt strips off.
     */
    private static final int IV_LENGTH = 16;


    private DeviceCipher()
    {
    }


    public static String encrypt(String plain, Context context) throws GeneralSecurityException, UnsupportedEncodingException
    {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, deviceKey(context), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole 16-byte blocks: a 10-byte UTF-8 password gives 16
        // bytes, the 16-byte IV makes 32, and Base64 turns that into 44 characters.
        byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));

        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }


    /**
     * An empty text, the preference's default, gives an empty password.
     */
    public static String decrypt(String stored, Context context) throws GeneralSecurityException, IOException
    {
        if (stored.isEmpty())
        {
            return "";
        }
        // Bytes 0 to 15 are the IV and the rest is the cipher text, the layout encrypt writes.
        byte[] data = Base64.decode(stored, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, deviceKey(context), new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
    }


    private static SecretKeySpec deviceKey(Context context) throws GeneralSecurityException, UnsupportedEncodingException
    {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((deviceId + context.getPackageName()).getBytes("UTF-8"));
        // Only the first 16 bytes of the 32-byte SHA-256 digest are kept, which gives an AES-128
        // key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
