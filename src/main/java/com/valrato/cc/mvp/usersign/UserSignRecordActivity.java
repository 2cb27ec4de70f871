/*
 * Lists the user's sign-in records under a header row. The presenter's getRecord delivers the
 * records to setRecord, which fills the adapter and keeps the list for item-click lookups. A
 * tapped record opens the star page if it has no sign text, and UserSignActivity2 otherwise,
 * passing that record's image, text, title image and url. The usedLayout overlay is hidden by its
 * cancel and close buttons and by back, which consumes the press while the overlay is visible. Its
 * use button opens the star page with CLEAR_TOP.
 */
package com.valrato.cc.mvp.usersign;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.activity.valueadd.MyStarActivity;
import com.valrato.cc.model.UserSignRecord;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.util.List;

public class UserSignRecordActivity extends BasePresenterActivity implements View.OnClickListener,
        UserSignRecordContract.View {

    private ListView              recordList;//签到战果列表

    private View                  headerView;//签到战果列表头部

    private UserSignRecordAdapter adapter;//签到战果列表adapter

    private RelativeLayout usedLayout;//状态提示图层
    private TextView              cancelText;//取消使用
    private TextView              usedText;//立刻使用
    private TextView              closeText;

    /**
     * Filled from the tapped record when that record has no sign text.
     */
    private String        url;//所选记录的链接

    private TextView       titleText;
    private TextView       signTextView;
    private UserSignRecordContract.Presenter presenter;//签到战果列表presenter
    /**
     * Holds the same list given to the adapter; item clicks index into it, so it stays null until
     * setRecord runs.
     */
    private List<UserSignRecord>    records;


    @Override protected BasePresenter createPresenter() {
        return createUserSignRecordPresenter();
    }

    protected UserSignRecordPresenter createUserSignRecordPresenter() {
        presenter = new UserSignRecordPresenter(this);
        return (UserSignRecordPresenter) this.presenter;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sign_record);
        initViews();
        bindListeners();
    }

    private void initViews() {
        textView = findViewById(R.id.tv_app_title);
        textView.setText("签到战果");
        recordList = findViewById(R.id.rv_sign_record);
        usedLayout = findViewById(R.id.rl_sign_used);
        cancelText = findViewById(R.id.tv_sign_cancle);
        usedText = findViewById(R.id.tv_sign_used);
        closeText = findViewById(R.id.tv_sign_close);
        titleText = findViewById(R.id.tv_sign_title);
        signTextView = findViewById(R.id.tv_sign_text);

        adapter = new UserSignRecordAdapter(this);

        // Inflating with recordList as the parent but attachToRoot false gives the header ListView
        // layout params without adding it to the list directly.
        headerView = LayoutInflater.from(UserSignRecordActivity.this)
                .inflate(R.layout.header_user_sign_record, recordList,false);
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        recordList.addHeaderView(headerView);
        recordList.setAdapter(adapter);
        // Requested only after the adapter is attached so setRecord always has an adapter to fill.
        presenter.getRecord();
    }

    @Override public void setRecord(List<UserSignRecord> list) {
        // list.toString() is called first, so a null list throws here before the adapter or
        // records field changes.
        LogUtil.d("setRecord", "list ----- " + list.toString());
        adapter.setData(list);
        records = list;
    }

    private void bindListeners() {
        closeText.setOnClickListener(this);
        usedText.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        usedLayout.setOnClickListener(this);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override @Instrumented public void onItemClick(AdapterView<?> parent, View view, int position,
                                              long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // position 0 is the list header
                if (position > 0) {
                    // Subtracting one skips the header: for example, tapping position 1 reads
                    // records.get(0), the first record.
                    int index = position - 1;
                    // TextUtils.isEmpty treats both null and "" as empty, so either routes to the
                    // star page.
                    if (TextUtils.isEmpty(records.get(index).getSignText())) {
                        Intent intent = new Intent(UserSignRecordActivity.this, MyStarActivity.class);
                        intent.putExtra("pageNumber", true);
                        ActivityUtil.startActivitySlideInRight(UserSignRecordActivity.this, intent);
                        // The overlay is hidden, then its title and text are filled from the
                        // record's HTML through Html.fromHtml.
                        usedLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(usedLayout, View.GONE);
                        url = records.get(index).getUrl();
                        titleText.setText(Html.fromHtml(records.get(index).getClickTitle()));
                        signTextView.setText(Html.fromHtml(records.get(index).getClickText()));

                    } else {
                        Intent intent = new Intent(UserSignRecordActivity.this, UserSignActivity2.class);
                        intent.putExtra("imageUrl", records.get(index).getSignImage());
                        intent.putExtra("text", records.get(index).getSignText());
                        intent.putExtra("type", 0);
                        intent.putExtra("titleImage", records.get(index).getSignTitleImage());
                        intent.putExtra("url", records.get(index).getUrl());
                        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition into the sign image
                        // screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Maps the contract's loading calls onto the base activity's dialog.
     */
    @Override public void showLoading() {
        showDialog();
    }

    @Override public void dismissLoading() {
        dismissDialog();
    }

    @Override @Instrumented public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_sign_used:
                Intent intent = new Intent(this, MyStarActivity.class);
                intent.putExtra("pageNumber", true);
                // FLAG_ACTIVITY_CLEAR_TOP means that if MyStarActivity is already in the task, the
                // activities above it are finished, so it does not stack a duplicate.
                ActivityUtil.startActivitySlideInRight(this, intent, true, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case R.id.tv_sign_cancle:
                usedLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(usedLayout, View.GONE);
                break;
            case R.id.tv_sign_close:
                usedLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(usedLayout, View.GONE);
                break;
        }
    }

    @Override public void onBackPressed() {
        // A visible overlay is closed instead of leaving the screen, so one back press dismisses
        // it and a second exits.
        if(usedLayout.getVisibility()==View.VISIBLE){
            usedLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(usedLayout, View.GONE);
        }else{
            super.onBackPressed();
        }
    }
}
