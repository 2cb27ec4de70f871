/*
 * Lists the user's birth records from the local database and lets the user pick one. showRecords
 * fills the list and falls back to loadRecords, which fetches records from the server, stores them
 * and shows the list again; coming back from the add screen repeats showRecords. onItemClick saves
 * the pick as recent and then, depending on the from extra, either opens its chart or ends with a
 * result.
 */
package com.valrato.cc.activity.astro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.chartscore.RecordAdapter;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the birth record a screen shows: the user's own record first, then the stored ones
 * (fetched from the server when none is stored yet). Picking one answers the caller with its
 * "itemId" (result 3002; RESULT_OK for the home fortune card, "from" = "ToadyFortuneFragment").
 * Opened without a result ("from" = "PersonalHomeFragment"), the pick opens the record's chart.
 */
public class DocSwiftListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final int RESULT_SWITCHED = 3002;
    private static final int REQUEST_ADD_DOC = 1001;

    private RecordAdapter adapter;
    /**
     * The caller tag from the "from" extra; onItemClick uses it to choose between opening a chart
     * and each result code.
     */
    private String from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_swift_list);
        from = getIntent().getStringExtra("from");
        ((TextView) findViewById(R.id.tv_app_title)).setText("切换档案");
        ListView listView = (ListView) findViewById(R.id.lv_doc_swift);
        adapter = new RecordAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.tv_doc_swift_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startActivityForResultSlideInRight(DocSwiftListActivity.this, AddDocActivity.class,
                        REQUEST_ADD_DOC);
            }
        });
        showRecords();
    }

    private void showRecords() {
        List<Item3> items = ItemDbHelper.getArrItems(true);
        adapter.setData(items);
        // A list of at most one record triggers a server fetch. The local rows stay shown while it
        // runs, and also if it fails.
        if (items.size() <= 1) {
            loadRecords();
        }
    }

    /** Stores the server's records of the user in all_item.db, then shows them. */
    private void loadRecords() {
        showDialog();
        ApiClient.getInstance().getAllDoc(new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                dismissDialog();
                JSONArray array = response.optJSONArray("item");
                List<Item3> items = new ArrayList<>();
                // The server list may include the user's own record, so it is skipped here and the
                // local self record is neither duplicated nor overwritten.
                Item3 self = ItemDbHelper.getSelfDoc();
                for (int i = 0; array != null && i < array.length(); i++) {
                    Item3 item = Item3.parseJson(array.optJSONObject(i).toString());
                    if (item == null || (self != null && TextUtils.equals(item.itemId, self.itemId))) {
                        continue;
                    }
                    // saveOrUpdateAll chooses between insert and update by the id field, so
                    // copying itemId there makes a repeat fetch update existing rows.
                    item.id = item.itemId;
                    items.add(item);
                }
                try {
                    // A storage failure is only logged, and the list then shows whatever the
                    // database already held.
                    DbUtils.create(DocSwiftListActivity.this, ItemDbHelper.ALL_DB).saveOrUpdateAll(items);
                } catch (DbException e) {
                    LogUtil.e("DocSwiftList", "store", e);
                }
                // Re-reads from the database rather than showing the parsed list, so rows and
                // order come from the same query that showRecords uses.
                adapter.setData(ItemDbHelper.getArrItems(true));
            }

            @Override
            public void fail(String message) {
                dismissDialog();
                ToastUtil.show(DocSwiftListActivity.this, message);
            }

            @Override
            public void check(String message) {
                dismissDialog();
                // Runs when the server answers with a login or phone-binding demand; the router
                // opens the matching screen with the message.
                PageRouter.startActivityToLoginOrBindPhone(DocSwiftListActivity.this, message);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item3 item = (Item3) adapter.getItem(position);
        if (item == null) {
            return;
        }
        ItemDbHelper.saveRecentItem(item);
        if ("PersonalHomeFragment".equals(from)) {
            Intent intent = new Intent(this, ChartActivity.class);
            // The chart command for this record: the id^ field carries itemId and the rest stays
            // fixed.
            intent.putExtra("cmd", "cat^xp|ct^0|id^" + item.itemId);
            ActivityUtil.startActivitySlideInRight(this, intent);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("itemId", item.itemId);
        // itemType from the opening intent goes back unchanged, next to the picked itemId.
        data.putExtra("itemType", getIntent().getStringExtra("itemType"));
        setResult("ToadyFortuneFragment".equals(from) ? Activity.RESULT_OK : RESULT_SWITCHED, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the add screen refreshes the list, whatever its result code, so a newly
        // added record appears.
        if (requestCode == REQUEST_ADD_DOC) {
            showRecords();
        }
    }
}
