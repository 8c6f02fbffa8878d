package u.aly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.umeng.analytics.h;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class kTest {

    @Test
    public void sendCheckHoldsEventsByNetworkAndPolicyAndCachesAboveTen() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("UMENG_APPKEY", "5f1a2b3c4d5e6f7a8b9c0d1e");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        h store = h.a(context);
        aa state = new aa(context);
        k controller = new k(context);

        // No network: even a forced check holds the events back.
        controller.a(new bl("s1", 1));
        assertEquals(0, state.o());

        // Network back: the first report (with the activation) goes out at once.
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        controller.a(new q("click"));
        assertTrue(state.o() > 0);
        assertFalse(store.h());

        // Batch at launch: plain events wait; from the 11th pending one they are cached.
        controller.a(1, 0L);
        for (int i = 1; i <= 10; i++) {
            controller.a(new q("click" + i));
        }
        assertNull(store.f());
        controller.a(new q("click11"));
        assertNotNull(store.f());
        // A new session forces the check: the cache goes out with it.
        controller.a(new bl("s2", 3));
        assertNull(store.f());

        // c() packs what is pending into an envelope that waits for the next send.
        controller.b(new q("late"));
        controller.c();
        assertTrue(store.h());
    }
}
