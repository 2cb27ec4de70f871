/*
 * Wraps the default greenrobot EventBus and defines the string payloads screens post to each
 * other. These events are plain Strings, so every subscriber taking a String receives each one and
 * must compare it with these constants. Some constants carry the same value: three share
 * PUBLISH_POSTING and two share EVENT_GIVE_UP, so each group is one event on the bus. register and
 * unregister check isRegistered first, so lifecycle callbacks may call them more than once.
 */
package com.valrato.cc.cecehelper;

import com.valrato.cc.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * The app's EventBus: registration and posting, and the string events screens send each other.
 */
public class EventBusHelper {

    public static final String WX_LOGIN_SUCCESS = "wx_login_success";
    public static final String PASSWORD_LOGIN_SUCCESS = "password_login_success";
    public static final String EVENT_LOGIN = "event_login";
    public static final String EVENT_LOGIN_SUCCESS = "event_login_success";
    public static final String LOGIN_CLICK_ENABLE = "login_click_enable";
    public static final String LOGIN_CLICK_DISABLE = "login_click_disable";
    public static final String BIND_WX_SUCCESS = "bind_wx_success";
    public static final String WX_BOUND = "wx_bound";
    public static final String bindSuccessEvent = "bind_success";
    public static final String EVENT_GUIDE_DESTROYED = "guide_destroyed";
    public static final String MESSAGE_RECEIVED = "message_received";
    public static final String RESPONDER_UPDATED = "responder_updated";
    public static final String NOTICE_EVENT = "notice_event";
    public static final String eventType = "message_read";
    public static final String LINK_EVENT = "link_event";
    public static final String NO_BALANCE_EVENT = "no_balance";
    public static final String EVENT_FANS_BUY_AGREED = "fans_buy_agreed";
    /** Asks the posting page on screen to publish; both posting pages answer to it. */
    public static final String PUBLISH_POSTING = "publish_posting";
    /**
     * Same string as PUBLISH_POSTING, so posting either reaches the same handlers.
     */
    public static final String EVENT_PUBLISH = PUBLISH_POSTING;
    public static final String publishArg = PUBLISH_POSTING;
    public static final String POSTING_SUCCESS = "posting_success";
    public static final String FREE_POSTING_SUCCESS = "free_posting_success";
    public static final String EVENT_GIVE_UP = "event_give_up";
    /**
     * Equal to EVENT_GIVE_UP; subscribers cannot tell the two apart.
     */
    public static final String USER_GIVEUP_EVENT = EVENT_GIVE_UP;
    public static final String FINISH_PAGE = "finish_page";

    /** Registers the subscriber once; an object without @Subscribe methods is left out. */
    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        // EventBus throws on a second registration of the same object, so an already registered
        // subscriber stops here.
        if (bus.isRegistered(subscriber)) return;
        try {
            bus.register(subscriber);
        } catch (EventBusException e) {
            LogUtil.e("EventBusHelper", "register", e);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        // For an object that is not registered this does nothing.
        if (bus.isRegistered(subscriber)) bus.unregister(subscriber);
    }

    public static void eventBusPost(Object event) {
        // Subscribers are picked by the event's class, so any String posted here reaches every
        // String handler.
        EventBus.getDefault().post(event);
    }

    /** Logs which screen received an event. */
    public static void whichRecive(String receiver) {
        LogUtil.d("EventBusHelper", "received by " + receiver);
    }
}
