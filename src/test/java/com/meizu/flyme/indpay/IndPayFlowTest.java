/*
 * Runs the pay SDK end to end under Robolectric against a local PayServer that each test starts
 * and points the SDK's request factory at. setUp also grants phone state, sets an IMEI and
 * installs a com.tencent.mm package. openPayScreen acts as the host app: it inits and then pays,
 * and builds the IndPayActivity the host was asked to start. payAndComeBack clicks pay and catches
 * the page intent, marks the trade paid on the server if the buyer pays, then resumes the screen
 * and waits for the SDK's progress to end. Listener callbacks write to the shared outcome field.
 */
package com.meizu.flyme.indpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.flyme.indpay.process.R;
import com.meizu.flyme.indpay.process.base.request.http.IndPayHttpRequestFactory;
import com.meizu.flyme.indpay.process.base.util.PayProgressDialogWrapper;
import com.meizu.flyme.indpay.process.pay.IInitPayListener;
import com.meizu.flyme.indpay.process.pay.IPayListener;
import com.meizu.flyme.indpay.process.pay.activity.IndPayActivity;
import com.meizu.flyme.indpay.process.pay.sdk.BaseIndPayController;
import com.meizu.flyme.indpay.process.pay.sdk.PayParam;
import com.meizu.flyme.indpay.secure.KeyManager;
import com.meizu.flyme.indpay.storage.ServerDeviceInfo;
import com.meizu.flyme.indpay.storage.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import server.PayServer;

/**
 * The pay SDK's own screens against the pay server stand-in. The WeChat H5 channel pays on a page
 * outside the app; back from it, the SDK asks the pay server, which holds the trade unpaid until
 * the test marks it paid.
 */
@RunWith(RobolectricTestRunner.class)
public class IndPayFlowTest {
    /**
     * total_fee is in hundredths: 600 is shown on the pay screen as "6.00", as the first test
     * asserts.
     */
    private static final String ORDER = "{\"trade_no\":\"A100\",\"total_fee\":600,\"subject\":\"充值\"}";

    /**
     * JUnit makes a new instance per test, so each test has its own server, started in setUp and
     * stopped in tearDown.
     */
    private final PayServer payServer = new PayServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by whichever listener callback fires; null means none has come yet, which is how the
     * tests prove the SDK neither succeeded nor failed.
     */
    private String outcome;

    @Before
    public void setUp() throws Exception {
        // The server is running and the factory points at it before any SDK object exists, so the
        // SDK's requests during the test reach it.
        IndPayHttpRequestFactory.setServer(payServer.start(0));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei("861234567890123");
        // A PackageInfo with its applicationInfo filled in lets the shadow package manager list
        // com.tencent.mm as installed.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        weixin.applicationInfo = new ApplicationInfo();
        weixin.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
        // Drops any registration left by an earlier test; unknownDeviceRegistersAndRetries saves
        // its own info after this.
        StorageManager.clearServerDeviceInfo(app);
    }

    @After
    public void tearDown() {
        payServer.stop();
    }

    /** Unpaid back from the H5 page: no success and the screen stays; paid: success and the screen closes. */
    @Test
    public void paysOnlyWhenTheServerHoldsTheTradePaid() throws Exception {
        ActivityController<IndPayActivity> screen = openPayScreen();
        IndPayActivity pay = screen.get();
        // The title view holds the trade number, kept to match the page URL and to mark that trade
        // paid.
        String tradeNo = ((TextView) pay.findViewById(R.id.tv_title)).getText().toString();
        assertEquals("6.00", ((TextView) pay.findViewById(R.id.tv_amount_cash)).getText().toString());
        ListView ways = pay.findViewById(R.id.list_view);
        // Builds the first row from the adapter and clicks it at position 0, choosing the first
        // pay way.
        ways.performItemClick(ways.getAdapter().getView(0, null, ways), 0, 0);
        assertEquals("3211", pay.getPayMainContainer().getPayDisplayInfo().payWayList.get(0).payWayCode);

        // First round: the trade is still unpaid when the screen comes back, so no callback fires
        // and the screen stays open.
        payAndComeBack(screen, tradeNo, false);
        assertNull(outcome);
        assertFalse(pay.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the double-tap guard
        // Same trade and screen, now marked paid before coming back, so the query ends in success
        // and the screen finishes.
        payAndComeBack(screen, tradeNo, true);
        waitFor(() -> outcome != null);
        assertEquals("success", outcome);
        assertTrue(pay.isFinishing());
    }

    /** Device info the pay server does not know (20001): the SDK registers the device again and retries. */
    @Test
    public void unknownDeviceRegistersAndRetries() throws Exception {
        // A registration under device id D-gone with the current client key, which the server has
        // never seen, so the SDK's first request with it is refused.
        StorageManager.saveServerDeviceInfo(app, new ServerDeviceInfo("D-gone", KeyManager.clientKey(app), "old-key"));
        IndPayActivity pay = openPayScreen().get();
        // One device on the server and a new stored did show that the retry registered afresh.
        assertEquals(1, payServer.deviceCount());
        assertNotEquals("D-gone", StorageManager.getServerDeviceInfo(app).getDid());
        assertFalse(pay.isFinishing());
    }

    /** As the app does: init the pay environment, pay the order; the SDK opens its screen with the order's pay ways. */
    private ActivityController<IndPayActivity> openPayScreen() throws Exception {
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final BaseIndPayController controller = new BaseIndPayController(host, new IndPayHttpRequestFactory());
        final IPayListener listener = new IPayListener() {
            @Override
            public void onSuccess() {
                outcome = "success";
            }

            @Override
            public void onError(int errorCode, String error) {
                outcome = "error " + errorCode;
            }

            @Override
            public void onCancel(boolean depression) {
                outcome = "cancel";
            }
        };
        // pay runs only from onInit; an init failure sets outcome, and the assertNull below then
        // fails.
        controller.initPayEnvironment(new IInitPayListener() {
            @Override
            public void onInit() {
                controller.pay(PayParam.build(host).order(ORDER).response(listener));
            }

            @Override
            public void onError(int errorCode, String error) {
                outcome = "init error " + errorCode;
            }

            @Override
            public void onCancel() {
                outcome = "init cancel";
            }
        });
        // A one-element array lets the lambda store the intent; getNextStartedActivity removes
        // what it returns, so the value must be kept when found.
        final Intent[] open = new Intent[1];
        waitFor(() -> (open[0] = shadowOf(host).getNextStartedActivity()) != null);
        // Robolectric does not launch started activities, so the screen is built from the captured
        // intent.
        ActivityController<IndPayActivity> screen = Robolectric.buildActivity(IndPayActivity.class, open[0]).setup();
        // Ends on either the pay button or a callback, so an SDK error stops the wait and the next
        // line reports it.
        waitFor(() -> screen.get().findViewById(R.id.btn_pay) != null || outcome != null);
        assertNull(outcome);
        return screen;
    }

    /** Pays with the chosen way: the H5 page opens; the buyer pays there or not, and comes back. */
    private void payAndComeBack(ActivityController<IndPayActivity> screen, String tradeNo, boolean buyerPays) throws Exception {
        IndPayActivity pay = screen.get();
        pay.findViewById(R.id.btn_pay).performClick();
        final Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = shadowOf(pay).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        assertTrue(page[0].getDataString().endsWith("trade_no=" + tradeNo));
        if (buyerPays) {
            // The page is never loaded; paying there is modelled by marking the trade paid on the
            // server.
            assertTrue(PayServer.markPaid(payServer, tradeNo));
        }
        // Pause then resume is what coming back from the page looks like; the resume makes the SDK
        // query the server.
        screen.pause().resume();
        // The progress is read after resume; isWaiting turning false marks the end of the query in
        // both rounds.
        final PayProgressDialogWrapper progress = (PayProgressDialogWrapper) pay.getProcess();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> !progress.isWaiting());
    }
}
