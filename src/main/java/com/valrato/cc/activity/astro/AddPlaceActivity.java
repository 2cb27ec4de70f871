/*
 * Picks a place and hands it back to the calling screen. The user can use province and city
 * wheels, a search screen, up to three recent places read from the all_item.db store, or, when
 * type is 2, a separate option that returns 5003. The intent's type decides the result code: 0
 * gives 4002, and 1 or 2 give 5002. The same rule applies to the wheel choice, a recent place and
 * a forwarded search result. Moving the province wheel rebuilds the city wheel's list through
 * onChanged.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.data.AstroConfig2;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.LocationUtils;
import com.valrato.cc.view.wheelview.WheelView;
import com.valrato.cc.view.wheelview.adapter.ListWheelAdapter;
import com.valrato.cc.view.wheelview.OnWheelChangedListener;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AddPlaceActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {
    private static final int VISIBLE_ITEMS = 7;
    private static final boolean IS_ENABLED = true;
    /**
     * 地点列表
     */
    private WheelView mProvinceWheel, mCityWheel;
    /**
     * mCityList is replaced on every province change, and sure reads the city wheel's index
     * against it.
     */
    private List<String> mProvinceList, mCityList;

    private DbUtils mDbManager;
    private TextView mTv_detailLocation, mTv_buttomTitle, mSave;

    private ListWheelAdapter mProvinceWheelAdapter, mCityWheelAdapter;

    /**
     * Static, so it is shared across instances and outlives this screen. sure and sureRecentPlace re-read it
     * from the intent before use.
     */
    private static int sourceType = -1;// 1 为现居地点 2为双城点 0为出生地点、

    private static final String TAG = "AddPlaceActivity";

    /**
     * Unique cplace values of the stored Item3 rows in createdTime order; only its first three
     * entries get labels.
     */
    private ArrayList<String> mRecentPlaceList;
    private TextView tv_comment_place_1, tv_comment_place_2, tv_comment_place_3, tv_clickPlace;
    private RelativeLayout rl_comment_city;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_city);
        initViews();
        // initProvinceAdapter must run before setupWheel so that mProvinceWheelAdapter is not null. The
        // city wheel is given its real adapter only afterwards, at 484.
        initProvinceAdapter();
        initListener();
        setupWheel(mProvinceWheel, mProvinceWheelAdapter);
        setupWheel(mCityWheel, mCityWheelAdapter);
        // Seeds the city wheel with the cities of 北京 before any province change; onChanged
        // replaces the list after that.
        mCityList = AstroConfig2.getCity("北京");
        mCityWheelAdapter = new ListWheelAdapter(this, mCityList);
        mCityWheel.setViewAdapter(mCityWheelAdapter);
        mTv_detailLocation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTv_detailLocation.getPaint().setAntiAlias(true);

        mDbManager = DbUtils.create(this, "all_item.db");
        mRecentPlaceList = new ArrayList<>();
        try {
            // Only DbException is caught; in that case the list stays empty and the recent-place
            // row is hidden below.
            List<Item3> savedItems = mDbManager.findAll(Selector.from(Item3.class).orderBy("createdTime", true));
            if (savedItems != null) {
                for (int i = 0; i < savedItems.size(); i++) {
                    mRecentPlaceList.add(savedItems.get(i).cplace);
                }
                // Several stored rows can share a cplace, so repeats are dropped while the first
                // occurrence keeps its position.
                removeDuplicates(mRecentPlaceList);
            }

        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "mCityList.toString() ----- " + mRecentPlaceList.toString());
        if (mRecentPlaceList.size() == 0) {
            rl_comment_city.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rl_comment_city, View.GONE);
        }
        // Only indexes 0 to 2 set a label, so places beyond the third are never shown; a label
        // with no place keeps its layout state.
        for (int i = 0; i < mRecentPlaceList.size(); i++) {
            if (i == 0) {
                tv_comment_place_1.setText(mRecentPlaceList.get(i));
                tv_comment_place_1.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_comment_place_1, View.VISIBLE);
            }
            if (i == 1) {
                tv_comment_place_2.setText(mRecentPlaceList.get(i));
                tv_comment_place_2.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_comment_place_2, View.VISIBLE);
            }
            if (i == 2) {
                tv_comment_place_3.setText(mRecentPlaceList.get(i));
                tv_comment_place_3.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_comment_place_3, View.VISIBLE);
            }

        }
    }

    /**
     * HashSet.add returns false for an element already seen, so only first occurrences are kept,
     * in order. For example, [A, B, A, C] becomes [A, B, C]. The list is changed in place.
     */
    private static void removeDuplicates(ArrayList list) {
        Set set = new HashSet<>();
        List newList = new ArrayList<>();
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            if (set.add(element)) {
                newList.add(element);
            }
        }
        list.clear();
        list.addAll(newList);
    }


    private void setupWheel(WheelView wv, ListWheelAdapter adapter) {

        wv.setVisibleItems(VISIBLE_ITEMS);
        // Both wheels wrap around and show 7 rows.
        wv.setCyclic(true);
        wv.setViewAdapter(adapter);

    }

    private void initViews() {

        mTv_detailLocation = (TextView) findViewById(R.id.ll_top);
        mProvinceWheel = (WheelView) findViewById(R.id.wheelView_province);
        mCityWheel = (WheelView) findViewById(R.id.wheelView_city);

        mSave = (TextView) findViewById(R.id.tv_wheel_save);
        mProvinceList = AstroConfig2.getProvinceList();
        mTv_buttomTitle = (TextView) findViewById(R.id.tv_app_share);
        mTv_buttomTitle.setText("完成");
        TextView mTv_title = (TextView) findViewById(R.id.tv_app_title);
        tv_comment_place_1 = (TextView) findViewById(R.id.tv_comment_place_1);
        tv_comment_place_2 = (TextView) findViewById(R.id.tv_comment_place_2);
        tv_comment_place_3 = (TextView) findViewById(R.id.tv_comment_place_3);
        rl_comment_city = (RelativeLayout) findViewById(R.id.rl_comment_city);
        tv_clickPlace = (TextView) findViewById(R.id.tv_click_place);
        // Type 0 titles the screen 出生地点 (birth place); every other value, including the default
        // -1, uses 现居地 (current residence).
        AddPlaceActivity.sourceType = getIntent().getIntExtra("type", -1);
        if (AddPlaceActivity.sourceType == 0) {
            mTv_title.setText("出生地点");
        } else {
            mTv_title.setText("现居地");
        }
        // The separate option tv_click_place is offered only when type is 2.
        if (sourceType == 2) {
            tv_clickPlace.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv_clickPlace, View.VISIBLE);
        } else {
            tv_clickPlace.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_clickPlace, View.GONE);
        }

    }

    private void initListener() {

        mSave.setOnClickListener(this);
        mProvinceWheel.addChangingListener(this);
        mTv_buttomTitle.setOnClickListener(this);
        mTv_detailLocation.setOnClickListener(this);
        tv_clickPlace.setOnClickListener(this);
        tv_comment_place_1.setOnClickListener(this);
        tv_comment_place_2.setOnClickListener(this);
        tv_comment_place_3.setOnClickListener(this);

    }

    /***
     * 省市联动滑动初始化
     */
    private void initProvinceAdapter() {

        mProvinceWheelAdapter = new ListWheelAdapter(this, mProvinceList);

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent;
        switch (v.getId()) {
            //搜索详细地址
            case R.id.ll_top:
                intent = new Intent(this, AddSearchPlaceActivity.class);
                startActivityForResult(intent, 2001);
                overridePendingTransition(0, 0);
                break;
            case R.id.tv_wheel_save:
            case R.id.tv_app_share:
                //成功后传递值到上一个页面
                sure();
                break;
            case R.id.tv_click_place:
                setResult(5003);
                finish();
                break;
            case R.id.tv_comment_place_1:
                sureRecentPlace(0);
                break;
            case R.id.tv_comment_place_2:
                sureRecentPlace(1);
                break;
            case R.id.tv_comment_place_3:
                sureRecentPlace(2);
                break;
            default:
                break;

        }
    }

    private void sure() {
        // Does nothing unless both wheel positions are below their lists' sizes, which guards the
        // case where the city list has just been swapped.
        if (mProvinceList.size() > mProvinceWheel.getCurrentItem() && mCityList.size() > mCityWheel.getCurrentItem()) {
            sourceType = getIntent().getIntExtra("type", -1);
            Intent intent = new Intent();
            String province;
            String parceCity;
            double point[];
            String locx;
            String locy;
            province = mProvinceList.get(mProvinceWheel.getCurrentItem());
            parceCity = mCityList.get(mCityWheel.getCurrentItem());
            point = LocationUtils.getLocation(parceCity);
            intent.putExtra("province", province);
            intent.putExtra("city", parceCity);
            // Coordinates are sent as Strings only when the lookup found a point, and reading
            // point[1] needs at least two elements.
            if (point != null && point.length > 0) {
                locx = String.valueOf(point[0]);
                locy = String.valueOf(point[1]);
                intent.putExtra("locx", locx);
                intent.putExtra("locy", locy);
            }
            // A type other than 0, 1 or 2 finishes without setting a result, so the caller gets
            // Android's default RESULT_CANCELED.
            if (sourceType == 0)
                setResult(4002, intent);
            else if (sourceType == 1 || sourceType == 2)
                setResult(5002, intent);
            finish();

        }
    }

    private void sureRecentPlace(int index) {
        sourceType = getIntent().getIntExtra("type", -1);
        Intent intent = new Intent();

        // index matches the label tapped (0 to 2), and only visible labels carry text from
        // mRecentPlaceList.
        String parceCity = mRecentPlaceList.get(index);
        intent.putExtra("province", "");
        intent.putExtra("city", parceCity);
        Item3 item3 = null;

        try {
            // The first stored row whose cplace equals the tapped name supplies the coordinates,
            // converted by DensityUtil before they are sent as Strings.
            item3 = mDbManager.findFirst(Selector.from(Item3.class).where("cplace", "=", parceCity));
            double x = DensityUtil.x2d(item3.cx);
            double y = DensityUtil.y2d(item3.cy);
            intent.putExtra("locx", String.valueOf(x));
            intent.putExtra("locy", String.valueOf(y));


        } catch (com.lidroid.xutils.exception.DbException e) {
            e.printStackTrace();
        }

        // On DbException the intent still carries province and city, but no locx or locy.
        if (sourceType == 0)
            setResult(4002, intent);
        else if (sourceType == 1 || sourceType == 2)
            setResult(5002, intent);


        finish();
    }


    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The city list follows the province wheel's current item, not newValue. Each change
        // builds a fresh adapter and does not reset the city wheel's position.
        if (wheel == mProvinceWheel) {
            mCityList = AstroConfig2.getCity(mProvinceList.get(mProvinceWheel.getCurrentItem()));
            mCityWheelAdapter = new ListWheelAdapter(this, mCityList);
            mCityWheel.setViewAdapter(mCityWheelAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "addPlace ----- " + sourceType);

        // Passes the search screen's data on unchanged; type is read from the intent, so any other
        // type leaves this screen open.
        if (resultCode == 2002 && requestCode == 2001) {
            if (getIntent().getIntExtra("type", -1) == 0) {
                setResult(4002, data);
                finish();
            } else if (getIntent().getIntExtra("type", -1) == 1 || getIntent().getIntExtra("type", -1) == 2) {
                setResult(5002, data);
                finish();
            }
        }
    }



    /**
     * 返回事件分离
     *
     * @param view
     */
    @Override
    public void back(View view) {
        // Back leaves with 4003 no matter what type is, unlike the other exits.
        setResult(4003);
        finish();
    }


}
