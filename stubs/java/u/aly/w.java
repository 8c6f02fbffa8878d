package u.aly;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Listener for the send settings: debug level (0..3), latent window (ms), encryption mode (-1, 0, 1).
 */
public interface w {
    void a(int level);

    void b(int interval);

    void c(int mode);
}
