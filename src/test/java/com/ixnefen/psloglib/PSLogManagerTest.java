/*
 * Checks that PSLogManager uploads a log folder and reports success. Its private HTTP client is
 * swapped by reflection for one whose interceptor records each request URL and answers 200
 * "success" without any network.
 */
package com.ixnefen.psloglib;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** The log folder goes up in slices to the log server named by the domain, index and port. */
@RunWith(RobolectricTestRunner.class)
public class PSLogManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadsSlicesOverHttps() throws Exception {
        File logDir = folder.newFolder("powerinfo");
        // One log file gives the manager something to upload.
        Files.write(new File(logDir, "app_log.txt").toPath(), "user u1 joined room r1".getBytes("UTF-8"));
        // Completed by the upload callback; the timed get on it fails the test if no result
        // arrives within 10 seconds.
        final CompletableFuture<Integer> result = new CompletableFuture<>();
        PSLogManager manager = new PSLogManager(logDir.getPath() + "/", new PSLogManager.LogManagerCallback() {
            @Override
            public void onUploadResult(int i) {
                result.complete(i);
            }

            @Override
            public void onCleanResult(int i) {
            }
        });
        // The server's side: every slice sent is answered as stored.
        final List<String> urls = new CopyOnWriteArrayList<>();
        // The field is replaced before the upload starts, so every request goes through the
        // recording interceptor.
        Field client = PSLogManager.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        client.set(manager, new OkHttpClient.Builder().addInterceptor(chain -> {
            urls.add(chain.request().url().toString());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), "success")).build();
        }).build());

        // The index 2 and port 8443 passed here show up in the expected URL as the host prefix
        // applog2 and the port.
        manager.uploadLogSlices("080P31001", "u1", "r1", 2, 8443);
        assertEquals(PSLogManager.RESULT_SUCCESS, (int) result.get(10, TimeUnit.SECONDS));
        // Only the first recorded URL is checked.
        assertEquals("https://applog2.logserver.example:8443/", urls.get(0));
    }
}
