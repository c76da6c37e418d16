/*
 * Decrypts a file in place. It writes the plaintext to a sibling file named "test1" plus the
 * original name, deletes the original, and renames the temp file to the original path. The key
 * derivation, IV and cipher mode match EncryptaFile, so it reverses that class's output.
 * Exceptions are only printed.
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
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DecryptaFile {

	Cipher dcipher;
	byte[] buf = new byte[1024];

	public DecryptaFile(File infile, String password) {
		try {
			String path = infile.getParent();
			String inPath = infile.toString();
			// For example, /notes/a.txt decrypts into /notes/test1a.txt.
			String tempPath = path + "/" + "test1" + infile.getName();

			DESKeySpec keySpec = new DESKeySpec(password.getBytes());
			SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
			SecretKey key = kf.generateSecret(keySpec);
			System.out.println("key = " + key);

			AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[] { (byte) 0x8E, 0x12, 0x39, (byte) 0x9C, 0x07, 0x72, 0x6F, 0x5A });

			dcipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);

			InputStream in = new FileInputStream(inPath);
			OutputStream out = new FileOutputStream(tempPath);
			decrypt(in, out);

			File f = new File(tempPath);
			// Rebuilds the input file's own path, so the result replaces the original name.
			String newFile = infile.getParent() + "/" + infile.getName();
			// The original is deleted before the temp file takes its name.
			infile.delete();
			File f1 = new File(newFile);
			f.renameTo(f1);

		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Both streams are closed even if a read fails, and out is closed first.
	 */
	public void decrypt(InputStream in, OutputStream out) throws IOException {
		in = new CipherInputStream(in, dcipher);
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
