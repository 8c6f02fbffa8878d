/*
 * Keeps INI-style data in memory as a map from section name to a map of key/value strings, filled
 * by INIFileLoader from a file or stream, then read, edited and written back out. Each load
 * replaces the whole map, and storeValue creates a missing section on first use. Both writers emit
 * a "[section]" line, then "key=value" lines, each ending in CRLF, and a blank line after each
 * section. Sections and keys come out in HashMap iteration order, not insertion order.
 */
package cn.com.talvevo.ida.util.ini;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Properties 文件操作类
 */
public class ProFile {
    /**
     * 小节内容 key: 小节名称 value: HashMap key: key value: 字符串
     */
    private HashMap content = null;

    /**
     * INIFileLoader 类
     */
    private INIFileLoader loader = null;

    /**
     * get instance
     */
    public ProFile() {
        // Starts empty, so getSections returns null until something is stored or loaded.
        this.content = new HashMap();
    }

    /**
     * 从文件 File 加载到当前对象, 文件不存在时先创建
     * 
     * @param file
     *            File
     * 
     */
    public void load(String file) {
        File fileName = new File(file);
        // A missing file is created first so the loader reads an empty file; if creation fails,
        // the message is printed and loading is still attempted.
        if (!fileName.exists()) {
            try {
                fileName.createNewFile();
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        }
        this.loader = new INIFileLoader();
        try {
            // The map is replaced only when loading succeeds; on an exception the previous content
            // stays in place.
            this.content = loader.loadIniFromFile(fileName);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * 从输入流 InputStream 加载到当前对象
     * 
     * @param fis
     *            InputStream
     * 
     */
    public void load(InputStream fis) {
        this.loader = new INIFileLoader();
        try {
            this.content = loader.loadIniFromStream(fis);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * 得到当前文件内的所有节名字的数组
     * 
     * @return String[] 当前文件的所有节名字的数组, 没有节时返回NULL
     * 
     */
    public String[] getSections() {
        // Returns null rather than an empty array when there are no sections, so callers must
        // check for null, as both writers do.
        return this.convertObj(this.content.keySet().toArray());
    }

    /**
     * 返回当前节的所有KEY
     * 
     * @param section
     *            String
     * @return String[] 当前节的所有KEY
     * 
     */
    public String[] getKeys(String section) {
        if (!isExistsSection(section)) {
            return null;
        }
        // Also returns null for a section that exists but holds no keys, because convertObj maps
        // an empty array to null.
        return this.convertObj(((HashMap) this.content.get(section)).keySet().toArray());
    }

    /**
     * 取某个KEY的值, 不存在时返回NULL
     * 
     * @param section
     *            String
     * @param key
     *            String
     * @return String 某个KEY的值, 不存在时返回NULL
     * 
     */
    public String getValue(String section, String key) {
        if (!isExistsKey(section, key)) {
            return null;
        }
        // The stored value passes through convert, so " a>b " comes back as "ab"; the writers
        // below write the raw value instead.
        return this.convert((String) ((HashMap) this.content.get(section)).get(key));
    }

    /**
     * 存储KEY值, 如果KEY已经存在, 先清除原来的
     * 
     * @param section
     *            String
     * @param key
     *            String
     * @param value
     *            String
     */
    public void storeValue(String section, String key, String value) {
        if (isExistsSection(section)) {
            if (isExistsKey(section, key)) {
                ((HashMap) this.content.get(section)).remove(key);
            }
            ((HashMap) this.content.get(section)).put(key, value);
        } else {
            // Only reached for a new section, because createSection replaces an existing section's
            // map and would drop its keys.
            createSection(section);
            ((HashMap) this.content.get(section)).put(key, value);
        }
    }

    /**
     * 写入文件
     * 
     * @param destination
     *            String
     * @throws Exception
     */
    public void writeToFile(String destination) throws Exception {
        // FileWriter truncates an existing destination and writes with the platform default
        // charset.
        FileWriter fw = new FileWriter(destination);
        String[] sections = this.getSections();
        for (int i = 0; sections != null && i < sections.length; i++) {
            fw.write("[" + sections[i] + "]");
            fw.write("\r\n");
            String[] keys = this.getKeys(sections[i]);
            if (keys != null) {
                for (int j = 0; j < keys.length; j++) {
                    // Writes the value as stored, so any '>' characters survive here even though
                    // getValue strips them.
                    fw.write(keys[j] + "=" + ((HashMap) this.content.get(sections[i])).get(keys[j]));
                    fw.write("\r\n");
                }
            }
            fw.write("\r\n");
        }
        fw.close();
    }

    /**
     * 写入OutputStream
     * 
     * @param out
     *            OutputStream
     * @throws Exception
     * 
     */
    public void writeToOutputStream(OutputStream out) throws Exception {
        // Closing this PrintWriter at the end also closes the caller's OutputStream.
        PrintWriter fw = new PrintWriter(out);
        String[] sections = this.getSections();
        for (int i = 0; sections != null && i < sections.length; i++) {
            fw.write("[" + sections[i] + "]");
            fw.write("\r\n");
            String[] keys = this.getKeys(sections[i]);
            if (keys != null) {
                for (int j = 0; j < keys.length; j++) {
                    fw.write(keys[j] + "=" + ((HashMap) this.content.get(sections[i])).get(keys[j]));
                    fw.write("\r\n");
                }
            }
            fw.write("\r\n");
        }
        fw.close();
    }

    /**
     * 创建SECTION
     * 
     * @param section
     *            String
     * 
     */
    public void createSection(String section) {
        // Replaces any existing map for this name, so its keys are lost.
        this.content.put(section, new HashMap());
    }

    /**
     * 判断某个节是否存在
     * 
     * @param section
     *            String
     * @return boolean true:存在 false:不存在
     * 
     */
    public boolean isExistsSection(String section) {
        return this.content.containsKey(section);
    }

    /**
     * 判断某个KEY是否存在
     * 
     * @param section
     *            String
     * @param key
     *            String
     * @return boolean true:存在 false:不存在
     * 
     */
    public boolean isExistsKey(String section, String key) {
        if (!isExistsSection(section)) {
            return false;
        }
        return ((HashMap) this.content.get(section)).containsKey(key);
    }

    /**
     * 把Object[]转换成String[], 空数组时返回NULL
     * 
     * @param all
     *            Object[] Object 数组
     * @return String[] 转换后的 String数组
     * 
     */
    private String[] convertObj(Object[] all) {
        // An empty array becomes null, which getSections and getKeys pass on to their callers.
        if (all.length == 0) {
            return null;
        }
        String[] result = new String[all.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = all[i].toString();
        }
        return result;
    }

    /**
     * 去掉字串中所有的 '>' 字符并去除首尾空白
     * 
     * @param source
     *            String 要转换的字串
     * @return String 执行转换以后的字串
     * 
     */
    private String convert(String source) {
        StringBuffer topString = new StringBuffer();
        while (true) {
            // Each pass keeps the text before the first '>' and drops that character, e.g. "a>b>c"
            // becomes "abc".
            int find = source.indexOf(">");
            if (find == -1) {
                break;
            }
            topString.append(source.substring(0, find));
            source = source.substring(find + 1);
        }
        topString.append(source);
        // Trimming happens after the removal, so spaces exposed by a stripped '>' at either end
        // are also trimmed.
        return topString.toString().trim();
    }

    /**
     * 清理
     */
    public void clear() {
        // Resets both the loader and the content, leaving an empty map just as after construction.
        this.loader = new INIFileLoader();
        this.content = new HashMap();
    }

    /**
     * 测试
     * 
     * @param arg
     *            String[]
     */
    public static void main(String[] arg) {
        // Builds two sections of two keys each in memory and writes them to a fixed path; any
        // write exception is ignored.
        ProFile test = new ProFile();
        test.storeValue("Student Name", "001",
                "Alicedfgsdfgsdfgdsfgdsfgdfsgsdfgsdfgsdfgsdgasdfasdfasdfasdddddddddddddddddddfffffffffffffffffffaweeeeeeeeeeeeeeeeeeefffffffffffffffffffasdf");
        test.storeValue("Student Name", "002", "Bobexample");
        test.storeValue("Student Age", "alice", "23");
        test.storeValue("Student Age", "carol", "23");
        // Prints 10, the byte value of '\n'.
        System.out.println("\n".getBytes()[0]);
        try {
            test.writeToFile("c:/111.ini");
        } catch (Exception e) {
        }
    }
}
