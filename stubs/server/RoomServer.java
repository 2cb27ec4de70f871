// Stand-in for the PowerInfo room server of the room SDK com.ixnefen.pi_iroom (no copy of it can be had):
// a small HTTP server on the loopback interface that keeps rooms and their members in memory and
// answers the SDK's JSON posts to /rooms/memberships/change_refresh/, /rooms/config/ and
// /rooms/memberships/mc_global_params/, and serves the signalling WebSocket (the sig url of its
// answers) that relays the app messages between the peers of a room. The SDK reaches it through
// PIiRoom.initialize (domain 127.0.0.1, rsPort = port()).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * A change request names rooms with one command each (the SDK's LegacyCmdSpec as JSON text):
 * push_mode 1 with play_mode 1 leaves the room, anything else joins it (push_mode 2: the member
 * pushes to push_url_turnp). A request that is not appended gives the full set of the user's
 * rooms, so the user leaves the rooms it does not name; one that names no room (a refresh) changes
 * nothing. The answer lists the user's rooms
 * (joined_srooms), its push target and, as play targets, the other members of its rooms that push
 * (only those named in the command's play_targets, when it names any).
 * The answer's sig url (ws://.../sig?uid=UID) opens the user's signalling connection. A message
 * on it (the SDK's PIiRoomMessage as JSON) goes, with the connection's uid as from_uid, to the
 * other connected users that share a room with the sender: to to_uid alone when it names one.
 * When a change alters the pushers of a room, the room's other connected members get an SDK
 * message (type SIG_MSG_SDK) naming the room.
 */
public class RoomServer {
    private static final int RS_RESULT_SUCCESS = 0;
    private static final int RS_RESULT_ERROR_INVALID_UID = 1002;
    private static final int RS_RESULT_ERROR_LEAVE_NOT_EXIST_ROOM = 1102;
    private static final int RS_RESULT_ERROR_LEAVE_NOT_JOINED_ROOM = 1103;
    private static final int RS_RESULT_ERROR_JOIN_FULL_ROOMS = 1104;
    /** A pusher's stream has five urls; play_stream_mode 1..5 picks one, 5 is the CDN url. */
    private static final int STREAM_SLOTS = 5;

    private static RoomServer shared;

    /** One member of a room, as its last command left it. */
    private static class Member {
        boolean pushing;
        String pushUrl;
        String cdnUrl;
        int playStreamMode;
        final List<String> playUids = new ArrayList<>();
    }

    private final Map<String, Map<String, Member>> rooms = new LinkedHashMap<>();
    /** Open signalling connections and their uids. */
    private final Map<WebSocket, String> sigPeers = new LinkedHashMap<>();
    private String mcGlobalParams;
    private HttpServer http;
    private WebSocketServer sig;

    /** A new server on 127.0.0.1 at a free port (and one more for signalling). */
    public static RoomServer start() throws IOException {
        RoomServer server = new RoomServer();
        server.startSig();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        server.http.start();
        return server;
    }

    /**
     * The room server of this process, started on first use: the SDK takes the room server's
     * address once per process (PIiRoom.initialize).
     */
    public static synchronized RoomServer shared() throws IOException {
        if (shared == null) {
            shared = start();
        }
        return shared;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            sig.stop();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whether the user has a signalling connection open. */
    public synchronized boolean signalling(String uid) {
        return sigPeers.containsValue(uid);
    }

    private void startSig() throws IOException {
        final CountDownLatch bound = new CountDownLatch(1);
        sig = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
            @Override
            public void onStart() {
                bound.countDown();
            }

            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                String query = handshake.getResourceDescriptor();
                String uid = query.contains("uid=") ? decode(query.substring(query.indexOf("uid=") + 4)) : "";
                synchronized (RoomServer.this) {
                    sigPeers.put(conn, uid);
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                relay(conn, message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                synchronized (RoomServer.this) {
                    sigPeers.remove(conn);
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                if (conn == null) {
                    bound.countDown();
                }
            }
        };
        sig.setDaemon(true);
        sig.start();
        try {
            bound.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (sig.getPort() == 0) {
            throw new IOException("signalling server did not start");
        }
    }

    private synchronized void relay(WebSocket from, String message) {
        String uid = sigPeers.get(from);
        JSONObject json;
        try {
            json = new JSONObject(message).put("from_uid", uid);
        } catch (JSONException e) {
            return;
        }
        String to = json.optString("to_uid");
        for (Map.Entry<WebSocket, String> peer : sigPeers.entrySet()) {
            String other = peer.getValue();
            if (!other.equals(uid) && (to.isEmpty() || to.equals(other)) && shareRoom(uid, other)) {
                peer.getKey().send(json.toString());
            }
        }
    }

    private boolean shareRoom(String a, String b) {
        for (Map<String, Member> members : rooms.values()) {
            if (members.containsKey(a) && members.containsKey(b)) {
                return true;
            }
        }
        return false;
    }

    /** The uids in the room, in joining order. */
    public synchronized List<String> members(String roomId) {
        Map<String, Member> members = rooms.get(roomId);
        return members == null ? Collections.<String>emptyList() : new ArrayList<>(members.keySet());
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject reply;
        try {
            JSONObject request = new JSONObject(readBody(exchange.getRequestBody()));
            if ("/rooms/memberships/change_refresh/".equals(path)) {
                reply = changeRefresh(request);
            } else if ("/rooms/config/".equals(path)) {
                reply = result(RS_RESULT_SUCCESS).put("rx_config", rxConfig());
            } else if ("/rooms/memberships/mc_global_params/".equals(path)) {
                reply = mcGlobalParams(request);
            } else {
                status = 404;
                reply = new JSONObject();
            }
        } catch (JSONException e) {
            status = 400;
            reply = new JSONObject();
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JSONObject changeRefresh(JSONObject request) throws JSONException {
        String uid = request.optString("uid");
        if (uid.isEmpty()) {
            return result(RS_RESULT_ERROR_INVALID_UID);
        }
        Map<String, JSONObject> cmds = new LinkedHashMap<>();
        JSONArray list = request.optJSONArray("rooms");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject room = list.getJSONObject(i);
            String srid = room.optString("srid");
            if (srid.isEmpty() && room.optLong("rid") > 0) {
                srid = String.valueOf(room.optLong("rid"));
            }
            cmds.put(srid, new JSONObject(room.optString("cmd", "{}")));
        }
        // Checked before anything changes, so a refused request leaves every room as it was.
        for (Map.Entry<String, JSONObject> e : cmds.entrySet()) {
            Map<String, Member> members = rooms.get(e.getKey());
            if (isLeave(e.getValue())) {
                if (members == null) {
                    return result(RS_RESULT_ERROR_LEAVE_NOT_EXIST_ROOM);
                }
                if (!members.containsKey(uid)) {
                    return result(RS_RESULT_ERROR_LEAVE_NOT_JOINED_ROOM);
                }
            } else if (members != null && !members.containsKey(uid)
                    && members.size() >= e.getValue().optInt("room_size", 9)) {
                return result(RS_RESULT_ERROR_JOIN_FULL_ROOMS);
            }
        }
        Map<String, List<String>> before = pushers();
        if (!request.optBoolean("append") && !cmds.isEmpty()) {
            for (String srid : new ArrayList<>(rooms.keySet())) {
                if (!cmds.containsKey(srid)) {
                    leave(srid, uid);
                }
            }
        }
        for (Map.Entry<String, JSONObject> e : cmds.entrySet()) {
            if (isLeave(e.getValue())) {
                leave(e.getKey(), uid);
            } else {
                join(e.getKey(), uid, e.getValue());
            }
        }
        for (Map.Entry<String, List<String>> room : pushers().entrySet()) {
            if (!room.getValue().equals(before.get(room.getKey()))) {
                String message = new JSONObject().put("type", "SIG_MSG_SDK").put("rid", room.getKey())
                        .put("from_uid", uid).toString();
                for (Map.Entry<WebSocket, String> peer : sigPeers.entrySet()) {
                    if (!peer.getValue().equals(uid) && rooms.get(room.getKey()).containsKey(peer.getValue())) {
                        peer.getKey().send(message);
                    }
                }
            }
        }
        return answer(uid);
    }

    /** The uids that push in each room. */
    private Map<String, List<String>> pushers() {
        Map<String, List<String>> pushers = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Member>> room : rooms.entrySet()) {
            List<String> uids = new ArrayList<>();
            for (Map.Entry<String, Member> member : room.getValue().entrySet()) {
                if (member.getValue().pushing) {
                    uids.add(member.getKey());
                }
            }
            pushers.put(room.getKey(), uids);
        }
        return pushers;
    }

    private static boolean isLeave(JSONObject cmd) {
        return cmd.optInt("push_mode", 1) == 1 && cmd.optInt("play_mode", 1) == 1;
    }

    private void leave(String srid, String uid) {
        Map<String, Member> members = rooms.get(srid);
        if (members != null && members.remove(uid) != null && members.isEmpty()) {
            rooms.remove(srid);
        }
    }

    private void join(String srid, String uid, JSONObject cmd) throws JSONException {
        Member member = new Member();
        member.pushing = cmd.optInt("push_mode") == 2;
        member.pushUrl = decode(cmd.optString("push_url_turnp"));
        member.cdnUrl = cmd.optString("cdn_play_url");
        member.playStreamMode = cmd.optInt("play_stream_mode", 2);
        JSONArray targets = cmd.optJSONArray("play_targets");
        for (int i = 0; targets != null && i < targets.length(); i++) {
            member.playUids.add(targets.getJSONObject(i).optString("uid"));
        }
        Map<String, Member> members = rooms.get(srid);
        if (members == null) {
            members = new LinkedHashMap<>();
            rooms.put(srid, members);
        }
        members.put(uid, member);
    }

    private JSONObject answer(String uid) throws JSONException {
        JSONArray joined = new JSONArray();
        JSONArray push = new JSONArray();
        JSONArray play = new JSONArray();
        for (Map.Entry<String, Map<String, Member>> room : rooms.entrySet()) {
            Member self = room.getValue().get(uid);
            if (self == null) {
                continue;
            }
            String srid = room.getKey();
            joined.put(srid);
            if (self.pushing && !self.pushUrl.isEmpty()) {
                push.put(new JSONObject().put("from_uid", uid).put("to_uid", "").put("srid", srid)
                        .put("mode", 0).put("url", self.pushUrl));
            }
            for (Map.Entry<String, Member> other : room.getValue().entrySet()) {
                String from = other.getKey();
                if (!from.equals(uid) && other.getValue().pushing
                        && (self.playUids.isEmpty() || self.playUids.contains(from))) {
                    play.put(playTarget(srid, from, other.getValue(), self.playStreamMode));
                }
            }
        }
        JSONObject reply = result(RS_RESULT_SUCCESS).put("joined_srooms", joined).put("push_targets", push)
                .put("play_targets", play).put("sig", new JSONObject().put("url", "ws://127.0.0.1:" + sig.getPort()
                        + "/sig?uid=" + URLEncoder.encode(uid, StandardCharsets.UTF_8)));
        if (mcGlobalParams != null) {
            reply.put("mc_global_params", mcGlobalParams);
        }
        return reply;
    }

    /** Slots 1-4: the pusher's relayed stream (its push url); slot 5: its CDN url. */
    private static JSONObject playTarget(String srid, String from, Member pusher, int playStreamMode)
            throws JSONException {
        JSONArray urls = new JSONArray();
        JSONArray pzb = new JSONArray();
        for (int slot = 1; slot <= STREAM_SLOTS; slot++) {
            urls.put(slot == STREAM_SLOTS ? pusher.cdnUrl : pusher.pushUrl);
            pzb.put("");
        }
        return new JSONObject().put("mode", 0).put("from_uid", from).put("to_uid", "").put("srid", srid)
                .put("play_stream_mode", playStreamMode).put("url", urls).put("pzb_data", pzb);
    }

    private synchronized JSONObject mcGlobalParams(JSONObject request) throws JSONException {
        String profile = request.optString("mc_profile");
        if (!profile.isEmpty()) {
            mcGlobalParams = profile;
        }
        JSONObject reply = result(RS_RESULT_SUCCESS);
        if (mcGlobalParams != null) {
            reply.put("mc_global_params", mcGlobalParams);
        }
        return reply;
    }

    /** The tuning the SDK reads from /rooms/config/ (its own defaults). */
    private static JSONObject rxConfig() throws JSONException {
        return new JSONObject().put("rx_timeout", 5000).put("rx_retry", 3).put("fs_bc_interval", -1)
                .put("nt_mdr", 0.5).put("nt_mar", 500).put("rs_transport", 0).put("http_over_ptcp_th", 0)
                .put("ws_over_ptcp_th", 0).put("ws_over_ptcp_hb", 0).put("vrecv_bufev_th", 2000);
    }

    private static JSONObject result(int rsResult) throws JSONException {
        return new JSONObject().put("rs_result", rsResult);
    }

    private static String decode(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
