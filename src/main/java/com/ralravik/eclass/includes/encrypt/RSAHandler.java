package com.ralravik.eclass.includes.encrypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Holds an RSA key pair for the login key exchange: the public half is sent to the school, which
 * answers with the AES key text encrypted by it (RSA/ECB/PKCS1Padding, Base64).
 */
public class RSAHandler
{
	private PublicKey publicKey;
	private PrivateKey privateKey;

	public RSAHandler()
	{
		try {
			KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
			keyPairGenerator.initialize(2048);
			KeyPair keyPair = keyPairGenerator.genKeyPair();
			publicKey = keyPair.getPublic();
			privateKey = keyPair.getPrivate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The key pair of the login key exchange, made by LoginActivity's start (BackgroundTask). */
	public RSAHandler(app.store.CompositeHandler keys)
	{
		publicKey = (PublicKey) keys.primary;
		privateKey = (PrivateKey) keys.secondary;
	}

	public String doDecrypt(String encryptedData)
	{
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedData, Base64.DEFAULT));
			return new String(decryptedBytes, StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
