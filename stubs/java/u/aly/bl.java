package u.aly;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * A session (one launch of the app) with the number of pages viewed in it.
 */
public class bl extends q {
    private final int c;

    public bl(String sessionId, int pages) {
        super(sessionId);
        c = pages;
    }

    public int p() {
        return c;
    }
}
