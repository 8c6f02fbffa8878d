/*
 * Checks ZDTokenClientByInse against Robolectric's service shadows. Binding goes to the component
 * named by the class's package and service constants, and the listener hears connect and
 * disconnect. isZDTokenServiceWork depends on the usage statistics recorded for that package.
 */
package com.quameto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZDTokenClientByInseTest {

    @Test
    public void bindsTheTokenServiceTheHostAnswersAndUnbindsTellingTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        ComponentName service = new ComponentName(ZDTokenClientByInse.INSE_PACKAGE_NAME, ZDTokenClientByInse.INSE_SERVICE_NAME);
        // The shadow answers binds for this component with a plain Binder, so the connection gets
        // a service without one running.
        host.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(service), service, new Binder());
        final List<String> told = new ArrayList<>();
        ZDTokenClientByInse client = new ZDTokenClientByInse(app);
        client.setListener(new ZDTokenClientByInse.Listener() {
            @Override
            public void onBindConnect() {
                told.add("connect");
            }

            @Override
            public void onBindDisconnect() {
                told.add("disconnect");
            }
        });

        // The connection callback is only posted, so the main looper must be idled before the
        // listener hears connect.
        assertTrue(client.bindTokenService());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("connect"), told);
        // The client must have started the token service component.
        assertEquals(service, host.getNextStartedService().getComponent());

        client.unbindTokenService();
        shadowOf(Looper.getMainLooper()).idle();
        // After unbinding, no connection remains with the shadow.
        assertTrue(host.getBoundServiceConnections().isEmpty());
        assertEquals("disconnect", told.get(told.size() - 1));

        // Not bound any more: the platform's refusal is caught, the listener is still told.
        host.setUnbindServiceShouldThrowIllegalArgument(true);
        told.clear();
        client.unbindTokenService();
        assertEquals(Arrays.asList("disconnect"), told);

        // A component declared unbindable makes bindService return false, and bindTokenService
        // passes that result on.
        host.declareComponentUnbindable(service);
        assertFalse(client.bindTokenService());
    }

    @Test
    public void serviceCountsAsWorkingOnlyWhenUsedInTheLastTwoSeconds() {
        Context context = RuntimeEnvironment.getApplication();
        // With no usage stats recorded, the service does not count as working.
        assertFalse(ZDTokenClientByInse.isZDTokenServiceWork(context));

        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE));
        // A usage record for the package that runs from one second ago to half a second ago.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(ZDTokenClientByInse.INSE_PACKAGE_NAME)
                .setFirstTimeStamp(now - 1000).setLastTimeStamp(now - 500).build());
        // That recent use makes the service count as working.
        assertTrue(ZDTokenClientByInse.isZDTokenServiceWork(context));
    }
}
