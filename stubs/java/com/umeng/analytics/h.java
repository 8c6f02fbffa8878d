package com.umeng.analytics;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * The SDK's store in the app's files: the cached report (a, f, g) and the envelopes waiting to be
 * sent (b, h). The server-given settings are never received here, so their defaults hold.
 */
public final class h {
    private final File a;
    private final File b;

    private h(Context context) {
        File dir = new File(context.getFilesDir(), "analytics");
        a = new File(dir, "cache");
        b = new File(dir, "envelopes");
        b.mkdirs();
    }

    public static h a(Context context) {
        return new h(context);
    }

    /** Debug level. */
    public int d() {
        return 0;
    }

    /** Encryption mode, or the given default. */
    public int d(int def) {
        return def;
    }

    /** Latent window (ms), 0 if none. */
    public int e() {
        return 0;
    }

    /** Report policy: type and parameter (batch at launch). */
    public int[] c() {
        return new int[] {1, 0};
    }

    /** Caches a report. */
    public void a(byte[] content) {
        write(a, content);
    }

    /** The cached report, null if none. */
    public byte[] f() {
        return a.exists() ? read(a) : null;
    }

    public void g() {
        a.delete();
    }

    /** Stores an envelope to send. */
    public void b(byte[] envelope) {
        write(new File(b, System.nanoTime() + ".env"), envelope);
    }

    /** Whether envelopes wait to be sent. */
    public boolean h() {
        String[] names = b.list();
        return names != null && names.length > 0;
    }

    /** Takes the stored envelopes, oldest first (for the uploader). */
    public List<byte[]> i() {
        List<byte[]> list = new ArrayList<byte[]>();
        File[] files = b.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                list.add(read(file));
                file.delete();
            }
        }
        return list;
    }

    private static void write(File file, byte[] data) {
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(File file) {
        try {
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            int n = 0;
            while (n < data.length) {
                n += in.read(data, n, data.length - n);
            }
            in.close();
            return data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
