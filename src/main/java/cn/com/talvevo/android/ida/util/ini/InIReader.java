/*
 * Loads an INI-style text asset from the app's assets into a two-level map of section name to
 * key/value map, then answers lookups from it. Each constructor opens the asset through
 * IniReaderUtil.getPkiToolIni, and read passes every line to parseLine, which either opens a
 * section through addSection or stores a pair through addKeyValue into the section named by
 * currentSection. That field is the only state shared between lines, so the order of lines decides
 * where each pair lands. IO and PKI failures during loading are rethrown as RuntimeException.
 */
package cn.com.talvevo.android.ida.util.ini;

import android.content.res.Resources;
import android.util.Log;

import cn.com.talvevo.ida.util.pki.PKIException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 * [foo]
 * a = 1
 * b = 2
 * [bar]
 * c = 3
 * d = 4
 * </pre>
 * 
 * Parses the upper ini file into:
 * 
 * <pre>
 * {foo={a=1, b=2}, bar={c=3, d=4}}
 * </pre>
 */
public class InIReader {
	/**
	 * Keys are section names as trimmed from their headers; each inner map is created once by
	 * addSection and then filled in place.
	 */
	private Map<String, Map<String, String>> map = null;
	/**
	 * Stays null until the first header, so pairs that appear before any header are dropped by
	 * addKeyValue.
	 */
	private String currentSection = null;
	public static boolean INI_ENC=false;
	
	/**
	 * Reads the asset pkitool.ini without checking that it exists, so a missing asset surfaces as
	 * a RuntimeException wrapping the IOException thrown when opening it.
	 */
	public InIReader(Resources res) {
		map = new HashMap<String, Map<String, String>>();
		try {
			InputStream in=IniReaderUtil.getPkiToolIni(res,"pkitool.ini");
			InputStreamReader s = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(s);
			try {
				read(reader);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("IO Exception:"+e);
		}catch (PKIException e) {
			e.printStackTrace();
			throw new RuntimeException("PKI Excetpion"+e);
		}
	}
	
	/**
	 * Unlike the one-argument constructor, this checks the asset list first and leaves the map
	 * empty when the file is absent, so lookups then return null instead of failing.
	 */
	public InIReader(Resources res,String inifilename) {
		map = new HashMap<String, Map<String, String>>();
		try {
			if(isExistAssetsFile(res,inifilename)){
				InputStream stream=IniReaderUtil.getPkiToolIni(res,inifilename);
				InputStreamReader s = new InputStreamReader(stream);
				BufferedReader reader = new BufferedReader(s);
				try {
					read(reader);
				} finally {
					reader.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("IO Exception:"+e);
		}catch (PKIException e) {
			e.printStackTrace();
			throw new RuntimeException("PKI Excetpion"+e);
		}
	}
	
	/**
	 * 检查指定的文件是否存在
	 * @param res
	 * @param name
	 * @return
	 */
	private boolean isExistAssetsFile(Resources res,String name){
		// Only the top level of the assets folder is listed, so a name that includes a
		// subdirectory never matches.
		try {
			String[] list=res.getAssets().list("");
			for(int x=0;x<list.length;x++){
				if(list[x].equals(name.trim())){
					Log.i("HttpConfig", "HttpConfig is exists..");
					return true;
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("IO Exception:"+e);
		}
		Log.i("HttpConfig", "HttpConfig is not exists..");
		return false;
	}

	private void read(BufferedReader reader) throws IOException {
		String line = null;
		while ((line = reader.readLine()) != null) {
			parseLine(line);
		}
	}

	private void parseLine(String line) {
		// Lines are trimmed first, so indented headers, comments and pairs are still recognised;
		// blank lines fall through and are ignored because they contain no '='.
		line = line.trim();
		if (line.startsWith("#")){
			return ;
		}
		// A line counts as a header only if it both starts with '[' and ends with ']'; anything
		// else becomes a pair when it contains '=' and is skipped otherwise.
		if (!line.startsWith("[") || !line.endsWith("]")) {
			if (line.indexOf("=") != -1) { // [a=b] or [a=]
				// Splits at the first '=', so "a = b = c" gives name "a" and value "b = c", and
				// "a=" stores an empty value.
				int i = line.indexOf("=");
				String name = line.substring(0, i);
				String value = line.substring(i + 1);
				name = name.trim();
				value = value.trim();
				addKeyValue(map, currentSection, name, value);
			}
		} else {
			// Every bracket becomes a space and the result is trimmed, so "[ foo ]" names section
			// "foo".
			line = line.replace('[', ' ');
			line = line.replace(']', ' ');
			addSection(map, line.trim());
		}
	}

	private void addKeyValue(Map<String, Map<String, String>> map, String currentSectionName, String name, String value) {
		// Nothing is stored unless currentSection names an existing section, which only happens
		// after a header has been read.
		if (!map.containsKey(currentSectionName))
			return;
		Map<String, String> section = map.get(currentSectionName);
		// A repeated key replaces the earlier value, so the last occurrence within its section
		// wins.
		if (!section.containsKey(name)) {
			section.put(name, value);
		} else {
			section.remove(name);
			section.put(name, value);
		}
	}

	/**
	 * A repeated header makes its section current again, so the keys after it join that section.
	 */
	private void addSection(Map<String, Map<String, String>> map, String name) {
		currentSection = name;
		if (!map.containsKey(name)) {
			Map<String, String> section = new HashMap<String, String>();
			map.put(name, section);
		}
	}

	/**
	 * Returns null when either the section or the key is absent, so null cannot tell those two
	 * cases apart; a present key with an empty value gives "".
	 */
	public String get(String section, String key) {
		return map.containsKey(section) ? get(section).containsKey(key) ? get(
				section).get(key) : null : null;
	}

	public Map<String, String> get(String section) {
		return map.containsKey(section) ? map.get(section) : null;
	}

	/**
	 * Returns the internal map itself, so changes made through it alter what later lookups return.
	 */
	public Map<String, Map<String, String>> get() {
		return map;
	}

	public Set<String> getSections() {
		return map.keySet();
	}

	/**
	 * Returns null for an unknown section; for a known one, the set is the HashMap's live key
	 * view.
	 */
	public Set<String> getKeys(String section) {
		return map.containsKey(section) ? map.get(section).keySet() : null;
	}
}
