/*
 * Exercises a host's mic queue through a LiveServer with viewer u2 logged in. The queue screen
 * hands the server's queue page to another screen, and the test plays that page itself over HTTP.
 * A fresh queue screen must then list both queued users and refuse to queue ME again. A small
 * helper does the GET and the form POST.
 */
package com.valrato.cc.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc5.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The mic queue of a host: users queue on the server's page that "排队" opens, the queue lists them,
 * and a user already waiting is not queued twice.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveMikeQueueActivityTest {
    private LiveServer live;

    @Before
    public void setUp() throws Exception {
        live = new LiveServer();
        live.login(LiveServer.ME);
    }

    @After
    public void tearDown() {
        live.server.stop();
    }

    @Test
    public void queuesOnThePageAndShowsTheQueue() throws Exception {
        // Adds a second user, u3, so that the queue can reach two entries.
        live.server.table("users").put("u3", new JSONObject().put("userId", "u3").put("userName", "小红").put("iconId", "anonymous"));
        // The url extra carries the address of the room's link_apply page, built from the
        // configured base url.
        Intent intent = new Intent().putExtra("roomOwenerId", LiveServer.HOST).putExtra("canLink", 1)
                .putExtra("url", UrlBuilder.getUrl("/live/link_apply?roomId=" + LiveServer.ROOM));
        LiveMikeQueueActivity queue = Robolectric.buildActivity(LiveMikeQueueActivity.class, intent).setup().get();
        // Asks to queue; the screen opens the page in another activity, and that activity's url
        // extra is fetched here directly.
        queue.getMike(null);
        String page = shadowOf(queue).getNextStartedActivity().getStringExtra("url");
        String form = http(page, null);
        // The page itself is the assertion message, so a failure prints what came back; an empty
        // queue reads 0 people waiting, and the page must carry a POST form.
        assertTrue(form, form.contains("星语老师的麦序：0人排队") && form.contains("<form method=\"post\">"));
        // Each POST queues one user, so after ME and u3 the page should count 2.
        http(page, "roomId=" + LiveServer.ROOM + "&userId=" + LiveServer.ME);
        http(page, "roomId=" + LiveServer.ROOM + "&userId=u3");
        assertTrue(http(page, null).contains("2人排队"));

        // A new screen is built so the list loads from the server after both users have joined.
        queue = Robolectric.buildActivity(LiveMikeQueueActivity.class, intent).setup().get();
        final RecyclerView list = queue.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // ME is already in the list, so a second attempt to queue shows the duplicate warning
        // toast.
        queue.getMike(null);
        assertEquals("您已在麦序列表中，请不要重复排队", ShadowToast.getTextOfLatestToast());
    }

    /** A GET of the page, or a POST of its form (form fields as url-encoded text). */
    private static String http(String url, String form) throws Exception {
        // A null form means a plain GET; with setDoOutput the body is sent as a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // getInputStream throws on an error status, so a failed request fails the test instead of
        // returning a body.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        // The body is decoded as UTF-8 so its Chinese text compares equal to the asserted strings.
        return body.toString("UTF-8");
    }
}
