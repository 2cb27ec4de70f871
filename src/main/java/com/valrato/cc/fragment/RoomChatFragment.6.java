package com.valrato.cc.fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socks.library.KLog;
import com.valrato.cc.activity.live.RoomChatActivity;
import com.valrato.cc.adapter.ChatMessageAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseFragment;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;
import io.rong.message.TextMessage;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class RoomChatFragment extends BaseFragment {

	private static final String ENTER_ROOM = "enter_room";

	private static final String LEAVE_ROOM = "leave_room";

	private static final String ADD_TICKET = "add_ticket";

	private static String roomId;

	public static final String CHART = "chart";

	private static final int CHAT_DELAY_MS = 1000;

	private static final int MSG_TICK = 0x340;


	public static long giftCountdownMs;

	public static final String ACTION_REFRESH_LIVE_LINK_ORDER = "refresh_live_link_order";

	private static final String chartUserKey = "chart_user";

	private static final String DICE_USER_KEY = "dice_user";

	private ChatMessageAdapter chatMessageAdapter;

	private RelativeLayout bottomOverlay;

	private ConstraintLayout chatLayout2;

	//---倒计时弹框start
	private RelativeLayout countdownLayout;

	private TextView countdownText;
	//---倒计时弹框end

	private int tipTime;

	private int sendFailCount = 0;

	private int giftCount = 0;

	private ImageView backBtn;

	private boolean canWarn = true;

	private float pricePerMinute;

	private int countDown = 6;

	private double time;

	private LinearLayout connectPanel;

	public int countDownTime;

	private int voiceTick = 0;

	private String enterUserName;

	public int focusStatus;

	private RelativeLayout leaveLayout;

	private TextView scoreText;

	private TextView refundText;

	private int pendingCount;

	private RelativeLayout linkUserLayout;

	public void hostLeaveRoom() {
		ApiClient.getInstance().hostLeaveRoom(PrefsUtil.token, new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				KLog.d("hostLeaveRoom", "success ----- " + json.toString());
				if (json.optInt("score") != 0) {
					leaveLayout.setVisibility(View.VISIBLE);
					scoreText.setText("剩余" + json.optInt("score") + "颗小星星");
					// Score is shown in tenths of the wallet amount, so a score of 25 is refunded
					// as "2.5"; a score of 0 skips the dialog and leaves at once.
					refundText.setText("退回" + new DecimalFormat("0.0").format(json.optInt("score") / 10.0) + "元至钱包");
				} else {
					leaveRoom();
				}
			}

			@Override
			public void fail(String error) {
				leaveRoom();
				ToastUtil.show(activity, error);
			}

			@Override
			public void check(String errorMsg) {

			}
		});
	}

	/**
	 * Arms a three-step countdown on pendingHandler, with the first step one second later.
	 */
	private void startPendingCountdown() {
		pendingCount = 3;
		Message message = pendingHandler.obtainMessage(1);
		pendingHandler.sendMessageDelayed(message, 1000);
	}


	private void sendLiveShareCallback() {
		ApiClient.getInstance().liveShareCallback(roomId, PrefsUtil.token, PrefsUtil.userId, new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				KLog.d("liveShareCallback", "success ----- " + json.toString());
			}

			@Override
			public void fail(String error) {
				ToastUtil.show(activity, error);
			}

			@Override
			public void check(String errorMsg) {

			}
		});
	}

	/**
	 * The layout is hidden only when the server answers with error 0 and an empty or missing list;
	 * a failed or checked request leaves it visible.
	 */
	private void updateLinkUserLayout() {
		ApiClient.getInstance().getLinkUserList(PrefsUtil.userId, new ApiCallback() {
			@Override
			public void success(JSONObject json) {
				if (json != null && json.optInt("error") == 0) {
					JSONArray list = json.optJSONArray("list");
					if (list != null && list.length() > 0) {
						linkUserLayout.setVisibility(View.VISIBLE);
					} else {
						linkUserLayout.setVisibility(View.GONE);
					}

				} else {
					linkUserLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void fail(String error) {
				linkUserLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void check(String errorMsg) {
				linkUserLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Values of zero or below select the paid branch of the link timer in TimerHandler; only a
	 * positive value counts down free time.
	 */
	public int freeSeconds = -2;

	private class RoomMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			TextMessage message = intent.getParcelableExtra("message");
			KLog.d("RoomMessageBroadcast", "receive message: ----- " + message.getContent());
			handleTextMessage(message);
		}
	}

	private class AstroItemReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both stored values must be non-empty, otherwise the broadcast is ignored.
			if (!TextUtils.isEmpty(PrefsUtil.var("cmdString")) && !TextUtils.isEmpty(PrefsUtil.var("transitChart"))) {
				sendAstroItemToUser(PrefsUtil.var("cmdString"), PrefsUtil.var("transitChart"));
			}
		}
	}

	private int linkStartTime;

	private int linkSeconds;

	public float mikeAmount;

	private TextView durationText;

	private int linkTargetType;

	private ImageView voiceIcon;

	public TimerHandler handler;

	private RelativeLayout bottomLayout;

	private TextView connectHint;

	private LinearLayout countdownPanel;

	private TextView countdownNumber;

	/**
	 * The first 30 seconds of a link count as a trial; the timer also keeps these seconds out of
	 * billing and free-time use.
	 */
	public boolean isTryMic() {
		return linkSeconds <= 30;
	}

	/**
	 * Each timer re-posts its own message every second (every ten for the heartbeat), so it runs
	 * until the handler's queue is cleared.
	 */
	public final class TimerHandler extends Handler {
		final WeakReference<RoomChatActivity> activityRef;

		public TimerHandler(RoomChatActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 5:

					time++;
					handler.sendEmptyMessageDelayed(5, 1000);
					return;

				case 2:
					giftCount = 0;
					// falls through: the countdown of case 3 runs for this message as well
				case 3:
					KLog.d("TimeHandler", "handler: ----- " + msg.arg1);
					// arg1 holds the seconds left; a notice flashes at 30, 15 and 5, and at 0 it
					// is hidden.
					if (msg.arg1 == 30) {
						AnimUtil.startSimpleAlpha(countdownLayout, 3000, new float[]{1, 0});
						countdownLayout.setVisibility(View.VISIBLE);
						countdownText.setText("30");
					} else if (msg.arg1 == 15) {
						AnimUtil.startSimpleAlpha(countdownLayout, 3000, new float[]{1, 0});
						countdownLayout.setVisibility(View.VISIBLE);
						countdownText.setText("15");
					} else if (msg.arg1 == 5) {
						AnimUtil.startSimpleAlpha(countdownLayout, 3000, new float[]{1, 0});
						countdownLayout.setVisibility(View.VISIBLE);
						countdownText.setText("5");
					} else if (msg.arg1 == 0) {
						countdownLayout.setVisibility(View.GONE);
						countdownText.setText("0");
					}
					Message message = new Message();
					message.arg1 = msg.arg1 - 1;
					message.what = 3;
					// Posting stops once the count would go below zero, so a start value of 30
					// yields 31 messages ending at 0.
					if (message.arg1 >= 0) {
						handler.sendMessageDelayed(message, 1000);
					}

					return;
				case 6:
					linkSeconds++;
					KLog.d("linkTime", linkSeconds + "");
					handler.sendEmptyMessageDelayed(6, 1000);
					// The paid branch checks the balance each second against tipTime seconds at
					// pricePerMinute.
					if (freeSeconds <= 0) {
						if (activity != null && ((RoomChatActivity) activity).hasUsingCoupon) {
							// Billing starts only after the 30 second trial plus any coupon time,
							// counted from linkStartTime.
							if (linkSeconds >= (linkStartTime + 30 + ((RoomChatActivity) activity).couponTime)) {
								startHeartbeat();
							}
						} else {
							if (linkSeconds >= (linkStartTime + 30)) {
								startHeartbeat();
							}
						}
						float surplusMoney = mikeAmount;
						KLog.d("living666", "surplusMoney ----- " + surplusMoney);
						// canWarn keeps the low-balance notice to one showing until the balance
						// rises above the threshold again.
						if (surplusMoney <= (pricePerMinute * tipTime) && canWarn) {
							if (((RoomChatActivity) activity).hasUsingCoupon) {
								if (linkSeconds > (((RoomChatActivity) activity).couponTime + 30)) {
									// tipTime / 60 is integer division, so 300 gives "5" and 90
									// gives "1".
									showFiveMinNotice2("您的余额还可以支持" + tipTime / 60 + "分钟的咨询，余额不足时连麦会自动挂断");
									canWarn = false;
								}
							} else {
								showFiveMinNotice2("您的余额还可以支持" + tipTime / 60 + "分钟的咨询，余额不足时连麦会自动挂断");
								canWarn = false;
							}
						}
						// Re-arming the warning here lets a top-up followed by another drop warn
						// again.
						if (surplusMoney > pricePerMinute * tipTime) {
							canWarn = true;
						}

						// With a coupon the hang-up waits until the coupon time and trial have
						// passed, even if the balance is already empty.
						if (surplusMoney <= 0) {
							if (((RoomChatActivity) activity).hasUsingCoupon) {
								if (linkSeconds >= (((RoomChatActivity) activity).couponTime + 30)) {
									KLog.d("RoomConnectReplyActivity start  timeHandler 1 ");
									((RoomChatActivity) activity).hangUpConnect("customer");
									((RoomChatActivity) activity).startReplyActivity();

									if (chatLayout2 != null) {
										chatLayout2.setVisibility(View.GONE);
										connectHint.setVisibility(View.GONE);
									}
									if (bottomOverlay != null) {
										bottomOverlay.setVisibility(View.GONE);
									}
								}
							} else {
								KLog.d("RoomConnectReplyActivity start  timeHandler 2 ");
								Log.d("living666", "RoomConnectReplyActivity startss ----- " + surplusMoney);
								((RoomChatActivity) activity).hangUpConnect("customer");
								((RoomChatActivity) activity).startReplyActivity();
								if (chatLayout2 != null) {
									chatLayout2.setVisibility(View.GONE);
									connectHint.setVisibility(View.GONE);
								}
								if (bottomOverlay != null) {
									bottomOverlay.setVisibility(View.GONE);
								}
							}
						}
						setLinkTime(linkSeconds, 0, "customer");
					} else {
						// the first 30 seconds are not taken from the free time
						if (linkSeconds > 30) {
							freeSeconds--;
						}

						// This check has no flag like canWarn, so the notice is shown on every
						// tick once free time falls to tipTime.
						if (freeSeconds <= tipTime) {
							showFiveMinNotice2("您的时长还可以支持" + tipTime / 60 + "分钟的咨询，时长不足时连麦会自动挂断");
						}
						KLog.d("living666", "freetime: ----- " + freeSeconds);
						setLinkTime(linkSeconds, freeSeconds, "host");
					}
					return;
				case 7:
					handler.sendEmptyMessageDelayed(7, 1000);

					// countDown starts at 6, so the panel counts 5 down to 1 before the voice
					// timer takes over.
					countDown--;
					if (countDown <= 0) {
						voiceTick++;
						countdownPanel.setVisibility(View.GONE);
						durationText.setText(AudioPlayer.getTime(voiceTick * 1000));

						// countDown keeps falling below zero, so this is true on one tick only and
						// push starts once.
						if (countDown == 0) {
							RoomChatActivity roomChatActivity = (RoomChatActivity) activity;
							roomChatActivity.startPush();
						}

						// voiceTick cycles the icon through four frames, one per second.
						if (voiceTick % 4 == 0) {
							voiceIcon.setImageResource(R.drawable.voice_1);
						} else if (voiceTick % 4 == 1) {
							voiceIcon.setImageResource(R.drawable.voice_3);
						} else if (voiceTick % 4 == 2) {
							voiceIcon.setImageResource(R.drawable.voice_4);
						} else if (voiceTick % 4 == 3) {
							voiceIcon.setImageResource(R.drawable.voice_5);
						}
					} else {
						countdownNumber.setText(String.valueOf(countDown));
					}
					return;
				case 0:
					backBtn.setVisibility(View.VISIBLE);
					// Clearing the static value marks the gift countdown as finished for other
					// readers of this field.
					giftCountdownMs = 0;
					return;

				case 4:
					// heartbeat to the server every 10 seconds; the activity is closed after 4 failures in a row
					handler.sendEmptyMessageDelayed(4, 10000);
					Log.i("webSocket", "我自己是不是在连麦中 meLinkStatus = " + ((RoomChatActivity) activity).meLinkStatus);
					ApiClient.getInstance().sendOnLive(roomId, String.valueOf(((RoomChatActivity) activity).meLinkStatus), PrefsUtil.token, new ApiCallback() {
						@Override
						public void success(JSONObject json) {
							KLog.d("sendOnLive", "onLive: ----- " + json.toString());
							sendFailCount = 0;
						}

						@Override
						public void fail(String error) {
							KLog.d("sendOnLive", "onLive: ===== " + error);
							sendFailCount = sendFailCount + 1;
							// The count is reset on every success, so only four failures in a row
							// close the activity; a fifth failure without success does not repeat
							// the close.
							if (sendFailCount == 4) {
								activity.finish();
							}
						}

						@Override
						public void check(String errorMsg) {

						}
					});
					return;
				case 1:
					// Only a viewer whose current id differs from the stored one has the back
					// button and input hidden.
					if (!TextUtils.equals(PrefsUtil.userId, PrefsUtil.getUserId())) {
						backBtn.setVisibility(View.INVISIBLE);
						UserEventTracker.getInstance(activity).hideKeyboard(activity);
						((RoomChatActivity) activity).hideLayout();
					}
					return;

				case MSG_TICK:
					// countDownTime is not checked against zero here; it keeps falling each second
					// for as long as the message is posted.
					countDownTime--;
					updateFreeTimeText();
					handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
					return;

				default:
					return;
			}
		}
	}

	public class DelayedRefreshThread extends Thread {

		@Override
		public void run() {
			try {
				// The notice is shown on the UI thread right away; the sleep that follows only
				// holds this thread for seven seconds and does not delay the notice.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showUserEnterNotice(linkTargetType, enterUserName);
					}
				});
				sleep(7000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		private List<View> views;

		public ViewPagerAdapter() {
		}

		public void setData(List<View> views) {
			this.views = views;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return views == null ? 0 : views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// An empty or missing list returns null instead of adding a page.
			if (views != null && views.size() > 0) {
				ViewGroup viewGroup = (ViewGroup) views.get(position).getParent();
				// A view can have only one parent, so a page still attached elsewhere is detached
				// before adding it to the pager.
				if (viewGroup != null) {
					viewGroup.removeAllViews();
				}
				container.addView(views.get(position));
				return views.get(position);
			} else {
				return null;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the views themselves, so identity comparison matches a page to its key.
			return arg0 == arg1;
		}
	}
}
