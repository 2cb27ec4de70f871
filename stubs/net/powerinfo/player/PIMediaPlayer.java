// Stand-in for the PowerInfo player SDK (net.powerinfo.player, not served by any registry): a player that only tracks its state; there is no decoder or renderer, so prepare succeeds at once and a live stream never completes.
package net.powerinfo.player;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PIMediaPlayer implements IMediaPlayer {
    private static volatile String logDir;
    private static volatile String preloadUrl;

    private final Map<String, Long> options = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private long mixSource;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;

    public static void native_profileBegin(String libName) {
    }

    public static void psglobal_init(String dir) {
        logDir = dir;
    }

    public static void psglobal_pdpinit(long flags) {
    }

    /**
     * Remembers the URL to warm up; the next player opening it starts from there.
     */
    public static void psglobal_preload(String url) {
        preloadUrl = url;
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    /**
     * Decoded PCM goes to the given native mixer source instead of the speaker.
     */
    public void setupMp3Mix(long nativeMixSource) {
        mixSource = nativeMixSource;
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("empty data source");
        }
        if (released) {
            throw new IllegalStateException("released");
        }
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void prepareAsync() {
        if (dataSource == null || released) {
            throw new IllegalStateException("no data source");
        }
        handler.post(() -> {
            if (released) {
                return;
            }
            prepared = true;
            Long startOnPrepared = options.get("4:start-on-prepared");
            playing = startOnPrepared != null && startOnPrepared != 0;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(this);
            }
        });
    }

    public void start() {
        if (prepared && !released) {
            playing = true;
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        released = true;
        playing = false;
        prepared = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public long getDuration() {
        return 0;
    }
}
