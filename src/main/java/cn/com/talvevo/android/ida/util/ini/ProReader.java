/*
 * Loads a Java properties asset, keyalg.properties by default, into a flat string map and answers
 * lookups and prefix queries against it. The constructor first runs setIsRead to check whether the
 * asset exists at the top level of assets, loads it only in that case, and records the outcome in
 * isReader, which printReader then reports. Load failures are logged instead of thrown and clear
 * isReader.
 */
package cn.com.talvevo.android.ida.util.ini;

import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

public class ProReader {

	private Map<String,String> map=null;
	private boolean isReader=false;
	public ProReader(Resources res){
		this(res,"keyalg.properties");
	}
	
	public ProReader(Resources res,String pros){
		map=new HashMap<String,String>();
		InputStream in=null;
		try {
			setIsRead(res, pros);
			if(isReader()){
				Properties pr=new Properties();
				in=IniReaderUtil.getPkiToolIni(res,pros);
				// Properties.load applies the standard properties syntax, so '=' or ':'
				// separators, '#' and '!' comments and backslash escapes are all handled there.
				pr.load(new BufferedReader(new InputStreamReader(in)));
				Iterator<Object> iter=pr.keySet().iterator();
				Object key;
				while(iter.hasNext()){
					map.put((String)(key=iter.next()),(String)pr.get(key));
				}
			}
		}catch(Exception e){
			/** 忽略该异常 **/
			Log.e("ProReader", "strut method =>"+e.toString());
			isReader=false;
		}finally{
			try{
				if(in!=null){
					in.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
			// Runs in finally, so the outcome is printed on success, on absence and on failure
			// alike.
			printReader(pros);
		}
	}
	
	private void printReader(String pros){
		if(this.isReader()){
			System.out.println("file:"+pros+" is exist and read....");
		}else{
			System.out.println("file:"+pros+" is not exist and read....");
		}
	}
	
	public void setIsRead(Resources res,String name) throws IOException{
		String[] fs=res.getAssets().list("");
		for(String s:fs){
			if(s.equals(name)){
				isReader=true; //文件存在!
				break;
			}
		}
	}
	
	public Object get(String name){
		return map.get(name);
	}
	
	public void add(String name,String value){
		map.put(name, value);
	}
	
	/**
	 * Collects the entries whose key contains "prefix.suffixValue." anywhere and strips that part:
	 * prefix "alg" with suffixValue "sm2" turns key "alg.sm2.name" into "name". Returns null if
	 * either argument is null.
	 */
	public Map<String,String> getSuffixMap(String prefix,String suffixValue){
		if(prefix!=null&&suffixValue!=null){
			Map<String,String> smap=new HashMap<String,String>();
			String p=new StringBuffer().append(prefix).append(".").append(suffixValue).append(".").toString();
			if(map==null){
				return smap;
			}
			for(Entry<String, String> e:map.entrySet()){
				if(e.getKey().indexOf(p)!=-1){
					smap.put(e.getKey().replace(p, ""), e.getValue());
				}
			}
			return smap;
		}
		return null;
	}

	public boolean isReader() {
		return isReader;
	}
}
