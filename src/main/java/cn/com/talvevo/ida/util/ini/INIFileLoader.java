package cn.com.talvevo.ida.util.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * INI 文件加载类: 小节名 -> (key -> value)
 */
public class INIFileLoader {

    /**
     * 从文件加载
     */
    public HashMap loadIniFromFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return loadIniFromStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * 从输入流加载. Lines starting with '#' or ';' are comments, keys before any [section] are dropped,
     * a key/value line splits at the first '='.
     */
    public HashMap loadIniFromStream(InputStream in) throws IOException {
        HashMap content = new HashMap();
        HashMap section = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String name = line.substring(1, line.length() - 1).trim();
                section = (HashMap) content.get(name);
                if (section == null) {
                    section = new HashMap();
                    content.put(name, section);
                }
            } else if (section != null && line.indexOf('=') != -1) {
                int i = line.indexOf('=');
                section.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return content;
    }
}
