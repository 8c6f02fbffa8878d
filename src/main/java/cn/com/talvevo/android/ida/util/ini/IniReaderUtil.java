/*
 * Opens a named asset as a stream for the readers in this package, choosing between a plain reader
 * and a decrypting one. getPkiToolIni asks getIns for an IContent and delegates to it; because
 * IS_ENC_CONFIG_FILE is a false constant, the plain Content is selected and the asset stream is
 * returned unchanged. DecContent instead reads the whole asset into memory, decrypts it with
 * SYS_KEY through a session from openSession, and returns the plaintext as a byte stream.
 */
package cn.com.talvevo.android.ida.util.ini;

import android.content.res.Resources;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.mctk.log.config.MLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class IniReaderUtil {

	private static final String TAG = "iniRead";
	/**
	 * 是否对配置文件加密
	 */
	public final static boolean IS_ENC_CONFIG_FILE = false;
	
	private final static JKey SYS_KEY = new JKey("DESede", "12345678".getBytes());

	static interface IContent {
		/**
		 * 获取配置文件流
		 * @param res
		 * @param name
		 * @return
		 * @throws IOException
		 * @throws PKIException
		 */
		public InputStream getPkitoolIni(Resources res,String name) throws IOException, PKIException;
	}
	
	/**
	 * Returns the open asset stream; the caller owns it and must close it.
	 */
	static class Content implements IContent{

		public InputStream getPkitoolIni(Resources res, String name)throws IOException, PKIException {
			return res.getAssets().open(name);
		}
		
	}
	
	static class DecContent  implements IContent{

		public DecContent() {
		}

		public byte[] decrypt(byte[] in) throws PKIException {
			Session session=openSession();
			Mechanism mechanism=new Mechanism("DES/ECB/PKCS7Padding");
			return session.decrypt(mechanism, SYS_KEY, in);
		}
		
		/**
		 * The asset stream is closed in finally even when reading or decryption throws; the
		 * returned stream wraps a byte array and holds no resource.
		 */
		public InputStream getPkitoolIni(Resources res, String name)throws PKIException, IOException {
			InputStream in = null;
			try{
				in = res.getAssets().open(name);
				return byte2Input(decrypt(toByteArray(in)));
			}finally{
				if(in != null){
					in.close();
				}
			}
		}
		
		/**
		 * Logs the entire decrypted content as UTF-8 text before wrapping it; an encoding failure
		 * is only printed and does not stop the return.
		 */
		private InputStream byte2Input(byte[] buf) {   
             try {
            	 /**
            	  * 将byte[]转换为字符串
            	  */
				MLog.i(TAG, "byte2Input:\n"+  new String(buf, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		    return new ByteArrayInputStream(buf);   
	    }
		
		/**
		 * Copies the stream in 1024-byte chunks until read returns -1, writing only the len bytes
		 * that each read filled.
		 */
		private byte[] toByteArray(InputStream in) throws IOException{
			ByteArrayOutputStream out = null;
			try{
				out = new ByteArrayOutputStream();
				int len=-1;
				byte[] b = new byte[1024];
				while(-1 != (len = in.read(b))){
					out.write(b,0,len);
				}
				return out.toByteArray();
			}finally{
				if(out != null){
					out.close();
				}
			}
		}
	}
	
	public static InputStream getPkiToolIni(Resources res,String name) throws PKIException, IOException{
		return getIns().getPkitoolIni(res,name);
	}
	
	/**
	 * Creates a new instance on every call; neither implementation holds any state.
	 */
	private static IContent getIns(){
		if(IS_ENC_CONFIG_FILE){
			return new DecContent();
		}else{
			return new Content();
		}
	}
	
	/**
	 * Initializes the provider and opens a new session on every decrypt call; any Throwable,
	 * including errors, is rethrown as a PKIException that keeps the cause.
	 */
	private static Session openSession() throws PKIException {
		try {
			JCrypto jcrypto = JCrypto.getInstance();
			jcrypto.initialize("JSOFT_LIB", null);
			return jcrypto.openSession("JSOFT_LIB");
		} catch (Throwable e) {
			e.printStackTrace();
			throw new PKIException(e.getMessage(), e);
		}
	}
}
