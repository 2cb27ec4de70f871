/*
 * Drives the planet-line map screen under Robolectric with native graphics. setUp grants location,
 * sets the device's last GPS fix and saves a chart with id acg-1 to the self item database;
 * openMap opens AcgMapActivity on that id and lets the main looper run. The static helpers idle,
 * waitVisible and tapCentre advance the looper, wait out background work and send touches, and the
 * search tests reuse them. The tests tap a line label, pick a city and check its name, distance
 * and stars, open the share sheet, open the info screen and run the share screen alone.
 */
package com.valrato.cc.acg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.Marker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.view.MyMapView;
import com.valrato.cc5.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** The map of a chart's planet lines: line info, a city of a planet with its scores, and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AcgMapActivityTest {

    /** A chart stored on the device (born when the Sun culminated over Beijing), the device in Shanghai. */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Device fix at 31.23 N, 121.47 E with a current timestamp; the map distances asserted
        // below are consistent with this point.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // itemId and id both equal the ACG_MAP_ID extra that openMap sends, so the map finds this
        // chart; x and y repeat the coordinates written at the end of astrocmd.
        Item3 item = new Item3();
        item.itemId = "acg-1";
        item.id = "acg-1";
        item.name = "小明";
        item.year = 1990;
        item.astrocmd = " -qb 6 15 1990 12:15 ST -8 116.41E 39.90N";
        item.x = "116.41E";
        item.y = "39.90N";
        ItemDbHelper.getSelfItemDb().saveOrUpdate(item);
    }

    /**
     * Public and static so the search tests can open the map; it needs setUp to have saved acg-1
     * first. The two idles give the screen 200 ms of looper time.
     */
    public static AcgMapActivity openMap() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcgMapActivity.class).putExtra("ACG_MAP_ID", "acg-1");
        AcgMapActivity activity = Robolectric.buildActivity(AcgMapActivity.class, intent).setup().get();
        idle(2);
        return activity;
    }

    /**
     * Each round moves the main looper's clock 100 ms and runs what falls due, so idle(3) covers
     * 300 ms.
     */
    public static void idle(int times) {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Idles the main looper (while background work runs) until the view is shown. */
    static void waitVisible(View view) throws InterruptedException {
        // At most 100 rounds of a 50 ms real sleep, so background threads can finish, and a 100 ms
        // idle: about 5 s real and 10 s looper time before the assertion reports the view still
        // hidden.
        for (int i = 0; i < 100 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            idle(1);
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    /**
     * A down and an up at the centre, 50 ms apart; a 480 by 800 view is tapped at (240, 400).
     */
    static void tapCentre(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void lineLabelOpensItsInfoAndCityGetsScores() throws Exception {
        AcgMapActivity activity = openMap();
        assertEquals("小明", ((TextView) activity.findViewById(R.id.tv_app_title)).getText().toString());
        MyMapView map = activity.findViewById(R.id.acg_map);

        // a tap on a line's label shows what that line means
        List<Marker> labels = map.getMap().getMapScreenMarkers();
        // Must be non-empty before get(0) below.
        assertFalse(labels.isEmpty());
        // Centres the camera on the first label at zoom 3, so the centre tap lands on that label.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(labels.get(0).getPosition(), 3));
        tapCentre(map);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LineInfoDialog && dialog.isShowing());
        String lineName = ((TextView) dialog.findViewById(R.id.tv_line_name)).getText().toString();
        // The name must start with AC, DC, MC or IC and go on without spaces; the name itself is
        // the failure message.
        assertTrue(lineName, lineName.matches("(AC|DC|MC|IC)\\S+"));
        assertFalse(((TextView) dialog.findViewById(R.id.tv_line_description)).getText().toString().isEmpty());
        dialog.dismiss();

        // the Sun's city: Beijing lies on the Sun's MC line, so it is picked and scores full for work
        activity.findViewById(R.id.tv_city_chengjiu).performClick();
        // The city comes from background work; the share-info panel turns visible once it is
        // filled.
        waitVisible(activity.findViewById(R.id.acg_map_share_info));
        assertEquals("北京", ((TextView) activity.findViewById(R.id.tv_map_name)).getText().toString());
        assertEquals("成就之城：北京", ((TextView) activity.findViewById(R.id.tv_acg_city_name)).getText().toString());
        // Accepts 1000.00 to 1099.99 km; Beijing lies about 1,070 km from the Shanghai fix set
        // above.
        assertTrue(((TextView) activity.findViewById(R.id.tv_map_distance)).getText().toString().matches("距我10[0-9]{2}\\.[0-9]{2}km"));
        View work = activity.findViewById(R.id.map_snv2);
        assertEquals("工作", ((TextView) work.findViewById(R.id.tv_star_name)).getText().toString());
        ImageView fifthStar = work.findViewById(R.id.iv_star5);
        // A yellow fifth star means the work score is five of five.
        assertEquals(R.drawable.acg_icon_star_yellow, shadowOf(fifthStar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsTheCardImage() throws Exception {
        AcgMapActivity activity = openMap();
        activity.findViewById(R.id.tv_city_xingyun).performClick();
        waitVisible(activity.findViewById(R.id.acg_map_share_info));

        activity.findViewById(R.id.group_acg_share).performClick();
        Dialog sheet = null;
        // Polls up to 100 rounds until the latest dialog is a showing sheet and not a
        // LineInfoDialog, since the sheet comes after background work.
        for (int i = 0; i < 100 && (sheet == null || !sheet.isShowing() || sheet instanceof LineInfoDialog); i++) {
            Thread.sleep(50);
            idle(1);
            sheet = ShadowDialog.getLatestDialog();
        }
        assertNotNull(sheet);
        assertTrue(sheet.isShowing());
        // While the sheet shows, the share card replaces the info panel; dismissing the sheet
        // hides the card again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.acg_share_root).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.acg_map_share_info).getVisibility());
        sheet.dismiss();
        idle(1);
        assertEquals(View.GONE, activity.findViewById(R.id.acg_share_root).getVisibility());
    }

    @Test
    public void askOpensTheMapInfo() {
        AcgMapActivity activity = openMap();
        activity.findViewById(R.id.iv_acg_ask).performClick();
        // The click starts AcgInfoActivity at once, so the intent is read without waiting.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AcgInfoActivity.class.getName(), next.getComponent().getClassName());
        AcgInfoActivity info = Robolectric.buildActivity(AcgInfoActivity.class, next).setup().get();
        assertEquals("幸运地图", ((TextView) info.findViewById(R.id.tv_app_title)).getText().toString());
    }

    @Test
    public void shareScreenSharesItsCardThenCloses() {
        // With no extras, the share screen shows its sheet after one 100 ms idle; dismissing the
        // sheet finishes the activity.
        AcgShareActivity share = Robolectric.buildActivity(AcgShareActivity.class).setup().get();
        idle(1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.dismiss();
        idle(1);
        assertTrue(share.isFinishing());
    }
}
