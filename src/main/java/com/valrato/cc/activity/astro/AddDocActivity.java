/*
 * Collects the details of one person's record: name and relation, sex, birth date and time, birth
 * place with coordinates, current place and timezone. It does this for a new record, or for an
 * existing Item3 passed in the intent. Each detail comes from a picker screen started for result,
 * and onActivityResult stores what comes back in string fields that the whole class shares. Birth
 * values are also run through ChartEngine so the sign label and the default avatar refresh at
 * once. Current-place coordinates come in separately, from the device location listener and from
 * an IP lookup chain, and whichever reports last sets the map fields. saveDoc then checks the
 * fields and either calls the server and copies its response into a local database, or builds the
 * item offline and stores it directly.
 */
package com.valrato.cc.activity.astro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import astro.engine.DocLabel;
import astro.engine.ChartEngine;
import astro.engine.AstroTimeUtil;
import astro.engine.StringUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.socks.library.KLog;
import com.umeng.analytics.MobclickAgent;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.ImagePicker;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.data.AstroConfig2;
import com.valrato.cc.data.AstroUtil;
import com.valrato.cc.share.WeixinShareHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.NetworkUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.AddDocSuccessDialog;
import com.valrato.cc.view.RecentItemView;
import com.valrato.cc5.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDocActivity extends BaseActivity implements View.OnClickListener, BDLocationListener {

    private RelativeLayout nameRow;
    private RelativeLayout birthRow;
    private RelativeLayout birthTimeRow;
    private RelativeLayout birthPlaceRow;
    private RelativeLayout currentPlaceRow;
    private RelativeLayout timeRow;
    private RelativeLayout timezoneRow;
    private ImageView stepOneImage;
    private ImageView stepTwoImage;
    private ImageView stepThreeImage;
    private ImageView stepFourImage;
    private ImageView stepFiveImage;
    private ImageView stepSixImage;
    private ImageView stepSevenImage;
    private TextView nameView;
    private TextView birthPlaceView;
    private TextView birthView;
    private TextView currentPlaceView;
    private TextView saveView;
    private TextView titleView;
    private TextView shareView;
    private TextView docLabelView;
    private TextView relationView;
    private ToggleButton stStToggle;
    private String relationStr;
    private String provinceBirthStr,cityBirthStr;
    private String cityCurrentStr;
    private String timezoneStr;
    private TextView timezoneView;
    private DbUtils selfItemDb;
    private DbUtils allItemDb;
    private ImageView maleImage;
    private ImageView femaleImage;
    private String sexStr;
    private ImageView sunImage;
    private LinearLayout weixinLayout;
    private String nameStr;
    private String formatYear;
    private String formatHour;
    private ImageView placeLineImage;
    /**
     * 新建档案成功的弹窗
     */
    private AddDocSuccessDialog successDialog;
    /**
     * Holds only the birth date, time and coordinates picked on this screen, and is used to
     * compute labels as soon as they change; saveDoc builds its request from the string fields
     * instead.
     */
    private Item3 newItemData = new Item3();
    /**
     * Assigned only after a successful create, from the server response or from the offline build;
     * the activity results, the broadcast and the success dialog all read it.
     */
    private Item3 savedItem = null;
    /**
     * Hour and minute strings split from the stored time in fillFromItem; the birth-time row reads
     * them to prefill the picker when editing.
     */
    private String birthTimeParts[];
    /**
     * Birth coordinates. They are decimal-degree strings when they come from the place picker, but
     * the item's own stored form when fillFromItem copies them from an edited item.
     */
    private String birthLocX;
    private String birthLocY;
    /**
     * Coordinates of a current place chosen in the picker or copied from the birth place; when
     * set, saveDoc lets them override the located map coordinates.
     */
    private String cityLocX;
    private String cityLocY;
    /**
     * Space-separated tokens of the item's command string; fillFromItem reads tokens 2 to 5 as
     * month, day, year and time, and token 7 as the timezone id.
     */
    private String astroParts[];
    /**
     * Taken from the passed item, so it is non-null only when an item came in; the
     * create-versus-update branches in the results and in saveDoc test it.
     */
    private String editItemId = null;
    private Item3 editItem = null;
    private LocationClient locationClient;
    private boolean selfMode;
    /**
     * Last coordinates reported by the device location or the IP lookup, kept so that the 8001
     * result with type 0 can switch the current place back to them.
     */
    private String currentLocX;
    private String currentLocY;
    private String locationCity;
    /**
     * Current-place coordinates and city sent on save. The location callback, the IP lookup and
     * several picker results all write them, so the last writer wins.
     */
    private String mapLocX;
    private String mapLocY;
    private String mapCity;
    /**
     * Daylight-time flag. The date result sets it from DensityUtil.isDT and the toggle overwrites
     * it; it chooses the ST or DT marker and goes into both save calls.
     */
    private boolean isDaylightTime;
    private boolean isConnect;
    private SharedPreferences userPrefs;
    /**
     * Key of an uploaded custom avatar. It stays empty until an upload succeeds; once it is
     * non-blank, later date and place picks no longer swap the avatar for the sun image.
     */
    private String qiniuIconKey="";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("addDoc666","onSaveInstanceState");

        // Only these display strings go into the bundle; the coordinate fields, newItemData and
        // the edited item are not part of it.
        outState.putString("sexStr",sexStr);

        outState.putString("cityBirthStr",cityBirthStr);
        outState.putString("prvBirthStr",provinceBirthStr);

        outState.putString("timezoneStr",timezoneStr);

        outState.putString("relationStr",relationStr);

        outState.putString("nameStr",nameStr);

        outState.putString("formatYear",formatYear);
        outState.putString("formatHour",formatHour);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d("addDoc666","onRestoreInstanceState");

        // The platform calls this after onCreate, so the restored values overwrite the defaults
        // onCreate put on screen.
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedInstanceState) {
        // A value that was empty when saved leaves the onCreate default in place, both the text
        // and the step icon.
        if (savedInstanceState!=null){

            sexStr = savedInstanceState.getString("sexStr");
            // Only "男" and "女" change the sex images; any other stored value keeps what onCreate
            // chose, though sexStr still takes the restored value.
            if (!TextUtils.isEmpty(sexStr)){
                if (TextUtils.equals(sexStr,"男")){
                    setSexImages(false);
                    setStepImage(stepTwoImage,1);
                }else if (TextUtils.equals(sexStr,"女")){
                    setSexImages(true);
                    setStepImage(stepTwoImage,1);
                }
            }


            cityBirthStr = savedInstanceState.getString("cityBirthStr");
            provinceBirthStr = savedInstanceState.getString("prvBirthStr");
            // The birth place is shown only when both province and city came back, because the
            // text joins them with a space; it marks steps four and five as done.
            if (!TextUtils.isEmpty(cityBirthStr) && !TextUtils.isEmpty(provinceBirthStr)){
                birthPlaceView.setText(provinceBirthStr +" "+ cityBirthStr);
                birthPlaceView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                setStepImage(stepFourImage,1);
                setStepImage(stepFiveImage,1);
            }

            timezoneStr = savedInstanceState.getString("timezoneStr");
            Log.d("timezone666","zone2 ----- " + timezoneStr);
            if (!TextUtils.isEmpty(timezoneStr)){
                timezoneView.setText(timezoneStr);
                timezoneView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            }


            relationStr = savedInstanceState.getString("relationStr");
            if (!TextUtils.isEmpty(relationStr)){
                relationView.setText(relationStr);
            }


            nameStr = savedInstanceState.getString("nameStr");
            // A restored name also marks step two, just as the name picker result does.
            if (!TextUtils.isEmpty(nameStr)){
                nameView.setText(nameStr);
                nameView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                setStepImage(stepOneImage,1);
                setStepImage(stepTwoImage,1);
            }

            formatYear = savedInstanceState.getString("formatYear");
            formatHour = savedInstanceState.getString("formatHour");
            // The date line is rebuilt only when both halves exist, giving for example "1990/03/07
            // 09:05".
            if (!TextUtils.isEmpty(formatYear) && !TextUtils.isEmpty(formatHour)){
                birthView.setText(formatYear + " " + formatHour);
                birthView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                setStepImage(stepThreeImage,1);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_doc);
        findViews();
        initLocation();
        bindListeners();

        // 新建档案 or 自己档案
        selfMode = getIntent().getBooleanExtra("selfMode",false);
        isConnect = getIntent().getBooleanExtra("isConnect",false);

        //1.自己档案编辑进入，2.关联档案编辑进入，3.新建档案
        //本地的item对象数据
        editItem = (Item3) getIntent().getSerializableExtra("item");
        // fillFromItem runs here, before the toggle listener is attached further down, so its
        // setChecked call does not trigger the ST/DT swap in that listener.
        if (editItem != null){

            editItemId = editItem.itemId;
            fillFromItem(editItem);
            showItemImage(sunImage, editItem);

            // Any exception from serializing the item or computing its label is caught and
            // ignored, so a bad command string leaves the label text as it is but the form still
            // opens.
            try {

                String json = editItem.toJson();

                DocLabel docLabel = ChartEngine.getDocLabel(json, "abbr_sign4");

                if (docLabel != null) {
                    docLabelView.setText(docLabel.getString("abbr_sign4"));
                    docLabelView.setTextColor(getResources().getColor(R.color.grey_text_cece));
                }

            }catch (Exception e){

            }

        } else {

            // For a new record the optional rows are hidden and the step icons reset before the
            // self or friend defaults mark their own steps.
            hideOptionalRows();
            resetStepImages();

            // Self mode fixes the name and makes its row unclickable, so the name picker can never
            // replace "自己"; the share entry is hidden as well.
            if (selfMode){
                nameRow.setClickable(false);
                nameView.setText("自己");
                nameView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                relationStr = "自己";
                setStepImage(stepOneImage,1);
                setStepImage(stepTwoImage,1);
                weixinLayout.setVisibility(View.GONE);
            }
            else{
                relationStr = "朋友";
                weixinLayout.setVisibility(View.VISIBLE);
            }


            // New records default to female, which matches the filled step-two icon that
            // resetStepImages sets.
            sexStr = "女";
            setSexImages(true);

        }

        // Records the toggle state as the daylight flag. When an item is being edited, it also
        // flips the marker in the item's serialized text, re-parses it and recomputes the label
        // from the result.
        stStToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                isDaylightTime = isChecked;

                KLog.d("adddoc666","3 ----- isChecked ----- " + isDaylightTime);

                if (editItem != null){
                    String json = editItem.toJson();
                    String toJson = json;
                    // 切换档案中的 ST / DT 标记
                    if (json.contains("ST")){
                        toJson = json.replaceAll("ST", "DT");
                    }else if (json.contains("DT")){
                        toJson = json.replaceAll("DT", "ST");
                    }

                    KLog.d("adddoc666","4 ----- json ----- " + toJson);

                    KLog.d("adddoc666","5 ----- editItem3.toJson() 1 ----- " + editItem.toJson());

                    editItem = null;

                    // editItem is replaced by the parsed copy, so the label below and any later
                    // save see the flipped marker.
                    editItem = Item3.parseJson(toJson);

                    KLog.d("adddoc666","6 ----- editItem3.toJson() 2 ----- " + editItem.toJson());

                    String jsonNew = editItem.toJson();

                    KLog.d("adddoc666","7 ----- jsonNew ----- " + jsonNew);

                    DocLabel docLabel = ChartEngine.getDocLabel(jsonNew, "abbr_sign4");

                    KLog.d("adddoc666","8 ----- st ----- " + editItem.st);
                    KLog.d("adddoc666","9 ----- docLabel ----- " + docLabel);


                    if (docLabel != null) {
                        docLabelView.setText(docLabel.getString("abbr_sign4"));
                        docLabelView.setTextColor(getResources().getColor(R.color.grey_text_cece));
                    }

                }

            }
        });


        // The IP-based lookup runs alongside the device location request; both write the same
        // current-place fields, and the later one decides what is saved.
        locateByIp();

    }

    /**
     * Binds the views by id. The title and button texts set below are defaults; fillFromItem
     * changes the title when editing.
     */
    private void findViews() {
        nameRow = (RelativeLayout) findViewById(R.id.rl_add_msg1);
        birthRow = (RelativeLayout) findViewById(R.id.rl_add_msg2);
        birthTimeRow = (RelativeLayout) findViewById(R.id.rl_add_msg3);
        birthPlaceRow = (RelativeLayout) findViewById(R.id.rl_add_msg4);
        currentPlaceRow = (RelativeLayout) findViewById(R.id.rl_add_msg5);
        timeRow = (RelativeLayout) findViewById(R.id.rl_add_msg6);
        timezoneRow = (RelativeLayout) findViewById(R.id.rl_add_msg7);
        stepOneImage = (ImageView) findViewById(R.id.iv_add_doc_step_1);
        stepTwoImage = (ImageView) findViewById(R.id.iv_add_doc_step_2);
        stepThreeImage = (ImageView) findViewById(R.id.iv_add_doc_step_3);
        stepFourImage = (ImageView) findViewById(R.id.iv_add_doc_step_4);
        stepFiveImage = (ImageView) findViewById(R.id.iv_add_doc_step_5);
        stepSixImage = (ImageView) findViewById(R.id.iv_add_doc_step_6);
        stepSevenImage = (ImageView) findViewById(R.id.iv_add_doc_step_7);
        nameView = (TextView) findViewById(R.id.tv_add_name);
        birthPlaceView = (TextView) findViewById(R.id.tv_add_dirplace);
        birthView = (TextView) findViewById(R.id.tv_add_birth);
        currentPlaceView = (TextView) findViewById(R.id.tv_add_nowplace);
        timezoneView = (TextView) findViewById(R.id.tv_add_timezone);
        saveView = (TextView) findViewById(R.id.tv_add_save);
        titleView = (TextView) findViewById(R.id.tv_app_title);
        shareView = (TextView) findViewById(R.id.tv_app_share);
        stStToggle = (ToggleButton) findViewById(R.id.tb_add_st);
        relationView = (TextView) findViewById(R.id.tv_add_relation);
        sunImage = (ImageView) findViewById(R.id.iv_add_doc_sun);
        weixinLayout = (LinearLayout) findViewById(R.id.ll_add_weixin);
        placeLineImage = (ImageView) findViewById(R.id.iv_add_place_line);
        try {
            titleView.setText("添加档案");
            shareView.setText("完成");
            // The location client must exist before initLocation and bindListeners run. If this
            // block throws, the exception is swallowed and those later calls fail on a null
            // client.
            locationClient = new LocationClient(this);
            // The sex images, the label view, both databases and the preferences are also created
            // inside this block, and bindListeners and saveDoc use all of them.
            allItemDb = DbUtils.create(this, "all_item.db");
            selfItemDb = DbUtils.create(this, "self_item.db");
            femaleImage = (ImageView) findViewById(R.id.iv_add_female);
            maleImage = (ImageView) findViewById(R.id.iv_add_male);
            docLabelView = (TextView) findViewById(R.id.tv_add_doc_lable);
            userPrefs = getSharedPreferences("user",MODE_PRIVATE);
        } catch (Exception e) {
        }
    }

    /**
     * Asks for a low-power location with an address, repeating every 1000*60*10 = 600000 ms, and
     * starts the client; bindListeners registers this activity as the listener right after.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        option.setScanSpan(1000*60*10);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    @Override
    public void back(View view) {
        // In self mode the back press is also logged as an event after the base handling.
        super.back(view);
        if (selfMode){
            EventTracker.getInstance(AddDocActivity.this).addUserEvent("add_firstfile_back");
        }
    }

    // 根据 IP 获取当前所在地
    private void locateByIp() {
        // Two chained requests: the first returns this device's public address under "remoteIP",
        // and the second resolves that address into a point and an address string.
        ApiClient.getInstance().getIp(new ApiCallback() {
            @Override
            public void success(JSONObject json) {

                Log.d("baiduLocation", "success: ----- " + json.toString());

                try {

                    String clientIp = json.getString("remoteIP");

                    ApiClient.getInstance().baiduLocation(clientIp, new ApiCallback() {
                        @Override
                        public void success(JSONObject json) {

                            Log.d("baiduLocation", "success: ===== " + json.toString());

                            try {
                                // When there is no "content" object, currentLocX and currentLocY
                                // keep their earlier values, so the map fields below copy whatever
                                // the device location stored, which may still be null.
                                JSONObject contentObj = json.optJSONObject("content");

                                if (contentObj != null) {

                                    JSONObject locObj = contentObj.getJSONObject("point");
                                    String baiduCx = locObj.getString("x");
                                    String baiduCy = locObj.getString("y");
                                    String locationCity = contentObj.getString("address");

                                    currentLocX = baiduCx;
                                    currentLocY = baiduCy;
                                    AddDocActivity.this.locationCity = locationCity;
                                }

                                Log.d("baiduLocation", "baiduCx ----- " + currentLocX + " ----- baiduCy -----  "
                                        + currentLocY + " ----- locationCity -----  " + locationCity);

                                mapLocX = currentLocX;
                                mapLocY = currentLocY;
                                // When editing, the city and its text keep the item's stored
                                // current place, but the map coordinates are still replaced by the
                                // looked-up point.
                                if (editItemId == null) {
                                    Log.d("baiduLocation", "itemId == null");
                                    mapCity = locationCity;
                                    currentPlaceView.setText(mapCity);
                                    currentPlaceView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed response falls back to a fixed city and its
                                // coordinates, but only when no item is being edited.
                                if (editItem == null){
                                    mapLocX = "116.40387397";
                                    mapLocY = "39.91488908";
                                    mapCity = "北京市";
                                    currentPlaceView.setText("北京市");
                                    currentPlaceView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                                }
                            }

                        }

                        @Override
                        public void fail(String message) {
                            // Only the second request shows its failure to the user; a failure of
                            // the first is just logged.
                            ToastUtil.show(AddDocActivity.this, message);
                        }

                        @Override
                        public void check(String message) {
                            // A check response from the server sends the user to the login or
                            // phone-binding screen with the server's message.
                            PageRouter.startActivityToLoginOrBindPhone(AddDocActivity.this,message);
                        }


                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void fail(String message) {

                Log.d("baiduLocation", "fail: ----- " + message);

            }

            @Override
            public void check(String message) {
                PageRouter.startActivityToLoginOrBindPhone(AddDocActivity.this,message);
            }
        });
    }

    /**
     * 切换性别
     *
     * @param isSelectedWomen
     */
    private void setSexImages(boolean isSelectedWomen) {
        // Only the two images change here; callers set sexStr and the step icon themselves.
        if (isSelectedWomen) {
            femaleImage.setImageResource(R.drawable.first_female_selected);
            maleImage.setImageResource(R.drawable.first_male_not_selected);
        }else{
            femaleImage.setImageResource(R.drawable.first_female_not_selected);
            maleImage.setImageResource(R.drawable.first_male_selected);
        }
    }


    /**
     * 将item对象的资料填充到界面上,编辑档案
     *
     * @param item
     */
    private void fillFromItem(Item3 item) {

        Log.d("initEdit", "initEdit ----- " + item.toString());

        nameView.setText(item.name);
        titleView.setText("修改档案");

        // The command starts with a space, so split puts an empty token at 0 and "-qb" at 1;
        // tokens 2 to 5 hold month, day, year and time, 6 the ST/DT marker and 7 the timezone id,
        // matching the order in which the date result rebuilds it.
        astroParts = item.astrocmd.split(" ");

        // A missing sex is written back onto the item as "f"; both "f" and "g" count as female and
        // any other value as male.
        if (item.sex == null) {
            item.sex = "f";
        }
        if (item.sex.equals("f") || item.sex.equals("g")) {
            setSexImages(true);
            sexStr = "女";
        } else {
            setSexImages(false);
            sexStr = "男";
        }

        String relation = item.relation;
        // Maps the stored relation id to its display name by position in the two parallel arrays;
        // with no match, relationStr keeps its previous value.
        for (int i = 0; i < AstroUtil.relationIds.length; i++) {
            if (relation.equals(AstroUtil.relationIds[i])) {
                relationStr = AstroUtil.relationNames[i];
                break;
            }
        }

        // Place names come back without a province, so provinceBirthStr stays unset for edits
        // until a new birth place is picked.
        birthPlaceView.setText(item.place);
        cityBirthStr = item.place;
        currentPlaceView.setText(item.cplace);
        cityCurrentStr = item.cplace;

        // The toggle follows the stored marker; this happens before the listener exists, so no
        // swap runs.
        if (item.astrocmd.contains("DT")) {
            stStToggle.setChecked(true);
        } else {
            stStToggle.setChecked(false);
        }

        Log.d("timezone666","timezone ----- split[7] ----- " + astroParts[7] + " ----- " +
                AstroConfig2.getTimezoneStr(astroParts[7]));

        // Token 7 is turned into the timezone's display text, which the timezone picker and
        // saveDoc both use.
        timezoneView.setText(AstroConfig2.getTimezoneStr(astroParts[7]));
        timezoneStr = AstroConfig2.getTimezoneStr(astroParts[7]);

        Log.d("timezone666","zone3 ----- " + timezoneStr);

        // These coordinates stay in the item's stored form, which is why the online update
        // converts them back with x2d and y2d.
        birthLocX = item.x;
        birthLocY = item.y;
        cityLocX = item.cx;
        cityLocY = item.cy;

        // Shows the raw tokens as year/month/day time: tokens "3", "7", "1990", "09:05" give
        // "1990/3/7 09:05", while formatYear below pads this to "1990/03/07".
        String temp = astroParts[4] + "/" + astroParts[2] + "/" + astroParts[3] + " " + astroParts[5];
        birthView.setText(temp);

        formatYear = String.format("%1d/%2$02d/%3$02d", Integer.parseInt(astroParts[4]),
                Integer.parseInt(astroParts[2]), Integer.parseInt(astroParts[3]));

        birthTimeParts = astroParts[5].split(":");
        // Pads hour and minute to two digits, so "9:5" becomes "09:05"; a non-numeric part makes
        // parseInt throw.
        formatHour = String.format("%1$02d:%2$02d", Integer.parseInt(birthTimeParts[0]),
                Integer.parseInt(birthTimeParts[1]));

        // Edits show the optional rows and move the save button; new records keep them hidden.
        showOptionalRows();

    }

    //在新建档案的条件下隐藏其他的选填项目
    private void hideOptionalRows() {
        // Hides the time and timezone rows for a new record and keeps the current-place row and
        // the share entry visible.
        timeRow.setVisibility(View.GONE);
        timezoneRow.setVisibility(View.GONE);
        placeLineImage.setVisibility(View.GONE);
        weixinLayout.setVisibility(View.VISIBLE);
        currentPlaceRow.setVisibility(View.VISIBLE);
    }

    //显示可选资料
    private void showOptionalRows() {
        currentPlaceRow.setVisibility(View.VISIBLE);
        timeRow.setVisibility(View.VISIBLE);
        timezoneRow.setVisibility(View.VISIBLE);
        placeLineImage.setVisibility(View.VISIBLE);
        weixinLayout.setVisibility(View.GONE);

        //调整新建档案按钮的位置
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) saveView.getLayoutParams();
        // Sets left 15 dp, top 20 dp, right 15 dp and bottom 0, converted to pixels, for the save
        // button once the extra rows are visible.
        layoutParams.setMargins(DensityUtil.dip2px(AddDocActivity.this, 15), DensityUtil.dip2px(AddDocActivity.this, 20), DensityUtil.dip2px(AddDocActivity.this, 15), 0);
        saveView.setLayoutParams(layoutParams);
    }

    private void bindListeners() {
        // All clicks route to onClick, which switches on the view id; registering the location
        // listener needs the client created in findViews.
        sunImage.setOnClickListener(this);

        nameRow.setOnClickListener(this);
        birthRow.setOnClickListener(this);
        birthTimeRow.setOnClickListener(this);
        birthPlaceRow.setOnClickListener(this);
        currentPlaceRow.setOnClickListener(this);
        timeRow.setOnClickListener(this);
        timezoneRow.setOnClickListener(this);
        saveView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        femaleImage.setOnClickListener(this);
        maleImage.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        locationClient.registerLocationListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("addDoc666", "requestCode: ----- " + requestCode + " resultCode: ===== " + resultCode);
        // Dispatches on request and result code pairs from the pickers, then hands every result,
        // with its codes, to ImagePicker.uploadImage. An exception in any branch, such as a
        // missing extra, is only printed, and whatever fields were already set stay changed.
        try {
            //姓名和关系
            if (requestCode == 1001 && resultCode == 1002) {
                // A relation id with no match in the arrays leaves relationStr as it was, and that
                // old value is what the relation text shows.
                nameStr = data.getStringExtra("name");
                nameView.setText(nameStr);
                nameView.setTextColor(getResources().getColor(R.color.grey_text_cece));

                String relation = data.getStringExtra("relation");
                for (int i = 0; i < AstroUtil.relationIds.length; i++) {
                    if (relation.equals(AstroUtil.relationIds[i])) {
                        //替换 让关系成为本地统一标准
                        relationStr = AstroUtil.relationNames[i];
                        break;
                    }
                }

                relationView.setText(relationStr);

                setStepImage(stepOneImage, 1);
                setStepImage(stepTwoImage, 1);
                Log.d("addDoc666", "relation ----- :  " + relation + " ----- relationStr ====== " + relationStr);

            } else if (requestCode == 3001 && resultCode == 3002) {//出生时间

                setStepImage(stepThreeImage, 1);

                // The picker returns labelled values; year keeps its first four characters, e.g.
                // "1990年" becomes "1990".
                String year = data.getStringExtra("year").substring(0, 4);
                String month = data.getStringExtra("month");
                String day = data.getStringExtra("day");
                String hour = data.getStringExtra("hour");
                String minute = data.getStringExtra("minute");

                // 去掉末尾的单位字
                if (month.length()==2){
                    month = data.getStringExtra("month").substring(0, 1);
                }else if (month.length() == 3){
                    month = data.getStringExtra("month").substring(0, 2);
                }
                // Day, hour and minute assume one or two digits plus one unit character: "7日"
                // gives "7", and any other length keeps the first two characters, so "17日" gives
                // "17".
                if (day.length() == 2) {
                    day = data.getStringExtra("day").substring(0, 1);
                }else {
                    day = data.getStringExtra("day").substring(0, 2);
                }
                if (hour.length() == 2) {
                    hour = data.getStringExtra("hour").substring(0, 1);
                }else {
                    hour = data.getStringExtra("hour").substring(0, 2);
                }
                if (minute.length() == 2) {
                    minute = data.getStringExtra("minute").substring(0, 1);
                }else {
                    minute = data.getStringExtra("minute").substring(0, 2);
                }

                // The daylight flag is set from the date alone here; toggling afterwards
                // overwrites it.
                isDaylightTime = DensityUtil.isDT(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                // Year, month and day 1990, 3, 7 become "1990/03/07"; hour and minute 9, 5 become
                // "09:05".
                formatYear = String.format("%1d/%2$02d/%3$02d", Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                formatHour = String.format("%1$02d:%2$02d", Integer.parseInt(hour), Integer.parseInt(minute));

                newItemData.year = Integer.parseInt(year);
                newItemData.month = Integer.parseInt(month);
                newItemData.day = Integer.parseInt(day);
                newItemData.hour = Integer.parseInt(hour);
                newItemData.minute = Integer.parseInt(minute);

                //编辑新建档案的生辰资料
                if (editItem != null){
                    newItemData.x = editItem.x;
                    newItemData.y = editItem.y;

                    newItemData.st = isDaylightTime;

                    /**
                     * 将editItem的生辰信息，覆盖掉
                     */
                    editItem.year = Integer.parseInt(year);
                    editItem.month = Integer.parseInt(month);
                    editItem.day = Integer.parseInt(day);
                    editItem.hour = Integer.parseInt(hour);
                    editItem.minute = Integer.parseInt(minute);

                    String timezone = timezoneStr;
                    // With no timezone picked yet, the same default string as in saveDoc is used
                    // to look up the id.
                    if (TextUtils.isEmpty(timezoneStr)){
                        timezone = "[东8] 中国,香港,台湾,澳门";
                    }

                    String timezoneId = AstroConfig2.getTimezoneId(timezone);

                    String timestr = AstroTimeUtil.timestr(editItem.year, editItem.month, editItem.day, editItem.hour, editItem.minute);
                    // The marker follows the flag: true writes "DT" and false writes "ST", as on
                    // the offline save path. Keep these consistent with the toggle swap before
                    // changing them.
                    String astrocmd = " -qb " + timestr + " " + (isDaylightTime ? "DT" : "ST") + " " + timezoneId + " " + editItem.x + " " + editItem.y;
                    editItem.astrocmd = astrocmd;


                    // astroParts is refreshed from the rebuilt command, so its tokens now match
                    // the new date.
                    astroParts = editItem.astrocmd.split(" ");


                }

                // 新建档案时没有 editItem，使用界面上填写的数据
                Item3 docItem = editItem != null ? editItem : newItemData;

                Log.d("addDoc666", "添加档案----->" + newItemData.toJson());
                Log.d("addDoc666", "添加档案----->" + docItem.toJson());

                String json = docItem.toJson();

                DocLabel docLabel;
                // With birth coordinates known, the label is computed under "abbr_sign4" and
                // copied to "abbr_sign5"; without them, "abbr_sign5" is requested directly. Either
                // way, the display code below reads "abbr_sign5".
                if (!TextUtils.isEmpty(newItemData.x) && !TextUtils.isEmpty(newItemData.y)) {
                    docLabel = ChartEngine.getDocLabel(json, "abbr_sign4");

                    if (docLabel != null) {
                        docLabel.set("abbr_sign5", docLabel.getString("abbr_sign4"));
                    }

                }else {
                    docLabel = ChartEngine.getDocLabel(json, "abbr_sign5");
                }

                DocLabel docLabelSun = ChartEngine.getDocLabel(json, "astro_icon");
                if (docLabelSun != null) {
                    String sun = docLabelSun.getString("astro_icon").toLowerCase();

                    // The negated isNotBlank means qiniuIconKey is blank. So the sun image
                    // replaces the avatar only when nothing has been uploaded and, when editing,
                    // the stored icon does not start with "http".
                    if ((editItem==null || !editItem.iconUrl.startsWith("http")) && !StringUtils.isNotBlank(qiniuIconKey)) {
                        //没有设置过头像或需要恢复为默认头像,那么就进行赋值操作
                        String key = "sys://"+sun;
                        showSysImage(sunImage, sun, key);
                    }

                }
                if (docLabel != null) {
                    docLabelView.setText(docLabel.getString("abbr_sign5"));
                    docLabelView.setTextColor(getResources().getColor(R.color.grey_text_cece));
                }

                birthView.setText(formatYear + " " + formatHour);
                birthView.setTextColor(getResources().getColor(R.color.blue1_new_cece));

            } else if (requestCode == 4001 && resultCode == 4002) {//出生地点
                // A birth place also marks step five, and it brings its own timezone from the
                // picker.
                setStepImage(stepFourImage, 1);
                setStepImage(stepFiveImage, 1);

                cityBirthStr = data.getStringExtra("city");
                birthLocX = data.getStringExtra("locx");
                birthLocY = data.getStringExtra("locy");

                timezoneStr = data.getStringExtra("timezone");
                provinceBirthStr = data.getStringExtra("province");

                birthPlaceView.setText(provinceBirthStr + " " + cityBirthStr);
                birthPlaceView.setTextColor(getResources().getColor(R.color.blue1_new_cece));

                Log.d("adduser", birthLocX + " " + birthLocY + " " + cityBirthStr);


                // Missing coordinates become "0.0", so the conversion below gets a number instead
                // of null.
                if (birthLocX == null) {
                    birthLocX = "0.0";
                }
                if (birthLocY == null) {
                    birthLocY = "0.0";
                }
                newItemData.x = AstroTimeUtil.d2x(Double.valueOf(birthLocX));
                newItemData.y = AstroTimeUtil.d2y(Double.valueOf(birthLocY));
                newItemData.st = isDaylightTime;

                // A blank timezone keeps the current display. When editing, a non-blank one is
                // also written to the item's timezone field.
                if (!StringUtils.isBlank(timezoneStr)) {
                    timezoneView.setText(timezoneStr);

                    if (editItem != null) {
                        editItem.timezone = timezoneStr;
                    }
                }

                String json = newItemData.toJson();

                String toJson = null;
                // When st is set, any "DT" in the text becomes "ST"; otherwise any "ST" becomes
                // "DT". The labels below are computed from that text.
                if (newItemData.st){

                    toJson = json.replaceAll("DT", "ST");
                }else {
                    toJson = json.replaceAll("ST", "DT");
                }


                // Unlike the date branch, this branch reads and shows "abbr_sign4" directly.
                DocLabel docLabel = ChartEngine.getDocLabel(toJson, "abbr_sign4");

                DocLabel docLabelSun = ChartEngine.getDocLabel(toJson, "astro_icon");
                if (docLabelSun != null) {
                    String sun = docLabelSun.getString("astro_icon").toLowerCase();

                    if ((editItem==null || !editItem.iconUrl.startsWith("http")) && !StringUtils.isNotBlank(qiniuIconKey)) {
                        //没有设置过头像或需要恢复为默认头像,那么就进行赋值操作
                        String key = "sys://"+sun;
                        showSysImage(sunImage, sun, key);
                    }
                }

                if (docLabel != null) {
                    docLabelView.setText(docLabel.getString("abbr_sign4"));
                    docLabelView.setTextColor(getResources().getColor(R.color.grey_text_cece));
                }

            } else if (requestCode == 5001 && resultCode == 5002) {//当前所在地点
                setStepImage(stepFiveImage, 1);
                setCurrentPlace(data);

            } else if (requestCode == 5001 && resultCode==5003){
                // Result 5003 copies the birth place and its coordinates into the current place.
                useBirthPlaceAsCurrent();
            } else if (requestCode == 6001 && resultCode == 6002) {
                // 无需处理
            } else if (requestCode == 7001 && resultCode == 7002) {//时区
                // The timezone text is stored as shown; saveDoc turns it into an id only when
                // saving.
                timezoneStr = data.getStringExtra("timezone");

                Log.d("timezone666","zone0 ----- " + timezoneStr);
                timezoneView.setText(timezoneStr);
                timezoneView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            }else if (requestCode == 8001 && resultCode == 8002){
                // Type 1 uses the birth coordinates and type 0 the last located ones; any other
                // type only marks the step. Only the map fields change here, so cityLocX and
                // cityLocY left by an earlier 5001 pick still override them in saveDoc.
                setStepImage(stepFiveImage, 1);
                int type = data.getIntExtra("type", 0);
                if (type == 1){
                    mapLocX = birthLocX;
                    mapLocY = birthLocY;
                    mapCity = cityBirthStr;
                    Log.d("bitmap","出生地  " + mapLocX + "  " +mapLocY + "  " +mapCity);
                    currentPlaceView.setText("现居地为出生地");
                    currentPlaceView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                }else if (type == 0){
                    mapLocX = currentLocX;
                    mapLocY = currentLocY;
                    mapCity = locationCity;
                    Log.d("bitmap","当前所在地  " + mapLocX + "  " +mapLocY + "  " +mapCity);
                    currentPlaceView.setText("现居地为当前所在地");
                    currentPlaceView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
                }
            }else if (requestCode == 8001 && resultCode == 5002)
            {//跳转到当前所在地
                setStepImage(stepFiveImage, 1);
                setCurrentPlace(data);
            }

            /**
             * 更换封面，自定义头像
             */
            ImagePicker.getInstance().uploadImage(this, null, requestCode, resultCode, data, "", sunImage, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // A failed upload shows a toast and returns before the progress dialog is
                    // shown.
                    if (!info.isOK()) {
                        ToastUtil.show(AddDocActivity.this, "上传失败");
                        return;
                    }
                    showDialog();

                    // Keeps the key up to its first dot, e.g. "abc.jpg" gives "abc"; a key without
                    // a dot makes substring throw.
                    String phone = key.substring(0, key.indexOf("."));

                    if (StringUtils.isNotBlank(phone)) {
                        qiniuIconKey = phone;
                        String url = UrlBuilder.getQiniuUserIcon(phone);
                        Log.d("uploadImage", "complete: ----- " + url);

                        // The remote avatar is loaded here only when the callback runs on a thread
                        // other than the main looper's.
                        if(Looper.myLooper() != Looper.getMainLooper()){

                            ImageLoader.showRoundImageNoStroke(sunImage,url);
                        }

                    }

                    dismissDialog();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用选择页返回的城市和坐标作为当前所在地
     *
     * @param data
     */
    private void setCurrentPlace(Intent data) {
        // Fills mapCity and the cityLoc fields, not mapLoc; saveDoc copies cityLoc over mapLoc
        // when it saves.
        mapCity = data.getStringExtra("city");
        cityLocX = data.getStringExtra("locx");
        cityLocY = data.getStringExtra("locy");
        currentPlaceView.setText(data.getStringExtra("province") + " " + mapCity);
        currentPlaceView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
        Log.d("getPlace", "getPlace: city ----- " + mapCity);
        Log.d("getPlace", "getPlace: locx ----- " + cityLocX);
        Log.d("getPlace", "getPlace: locy ----- " + cityLocY);
        Log.d("getPlace", "getPlace: province ----- " + data.getStringExtra("province"));
    }

    /**
     * 当前所在地选择与出生地相同的时候，使用出生地的坐标
     */
    private void useBirthPlaceAsCurrent() {
        // When editing, the birth coordinates copied here are in the item's stored form.
        mapCity=cityBirthStr;
        cityLocX=birthLocX;
        cityLocY=birthLocY;
        currentPlaceView.setText(provinceBirthStr +" "+ mapCity);
        currentPlaceView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_female://女
                sexStr = "女";
                setSexImages(true);
                setStepImage(stepTwoImage, 1);
                break;
            case R.id.iv_add_male:
                sexStr = "男";
                setSexImages(false);
                setStepImage(stepTwoImage, 1);
                break;

            case R.id.iv_add_doc_sun:

                // The picked image comes back through onActivityResult, where uploadImage receives
                // it.
                ImagePicker.getInstance().selectImageForActivity(this,1,1024);

                break;
            case R.id.rl_add_msg1:
                if (selfMode){
                    EventTracker.getInstance(AddDocActivity.this).addUserEvent("add_firstfile_name");
                }

                Intent intent = new Intent(AddDocActivity.this, AddDocNameActivity.class);

                //如果是编辑档案，那么传递上级页面传入的姓名和关系
                if (editItemId != null) {
                    intent.putExtra("name", editItem.name);
                    intent.putExtra("type", relationStr);

                    intent.putExtra("isedit",true);
                }

                if (!TextUtils.isEmpty(nameView.getText().toString()) && !TextUtils.equals(nameView.getText()
                        .toString(), "名字")) {

                    intent.putExtra("name", nameView.getText().toString());
                }

                // The relation always comes from relationStr, overwriting the value set for edits.
                intent.putExtra("type", relationStr);
                intent.putExtra("selfMode", selfMode);
                ActivityUtil.startActivityForResultSlideInRight(AddDocActivity.this, intent, 1001);
                break;
            case R.id.rl_add_msg3://出生时间
                if (selfMode){
                    EventTracker.getInstance(AddDocActivity.this).addUserEvent("add_firstfile_borntime");
                }

                intent = new Intent(AddDocActivity.this, AddBirthdayActivity.class);
                // Editing prefills the picker from astroParts and birthTimeParts, which
                // fillFromItem sets up.
                if (editItemId != null) {
                    intent.putExtra("isedit", true);

                    int year = Integer.parseInt(astroParts[4]);
                    int month = Integer.parseInt(astroParts[2]);
                    int day = Integer.parseInt(astroParts[3]);
                    int hour = Integer.parseInt(birthTimeParts[0]);
                    int minute = Integer.parseInt(birthTimeParts[1]);

                    intent.putExtra("year", year);
                    intent.putExtra("month", month);
                    intent.putExtra("day", day);
                    intent.putExtra("hour", hour);
                    intent.putExtra("minute", minute);
                }
                ActivityUtil.startActivityForResultSlideInRight(AddDocActivity.this, intent, 3001);
                break;
            case R.id.rl_add_msg4://出生地点
                if (selfMode){
                    EventTracker.getInstance(AddDocActivity.this).addUserEvent("add_firstfile_bornsite");
                }

                intent = new Intent(AddDocActivity.this, AddPlaceActivity.class);
                // Type 0 opens the picker for the birth place; the current-place row below uses 1
                // or 2.
                intent.putExtra("type", 0);
                ActivityUtil.startActivityForResultSlideInRight(AddDocActivity.this, intent, 4001);
                break;
            case R.id.rl_add_msg5://当前所在地
                if (selfMode){
                    EventTracker.getInstance(AddDocActivity.this).addUserEvent("add_firstfile_location");
                }

                intent = new Intent(AddDocActivity.this, AddPlaceActivity.class);
                //根据是否有出生地，来选择所在地界面的不同展现形式
                if (!TextUtils.isEmpty(cityBirthStr)){
                    // With a birth city already chosen, type 2 is sent and the picker can return
                    // 5003 for "same as birth place"; otherwise type 1 is sent.
                    intent.putExtra("type", 2);
                }else {
                    intent.putExtra("type", 1);
                }
                ActivityUtil.startActivityForResultSlideInRight(AddDocActivity.this, intent, 5001);
                break;

            case R.id.rl_add_msg7://时区
                intent = new Intent(AddDocActivity.this, AddTimeZoneActivity.class);
                // The current timezone text is passed only when one has been set.
                if (timezoneStr!=null){
                    intent.putExtra("nowtimezone",timezoneStr);
                }

                ActivityUtil.startActivityForResultSlideInRight(AddDocActivity.this, intent, 7001);
                break;

            case R.id.ll_add_weixin:
                WeixinShareHelper.addDocShareToWeixin(currentActivity, "2");
                break;

            case R.id.tv_add_save:
                if (selfMode){
                    EventTracker.getInstance(AddDocActivity.this).addUserEvent("add_firstfile_done");
                }

                // Both this button and the title-bar button run the same save.
                saveDoc();
                break;

            case R.id.tv_app_share:
                if(selfMode){
                    EventTracker.getInstance(AddDocActivity.this).addUserEvent("add_firstfile_done");
                }

                saveDoc();
                break;
        }
    }

    /**
     * 新建档案or编辑档案入口
     */
    private void saveDoc() {
        // Checks name, relation, date and time in that order, resolves the timezone and relation
        // ids, and may check daylight time for new records. It then saves online or offline as a
        // create or an update. Any exception ends in the final catch, which shows the message and
        // closes the progress dialog.
        try {

            String name = nameView.getText().toString();
            String sex;
            // Any sex other than "男" is sent as "f".
            if (sexStr.equals("男")) {
                sex = "m";
            } else {
                sex = "f";
            }

            String place = cityBirthStr;
            String x = birthLocX;
            String y = birthLocY;

            // Order matters: cityLocX is applied before the null-city fallback and cityLocY after
            // it. So when mapCity is still null, X ends up with the birth coordinate while a
            // chosen cityLocY still wins for Y.
            if (cityLocX != null) {
                mapLocX = cityLocX;
            }
            if (mapCity==null){
                mapLocX=x;
                mapLocY=y;
                mapCity=cityCurrentStr;
            }
            if (cityLocY != null) {
                mapLocY = cityLocY;
            }

            String timezoneNew = timezoneStr;

            // A missing timezone falls back to the default display string before it is turned into
            // an id.
            if (TextUtils.isEmpty(timezoneStr)){
                timezoneNew = "[东8] 中国,香港,台湾,澳门";
            }

            String timezoneId = AstroConfig2.getTimezoneId(timezoneNew);

            Log.d("timezone666","zone1 ----- " + timezoneNew + " -----" +
                    "timezone " + timezoneId);

            String relation = relationStr;
            // Every save uses the id of the same fixed permission name, and the app info is always
            // empty.
            String permission = AstroConfig2.getPermissionId("私密");
            String itemAppInfo = "";

            String year = formatYear;
            String hour = formatHour;

            // "名字" is the placeholder text of the name field, so it counts as no name.
            if (TextUtils.isEmpty(name) || TextUtils.equals(name, "名字")) {
                ToastUtil.show(AddDocActivity.this, "请输入名字");
                return;
            }
            if (TextUtils.isEmpty(relation)) {
                ToastUtil.show(AddDocActivity.this, "还没有选择你们的关系");
                return;
            }
            if (TextUtils.isEmpty(year)) {
                ToastUtil.show(AddDocActivity.this, R.string.no_offer_date);
                return;
            }
            if (TextUtils.isEmpty(hour)) {
                ToastUtil.show(AddDocActivity.this, R.string.no_offer_time);
                return;
            }

            // The display name is turned back into an id; a blank id falls back to "00self", so
            // the check right below does not stop the save.
            relation = AstroConfig2.getRelationId(relation);

            //默认为00self,防止在编辑档案的时候,没有数据回来
            if (DensityUtil.isBlank(relation)) {
                relation = "00self";
            }

            if (DensityUtil.isBlank(relation)) {
                ToastUtil.show(AddDocActivity.this, R.string.not_select_catogerat);
                return;
            }

            // Parses the joined text, e.g. "1990/03/07 09:05"; Calendar months start at zero, so
            // March comes back as 2 and the +1 gives 3.
            Date date = DensityUtil.parse(year + " " + hour);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            int nyear = calendar.get(Calendar.YEAR);
            int nmonth = (calendar.get(Calendar.MONTH) + 1);
            int nday = (calendar.get(Calendar.DAY_OF_MONTH));
            int nhour = calendar.get(Calendar.HOUR_OF_DAY);
            int nminute = (calendar.get(Calendar.MINUTE));

            //上海东八区
            //在创建档案的情况下，才会去检查夏令时冬令时,只有东八区才用检查
            if (editItem == null && (timezoneId.equals("-8") && stStToggle.isChecked())) {

                boolean isDaylightTime = DensityUtil.isDT(nyear, nmonth, nday);

                //夏令时符合，冬令时符合，就不提示
                boolean isDayStMatch = false;

                // Both flags equal counts as a match; the local variable here hides the field,
                // which is read through this.
                if (isDaylightTime && this.isDaylightTime) {
                    isDayStMatch = true;
                }
                if (!isDaylightTime && !this.isDaylightTime) {
                    isDayStMatch = true;
                }

                //如果夏冬令与用户实际选择的不同，程序就停止
                if (!isDayStMatch) {

                    String result = "夏令时设置可能有误,请调整设置或关闭自动检测";

                    ToastUtil.show(this, result);

                    return;

                }
            }

            String message = getString(R.string.saving_waite);

            // The progress dialog opens before the network check; each path below closes it
            // itself.
            showDialogWithText(message);

            MobclickAgent.onEvent(AddDocActivity.this, "added");

            // NetworkUtil's connectivity result alone decides between the server and the offline
            // paths.
            boolean isWiFiConnect = NetworkUtil.isNetworkConnected(this);

            if (isWiFiConnect) {

                final ApiClient client = ApiClient.getInstance();

                if (editItemId == null) {

                    KLog.d("save66666",name,sex,relation,permission,itemAppInfo,"",nyear,nmonth,nday,nhour,nminute
                    ,isDaylightTime,place,mapCity,x,y,mapLocX,mapLocY,timezoneId);

                    // Creation sends the birth and map coordinates as stored, which are decimal
                    // strings when they came from the pickers or the location.
                    client.save(name, sex, relation,
                            permission, itemAppInfo, "", nyear, nmonth, nday, nhour, nminute, isDaylightTime, place,
                            mapCity, x, y, mapLocX, mapLocY, timezoneId,qiniuIconKey, new ApiCallback() {
                                @Override
                                public void success(JSONObject json) {

                                    KLog.d("save66666", "save success ----- " + json.toString());

                                    try {
                                        // The local copy is written before the results are set,
                                        // because both results read savedItem.itemId.
                                        saveNewItemToDb(json, sex);

                                        dismissDialog();

                                        PrefsUtil.setvar("doc_refresh", "true");
                                        PrefsUtil.setBoolean("have_add_doc", true);
                                        // setResult is called twice, and only the last call before
                                        // finish is delivered, so the caller gets code 3001 with
                                        // the item in a bundle and its id.
                                        Intent i = new Intent();
                                        i.putExtra("itemId", savedItem.itemId);
                                        setResult(202609, i);
                                        Intent j = new Intent();
                                        Bundle b = new Bundle();
                                        b.putSerializable("item", savedItem);
                                        j.putExtra("itemId", savedItem.itemId);
                                        j.putExtra("item", b);
                                        setResult(3001, j);

                                        finish();

                                        // finish only schedules the close, so the "AddSucess"
                                        // broadcast is still sent with the new item.
                                        Intent intent = new Intent("AddSucess");
                                        intent.putExtra("item", savedItem);
                                        AddDocActivity.this.sendBroadcast(intent);

                                    } catch (Exception e) {
                                        dismissDialog();
                                        // this here is the callback, so its own fail closes the
                                        // dialog again and shows the toast.
                                        this.fail("系统错误.");
                                        Log.e("trend", "系统错误", e);
                                    }

                                }

                                @Override
                                public void fail(String message) {
                                    try {
                                        dismissDialog();
                                    } catch (Exception e) {
                                        Log.e("trend", "系统错误", e);
                                    }

                                    ToastUtil.show(AddDocActivity.this, message);
                                }


                                @Override
                                public void check(String message) {
                                    PageRouter.startActivityToLoginOrBindPhone(AddDocActivity.this,message);
                                }
                            });
                }//end if editItemId == null
                else {//更新档案
                    // Edited coordinates are in the item's stored form, so x2d and y2d turn them
                    // back into decimals. The current place is sent from cityLocX and cityLocY,
                    // not from the map fields.
                    client.updateitem(editItem.itemId, name, sex, relation, permission, itemAppInfo, "", nyear,
                            nmonth, nday, nhour, nminute, isDaylightTime, place, mapCity, AstroTimeUtil.x2d(x),
                            AstroTimeUtil.y2d(y), AstroTimeUtil.x2d(cityLocX), AstroTimeUtil.y2d(cityLocY), timezoneId,qiniuIconKey, new ApiCallback() {
                                @Override
                                public void success(JSONObject json) {
                                    Log.d("save666", "updateitem success ----- " + json.toString());

                                    try {
                                        updateItemInDb(json, sex);

                                        dismissDialog();

                                        ToastUtil.show(AddDocActivity.this, "档案已更新.");
                                        PrefsUtil.setvar("doc_refresh", "true");
                                        setResult(202604);
                                        Intent i = new Intent();
                                        Bundle b = new Bundle();
                                        b.putSerializable("item", editItem);
                                        i.putExtra("itemId", editItem.itemId);
                                        i.putExtra("item", b);
                                        setResult(3001, i);
                                        // Subscribers get the item id after the local database
                                        // holds the updated item.
                                        EventBusHelper.eventBusPost(editItem.itemId);
                                        finish();
                                    } catch (Exception e) {
                                        dismissDialog();
                                        this.fail("系统错误.");
                                    }
                                }

                                @Override
                                public void fail(String message) {
                                    ToastUtil.show(AddDocActivity.this, message);
                                    dismissDialog();
                                }

                                @Override
                                public void check(String message) {
                                    PageRouter.startActivityToLoginOrBindPhone(AddDocActivity.this,message);
                                }

                            });
                }
            } else { //isWifiConnect==false
                // Offline creation builds the item here, converts decimal coordinates with d2x and
                // d2y, and saves it to the self or shared database. A null coordinate makes
                // Double.valueOf throw into the outer catch.
                if (editItemId == null) {
                    savedItem = new Item3();

                    savedItem.name = name;
                    savedItem.sex = sex;
                    savedItem.relation = relation;
                    savedItem.permission = permission;
                    savedItem.year = nyear;
                    savedItem.place = place;
                    savedItem.cplace = mapCity;
                    savedItem.x = AstroTimeUtil.d2x(Double.valueOf(x));
                    savedItem.y = AstroTimeUtil.d2y(Double.valueOf(y));
                    savedItem.cx = AstroTimeUtil.d2x(Double.valueOf(mapLocX));
                    savedItem.cy = AstroTimeUtil.d2y(Double.valueOf(mapLocY));
                    savedItem.itemAppInfo = null;

                    savedItem.isfresh = true;
                    savedItem.isConnect = this.isConnect;

                    String timestr = AstroTimeUtil.timestr(nyear, nmonth, nday, nhour, nminute);

                    // Offline creation writes "DT" or "ST" as the toggle shows. Only the year is
                    // copied onto the item, not month, day or time.
                    String astrocmd = " -qb " + timestr + " " + (isDaylightTime ? "DT" : "ST") + " " + timezoneId + " " + savedItem.x + " " + savedItem.y;
                    savedItem.astrocmd = astrocmd;

                    //保存到本地 ACG库
                    String jsonstr = savedItem.toJson();

                    // The engine stores the item and returns JSON text; only its "iconUrl" is read
                    // further down.
                    String result = ChartEngine.createItem(jsonstr);

                    //临时显示 doc
                    DocLabel docLabel = ChartEngine.getDoc(savedItem.toJson());
                    if (docLabel != null) {
                        if (docLabel.has("sun")) {
                            savedItem.sun = docLabel.getString("sun");
                        }

                        if (docLabel.has("moon")) {
                            savedItem.moon = docLabel.getString("moon");
                        }

                        if (docLabel.has("h1")) {
                            savedItem.h1 = docLabel.getString("h1");
                        }
                    }

                    JSONObject json = new JSONObject(result);
                    // The local id comes from the current time in milliseconds, and id repeats it.
                    savedItem.itemId = String.valueOf(System.currentTimeMillis());
                    savedItem.id = savedItem.itemId;

                    savedItem.iconUrl = json.getString("iconUrl");

                    if (selfMode) {
                        selfItemDb.save(savedItem);
                    } else {
                        allItemDb.save(savedItem);
                    }
                    dismissDialog();
                    ToastUtil.show(AddDocActivity.this, "档案已创建.");
                    PrefsUtil.setvar("doc_refresh", "true");

                    Intent i = new Intent();
                    i.putExtra("itemId", savedItem.itemId);
                    setResult(202609, i);
                    Intent j = new Intent();
                    Bundle b = new Bundle();
                    b.putSerializable("item", savedItem);
                    j.putExtra("itemId", savedItem.itemId);
                    j.putExtra("item", b);
                    setResult(3001, j);

                    // Only the two offline paths set "isAdd" in the user preferences.
                    userPrefs.edit().putBoolean("isAdd",true).apply();
                    finish();

                    Intent intent = new Intent("AddSucess");
                    intent.putExtra("item", savedItem);
                    sendBroadcast(intent);
                } else { //没有网络的状态下更新档案

                    // The command string is not rebuilt here, so a new date reaches it only
                    // through the rebuild in the date result; only the year is copied from the
                    // form.
                    editItem.name = name;
                    editItem.sex = sex;
                    editItem.relation = relation;
                    editItem.permission = permission;
                    editItem.year = nyear;
                    editItem.place = place;
                    editItem.cplace = mapCity;

                    // A value containing "E" or "N" is taken as already in the stored form and
                    // kept; anything else is parsed as decimal degrees and converted.
                    if (x.contains("E")){
                        editItem.x = x;
                    }else {
                        editItem.x = AstroTimeUtil.d2x(Double.valueOf(x));
                    }
                    if (y.contains("N")){
                        editItem.y = y;
                    }else {
                        editItem.y = AstroTimeUtil.d2y(Double.valueOf(y));
                    }
                    if (mapLocX.contains("E")){
                        editItem.cx = mapLocX;
                    }else {
                        editItem.cx = AstroTimeUtil.d2x(Double.valueOf(mapLocX));
                    }
                    if (mapLocY.contains("N")){
                        editItem.cy = mapLocY;
                    }else {
                        editItem.cy = AstroTimeUtil.d2y(Double.valueOf(mapLocY));
                    }

                    // isfresh is true on both offline paths and false when the item is built from
                    // a create response.
                    editItem.isfresh = true;
                    if (selfMode) {
                        selfItemDb.saveOrUpdate(editItem);
                    } else {

                        allItemDb.saveOrUpdate(editItem);
                    }

                    dismissDialog();
                    ToastUtil.show(AddDocActivity.this, "档案已更新.");
                    PrefsUtil.setvar("doc_refresh", "true");
                    setResult(202604);
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    b.putSerializable("item", editItem);
                    i.putExtra("itemId", editItem.itemId);
                    i.putExtra("item", b);
                    setResult(3001, i);
                    this.userPrefs.edit().putBoolean("isAdd",true).apply();
                    finish();
                }


            }

        } catch (Exception e) {
            ToastUtil.show(AddDocActivity.this, "系统错误:" + e.getMessage());

            dismissDialog();
        }
    }

    /**
     * 显示新建档案成功的弹窗，关闭后结束页面
     */
    private void showSuccessDialog() {
        // The dialog is built once with the savedItem of that moment and reused after that;
        // dismissing it finishes the activity.
        if (successDialog == null) {
            successDialog = new AddDocSuccessDialog(currentActivity, savedItem);
        }

        successDialog.show();
        successDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * 保存一个新创建的item到本地DB和内存
     *
     * @param json
     * @param sex
     */
    private void saveNewItemToDb(JSONObject json, String sex) throws Exception {
        Log.d("saveItemToDb", " ----- " + json.toString());

        //创建的新档案
        savedItem = new Item3();
        //服务器返回的对象
        savedItem.itemId = jvar(json, "itemId");
        savedItem.id = savedItem.itemId;

        Log.d("saveItemToDb", savedItem.id + " ===== " + savedItem.itemId);

        savedItem.name = jvar(json, "name");
        savedItem.sex = sex;
        savedItem.permission = jvar(json, "permission");
        savedItem.createdTime = System.currentTimeMillis();
        savedItem.actionTime = System.currentTimeMillis();
        savedItem.relation = jvar(json, "relation");

        // The command string is replaced only when the response includes one.
        if (json.has("astrocmd")) {
            savedItem.astrocmd = json.getString("astrocmd");
        }

        savedItem.year = jint(json, "year");
        savedItem.sun = jvar(json, "sun");
        savedItem.moon = jvar(json, "moon");
        savedItem.h1 = jvar(json, "h1");
        savedItem.x = jvar(json, "x");
        savedItem.y = jvar(json, "y");
        savedItem.cx = jvar(json, "cx");
        savedItem.cy = jvar(json, "cy");
        savedItem.place = jvar(json, "place");
        savedItem.cplace = jvar(json, "cplace");
        savedItem.itemAppInfo = jvar(json, "itemAppInfo");
        savedItem.isfresh = false;
        savedItem.isConnect = this.isConnect;

        savedItem.iconUrl = jvar(json, "iconUrl");

        if (StringUtils.isBlank(savedItem.iconUrl) || !savedItem.iconUrl.startsWith("http")) {
            String key = "sys://"+savedItem.sun;

            savedItem.iconUrl = key;
        }

        if (selfMode) {
            selfItemDb.save(savedItem);
            // tip1 is set after the save call, for the subscribers that receive the posted event.
            savedItem.tip1 = "self";
            EventBusHelper.eventBusPost(savedItem);
        } else {

            // If fewer than 6 saved items are marked connected, the new one is marked connected
            // too: with 5, it becomes the sixth; with 6 or more, it keeps the flag passed in the
            // intent.
            List<Item3> isConnect = allItemDb.findAll(Selector.from(Item3.class).where("isConnect", "=", true
            ));

            if (isConnect == null || isConnect.size() < 6) {
                savedItem.isConnect = true;
            }

            allItemDb.save(savedItem);
            // The new item becomes the last selected one and is added to the recent list before
            // the event goes out.
            RecentItemView.lastSelectedId = savedItem.itemId;

            ItemDbHelper.saveRecentItem(savedItem);

            savedItem.tip1 = "recent";
            EventBusHelper.eventBusPost(savedItem);
        }
    }

    /**
     * 更新档案到本地内存和本地数据库
     *
     * @param json
     * @param sex
     */
    private void updateItemInDb(JSONObject json, String sex) throws Exception {
        Log.d("updateItemToDb", "item: ----- " + json.toString());

        // The name comes from the screen rather than the response, while the other fields come
        // from the response.
        editItem.name = nameView.getText().toString();

        editItem.sex = sex;
        editItem.permission = jvar(json, "permission");
        // Both timestamps are reset to now, including the creation time.
        editItem.createdTime = System.currentTimeMillis();
        editItem.actionTime = System.currentTimeMillis();
        editItem.relation = jvar(json, "relation");

        if (json.has("astrocmd")) {
            editItem.astrocmd = json.getString("astrocmd");
        }

        editItem.year = jint(json, "year");
        editItem.sun = jvar(json, "sun");
        editItem.moon = jvar(json, "moon");
        editItem.h1 = jvar(json, "h1");
        editItem.place = jvar(json, "place");
        editItem.x = jvar(json, "x");
        editItem.y = jvar(json, "y");
        editItem.cplace = jvar(json, "cplace");
        editItem.cx = jvar(json, "cx");
        editItem.cy = jvar(json, "cy");

        editItem.iconUrl = jvar(json, "iconUrl");

        if (StringUtils.isBlank(editItem.iconUrl) || !editItem.iconUrl.startsWith("http")) {
            String key = "sys://"+editItem.sun;

            editItem.iconUrl = key;
        }

        if (selfMode) {
            selfItemDb.saveOrUpdate(editItem);
        } else {

            // In the shared database the old row is deleted before saveOrUpdate writes the item
            // again; then the recent list is refreshed.
            allItemDb.delete(editItem);
            allItemDb.saveOrUpdate(editItem);

            ItemDbHelper.saveRecentItem(this.editItem);
        }
    }

    /**
     * 新建档案时重置各步骤的图标
     */
    private void resetStepImages() {
        // Steps two and five start with the filled icon; all other steps start as not written.
        stepOneImage.setImageResource(R.drawable.icon_add_doc_not_write);
        stepTwoImage.setImageResource(R.drawable.first_add_doc_planet);
        stepThreeImage.setImageResource(R.drawable.icon_add_doc_not_write);
        stepFourImage.setImageResource(R.drawable.icon_add_doc_not_write);
        stepFiveImage.setImageResource(R.drawable.first_add_doc_planet);
        stepSixImage.setImageResource(R.drawable.icon_add_doc_not_write);
        stepSevenImage.setImageResource(R.drawable.icon_add_doc_not_write);
    }

    /**
     * 初始化item时的界面路径图
     *
     * @param imageView
     * @param i
     */
    private void setStepImage(ImageView imageView, int i) {
        // Only 0 (not written) and 1 (filled) are handled; any other value leaves the image as it
        // is.
        if (i == 0) {
            imageView.setImageResource(R.drawable.icon_add_doc_not_write);
        } else if (i == 1) {
            imageView.setImageResource(R.drawable.first_add_doc_planet);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {

        Log.d("onReceiveLocation", "错误代码 ----- " + bdLocation.getLocType());
        Log.d("onReceiveLocation", "BDLocation ----- " + bdLocation.toString());
        Log.d("onReceiveLocation", "BDLocation ----- " + bdLocation.getCity());

        /**
         * 62：无法获取有效定位依据，定位失败
         * 162~167：服务端定位失败
         */
        if (bdLocation.getLocType() == 62 ||
                (bdLocation.getLocType() >= 162 && bdLocation.getLocType() <= 167)) {

            //新建档案时使用默认城市
            if (editItem == null) {
                mapLocX = "116.40387397";
                mapLocY = "39.91488908";
                mapCity = "北京市";
                currentPlaceView.setText("北京市");
                currentPlaceView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            }

            return;
        }

        // A successful location stores latitude as Y and longitude as X, turning the doubles into
        // strings by concatenation, e.g. 39.9 becomes "39.9".
        this.locationCity = bdLocation.getCity();

        this.currentLocY = "" + bdLocation.getLatitude();
        this.currentLocX = "" + bdLocation.getLongitude();

        Log.d("onReceiveLocation", "位置" + currentLocX + "  " + currentLocY + "  " + locationCity);
        mapLocX = this.currentLocX;
        mapLocY = this.currentLocY;
        // The city is taken only for new records; unlike the failure branch and the IP lookup,
        // this branch does not update currentPlaceView.
        if (editItemId == null) {
            mapCity = locationCity;
        }

        // In self mode the located coordinates are also sent to the server, and the response is
        // only logged.
        if (selfMode) {
            ApiClient.getInstance().upLocation(currentLocX, currentLocY, new ApiCallback() {
                @Override
                public void success(JSONObject json) {
                    Log.d("upLocation", "success ----- " + json.toString());
                }

                @Override
                public void fail(String message) {
                    Log.d("upLocation", "fail ----- " + message);
                }

                @Override
                public void check(String message) {

                }
            });
        }
    }

    /**
     * 显示档案的头像
     *
     * @param ivIcon
     * @param item
     */
    private void showItemImage(ImageView ivIcon, Item3 item) {

        String key = item.iconUrl;

        Log.d("uploadImage", "showItemImage: ----- " + key);

        // Looks up a drawable named from the lowercased sun value plus "_old", e.g. "abc_old";
        // getIdentifier returns 0 when there is no such resource.
        int resId = getResources().getIdentifier("drawable/" + (item.sun).toLowerCase()
                + "_old", null, getPackageName());


        // The stored icon key and the sun resource both go to the helper that loads the round
        // image.
        ItemDbHelper.showRoundResImage(AddDocActivity.this, ivIcon, key,resId);

    }

    private void showSysImage(ImageView ivIcon, String sun, String key) {

        int resId = getResources().getIdentifier("drawable/" + sun
                        + "_old", null,
                getPackageName());

        // Passes null in place of a URL key, so the helper receives only the sun resource.
        ItemDbHelper.showRoundResImage(AddDocActivity.this, ivIcon, null,resId);
    }

    /**
     * 页面停止时停止定位
     */
    @Override
    public void onStop() {
        super.onStop();
        // Stops the location requests that initLocation started when the page stops.
        locationClient.stop();
    }
}
