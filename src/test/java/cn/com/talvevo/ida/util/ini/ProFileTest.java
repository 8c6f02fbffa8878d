/*
 * Writes an INI file and reads it through ProFile by section and key, then changes a value, writes
 * it back and reads it again. Last, a properties file is read through PropertiesUtil. Its
 * constructor fills the storage that the static getProperty reads, so the constructor has to run
 * first.
 */
package cn.com.talvevo.ida.util.ini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.talvevo.android.ida.util.pki.util.PropertiesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ProFileTest {

    @Test
    public void iniAndPropertiesFilesReadBackBySectionAndKey() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File ini = new File(dir, "pkitool.ini");
        FileWriter w = new FileWriter(ini);
        // The text holds the edge cases: a key before any section, a comment line, a key and value
        // padded with spaces, and a value containing '=' and '>'.
        w.write("lost=before any section\n# comment\n[JITMODEL]\n SoFile = libJITSafeModel.so \n[CO]\njni=true\nurl=a=b>c\n");
        w.close();

        ProFile profile = new ProFile();
        profile.load(ini.getPath());
        // The spaces around both key and value are dropped.
        assertEquals("libJITSafeModel.so", profile.getValue("JITMODEL", "SoFile"));
        // Only the first '=' splits key from value, and '>' is dropped from the value, so a=b>c
        // reads as a=bc.
        assertEquals("a=bc", profile.getValue("CO", "url"));
        // Keys belong to their section, and SoFile exists only in JITMODEL.
        assertNull(profile.getValue("CO", "SoFile"));
        assertNull(profile.getValue("NONE", "jni"));
        // lost, the key written before any header, gives null here.
        assertNull(profile.getKeys("lost"));

        // Stored values are written out and read back through a fresh load.
        profile.storeValue("CO", "jni", "false");
        // writeToFile saves the whole profile, with the stored change, over the same path.
        profile.writeToFile(ini.getPath());
        ProFile again = new ProFile();
        again.load(ini.getPath());
        assertEquals("false", again.getValue("CO", "jni"));
        again.clear();
        assertNull(again.getValue("CO", "jni"));

        File pro = new File(dir, "dev.properties");
        w = new FileWriter(pro);
        w.write("# jit\nalg.sm2.enc=SM4\nalg.sm2.sign=SM3withSM2\n");
        w.close();
        // The instance is not kept, because only the static state it loads is used.
        new PropertiesUtil(pro.getPath());
        assertEquals("SM3withSM2", PropertiesUtil.getProperty("alg.sm2.sign"));
        assertNull(PropertiesUtil.getProperty("alg.rsa.sign"));
    }
}
