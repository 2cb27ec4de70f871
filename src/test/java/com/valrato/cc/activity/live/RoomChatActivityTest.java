/*
 * Tests the live room screen against a local LiveServer, logged in as ME before each test and
 * entered through enterFromList(). The tests cover a chat message reaching the room's list and a
 * gift bought only when the balance covers its price. They also check that both room receivers are
 * registered unexported, that a back press closing the input bar leaves the live comments
 * prepared, and that the compare popup switches the chart tabs.
 */
package com.valrato.cc.activity.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.model.ChatRoomMessage;
import com.valrato.cc.view.danmakuflame.danmaku.controller.DanmakuView;
import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** In the room: a chat message goes to the room and shows in the chat. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatActivityTest {
    /**
     * Fresh per test; its tables give the room, the users and their balances.
     */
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
    public void chatsInTheRoom() throws Exception {
        Intent intent = live.enterFromList();
        final RoomChatActivity room = Robolectric.buildActivity(RoomChatActivity.class, intent).setup().get();
        ((EditText) room.findViewById(R.id.et_room_message)).setText("请看看我的星盘");
        room.findViewById(R.id.bt_room_send).performClick();
        final ListView chat = room.findViewById(R.id.lv_chat_room);
        // At least two chat rows beyond the headers, with the sent message expected as the last
        // one.
        waitFor(() -> chat.getAdapter().getCount() - chat.getHeaderViewsCount() >= 2);
        ChatRoomMessage last = (ChatRoomMessage) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1);
        assertEquals("请看看我的星盘", last.getBody());
        assertEquals(LiveServer.ME, last.getFromId());
    }

    /** A gift is bought only when the balance covers its price; otherwise the room asks for a recharge. */
    @Test
    public void giftsAreBoughtFromTheBalance() throws Exception {
        final RoomChatActivity room = Robolectric.buildActivity(RoomChatActivity.class, live.enterFromList()).setup().get();
        final ViewPager gifts = room.findViewById(R.id.vp_room_gift);
        // Gift pages load asynchronously, so the test waits for at least one page.
        waitFor(() -> gifts.getAdapter().getCount() > 0);
        // Measuring and laying out the pager at 1000 by 600 makes it build its page views, so the
        // first page can be read as a child.
        gifts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        gifts.layout(0, 0, 1000, 600);
        GridView page = (GridView) gifts.getChildAt(0);
        page.performItemClick(null, 1, 1);   // 鲜花, 5 元

        // With the starting balance the gift can't be bought: the recharge notice shows and no
        // gift record is stored.
        room.findViewById(R.id.bt_room_gift).performClick();
        waitFor(() -> room.findViewById(R.id.rl_room_show_notice).getVisibility() == View.VISIBLE);
        assertEquals(0, live.server.table("liveGiftRecords").size());

        // A balance of 12 covers the 5 of the flowers, leaving 12 - 5 = 7.
        live.server.table("users").get(LiveServer.ME).put("balance", 12);
        room.findViewById(R.id.bt_room_gift).performClick();
        waitFor(() -> live.server.table("liveGiftRecords").size() == 1);
        assertEquals(7.0, live.server.table("users").get(LiveServer.ME).getDouble("balance"), 0.001);
        final ListView chat = room.findViewById(R.id.lv_chat_room);
        // The bought gift then shows as the last chat row, by its gift name.
        waitFor(() -> chat.getAdapter().getCount() > chat.getHeaderViewsCount()
                && "鲜花".equals(((ChatRoomMessage) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1)).getGiftName()));
    }

    /** The room's receivers take the room's broadcasts from this app only. */
    @Test
    public void roomReceiversAreNotExported() throws Exception {
        // Opening the room registers its receivers.
        Robolectric.buildActivity(RoomChatActivity.class, live.enterFromList()).setup();
        int roomReceivers = 0;
        // Each receiver for the room message or send_chart action must carry RECEIVER_NOT_EXPORTED
        // in its flags.
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(RongIMHelper.ACTION_ROOM_MESSAGE) || wrapper.intentFilter.hasAction("send_chart")) {
                assertEquals(Context.RECEIVER_NOT_EXPORTED, wrapper.flags & Context.RECEIVER_NOT_EXPORTED);
                roomReceivers++;
            }
        }
        // Exactly two, so a receiver missing or registered twice fails the test.
        assertEquals(2, roomReceivers);
    }

    /** A back press that only closes the input bar keeps the live comments running. */
    @Test
    public void closingTheInputBarKeepsTheComments() throws Exception {
        final RoomChatActivity room = Robolectric.buildActivity(RoomChatActivity.class, live.enterFromList()).setup().get();
        // Opens the input bar.
        room.findViewById(R.id.iv_room_chat).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_room_bottom).getVisibility());
        // This back press must only close the bar and leave the room open.
        room.onBackPressed();
        assertNotEquals(View.VISIBLE, room.findViewById(R.id.ll_room_bottom).getVisibility());
        // The comment view must still be prepared after the bar closes.
        assertTrue(((DanmakuView) room.findViewById(R.id.danmaku_view)).isPrepared());
    }

    /** A compare chart on the room's chart controls: the compare popup's entries switch the compare tabs. */
    @Test
    public void comparePopupSwitchesTheChart() throws Exception {
        final RoomChatActivity room = Robolectric.buildActivity(RoomChatActivity.class, live.enterFromList()).setup().get();
        room.startPush();   // binds the chart controls, as the push's start does
        // A command with two record ids must select the compare tab.
        room.initChartData("ct^6|id^a|id2^b");
        final RadioGroup tabs = room.findViewById(R.id.chart_types_2);
        assertEquals(R.id.chart_type_compare, tabs.getCheckedRadioButtonId());
        room.findViewById(R.id.iv_change_state).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's 组合 entry moves the tabs to the second back tab.
        popup.findViewById(R.id.tv_zuhe).performClick();
        waitFor(() -> tabs.getCheckedRadioButtonId() == R.id.chart_type_back2);
        room.findViewById(R.id.iv_change_state).performClick();
        // The same popup's 本命 entry then moves them to the second natal tab.
        popup.findViewById(R.id.tv_benming2).performClick();
        waitFor(() -> tabs.getCheckedRadioButtonId() == R.id.chart_type_n2);
    }
}
