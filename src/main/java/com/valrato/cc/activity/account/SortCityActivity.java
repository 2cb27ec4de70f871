/*
 * Shows a searchable list of cities indexed by letter and returns the chosen entry's number to the
 * caller under result code 8889 in the "phoneNo" extra. Entries are read from a string array on a
 * background thread and built into CityModel objects with their pinyin and sort letter.
 * MessageHandler then, on the main thread, creates the SortAdapter and applies any search text
 * typed in the meantime. Search edits are ignored until that adapter exists.
 */
package com.valrato.cc.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.view.sortlistview.CharacterParser;
import com.valrato.cc.view.sortlistview.CityModel;
import com.valrato.cc.view.sortlistview.SideBar;
import com.valrato.cc.view.sortlistview.SortAdapter;
import com.valrato.cc5.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SortCityActivity extends BaseActivity{

    private ListView countryListView;
    private RelativeLayout emptyView;
    private EditText searchEdit;
    private SortAdapter sortAdapter;

    /**
     * Full unfiltered list; the loader thread writes it and the main thread reads it after message
     * 0.
     */
    private List<CityModel> sourceCityList;

//    汉字转换成拼音的类
    private CharacterParser characterParser;

    /**
     * Created on the main thread, so its messages run there. The weak reference keeps a pending
     * message from holding a closed activity, and such a message is dropped.
     */
    private MessageHandler messageHandler = new MessageHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_city);
        initViews();
    }


    private void initViews() {
        // The progress dialog is dismissed by MessageHandler once the list is shown.
        showDialog();
        emptyView = (RelativeLayout) findViewById(R.id.rl_empty_view);
        searchEdit = (EditText) findViewById(R.id.et_city_list);
        ImageView mClear = (ImageView) findViewById(R.id.iv_clear);
        titleView = (TextView) findViewById(R.id.tv_app_title);
        titleView.setText("城市列表");
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                searchEdit.setText("");
            }
        });

        characterParser = CharacterParser.getInstance();
        SideBar sideBar = (SideBar)findViewById(R.id.sidrbar);
        TextView dialog = (TextView)findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                countryListView.setSelection(position);
                KLog.d("city","s = " + s + " --- pos = " + position);
            }
        });
        countryListView = (ListView) findViewById(R.id.country_lvcountry);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this,parent,view,position,id);
                Intent i = new Intent();
                // The entry's number goes back as "phoneNo" with result code 8889.
                i.putExtra("phoneNo",((CityModel)sortAdapter.getItem(position)).getNo());
                setResult(8889,i);
                finish();
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing and pinyin conversion run off the main thread; what = 0 then tells the
                // handler the list is ready.
                sourceCityList = fillCityData(getResources().getStringArray(R.array.smssdk_country_group));
                messageHandler.sendEmptyMessage(0);
            }
        }).start();

        /**
         * 根据输入框输入值改变进行过滤
         */
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text typed before the load completes is applied once the adapter is built.
                if (sortAdapter == null) {
                    return;
                }
                filterCities(s.toString());
            }
        });
    }

//    填充城市链表
    private List<CityModel> fillCityData(String[] mCountries) {
        List<CityModel> countryList = new ArrayList<>();
        for (String h: mCountries) {
            CityModel city = new CityModel();
            // Each entry must be "name,number" and the name's pinyin must be non-empty; otherwise
            // the indexing or substring below throws.
            String[] tmeArrays = h.split(",");
            city.setName(tmeArrays[0]);
            city.setNo(tmeArrays[1]);

            String pinyin = characterParser.getSelling(tmeArrays[0]);
            city.setPinyin(pinyin);
            // The upper-cased first pinyin letter is the section key the side bar jumps to; pinyin
            // starting with "b" gives "B".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            city.setSortLetters(sortString);
            LogUtil.d("city", "substring " + pinyin.substring(0,1) + "pinyin " + pinyin);
            // The short form keeps the first pinyin character without upper-casing it; the filter
            // compares it in lower case.
            city.setPingyinshort(pinyin.substring(0,1));
            countryList.add(city);
        }
        return countryList;
    }

    /**
     * Empty text shows the full list. Otherwise an entry matches if its name starts with the
     * lower-cased text, its pinyin starts with it ignoring case, or its first pinyin letter equals
     * it. "Bei" becomes "bei" and matches pinyin "beijing".
     */
    private void filterCities(String filterText){
        List<CityModel> filterCities = new ArrayList<>();
        if(TextUtils.isEmpty(filterText)){
            filterCities = sourceCityList;
        }else{
            filterCities.clear();
            LogUtil.d("filter",filterText.toLowerCase());
            filterText = filterText.toLowerCase();
            for (CityModel city :sourceCityList) {
                if (city.getName().startsWith(filterText) || city.getPinyin().toLowerCase().startsWith(filterText)
                        || city.getPingyinshort().toLowerCase().equals(filterText)){
                    filterCities.add(city);
                }
            }
        }
        // The list is null only if sourceCityList itself is null.
        if(filterCities !=null){
            sortAdapter.updateListView(filterCities);
        }

    }

//    为ListVIew填充数据
    private static class MessageHandler extends Handler {

        final WeakReference<SortCityActivity> activityRef;

        private MessageHandler(SortCityActivity mActivity){
            this.activityRef = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {

            SortCityActivity activity = activityRef.get();

            if(activity == null){
                return;
            }

            switch (msg.what) {
                case 0:
                    activity.sortAdapter = new SortAdapter(activity,activity.sourceCityList);
                    activity.countryListView.setAdapter(activity.sortAdapter);
                    activity.countryListView.setEmptyView(activity.emptyView);
                    // Re-applies the current search text so that anything typed during loading
                    // still filters the list.
                    activity.filterCities(activity.searchEdit.getText().toString());
                    activity.dismissDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
