/*
 * Derives an AES key from a passphrase and uses it to turn a plain request string into a JSON
 * object holding Base64 ciphertext, and to turn an encrypted JSON response back into a JSONObject.
 * setAESKey, called directly or through the one-argument constructor, has to run before EncodeInfo
 * or DecodeInfo, since both read the shared key field. Decoding takes the ciphertext text from
 * Jsonparser.parseJsonEncrypted, then Base64-decodes it, decrypts it and parses the plaintext as
 * JSON.
 */
package com.ralravik.eclass.includes.encrypt;

import android.util.Base64;

import com.ralravik.eclass.includes.GlobalFunction;
import com.ralravik.eclass.includes.json.Jsonparser;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AESHandler
{
	/**
	 * Stays null after the no-argument constructor until setAESKey is called.
	 */
	private SecretKeySpec encodedKey;
	
	public AESHandler()
	{
		
	}
	
	//Constructor
	public AESHandler( String AESKey)
	{
		setAESKey( AESKey);
	}
	
	public void setAESKey( String AESKey)
	{
		SecretKeySpec tempencodedKey = null;
		try {
			// A SHA-256 digest is always 32 bytes, so any passphrase length, from "abc" to a
			// hundred characters, gives a 256-bit AES key.
			MessageDigest hashSha = MessageDigest.getInstance( "SHA-256");
			hashSha.update( AESKey.getBytes());
			byte[] keyBytes = new byte[ 32];
			System.arraycopy( hashSha.digest(), 0, keyBytes, 0, keyBytes.length);
			tempencodedKey = new SecretKeySpec( keyBytes, "AES");
		} catch ( NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// If SHA-256 is unavailable, this stores null and replaces any key set earlier.
		encodedKey = tempencodedKey;
	}
	
	public JSONObject EncodeInfo(String DataTransfer)
	{
		Cipher cipherEncode = null;
		byte[] encodedBytes = null;
		String encodeBse64;
		
		SecretKeySpec encodedKeyTemp = encodedKey;
		JSONObject jsonObjectTransfer = new JSONObject();
		
		// Instantiate the cipher.
		try {
			// DecodeInfo uses the same transformation, so output from here decodes there under the
			// same key; padding rounds up to whole 16-byte blocks, so a 20-byte request becomes 32
			// bytes.
			cipherEncode = Cipher.getInstance("AES/ECB/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} 
		
		try {
			cipherEncode.init( Cipher.ENCRYPT_MODE, encodedKeyTemp);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		
		try {
			encodedBytes = cipherEncode.doFinal( DataTransfer.getBytes());
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		// Flag 0 is Base64.DEFAULT, which wraps the output with line breaks.
		encodeBse64 = Base64.encodeToString( encodedBytes, 0);
		GlobalFunction.showLog( "i", "ENCODED", "[ENCODED]:\n" + encodeBse64 + "\n");
		
		try {
			jsonObjectTransfer.put( "eClassRequestEncrypted", encodeBse64);
		} catch ( JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObjectTransfer;
	}
	
	public JSONObject DecodeInfo(JSONObject response)
	{
		Cipher cipherDecode;
		byte[] decodedBytes = null;
		byte[] encodeByteArray;
		String decodeString;
		
		JSONObject responseJson = new JSONObject();
		String eClassResponse = new String();
		
		SecretKeySpec encodedKeyTemp = encodedKey;
		
		Jsonparser jsonparser = new Jsonparser();
		
		try {
			eClassResponse = jsonparser.parseJsonEncrypted( response);
		} catch ( JSONException e) {
			e.printStackTrace();
		}
		
		encodeByteArray =Base64.decode( eClassResponse, 0);
		
		try {
			cipherDecode = Cipher.getInstance("AES/ECB/PKCS5Padding");
			try {
				cipherDecode.init( Cipher.DECRYPT_MODE, encodedKeyTemp);
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			}
			
			try {
				decodedBytes = cipherDecode.doFinal( encodeByteArray);
			} catch ( IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
			
		} catch ( NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch ( NoSuchPaddingException e) {
			e.printStackTrace();
		} catch ( NullPointerException e) {
			e.printStackTrace();
		}
		
		// If any decryption step failed, decodedBytes is still null, so the string stays empty,
		// the JSON parse below fails, and the empty object created at the start is returned.
		if ( decodedBytes != null) {
			decodeString = new String( decodedBytes);
		} else {
			decodeString = new String();
		}
		
		GlobalFunction.showLog( "i", "DECODED", "[DECODED]:\n" + decodeString + "\n");
		
		try {
			responseJson = new JSONObject( decodeString);
			GlobalFunction.showLog( "i", "decodedResponseJson", "[DECODED]:\n" + responseJson.toString() + "\n");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return responseJson;
	}
}
