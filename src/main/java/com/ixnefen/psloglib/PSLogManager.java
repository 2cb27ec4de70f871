/*
 * Packs every non-directory file in a log directory into one timestamped zip placed next to that
 * directory, uploads it over HTTP, and can delete the directory's files except a fixed set of
 * names. There are two upload paths. uploadLogs posts the whole zip from a new thread to a URL
 * built by the native getUrl. uploadLogSlices runs on a single-thread executor, sends fixed-size
 * chunks to buildServerUrl and retries each chunk until an overall deadline. Outcomes reach
 * LogManagerCallback as RESULT_* codes. The volatile uploading flag is set by the caller of
 * uploadLogSlices and cleared only in finishUpload, so at most one sliced upload is accepted at a
 * time.
 */
package com.ixnefen.psloglib;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class PSLogManager {
  /**
   * Result codes passed to onUploadResult and onCleanResult; deleteLogs only ever reports SUCCESS,
   * WRONG_APP_KEY or NO_LOG_DIR.
   */
  public static final int RESULT_SUCCESS = 0;
  public static final int RESULT_INVALID_PARAM = 1;
  public static final int RESULT_WRONG_APP_KEY = 2;
  public static final int RESULT_NO_LOG_DIR = 3;
  public static final int RESULT_NO_LOG_FILES = 4;
  public static final int RESULT_ZIP_FAILED = 5;
  public static final int RESULT_UPLOAD_FAILED = 6;
  public static final int RESULT_UPLOAD_TIMEOUT = 7;
  public static final int RESULT_BUSY = 8;

  /**
   * With ZONE_GMT8, buildZipName shifts the timestamp to GMT+8 wall-clock time; ZONE_LOCAL keeps
   * the device zone and is what the shorter constructors use.
   */
  public static final int ZONE_GMT8 = 0;
  public static final int ZONE_LOCAL = 1;

  private static final String TAG = "PSLogManager";
  /**
   * Used both as the copy buffer and as the BufferedInputStream size while zipping.
   */
  private static final int BUFFER_SIZE = 256;
  /**
   * Bytes requested per read in createRequestBody, so progress is reported at most every 2048
   * bytes.
   */
  private static final int READ_CHUNK_SIZE = 2048;
  /**
   * Compared with equals by all three public operations; any other key stops them with
   * RESULT_WRONG_APP_KEY.
   */
  private static final String APP_KEY = "080P31001";
  private static final String CHUNK_ID_FIELD = "chunk_id";
  private static final String IS_LAST_FIELD = "is_last";

  /**
   * One worker thread, so queued sliced uploads run strictly one after another.
   */
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  private final String logDir;
  private final String serverDomain;
  private final LogManagerCallback callback;
  /**
   * Volatile because it is written on the caller's thread in uploadLogSlices and on the executor
   * thread in finishUpload.
   */
  private volatile boolean uploading;
  private int zoneMode;
  /**
   * Taken from elapsedRealtime, which is monotonic, so changing the wall clock does not move the
   * deadline.
   */
  private long uploadStartTime;

  private UploadProgressCallback progressCallback;
  private VerboseInfoHandler verboseInfoHandler;
  private OkHttpClient httpClient = new OkHttpClient.Builder().build();

  /**
   * Overall deadline in seconds for a sliced upload, checked before every chunk attempt.
   */
  private int uploadTimeoutSeconds = 300;
  private int packetSizeKb = 500;
  /**
   * Only applied to the client inside setNetworkTimeout; until then the initial client uses
   * OkHttp's own default timeouts.
   */
  private int networkTimeoutSeconds = 30;

  /**
   * Only deleteLogs consults this list; zipLogFiles archives these files like any other.
   */
  private String[] excludedFileNames = {
      "hijkplayer_log.txt",
      "psdemux_log.txt",
      "pslstreaming_log.txt",
      "ptcp_log.txt",
      "NATHole_log.txt",
      "ptcp_stat.txt"
  };

  public PSLogManager(String logDir, String serverDomain, LogManagerCallback callback) {
    this(logDir, serverDomain, callback, ZONE_LOCAL);
  }

  public PSLogManager(String logDir, LogManagerCallback callback) {
    this(logDir, "logserver.example", callback);
  }

  public PSLogManager(String logDir, String domain, LogManagerCallback callback, int zoneMode) {
    this.logDir = logDir;
    this.serverDomain = domain;
    this.callback = callback;
    this.zoneMode = zoneMode;
  }

  public void setProgressCallback(UploadProgressCallback progressCallback) {
    this.progressCallback = progressCallback;
  }

  /**
   * Each call starts its own thread and does not check or set uploading. A whole-file upload
   * succeeds only when the response text contains the upload path marker, and once zipping has run
   * the zip is deleted on each exit shown below.
   */
  public void uploadLogs(String appKey, String uid, String channelName, int serverIndex,
                         int port) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // 1.check params and app key
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(channelName)) {
          notifyUploadResult(RESULT_INVALID_PARAM);
          return;
        }
        if (!appKey.equals(APP_KEY)) {
          notifyUploadResult(RESULT_WRONG_APP_KEY);
          return;
        }

        //2.zip the log files
        String zipName = buildZipName(uid, channelName);
        // Placed in the parent of logDir, so the archive sits outside the directory that
        // deleteLogs clears.
        File destFile = new File(new File(logDir).getParentFile(), zipName);

        int result = zipLogFiles(destFile);
        if (result != RESULT_SUCCESS) {
          notifyUploadResult(result);
          //delete zip file
          destFile.delete();
          return;
        }

        //3.upload zip file
        if (!destFile.exists() || !destFile.isFile()) {
          notifyUploadResult(RESULT_ZIP_FAILED);
          return;
        }

        MultipartBody multipartBody =
            new MultipartBody.Builder()
                .addFormDataPart(
                    "file",
                    destFile.getAbsolutePath(),
                    createRequestBody(MediaType.parse("Content-Type: multipart/form-data"), destFile))
                .setType(MultipartBody.FORM)
                .build();

        Request.Builder requestBuilder = new Request.Builder();
        String url = getUrl(serverIndex, serverDomain, port);
        Request request = requestBuilder.url(url).post(multipartBody).build();
        try {
          Response response = httpClient.newCall(request).execute();
          // The body is read fully into a string; a missing body counts as empty and therefore as
          // failure below.
          String responseStr = response.body() == null ? "" : response.body().string();

          Log.d("LOG_UPLOAD", "uploadLogs response: " + responseStr);
          if (verboseInfoHandler != null) {
            verboseInfoHandler.onVerboseInfo("uploadLogs response: " + responseStr);
          }
          if (!responseStr.contains("/storage/upload_file/")) {
            destFile.delete();
            notifyUploadResult(RESULT_UPLOAD_FAILED);
            return;
          }

        } catch (IOException e) {
          e.printStackTrace();

          if (verboseInfoHandler != null) {
            verboseInfoHandler.onVerboseInfo("uploadLogs exception: " + e.getMessage());
          }

          destFile.delete();
          notifyUploadResult(RESULT_UPLOAD_FAILED);
          return;
        }

        // success
        destFile.delete();
        notifyUploadResult(RESULT_SUCCESS);
      }
    })
        .start();
  }

  /**
   * Rejects zero or negative values. Otherwise it replaces the client with one whose connect
   * timeout is set, so only calls started afterwards use it.
   */
  public boolean setNetworkTimeout(int timeout) {
    if (timeout <= 0) {
      return false;
    }
    this.networkTimeoutSeconds = timeout;

    httpClient = new OkHttpClient().newBuilder()
                          .connectTimeout(this.networkTimeoutSeconds, TimeUnit.SECONDS)
                          .build();
    return true;
  }

  /**
   * Because isUploadTimedOut reads the field on every check, a change also affects a sliced upload
   * already running.
   */
  public boolean setUploadTimeout(int timeout) {
    if (timeout <= 0) {
      return false;
    }
    this.uploadTimeoutSeconds = timeout;
    return true;
  }

  /**
   * The worker reads this once, when it reaches chunk splitting, so a change does not resize a
   * split that is already under way.
   */
  public boolean setPacketSize(int packetSizeKb) {
    if (packetSizeKb <= 0) {
      return false;
    }
    this.packetSizeKb = packetSizeKb;
    return true;
  }

  /**
   * The busy check runs on the caller's thread before submitting, so a second call made while a
   * sliced upload is queued or running gets RESULT_BUSY immediately.
   */
  public void uploadLogSlices(String appKey, String uid, String channelName, int serverIndex,
      int port) {
    if (uploading) {
      notifyUploadResult(RESULT_BUSY);
      return;
    }
    uploading = true;

    executor.submit(new Runnable() {
      @Override
      public void run() {
        // The clock starts when the worker begins, so queue time is not counted but zipping time
        // is.
        uploadStartTime = SystemClock.elapsedRealtime();

        // 1.check params and app key
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(uid) || TextUtils.isEmpty(channelName)) {
          // Every exit goes through finishUpload so that uploading is cleared; skipping it would
          // make every later call report RESULT_BUSY.
          finishUpload(RESULT_INVALID_PARAM, null);
          return;
        }

        if (!appKey.equals(APP_KEY)) {
          finishUpload(RESULT_WRONG_APP_KEY, null);
          return;
        }

        // 2.zip the log files
        String zipName = buildZipName(uid, channelName);
        File destFile = new File(new File(logDir).getParentFile(), zipName);

        int result = zipLogFiles(destFile);
        if (result != RESULT_SUCCESS) {
          finishUpload(result, destFile);
          return;
        }

        if (!destFile.exists() || !destFile.isFile()) {
          finishUpload(RESULT_ZIP_FAILED, null);
          return;
        }

        // 3.upload zip file chunks
        String serverUrl = buildServerUrl(serverIndex, port);

        int packetSize = packetSizeKb * 1024;

        long fileSize = destFile.length();
        // Ceiling division. A 1,200,000-byte zip with 500 KB packets (512,000 bytes) gives 2 full
        // chunks plus a 176,000-byte remainder, so 3 chunks. An empty zip gives 0 chunks, skips
        // the loop and reports success.
        int numChunks = (int) (fileSize / packetSize);
        if (fileSize % packetSize != 0) {
          numChunks++;
        }

        for (int index = 0; index < numChunks; index++) {
          int chunkPosition = index * packetSize;
          // A null chunk means the read failed, and the whole upload ends as failed.
          byte[] chunk = ChunkReader.readChunk(chunkPosition, destFile, packetSize);
          if (chunk == null) {
            // read failed
            finishUpload(RESULT_UPLOAD_FAILED, destFile);
            return;
          }

          // The same chunk is resent at once, with no pause, until the server accepts it; the only
          // other exit is the overall deadline.
          while (true) {
            if (isUploadTimedOut()) {
              finishUpload(RESULT_UPLOAD_TIMEOUT, destFile);
              return;
            }

            // Only the final index sends the is_last field.
            boolean uploadResult = uploadChunk(chunk, serverUrl, index, index == numChunks - 1,
                zipName);
            Log.d(TAG, "uploadResult index " + index + " " + uploadResult);
            if (!uploadResult) {
              // retry
            } else {
              // finish
              break;
            }
          }
        }

        finishUpload(RESULT_SUCCESS, destFile);
      }
    });
  }

  /**
   * True once strictly more than the limit has passed; for example, 300 seconds becomes 300,000
   * ms.
   */
  private boolean isUploadTimedOut() {
    long current = SystemClock.elapsedRealtime();
    long duration = current - uploadStartTime;
    return duration > uploadTimeoutSeconds * 1000;
  }

  /**
   * A null file means there is nothing to remove.
   */
  private void finishUpload(int result, File destFile) {
    if (null != destFile) {
      destFile.delete();
    }
    uploading = false;
    notifyUploadResult(result);
  }

  /**
   * Sends the chunk bytes as a file_name part named after the zip, plus a chunk_id text part and,
   * for the last chunk, is_last set to 1. It returns true only when the body contains "success";
   * the HTTP status is not consulted, and an IOException counts as failure.
   */
  private boolean uploadChunk(byte[] chunk, String url, int chunkId, boolean isLast,
      String zipName) {
    MultipartBody.Builder multiBody = new MultipartBody.Builder()
                       .addFormDataPart("file_name", zipName,
                           RequestBody
                               .create(MediaType.parse("Content-Type: multipart/form-data"), chunk))
                       .setType(MultipartBody.FORM)
                       .addPart(Headers.of("Content-Disposition",
                                    "form-data; name=\"" + CHUNK_ID_FIELD + "\""),
                           RequestBody.create(null, String.valueOf(chunkId)));

    if (isLast) {
      multiBody.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + IS_LAST_FIELD + "\""),
          RequestBody.create(null, "1"));
    }

    MultipartBody body = multiBody.build();

    Request request = new Request.Builder().url(url).post(body).build();
    try {
      Response response = httpClient.newCall(request).execute();
      String responseStr = response.body() == null ? "" : response.body().string();

      if (responseStr.contains("success")) {
        // success
        return true;
      }

      return false;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Runs on a new thread and removes only regular files directly in logDir, leaving subdirectories
   * alone. It reports RESULT_SUCCESS even if some individual delete calls return false.
   */
  public void deleteLogs(String appKey) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // 1.check app key
        if (TextUtils.isEmpty(appKey) || !appKey.equals(APP_KEY)) {
          notifyCleanResult(RESULT_WRONG_APP_KEY);
          return;
        }

        // 2.clear all files
        if (TextUtils.isEmpty(logDir)) {
          notifyCleanResult(RESULT_NO_LOG_DIR);
          return;
        }

        File logDirFile = new File(logDir);
        if (!logDirFile.isDirectory()) {
          notifyCleanResult(RESULT_NO_LOG_DIR);
          return;
        }

        for (File file : logDirFile.listFiles()) {
          if (file.isFile() && file.exists() && isDeletable(file.getName())) {
            file.delete();
          }
        }

        notifyCleanResult(RESULT_SUCCESS);
      }
    })
        .start();
  }

  /**
   * The match is exact and case-sensitive.
   */
  private boolean isDeletable(String fileName) {
    for (String excluded : excludedFileNames) {
      if (excluded.equals(fileName)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Names follow the pattern in the comment below. For GMT+8 on a device whose raw offset is 0,
   * delta is −28,800,000 ms, so the date moves 8 hours ahead and formats as GMT+8 time in the
   * device zone.
   */
  private String buildZipName(String uid, String channelName) {
    // file name: {time}_Android_{uid}_{channelName}.zip
    long ts = new Date().getTime();
    Date date = new Date(ts);
    if (ZONE_GMT8 == zoneMode) {
      TimeZone tz = TimeZone.getDefault();
      TimeZone tzChina = TimeZone.getTimeZone("GMT+8");
      long delta = tz.getRawOffset() - tzChina.getRawOffset();
      date = new Date(ts - delta);
    }

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);
    String timeStamp = sdf.format(date);
    String destName = timeStamp + "_Android_" + uid + "_" + channelName + ".zip";
    // Spaces and slashes from uid or channelName become underscores, so a uid such as "a b/c"
    // becomes "a_b_c" and cannot add a path level under the parent directory.
    destName = destName.replace(" ", "_");
    destName = destName.replace("/", "_");
    return destName;
  }

  /**
   * The host is "applog" followed by the index, then the configured domain; for example, index 2
   * gives applog2 as its first label.
   */
  private String buildServerUrl(int serverIndex, int port) {
    return String.format(Locale.ENGLISH, "https://applog%d.%s:%d", serverIndex, serverDomain,
        port);
  }

  /**
   * Reports NO_LOG_DIR or NO_LOG_FILES before the zip file is created. Entries are flat, one per
   * non-directory file and named by file name only, and any IOException yields RESULT_ZIP_FAILED.
   */
  private int zipLogFiles(File destFile) {
    if (TextUtils.isEmpty(logDir)) {
      return RESULT_NO_LOG_DIR;
    }
    File logDirFile = new File(logDir);
    if (!logDirFile.isDirectory()) {
      return RESULT_NO_LOG_DIR;
    }

    File[] files = logDirFile.listFiles();
    if (files == null || files.length <= 0) {
      return RESULT_NO_LOG_FILES;
    }

    try {
      ZipOutputStream zos =
          new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
      byte data[] = new byte[BUFFER_SIZE];

      for (File file : files) {
        if (!file.isDirectory()) {
          // The path is built by plain concatenation, so logDir must end with a separator for it
          // to name the listed file.
          String filePath = logDir + file.getName();
          FileInputStream fi = new FileInputStream(filePath);
          BufferedInputStream origin = new BufferedInputStream(fi, BUFFER_SIZE);

          ZipEntry entry = new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1));
          zos.putNextEntry(entry);
          int count;
          while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
            zos.write(data, 0, count);
          }
          origin.close();
        }
      }

      zos.close();

      return RESULT_SUCCESS;
    } catch (IOException e) {
      e.printStackTrace();
      return RESULT_ZIP_FAILED;
    }
  }

  /**
   * Streams the file into the request and reports progress after each read. Exceptions while
   * writing are caught and printed, so writeTo returns normally.
   */
  public RequestBody createRequestBody(final MediaType contentType, final File file) {
    return new RequestBody() {
      @Override
      public MediaType contentType() {
        return contentType;
      }

      @Override
      public long contentLength() {
        return file.length();
      }

      @Override
      public void writeTo(BufferedSink sink) throws IOException {
        Source source;
        try {
          source = Okio.source(file);
          Buffer buf = new Buffer();
          long readCount;
          long totalCount = 0L;
          // Reads up to 2048 bytes at a time. For a 5,000-byte file read in full pieces, progress
          // goes 2048, 4096, then 5000 of 5000.
          while ((readCount = source.read(buf, READ_CHUNK_SIZE)) != -1) {
            sink.write(buf, readCount);
            totalCount += readCount;
            // 更新进度条
            reportProgress(contentLength(), totalCount);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
  }

  /**
   * The callback field is read when the posted task runs, so setting or clearing it after posting
   * still takes effect.
   */
  private void reportProgress(final long total, final long progress) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (null != progressCallback) {
          progressCallback.onUploadProgress(total, progress);
        }
      }
    });
  }

  private void notifyUploadResult(int result) {
    if (null != callback) {
      callback.onUploadResult(result);
    }
  }

  private void notifyCleanResult(int result) {
    if (null != callback) {
      callback.onCleanResult(result);
    }
  }

  public void setVerboseInfoHandler(VerboseInfoHandler handler) {
    verboseInfoHandler = handler;
  }

  /**
   * Called on the uploadLogs worker thread with the response text or the exception message.
   */
  public interface VerboseInfoHandler {
    void onVerboseInfo(String info);
  }

  /**
   * Runs the task inline on the main thread; otherwise it posts it to the main looper, so it runs
   * later and asynchronously.
   */
  public void runOnUiThread(Runnable runnable) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(runnable);
    }
  }

  /**
   * Invoked on the main thread, only while uploadLogs writes its request body.
   */
  @Keep
  public interface UploadProgressCallback {
    void onUploadProgress(long total, long progress);
  }

  /**
   * Invoked on worker threads, except that RESULT_BUSY is delivered on the thread that called
   * uploadLogSlices.
   */
  @Keep
  public interface LogManagerCallback {
    void onUploadResult(int result);

    void onCleanResult(int result);
  }

  /**
   * Used only by uploadLogs; its implementation comes from the native library loaded below.
   */
  private native String getUrl(int serverIndex, String serverDomain, int port);

  static {
    // Loaded at class initialization; if loading fails, System.loadLibrary throws
    // UnsatisfiedLinkError and the class cannot be used.
    System.loadLibrary("urlnativelib");
  }

  public static String getVersionName() {
    return "1.4.2";
  }
}
