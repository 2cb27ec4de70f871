/*
 * Hosts a DiscScoreFragment2 under a title bar whose add button forwards clicks to the fragment's
 * circleAdd. onCreate builds the views and reports the page as open to MemberService. onDestroy
 * reports the same name as closed, so the two calls bracket the screen's lifetime. Child results
 * come back through onActivityResult, which either notifies the registered ItemChangeListener or
 * closes the screen with result 7071.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.listener.ItemChangeListener;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.fragment.DiscScoreFragment2;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

public class DiscScoreActivity extends BaseActivity{
    private DiscScoreFragment2 fragment;
    private ItemChangeListener listener;

    /**
     * Stores the listener called when a child screen returns 5050 with 3001; a later registration
     * replaces the earlier one.
     */
    public void setmChangeListener(ItemChangeListener listener){
        this.listener = listener;
    }

    public int getClickType(){
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fate_person_icon_click);
        initViews();
        ServiceFactory.create(MemberService.class).openFunctionPage("缘分连线");
    }
    private void initViews(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragment = (DiscScoreFragment2) fragmentManager.findFragmentById(R.id.ll_fragment_connection);
        // The fragment manager restores an added fragment when the activity is recreated, so a new
        // fragment is added only when none is found in the container, which avoids a second copy.
        if (fragment == null) {
            // 开启一个Fragment事务
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragment = new DiscScoreFragment2();
            // 向容器内添加Fragment
            VdsAgent.onFragmentTransactionAdd(transaction, R.id.ll_fragment_connection, fragment,
                    transaction.add(R.id.ll_fragment_connection, fragment));
            transaction.addToBackStack("fragment1");
            // 一定要记得提交事务
            transaction.commit();
        }

        // 标题视图由BaseActivity持有
        textView = (TextView)findViewById(R.id.tv_app_title);
        textView.setText("缘分评分");
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.iv_app_add);
        linearLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(linearLayout, View.VISIBLE);
        ImageView imageView = (ImageView) findViewById(R.id.iv_app_right_icon);
        Drawable drawableAdd =getResources().getDrawable(R.drawable.astro_add_file);
        imageView.setImageDrawable(drawableAdd);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Uses the field set above, whether the fragment was found or newly created.
                fragment.circleAdd();
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Finishes directly, so the back-stack entry added in initViews is never popped on its
        // own.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.d("singin", " DiscScore " + requestCode + " " + resultCode);


        if (requestCode == 5050 && resultCode == 3001) {

            LogUtil.d("singin", " DiscScore " + requestCode + " " + resultCode);

            // Needs a listener registered through setmChangeListener beforehand; with none set,
            // this call throws NullPointerException.
            listener.itemChange();
        }else if(requestCode== 7070 && resultCode== 7071){
            // Passes 7071 on to this screen's caller and closes the screen.
            setResult(7071);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the same page name that onCreate opened.
        ServiceFactory.create(MemberService.class).closeFunctionPage("缘分连线");
        super.onDestroy();
    }
}
