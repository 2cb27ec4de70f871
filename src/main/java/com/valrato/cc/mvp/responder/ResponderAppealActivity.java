/*
 * Shows an appeal form driven by an AppealPresenter through the AppealContract.AppealView
 * callbacks. Each onResume asks the presenter to load data for the "pid" extra. The presenter
 * answers through the view methods: setAppealMessage picks the content or empty panel, setAppeal
 * fills the rate text and list, and the others show toasts, the dialog, or close the screen. The
 * submit button sends the "tid" and "pid" extras with the trimmed appeal text.
 */
package com.valrato.cc.mvp.responder;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.AppealModel;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

public class ResponderAppealActivity extends BaseActivity implements AppealContract.AppealView {

    private EditText appealEdit;
    private TextView appealButton;

    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;

    private ListView listView;
    private AppealAdapter adapter;

    private TextView messageView;
    private TextView starView;
    private TextView starAllView;

    /**
     * Created in initViews with this activity as its view; it must exist before onResume, which
     * onCreate's call order ensures.
     */
    private AppealContract.AppealPresenter presenter;

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoad() {

        dismissDialog();
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.show(this, msg);
    }

    /**
     * A false canAppeal shows the empty panel with the message; true shows the content.
     */
    @Override
    public void setAppealMessage(boolean canAppeal, String msg) {

        if (!canAppeal) {
            contentLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(contentLayout, View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(emptyLayout, View.VISIBLE);
            messageView.setText(msg);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(contentLayout, View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(emptyLayout, View.GONE);
        }
    }

    @Override
    public void appealFinish() {
        finish();
    }

    @Override
    public void setAppeal(AppealModel model) {
        // The rate text is parsed as HTML so markup in it styles the view, and the second rate
        // view is always blanked.
        starView.setText(Html.fromHtml(model.getBadRate()));
        starAllView.setText("");
        adapter.setDatas(model.getList());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_responder_appeal);
        initViews();
        bindListeners();
    }

    private void initViews() {
        appealEdit = findViewById(R.id.et_responder_appeal);
        appealButton = findViewById(R.id.tv_responder_appeal);
        // title view field inherited from BaseActivity
        textView = findViewById(R.id.tv_app_title);
        textView.setText("差评申诉");

        contentLayout = findViewById(R.id.ll_appeal_1);
        emptyLayout = findViewById(R.id.ll_appeal_2);

        messageView = findViewById(R.id.tv_appeal_text);
        starView = findViewById(R.id.tv_appeal_star);
        starAllView = findViewById(R.id.tv_appeal_starall);

        listView = findViewById(R.id.lv_appeal_list);
        adapter = new AppealAdapter(this);
        listView.setAdapter(adapter);
        presenter = new AppealPresenterImpl(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading here rather than in onCreate fetches again each time the screen returns to the
        // foreground, not just once.
        presenter.loadData(getIntent().getStringExtra("pid"));
    }

    private void bindListeners() {

        appealButton.setOnClickListener(v -> onAppealClick(v));
    }


    private void onAppealClick(View view) {
        VdsAgent.lambdaOnClick(view);

        String appealContent = appealEdit.getText().toString().trim();

        // The text is only trimmed; an empty appeal is still passed to the presenter, and no check
        // is made here.
        presenter.requestAppeal(getIntent().getStringExtra("tid"), getIntent().getStringExtra("pid"), appealContent);
    }
}
