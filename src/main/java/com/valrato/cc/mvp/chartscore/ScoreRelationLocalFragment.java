/*
 * Lists Item3 records for the user to pick from, with data loaded through ScoreLocalPresenter,
 * which calls back into setDatas, setSearchDatas, setEmptyWeixinUi and startShare. docType decides
 * the source: "weixin" loads through getWeixinDatas and makes its buttons request share info,
 * while other values load through getDatas and make the buttons open AddDocActivity. pageIndex is
 * shared by onResume, scroll paging, search and the close button. At 0 the next setDatas replaces
 * the list, a positive value appends to it, and -1 stops paging while a search is active. Tapping
 * a row posts a ScoreClickItem on the event bus and finishes the host activity.
 */
package com.valrato.cc.mvp.chartscore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.api.Analytics;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ScoreClickItem;
import com.valrato.cc.model.ShareInfo;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterFragment;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.SmartScrollView;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class ScoreRelationLocalFragment extends BasePresenterFragment implements ScoreLocalContract.ScoreLocalView {


    private ListView listView;
    private RecordAdapter adapter;
    private ImageView searchIcon;
    private RelativeLayout searchBar;
    private EditText searchEdit;
    private TextView closeButton;
    /**
     * Only copied into each ScoreClickItem on row click; nothing else here reads it.
     */
    private String type;
    /**
     * Compared against "weixin" for loading and button actions, and against "local" for scroll
     * paging and for saving recent items.
     */
    private String docType;
    private TextView weixinButton;
    private TextView weixinNotice;
    private RelativeLayout weixinEmptyLayout;
    private TextView emptyShareButton;
    private ImageView scoreIcon;
    private ImageView weixinIcon;
    private SmartScrollView scrollView;
    private LinearLayout noticeLayout;
    private LinearLayout noticeLayout2;
    private ScoreLocalPresenter localPresenter;
    /**
     * Page to request next: 0 makes setDatas start a fresh list, each scroll to bottom adds one,
     * and -1 blocks further paging until onResume or the close button resets it.
     */
    private int pageIndex = 0;

    @Override
    protected BasePresenter createPresenter() {
        return createLocalPresenter();
    }

    protected ScoreLocalPresenter createLocalPresenter() {
        // The instance is kept in localPresenter as well as returned, because every load and share
        // call below needs the concrete ScoreLocalPresenter type rather than BasePresenter.
        localPresenter = new ScoreLocalPresenter(this);
        return localPresenter;
    }

    /**
     * Sets type and docType as fields and also through arguments, so a fragment rebuilt by the
     * system after process death keeps both.
     */
    public static ScoreRelationLocalFragment getInstance(String type, String docType) {
        ScoreRelationLocalFragment f = new ScoreRelationLocalFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("docType", docType);
        f.setArguments(args);
        f.type = type;
        f.docType = docType;
        return f;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_score_relation_local, container, false);
    }

    @Override
    protected void initView(View view) {
        // Arguments win over the fields set in getInstance, because a fragment recreated by the
        // system has only its arguments and empty fields.
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
            docType = args.getString("docType");
        }

        listView = (ListView) view.findViewById(R.id.lv_score_local);
        adapter = new RecordAdapter(activity);
        listView.setAdapter(adapter);
        searchIcon = (ImageView) view.findViewById(R.id.iv_score_search);
        searchBar = (RelativeLayout) view.findViewById(R.id.rl_score_search);
        searchEdit = (EditText) view.findViewById(R.id.et_score_search);
        closeButton = (TextView) view.findViewById(R.id.tv_score_close);
        weixinButton = (TextView) view.findViewById(R.id.tv_score_weixin);
        weixinNotice = (TextView) view.findViewById(R.id.tv_score_weixin_notice);
        weixinEmptyLayout = (RelativeLayout) view.findViewById(R.id.rl_score_weixin_empty);
        emptyShareButton = (TextView) view.findViewById(R.id.tv_score_empty_share);
        scoreIcon = (ImageView) view.findViewById(R.id.iv_score_icon);
        weixinIcon = (ImageView) view.findViewById(R.id.iv_score_weixin_icon);
        scrollView = (SmartScrollView) view.findViewById(R.id.sv_local_score);
        noticeLayout = (LinearLayout) view.findViewById(R.id.ll_score_relation_notice);
        noticeLayout2 = (LinearLayout) view.findViewById(R.id.ll_score_relation_notice2);
        // showItemIcon takes the activity, so the icon is loaded only while the fragment is
        // attached.
        if (isAdded()) {
            ItemDbHelper.showItemIcon(activity, scoreIcon, ItemDbHelper.getSelfDoc());
        }
    }

    /**
     * Runs from onResume, so every return to this fragment resets pageIndex to 0 and reloads the
     * first page, which setDatas then uses to replace the list instead of appending.
     */
    private void updateShareUi() {
        if (TextUtils.equals(docType, "weixin")) {

            if (isAdded()) {
                ItemDbHelper.showItemIcon(activity, weixinIcon, ItemDbHelper.getSelfDoc());
            }
            pageIndex = 0;
            localPresenter.getWeixinDatas(pageIndex);

            // Both branches show the button and hide the search controls; only the texts, the
            // notice layout and the loader differ.
            weixinButton.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.INVISIBLE);
            searchIcon.setVisibility(View.INVISIBLE);
            weixinNotice.setText("合盘成功，你将获得");
            noticeLayout.setVisibility(View.VISIBLE);
            noticeLayout2.setVisibility(View.GONE);
            weixinButton.setText("与微信好友合盘");
        } else {


            pageIndex = 0;
            localPresenter.getDatas(pageIndex);
            weixinButton.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.INVISIBLE);
            searchIcon.setVisibility(View.INVISIBLE);
            weixinNotice.setText("与微信好友合盘，获");
            // INVISIBLE, unlike GONE in the weixin branch's sibling layout, still keeps the
            // notice's space in the layout.
            noticeLayout.setVisibility(View.INVISIBLE);
            noticeLayout2.setVisibility(View.GONE);
            weixinButton.setText("添加档案");

        }
    }

    @Override
    protected void initData() {
        searchIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        emptyShareButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        scrollView.setScrollChangedListener(new SmartScrollView.ScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                // The dialog is shown and dismissed within this same call, around a request that
                // is only started here.
                activity.showDialog();
                // pageIndex -1, set by a non-empty search, blocks paging. Only docType "local"
                // pages through getDatas; every other value, not just "weixin", pages through
                // getWeixinDatas. Example: after page 0 loads, the first bottom scroll requests
                // page 1.
                if (pageIndex != -1) {
                    if (TextUtils.equals(docType, "local")) {
                        pageIndex++;
                        localPresenter.getDatas(pageIndex);
                    } else {
                        pageIndex++;
                        localPresenter.getWeixinDatas(pageIndex);
                    }
                }
                activity.dismissDialog();
            }

            @Override
            public void onScrolledToTop() {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the adapter's current list, so after a search the position refers
                // to the search results.
                Item3 item = (Item3) adapter.getItem(position);
                ScoreClickItem clickItem = new ScoreClickItem();
                clickItem.setItem3(item);
                clickItem.setType(type);
                clickItem.setDocType(docType);
                EventBusHelper.eventBusPost(clickItem);
                // Only local records are stored as recent items; the activity is finished after
                // the post so the receiver gets the choice as the picker closes.
                if (TextUtils.equals(ScoreRelationLocalFragment.this.docType, "local")) {
                    ItemDbHelper.saveRecentItem(item);
                }
                activity.finish();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Reads the field's text rather than s. A non-empty query starts a search and sets
            // pageIndex to -1; clearing the text while the search bar is shown reloads page 0.
            @Override
            public void afterTextChanged(Editable s) {

                String query = searchEdit.getText().toString();
                if (!TextUtils.isEmpty(query)) {

                    localPresenter.getSearchDatas(query);
                    // searching disables paging
                    pageIndex=-1;
                } else if (searchBar.getVisibility() == View.VISIBLE) {
                    pageIndex=0;
                    localPresenter.getDatas(pageIndex);
                }

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the keyboard when a pager swipes this page out of view, since onPause does not run
        // then.
        if (!isVisibleToUser) {
            hideSoftInput();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_score_search:
                searchBar.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.INVISIBLE);
                // Focus goes to the field before the keyboard is toggled, so the input goes to the
                // search field.
                searchEdit.requestFocus();
                showSoftInput();
                break;
            // Closing the search clears the query and reloads local data from page 0, whatever
            // docType is. The search bar is hidden before setText(""), so afterTextChanged does not
            // reload, and pageIndex is reset to 0 here.
            case R.id.tv_score_close:
                searchBar.setVisibility(View.INVISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                searchEdit.setText("");
                pageIndex=0;
                localPresenter.getDatas(pageIndex);
                hideSoftInput();
                break;
            case R.id.tv_score_weixin:
            // The empty-state share button and the main button share one action, chosen by
            // docType.
            case R.id.tv_score_empty_share:

                if (TextUtils.equals(docType, "weixin")) {
                    localPresenter.getShareInfo();
                } else {
                    Intent addDocIntent = new Intent(activity, AddDocActivity.class);
                    // Opened with request code 1001 through the activity, not the fragment.
                    ActivityUtil.startActivityForResultSlideInRight(activity, addDocIntent, 1001);
                }
                break;
            default:
                break;
        }
    }

    public void showSoftInput() {
        // toggleSoftInput flips the keyboard, showing it if hidden and hiding it if already shown;
        // 0 is the show flag and HIDE_NOT_ALWAYS the hide flag.
        InputMethodManager m = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m != null)
            m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onPause() {
        super.onPause();

        hideSoftInput();
    }

    private void hideSoftInput() {
        // setUserVisibleHint can run before initView has set searchEdit or before the fragment is
        // attached, so both are checked.
        if (activity == null || searchEdit == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Set true the first time either setDatas or setSearchDatas installs the fade-in layout
     * animation, so it is installed only once per fragment instance.
     */
    private boolean animated = false;

    @Override
    public void setDatas(final List<Item3> list) {
        LogUtil.d("scoreRelation", "setDatas: ----- " + list);
        // Posted to the UI thread so the adapter and list are touched there, whichever thread the
        // presenter calls from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!animated) {
                    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(150);
                    // A delay of 1 staggers children by one full animation length: the third row
                    // starts fading in 300 ms after the first.
                    LayoutAnimationController controller = new LayoutAnimationController(anim, 1);
                    controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
                    listView.setLayoutAnimation(controller);
                    animated = true;
                }
                List<Item3> originList = adapter.getmList();
                // Chooses replace or append: with pageIndex 0 a 20-item result gives 20 rows; a
                // later 20-item page at pageIndex 1 is added to the adapter's list for 40 rows. A
                // null list leaves the current rows, or clears them when pageIndex is 0.
                if (originList == null || pageIndex == 0) {
                    originList = new ArrayList<>();
                }
                if (list != null) {
                    originList.addAll(list);
                }
                adapter.setData(originList);
            }
        });
    }

    @Override
    public void setSearchDatas(final List<Item3> list) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Search results always replace the rows, with no paging. A non-empty result hides
                // the empty layout first.
                if (list != null && list.size() > 0) {
                    setListUi();
                    if (!animated) {
                        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(150);
                        LayoutAnimationController controller = new LayoutAnimationController(anim, 1);
                        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
                        listView.setLayoutAnimation(controller);
                        animated = true;
                    }
                    adapter.setData(list);

                } else {
                    // An empty or null result clears the list; the empty layout is shown only for
                    // docType "weixin".
                    adapter.setData(new ArrayList<Item3>());
                    if (TextUtils.equals(docType, "weixin")) {
                        setEmptyWeixinUi();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        updateShareUi();
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(activity, message);
    }

    @Override
    public void setEmptyWeixinUi() {
        LogUtil.d("scoreRelation", "setEmptyWeixinUi ");
        // The empty layout's clicks go to onClick, and setListUi turns them off again when results
        // arrive.
        weixinEmptyLayout.setOnClickListener(this);
        weixinEmptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void startShare(ShareInfo info) {
        // The loading dialog is cleared first. The share screen opens only while attached, because
        // a fragment that is not attached cannot start activities.
        dismissLoading();
        if (isAdded()) {
            Intent intent = new Intent(activity, ScoreHomeShareActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            Analytics.sendEvent(activity, "分享邀请合盘", "途径", "档案列表");
        }
    }

    @Override
    public void showLoading() {
        activity.showDialog();
    }

    @Override
    public void dismissLoading() {
        activity.dismissDialog();
    }

    public void setListUi() {
        // Hides the empty-state layout and stops it from taking clicks, undoing setEmptyWeixinUi.
        this.weixinEmptyLayout.setVisibility(View.GONE);
        this.weixinEmptyLayout.setClickable(false);
    }
}
