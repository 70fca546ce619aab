/*
 * Decrypts hex-encoded AES/CBC data with the key and IV built from the class's string fields, and
 * returns the raw decrypted bytes.
 */
package data;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {
	private String ivString="IV_PLACEHOLDER16";
	private String keyString="KEY_PLACEHOLDER1";
	private IvParameterSpec ivSpec=new IvParameterSpec(ivString.getBytes());
	private SecretKeySpec keySpec=new SecretKeySpec(keyString.getBytes(),"AES");	
	private Cipher cipher;
	
	public AesDecryptor()	{		
		try 
		{
			// With NoPadding the decoded input must be a whole number of 16-byte blocks, and any
			// padding the sender added stays in the result.
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
		}
		catch(NoSuchAlgorithmException e){	e.printStackTrace();} 
		catch (NoSuchPaddingException e){e.printStackTrace();} 
	}
	
 
	public byte[] decrypt(String text) throws Exception { 
		if (text == null || text.length() == 0) { 
			throw new Exception("Empty string"); 
		} 
 
		try {
			// Initialising on every call restarts CBC from the fixed IV for each message.
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			byte[] decrypted = cipher.doFinal(hexToBytes(text));
			return decrypted;		
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace();
			throw new Exception("[decrypt] " + e.getMessage()); 
		} 
	} 
	
	public static byte[] hexToBytes(String hex) {
		if(hex==null) return null;
		// Returns null for inputs under two characters; with an odd length the last digit is
		// ignored because raw holds length/2 bytes.
		if(hex.length()<2) return null;
		byte[] raw = new byte[hex.length()/2];
	    for(int i=0; i<raw.length;i++)	    {
	    	raw[i]=(byte)Integer.parseInt(hex.substring(i*2, i*2+2),16); 
	    }
	    return raw;
	}

}
