/*
 * Computes a file's MD5 as lowercase hex, for comparison with the server's value in the update
 * service.
 */
package com.example.updatelibrary;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Helper {

    /**
     * 文件的MD5（32位小写十六进制），读取失败时为null
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            // Streams the file in 8 KB chunks so large APKs are never loaded whole; the loop ends
            // when read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking turns the signed byte into 0–255 so negatives format as two hex digits
                // (byte -1 becomes "ff"); 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
