/*
 * Holds at most one OkHttp WebSocket to a signalling URL. It forwards each text message to the
 * listener given to connect and sends text over the same socket. Public methods synchronize on the
 * handler. The socket callbacks clear the field under that lock only when the ending socket is
 * still the current one, so a late callback from a replaced socket cannot drop a newer connection.
 * An empty URL and connection failures are passed to the error reporter.
 */
package com.ixnefen.pi_iroom.impl;

import com.ixnefen.pi_iroom.PIiRoomShared;
import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.utils.ErrorReporter;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The signalling connection (a WebSocket to the room server's sig URL) that carries messages
 * between the peers of a room.
 */
public class PeerSignalingHandler {
    public interface MessageListener {
        void onMessage(String json);
    }

    private static final String TAG = "PeerSignalingHandler";
    private final Logger logger;
    private final ErrorReporter errorHandler;
    /**
     * A read timeout of 0 disables it, so a quiet signalling socket is not dropped for lack of
     * incoming traffic.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build();
    /**
     * Set by connect and cleared by close, a server close or a failure. Because newWebSocket
     * connects asynchronously, isConnected only means a socket was opened and has not ended, not
     * that its handshake has finished.
     */
    private WebSocket webSocket;
    private String url;

    public PeerSignalingHandler(Logger logger, ErrorReporter errorHandler) {
        this.logger = logger;
        this.errorHandler = errorHandler;
    }

    public synchronized boolean isConnected() {
        return webSocket != null;
    }

    /**
     * Connects to url (a ws:// or http:// URL); an empty URL is an error.
     */
    public synchronized void connect(String url, MessageListener listener) {
        if (url == null || url.isEmpty()) {
            errorHandler.onError(PIiRoomShared.ERR_EMPTY_SIG_URL, "");
            return;
        }
        // Connecting again to the same URL while a socket exists does nothing; any other URL
        // replaces the old socket.
        if (webSocket != null && url.equals(this.url)) {
            return;
        }
        // close() also clears url, so url is assigned only after this call.
        close();
        this.url = url;
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket ws, String text) {
                // Runs on an OkHttp thread, not on the caller's thread or the UI thread.
                listener.onMessage(text);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                logger.s(TAG, "sig closing " + code);
                synchronized (PeerSignalingHandler.this) {
                    if (webSocket == ws) {
                        webSocket = null;
                    }
                }
                // Answers the server's close frame with normal code 1000 so the close handshake
                // completes.
                ws.close(1000, null);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                logger.e(TAG, "sig failure " + t);
                synchronized (PeerSignalingHandler.this) {
                    if (webSocket == ws) {
                        webSocket = null;
                    }
                }
                // The detail is the throwable's message, which becomes the text "null" when the
                // throwable has none.
                errorHandler.onError(PIiRoomShared.ERR_SIG_CONNECT_FAIL, String.valueOf(t.getMessage()));
            }
        });
        logger.s(TAG, "connect " + url);
    }

    public synchronized boolean send(String json) {
        if (webSocket == null) {
            logger.e(TAG, "send without connection");
            return false;
        }
        // OkHttp only queues the message and returns false when the socket is closing or its queue
        // is full, so true does not mean it was delivered.
        return webSocket.send(json);
    }

    public synchronized void close() {
        if (webSocket != null) {
            webSocket.close(1000, "bye");
            webSocket = null;
        }
        url = null;
    }
}
