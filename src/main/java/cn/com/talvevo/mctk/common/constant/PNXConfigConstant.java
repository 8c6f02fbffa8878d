package cn.com.talvevo.mctk.common.constant;

import android.os.Environment;

import java.io.File;

public class PNXConfigConstant {

	/**
	 * Where the soft certificates and keys are kept.
	 */
	public static String CACHEDIR = new File(Environment.getExternalStorageDirectory(), "mctk/cert").getAbsolutePath();

	/**
	 * The certificate authority CertManager applies to.
	 */
	public static String CA_HOST = "127.0.0.1";
	public static int CA_PORT = 18080;
}
