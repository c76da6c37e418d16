/*
 * Encrypts and decrypts note files with DES in CBC mode with PKCS5 padding. Each method derives
 * the key from a string and uses the same fixed IV, so the encrypt methods' output can be read
 * back by the decrypt methods with the same key. The file-to-file methods write a sibling
 * temporary file whose name is the original prefixed with "test1", then delete the original and
 * rename the temporary file into its place. decryptReturnString and encryptStringToFile keep the
 * plaintext in memory instead. The public methods swallow exceptions; decryptReturnString returns
 * "" on failure.
 */
package kk.securenote.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CroptoUtils {


    /*Decrypt a file in place*/
    public static void decryptAFile(File file, String encryptionKey) {

        DESKeySpec keySpec;

        try {

            String path = file.getName();
            String decryptedPath = file.getParent() + "/test1" + path;
            String encryptedPath = file.toString();

            // DESKeySpec uses the first 8 bytes of the key string in the platform charset. A
            // shorter key throws, which ends in the catch block with the file untouched.
            keySpec = new DESKeySpec(encryptionKey.getBytes());
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

            // Must equal the IV used when encrypting, or the first block decrypts to different
            // bytes.
            byte[] iv = new byte[] { (byte) 0x8E, 0x12, 0x39, (byte) 0x9C,
                    0x07, 0x72, 0x6F, 0x5A };

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

            // Both streams are closed by decrypt's finally block, even when reading fails.
            decrypt(new FileInputStream(encryptedPath), new FileOutputStream(decryptedPath), cipher);

            File f2 = new File(file.getParent() + "/test1" + path);
            String fn2 = file.getParent() + "/" + file.getName();

            // The original is deleted before the rename, so between these two steps only the
            // "test1" file holds the content.
            file.delete();
            // fn2 is the original file's own path, so the decrypted copy takes over the original
            // name.
            f2.renameTo(new File(fn2));

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private static void decrypt(InputStream inFile, OutputStream outFile,
                                Cipher cipher) throws IOException {
        InputStream in = new CipherInputStream(inFile, cipher);
        try {


            byte[] buffer = new byte[1024];
            int bytesRead;
            // CipherInputStream returns -1 at the end, after finishing the cipher and stripping
            // the padding. All decrypted bytes reach outFile before the loop exits.
            while ((bytesRead = in.read(buffer)) >= 0) {
                outFile.write(buffer, 0, bytesRead);
            }
        } finally {
            outFile.close();
            in.close();
        }
    }

    /*Decrypt a file and return its content as a string*/
    public static String decryptReturnString(File file, String encryptionKey) {

        DESKeySpec keySpec;

        try {

            String encryptedPath = file.toString();

            keySpec = new DESKeySpec(encryptionKey.getBytes());
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

            byte[] iv = new byte[] { (byte) 0x8E, 0x12, 0x39, (byte) 0x9C,
                    0x07, 0x72, 0x6F, 0x5A };

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

            // The ByteArrayOutputStream gathers the plaintext in memory, so nothing decrypted is
            // written to storage.
            return decryptString(new FileInputStream(encryptedPath), new ByteArrayOutputStream(), cipher);

        } catch (Exception e) {
            Common.logI("DecryptRetunString",e.toString());
        }

        return "";
    }


	/*Decrypt a stream and return its content as a string*/
    private static String decryptString(InputStream inFile, OutputStream outFile,
                                        Cipher cipher) {


        try {

            byte[] buffer = new byte[1024];
            InputStream in = new CipherInputStream(inFile, cipher);
            int bytesRead;
            // Any exception while reading or closing the stream makes this method return "".
            while ((bytesRead = in.read(buffer)) >= 0) {
                outFile.write(buffer, 0, bytesRead);
            }
            outFile.close();
            in.close();

            // toString decodes with the platform default charset, which on Android is UTF-8. This
            // matches the UTF-8 bytes that encryptStringToFile encrypts, so text round-trips
            // unchanged.
            return outFile.toString();

        } catch (Exception e) {

        }

        return "";
    }

    /*Encrypt a file*/
    public static void encryptAFile(File file, String encryptionKey) {

        DESKeySpec keySpec;
        try {

            String path = file.getName();
            String encryptedPath = file.getParent() + "/test1" + path;
            String decryptedPath = file.toString();

            keySpec = new DESKeySpec(encryptionKey.getBytes());
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

            byte[] iv = new byte[] { (byte) 0x8E, 0x12, 0x39, (byte) 0x9C,0x07, 0x72, 0x6F, 0x5A };

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

            // Ciphertext goes to the "test1" sibling and is then swapped in by the same
            // delete-and-rename steps as in decryptAFile.
            encrypt(new FileInputStream(decryptedPath), new FileOutputStream(encryptedPath), cipher);


            File f2 = new File(file.getParent() + "/test1" + path);
            String fn2 = file.getParent() + "/" + file.getName();

            file.delete();
            f2.renameTo(new File(fn2));

        } catch (Exception e) {

        }
    }

    /*Encrypt a text into a file, so the plaintext is never written to the storage*/
    public static void encryptStringToFile(String content, File file, String encryptionKey) {

        try {

            // The temporary file sits in the same directory as the target, so the existing file
            // stays as it was until the final rename.
            String encryptedPath = file.getParent() + "/test1" + file.getName();

            DESKeySpec keySpec = new DESKeySpec(encryptionKey.getBytes());
            SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

            byte[] iv = new byte[] { (byte) 0x8E, 0x12, 0x39, (byte) 0x9C,0x07, 0x72, 0x6F, 0x5A };

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            // The text is encoded as UTF-8 before encryption, matching the decoding in
            // decryptString.
            encrypt(new ByteArrayInputStream(content.getBytes("UTF-8")), new FileOutputStream(encryptedPath), cipher);

            new File(encryptedPath).renameTo(file);

        } catch (Exception e) {

        }
    }

    private static void encrypt(InputStream inFile, OutputStream outFile,
                                Cipher cipher) throws IOException {


        // Closing this stream in the finally block finishes the cipher and writes the last padded
        // block; without the close, the file would lack that block.
        OutputStream out = new CipherOutputStream(outFile, cipher);
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = inFile.read(buffer)) >= 0) {
                out.write(buffer, 0, bytesRead);
            }
        } finally {
            out.close();
            inFile.close();
        }
    }


}
