/*
 * Carries the per-operation state a cryptographic session hands back to callers: a hardware handle
 * as a long plus software-side objects (cipher, SM3 and standard digests, signature, mechanism,
 * key, MAC, SM4 state and a symmetric buffer). It only stores references, and each getter returns
 * what was last given to a constructor or setter.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.cipher.softsm.SM3Digest;
import cn.com.talvevo.ida.util.pki.cipher.softsm.SM4;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Sm4_Context;
import cn.com.talvevo.ida.util.pki.util.SymmBuffer;

import java.security.MessageDigest;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * <code>JHandle</code>
 * JHandle 密码句柄类用于接收crypto初始化函数生成的句柄，并作为函数调用的必要一个应参数。
 * 由于硬件部分的密码句柄为long型，java部分多语言的兼容，所以密码句柄表示为long的包装类
 * 
 */
public class JHandle {
	/**
	 * 硬件部分密码句柄
	 */
	private long hardLibHandle;
	
	/**
	 * 软件部分密码句柄
	 */
	private Cipher softLibHandle;

	/**
	 * These references stay null until a constructor or setter fills them.
	 */
	private SM3Digest sm3;
	private MessageDigest dig;
	private Signature signature;
	private Mechanism mech;
	private JKey key;
	private Mac mac;
	private SM4 sm4;
	private Sm4_Context ctx;
	/**
	 * Each handle gets its own new SymmBuffer, so buffered data is not shared between handles
	 * unless setBuffer installs a shared one.
	 */
	private SymmBuffer buffer=new SymmBuffer();
	/**
	 * Leaves the hardware handle at 0 and every reference null except buffer.
	 */
	public JHandle(){
		
	}
	/**
	 * JHandle构造函数，完成一个硬件部分密码句柄 hardLibHandle与软件部分密码句柄
	 * softLibHandle的初始化
	 * 
	 * @param hardLibHandle
	 *            硬件密码句柄
	 * @param softLibHandle
	 *            软件密码句柄
	 */
	public JHandle(long hardLibHandle, Cipher softLibHandle) {
		// Only the two handles are set; the other objects remain null until their setters run.
		this.hardLibHandle = hardLibHandle;
		this.softLibHandle = softLibHandle;
	}
	public JHandle(long hardLibHandle, Cipher softLibHandle,SM3Digest sm3,MessageDigest dig,Signature signature,
			Mechanism mech,JKey key,Mac mac) {
		// sm4 and ctx are not parameters and stay null, while buffer keeps the instance created at
		// construction.
		this.hardLibHandle = hardLibHandle;
		this.softLibHandle = softLibHandle;	
		this.sm3=sm3;
		this.dig=dig;
		this.signature=signature;
		this.mech=mech;
		this.key=key;
		this.mac=mac;
	}
	/**
	 * 获取硬件部分加解密句柄
	 * 
	 * @return 硬件部分密码句柄
	 */
	public long getHardLibHandle() {
		return hardLibHandle;
	}

	/**
	 * 获得软件部分加解密句柄
	 * 
	 * @return 软算法部分密码句柄
	 */
	public Cipher getSoftLibHandle() {
		return softLibHandle;
	}


	
	public SM3Digest getSm3() {
		return sm3;
	}
	public void setSm3(SM3Digest sm3) {
		this.sm3 = sm3;
	}
	public MessageDigest getDig() {
		return dig;
	}
	public void setDig(MessageDigest dig) {
		this.dig = dig;
	}


	public Signature getSignature() {
		return signature;
	}
	public void setSignature(Signature signature) {
		this.signature = signature;
	}
	public Mechanism getMech() {
		return mech;
	}
	public void setMech(Mechanism mech) {
		this.mech = mech;
	}
	public JKey getKey() {
		return key;
	}
	public void setKey(JKey key) {
		this.key = key;
	}
	public Mac getMac() {
		return mac;
	}
	public void setMac(Mac mac) {
		this.mac = mac;
	}
	public SM4 getSm4() {
		return sm4;
	}
	public void setSm4(SM4 sm4) {
		this.sm4 = sm4;
	}
	public Sm4_Context getCtx() {
		return ctx;
	}
	public void setCtx(Sm4_Context ctx) {
		this.ctx = ctx;
	}
	public void setHardLibHandle(long hardLibHandle) {
		this.hardLibHandle = hardLibHandle;
	}
	public void setSoftLibHandle(Cipher softLibHandle) {
		this.softLibHandle = softLibHandle;
	}

	/**
	 * Returns the live buffer, not a copy, so data written through it stays with this handle.
	 */
	public SymmBuffer getBuffer() {
		return buffer;
	}

	public void setBuffer(SymmBuffer buffer) {
		this.buffer = buffer;
	}
}
