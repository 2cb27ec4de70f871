package com.meizu.statsapp.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.meizu.statsapp.v3.lib.plugin.constants.UxipConstants;
import com.meizu.statsapp.v3.lib.plugin.emitter.local.storage.LocalEventStore;
import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.reflect.ReflectHelper;
import com.meizu.statsapp.v3.lib.plugin.reflect.ReflectionCache;
import com.meizu.statsapp.v3.lib.plugin.vccoffline.VccOfflineStatsService;
import com.meizu.statsapp.v3.lib.plugin.vccoffline.storage.EventStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import server.StatsServer;

/**
 * Example of a host app using the statistics service: it binds USPMultiProcessService and sends
 * its events through it; the service keeps them in its offline store until the server takes them.
 */
@RunWith(RobolectricTestRunner.class)
public class USPMultiProcessServiceTest {

    private static final String KEY = "demo-pkg-key";

    @Test
    public void hostSendsEventsThroughTheService() throws Exception {
        StatsServer server = new StatsServer();
        UxipConstants.setServer(server.start(0));
        Application app = RuntimeEnvironment.getApplication();
        try {
            // --- host: an event cached by an earlier run, before the service was reachable
            LocalEventStore cache = new LocalEventStore(app);
            cache.insertEvent(new TrackerPayload().add(TrackerPayload.KEY_NAME, "app_start")
                    .add(TrackerPayload.KEY_PROPERTIES, Collections.emptyMap()));

            // --- host: the bind intent carries the package type, key and start-up options
            Intent intent = new Intent(app, USPMultiProcessService.class)
                    .putExtra("pkgType", 1)
                    .putExtra("pkgKey", KEY)
                    .putExtra("initconfig", new InitConfig());

            // (system: bindService hands out the real binders of the two services)
            provide(app, new Intent(app, VccOfflineStatsService.class), VccOfflineStatsService.class);
            provide(app, intent, USPMultiProcessService.class);

            // --- host: bind and keep the interface
            final ISDKInstanceInterfaces[] sdk = new ISDKInstanceInterfaces[1];
            app.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    sdk[0] = ISDKInstanceInterfaces.Stub.asInterface(binder);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
            shadowOf(Looper.getMainLooper()).idle();

            // --- host: on connect, the cached event moves to the service's store, whose answer
            // drops it from the cache (the pass that sends it ends with it)
            final EventStore store = new EventStore(app);
            final String pkg = app.getPackageName();
            waitFor(() -> store.getEventsCountForPackageName(pkg) == 1
                    && cache.getAscEventsLimit(null, 1).isEmpty());

            // --- host: an ordinary event waits in the offline store (fewer than the flush limit)
            sdk[0].onEvent("open_home", "MainActivity", Collections.singletonMap("tab", "home"));
            waitFor(() -> store.getEventsCountForPackageName(pkg) == 2);
            assertTrue(server.events(KEY).isEmpty());

            // --- host: a realtime event goes out at once and leaves the store
            sdk[0].onEventRealtime("pay_done", "PayActivity", Collections.singletonMap("amount", "6"));
            waitFor(() -> server.events(KEY).size() == 1 && store.getEventsCountForPackageName(pkg) == 2);

            // --- host goes to the background: the service flushes; a refused batch stays stored
            server.setAnswer(500);
            sdk[0].onBackground();
            waitFor(() -> server.events(KEY).size() == 3);
            server.setAnswer(200);
            sdk[0].onBackground();
            waitFor(() -> server.events(KEY).size() == 5 && store.getEventsCountForPackageName(pkg) == 0);

            List<JSONObject> got = server.events(KEY);
            assertEquals("pay_done", got.get(0).getString("name"));
            assertEquals("app_start", got.get(1).getString("name"));
            assertEquals("open_home", got.get(2).getString("name"));
            assertEquals("app_start", got.get(3).getString("name"));
            assertEquals("open_home", got.get(4).getString("name"));
            assertEquals("home", got.get(4).getJSONObject("value").getString("tab"));
            assertEquals(got.get(0).getString("umid"), got.get(4).getString("umid"));
        } finally {
            server.stop();
        }
    }

    /** A method is found on a class that cannot be loaded by its name, as a plugin's class. */
    @Test
    public void reflectionFindsMethodOfClassNotLoadableByName() throws Exception {
        Callable<String> plugin = () -> "called";
        assertEquals("called", ReflectionCache.build().getMethod(plugin.getClass(), "call").invoke(plugin));
        assertEquals("called", ReflectHelper.invoke(plugin, "call", null));
    }

    private static void provide(Application app, Intent intent, Class<? extends Service> cls) {
        IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), binder);
    }
}
