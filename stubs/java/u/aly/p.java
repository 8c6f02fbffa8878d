package u.aly;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Receiver of the events to report: a(q) stores and checks, b(q) only stores, a() checks and sends,
 * b() caches what is pending, c() packs what is pending for a later send.
 */
public interface p {
    void a();

    void a(q event);

    void b(q event);

    void b();

    void c();
}
