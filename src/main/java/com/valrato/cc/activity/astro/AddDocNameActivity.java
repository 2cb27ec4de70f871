/*
 * Lets the user name a profile and pick its relation from a 17-cell grid, returning both with
 * result code 1002. The intent can supply a name, a relation label (type) and selfMode. Self mode
 * hides the grid and fixes the relation to 00self; otherwise a matching type preselects its cell.
 * A grid tap stores the relation and finishes at once if a name is already typed. The confirm
 * button checks the name first, and finishWithName refuses to finish while no relation is set.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.adapter.RelationAdapter;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.AddRelation;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:添加档案名字
 */
public class AddDocNameActivity extends BaseActivity implements View.OnClickListener {

    private List<AddRelation> mList;
    private TextView mTv_share;
    private ImageView mIv_clear;
    private GridView mGv_relation;
    private EditText mEt_name;
    private RelationAdapter mAdapter;
    /**
     * Starts at 8, so the first grid tap clears cell 8's flag, which is set only if type matched
     * index 8.
     */
    private int index = 8;  //用于选定关系之后改变颜色
    /**
     * Null until self mode, a matching type or a grid tap sets it; finishWithName checks it before
     * returning.
     */
    private String relation;
    private static final String TAG = "AddDocNameActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_name);
        initViews();
        initListener();
    }

    private void initViews() {
        mEt_name = (EditText) findViewById(R.id.et_add_name);
        mTv_share = (TextView) findViewById(R.id.tv_app_share);
        TextView tv_title = (TextView) findViewById(R.id.tv_app_title);
        mIv_clear = (ImageView) findViewById(R.id.iv_add_clear);
        mGv_relation = (GridView) findViewById(R.id.gv_add_relation);
        RelativeLayout rl_chooseRelation = (RelativeLayout) findViewById(R.id.rl_choice_relation);

        mAdapter = new RelationAdapter(this);
        mGv_relation.setAdapter(mAdapter);

        mTv_share.setText("确认");
        tv_title.setText("名字");
        LoginChecker.lengthFilter(currentActivity, mEt_name, 6, "档案名字最多6个字符哦~");

        String editName = getIntent().getStringExtra("name");
        String type = getIntent().getStringExtra("type");
        boolean isSelfMode = getIntent().getBooleanExtra("selfMode", false);
        KLog.d(TAG, "onCreate: editName -----" + editName);
        KLog.d(TAG, "onCreate: type -----" + type);
        KLog.d(TAG, "onCreate: isSelfMode -----" + isSelfMode);

        initRelationData();
        if (isSelfMode) {  //是本人  则隐藏选择关系
            rl_chooseRelation.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rl_chooseRelation, View.GONE);
            relation = "00self";
        } else {
            rl_chooseRelation.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(rl_chooseRelation, View.VISIBLE);
            if (!TextUtils.isEmpty(type)) {
                // relationNames and relationValues are parallel arrays, so the index that matches
                // type picks both the highlighted cell and the stored value.
                for (int i = 0; i < AstroUtil.relationNames.length; i++) {
                    if (AstroUtil.relationNames[i].equals(type)) {
                        mList.get(i).setClick(true);
                        index = i;
                        mAdapter.setData(mList);
                        relation = AstroUtil.relationValues[i];

                        break;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(editName)) {
            mEt_name.setText(editName);
        }
    }

    private void initRelationData() {
        mList = new ArrayList();
        // Builds exactly 17 entries, so both relation arrays need at least 17 elements or this
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 17; i++) {
            AddRelation addRelation = new AddRelation();
            addRelation.setName(AstroUtil.relationNames[i]);
            addRelation.setRelation(AstroUtil.relationValues[i]);
            mList.add(addRelation);
        }

        mAdapter.setData(mList);

    }

    private void initListener() {
        mIv_clear.setOnClickListener(this);
        mGv_relation.setOnItemClickListener((adapterView, view, i, l) -> {
            VdsAgent.lambdaOnItemClick(adapterView, view, i, l);
            if (i != 0) {     //第一个入口另外处理
                // Clears the old highlight before setting the new one, so only one cell is
                // flagged, and then pushes the list back to the adapter to redraw.
                mList.get(index).setClick(false);
                mList.get(i).setClick(true);
                index = i;
                mAdapter.setData(mList);
                relation = mList.get(i).getRelation();
                //得到名字  直接成功后返回到上个页面
                if (!TextUtils.isEmpty(mEt_name.getText().toString())) {
                    // This path passes the untrimmed name and skips the two-character check that
                    // the confirm button applies.
                    finishWithName(mEt_name.getText().toString());
                }
            }
        });
        mTv_share.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            // Emptiness is tested on trimmed text but length on the untrimmed text, and the name
            // passed on is trimmed.
            if (!TextUtils.isEmpty(mEt_name.getText().toString().trim())) {
                if (mEt_name.getText().toString().length() >= 2){
                    String name = mEt_name.getText().toString().trim();
                    finishWithName(name);
                }else{
                    ToastUtil.showCenter(AddDocNameActivity.this, "长度过短，至少两个字，不能包含空格~");
                }
            } else {
                ToastUtil.showCenter(AddDocNameActivity.this, "名字不能为空哦~");
            }


        });
        //编辑框事件
        mEt_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon is shown only while the trimmed text is non-empty; INVISIBLE
                // keeps its layout space.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    mIv_clear.setVisibility(View.INVISIBLE);
                } else {
                    mIv_clear.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * With no relation it only shows a toast and the screen stays open; otherwise it returns name
     * and relation under 1002.
     */
    private void finishWithName(String name) {
        if (TextUtils.isEmpty(relation)) {
            ToastUtil.showCenter(this, "您还没有选择关系");
        } else {
            Intent intent = new Intent();
            intent.putExtra("name", name);
            intent.putExtra("relation", relation);
            setResult(1002, intent);
            finish();
        }
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_add_clear:
                // Emptying the field fires afterTextChanged, which then hides the clear icon.
                mEt_name.setText("");
                break;
            default:
                break;
        }

    }
}
