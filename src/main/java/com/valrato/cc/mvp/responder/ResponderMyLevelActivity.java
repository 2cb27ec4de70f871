/*
 * Shows the user's star balance and level plus a list of items that can be bought with stars, and
 * runs an exchange when a row is tapped. onCreate loads the layout. initViews then fetches the
 * item list with getStarLevel into levels and the adapter, and bindListeners routes row taps to
 * confirmExchange. A confirmed exchange calls getChangeLevel with the tapped item's id and writes
 * the returned star and level into the two header texts; the item list itself is not reloaded.
 */
package com.valrato.cc.mvp.responder;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.adapter.LevelAdapter;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.StatLevel;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponderMyLevelActivity extends BaseActivity {

    private ListView levelListView;
    private LevelAdapter levelAdapter;
    private TextView selfStarText;
    private TextView selfLevelText;
    /**
     * Filled once from the getStarLevel response and handed to the adapter as the same list, so a
     * tapped row position indexes it directly in confirmExchange.
     */
    private List<StatLevel> levels;
    /**
     * Kept in a field so the anonymous button listeners can dismiss the dialog they belong to;
     * each call to confirmExchange replaces it with a new dialog.
     */
    private MessageDialog confirmDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_responder_my_level);

        // initViews binds the views, so it must run before bindListeners, which sets a listener
        // on levelListView.
        initViews();

        bindListeners();

    }

    /**
     * position is the tapped list row; the item id is read from levels only when the confirming
     * button is pressed.
     */
    private void confirmExchange(final int position) {
        confirmDialog = new MessageDialog(this).setTitle("提问券兑换").setMessage("你确定要花费小星星兑换提问券吗？")
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        confirmDialog.dismiss();
                    }
                })
                .setNegativeButton("确定", new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        confirmDialog.dismiss();
                        showDialog();
                        ApiClient.getInstance().getChangeLevel(levels.get(position).getId(), new ApiCallback() {
                            @Override
                            public void success(JSONObject obj) {
                                dismissDialog();
                                ToastUtil.show(ResponderMyLevelActivity.this, obj.optString("message"));
                                LogUtil.d("invite", "level: " + obj.toString());
                                selfStarText.setText(obj.optString("star"));
                                selfLevelText.setText(obj.optString("level"));
                            }

                            @Override
                            public void fail(String msg) {
                                dismissDialog();
                                ToastUtil.show(ResponderMyLevelActivity.this, msg);
                            }

                            @Override
                            public void check(String msg) {

                            }
                        });
                    }
                });

        confirmDialog.show();
    }

    /**
     * Binds the views, sets the title and starts the first load of the
     * list.
     */
    private void initViews() {
        levelListView = (ListView) findViewById(R.id.lv_star_level);
        levelAdapter = new LevelAdapter(this);
        levelListView.setAdapter(levelAdapter);

        titleView = (TextView) findViewById(R.id.tv_app_title);
        selfStarText = (TextView) findViewById(R.id.tv_self_star);
        selfLevelText = (TextView) findViewById(R.id.tv_self_level);

        titleView.setText("用小星星兑换");

        // Shows the level passed in the intent at once; the server's level overwrites it when
        // getStarLevel succeeds.
        selfLevelText.setText(getIntent().getStringExtra("level"));

        levels = new ArrayList<>();

        showDialog();
        ApiClient.getInstance().getStarLevel(new ApiCallback() {
            @Override
            public void success(JSONObject obj) {
                LogUtil.d("getStarLevel", "success: ----- " + obj.toString());
                selfStarText.setText(obj.optString("star"));
                selfLevelText.setText(obj.optString("level"));

                // If an entry fails to parse, the entries read before it stay in levels and are
                // still shown, and the loading dialog is still closed below.
                try {
                    JSONArray array = obj.getJSONArray("goods");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        StatLevel statLevel = new StatLevel();
                        statLevel.setDescription(object.optString("description"));
                        statLevel.setStars(object.optString("stars"));
                        statLevel.setId(object.optString("id"));

                        levels.add(statLevel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                levelAdapter.setData(levels);
                dismissDialog();
            }

            @Override
            public void fail(String msg) {
                dismissDialog();
                ToastUtil.show(ResponderMyLevelActivity.this, msg);
            }

            @Override
            public void check(String msg) {

            }
        });

    }

    private void bindListeners() {
        levelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                confirmExchange(position);
            }
        });
    }
}
