/*
 * Decrypts a whole file into memory in the constructor and keeps the text for getOutput. The key
 * is a DES key built from the password's bytes, and the cipher runs DES in CBC mode with PKCS5
 * padding and a fixed IV. Any failure during setup is logged and leaves output null.
 */
package kk.securenote.fileutils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DecryptReturnString {
    Cipher dcipher;
    String output = null;
    /**
     * The read buffer moves at most 1024 bytes per loop pass.
     */
    byte[] buf = new byte[1024];

    public DecryptReturnString(File infile, String password) {
        try {
            String inPath = infile.toString();

            // DESKeySpec uses only the first 8 bytes of the password. A password shorter than 8
            // bytes throws here, so output stays null.
            DESKeySpec keySpec = new DESKeySpec(password.getBytes());
            SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
            SecretKey key = kf.generateSecret(keySpec);
            System.out.println("key = " + key);

            // Decryption works only if these IV bytes are the same ones used to encrypt;
            // EncryptaFile holds the same array.
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[] { (byte) 0x8E, 0x12, 0x39, (byte) 0x9C, 0x07, 0x72, 0x6F, 0x5A });

            dcipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

            InputStream in = new FileInputStream(inPath);
            OutputStream out = new ByteArrayOutputStream();
            output = decrypt(in, out);
        } catch (Exception e) {
            Log.i("DecryptRetunString", e.toString());
        }
    }

    /**
     * Streams the bytes through the cipher until EOF and returns them as a String. On an
     * IOException it prints the error and returns an empty string, unlike the null left by a
     * failure in the constructor.
     */
    public String decrypt(InputStream in, OutputStream out) {
        try {
            in = new CipherInputStream(in, dcipher);
            int numRead = 0;
            while ((numRead = in.read(buf)) >= 0) {
                out.write(buf, 0, numRead);
            }
            out.close();
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            return out.toString();
        } catch (IOException e) {
            System.out.println(e);
        } finally {
            try {
                // Closing the CipherInputStream also closes the file stream it wraps.
                in.close();
            } catch (IOException e) {
                System.out.println(e);
            }
        }
        return "";
    }

    public String getOutput() {
        return output;
    }
}
