package u.aly;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Reads a report written by cq into the given one.
 */
public class ck {
    public void a(bn message, byte[] content) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(content));
        bn read = (bn) in.readObject();
        in.close();
        message.a.addAll(read.a);
        message.b = read.b;
        message.c = read.c;
        message.d = read.d;
    }
}
