/*
 * Counts down in whole seconds on top of Chronometer. Each Chronometer tick decrements
 * remainingTime and rewrites the text as minutes:seconds, and a tick that finds the count already
 * at 0 stops the chronometer and notifies the TimeCompleteListener. initTime sets the start value
 * and shows it, and reStart counts again from a new total or the stored one. onPause and onResume
 * only stop and start ticking, so the remaining count survives a pause.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;

public class Tasktimer extends Chronometer {

    /**
     * 剩余时间
     */
    private long remainingTime;
    /**
     * 总时间
     */
    private long baseTime;
    private TimeCompleteListener timeCompleteListener;

    /**
     * Only this constructor registers tickListener, so the countdown works only when the view is
     * built with attributes, as from XML.
     */
    public Tasktimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        timeFormat = new SimpleDateFormat("mm:ss");
        setOnChronometerTickListener(tickListener);
    }

    public Tasktimer(Context context) {
        super(context);
    }

    /**
     * -1 means reuse baseTime; any other value becomes both the remaining and the total time, so
     * initTime(90) followed by reStart() counts from 90 again.
     */
    public void reStart(long time) {
        if (time == -1) {
            remainingTime = baseTime;
        } else {
            remainingTime = time;
            baseTime = time;
        }
        start();
    }
    public void reStart() {
    	reStart(-1);
    }

    public void onResume() {
        start();
    }

    public void onPause() {
        stop();
    }

    OnChronometerTickListener tickListener = new OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            // With initTime(2) the ticks show 00:01, then 00:00, and the next tick stops and
            // notifies; a negative count is shown as 00:00 without notifying.
            if (remainingTime > 0) {
                remainingTime--;
                updateText();
            } else {
                if (remainingTime == 0) {
                    stop();
                    if (null != timeCompleteListener) {
                        timeCompleteListener.onTimeComplete();
                    }
                }
                remainingTime = 0;
                updateText();
            }
        }
    };

    private SimpleDateFormat timeFormat;

    public void setTimeFormat(String format) {
        timeFormat = new SimpleDateFormat(format);
    }

    public void setOnTimeCompleteListener(TimeCompleteListener listener) {
        timeCompleteListener = listener;
    }

    public void initTime(long remainingTime) {
        this.remainingTime = remainingTime;
        this.baseTime = remainingTime;
        updateText();
    }

    public void initTime(long minutes, long seconds) {
        // Both parts end up in seconds, so initTime(1, 30) starts at 90.
        initTime(minutes * 60 + seconds);
    }

    private void updateText() {
        setText(FormatMiss(remainingTime));
    }

    /*
     * 转换时间格式
     */
    public String FormatMiss(long time) {
        String hh, mm, ss;
        // Whole hours are dropped: 3725 seconds leaves 125, which gives minutes 2 and seconds 5,
        // shown as 02:05.
        long leftTime = time % 3600;
        long minutes = leftTime / 60;
        if (minutes > 9) {
            hh = minutes + "";
        } else {
            hh = "0" + minutes;
        }
        long second = leftTime % 60;
        if (second > 9) {
            mm = second + "";
        } else {
            mm = "0" + second;
        }
        return hh + ":" + mm;
    }

    public interface TimeCompleteListener {
        void onTimeComplete();
    }
}
