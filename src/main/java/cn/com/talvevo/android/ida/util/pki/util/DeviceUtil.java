/*
 * Static device and file helpers. Two methods derive an ID, one from Build fields and one from the
 * telephony service. One chooses between the external and internal app file directory. Two copy
 * native library files from assets into the app's private jniLibs directory. The copy methods
 * report failure by returning "" rather than by throwing.
 */
package cn.com.talvevo.android.ida.util.pki.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DeviceUtil {

	/**
	 * 由设备Build信息各字段长度拼出的伪唯一串号
	 */
	public static String getPseudoUniqueId() {
		// 制造商
		String m_szManuf = Build.MANUFACTURER;
		// 型号
		String m_szModel = Build.MODEL;
		// 主板
		String m_szBoard = Build.BOARD;
		// 品牌
		String m_szBrand = Build.BRAND;
		// CPU指令集
		String cpuAbi = Build.CPU_ABI;
		String m_szDevice = Build.DEVICE;
		String m_szDisplay = Build.DISPLAY;
		String m_szHost = Build.HOST;
		String m_szId = Build.ID;
		String m_szProduct = Build.PRODUCT;
		String m_szTags = Build.TAGS;
		String m_szType = Build.TYPE;
		String m_szUser = Build.USER;
		String uniqueId = "";
		try {
			// There are 13 one-digit terms after the "35" prefix, so the result is always 15
			// characters; for example BRAND "google" has length 6 and adds 6, and a 12-character
			// HOST adds 2. If any field is null, the length call throws and the catch leaves "" as
			// the result.
			uniqueId = "35" + m_szBoard.length() % 10 + m_szBrand.length() % 10 + cpuAbi.length() % 10 + m_szDevice.length() % 10 + m_szDisplay.length() % 10 + m_szHost.length() % 10 + m_szId.length() % 10 + m_szManuf.length() % 10 + m_szModel.length() % 10 + m_szProduct.length() % 10 + m_szTags.length() % 10 + m_szType.length() % 10 + m_szUser.length() % 10;

			System.out.println("genDeviceId:uniqueId===>"+uniqueId);

		} catch (Exception e) {
			Log.e("getPseudoUniqueId", e.toString());
		}
		return uniqueId;
	}


	public static String genDeviceId(Context context) {
		String deviceId = "";
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs phone-state permission and throws SecurityException for ordinary
			// apps on recent Android releases; the Throwable catch turns that, or a missing
			// service, into the fallback below.
			deviceId = tm.getDeviceId();
			System.out.println("genDeviceId:telDeviceId==>" + deviceId);
		} catch (Throwable e) {
			Log.e("genDeviceId TELEPHONY_SERVICE", e.getMessage());
		}

		// A null or empty ID is replaced by the fixed text androidpad.
		return TextUtils.isEmpty(deviceId) ? "androidpad":deviceId;
	}

	public static String getFilePath(Context context){
		String path;
		// External app storage is used when it is mounted or when it is built in and not
		// removable; otherwise the internal files directory is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			path = context.getExternalFilesDir(null).getPath();//应用专属外部目录
		} else {
			path = context.getFilesDir().getPath();	//应用内部文件目录
		}
		return path;
	}

	/**
	 * 将asset中的文件拷贝到应用的jniLibs目录中
	 * @param context
	 * @param LIB_NAME 需要拷贝的assets下的文件名
	 * @return 拷贝后的文件路径，失败时为空串
	 */
	public static String copyFileFromAssets(Context context, String LIB_NAME) {
		boolean flag = false;
		String libPath = "";

		// getDir creates the directory if needed, named with an app_ prefix inside the app's data
		// directory.
		File jniLibsFileDir = context.getDir("jniLibs", Context.MODE_PRIVATE);
		File soFile = new File(jniLibsFileDir.getAbsolutePath()
				+ File.separator + LIB_NAME);
		// The asset is opened before any file is created, so a missing asset throws IOException
		// and the method returns "".
		try (InputStream iStream = context.getAssets().open(LIB_NAME)) {
			File loFile = new File(soFile.getAbsolutePath());
			if (!loFile.exists()) {
				loFile.createNewFile();
			}
			// The target is truncated and rewritten on every call, so it always matches the
			// current asset.
			try (FileOutputStream myOutput = new FileOutputStream(loFile)) {
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = iStream.read(buffer)) > 0) {
					myOutput.write(buffer, 0, count);
				}
			}
			// flag is set only after the whole stream is written; any IOException before this
			// point leaves libPath as "".
			flag = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (flag) {
			libPath = soFile.getAbsolutePath();
		}
		return libPath;
	}

	/**
	 * 将asset下的支持库文件复制到APP目录下, 并获取该APP目录的路径
	 * 
	 * @param context
	 * @return 库目录路径，出错时为空串
	 */
	public static final String copysoFileFromAssets(Context context) {
		
	    try {
	        final String assetFile[] = {
	            "jitArm32",
	            "jitArm64",
	            "jitX86_64",
	            "jitX86"
	        };
	        
	        AssetManager assetManager = context.getAssets();
	        File libDir = context.getDir("jniLibs", Context.MODE_PRIVATE);
	        for (String abi : assetFile) {
	            // Each name is treated as a folder of assets; a null or empty listing means that
	            // folder is not shipped, and it is skipped.
	            String[] listArray = assetManager.list(abi);
	            if(listArray == null || listArray.length <=0 ){
	                continue;
	            }
	            // The leading separator is harmless because File(File, String) still resolves the
	            // child under libDir; for example jitArm64/x.so lands in
	            // app_jniLibs/jitArm64/x.so.
	            File abiFile = new File(libDir, File.separator + abi + File.separator);
	            
	            if(!abiFile.exists()) {
	                abiFile.mkdirs();
	            }
	            for(String filename: listArray){
	                String parent = abiFile.getAbsolutePath();
	                File loFile = new File(parent + File.separator + filename);
	                if (!loFile.exists()) {
	                    loFile.createNewFile();
	                }
	                try (InputStream input = assetManager.open(abi + File.separator + filename);
	                        FileOutputStream out = new FileOutputStream(loFile)) {
	                    byte[] buffer = new byte[1024];
	                    int len;
	                    while((len = input.read(buffer)) != -1){
	                        out.write(buffer, 0, len);
	                    }
	                }
	            }
	        }
	        // The returned path is the jniLibs directory, not an ABI subfolder; if a copy fails
	        // partway, files already written stay and "" is returned.
	        return libDir.getAbsolutePath();
	    } catch (Throwable e) {
	        e.printStackTrace();
	        return "";
	    }
	}
	
}
