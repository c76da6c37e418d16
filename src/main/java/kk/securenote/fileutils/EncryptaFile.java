/*
 * Encrypts a file in place. It writes the ciphertext to a sibling file named "test1" plus the
 * original name, deletes the original, and renames the temp file back to the original path. It
 * uses a DES key from the password bytes, a fixed IV, and CBC mode with PKCS5 padding, the same
 * settings DecryptaFile uses to undo it. Exceptions are only printed.
 */
package kk.securenote.fileutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptaFile {

	Cipher ecipher;

	byte[] buf = new byte[1024];

	public EncryptaFile(File infile, String password) {
		try {
			String path = infile.getParent();
			String inPath = infile.toString();
			// For example, /notes/a.txt is encrypted into /notes/test1a.txt.
			String tempPath = path + "/" + "test1" + infile.getName();

			// Only the first 8 password bytes count; fewer than 8 throws, and the file is left
			// unchanged.
			DESKeySpec keySpec = new DESKeySpec(password.getBytes());
			SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
			SecretKey key = kf.generateSecret(keySpec);
			System.out.println("key = " + key);

			AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[] { (byte) 0x8E, 0x12, 0x39, (byte) 0x9C, 0x07, 0x72, 0x6F, 0x5A });

			ecipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

			InputStream in = new FileInputStream(inPath);
			OutputStream out = new FileOutputStream(tempPath);
			encrypt(in, out);

			File f = new File(tempPath);
			String newFile = infile.getParent() + "/" + infile.getName();
			// The plaintext original is deleted only after the encrypted copy has been fully
			// written.
			infile.delete();
			File f1 = new File(newFile);
			f.renameTo(f1);

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void encrypt(InputStream in, OutputStream out) throws IOException {
		// Closing the CipherOutputStream writes the final padded block; without the close in
		// finally, the last block would be lost.
		out = new CipherOutputStream(out, ecipher);
		try {
			int numRead = 0;
			while ((numRead = in.read(buf)) >= 0) {
				out.write(buf, 0, numRead);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
