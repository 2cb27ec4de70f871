/*
 * Bound service that plays a list of lesson audio tracks through the shared AudioPlayer and drives
 * the player notification. Binding copies lesson data from the intent and takes the list from
 * KnowledgeClassRoomDetailActivity.lessonList. Clients then control playback through LessonBinder.
 * Once playback starts, progressRunnable runs about every second on handler, publishing PlayInfo
 * to AudioPlayer, the notification and the listener, and enforcing the free-listening limit for
 * unbought lessons. A receiver registered in onCreate maps notification broadcasts to binder
 * calls, and audio focus changes pause, resume or release playback.
 */
package com.valrato.cc.lesson.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.socks.library.KLog;
import com.valrato.cc.data.CryptoUtil;
import com.valrato.cc.base.BaseService;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.lesson.PlayLessonNotification;
import com.valrato.cc.lesson.player.LessonPlayBinder;
import com.valrato.cc.lesson.player.PlayLessonListener;
import com.valrato.cc.lesson.view.activity.KnowledgeClassRoomDetailActivity;
import com.valrato.cc.model.PlayInfo;
import com.valrato.cc.model.lesson.LessonDetailBean.ListBean;
import com.valrato.cc.util.CipherUtil;
import com.valrato.cc.util.PrefsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lesson play service
 */

public class KnowledgeLessonPlayService extends BaseService{
	private String lessonPrice;
	private int minFreeTime; // 免费播放需要的分钟数
	private int buyStatus; // 是否已购买 0:未购买，1:已购买
	private int shareStatus; // 是否已分享过 0:未分享，1:已分享
	/**
	 * The same list object the detail activity holds, so successBuy() writes buy status into those
	 * shared beans.
	 */
	private ArrayList<ListBean> lessonList;
	/**
	 * Index of the current track; next(), last() and completion wrap it at the list ends, while
	 * playAt() stops the service for an out-of-range index.
	 */
	private int currentIndex;
	private PlayLessonListener playListener;
	private LessonBinder binder = new LessonBinder();
	/**
	 * Static so getLessonId() can report the playing lesson without a binding; onDestroy() sets it
	 * back to null.
	 */
	private static String lessonId;
	private AudioManager audioManager;
	private LessonBroadCastReceiver receiver;
    /**
     * These must equal the strings in PlayLessonNotification, whose PendingIntents broadcast them
     * to this service's receiver.
     */
    public static final String ACTION_PLAY = "cece.audio.action.PLAY";
	public static final String ACTION_CLOSE = "cece.audio.action.CLOSE";
	public static final String ACTION_OPEN = "cece.audio.action.OPEN";
	public static final String ACTION_NEXT = "cece.audio.action.NEXT";
	public static final String CHANNEL_ID = "7777"; // Android8.0通知渠道ID
	public static final String CHANNEL_NAME = "CECEPLAYER"; // Android8.0通知渠道名
	public static final int NOTIFICATION_ID = 1111; // 通知ID
	public static final String ACTION_CLOSE_ALT = "cece.audio.action.CLOSE";

	// 焦点监听
	AudioManager.OnAudioFocusChangeListener audioFocusListener = focusChange -> handleAudioFocus
			(focusChange);

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy(), so the two calls must stay paired.
		registerLessonReceiver();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        VdsAgent.onServiceStartCommand(this, intent, flags, startId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		KLog.d("onBind");
		if (null != intent) {
			// Fields are filled only when an intent arrives; missing int extras default to 0,
			// meaning unbought, unshared and zero free minutes.
			lessonId = intent.getStringExtra("id");
			lessonPrice = intent.getStringExtra("lessonMoney");
			minFreeTime = intent.getIntExtra("minTime", 0);
			buyStatus = intent.getIntExtra("buyStatus", 0);
			shareStatus = intent.getIntExtra("shareStatus", 0);
			lessonList = KnowledgeClassRoomDetailActivity.lessonList;
			currentIndex = intent.getIntExtra("currentPosition", 0);
		}
		KLog.d("buystatus:" + buyStatus);
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		// Refreshes the same fields as onBind() except lessonId, which keeps the value last set by
		// onBind() or resetUrl().
		if (null != intent) {
			lessonPrice = intent.getStringExtra("lessonMoney");
			minFreeTime = intent.getIntExtra("minTime", 0);
			buyStatus = intent.getIntExtra("buyStatus", 0);
			shareStatus = intent.getIntExtra("shareStatus", 0);
			lessonList = KnowledgeClassRoomDetailActivity.lessonList;
			currentIndex = intent.getIntExtra("currentPosition", 0);
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		// Only the notification is removed when the task is swiped away; playback is not stopped
		// here.
		PlayLessonNotification.getInstance().remove();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the progress loop before focus is dropped, so no further ticks post updates
		// after destruction.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (audioManager != null) {
			audioManager.abandonAudioFocus(audioFocusListener);
		}
		lessonId = null;
		unregisterReceiver(receiver);
	}

	public static String getLessonId() {
		return lessonId;
	}

	// ------------------------------------------------------------------------------------------//

	// 注册广播接收器
	private void registerLessonReceiver() {
		receiver = new LessonBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PLAY);
		filter.addAction(ACTION_CLOSE);
		filter.addAction(ACTION_OPEN);
		filter.addAction(ACTION_NEXT);
		registerReceiver(receiver, filter);
	}

	// 音频焦点变化的处理
	private void handleAudioFocus(int focusChange) {
		// Transient loss, including can-duck, pauses; permanent loss releases and stops the
		// service; regaining focus resumes.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				binder.pause();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				binder.release();
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				binder.resume();
				break;
			default:
		}
	}

	// 请求音频焦点
	private void requestAudioFocus() {
		if (null != audioManager) {
			audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	// 打开课堂
	private void openClassRoom() {
		Intent intent = new Intent(this, KnowledgeClassRoomDetailActivity.class);
		// Does nothing unless AudioPlayer holds play info; NEW_TASK is needed because the activity
		// is started from a service context.
		if (AudioPlayer.getInstance().getPlayInfo() != null) {
			intent.putExtra("course_id", lessonId);
			intent.putExtra("isOld", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	// 解析是否购买数据
	private void parseBuyStatus(String boughtLessonIds) {
		// Accepts JSON such as {"type":2,"ids":["a","b"]}: type 1 marks the lesson bought
		// outright, and type 2 marks it bought only if lessonId is among the ids. It never resets
		// buyStatus to 0, and malformed JSON is only printed.
		if (TextUtils.isEmpty(boughtLessonIds)) {
			return;
		}
		try {
			JSONObject object = new JSONObject(boughtLessonIds);
			int type = object.optInt("type");
			if (type == 1) {
				buyStatus = 1;
			} else if (type == 2) {
				JSONArray jsonArray = object.optJSONArray("ids");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						if (TextUtils.equals(jsonArray.getString(i), lessonId)) { //课程ID与播放课程ID一致
							buyStatus = 1;
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 播放制定位置的课程
	private void playAt(int position) {
		// A missing list or an out-of-range index ends the session: focus, notification, player
		// and the service are all torn down. This is how advancing past the last track stops
		// playback.
		if (lessonList == null || position < 0 || position >= lessonList.size()) {
			audioManager.abandonAudioFocus(audioFocusListener);
			PlayLessonNotification.getInstance().remove();
			AudioPlayer.getInstance().resetPlayer();
			stopSelf();
			return;
		}
		lessonPrice = lessonList.get(position).getPrice();
		minFreeTime = lessonList.get(position).getMax_free_time();
		buyStatus = lessonList.get(position).getBuy_status();
		shareStatus = lessonList.get(position).getShare_status();
		String urlOfOnline = lessonList.get(position).getAudio_url();
		String password = lessonList.get(position).getApikey();
		// The key is the first 8 characters of the MD5 of user id plus audio URL; the track's
		// apikey is decoded with it to get the URL handed to the player.
		String key = CryptoUtil.md5(PrefsUtil.getUserId() + urlOfOnline).substring(0, 8);
		String url = CipherUtil.decode(key, password);
		binder.resetUrl(lessonList.get(position).getId(), lessonList.get(position).getTitle(), url,
				lessonList.get(position).getBuy_status() == 1);
	}

	// 音频进度改变后的处理
	Handler handler = new Handler();
	Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			int totalTime = AudioPlayer.getInstance().getDuration();
			int progress = AudioPlayer.getInstance().getNowPosition(100);
			int nowTime = AudioPlayer.getInstance().getCurrentPosition();
			handler.postDelayed(progressRunnable, 1000);
			PlayInfo info = new PlayInfo();
			info.setTotalTime(AudioPlayer.getTime(totalTime));
			info.setPosition(progress);
			info.setNowTime(AudioPlayer.getTime(nowTime));
			info.setUrl(AudioPlayer.getInstance().getmSource());
			info.setPrice(lessonPrice);
			info.setId(lessonId);
			// 设置缓冲进度
			info.setSecondProgress(AudioPlayer.getInstance().getSecondProgress());
			info.setNowTimeSecond(nowTime / 1000);
			if (buyStatus == 1) {
				info.setBuy(true);
			} else {
				info.setBuy(false);
			}
			// Sharing doubles the free limit: with minFreeTime 5, an unshared listener is stopped
			// after 5 minutes and a shared one after 10.
			int shareTime = minFreeTime;
			if (shareStatus == 1) {
				shareTime = minFreeTime + minFreeTime;
			}
			KLog.d("buyStatus:" + buyStatus);
			// nowTime is in milliseconds, so minutes are multiplied by 60,000; shareTime 10 gives
			// a cut-off at 600,000 ms. Only buyStatus 0 is cut off.
			if (nowTime > shareTime * 1000 * 60 && buyStatus == 0) {
				KLog.d("shareitme:" + shareTime);
				AudioPlayer.getInstance().setDuration(shareTime * 1000 * 60);
				binder.pause();
				// With a listener set and the detail screen on top, a buy dialog is shown;
				// otherwise the next track starts, and past the last track playAt() stops the
				// service.
				if (null != playListener && PageRouter.isTopActivy
						(KnowledgeLessonPlayService.this,
								"ComponentInfo{com.valrato.cc5/com.valrato.cc.lesson.view.activity.KnowledgeClassRoomDetailActivity}")) {
					playListener.showBuyDialog(lessonPrice);
				} else {
					playAt(++currentIndex); //不在静芯室页面自动播放下一节
				}
			}
			// Publishing still happens on the tick that hit the limit, so the notification and
			// listener see the final position.
			AudioPlayer.getInstance().setPlayInfo(info);
			PlayLessonNotification.getInstance().updateTime(info.getNowTime());
			if (playListener != null) {
				playListener.updatePlayInfo(info);
			}
		}
	};

	// 广播接收器
	public class LessonBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			VdsAgent.onBroadcastReceiver(this, context, intent);
			if (intent == null) {
				return;
			}
			String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}
			switch (action) {
				case ACTION_PLAY:
					// The notification's play button is a toggle, decided by the player's current
					// state.
					if (binder.isPlaying()) {
						binder.pause();
					} else {
						binder.resume();
					}
					break;
				case ACTION_CLOSE:
					KLog.d("ACTION_AUDIO_CLOSE");
					binder.release();
					break;
				case ACTION_OPEN:
					openClassRoom();
					break;
				case ACTION_NEXT:
					binder.next();
					break;
				default:
					break;
			}
		}
	}

	// ------------------------------------------------------------------------------------------//

	private class LessonBinder extends Binder implements LessonPlayBinder {
		// ------------------------------------------------------------------------------------------//
		@Override
		public void pause() {
			// Removing all handler callbacks stops progressRunnable; resume() restarts it with
			// handler.post().
			if (playListener != null) {
				playListener.pause();
			}
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			AudioPlayer.getInstance().pausePlay();
			PlayLessonNotification.getInstance().updateRemoteView(true);
		}

		@Override
		public void resume() {
			if (playListener != null) {
				playListener.resume();
			}
			if (handler != null) {
				// Posting at once restarts the one-second loop; false here is the counterpart of
				// the true passed by pause().
				handler.post(progressRunnable);
				PlayLessonNotification.getInstance().updateRemoteView(false);
			}
			AudioPlayer.getInstance().resumePlay();
		}

		@Override
		public void resetUrl(String id, String title, String url, boolean isBuy) {
			// lessonId is set first so ticks and openClassRoom() report the new lesson, and
			// pending ticks are cleared so the old track's loop stops. startPlayback() and
			// onPlaybackComplete() run later as player callbacks.
			lessonId = id;
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			AudioPlayer.getInstance().startplayAsync(KnowledgeLessonPlayService.this, url, isBuy,
					() -> startPlayback(title), this::onPlaybackComplete, new AudioPlayer
							.OnPlayPreparedListener() {
						@Override
						public void onPrepared() {
							if (playListener != null) {
								playListener.prepared();
							}
						}
					});
		}

		private void startPlayback(String title) {
			if (playListener != null) {
				playListener.start();
			}
			// A new Handler replaces the field on each start; the first tick comes after 100 ms.
			handler = new Handler();
			handler.postDelayed(progressRunnable, 100);
			// 请求音频焦点
			requestAudioFocus();
			// 显示播放器通知
			PlayLessonNotification.getInstance().show(title);
		}

		private void onPlaybackComplete() {
			KLog.d("testtest", "service_complete");
			// Wraps to 0 after the last track: with 3 lessons, index 2 moves to 0, so completion
			// loops the list instead of stopping.
			currentIndex = ((currentIndex < lessonList.size() - 1) ? (currentIndex + 1) : 0);
			if (playListener != null && PageRouter.isTopActivy(
					KnowledgeLessonPlayService.this,
					"ComponentInfo{com.valrato.cc5/com.valrato.cc.lesson.view.activity.KnowledgeClassRoomDetailActivity}")) {
				playListener.complete();
			}
			playAt(currentIndex);
		}
		// ------------------------------------------------------------------------------------------//

		@Override
		public void release() {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			// Full teardown that also stops the service; reached from the close broadcast and from
			// permanent focus loss.
			audioManager.abandonAudioFocus(audioFocusListener);
			AudioPlayer.getInstance().stopPlay();
			PlayLessonNotification.getInstance().remove();
			stopSelf();
		}

		@Override
		public boolean isPlaying() {
			return AudioPlayer.getInstance().isPlaying();
		}

		@Override
		public long getDuration() {
			return AudioPlayer.getInstance().getDuration();
		}

		@Override
		public long getCurrentDuration() {
			return AudioPlayer.getInstance().getCurrentPosition();
		}

		@Override
		public void setPlayListener(PlayLessonListener listener) {
			playListener = listener;
		}

		@Override
		public void buy(int sharedFlag, int buyFlag, String boughtLessonIds) {
			// With no id list, only buyFlag 1 is recorded; a non-empty list goes to
			// parseBuyStatus() and buyFlag is ignored. Neither path clears an earlier bought or
			// shared state.
			if (TextUtils.isEmpty(boughtLessonIds)) {
				if (buyFlag == 1) {
					buyStatus = buyFlag;
				}
			} else {
				parseBuyStatus(boughtLessonIds);
			}
			if (sharedFlag == 1) {
				shareStatus = 1;
			}
		}

		@Override
		public void cancelBuy() {
			AudioPlayer.getInstance().setDuration(0);
		}

		@Override
		public void successBuy() {
			// Marks every lesson in the shared list as bought, not just the current one, then
			// resumes playback and restarts the progress loop.
			buyStatus = 1;
			if (lessonList != null) {
				for (ListBean bean : lessonList) {
					bean.setBuy_status(1);
				}
			}
			resume();
		}

		@Override
		public void next() {
			// Wraps from the last index to 0: with 4 lessons, index 3 goes to 0.
			currentIndex = (currentIndex == lessonList.size() - 1) ? 0 : (currentIndex + 1);
			playAt(currentIndex);
		}

		@Override
		public void last() {
			// Wraps from 0 to the last index: with 4 lessons, 0 becomes 4 - 1 = 3; any other index
			// steps back by one.
			currentIndex = ((currentIndex == 0) ? lessonList.size() : currentIndex) - 1;
			playAt(currentIndex);
		}

		@Override
		public void playByPosition(int position) {
			// Not range-checked here; an out-of-range position reaches playAt(), which stops the
			// service.
			currentIndex = position;
			playAt(currentIndex);
		}
	}
}
