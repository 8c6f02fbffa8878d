/*
 * Binds to a service in another installed package by explicit package and class name, and relays
 * connection changes to one optional Listener. bindTokenService starts the binding through the
 * shared conn object, whose callbacks forward to the listener, so setListener should be called
 * first to receive onBindConnect. unbindTokenService releases the binding and reports a disconnect
 * itself. A separate static check uses usage statistics to tell whether that package was active in
 * the last two seconds.
 */
package com.quameto.service;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.com.talvevo.mctk.log.config.MLog;

import java.util.List;

/**
 *  中电信任界Inse版本
 */
public class ZDTokenClientByInse {
	
	public final static String INSE_SERVICE_NAME = "com.quameto.service.ZDTokenService"; //中电信任界代码服务名称
	public final static String INSE_PACKAGE_NAME = "com.quameto.sonicom.sectoken"; //中电信任界代码服务包名

	private Listener mListener;
	final String TAG = "ZDTokenClientByInse";
	
	/** 
	 * 注册中电信任界代码服务回调接口 
	 */  
	public interface Listener  
    {  
        public void onBindConnect();  
        public void onBindDisconnect();  
    }    

	/**
	 * Android calls onServiceDisconnected only when the bound service's process is lost, not after
	 * unbindService.
	 */
	ServiceConnection conn = new ServiceConnection() {  
        @Override  
        public void onServiceConnected(ComponentName className, IBinder service) {  
        	MLog.e(TAG,"onServiceConnected ");
        	if(mListener != null) {
        		mListener.onBindConnect();
        	}
        }  

        @Override  
        public void onServiceDisconnected(ComponentName className) {  
        	MLog.e(TAG,"onServiceDisconnected " );
        	if(mListener != null) {
        		mListener.onBindDisconnect();
        	}
        }  
	};

	Context mContext;	
     
	public ZDTokenClientByInse(Context context) {
		mContext = context;
	}
	
	/**
	 * 绑定中电信任界代码服务
	 */	
    public boolean bindTokenService() {  
        MLog.e(TAG,"bindTokenService");
          
        Intent intent = new Intent();    
        intent.setComponent(new ComponentName(INSE_PACKAGE_NAME, INSE_SERVICE_NAME));   
        // BIND_AUTO_CREATE starts the service if it is not running; a false result means the
        // system could not bind the named component.
        boolean ret = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        if(ret) {
            MLog.e(TAG,"bindTokenService ok");
        } else {
            MLog.e(TAG,"bindTokenService error");
        }
        
        return ret;
    }  

	/**
	 * 解绑中电信任界代码服务
	 */	
    public void unbindTokenService() {  
    	MLog.e(TAG, "unbindTokenService");
    	// unbindService throws when conn is not bound, for example before bindTokenService or
    	// after a second unbind; the catch turns that into a log line.
    	try {
    		mContext.unbindService(conn);  
    	} catch (Throwable e) {
    		MLog.e("unbindTokenService", "Throwable", e);
    	}    

    	// The listener is told here because no disconnect callback follows a normal unbind, so
    	// this fires even when unbinding failed.
    	if(mListener != null) {
    		mListener.onBindDisconnect();
    	}
    }  
    
	/**
	 * 设置中电信任界代码服务回调接口
	 */			    		
    public void setListener(Listener listener) {
    	mListener = listener;
    }
    
	/**
	 * @return 判断中电信任界代码服务是否启动
	 */				
    @SuppressLint("NewApi") 
    public static boolean isZDTokenServiceWork(Context context) {  
    	UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    	long currentTime = System.currentTimeMillis();  
    	// The window is the last 2000 ms, and without usage access granted to the app the query
    	// yields no entries, so the method then reports false.
    	List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, currentTime - 1000 * 2, currentTime); 	    
    	if (statsList != null && !statsList.isEmpty()) {  
    		for (UsageStats usageStats : statsList) {  
    			String packageName = usageStats.getPackageName();
    			if(packageName.equalsIgnoreCase(INSE_PACKAGE_NAME)) {
    				return true;
    			}
    		}  
    	}  
    	return false; 
    } 
}
