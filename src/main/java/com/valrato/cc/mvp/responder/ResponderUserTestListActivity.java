/*
 * Lists the exams of one group, whose id comes from the "gid" intent extra, and opens a chosen
 * exam in ResponderDetailAnswerActivity. The view talks to an ExamPresenter through
 * ResponderContract. It asks for the list in onResume, for the detail on an item click, and for
 * the review check when the button is pressed. The presenter answers through setExamList, setExam,
 * showMessage and postCheckSuccess. Because the list is requested in onResume, it is reloaded each
 * time the screen comes back to the front, such as after returning from a detail.
 */
package com.valrato.cc.mvp.responder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.model.ExamModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc5.R;

import java.util.List;

public class ResponderUserTestListActivity extends BasePresenterActivity implements View.OnClickListener, ResponderContract.View {

    private ListView listView;
    private TextView reviewedButton;
    private ExamListAdapter adapter;
    /**
     * Assigned only inside createExamPresenter, so every handler below relies on createPresenter
     * having run before it.
     */
    private ResponderContract.Presenter examPresenter;

    @Override
    protected BasePresenter createPresenter() {
        return createExamPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_user_test);
        initViews();
        bindListeners();
    }

    protected ExamPresenter createExamPresenter() {
        examPresenter = new ExamPresenter();
        return (ExamPresenter) examPresenter;
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_responder_test);
        reviewedButton = (TextView) findViewById(R.id.tv_responder_reviewed);
        adapter = new ExamListAdapter(this);
        listView.setAdapter(adapter);
        textView = (TextView) findViewById(R.id.tv_app_title);
        textView.setText(getIntent().getStringExtra("title"));
    }

    private void bindListeners() {
        reviewedButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                ExamModel item = adapter.getItem(position);
                // The presenter's answer arrives later in setExam, which builds the detail intent
                // from the returned model.
                examPresenter.getExamDetail(item.getIsRead(),item.getEid());
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_responder_reviewed:
                // Sends the review check for the whole group; a successful check closes this
                // screen through postCheckSuccess.
                examPresenter.postExamCheck(getIntent().getStringExtra("gid"));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        examPresenter.getExamList(getIntent().getStringExtra("gid"));
    }

    @Override
    public void setExamList(List<ExamModel> examModel) {
        if (null != examModel && examModel.size() > 0) {
            if (examModel.get(0).getIsPost() == 1) {
                reviewedButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(reviewedButton, View.GONE);
            } else {
                reviewedButton.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(reviewedButton, View.VISIBLE);
            }
        }
        adapter.setDatas(examModel);
    }

    @Override
    public void setExam(int isRead, ExamModel examModel) {
        // The exam's eid travels under the key "tid", and "type" is fixed to "exam" for the detail
        // screen.
        Intent intent = new Intent(ResponderUserTestListActivity.this, ResponderDetailAnswerActivity.class);
        intent.putExtra("dataUrl", examModel.getDataUrl());
        intent.putExtra("gid", examModel.getGid());
        intent.putExtra("tid", examModel.getEid());
        intent.putExtra("text", examModel.getText());
        intent.putExtra("audio", examModel.getAudio());
        LogUtil.d("audioUrl", "audioUrl1: " + examModel.getAudio());
        intent.putExtra("audioTime", examModel.getAudioTime());
        intent.putExtra("type", "exam");
        intent.putExtra("ispost", examModel.getIsPost());
        intent.putExtra("tips", examModel.getTips());
        ActivityUtil.startActivitySlideInRight(ResponderUserTestListActivity.this, intent);
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(this,message,Toast.LENGTH_SHORT);
    }

    @Override
    public void postCheckSuccess() {
        finish();
    }
}
