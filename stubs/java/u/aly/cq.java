package u.aly;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Writes a report to bytes.
 */
public class cq {
    public byte[] a(bn message) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(out);
        oos.writeObject(message);
        oos.close();
        return out.toByteArray();
    }
}
