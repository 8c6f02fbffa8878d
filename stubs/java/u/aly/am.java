package u.aly;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * The activation event, sent with the first report: when the app was first launched.
 */
public class am extends q {
    public final long c;

    public am(long firstLaunch) {
        super("activation");
        c = firstLaunch;
    }
}
