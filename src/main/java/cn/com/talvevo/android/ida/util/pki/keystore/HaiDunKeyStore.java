/*
 * Prepares the native key library and checks that a certificate can be read from the key. init
 * copies a fixed list of .so files from assets into dataDir/assets when they are absent, then
 * calls getCert, then records the key type in LoginKeyInfo. getCert passes szAppPath to
 * JNIAPI.XKF_ReadCert and parses the returned bytes as X.509. Because szAppPath is set only by
 * init, getCert called before init passes an empty path.
 */
package cn.com.talvevo.android.ida.util.pki.keystore;

import cn.com.talvevo.android.ida.util.ini.PKIConstant;
import cn.com.talvevo.android.ida.util.pki.cipher.param.LoginKeyInfo;

import com.safekey.JNIAPI;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class HaiDunKeyStore {
    /**
     * Directory holding the copied .so files; init fills it in and getCert hands it to the native
     * call.
     */
    private String szAppPath = "";
    private JNIAPI m_XKF = new JNIAPI();//全局类
	public  void init() throws Exception {
		try {
			//把so文件复制到应用数据目录下的assets中
			szAppPath = PKIConstant.getAndroidContext().getApplicationContext().
					getApplicationInfo().dataDir + "/assets";
			File AssetsFolder = new File(szAppPath);
			if (!AssetsFolder.exists()) {
				AssetsFolder.mkdirs();
			}

			String[] soNames = { "sdvpn_api_HSIC.so", "sdvpn_api_WA.so",
					"sdvpn_api_YY.so", "sdvpn_api_JN.so",
					"sdvpn_api_BHA.so", "sdvpn_api_DMWZ.so",
					"libUAI.so" };
			// Files already on disk are never overwritten, so a changed asset in a newer build
			// does not replace an older copy that is already present.
			for (String name : soNames) {
				File soFile = new File(szAppPath, name);
				if (!soFile.exists()) {
					InputStream inputStream = PKIConstant.getAndroidContext().
							getResources().getAssets().open(name);
					// Each asset is streamed through a 1 MiB buffer.
					byte[] bytes = new byte[1024*1024];
					int len;
					//写入本地流
					FileOutputStream fos = new FileOutputStream(soFile);
					while ((len = inputStream.read(bytes)) != -1) {
						fos.write(bytes,0,len);
					}
					fos.close();
					//关闭流
					inputStream.close();
				}
			}
			//读取证书，无则抛异常
			getCert();
			LoginKeyInfo.getInstance().setKey("oldhaidudnkey");

		} catch (Exception e) {
			System.out.println("HaiDunKeyStore#init exception:"+e.getMessage());
			// Any failure, including a failed certificate read, is rethrown wrapped in a new
			// Exception, with the original as its cause.
			throw new Exception(e);
		}

	}
    public X509Certificate getCert() throws Exception {
		System.out.println("getStringSerialNumber szAppPath:"+szAppPath);
    	X509Certificate xCert = null;
        CertificateFactory certFactory = null;
    	InputStream fis_cert = null;
        // The certificate must fit in 4096 bytes; the native call reports the real length in
        // iCertLen[0], and only that many bytes are parsed.
        byte[] cert = new byte[4096];
		int[] iCertLen = new int[1];
        int iRet = m_XKF.XKF_ReadCert(null, cert,iCertLen,szAppPath);
		System.out.println("getStringSerialNumber iRet :"+iRet);
    	// Any nonzero return code is raised as an exception whose message carries that code.
    	if ( iRet != 0 )
    	{
			System.out.println("getStringSerialNumber XKF_ReadCert return_iRet:"+iRet);
    		throw new Exception("XKF_ReadCert return_iRet:"+iRet);
    	}
    	else{
    		fis_cert = new ByteArrayInputStream(cert,0,iCertLen[0]);
        	
			try {
				certFactory = CertificateFactory.getInstance("X.509");
				xCert = (X509Certificate)certFactory
						.generateCertificate(fis_cert);
				if(xCert == null){
					System.out.println("X509Certificate 证书为空");
					throw new Exception("X509Certificate 证书为空");
				}
	        	
			} catch (Exception e) {
				// Both parse errors and the null check above end here, so the exception thrown
				// carries only this message.
				System.out.println("解析证书失败");
				throw new Exception("解析证书失败");
			}
    	}
    	return xCert;
    }
    
}
