/*
 * Checks that LocationClient passes a location to an observer only once the location service has a
 * last known fix. The observer is registered with a FragmentActivity and adds each location to a
 * list. One second with no fix must leave the list empty; then a network fix is set, and three
 * more seconds must deliver it.
 */
package com.valrato.cc.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.amap.api.location.AMapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The current location: observers get only real fixes, as soon as the device has one. */
@RunWith(RobolectricTestRunner.class)
public class LocationClientTest {

    @Test
    public void observerGetsTheDeviceFixOnceThereIsOne() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<AMapLocation> fixes = new ArrayList<>();
        // fixes::add records each delivered location in arrival order.
        LocationClient.registerLocationObserver(activity, fixes::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(fixes.isEmpty());

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.16);
        here.setTime(System.currentTimeMillis());
        // Network fix at 30.27, 120.16 with a current timestamp; the first delivered location must
        // match it within 1e-9 degrees.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(30.27, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(120.16, fixes.get(0).getLongitude(), 1e-9);
    }
}
