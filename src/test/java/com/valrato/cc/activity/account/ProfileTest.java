/*
 * Covers the profile screens around the signed-in user: avatar upload, identity certification,
 * log-off, the route from the user's own info page to log-off, and the settings screen. All tests
 * share the class-wide server and check results in its tables, in the user returned by self(), and
 * in the ids kept by PrefsUtil. Settings actions that ask for confirmation go through the confirm
 * helper.
 */
package com.valrato.cc.activity.account;

import static com.valrato.cc.activity.account.Accounts.nextStarted;
import static com.valrato.cc.activity.account.Accounts.self;
import static com.valrato.cc.activity.account.Accounts.server;
import static com.valrato.cc.activity.account.Accounts.tap;
import static testing.MainLoop.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc5.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Personal data (avatar), certification, log off and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Accounts.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void uploadedAvatarBecomesTheUsersIcon() throws Exception {
        Accounts.loginAs("13800000031");
        PersonalDataActivity data = Robolectric.buildActivity(PersonalDataActivity.class).setup().get();
        assertEquals(PrefsUtil.getUserName(), ((TextView) data.findViewById(R.id.tv_user_name)).getText().toString());
        // the avatar row opens the gallery; the picked photo is uploaded and becomes the icon the app shows
        File photo = new File(data.getCacheDir(), "me.jpg");
        // Writes a small file into the cache dir to be returned as the gallery pick; its bytes are
        // later compared with what the server serves back.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        String before = self().optString("iconId");
        tap(data, R.id.rl_icon);
        Intent gallery = shadowOf(data).getNextStartedActivityForResult().intent;
        // Answers the gallery request with the file's Uri, which starts the upload. Success shows
        // first as a changed iconId on the server, then as the same id in PrefsUtil.
        shadowOf(data).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> !before.equals(self().optString("iconId")));
        String iconId = self().getString("iconId");
        waitFor(() -> iconId.equals(PrefsUtil.var("iconId")));
        // Fetches the -200.png image url for the new icon id and expects exactly the uploaded
        // bytes back.
        try (InputStream icon = new URL(ApiConfig.baseUrl + "/img/" + iconId + "-200.png").openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), icon.readAllBytes());
        }
        data.finish();
        // Finishing the screen after an upload must set result code 1002 for the caller.
        assertEquals(1002, shadowOf(data).getResultCode());
    }

    @Test
    public void certificationNeedsAValidIdNumber() throws Exception {
        Accounts.loginAs("13800000032");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserCertificationActivity.class)
                .putExtra("phone", "13800000032");
        UserCertificationActivity cert = Robolectric.buildActivity(UserCertificationActivity.class, open).setup().get();
        ((EditText) cert.findViewById(R.id.et_cert_name)).setText("张三");
        ((EditText) cert.findViewById(R.id.et_cert_id)).setText("1101051949");
        ((EditText) cert.findViewById(R.id.et_cert_alipay)).setText("zs@example.com");
        tap(cert, R.id.tv_cert_config);
        waitFor(() -> cert.findViewById(R.id.rl_cert_notice).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, cert.findViewById(R.id.rl_cert_notice).getVisibility());
        assertNull(server.table("certifications").get(PrefsUtil.getUserId()));

        ((EditText) cert.findViewById(R.id.et_cert_id)).setText("11010519491231002X");
        tap(cert, R.id.tv_cert_config);
        waitFor(cert::isFinishing);
        assertEquals("张三", server.table("certifications").get(PrefsUtil.getUserId()).getString("realName"));
        assertEquals("1", self().getString("user_cert"));
    }

    @Test
    public void logOffDeletesTheAccount() throws Exception {
        String userId = Accounts.loginAs("13800000033").getString("userId");
        LogoffActivity logoff = Robolectric.buildActivity(LogoffActivity.class).setup().get();
        ((CheckBox) logoff.findViewById(R.id.cb_is_check)).setChecked(true);
        tap(logoff, R.id.tv_yes);
        // Log-off needs the checkbox ticked; confirming returns to the login screen, removes the
        // user row and clears the stored id.
        assertEquals(UserLoginForWxActivity.class.getName(), nextStarted(logoff).getComponent().getClassName());
        assertFalse(server.table("users").containsKey(userId));
        assertEquals("", PrefsUtil.getUserId());
    }

    @Test
    public void ownInfoPageOpensLogOff() throws Exception {
        String userId = Accounts.loginAs("13800000035").getString("userId");
        // as the mine tab's rl_user_comm opens it
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("isSelf", true).putExtra("id", userId);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
        tap(info, R.id.close_account);
        assertEquals(LogoffActivity.class.getName(), nextStarted(info).getComponent().getClassName());
    }

    /**
     * Clicks the view labelled 确定 in the most recent dialog, so call it right after a tap that
     * opens a dialog, or it acts on an older one.
     */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Accounts.withText(dialog.getWindow().getDecorView(), "确定").performClick();
    }

    @Test
    public void settingsClearCacheAndLogOut() throws Exception {
        Accounts.loginAs("13800000034");
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // The version label must be digits joined by dots with at least two parts, such as 5.2.
        assertTrue(((TextView) options.findViewById(R.id.tv_version)).getText().toString().matches("\\d+(\\.\\d+)+"));
        File junk = new File(options.getCacheDir(), "junk.bin");
        assertTrue(junk.createNewFile());
        // Clearing the cache goes through a confirm dialog and must delete the file made above.
        tap(options, R.id.rl_2);
        confirm();
        assertFalse(junk.exists());

        // Logging out likewise asks for confirmation, then opens the login screen and empties both
        // the stored user id and the token.
        tap(options, R.id.log_out);
        confirm();
        assertEquals(UserLoginForWxActivity.class.getName(), nextStarted(options).getComponent().getClassName());
        assertEquals("", PrefsUtil.getUserId());
        assertEquals("", PrefsUtil.getToken());
    }
}
