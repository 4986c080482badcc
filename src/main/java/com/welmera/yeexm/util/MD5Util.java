/*
 * Computes MD5 digests as lowercase hex strings of 32 characters from a string, a stream or raw
 * bytes; the string and stream variants collect bytes and pass them to getMd5.
 */
package com.welmera.yeexm.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {
	
	public MD5Util(){
	}
	/**
	 * 获取源字串的MD5串
	 * @param sourceString 源字符串
	 * @return 源字符串的md5串
	 */
	public static String getStringMd5(String sourceString){  
		// getBytes uses the platform default charset, so non-ASCII text gives the same digest only
		// where that default is the same.
		return getMd5(sourceString.getBytes());
	} 
	
	/**
	 * 获取InputStream的MD5串
	 * @param sourceStream
	 * @return
	 */
	public static String getInputStreamMd5(InputStream sourceStream){
		ByteArrayOutputStream bs= new ByteArrayOutputStream();
        try { 
        	byte[] b = new byte[1024];
			// A read error is swallowed, so the digest covers only the bytes read before it; the
			// stream is closed here, so callers cannot reuse it.
			for (int i = sourceStream.read(b); i != -1; i = sourceStream.read(b)) {
				bs.write(b, 0, i);
			}
		} catch (Exception e1) {
		} finally{
			try {
				if(sourceStream != null)sourceStream.close();
			} catch (Exception e) {
			} 
		}
		return getMd5(bs.toByteArray());
	}
	/**
	 * 获取MD5串
	 * @param sourceBytes
	 * @return
	 */
	public static String getMd5(byte[] sourceBytes){
		// 创建具有指定算法名称的信息摘要   
        StringBuilder buf = new StringBuilder();  
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(sourceBytes);  
			// 执行计算 
			byte[] bytes = md5.digest();  
		    //把密文转换成十六进制的字符串形式
			for (int i = 0;i<bytes.length;i++){
		          String s = Integer.toHexString(bytes[i] & 0xFF);  
		          // Pads bytes below 16, e.g. 0x0A gives "0a" rather than "a", keeping two
		          // characters per byte.
		          if (s.length()==1)buf.append("0");
		          buf.append(s);
		     }
		} catch (Exception e) {
		}
		return  buf.toString(); 
	}
}
