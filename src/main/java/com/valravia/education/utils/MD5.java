/*
 * Computes MD5 digests of strings, either as lowercase hex text or as the raw digest bytes. Both
 * methods catch every exception, including a null argument, and return null. Strings are encoded
 * with the platform default charset via getBytes(), so digests of non-ASCII text depend on it.
 */
package com.valravia.education.utils;

import java.security.MessageDigest;

public class MD5 {

	public static String getMD5(String content) {
		String result;
		try {
			java.security.MessageDigest messageDigest = java.security.MessageDigest
					.getInstance("MD5");
			messageDigest.update(content.getBytes());
			result = getHashString(messageDigest);
		} catch (Exception e) {
			result = null;
			e.printStackTrace();
		}
		return result;
	}
	
	public static  byte[] getMD5Bytes(String str)  
	{  
	  byte[] result;  
	  try  
	  {  
	   MessageDigest mdTemp = MessageDigest.getInstance("MD5");  
	   mdTemp.update(str.getBytes());  
	   result = mdTemp.digest();  
	  }catch (Exception e)  {  e.printStackTrace();  result = null;  
	  }  
	  return result;  
	 }  
	 
	private static String getHashString(MessageDigest digest) {
		StringBuilder builder = new StringBuilder();
		for (byte b : digest.digest()) {
			// Each byte becomes two hex digits, high nibble first; masking with 0xf drops sign
			// extension, so byte -1 gives "ff" and 0x0a gives "0a", keeping output at 32
			// characters.
			builder.append(Integer.toHexString((b >> 4) & 0xf));
			builder.append(Integer.toHexString(b & 0xf));
		}
		return builder.toString();
	}

}
