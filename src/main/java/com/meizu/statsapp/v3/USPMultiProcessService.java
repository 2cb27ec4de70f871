/*
 * A bound Android service that hands other processes one binder stub for statistics calls. The
 * first bind builds that stub from the intent's pkgType, pkgKey and initconfig extras. Later binds
 * reuse it and ignore their own extras. The stub owns a one-thread executor and queues the SDK
 * setup as its first task. Event, log, page, source, attribute and foreground calls queue behind
 * it and run in order after setup. The getters skip the queue and read the SDK wrapper directly,
 * and a few deprecated methods are no-ops or return fixed values.
 */
package com.meizu.statsapp.v3;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.meizu.statsapp.v3.lib.plugin.sdk.SDKInstanceImpl;
import com.meizu.statsapp.v3.lib.plugin.utils.log.Logger;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class USPMultiProcessService extends Service {

    private String tag = USPMultiProcessService.class.getSimpleName();

    /**
     * Set once by the first onBind and kept for the life of this service object, so every client
     * bound to it talks to the same SDK instance.
     */
    private IInterface serviceStub;


    ///////////////////////////////////////////////////////////////////////////
    // Service接口实现
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(tag, "onBind intent: " + intent);
        // Locks on the class object, so two binder threads binding at the same time cannot both
        // see null and build two stubs, each with its own executor and SDK instance.
        synchronized (USPMultiProcessService.class) {// 同步处理进行单实例化
            if (serviceStub == null) {// 新实例化之....
                // A missing pkgType extra gives 0. A missing pkgKey or initconfig gives null, and
                // that is passed on to the SDK unchanged.
                int pkgType = intent.getIntExtra("pkgType", 0);
                String pkgKey = intent.getStringExtra("pkgKey");
                InitConfig initConfig = intent.getParcelableExtra("initconfig");
                serviceStub = new SDKInstanceInterfaceStub(pkgType, pkgKey, initConfig);
            }
        }
        // Outside the lock, but serviceStub is never reassigned once set, so every caller gets the
        // same binder.
        IBinder binder = serviceStub.asBinder();// 获取Binder实例
        Logger.d(tag, "onBind return binder: " + binder);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(tag, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
        Logger.d(tag, "onStartCommand intent: " + intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(tag, "onDestroy");
    }

    /**
     * Every queued method wraps its arguments in a Runnable on the shared executor and returns at
     * once, so a remote caller never waits for the SDK. A call is dropped silently if reflector is
     * still null when its task runs.
     */
    class SDKInstanceInterfaceStub extends ISDKInstanceInterfaces.Stub {

        private int pkgType;
        private String pkgKey;
        private InitConfig initConfig;

        // 异步初始化完成前为null，使用前需判空
        private SDKInstanceReflector reflector;

        /**
         * Created in the constructor and never reassigned. Its single thread is what keeps setup
         * and all later queued calls in the order they were submitted.
         */
        private ScheduledExecutorService executor;

        SDKInstanceInterfaceStub(final int pkgType, final String pkgKey, final InitConfig initConfig) {
            this.pkgType = pkgType;
            this.pkgKey = pkgKey;
            this.initConfig = initConfig;

            // 单线程执行器：初始化异步进行，后续调用按顺序排在初始化之后执行
            executor = Executors.newScheduledThreadPool(1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    long startTime = System.currentTimeMillis();// sdkInit-Start
                    // Logged right after startTime is taken, so this figure is about 0. The second
                    // log measures how long the SDKInstanceImpl constructor took.
                    Logger.d(tag, "##### sdkInstanceImpl 1, " + (System.currentTimeMillis() - startTime));
                    SDKInstanceImpl sdkInstanceImpl = new SDKInstanceImpl(USPMultiProcessService.this, pkgType, pkgKey, initConfig);
                    // The setup task runs first on the executor, so reflector is set before any
                    // later task reads it. If the constructor throws, this assignment never
                    // happens, reflector stays null, and every later queued call is skipped.
                    reflector = new SDKInstanceReflector(sdkInstanceImpl);
                    Logger.d(tag, "##### sdkInstanceImpl 2, " + (System.currentTimeMillis() - startTime));
                }
            });
        }

        @Override
        public void onEvent(final String eventID, final String process, final Map attributes) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Being the only executor thread, this task cannot run before setup. Null here
                    // means setup failed, not that it is still running.
                    if (reflector != null) {
                        reflector.onEvent(eventID, process, attributes);
                    }
                }
            });
        }

        @Override
        public void onEventRealtime(final String eventID, final String process, final Map attributes) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onEventRealtime(eventID, process, attributes);
                    }
                }
            });
        }

        @Override
        public void onEventNeartime(final String eventID, final String process, final Map attributes) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onEventNeartime(eventID, process, attributes);
                    }
                }
            });
        }

        @Override
        public void onEventLib(final String eventID, final String process, final Map attributes, final String thirdPartyPluginId) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onEventLib(eventID, process, attributes, thirdPartyPluginId);
                    }
                }
            });
        }

        @Override
        public void onEventRealtimeLib(final String eventID, final String process, final Map attributes, final String thirdPartyPluginId) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onEventRealtimeLib(eventID, process, attributes, thirdPartyPluginId);
                    }
                }
            });
        }

        @Override
        public void onLog(final String label, final Map attributes) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onLog(label, attributes);
                    }
                }
            });
        }

        @Override
        public void onLogRealtime(final String label, final Map attributes) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onLogRealtime(label, attributes);
                    }
                }
            });
        }

        /**
         * Ignores bulkLimit and queues nothing, so the call has no effect on the SDK.
         */
        @Deprecated
        @Override
        public void setBulkLimit(final int bulkLimit) throws RemoteException {
        }

        @Deprecated
        @Override
        public void setDebug(final boolean debug) throws RemoteException {
        }

        @Deprecated
        @Override
        public boolean isDebug() throws RemoteException {
            // Always false, whatever setDebug was given, because setDebug stores nothing.
            return false;
        }

        @Deprecated
        @Override
        public boolean isActive() throws RemoteException {
            // Always true, and setActive below does not change it.
            return true;
        }

        @Deprecated
        @Override
        public void setActive(final boolean active) throws RemoteException {

        }

        @Override
        public void onBackgroundUse(final long backgroundStartTime, final long backgroundEndTime, final long backgroundTime) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onBackgroundUse(backgroundStartTime, backgroundEndTime, backgroundTime);
                    }
                }
            });
        }

        @Override
        public void onPageStart(final String pageName) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onPageStart(pageName);
                    }
                }
            });
        }

        @Override
        public void onPageStop(final String pageName) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onPageStop(pageName);
                    }
                }
            });
        }

        @Override
        public void setSource(final String source) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.setSource(source);
                    }
                }
            });
        }

        @Override
        public String getSource() throws RemoteException {
            if (reflector != null) {
                return reflector.getSource();
            }
            return null;
        }

        @Override
        public void setAttributes(final Map attributes) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.setAttributes(attributes);
                    }
                }
            });
        }

        @Override
        public String getSessionId() throws RemoteException {
            if (reflector != null) {
                return reflector.getSessionId();
            }
            return null;
        }

        @Override
        public String getUMID() throws RemoteException {
            if (reflector != null) {
                return reflector.getUMID();
            }
            return null;
        }

        @Override
        public String getFlymeUID() throws RemoteException {
            if (reflector != null) {
                return reflector.getFlymeUID();
            }
            return null;
        }

        @Override
        public void onForeground() throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onForeground();
                    }
                }
            });
        }

        @Override
        public void onBackground() throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (reflector != null) {
                        reflector.onBackground();
                    }
                }
            });
        }

        @Override
        public String getSdkVersion() throws RemoteException {
            // A compile-time constant, so it is available before setup and even when setup failed.
            return SdkVer.VERSION;
        }

        @Override
        public void checkPluginUpdate() throws RemoteException {

        }
    }
}
