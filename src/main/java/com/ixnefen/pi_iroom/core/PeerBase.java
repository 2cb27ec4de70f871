/*
 * Public join and change calls build a legacy command, and sendJoin hands it to changeBehavior,
 * which queues it on a single worker thread. There it is answered from RsCacheManager or by a
 * change-refresh post to the room server. Every answer goes through applyResult. It swaps the
 * joined room list and reports the difference, applies push targets through transcoderController
 * and play targets through PlayerSession objects (UI work via UiTaskRunner), then updates the
 * signalling url. joinedRooms and players are shared across worker, UI and caller threads. A
 * subclass supplies the abstract hooks and calls initialize; forceShutdown ends everything.
 */
package com.ixnefen.pi_iroom.core;

import com.ixnefen.pi_iroom.PIiRoomShared;
import com.ixnefen.pi_iroom.api.BatteryInfo;
import com.ixnefen.pi_iroom.api.LibraryVersionUtilApi;
import com.ixnefen.pi_iroom.api.Logger;
import com.ixnefen.pi_iroom.api.PIiCapability;
import com.ixnefen.pi_iroom.api.PIiLiveBaseApi;
import com.ixnefen.pi_iroom.api.PIiReachability;
import com.ixnefen.pi_iroom.api.TranscoderApi;
import com.ixnefen.pi_iroom.api.UiTaskRunner;
import com.ixnefen.pi_iroom.data.ChangeRefreshRequestSpec;
import com.ixnefen.pi_iroom.data.ChangeRefreshResultSpec;
import com.ixnefen.pi_iroom.data.CmdSpec;
import com.ixnefen.pi_iroom.data.CmdTargetSpec;
import com.ixnefen.pi_iroom.data.LegacyCmdSpec;
import com.ixnefen.pi_iroom.data.PIiRoomConfig;
import com.ixnefen.pi_iroom.data.PlayTargetSpec;
import com.ixnefen.pi_iroom.data.PlayerStatusInfo;
import com.ixnefen.pi_iroom.impl.TranscoderWrapper;
import com.ixnefen.pi_iroom.impl.BackgroundPolicy;
import com.ixnefen.pi_iroom.impl.UiMaster;
import com.ixnefen.pi_iroom.impl.PeerSignalingHandler;
import com.ixnefen.pi_iroom.impl.TranscoderController;
import com.ixnefen.pi_iroom.utils.ErrorReporter;
import com.ixnefen.pi_iroom.utils.JsonConverter;
import com.ixnefen.pi_iroom.utils.PeerCallback;
import com.ixnefen.pi_iroom.utils.RsCallback;
import com.ixnefen.pi_iroom.utils.TextUtils;
import com.ixnefen.pi_iroom.window.UserWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The room peer: joins and leaves rooms through the room server (change/refresh requests), pushes
 * to the push targets the server answers with and plays its play targets, and carries app
 * messages over the signalling connection. Room server work runs on the peer's worker thread;
 * events go to the peer callback.
 */
public abstract class PeerBase {
    private static final String TAG = "PeerBase";

    /**
     * Places players on screen.
     */
    public interface UiApi {
        /**
         * Called through UiTaskRunner.callOnUi, which waits for the view; a null result leaves the
         * session without a view.
         */
        PlayerSession.PlayerView createPlayerView(String rid, String uid, String veName);

        void removePlayerView(PlayerSession.PlayerView view);

        void changeLayoutType(int layoutType, List<UserWindow> userWindows);
    }

    protected final Logger logger;
    protected final ErrorReporter errorHandler;
    /**
     * An inner class instance, so it reads this peer's joinedRooms, callback and error reporter
     * directly.
     */
    protected final RsTransport rsTransport = new RsTransport();
    protected volatile boolean configured;
    /**
     * While null, answers apply no push targets and report no push success.
     */
    protected volatile TranscoderController transcoderController;
    protected volatile String mcProfile;

    private final PIiCapability capability;
    private final PIiReachability reachability;
    private final PIiLiveBaseApi liveBase;
    private final LibraryVersionUtilApi libraryVersions;
    private final JsonConverter jsonConverter;
    private final UiTaskRunner uiTaskRunner;
    private final RsCacheManager rsCacheManager;
    private final String clientSdkVersion;
    private final String deviceId;
    private final String uid;
    private final String veName;
    private final PeerCallback callback;
    private final BatteryInfo batteryManager;
    /**
     * A single thread, so requests and signalling connects queued by this peer start in the order
     * they were queued.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> new Thread(r, "PIiRoomPeer"));
    /**
     * Replaced as a whole by applyResult; copy-on-write, so readers on other threads iterate a
     * consistent snapshot.
     */
    private final List<String> joinedRooms = new CopyOnWriteArrayList<>();
    /**
     * Changed by applyPlayTargets and removePlayer and iterated on the UI thread; copy-on-write
     * iteration sees a snapshot, so removal during a loop is allowed.
     */
    private final List<PlayerSession> players = new CopyOnWriteArrayList<>();
    /**
     * Set once, in forceShutdown; public calls check it through checkReleased, and applyResult
     * drops late answers.
     */
    private volatile boolean released;
    private volatile TranscoderApi transcoderApi;
    private volatile UiApi uiApi;
    private volatile int mobileDataLimit;
    /**
     * Read by the UI task in applyPlayTargets to pause a player that starts after onPause.
     */
    private volatile boolean paused;
    /**
     * After the first join, commands go out with append true, so the cache is not consulted, and
     * viewer commands carry leave_origin_behavior 1.
     */
    private boolean joinedOnce;

    public PeerBase(PIiCapability capability, PIiReachability reachability, PIiLiveBaseApi liveBase,
                    LibraryVersionUtilApi libraryVersions, JsonConverter jsonConverter, UiTaskRunner uiTaskRunner,
                    Logger logger, RsCacheManager rsCacheManager, String clientSdkVersion, String deviceId, String uid,
                    String veName, PeerCallback callback, ErrorReporter errorReporter, BatteryInfo batteryManager) {
        this.capability = capability;
        this.reachability = reachability;
        this.liveBase = liveBase;
        this.libraryVersions = libraryVersions;
        this.jsonConverter = jsonConverter;
        this.uiTaskRunner = uiTaskRunner;
        this.logger = logger;
        this.rsCacheManager = rsCacheManager;
        this.clientSdkVersion = clientSdkVersion;
        this.deviceId = deviceId;
        this.uid = uid;
        // An empty veName falls back to uid.
        this.veName = TextUtils.isEmpty(veName) ? uid : veName;
        this.callback = callback;
        this.errorHandler = errorReporter;
        this.batteryManager = batteryManager;
    }

    /**
     * Score 0..100 of a network test: loss costs 2 points per percent, round trip time above 50 ms
     * one point per 10 ms.
     */
    public static double getNSTestScore(double lossRate, double rttAvg) {
        // lossRate is a fraction: 0.05 loss and 150 ms rtt give 100 - 10 - 10 = 80; 0.6 loss gives
        // -20, which is clamped to 0.
        double score = 100 - lossRate * 200 - Math.max(0, rttAvg - 50) / 10;
        return Math.max(0, Math.min(100, score));
    }

    protected abstract void doPreload(String uid, String groupId, String streamId, int playStreamMode, String url,
                                      int domainResolverType, boolean legacySmallPlayViewOptimize);

    protected abstract void onRelease();

    protected abstract String getExtraVersionInfo();

    protected abstract void showToast(String msg);

    protected abstract TranscoderApi createTranscoderApi();

    protected abstract void handleEvent(int event);

    protected void initialize() {
        // createTranscoderApi is called only here; RsTransport.setup later overwrites
        // transcoderApi with the wrapper it is given.
        transcoderApi = createTranscoderApi();
        logger.s(TAG, "version info:\nsdkVersion: " + clientSdkVersion + "\n" + libraryVersions.getLibraryVersions()
                + getExtraVersionInfo() + "\nbattery " + batteryManager.getBatteryLevel() + "%");
    }

    protected boolean checkReleased(String api) {
        // The call is only logged, not rejected with an exception; the caller returns when this
        // gives true.
        if (released) {
            logger.e(TAG, api + " after release");
        }
        return released;
    }

    public String getUid() {
        return uid;
    }

    public List<String> getJoinedRooms() {
        // A copy, so callers and the before snapshot in applyResult stay fixed while the live list
        // is replaced.
        return new ArrayList<>(joinedRooms);
    }

    protected TranscoderApi getTranscoderApi() {
        return transcoderApi;
    }

    protected void setUiApi(UiApi uiApi) {
        this.uiApi = uiApi;
    }

    protected void runOnWorkerThread(Runnable task) {
        // Once forceShutdown has shut the worker down, new tasks are dropped without notice.
        if (!worker.isShutdown()) {
            worker.execute(task);
        }
    }

    protected void postRoomServer(String url, String json, RsCallback callback) {
        // A fresh RoomServerClient is made for each post, with this peer's identity and cache.
        new RoomServerClient(clientSdkVersion, deviceId, rsCacheManager, jsonConverter, logger, uid)
                .post(url, json, callback);
    }

    protected void changeBehavior(boolean append, List<CmdSpec> cmds) {
        changeBehavior(append, cmds, null, null);
    }

    /**
     * Sends room commands (join, leave, change role...) to the room server and applies its answer.
     * A preloaded answer for the first room is used instead of a request when there is one.
     */
    protected void changeBehavior(boolean append, List<CmdSpec> cmds, String mergeInfo, String splitInfo) {
        // Both checks run on the caller's thread before anything is queued; the empty check also
        // guards cmds.get(0) below.
        if (checkReleased("changeBehavior") || cmds.isEmpty()) {
            return;
        }
        runOnWorkerThread(() -> {
            // Without a network no request is attempted, and ERR_DISCONNECTED goes to the error
            // reporter with an empty extra.
            if (!reachability.isNetworkAvailable()) {
                errorHandler.onError(PIiRoomShared.ERR_DISCONNECTED, "");
                return;
            }
            // Only non-append commands may use a preloaded answer, and only the first command's
            // srid is looked up; a hit is applied exactly like a server answer.
            ChangeRefreshResultSpec cached = append ? null : rsCacheManager.take(cmds.get(0).getSrid());
            if (cached != null) {
                applyResult(cached);
                return;
            }
            postChangeRefresh(ChangeRefreshRequestSpec.change(clientSdkVersion, deviceId,
                    PIiRoomShared.getGroupId(), uid, append, cmds, mergeInfo, splitInfo));
        });
    }

    /**
     * Asks the room server again for this peer's rooms and targets, and applies the answer as a
     * change's answer.
     */
    private void refresh() {
        // Triggered by an SDK-type signalling message; it sends no commands and reuses the path
        // that applies change answers.
        runOnWorkerThread(() -> postChangeRefresh(ChangeRefreshRequestSpec.refresh(clientSdkVersion, deviceId,
                PIiRoomShared.getGroupId(), uid)));
    }

    private void postChangeRefresh(ChangeRefreshRequestSpec request) {
        postRoomServer(RsCacheManager.PATH_CHANGE_REFRESH, jsonConverter.changeRefreshRequestToJson(request),
                new RsCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An unparsable body becomes RS_RESULT_ERROR_INVALID_RESPONSE with the raw
                        // body as extra; a transport failure passes its own code through.
                        ChangeRefreshResultSpec result = jsonConverter.parseChangeRefreshResult(response);
                        if (result == null) {
                            errorHandler.onError(PIiRoomShared.RS_RESULT_ERROR_INVALID_RESPONSE, response);
                        } else {
                            applyResult(result);
                        }
                    }

                    @Override
                    public void onFailure(int code) {
                        errorHandler.onError(code, "");
                    }
                });
    }

    private void applyResult(ChangeRefreshResultSpec result) {
        // Answers to requests queued before forceShutdown, its leave included, are ignored here.
        if (released) {
            return;
        }
        // A non-success code is reported and nothing else changes: rooms, players and push stay as
        // they were.
        if (result.rs_result() != PIiRoomShared.RS_RESULT_SUCCESS) {
            errorHandler.onError(result.rs_result(), "");
            return;
        }
        if (!TextUtils.isEmpty(result.mc_global_params())) {
            // Kept in rsTransport even before a transcoder exists, so onTranscoderCreated can
            // apply it later.
            rsTransport.updateMcGlobalParams(result.mc_global_params());
        }
        // Rooms are diffed against the old list: with before [a, b] and now [b, c], c gets
        // onJoinediRoom2 and a gets onLeftiRoom2; onLeftAlliRoom fires only when the list goes
        // from non-empty to empty.
        List<String> now = result.getJoinedRoomsSafely();
        List<String> before = getJoinedRooms();
        joinedRooms.clear();
        joinedRooms.addAll(now);
        for (String rid : now) {
            if (!before.contains(rid)) {
                callback.onJoinediRoom2(rid);
            }
        }
        for (String rid : before) {
            if (!now.contains(rid)) {
                callback.onLeftiRoom2(rid);
            }
        }
        if (now.isEmpty() && !before.isEmpty()) {
            callback.onLeftAlliRoom();
        }
        if (!TextUtils.isEmpty(result.app_private_data())) {
            callback.onReceiveAppPrivateData(result.app_private_data());
        }
        TranscoderController controller = transcoderController;
        // applyPushTargets decides whether pushing succeeded; success is reported for the first
        // joined room, or an empty room id when none is joined.
        boolean pushing = controller != null && controller.applyPushTargets(result.getPushTargetsSafely());
        if (pushing) {
            callback.onPushStreamingSuccess(now.isEmpty() ? "" : now.get(0), uid);
        }
        // Play targets are applied after push targets on every successful answer, so players
        // missing from this answer are stopped.
        applyPlayTargets(result.getPlayTargetsSafely());
        // A new sig url is always stored but connected only if signalling was requested, by
        // viewerConnectSig or by setup in SDK_SIG mode.
        if (result.sig() != null && !TextUtils.isEmpty(result.sig().url())) {
            rsTransport.sigUrl = result.sig().url();
            if (rsTransport.sigRequested) {
                rsTransport.connectSig();
            }
        }
        // onRsSuccess comes last, after rooms, push and players have been updated.
        callback.onRsSuccess(veName);
    }

    private void applyPlayTargets(List<PlayTargetSpec> targets) {
        List<PlayerSession> keep = new ArrayList<>();
        for (PlayTargetSpec target : targets) {
            // Targets that fail PlayTargetSpec.isValid for this uid, or have no urls, are skipped,
            // so a session playing them is stopped below.
            if (!PlayTargetSpec.isValid(target, uid) || target.url() == null || target.url().isEmpty()) {
                continue;
            }
            // play_stream_mode picks a 1-based url, clamped to the list: mode 3 with two urls
            // picks the second, and mode 0 picks the first.
            int index = Math.max(1, Math.min(target.play_stream_mode(), target.url().size())) - 1;
            String url = target.url().get(index);
            // The creator falls back to from_uid, and the room id to the numeric rid, when their
            // preferred fields are empty.
            String creator = TextUtils.isEmpty(target.ve_name()) ? target.from_uid() : target.ve_name();
            String rid = TextUtils.isEmpty(target.srid()) ? String.valueOf(target.rid()) : target.srid();
            // Sessions are looked up by uid, creator and br_name; a session created here is
            // announced once with onPeerVeJoined.
            PlayerSession session = getPlayerInternal(target.from_uid(), creator, target.br_name());
            if (session == null) {
                session = new PlayerSession(rid, target.from_uid(), creator, target.br_name());
                PlayerSession created = session;
                UiApi ui = uiApi;
                if (ui != null) {
                    // callOnUi waits for the view, so it is set before the play task below is
                    // posted.
                    created.setPlayerView(uiTaskRunner.callOnUi(() -> ui.createPlayerView(rid, target.from_uid(), creator)));
                }
                players.add(session);
                callback.onPeerVeJoined(rid, target.from_uid(), creator);
            }
            PlayerSession playing = session;
            // Every kept session, new or old, is told to play its url on each answer; if it starts
            // while the peer is paused and the lifecycle stops play on pause, it is paused at
            // once.
            uiTaskRunner.runOnUi(() -> {
                if (playing.play(url) && paused && rsTransport.stopPlayOnPause()) {
                    playing.pause();
                }
            });
            keep.add(session);
        }
        // Sessions absent from this answer are stopped and reported with onPeerLeft2.
        for (PlayerSession session : players) {
            if (!keep.contains(session)) {
                removePlayer(session);
                callback.onPeerLeft2(session.getRoomId(), session.getUid());
            }
        }
    }

    private void removePlayer(PlayerSession session) {
        // Removed from the list at once on the calling thread, while stopping the session and
        // removing its view run later on the UI thread.
        players.remove(session);
        UiApi ui = uiApi;
        uiTaskRunner.runOnUi(() -> {
            session.stop();
            if (ui != null && session.getPlayerView() != null) {
                ui.removePlayerView(session.getPlayerView());
            }
        });
    }

    protected PlayerSession getPlayerInternal(String uid, String creatorUid) {
        return getPlayerInternal(uid, creatorUid, null);
    }

    protected PlayerSession getPlayerInternal(String uid, String creatorUid, String streamId) {
        // The first match in list order is returned.
        for (PlayerSession session : players) {
            if (session.matches(uid, creatorUid, streamId)) {
                return session;
            }
        }
        return null;
    }

    protected void resumePlayers(int reason) {
        uiTaskRunner.runOnUi(() -> {
            for (PlayerSession session : players) {
                session.resume();
            }
        });
    }

    /**
     * Item 1: each player's delay to the server clock; item 2: each pusher's delay (both ms).
     */
    protected Object getStatusInfoInternal(int itemId) {
        List<PlayerStatusInfo> infos = new ArrayList<>();
        long pzvt = liveBase.getPzvt();
        for (PlayerSession session : players) {
            // delay is -1 when the server clock reads negative and 0 otherwise; it goes into the
            // field that itemId selects, and the other field stays 0.
            int delay = pzvt < 0 ? -1 : 0;
            infos.add(PlayerStatusInfo.create(session.getUid(), session.getCreatorUid(),
                    itemId == PIiRoomShared.STATUS_INFO_TYPE_OTHER_PUSH_DELAY ? delay : 0,
                    itemId == PIiRoomShared.STATUS_INFO_TYPE_PZVT_DELAY ? delay : 0));
        }
        return infos;
    }

    protected void changeLayoutTypeInternal(int layoutType, List<UserWindow> userWindows, Runnable renderFinishCallback) {
        UiApi ui = uiApi;
        // renderFinishCallback runs on the UI thread after the layout change, and still runs when
        // no UiApi is set.
        uiTaskRunner.runOnUi(() -> {
            if (ui != null) {
                ui.changeLayoutType(layoutType, userWindows);
            }
            if (renderFinishCallback != null) {
                renderFinishCallback.run();
            }
        });
    }

    public void changeAxMode(int axMode, int direction, String tip) {
        if (checkReleased("changeAxMode")) {
            return;
        }
        changeBehavior(true, LegacyCmdSpec.createChangeAxModeCmds(uid, axMode, direction, jsonConverter));
        // The mode callback fires right away, before the queued command reaches the room server.
        callback.onSelfAxModeChanged(axMode);
    }

    /**
     * Joins roomId as a viewer of creatorUid's stream at cdnPlayUrl.
     */
    public void joinAsViewer(String roomId, int playStreamMode, String creatorUid, String cdnPlayUrl) {
        logger.s(TAG, "joinAsViewer " + roomId + " " + creatorUid + " " + cdnPlayUrl);
        sendJoin(roomId, viewerCmd(playStreamMode, creatorUid, cdnPlayUrl));
    }

    /**
     * Joins roomId as a participant who pushes (to turnpUrl) and plays the others (cdnPlayUrl).
     */
    public void joinAsParticipator(String roomId, String turnpUrl, String cdnPlayUrl) {
        logger.s(TAG, "joinAsParticipator " + roomId + " " + turnpUrl + " " + cdnPlayUrl);
        // Logged first, then dropped without error when the device cannot capture audio;
        // changeToParticipator shares this check.
        if (!capability.canCaptureAudio()) {
            return;
        }
        sendJoin(roomId, LegacyCmdSpec.createJoinCmd(turnpUrl, cdnPlayUrl, joinedOnce, true, false));
    }

    public void changeToViewer(String roomId, int playStreamMode, String creatorUid, String cdnPlayUrl) {
        logger.s(TAG, "changeToViewer " + roomId + " " + creatorUid);
        sendJoin(roomId, viewerCmd(playStreamMode, creatorUid, cdnPlayUrl));
    }

    public void changeToParticipator(String roomId, String turnpUrl, String cdnPlayUrl) {
        logger.s(TAG, "changeToParticipator " + roomId);
        joinAsParticipator(roomId, turnpUrl, cdnPlayUrl);
    }

    private LegacyCmdSpec viewerCmd(int playStreamMode, String creatorUid, String cdnPlayUrl) {
        // Modes that legacyEnableCache accepts use play_mode 4 and others use 2; the single play
        // target is the creator.
        boolean cache = LegacyCmdSpec.legacyEnableCache(playStreamMode);
        return LegacyCmdSpec.builder()
                .leave_origin_behavior(joinedOnce ? 1 : 0)
                .push_mode(1)
                .play_mode(cache ? 4 : 2)
                .play_stream_mode(playStreamMode)
                .cdn_play_url(cdnPlayUrl)
                .play_targets(new ArrayList<>(Collections.singletonList(CmdTargetSpec.create(creatorUid))))
                .build();
    }

    private void sendJoin(String roomId, LegacyCmdSpec cmd) {
        if (checkReleased("join")) {
            return;
        }
        // The first join goes out without append, so a preloaded answer can be used. joinedOnce is
        // set before the request is sent, so even a failed first join turns later joins into
        // appends.
        boolean rejoin = joinedOnce;
        joinedOnce = true;
        changeBehavior(rejoin, Collections.singletonList(CmdSpec.create(roomId, jsonConverter.legacyCmdToJson(cmd))));
    }

    public void viewerConnectSig() {
        // The flag is set at once, so an answer arriving later with a sig url connects; the
        // connect itself runs on the worker and does nothing until a url is known.
        rsTransport.sigRequested = true;
        runOnWorkerThread(rsTransport::connectSig);
    }

    public void viewerDisconnectSig() {
        rsTransport.sigRequested = false;
        runOnWorkerThread(rsTransport::disconnectSig);
    }

    /**
     * Sends data to toUid (toVeName) in roomId over the signalling connection.
     */
    public void sendAppMessage(String toUid, String toVeName, String data, String roomId) {
        if (checkReleased("sendAppMessage")) {
            return;
        }
        PIiRoomMessage message = new PIiRoomMessage();
        message.type = PIiRoomShared.SIG_MSG_APP;
        message.rid = roomId;
        message.from_uid = uid;
        message.from_ve_name = veName;
        message.to_uid = toUid;
        message.to_ve_name = toVeName;
        message.data = data;
        // Serialized on the caller's thread and sent on the worker, where send connects first if
        // needed.
        String json = jsonConverter.messageToJson(message);
        runOnWorkerThread(() -> rsTransport.send(json));
    }

    public void onResume() {
        // Players are resumed whatever the pause policy, and the transcoder leaves background mode
        // with behavior 0.
        paused = false;
        liveBase.setForegroundStatus(1);
        TranscoderApi t = transcoderApi;
        if (t != null) {
            t.setBackground(false, 0);
        }
        resumePlayers(0);
    }

    public void onPause() {
        paused = true;
        liveBase.setForegroundStatus(0);
        TranscoderApi t = transcoderApi;
        if (t != null) {
            // The background behavior comes from the lifecycle policy, or 0 without one; players
            // pause only when stopPlayOnPause holds, which is also the default without a policy.
            t.setBackground(true, rsTransport.backgroundBehavior());
        }
        if (rsTransport.stopPlayOnPause()) {
            uiTaskRunner.runOnUi(() -> {
                for (PlayerSession session : players) {
                    session.pause();
                }
            });
        }
    }

    /**
     * How much the peer may use mobile data (0: no limit).
     */
    public void update4GUsageLimit(int limit) {
        mobileDataLimit = limit;
        logger.s(TAG, "update4GUsageLimit " + limit);
    }

    /**
     * Leaves every room, stops players, push and signalling, and releases the peer.
     */
    public void forceShutdown() {
        // A second call returns at once.
        if (released) {
            return;
        }
        List<String> rooms = getJoinedRooms();
        if (!rooms.isEmpty()) {
            // The leave is queued before released is set, because changeBehavior refuses work
            // after release; its answer is then dropped by applyResult.
            changeBehavior(true, LegacyCmdSpec.createLeaveCmds(rooms.toArray(new String[0]), jsonConverter));
        }
        released = true;
        // The copy-on-write iterator walks a snapshot, so removePlayer's removal from players does
        // not disturb it.
        Iterator<PlayerSession> it = players.iterator();
        while (it.hasNext()) {
            removePlayer(it.next());
        }
        TranscoderApi t = transcoderApi;
        if (t != null) {
            t.release();
        }
        // Queued behind the leave request; shutdown lets queued tasks finish but takes no new
        // ones, so later runOnWorkerThread calls do nothing.
        worker.execute(rsTransport::disconnectSig);
        worker.shutdown();
        // The subclass hook runs last, after push and players are released.
        onRelease();
    }

    /**
     * The peer's link to the room server and the signalling connection, and the parts a
     * configured peer pushes and plays with.
     */
    public final class RsTransport {
        /**
         * Set by applyResult from the server's sig field; connectSig waits until it is known.
         */
        volatile String sigUrl;
        /**
         * Whether signalling should connect once a url is known; set by setup, viewerConnectSig
         * and viewerDisconnectSig.
         */
        volatile boolean sigRequested;
        /**
         * The last params from the room server, kept for a transcoder created later.
         */
        private volatile String mcGlobalParams;
        private PIiRoomConfig config;
        private TranscoderWrapper transcoder;
        private PeerSignalingHandler signaling;
        private BackgroundPolicy lifecycle;
        private volatile boolean started;

        public boolean isJoined() {
            return !joinedRooms.isEmpty();
        }

        public void updateMcGlobalParams(String params) {
            mcGlobalParams = params;
            TranscoderWrapper t = transcoder;
            if (t != null && t.getTranscoder() != null) {
                t.getTranscoder().setMcGlobalParams(params);
            }
        }

        public void setup(PIiRoomConfig config, TranscoderWrapper transcoder, UiMaster ui,
                          TranscoderController controller, PeerSignalingHandler signaling,
                          BackgroundPolicy lifecycle) {
            // Replaces the TranscoderApi made by initialize with the given wrapper, so later
            // pause, resume and shutdown calls go to it.
            this.config = config;
            this.transcoder = transcoder;
            this.signaling = signaling;
            this.lifecycle = lifecycle;
            transcoderApi = transcoder;
            // Signalling is wanted from the start only with a handler and SDK_SIG mode.
            sigRequested = signaling != null && config.sigMode() == PIiRoomShared.SDK_SIG;
        }

        /**
         * Starts the local preview before any push.
         */
        public void start() {
            started = true;
            callback.onCameraStart();
        }

        public void onTranscoderCreated() {
            String params = mcGlobalParams;
            // Applies params that arrived before the transcoder existed.
            if (params != null && transcoder != null && transcoder.getTranscoder() != null) {
                transcoder.getTranscoder().setMcGlobalParams(params);
            }
            callback.onTranscoderCreated();
        }

        public void onTranscoderDestroyed() {
            callback.onTranscoderDestroyed();
        }

        boolean stopPlayOnPause() {
            // Without a policy, players stop on pause and the background behavior is 0.
            return lifecycle == null || lifecycle.stopPlayOnPause();
        }

        int backgroundBehavior() {
            return lifecycle == null ? 0 : lifecycle.backgroundBehavior();
        }

        void connectSig() {
            PeerSignalingHandler sig = signaling;
            // Does nothing until both a handler and a url exist.
            if (sig == null || sigUrl == null) {
                return;
            }
            sig.connect(sigUrl, this::onSigMessage);
        }

        void disconnectSig() {
            if (signaling != null) {
                signaling.close();
            }
        }

        void send(String json) {
            // Sending reconnects first when not connected, whether or not signalling was
            // requested; a missing handler or a false send reports ERR_SIG_CONNECT_FAIL.
            if (signaling == null || !signaling.isConnected()) {
                connectSig();
            }
            if (signaling == null || !signaling.send(json)) {
                errorHandler.onError(PIiRoomShared.ERR_SIG_CONNECT_FAIL, "send");
            }
        }

        private void onSigMessage(String json) {
            PIiRoomMessage message = jsonConverter.parseMessage(json);
            // An unparsable message goes to the error reporter with its raw json.
            if (message == null) {
                errorHandler.onError(PIiRoomShared.ERR_INVALID_MESSAGE, json);
                return;
            }
            if (PIiRoomShared.SIG_MSG_APP.equals(message.type)) {
                callback.onReceiveAppMessage(message.rid, message.from_uid, message.from_ve_name, message.data);
            } else if (PIiRoomShared.SIG_MSG_SDK.equals(message.type)) {
                // The room server's word that a room's pushers changed.
                refresh();
            } else {
                // Any other type is passed to onMessageOutput3 unchanged.
                callback.onMessageOutput3(message.rid, message.from_uid, message.from_ve_name, message.data);
            }
        }
    }
}
