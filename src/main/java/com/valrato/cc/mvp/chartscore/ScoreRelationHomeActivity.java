/*
 * Shows a pairing screen with two document slots, item1 and item2, above a paged list of saved
 * pairing records, and opens ScoreDetailReadingActivity once both slots hold an Item3. Slot 1
 * starts with the self document from ItemDbHelper. Tapping a slot icon opens
 * ScoreRelationListActivity with type score1 or score2, and ScoreClickItem events received on the
 * main thread fill the matching slot. Tapping a record fetches it through ApiClient and fills both
 * slots from it, and a long press deletes it. ScoreHomePresenter loads pages and share info and
 * reports back through the ScoreView methods setDatas, startShare and the loading calls.
 */
package com.valrato.cc.mvp.chartscore;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ScoreClickItem;
import com.valrato.cc.model.ScoreHomeList;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SmartScrollView;
import com.valrato.cc5.R;

import java.util.LinkedList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreRelationHomeActivity extends BasePresenterActivity implements View.OnClickListener, ScoreContract.ScoreView {

    private ImageView icon1, icon2;
    private TextView name1, name2;
    private TextView chartButton;
    private ListView listView;
    private ScoreHomeAdapter adapter;
    private ImageView tip1, tip2;
    private ImageView clickIcon;
    /**
     * The two slots the pairing uses, and openDetail needs both to be non-null. They are replaced
     * by ScoreClickItem events or by the first two entries of a fetched record.
     */
    private Item3 item1, item2;
    private ImageView shareIcon;
    private ObjectAnimator shareAnimator;
    private ScoreHomePresenter homePresenter;
    /**
     * Taken from the latest ScoreClickItem event and passed to the detail screen. A record opened
     * from the list keeps whatever value was already here.
     */
    private String docType;
    private SmartScrollView scrollView;
    /**
     * Zero-based page of the record list. onCreate resets it to 0, and each scroll to the bottom
     * increments it before asking for the next page.
     */
    private int pageIndex = 0;

    /**
     * The base class asks for its presenter here. createHomePresenter also stores it in homePresenter,
     * which onCreate uses right after.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createHomePresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_relation_home);
        initViews();
        bindListeners();
        pageIndex = 0;
        // This first load passes 1 as the second argument, while later scroll loads pass 0.
        // setDatas treats 1 as replace and 0 as append.
        homePresenter.getPlayList(pageIndex, 1);
    }

    private void initViews() {
        icon1 = (ImageView) findViewById(R.id.iv_score_home_icon_1);
        icon2 = (ImageView) findViewById(R.id.iv_score_home_icon_2);
        name1 = (TextView) findViewById(R.id.tv_score_home_name_1);
        name2 = (TextView) findViewById(R.id.tv_score_home_name_2);
        chartButton = (TextView) findViewById(R.id.tv_socre_chart);
        listView = (ListView) findViewById(R.id.lv_score_home);
        shareIcon = (ImageView) findViewById(R.id.iv_score_share);
        textView = (TextView) findViewById(R.id.tv_app_title);
        tip1 = (ImageView) findViewById(R.id.iv_score_tip_1);
        // A true value means the tip was already dismissed, because hideTip1 stores true. The tip
        // then stays hidden on later visits.
        if (PrefsUtil.getBoolean("isTip1show"))
            tip1.setVisibility(View.GONE);
        tip2 = (ImageView) findViewById(R.id.iv_score_tip_2);
        if (PrefsUtil.getBoolean("isTip2show"))
            tip2.setVisibility(View.GONE);
        clickIcon = (ImageView) findViewById(R.id.iv_score_click);
        scrollView = (SmartScrollView) findViewById(R.id.sv_home_score);

        textView.setText("合盘");
        adapter = new ScoreHomeAdapter(this);
        listView.setAdapter(adapter);

        // Registered before any slot can change, so ScoreClickItem events reach onItemClick.
        // onDestroy unregisters it.
        EventBusHelper.register(this);
        initSelfDoc();
        startShareAnimation();
    }

    private void initSelfDoc() {
        // With no stored self document, slot 1 and its name stay empty until the user picks one.
        Item3 doc = ItemDbHelper.getSelfDoc();
        if (doc != null) {
            this.item1 = doc;
            showItemIcon(icon1, doc);
            setUserData1(doc.name);
        }
    }

    /**
     * Bobs the share icon up by x30 and back forever, one leg every 2000 ms. It is cancelled
     * in onDestroy.
     */
    private void startShareAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(shareIcon, "translationY", -getResources().getDimension(R.dimen.x30));
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setDuration(2000);
        animator.start();
        shareAnimator = animator;
    }

    @Override
    public void setUserData1(String name) {
        name1.setText(name);
    }

    @Override
    public void setUserData2(String name) {
        name2.setText(name);
    }

    @Override
    public void setDatas(LinkedList<ScoreHomeList> datas, int totalPage) {
        // totalPage acts as a mode flag: 0 appends the new rows after the adapter's current rows,
        // 1 replaces them, and any other value changes nothing. For example, with 10 rows showing,
        // a 0 call with 10 rows gives 20, while a 1 call with 10 rows gives 10.
        if (totalPage == 0) {
            if (datas != null) {
                LinkedList<ScoreHomeList> mList = adapter.getmList();
                // With no list yet, the appended rows start a fresh list.
                if (mList == null)
                    mList = new LinkedList<>();
                for (int i = 0; i < datas.size(); i++)
                    mList.addLast(datas.get(i));
                adapter.setData(mList);
            }
        } else if (totalPage == 1) {
            adapter.setData(datas);
        }
    }

    @Override
    public void startShare(ShareInfo shareInfo) {
        Intent intent = new Intent(this, ScoreHomeShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        dismissDialog();
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public void showLoading() {
        showDialog();
    }

    @Override
    public void dismissLoading() {
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void bindListeners() {
        chartButton.setOnClickListener(this);
        icon1.setOnClickListener(this);
        icon2.setOnClickListener(this);
        tip1.setOnClickListener(this);
        tip2.setOnClickListener(this);
        clickIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        scrollView.setScrollChangedListener(new SmartScrollView.ScrollChangedListener() {

            @Override
            public void onScrolledToBottom() {
                // Incremented before the request, so the first scroll to the bottom asks for page
                // 1.
                ++pageIndex;
                homePresenter.getPlayList(pageIndex, 0);
            }

            @Override
            public void onScrolledToTop() {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The dialog stays up until the request succeeds or fails, and both callbacks
                // dismiss it.
                showDialog();
                ScoreHomeList list = (ScoreHomeList) adapter.getItem(position);
                ApiClient.getInstance().getScoreItem(list.getRecordId(), new ApiCallback() {
                    @Override
                    public void success(JSONObject rdata) {
                        JSONArray list = rdata.optJSONArray("list");
                        // With fewer than two entries both slots keep their old values. openDetail
                        // then opens the previous picks or shows the no-selection toast.
                        if (list != null && list.length() >= 2) {

                            // Only entries 0 and 1 are kept, into item1 and item2. Any further
                            // entries are parsed and dropped.
                            for (int i = 0; i < list.length(); i++) {

                                String str = list.optJSONObject(i).toString();
                               Item3 item = Item3.parseJson(str);

                                if (i == 0) {
                                    item1 = item;
                                } else if (i == 1) {
                                    item2 = item;
                                }
                            }
                        }
                        // Passing true makes openDetail also refresh both icons and names, since
                        // these items came from the record and not from the slot pickers.
                        openDetail(true);
                        dismissDialog();
                    }

                    @Override
                    public void fail(String message) {
                        dismissDialog();
                        // A failed fetch drops the tapped row at the captured position and redraws
                        // the list.
                        LinkedList<ScoreHomeList> mList = adapter.getmList();
                        mList.remove(position);
                        adapter.setData(mList);
                        ToastUtil.show(ScoreRelationHomeActivity.this, message);
                    }

                    @Override
                    public void check(String response) {

                    }
                });

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item-click handler does not also
                // run.
                showDeleteDialog(position);
                return true;
            }
        });
    }

    protected ScoreHomePresenter createHomePresenter() {
        homePresenter = new ScoreHomePresenter(this);
        return homePresenter;
    }

    private void hideTip1() {
        tip1.setVisibility(View.GONE);
        // Stores true so that initViews hides this tip on later launches.
        PrefsUtil.setBoolean("isTip1show", true);
    }

    private void hideTip2() {
        tip2.setVisibility(View.GONE);
        PrefsUtil.setBoolean("isTip2show", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClick(ScoreClickItem event) {

        LogUtil.d("scoreHome", "item: ----- " + event.getItem3().toString());

        // The type says which slot the picked document fills: score1 fills slot 1 and score2 fills
        // slot 2. Any other type changes neither slot.
        if (TextUtils.equals(event.getType(), "score1")) {
            item1 = event.getItem3();
            setUserData1(item1.name);
            showItemIcon(icon1, item1);

        } else if (TextUtils.equals(event.getType(), "score2")) {
            item2 = event.getItem3();
            setUserData2(item2.name);
            showItemIcon(icon2, item2);
        }
        // Set for every event, including events that match neither slot.
        docType = event.getDocType();
    }

    private void showItemIcon(ImageView view, Item3 item) {
        ItemDbHelper.showItemIcon(this, view, item);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_socre_chart:
                // Passing false skips the refresh, because slots picked by the user already show
                // their icons and names.
                openDetail(false);
                break;
            case R.id.iv_score_tip_1:
                hideTip1();
                break;
            case R.id.iv_score_tip_2:
                hideTip2();
                break;
            case R.id.iv_score_home_icon_1: {
                // Opening the picker also dismisses this slot's tip for good.
                hideTip1();
                Intent intent = new Intent(this, ScoreRelationListActivity.class);
                intent.putExtra("type", "score1");
                ActivityUtil.startActivitySlideInRight(this, intent);
            }

            break;
            case R.id.iv_score_home_icon_2: {
                // Only slot 2 reports the Add action; slot 1 does not.
                trackAction("Add");
                hideTip2();
                Intent intent = new Intent(this, ScoreRelationListActivity.class);
                intent.putExtra("type", "score2");
                ActivityUtil.startActivitySlideInRight(this, intent);
            }

            break;
            // The click icon falls through to the share case, so both views log Share and ask the
            // presenter for share info.
            case R.id.iv_score_click:
            case R.id.iv_score_share:
                trackAction("Share");
                homePresenter.getShareInfo();
                break;
        }
    }


    private void openDetail(boolean syncDashboardBtn) {

        // Both slots are required. Otherwise only the no-selection toast appears and nothing is
        // logged.
        if (item1 != null && item2 != null) {

            Intent intent = new Intent(this, ScoreDetailReadingActivity.class);

            intent.putExtra("item1", item1);
            intent.putExtra("item2", item2);
            intent.putExtra("docType", docType);

            ActivityUtil.startActivitySlideInRight(this, intent);
            if (syncDashboardBtn) {
                showItemIcon(icon1, item1);
                showItemIcon(icon2, item2);
                setUserData1(item1.name);
                setUserData2(item2.name);
            }

            // Events are sent only when both itemIds are non-empty, and each check fires on its
            // own. One open can log several events: item1 wtsp1 with item2 Famo2 sends the wtsp
            // event and the Famo event. The tsp event needs both ids to start with tsp, which a
            // wtsp id does not.
            if (!TextUtils.isEmpty(item1.itemId) && !TextUtils.isEmpty(item2.itemId)) {
                if (item1.itemId.startsWith("wtsp")) {
                    Analytics.sendEvent(ScoreRelationHomeActivity.this, "档案合盘", "途径", "微信好友合盘");
                }
                if (item2.itemId.startsWith("wtsp")) {
                    Analytics.sendEvent(ScoreRelationHomeActivity.this, "档案合盘", "途径", "微信好友合盘");
                }
                if (item1.itemId.startsWith("tsp") && item2.itemId.startsWith("tsp")) {
                    Analytics.sendEvent(ScoreRelationHomeActivity.this, "档案合盘", "途径", "档案好友合盘");
                }
                if (item1.itemId.startsWith("Famo")) {
                    Analytics.sendEvent(ScoreRelationHomeActivity.this, "档案合盘", "途径", "名星档案合盘");
                }
                if (item2.itemId.startsWith("Famo")) {
                    Analytics.sendEvent(ScoreRelationHomeActivity.this, "档案合盘", "途径", "名星档案合盘");
                }
            }
        } else {
            ToastUtil.show(ScoreRelationHomeActivity.this, "您还没有选择要合盘的档案");
        }
    }


    private void showDeleteDialog(final int position) {
        String arr[] = {"删除"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                if (which == 0) {
                    // The row is read before removal so that its recordId reaches deleteList. The
                    // row is then removed from the local list whatever that call's outcome.
                    ScoreHomeList list = (ScoreHomeList) adapter.getItem(position);
                    homePresenter.deleteList(list.getRecordId());
                    adapter.getmList().remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the infinitely repeating animation started in startShareAnimation.
        if (shareAnimator != null)
            shareAnimator.cancel();
        EventBusHelper.unregister(this);
    }
}
