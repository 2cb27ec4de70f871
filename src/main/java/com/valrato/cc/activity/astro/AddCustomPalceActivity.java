/*
 * Collects a custom place typed in by hand: a name, longitude and latitude as degree and minute
 * fields, each with a hemisphere toggle, plus a time-zone wheel shown in a slide-in panel. onClick
 * routes each tap. The hemisphere labels flip in chooseDegree, and the panel's done button copies
 * the wheel's choice into the time-zone label. submitPlace checks the fields in a fixed order and
 * builds signed coordinates. It takes the time-zone entry from the longitude, not from the wheel,
 * and returns everything with result code 3002.
 */
package com.valrato.cc.activity.astro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.data.AstroConfig2;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.wheelview.WheelView;
import com.valrato.cc.view.wheelview.adapter.ListWheelAdapter;
import com.valrato.cc.view.wheelview.OnWheelChangedListener;
import com.valrato.cc5.R;

import java.util.Arrays;

public class AddCustomPalceActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvCancel;
    private TextView mTvFinish;
    private EditText mEtPlaceName;
    private TextView mTvChoose1;
    private TextView mTvChoose2;
    private EditText mEtdegree1;
    private EditText mEtdegree2;
    private EditText mEtMin1;
    private EditText mEtMin2;
    /**
     * Name under the time-zone wheel, written by the wheel's changing listener; it is null until
     * that listener first runs and reaches the label only through the panel's done button.
     */
    private String mTimeArea;
    private String mTime1;
    private String mTime2;
    private String mTime3;
    private TextView mTvTimeArea;
    private WheelView mWheelViewTime;
    private LinearLayout mLinearView;
    private TextView mTvChoosenfinish;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews only looks up views, so it must run before initListener and initWheelTime,
        // which use those fields.
        setContentView(R.layout.activity_add_custom_palce);
        initViews();
        initListener();
        initWheelTime();
    }

    private void initViews() {
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvFinish = (TextView) findViewById(R.id.tv_finish);
        mEtPlaceName = (EditText) findViewById(R.id.et_place_name);
        mTvChoose1 = (TextView) findViewById(R.id.tv_choose1);
        mTvChoose2 = (TextView) findViewById(R.id.tv_choose2);
        mEtdegree1 = (EditText) findViewById(R.id.et_degree1);
        mEtdegree2 = (EditText) findViewById(R.id.et_degree2);
        mEtMin1 = (EditText) findViewById(R.id.et_min1);
        mEtMin2 = (EditText) findViewById(R.id.et_min2);
        mTvTimeArea = (TextView) findViewById(R.id.tv_time_area);
        mWheelViewTime = (WheelView) findViewById(R.id.wheel_view);
        mLinearView = (LinearLayout) findViewById(R.id.linear_timezone);
        mTvChoosenfinish = (TextView) findViewById(R.id.tv_choose_timezone_finish);

    }

    private void initListener() {
        mTvCancel.setOnClickListener(this);
        mTvFinish.setOnClickListener(this);
        mTvChoose1.setOnClickListener(this);
        mTvChoose2.setOnClickListener(this);
        mTvTimeArea.setOnClickListener(this);
        mTvChoosenfinish.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_finish:
                submitPlace();
                break;
            case R.id.tv_choose1:
                chooseDegree(1);
                break;
            case R.id.tv_choose2:
                chooseDegree(2);
                break;
            case R.id.tv_time_area:
                // Opens the wheel panel; it stays open until tv_choose_timezone_finish hides it
                // again.
                mLinearView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mLinearView, View.VISIBLE);

                // The keyboard may still be up from one of the EditTexts; hiding it keeps it from
                // covering the wheel panel.
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mTvTimeArea.getWindowToken(), 0);
                }
                break;
            case R.id.tv_choose_timezone_finish:
                mLinearView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mLinearView, View.GONE);
                mTvTimeArea.setText(mTimeArea);
                break;
            default:
                break;
        }
    }

    //是东经还是西经   南纬还是北纬
    private void chooseDegree(int i) {

        // Any text other than 西经 (west longitude), including the initial text, becomes 西经, so the
        // first tap always picks west and later taps alternate with 东经 (east). Latitude works the
        // same way, starting at 北纬 (north) and alternating with 南纬 (south).
        if (i == 1) {
            if (!TextUtils.equals("西经", mTvChoose1.getText())) {
                mTvChoose1.setText("西经");
            } else {
                mTvChoose1.setText("东经");
            }
        } else {
            if (!TextUtils.equals("北纬", mTvChoose2.getText())) {
                mTvChoose2.setText("北纬");
            } else {
                mTvChoose2.setText("南纬");
            }
        }
    }

    private void initWheelTime() {
        mWheelViewTime.setVisibleItems(5);
        mWheelViewTime.setCyclic(false);
        // The changing listener indexes timezoneNames directly by wheel position, so the adapter
        // must be built from that same array.
        ListWheelAdapter adapter = new ListWheelAdapter(currentActivity, Arrays.asList(AstroConfig2.timezoneNames));
        mWheelViewTime.setViewAdapter(adapter);
        mWheelViewTime.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                mTimeArea = AstroConfig2.timezoneNames[newValue];
            }
        });
        mWheelViewTime.setCurrentItem(5);
    }

    private void submitPlace() {
        // Checks run in order and stop at the first failure with a toast. A toggle whose text
        // still contains 选 counts as unchosen, because chooseDegree replaces that text on the
        // first tap.
        if (TextUtils.isEmpty(mEtPlaceName.getText().toString())) {
            ToastUtil.show(currentActivity, "请填写地点名称");
            return;
        }
        if (mTvChoose1.getText().toString().contains("选")) {
            ToastUtil.show(currentActivity, "请选择是东经或西经");
            return;
        }
        if (mTvChoose2.getText().toString().contains("选")) {
            ToastUtil.show(currentActivity, "请选择是北纬或南纬");
            return;
        }

        if (TextUtils.isEmpty(mEtdegree1.getText().toString()) || TextUtils.isEmpty(mEtMin1.getText().toString())) {
            ToastUtil.show(currentActivity, "请填写经度");
            return;
        }
        if (TextUtils.isEmpty(mEtdegree2.getText().toString()) || TextUtils.isEmpty(mEtMin2.getText().toString())) {
            ToastUtil.show(currentActivity, "请填写纬度");
            return;
        }

        //成功后传递值到上一个页面
        Intent intent = new Intent();
        intent.putExtra("province", "");
        intent.putExtra("city", mEtPlaceName.getText().toString());
        String label1 = "";
        String label2 = "";
        switch (mTvChoose1.getText().toString().trim()) {
            case "东经":
                label1 = "";
                break;
            case "西经":
                label1 = "-";
                break;
        }
        switch (mTvChoose2.getText().toString().trim()) {
            case "北纬":
                label2 = "";
                break;
            case "南纬":
                label2 = "-";
                break;
        }
        // Minutes are appended as decimal digits: west, 116 and 23 give "-116.23", so -116.23, and
        // 116 and 5 give 116.5. Text that Double.valueOf cannot parse throws NumberFormatException
        // here.
        double locX = Double.valueOf(label1 + mEtdegree1.getText().toString() + "." + mEtMin1.getText().toString());   //东经西经

        String tzString = "";
        String[] strings = AstroConfig2.getTimezoneList();
        // Zone number is |locX| / 15 rounded to the nearest whole number. For example,
        // 116.23 / 15 = 7.75, which rounds to 8, giving "[东8]". Zone 0 (|locX| below 7.5) is
        // the list's "[0]".
        long zone = Math.round(Math.abs(locX) / 15);
        // Traced example: -116.23 gives zone 8 and the tag "[西8]". The closing bracket keeps
        // "[东1]" from matching "[东12]".
        String str = zone == 0 ? "[0]" : (locX > 0 ? "[东" : "[西") + zone + "]";   //东经西经
        // The last matching entry wins; if nothing matches, tzString stays "".
        for (String s : strings) {
            if (s.contains(str)) {
                tzString = s;
            }
        }

        // locx travels as a double but locy as a String. For example, south with 39 and 54 gives
        // "-39.54".
        intent.putExtra("locx", locX);
        intent.putExtra("locy", label2 + mEtdegree2.getText().toString() + "." + mEtMin2.getText().toString());  //纬度
        intent.putExtra("timezone", tzString);  //时区


        setResult(3002, intent);
        finish();
        overridePendingTransition(0, 0);

    }
}
