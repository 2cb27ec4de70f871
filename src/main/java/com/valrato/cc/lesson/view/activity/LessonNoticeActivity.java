package com.valrato.cc.lesson.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.mvp.lesson.BuyLessonActivity;
import com.valrato.cc5.R;

/**
 * Shown by LessonPlayService when the free part of a lesson that is not bought is over: the
 * price, a hint that sharing the lesson lengthens the trial (until it was shared), and a buy
 * button leading to the payment screen.
 */
public class LessonNoticeActivity extends BaseActivity implements View.OnClickListener {

    private String lessonId;
    private String money;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_notice);
        lessonId = getIntent().getStringExtra("lessonId");
        // The price text; when it is empty or missing, the buy line is left out.
        money = getIntent().getStringExtra("money");
        StringBuilder text = new StringBuilder("试听已结束");
        if (!TextUtils.isEmpty(money)) {
            text.append("\n购买课程（").append(money).append("元）后可收听完整内容");
        }
        // A missing shareStatus counts as 0, so the share hint shows unless the extra is 1.
        if (getIntent().getIntExtra("shareStatus", 0) != 1) {
            text.append("\n分享课程可延长一倍试听时间");
        }
        ((TextView) findViewById(R.id.tv_notice_text)).setText(text);
        findViewById(R.id.tv_notice_buy).setOnClickListener(this);
        findViewById(R.id.tv_notice_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_notice_buy) {
            Intent intent = new Intent(this, BuyLessonActivity.class);
            intent.putExtra("money", money);
            // money and lessonId are passed on as received, possibly null.
            intent.putExtra("lessonId", lessonId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        // Both buttons close this screen; with buy, the payment screen is started first.
        finish();
    }
}
