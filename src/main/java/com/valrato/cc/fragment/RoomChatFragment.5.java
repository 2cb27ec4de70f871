package com.valrato.cc.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.activity.live.RoomChatActivity;
import com.valrato.cc.adapter.ChatMessageAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.RongIMHelper;
import com.valrato.cc.cecehelper.ErrorReporter;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.Base64Utils;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomChatFragment extends BaseFragment{

    private static final String ENTER_ROOM = "enter_room";

    private static final String ownerCloseAction = "owner_close";
    private static final String chartUserKey = "chart_user";

    public static final String chartType = "chart";


    private static String roomId;

    /**
     * 是否是房间主播
     */
    private boolean isHost;

    private ChatMessageAdapter chatAdapter;

	public boolean chatBanned;


	public String currentMicUserId;

	private String userLvUrl;
	private int userPoint;

	private ImageView alphaImage;
    private ImageView clickIconTwo;
    private static boolean alphaAnimShown;
    public static final String logTag = "RoomChatFragment666";



    private RelativeLayout bottomLayout;
    private LinearLayout anchorStatusLayout;
    private LinearLayout normalStatusLayout;


    private int anchorGrabState = 0;
    private TextView grabTextView;
    private LinearLayout grabLayout;

    private LinearLayout resultLayout;
    private ImageView resultIcon;
    private TextView resultText;

    private LinearLayout bonusLayout;
    private TextView bonusText;


    private int freeTimeState = 0;

    private int lastRedPacketNum;
    private TextView firstMessageText;
    private TextView secondMessageText;
    private TextView thirdMessageText;
    private int countdownSeconds2;



    private class ViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public ViewPagerAdapter() {}

        public void setData(List<View> views) {
            this.views = views;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return views == null ? 0 : views.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up by position in the current list, so replacing the list through
            // setData while pages are attached can remove the wrong view or throw.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (views != null && views.size() > 0) {
                // A page view that is still attached elsewhere is detached first, because addView
                // throws if the child already has a parent. Note that this clears every child of
                // that old parent.
                ViewGroup viewGroup = (ViewGroup) views.get(position).getParent();
                if (viewGroup != null) {
                    viewGroup.removeAllViews();
                }
                container.addView(views.get(position));
                return views.get(position);
            }
            // Returning null with no views is consistent with getCount returning 0 in that case.
            return null;
        }
    }

    /**
     * 消息广播接收器
     */
    private class RoomMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The analytics hook runs before the cast. A missing "message" extra gives null, and
            // getContent then throws a NullPointerException.
            VdsAgent.onBroadcastReceiver(this, context, intent);
            TextMessage textMessage = (TextMessage) intent.getParcelableExtra("message");
            com.socks.a.a_2.d("RoomMessageBroadcast", "receive message: ----- " + textMessage.getContent());
            handleTextMessage(textMessage);
        }
    }

    private void sendOwnerExit(String roomId) {

        //owner_exit 主持退出通知

        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson("owner_exit");

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


    /**
     * 点赞
     * @param roomId
     * @param loveNum
     */
    private void sendLove(String roomId, String loveNum, String isFirst) {

        //send_love 点赞

        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson("send_love");

            jsonObject.put("loveNum", loveNum);
            jsonObject.put("isFirst", isFirst);

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }

    /**
     * 分享
     * @param roomId
     */
    private void sendUserShare(String roomId) {
        //user_share 用户点击分享按钮
        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson("user_share");
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }



    /**
     * 刷新相关的直播链接
     * @param roomId
     */
    private void sendRefreshLiveLink(String roomId) {

        //refresh_live_link_order

        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson("refresh_live_link_order");
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }

    private void setMessageTexts(JSONArray filterContentList) {

        try {
            for (int i = 0; i < filterContentList.length(); i++) {

                // jsonObject1 and nikeName are built on each pass but never used.
                JSONObject jsonObject1 = new JSONObject();
                // getJSONObject and getString throw on a missing or mistyped entry. The catch sits
                // outside the loop, so one bad entry stops all later entries, and views already
                // set keep their new text.
                JSONObject jsonObject = filterContentList.getJSONObject(i);
                String nikeName = jsonObject.getString("name");
                String msg = jsonObject.getString("content");

                // The three text views fill in a different order for host and viewer: the host
                // gets first, second, third, while a viewer gets second, third, then first.
                // Entries past index 2 are read but never shown.
                if (isHost) {
                    if (i == 0) {
                        firstMessageText.setText(msg);
                    } else if (i == 1) {
                        secondMessageText.setText(msg);
                    } else if (i == 2) {
                        thirdMessageText.setText(msg);
                    }
                } else {
                    if (i == 0) {
                        secondMessageText.setText(msg);
                    } else if (i == 1) {
                        thirdMessageText.setText(msg);
                    } else if (i == 2) {
                        firstMessageText.setText(msg);
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 赠送礼物动画 gift_time
     * @param roomId
     * @param giftTime
     * @param giftName
     * @param giftIcon
     */
    private void sendGift(int giftTime, String giftName, String giftIcon, String roomId) {

        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson("gift_time");
            jsonObject.put("giftTime", giftTime);
            jsonObject.put("giftName", giftName);
            jsonObject.put("giftIcon", giftIcon);
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }

    private void sendOwnerClose(String roomId) {
        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            // The same payload goes to two places: the owner-data API, which also makes
            // clickIconTwo visible and may start the fade animation, and the room message.
            JSONObject jsonObject = buildBaseJson(ownerCloseAction);
            sendOwnerData2(ownerCloseAction, jsonObject.toString());
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }

    private void sendEnterRoom(String roomId) {
        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson(ENTER_ROOM);
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }

    /**
     * 离开房间 leave_room
     * @param roomId
     */
    private void sendLeaveRoom(String roomId) {

        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson("leave_room");

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }


    public void sendMicro(String roomId, String fromId, String userName, String userIcon) {

        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildMicJson("connent_mic", fromId, userName, userIcon);

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }

    /**
     * 断开连麦 disconnent_mic
     * @param roomId
     */
    public void sendDisMicro(String roomId) {

        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson("disconnent_mic");

            textMessage.setExtra(jsonObject.toString());
            // The quiet variant reports to the owner-data API with no UI side effects, unlike
            // sendOwnerData2.
            sendOwnerDataQuiet("disconnent_mic", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }

	/**
	 * 主持人连麦开启 micro_open
	 * @param roomId
	 */
	public void sendMicroOpen(String roomId) {
		TextMessage textMessage = TextMessage.obtain(roomId);
		try {
			JSONObject jsonObject = buildBaseJson("micro_open");
			textMessage.setExtra(jsonObject.toString());
			// Same as for disconnect: the payload goes to the API quietly before the room message
			// is sent.
			sendOwnerDataQuiet("micro_open", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRongMessage(textMessage);
	}

	/**
	 * 主持人连麦关闭 micro_close
	 * @param roomId
	 */
	public void sendMicroClose(String roomId) {
		TextMessage textMessage = TextMessage.obtain(roomId);
		try {
			JSONObject jsonObject = buildBaseJson("micro_close");
			textMessage.setExtra(jsonObject.toString());
			sendOwnerDataQuiet("micro_close", jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRongMessage(textMessage);
	}

    private void sendAddTicket(int ticketNum, String roomId) {
        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson("add_ticket");

            // The count sent is a third of ticketNum, truncated by integer division: 10 tickets
            // send 3, 2 tickets send 0, and a negative count rounds toward zero (-4 sends -1).
            jsonObject.put("ticketNum", ticketNum / 3);

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }



	/**
	 * 发送八字排盘 eight_room
	 * @param url
	 */
	public void sendRoomEight(String url, String roomId) {
		TextMessage textMessage = TextMessage.obtain(roomId);
		try {
			JSONObject jsonObject = buildBaseJson("eight_room");
			// The URL is Base64-encoded into webData. A JSONException from put skips setExtra, but
			// the message still goes out, without the extra.
			String encode = Base64Utils.base64Encode(url);
			jsonObject.put("webData", encode);

			textMessage.setExtra(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRongMessage(textMessage);
	}


	/**
	 * 发送紫薇排盘 ziwei_room
	 * @param url
	 */
	public void sendRoomZiwei(String url, String roomId) {
		TextMessage textMessage = TextMessage.obtain(roomId);
		try {
			JSONObject jsonObject = buildBaseJson("ziwei_room");
			String encode = Base64Utils.base64Encode(url);
			jsonObject.put("webData", encode);

			textMessage.setExtra(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRongMessage(textMessage);
	}



	private void sendWebPage(String dataType, String url, String roomId) {
        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson(dataType);
            String encode = Base64Utils.base64Encode(url);

            jsonObject.put("webData", encode);
            // Only the web-page payload carries sendUserId, and it takes the value from
            // PrefsUtil.currentUserId rather than getUserId().
            jsonObject.put("sendUserId", PrefsUtil.currentUserId);

            sendOwnerData2(dataType, jsonObject.toString());

            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }

    /**
     * 发红包sendRedPacketKey
     *
     */
    public void sendSendRed(String roomId) {
        TextMessage textMessage = TextMessage.obtain(roomId);
        try {
            JSONObject jsonObject = buildBaseJson("sendRedPacketKey");
            textMessage.setExtra(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendRongMessage(textMessage);
    }

	/**
	 * 已无红包了
	 *
	 */
	public void sendRedNone(String roomId) {
		TextMessage textMessage = TextMessage.obtain(roomId);
		try {
			JSONObject jsonObject = buildBaseJson("sendRedPacketNoneKey");
			textMessage.setExtra(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendRongMessage(textMessage);
	}

	// dataType 公共部分Json数据
	private JSONObject buildBaseJson(String dataType) throws JSONException {


        // fromId and userId below are both set from this same value. buildMicJson, by contrast,
        // takes fromId from its caller and has no userId key.
        String userId = PrefsUtil.getUserId();



        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dataType", dataType);


        String userName = PrefsUtil.var("userName");

        String userIcon = PrefsUtil.var("iconId");
        // An empty icon id falls back to "anonymous" before the URL is built, so userIcon is never
        // left empty.
        userIcon = UrlBuilder.getQiniuUserIcon_L(TextUtils.isEmpty(userIcon) ? "anonymous" : userIcon);



        jsonObject.put("userName", userName);
        jsonObject.put("fromId", userId);
        jsonObject.put("userId", userId);

        // The fan-badge fields are sent only while the fragment has an activity. The cast assumes
        // the host is RoomChatActivity and throws otherwise.
        if (activity != null) {

            jsonObject.put("fansType", ((RoomChatActivity) activity).fansType);
            jsonObject.put("bgColor", ((RoomChatActivity) activity).fansBgColor);
            jsonObject.put("frontColor", ((RoomChatActivity) activity).fansTextColor);
            jsonObject.put("fansTitle", ((RoomChatActivity) activity).fansText);
            jsonObject.put("fansLv", ((RoomChatActivity) activity).fansLv);

        }


        // userPoint and userLvUrl are sent as they stand; before they are set, these are 0 and
        // null, and JSONObject.put with a null value drops the key.
        jsonObject.put("point", userPoint);
        jsonObject.put("lvUrl", userLvUrl);


        jsonObject.put("userIcon", userIcon);

        return jsonObject;
    }

    // 连麦用的Base
    private JSONObject buildMicJson(String dataType, String fromId, String userName, String userIcon) throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dataType", dataType);


        jsonObject.put("userName", userName);
        jsonObject.put("fromId", fromId);

        if (activity != null) {

            jsonObject.put("fansType", ((RoomChatActivity) activity).fansType);
            jsonObject.put("bgColor", ((RoomChatActivity) activity).fansBgColor);
            jsonObject.put("frontColor", ((RoomChatActivity) activity).fansTextColor);
            jsonObject.put("fansTitle", ((RoomChatActivity) activity).fansText);
            jsonObject.put("fansLv", ((RoomChatActivity) activity).fansLv);

        }


        jsonObject.put("userIcon", userIcon);


        jsonObject.put("point", userPoint);
        jsonObject.put("lvUrl", userLvUrl);

        return jsonObject;
    }

    private void sendRongMessage(MessageContent messageContent) {

        // This cast throws ClassCastException for any MessageContent that is not a TextMessage.
        // That means the instanceof check in onError below can only ever see a TextMessage.
        TextMessage textMessage = (TextMessage) messageContent;



		try {
            // new JSONObject throws when the extra is null or is not valid JSON. The catch below
            // swallows that, so the pre-send report is skipped but the message is still sent.
            String type = new JSONObject(textMessage.getExtra()).optString("dataType");


            new ErrorReporter.ErrorReportBuilder()
                    .setUserStaff(PrefsUtil.getUserId())
                    .setLiveStaff(PrefsUtil.liveId)
                    .setMethod("RongMessageSend_datatype=" + type)
                    .setType("valrato").setSendSuccess(false).setRongMessageType(type)
                    .build().sendEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}


        // This uses the static roomId field, not the roomId argument given to the send methods;
        // that argument only becomes the text content through TextMessage.obtain. A message
        // therefore goes to whichever room was stored last.
        RongIMHelper.getInstance().setChatRoomMessage(roomId, messageContent, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {

                TextMessage textMessageItem = (TextMessage) message.getContent();

                Log.i("webSocket", "自己取的融云消息"+" message = " + message.toString());
                // The sender's own message is fed through the same handler as incoming broadcasts,
                // and only after the server accepts it. A failed send is never shown locally.
                handleTextMessage(textMessageItem);

				try {
					String type = new JSONObject(textMessageItem.getExtra()).optString("dataType");
					new ErrorReporter.ErrorReportBuilder()
							.setUserStaff(PrefsUtil.getUserId())
							.setLiveStaff(PrefsUtil.liveId)
							.setMethod("RongMessageSendSuccess_datatype=" + type)
							.setType("valrato").setSendSuccess(true).setRongMessageType(type)
							.build().sendEvent();
				} catch (Exception e) {
					e.printStackTrace();
				}

                com.socks.a.a_2.d("sendMessage", "onSuccess ----- : " + textMessageItem.getExtra() + " ----- " + textMessageItem.getContent());
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                com.socks.a.a_2.d("sendMessage", "onError ----- : " + errorCode);
                String type = null;
                if (messageContent instanceof TextMessage) {
                    String jsonString = ((TextMessage) messageContent).getExtra();




                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // getString throws when dataType is missing, so type stays null and the
                        // error report reads "type:null".
                        type = jsonObject.getString("dataType");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                new ErrorReporter.ErrorReportBuilder().setType("rong")
                        .setErrorCode(errorCode.getValue()).setErrorMessage(errorCode.getMessage())
                        .setMethod("RongIMClient.sendMessage--type:" + type).build().send();
            }
        });
    }

    private void sendOwnerData2(String dataType, String data) {

        // clickIconTwo and alphaImage are touched without a null check, so this needs the view to
        // have been created first.
        clickIconTwo.setVisibility(View.VISIBLE);


        // alphaAnimShown is static, so the 3-second fade plays at most once per process, across
        // every instance of this fragment, until the process restarts.
        if (!alphaAnimShown) {
            alphaImage.setVisibility(View.VISIBLE);
            // The five alpha keyframes fade in, hold at full opacity for about half of the 3000
            // ms, then fade out.
            AnimUtil.startSimpleAlpha(alphaImage, 3000, new float[]{0.0f, 1.0f, 1.0f, 1.0f, 0.0f});
            alphaAnimShown = true;
        }



        ApiClient.getInstance().sendOwnerData(dataType, data, PrefsUtil.sessionId, new ApiCallback() {
            @Override
            public void success(JSONObject resultData) {
                com.socks.a.a_2.d("sendOwnerData", "success: ----- " + resultData.toString());



            }

            @Override
            public void fail(String errorMsg) {
                com.socks.a.a_2.d("sendOwnerData", "fail: ----- " + errorMsg);
            }

            @Override
            public void check(String checkMsg) {

            }
        });
    }


    /**
     * 发送不影响界面的数据
     *
     * @param dataType
     * @param data
     */
    private void sendOwnerDataQuiet(String dataType, String data) {


        ApiClient.getInstance().sendOwnerData(dataType, data, PrefsUtil.sessionId, new ApiCallback() {
            @Override
            public void success(JSONObject resultData) {
                com.socks.a.a_2.d("sendOwnerData", "success ----- " + resultData.toString());
            }

            @Override
            public void fail(String errorMsg) {
                com.socks.a.a_2.d("sendOwnerData", "fail ----- " + errorMsg);
            }

            @Override
            public void check(String checkMsg) {

            }
        });
    }

    private void hostSendRedPacket(int freedomTime, int starNum, int witCoinNum, int peopleNum, String redPacketType) {

        ApiClient.getInstance().hostSendRed(freedomTime, starNum, witCoinNum, peopleNum, redPacketType, new ApiCallback() {
            @Override
            public void success(JSONObject resultData) {
                com.socks.a.a_2.d("hostSendRed", "success ----- " + resultData.toString());

                int status = resultData.optInt("status");
                // Status 0 means failure, 1 success and 2 that the previous packet has not all
                // been claimed yet. Any other value shows nothing.
                switch (status) {
                    case 0:
                        // 发送失败
                        ToastUtil.show(activity, "红包发送失败");
                        break;
                    case 1:

                        ToastUtil.show(activity, "红包发送成功");

                        // The countdown seed is copied from countdownSeconds2 before the countdown
                        // starts.
                        lastRedPacketNum = countdownSeconds2;
                        startRedPacketCountdown();

                        // 发融云,通知用户拆红包
						sendSendRed("发红包了哦");

                        break;
                    case 2:
                        // 上个红包还未被抢完
                        ToastUtil.show(activity, "上个红包还未被抢完");
                        break;
                }
            }

            @Override
            public void fail(String errorMsg) {
                ToastUtil.show(activity, errorMsg);
            }

            @Override
            public void check(String checkMsg) {

            }
        });
    }

    private void grabLiveRedPacket() {

        ApiClient.getInstance().liveGrabRed(PrefsUtil.liveId, new ApiCallback() {
            @Override
            public void success(JSONObject resultData) {
                com.socks.a.a_2.d("liveGrabRed", "success ----- " + resultData.toString());

                String statusMsg = "";
                // The grab prompt hides in both branches. The only difference is anchorGrabState,
                // which becomes 1 for the host and 0 for a viewer.
                if (isHost) {
                    anchorGrabState = 1;
                    grabLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) grabLayout, View.GONE);
                    grabTextView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) grabTextView, View.GONE);
                } else {
                    anchorGrabState = 0;
                    grabLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) grabLayout, View.GONE);
                    grabTextView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) grabTextView, View.GONE);
                }

                int status = resultData.optInt("status");
                switch (status) {
                    case 0:
                        if (isHost) {
                            anchorStatusLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility((View) anchorStatusLayout, View.VISIBLE);
                        } else {
                            normalStatusLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility((View) normalStatusLayout, View.VISIBLE);
                        }
                        break;
                    case 1:
                        // freeTimeState is set to 1 for the free-time prize and 0 for stars.
                        // Status 3, which awards both, leaves it unchanged.
                        freeTimeState = 1;
                        resultLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility((View) resultLayout, View.VISIBLE);
                        resultIcon.setImageResource(com.valrato.cc5.R.drawable.live_chat_time);
                        statusMsg = "恭喜您获得5分钟免费连麦时长";
                        resultText.setText(statusMsg);
                        break;
                    case 2:
                        freeTimeState = 0;
                        resultLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility((View) resultLayout, View.VISIBLE);
                        resultIcon.setImageResource(com.valrato.cc5.R.drawable.live_star);
                        statusMsg = "恭喜您获得" + resultData.optInt("score") + "颗小星星";
                        resultText.setText(statusMsg);

                        break;
                    case 3:
                        bonusLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility((View) bonusLayout, View.VISIBLE);
                        statusMsg = "恭喜您获得5分钟免费连麦时长和" + resultData.optInt("score") + "颗小星星";
                        bonusText.setText(statusMsg);

                        break;
                }

                // 1为最后一个红包被抢完
                int last = resultData.optInt("last");
                // When the last packet is claimed, the host handles it locally while a viewer
                // tells the room that none are left.
                if (1 == last) {

                    if (isHost) {
                        handleLastRedPacket();
                    } else {
						sendRedNone("抢到了红包");
                    }


                }


            }

            @Override
            public void fail(String errorMsg) {
                ToastUtil.show(activity, errorMsg);
            }

            @Override
            public void check(String checkMsg) {

            }
        });

    }



}
