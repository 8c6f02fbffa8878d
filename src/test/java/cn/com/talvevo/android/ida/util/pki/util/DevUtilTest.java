package cn.com.talvevo.android.ida.util.pki.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import cn.com.talvevo.android.ida.util.pki.filter.AndroidLevelDevFilter;
import cn.com.talvevo.android.ida.util.pki.filter.DefaultDevFilter;
import cn.com.talvevo.android.ida.util.pki.filter.ExternalParamDevFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class DevUtilTest {

    @Test
    public void deviceIdComesFromTheFirstFilterThatHasOneAndIsStoredOnce() throws Exception {
        // The loaded properties are process-wide; this test's storage starts empty.
        Field env = PropertiesUtil.class.getDeclaredField("env");
        env.setAccessible(true);
        ((Properties) env.get(null)).clear();
        Context context = RuntimeEnvironment.getApplication();
        ExternalFilesDirUtil.createJitDefaultDir(context);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ExternalParamDevFilter.setDevID("");

        // No external or stored ID: the Android level gives it, and it is written to jit/dev.properties.
        assertEquals("9774d56d682e549c", DevUtil.getDevIDFilter(context));
        Properties stored = new Properties();
        FileInputStream in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), "jit/dev.properties"));
        stored.load(in);
        in.close();
        assertEquals("9774d56d682e549c", stored.getProperty("dev"));

        // An external ID now heads the chain, but the stored ID stays the device's.
        ExternalParamDevFilter.setDevID("EXT-1");
        DevFilterChainImpl chain = new DevFilterChainImpl();
        chain.add(new ExternalParamDevFilter());
        chain.add(new AndroidLevelDevFilter(context));
        assertEquals("EXT-1", chain.execute());
        assertEquals("9774d56d682e549c", DevUtil.getDevIDFilter(context));

        // Nothing before it has an ID: the default filter's Build-made ID.
        ExternalParamDevFilter.setDevID("");
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        chain = new DevFilterChainImpl();
        chain.add(new ExternalParamDevFilter());
        chain.add(new AndroidLevelDevFilter(context));
        chain.add(new DefaultDevFilter());
        String id = chain.execute();
        assertTrue(id, id.matches("35[0-9]{13}"));
    }
}
