/*
 * Lists psychology test links for one profile, under a header showing that profile's name and
 * icon, taken from the intent extras that MoreFunctionActivity.openPsychology sets. The list comes
 * from ApiClient.getPsychology, and each title is prefixed with the profile name while the raw
 * title is kept. The title-bar add button opens DocSwiftListActivity under request 3001. On result
 * 3002, the activity switches itemId, redraws the header and rebuilds every title from its raw
 * title. Tapping a row opens the row's url with the current itemId appended.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.adapter.PsychologyAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.Psychology;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心理学Activity
 *
 */
public class PsychologyActivity extends BaseActivity {


    private ListView psychologyListView;
    private PsychologyAdapter adapter;
    private LinearLayout addButton;
    private ImageView rightIcon;

    /**
     * Shared by the network callback, the row click handler and onActivityResult; it is created
     * empty before the request, so the refresh loop has a list to walk even before data arrives.
     */
    private List<Psychology> psychologyList;

    private ImageView iconView;
    private TextView nameView;

    // 当前展示的档案id
    private String itemId;
    /**
     * Used only when titles are first built; later profile switches use item.name, and this field
     * is not updated.
     */
    private String itemName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychology);
        initViews();
        bindListeners();
        loadPsychology();
    }

    private void initViews() {
        psychologyListView = (ListView) findViewById(R.id.lv_psychology);
        addButton = (LinearLayout) findViewById(R.id.iv_app_add);
        addButton.setVisibility(View.VISIBLE);
        // Reports the visibility change to VdsAgent as well as applying it.
        VdsAgent.onSetViewVisibility((View) addButton, View.VISIBLE);
        rightIcon = (ImageView) findViewById(R.id.iv_app_right_icon);
        rightIcon.setImageDrawable(getResources().getDrawable(R.drawable.astro_add_file));
        textView = (TextView) findViewById(R.id.tv_app_title);
        nameView = (TextView) findViewById(R.id.tv_psychology_name);
        iconView = (ImageView) findViewById(R.id.iv_psychology_icon);
        textView.setText("心理");
        adapter = new PsychologyAdapter(this);
        psychologyListView.setAdapter(adapter);

        // Read after the views are found, so showHeader below can fill them straight away.
        itemId = getIntent().getStringExtra("itemId");
        itemName = getIntent().getStringExtra("itemName");

        // 展示顶部内容
        showHeader(getIntent().getStringExtra("itemIcon"), itemName,
                getIntent().getStringExtra("netIconUrl"));
    }

    /**
     * 展示顶部内容
     *
     * @param icon 档案图标
     * @param name 档案名称
     * @param netIconUrl 档案网络图标地址
     */
    private void showHeader(String icon, String name, String netIconUrl) {
        nameView.setText(name);
        // An empty or null icon falls back to the launcher icon. Otherwise the name is resolved as
        // a drawable, for example "Leo" becomes "drawable/leo_old", and passed with netIconUrl to
        // showRoundResImage; getIdentifier returns 0 when no such drawable exists.
        if (TextUtils.isEmpty(icon)) {
            iconView.setImageResource(R.drawable.ic_launcher);
        } else {
            ItemDbHelper.showRoundResImage(this, iconView, netIconUrl, getResources().
                    getIdentifier("drawable/" + icon.toLowerCase() + "_old", null, getPackageName()));
        }
    }

    /**
     * 加载心理学
     */
    private void loadPsychology() {
        // Replaced with a fresh list on each load, so the adapter never sees rows from an earlier
        // response.
        psychologyList = new ArrayList<>();
        ApiCallback callback = new ApiCallback() {

            @Override
            public void success(JSONObject ret) {
                try {
                    // A missing "list" array throws before anything is added. A bad element throws
                    // midway, which leaves earlier rows in psychologyList but skips
                    // adapter.setData, so the screen shows no rows in either case.
                    JSONArray arr = ret.getJSONArray("list");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        Psychology psychology = new Psychology();
                        psychology.setIcon(item.optString("icon"));
                        // The display title is "<name>的<title>", and the raw title is stored as
                        // the original so that a later profile switch can rebuild the prefix. A
                        // null itemName yields "null的<title>" through string concatenation.
                        psychology.setTitle(itemName + "的" + item.optString("title"));
                        psychology.setUrl(item.optString("url"));
                        psychology.setOriginal(item.optString("title"));
                        psychologyList.add(psychology);
                    }
                    adapter.setData(psychologyList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Server errors and failures leave the list empty and show no message.
            @Override
            public void check(String errorCode) {

            }

            @Override
            public void fail(String error) {

            }
        };
        ApiClient.getInstance().getPsychology(callback);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 打开档案页面
                Intent intent = new Intent(PsychologyActivity.this, DocSwiftListActivity.class);
                intent.putExtra("from", "ChartActivity");
                // The document list is expected to answer with result 3002 and an itemId extra,
                // which onActivityResult reads.
                intent.putExtra("nowJump",true);
                ActivityUtil.startActivityForResultSlideInRight(PsychologyActivity.this,
                        intent, 3001);
            }
        });
        // 列表点击事件
        psychologyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // 打开心理学链接
                PageRouter.go(PsychologyActivity.this, psychologyList.get(position).getUrl() + itemId +
                        "&menu=none", "");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // itemId is replaced first, so row taps after this point carry the newly chosen profile.
        if (requestCode == 3001 && resultCode == 3002) {
            itemId = data.getStringExtra("itemId");
            Item3 item = ItemDbHelper.getItemFromDbUtils(itemId);
            LogUtil.d("homePage", "item: " + item.sun + " " + item.toString());
            showHeader(item.sun, item.name, item.iconUrl);
            // 刷新item
            if (psychologyList != null) {
                for (int i = 0; i < psychologyList.size(); i++) {
                    // Each title is rebuilt from the original rather than from the current title,
                    // so switching profiles twice still gives "<name>的<title>" with a single
                    // prefix.
                    psychologyList.get(i).setTitle(item.name + "的" + psychologyList.get(i).getOriginal());
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
