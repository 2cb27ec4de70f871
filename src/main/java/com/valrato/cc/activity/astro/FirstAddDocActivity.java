/*
 * Collects the user's own birth details (sex, birth date and time, birthplace) and saves them as
 * the user's first chart record, named "自己" with relation "00self". onCreate finds the views,
 * binds clicks and starts an IP-based location lookup that fills chartX, chartY and cityName in
 * the background; a location-listener callback can also fill or default those same fields. The
 * date, time and place come back from picker screens through onActivityResult and are kept in
 * fields that saveDoc reads. saveDoc sends the record to the server when a network is available
 * and stores the returned item, or otherwise builds the item locally through ChartEngine; both
 * paths write to the local database, set a result, finish and broadcast "AddSucess".
 */
package com.valrato.cc.activity.astro;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.AstroUtil;
import astro.engine.DocLabel;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.DbUtils;
import com.umeng.analytics.MobclickAgent;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.EventTracker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.data.AstroConfig2;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.NetworkUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.AddDocSuccessDialog;
import com.valrato.cc5.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own click listener, location listener and EasyPermissions callback target, so all
 * three kinds of event write into the same fields that saveDoc reads.
 */
public class FirstAddDocActivity extends BaseActivity
        implements View.OnClickListener, BDLocationListener, EasyPermissions.PermissionCallbacks {

    /**
     * Passed to EasyPermissions when asking for location access; the permission callbacks below do
     * not check it.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 105;

    private ImageView femaleView, maleView;
    private RelativeLayout birthTimeLayout;
    private TextView birthTimeText;
    private RelativeLayout birthPlaceLayout;
    private TextView birthPlaceText;
    private TextView startButton;

    /**
     * Set to null in the constructor and not reassigned in this class, so the `editingItem ==
     * null` checks always pass and their fallback city is applied whenever those branches run.
     */
    private Item3 editingItem;
    /**
     * Local database created in initViews; both save paths insert the finished Item3 here.
     */
    private DbUtils itemDb;
    /**
     * The "user" preferences file; only the offline save path writes its "isAdd" flag.
     */
    private SharedPreferences prefs;

    /**
     * Birthplace name from the place picker; saveDoc refuses to save while it is empty.
     */
    private String birthPlace;
    /**
     * Picker coordinates ("locx", "locy"), stored as "0.0" when the picker returns none, so the
     * offline path's Double.valueOf can still parse them.
     */
    private String birthX, birthY;
    /**
     * Filled together in onActivityResult and joined with a space for DensityUtil.parse, e.g.
     * "1990/05/07" and "08:03".
     */
    private String birthDate, birthTime;
    /**
     * Chosen by DensityUtil.isDT for the picked date; it is sent to the server and selects the
     * "DT" or "ST" token in the local chart command.
     */
    private boolean isDaylightTime;
    /**
     * Holds "f" until the male image is tapped; the same code is sent to the server and stored in
     * Item3.sex.
     */
    private String sex = "f";
    private String remark = "";
    /**
     * timezone is the picker's timezone label, replaced by a fixed default label at save time when
     * empty; cityName is the current-location name, replaced by the birthplace when empty at save
     * time.
     */
    private String timezone, cityName;
    /**
     * Raw values from the location lookups, copied into the chart fields once a lookup finishes.
     */
    private String locationCity, locationX, locationY;
    /**
     * Chart coordinates sent as cx/cy; they come from a location lookup, the fixed fallback pair
     * or, failing both, the birth coordinates.
     */
    private String chartX, chartY;

    public FirstAddDocActivity() {
        editingItem = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be found before bindListeners runs, because the listeners are attached to
        // those fields; locateUser goes last since its result arrives later.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_add_doc);

        initViews();
        bindListeners();

        locateUser();

    }

    //初始化各个组件视图
    private void initViews() {
        ((TextView) findViewById(R.id.tv_app_title)).setText("完善资料");
        femaleView = (ImageView) findViewById(R.id.iv_first_female);
        maleView = (ImageView) findViewById(R.id.iv_first_male);
        birthTimeLayout = (RelativeLayout) findViewById(R.id.rl_first_time);
        birthTimeText = (TextView) findViewById(R.id.tv_first_birth);
        birthPlaceLayout = (RelativeLayout) findViewById(R.id.rl_first_place);
        birthPlaceText = (TextView) findViewById(R.id.tv_first_place);
        startButton = (TextView) findViewById(R.id.tv_first_start);

        // Opens or creates "self_item.db" for this activity's saved items.
        itemDb = DbUtils.create(this, "self_item.db");
        prefs = getSharedPreferences("user", MODE_PRIVATE);
    }

    //绑定事件
    private void bindListeners() {
        femaleView.setOnClickListener(this);
        maleView.setOnClickListener(this);
        birthTimeLayout.setOnClickListener(this);
        birthPlaceLayout.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    //定位
    private void locateUser() {
        // Two chained requests: getIp supplies "remoteIP", and that address is passed to
        // baiduLocation; the result only sets fields and is not shown on screen.
        ApiClient.getInstance().getIp(new ApiCallback() {
            @Override
            public void success(JSONObject json) {
                Log.d("baiduLocation", "success: ----- " + json.toString());
                try {
                    String ip = json.getString("remoteIP");
                    ApiClient.getInstance().baiduLocation(ip, new ApiCallback() {
                        @Override
                        public void success(JSONObject data) {
                            Log.d("baiduLocation", "success: ===== " + data.toString());
                            try {
                                // optJSONObject yields null when "content" is absent, so the
                                // location fields keep their old values and those are still copied
                                // into the chart fields below.
                                JSONObject content = data.optJSONObject("content");
                                if (content != null) {
                                    JSONObject point = content.getJSONObject("point");
                                    String baiduCx = point.getString("x");
                                    String baiduCy = point.getString("y");
                                    String baiduAddress = content.getString("address");
                                    locationCity = baiduAddress;
                                    locationX = baiduCx;
                                    locationY = baiduCy;
                                }

                                Log.d("baiduLocation", " baiduCx ----- " + locationX + " ----- baiduCx ----- " + locationY + " ----- locationCity ----- " + locationCity);
                                chartX = locationX;
                                chartY = locationY;
                                cityName = locationCity;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Reached when "point", "x", "y" or "address" is missing; the
                                // fixed coordinates go into the chart fields together with the
                                // city name "北京市".
                                if (editingItem == null) {
                                    chartX = "116.40387397";
                                    chartY = "39.91488908";
                                    cityName = "北京市";
                                }
                            }
                        }

                        @Override
                        public void fail(String msg) {
                            ToastUtil.show(FirstAddDocActivity.this, msg);
                        }

                        @Override
                        public void check(String msg) {
                            PageRouter.startActivityToLoginOrBindPhone(FirstAddDocActivity.this, msg);
                        }
                    });
                } catch (JSONException e) {
                    // Without "remoteIP" the second request is never sent and the chart fields
                    // stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void check(String msg) {
                PageRouter.startActivityToLoginOrBindPhone(FirstAddDocActivity.this, msg);
            }

            @Override
            public void fail(String errorMsg) {
                // Failure is only logged; cityName then stays empty and saveDoc falls back to the
                // birthplace.
                Log.d("baiduLocation", "fail: ----- " + errorMsg);
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Analytics hook, called before the click is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_first_female:
                sex = "f";
                // Swapping both images keeps exactly one sex option shown as selected.
                femaleView.setImageResource(R.drawable.first_female_selected);
                maleView.setImageResource(R.drawable.first_male_not_selected);
                break;
            case R.id.iv_first_male:
                sex = "m";
                femaleView.setImageResource(R.drawable.first_female_not_selected);
                maleView.setImageResource(R.drawable.first_male_selected);
                break;
            case R.id.rl_first_time:
                EventTracker.getInstance(this).addUserEvent("add_firstfile_borntime");
                // Request code 3001 is handled in onActivityResult only together with result code
                // 3002.
                ActivityUtil.startActivityForResultSlideInRight(this, AddBirthdayActivity.class, 3001);
                break;
            case R.id.rl_first_place:
                EventTracker.getInstance(this).addUserEvent("add_firstfile_bornsite");
                Intent intent = new Intent(this, AddPlaceActivity.class);
                // Type 0 and request code 4001 are paired with result code 4002 in
                // onActivityResult.
                intent.putExtra("type", 0);
                ActivityUtil.startActivityForResultSlideInRight(this, intent, 4001);
                break;
            case R.id.tv_first_start:
                saveDoc();
                break;
            default:
                break;
        }
    }

    private AddDocSuccessDialog successDialog;

    /**
     * Built by whichever save path runs and then read to fill the result intents and the
     * broadcast.
     */
    private Item3 newItem = null;
    /**
     * Not changed by the code shown, so both save paths store false in Item3.isConnect; saveDoc's
     * own network check uses a local variable instead.
     */
    private boolean isConnected = false;

    //填写出生地点
    public void chooseBirthPlace() {
        EventTracker.getInstance(this).addUserEvent("add_firstfile_bornsite");
        Intent intent = new Intent(this, AddPlaceActivity.class);
        intent.putExtra("type", 0);
        ActivityUtil.startActivityForResultSlideInRight(this, intent, 4001);
    }


    //保存档案
    private void saveDoc() {
        try {
            // Looks up the permission id for the "私密" label; it is sent to the server or stored on
            // the local item.
            String permission = AstroConfig2.getPermissionId("私密");
            Log.d("saveDoc", "permission ----- " + permission);

            String timeInputD = birthDate;
            String timeInputT = birthTime;
            Log.d("saveDoc", "timeInputD ----- " + timeInputD);
            Log.d("saveDoc", "timeInputT ----- " + timeInputT);

            // Validation runs in order: date, then time, then place, returning with a toast at the
            // first gap.
            if (TextUtils.isEmpty(timeInputD)) {
                ToastUtil.show(FirstAddDocActivity.this, R.string.no_offer_date);
                return;
            }

            if (TextUtils.isEmpty(timeInputT)) {
                ToastUtil.show(FirstAddDocActivity.this, R.string.no_offer_time);
                return;
            }

            // The joined string, e.g. "1990/05/07 08:03", is parsed and then split into fields
            // through a Calendar in the device's default time zone.
            Date date_out = DensityUtil.parse(timeInputD + " " + timeInputT);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date_out);

            int year = cal.get(Calendar.YEAR);//获取四位年份如2018
            int month = cal.get(Calendar.MONTH) + 1;//获取月份,0表示1月份
            int day = cal.get(Calendar.DAY_OF_MONTH);//获取日期
            int hour = cal.get(Calendar.HOUR_OF_DAY);//获取小时
            int minute = cal.get(Calendar.MINUTE);//获取分钟

            Log.d("saveDoc", "year ----- " + year);
            Log.d("saveDoc", "month ----- " + month);
            Log.d("saveDoc", "day ----- " + day);

            Log.d("saveDoc", "hour ----- " + hour);
            Log.d("saveDoc", "minute ----- " + minute);

            //地点，坐标
            String place = birthPlace;
            String x = birthX;
            String y = birthY;

            // 没有定位城市时用出生地代替
            if (TextUtils.isEmpty(cityName)) {
                chartX = x;
                chartY = y;
                cityName = place;
            }

            Log.d("saveDoc", "place ----- " + place);
            Log.d("saveDoc", "x ----- " + x);
            Log.d("saveDoc", "y ----- " + y);

            if (TextUtils.isEmpty(place)) {
                ToastUtil.show(FirstAddDocActivity.this, "请选择出生地");
                return;
            }

            //时区
            String timezoneV = timezone;
            // A missing picker timezone falls back to the fixed label, which
            // AstroConfig2.getTimezoneId maps to the id that is sent or put in the command.
            if (TextUtils.isEmpty(timezone)) {
                timezoneV = "[东8] 中国,香港,台湾,澳门";
            }

            String timezoneId = AstroConfig2.getTimezoneId(timezoneV);
            Log.d("saveDoc", "timezone ----- " + timezoneId);
            Log.d("saveDoc", "timezoneV ----- " + timezoneV);
            Log.d("saveDoc", "st ----- " + isDaylightTime);
            Log.d("saveDoc", "cityBirthStr ----- " + birthPlace);

            // Analytics event recorded for every attempt that passes validation, whichever path
            // follows.
            MobclickAgent.onEvent(FirstAddDocActivity.this, "added");

            // Connectivity alone decides between the server save and the local chart calculation.
            boolean isConnect = NetworkUtil.isNetworkConnected(FirstAddDocActivity.this);
            //判断是否是网络连接
            if (isConnect) {
                // Sends the fixed name and relation, two empty strings, the date fields, the birth
                // and chart coordinate pairs, and the timezone id.
                ApiClient.getInstance().save("自己", sex, "00self", permission, "", "", year, month, day, hour,
                        minute, isDaylightTime, birthPlace, cityName, x, y, chartX, chartY,
                        timezoneId, remark, new ApiCallback() {
                            @Override
                            public void success(JSONObject json) {
                                Log.d("saveDoc", "success ---------- " + json.toString());
                                try {
                                    // saveItemFromJson assigns newItem, which the following lines
                                    // read; any exception in this block ends in this callback's
                                    // fail path with the message "系统错误".
                                    saveItemFromJson(json, sex);
                                    dismissDialog();

                                    // Flags read elsewhere to refresh the record list and to note
                                    // that a record exists.
                                    PrefsUtil.setvar("doc_refresh", "true");
                                    PrefsUtil.setBoolean("have_add_doc", true);

                                    //返回结果
                                    Intent intent = new Intent();
                                    intent.putExtra("itemId", newItem.itemId);
                                    setResult(202609, intent);

                                    Intent intentDoc = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("item", newItem);
                                    intentDoc.putExtra("itemId", newItem.itemId);
                                    intentDoc.putExtra("item", bundle);
                                    // The caller receives result code 3001 with the itemId and,
                                    // under "item", a Bundle holding the serialized item; this
                                    // call replaces the result set just above.
                                    setResult(3001, intentDoc);

                                    Intent intenRefresh = new Intent("AddSucess");
                                    intenRefresh.putExtra("item", newItem);

                                    // The broadcast is sent after finish, so receivers of
                                    // "AddSucess" get the new item even though this screen is
                                    // closing.
                                    finish();
                                    sendBroadcast(intenRefresh);
                                } catch (Exception e) {
                                    dismissDialog();
                                    // Calls the anonymous callback's own fail, which dismisses the
                                    // dialog again and shows the message.
                                    this.fail("系统错误");
                                    Log.e("saveDoc", "系统错误 ==========", e);
                                }
                            }

                            @Override
                            public void fail(String errorMsg) {
                                dismissDialog();
                                ToastUtil.show(FirstAddDocActivity.this, errorMsg);
                            }

                            @Override
                            public void check(String msg) {
                                PageRouter.startActivityToLoginOrBindPhone(FirstAddDocActivity.this, msg);
                            }
                        });
            } else {
                // Local path: month, day, hour and minute are not stored as separate fields; they
                // exist only inside astrocmd.
                newItem = new Item3();
                newItem.name = "自己";
                newItem.sex = sex;
                newItem.relation = "00self";
                newItem.permission = permission;
                newItem.year = year;
                newItem.place = place;
                newItem.cplace = cityName;
                // A null or non-numeric coordinate makes Double.valueOf throw; the outer catch
                // only prints it, so nothing is saved and the screen stays open.
                newItem.x = AstroUtil.d2x(Double.valueOf(x));
                newItem.y = AstroUtil.d2y(Double.valueOf(y));
                newItem.cx = AstroUtil.d2x(Double.valueOf(chartX));
                newItem.cy = AstroUtil.d2y(Double.valueOf(chartY));
                newItem.itemAppInfo = null;
                newItem.isfresh = true;
                newItem.isConnect = isConnected;
                // The formatted time string becomes the first argument of the chart command below.
                String time = AstroUtil.timestr(year, month, day, hour, minute);
                String zone = timezoneId;
                String longitude = newItem.x;
                String latitude = newItem.y;
                // The local chart command takes the time, the "DT" token for a daylight-saving
                // birth time or else "ST", the timezone id and the converted birth coordinates, in
                // that order. Reordering them changes what the calculator receives.
                String cmd = " -qb " + time + " " + (isDaylightTime ? "DT" : "ST") + " " + zone + " " + longitude + " " + latitude;
                newItem.astrocmd = cmd;
                // The createItem result supplies iconUrl further down; getDoc supplies sun, moon
                // and h1 only when it returns those keys.
                String itemJson = ChartEngine.createItem(newItem.toJson());
                DocLabel docLabel = ChartEngine.getDoc(newItem.toJson());
                if (docLabel != null) {
                    if (docLabel.has("sun")) {
                        newItem.sun = docLabel.getString("sun");
                    }
                    if (docLabel.has("moon")) {
                        newItem.moon = docLabel.getString("moon");
                    }
                    if (docLabel.has("h1")) {
                        newItem.h1 = docLabel.getString("h1");
                    }
                }
                // getString throws when "iconUrl" is missing, which aborts the save through the
                // outer catch.
                JSONObject itemJsonObj = new JSONObject(itemJson);
                // The id is the current millisecond timestamp as text, and id and itemId are kept
                // equal.
                newItem.itemId = System.currentTimeMillis() + "";
                newItem.id = newItem.itemId;
                newItem.iconUrl = itemJsonObj.getString("iconUrl");

                // Saved before the results are set, so the row exists even if a later step throws.
                itemDb.save(newItem);

                dismissDialog();
                ToastUtil.show(FirstAddDocActivity.this, "档案已创建");


                PrefsUtil.setvar("doc_refresh", "true");

                //返回结果
                Intent intent = new Intent();
                intent.putExtra("itemId", newItem.itemId);
                setResult(202609, intent);

                Intent intentDoc = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", newItem);
                intentDoc.putExtra("itemId", newItem.itemId);
                intentDoc.putExtra("item", bundle);
                setResult(3001, intentDoc);

                // Only this path sets "isAdd"; the server path records "have_add_doc" through
                // PrefsUtil instead.
                prefs.edit().putBoolean("isAdd", true).apply();
                finish();

                Intent intenRefresh = new Intent("AddSucess");
                intenRefresh.putExtra("item", newItem);
                sendBroadcast(intenRefresh);
            }
        } catch (Exception e) {
            // Any failure is only printed; no message reaches the user, and the screen stays open.
            e.printStackTrace();
        }
    }

    /**
     * Copies the server response into newItem, stores it and posts it on the event bus. Sex comes
     * from the argument, not the response; both timestamps are set to now; and isfresh is false,
     * where the offline path sets it true.
     */
    private void saveItemFromJson(JSONObject data, String sex) throws Exception {
        Log.d("saveItemToDb", " ---------- " + data.toString());

        newItem = new Item3();
        newItem.itemId = jvar(data, "itemId");
        newItem.id = newItem.itemId;
        Log.d("saveItemToDb", " item.id ----- " + newItem.id + " ----- item.itemId -----" + newItem.itemId);
        newItem.name = jvar(data, "name");
        newItem.sex = sex;
        newItem.permission = jvar(data, "permission");
        newItem.createdTime = System.currentTimeMillis();
        newItem.actionTime = System.currentTimeMillis();
        newItem.relation = jvar(data, "relation");
        // When the response has no "astrocmd", the field keeps Item3's default.
        if (data.has("astrocmd")) {
            newItem.astrocmd = data.getString("astrocmd");
        }
        newItem.year = jint(data, "year");
        newItem.sun = jvar(data, "sun");
        newItem.moon = jvar(data, "moon");
        newItem.h1 = jvar(data, "h1");
        newItem.x = jvar(data, "x");
        newItem.y = jvar(data, "y");
        newItem.cx = jvar(data, "cx");
        newItem.cy = jvar(data, "cy");
        newItem.place = jvar(data, "place");
        newItem.cplace = jvar(data, "cplace");
        newItem.itemAppInfo = jvar(data, "itemAppInfo");
        newItem.isfresh = false;
        newItem.isConnect = isConnected;
        newItem.iconUrl = jvar(data, "iconUrl");
        if (TextUtils.isEmpty(newItem.iconUrl) || !newItem.iconUrl.startsWith("http")) {
            newItem.iconUrl = "sys://" + newItem.sun;
        }
        // tip1 is set after the save, so the stored row is written without it and only the object
        // posted on the event bus carries "self".
        itemDb.save(newItem);
        newItem.tip1 = "self";
        EventBusHelper.eventBusPost(newItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("FirstAddDoc", "requestCode: ----- " + requestCode + " ===== resultCode: ----- " + resultCode);
        // Date-picker result. The year keeps its first four characters. For month, a two-character
        // value keeps its first character and a three-character value its first two, so one
        // trailing character is dropped; any other length is parsed whole. Day, hour and minute
        // use the same two-character rule, and any other length keeps the first two characters.
        if (requestCode == 3001 && resultCode == 3002) {
            int timeYear = Integer.parseInt(data.getStringExtra("year").substring(0, 4));
            int birMonth = 0;
            int birDay = 0;

            String birMonthStr = data.getStringExtra("month");
            String birDayStr = data.getStringExtra("day");

            String birHour = data.getStringExtra("hour");
            String birMinute = data.getStringExtra("minute");

            if (birMonthStr.length() == 2) {
                birMonth = Integer.parseInt(data.getStringExtra("month").substring(0, 1));
            } else if (birMonthStr.length() == 3) {
                birMonth = Integer.parseInt(data.getStringExtra("month").substring(0, 2));
            } else {
                birMonth = Integer.parseInt(birMonthStr);
            }

            if (birDayStr.length() == 2) {
                birDay = Integer.parseInt(data.getStringExtra("day").substring(0, 1));
            } else {
                birDay = Integer.parseInt(data.getStringExtra("day").substring(0, 2));
            }

            if (birHour.length() == 2) {
                birHour = data.getStringExtra("hour").substring(0, 1);
            } else {
                birHour = data.getStringExtra("hour").substring(0, 2);
            }

            if (birMinute.length() == 2) {
                birMinute = data.getStringExtra("minute").substring(0, 1);
            } else {
                birMinute = data.getStringExtra("minute").substring(0, 2);
            }

            // Whether daylight saving applies is decided from the date alone, before the time is
            // considered.
            if (DensityUtil.isDT(timeYear, birMonth, birDay)) {
                isDaylightTime = true;
            } else {
                isDaylightTime = false;
            }

            // For 1990, 5, 7 and 8:3 this yields "1990/05/07" and "08:03", the pair saveDoc joins
            // and parses.
            birthDate = String.format("%1d/%2$02d/%3$02d", timeYear, birMonth, birDay);
            birthTime = String.format("%1$02d:%2$02d", Integer.parseInt(birHour), Integer.parseInt(birMinute));

            birthTimeText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            birthTimeText.setText(birthDate + " " + birthTime);
        } else if (requestCode == 4001 && resultCode == 4002) {
            // Place-picker result; only the city goes into birthPlace, while the province is used
            // just for the label below.
            birthX = data.getStringExtra("locx");
            birthY = data.getStringExtra("locy");
            timezone = data.getStringExtra("timezone");
            birthPlace = data.getStringExtra("city");
            if (TextUtils.isEmpty(birthX)) {
                birthX = "0.0";
            }
            if (TextUtils.isEmpty(birthY)) {
                birthY = "0.0";
            }

            Log.d("FirstAddDoc", "birLocx ----- " + birthX + " ----- " + birthY + " ----- " + birthPlace);

            String birPrivince = data.getStringExtra("province");

            birthPlaceText.setTextColor(getResources().getColor(R.color.blue1_new_cece));
            // Shows e.g. "province city", but saveDoc stores only the city part.
            birthPlaceText.setText(birPrivince + " " + birthPlace);
        }


        // Checked separately from the picker results; on return from system settings the place
        // picker opens again whatever the permission state.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            //从设置页面返回的结果
            chooseBirthPlace();
        }
    }

    @Override
    @Instrumented
    public void onReceiveLocation(BDLocation location) {
        // Analytics hook, called before the location is read.
        VdsAgent.onReceiveLocation(this, location);
        Log.d("onReceiveLocation", "错误代码 ----- " + location.getLocType());
        // Since && binds tighter than ||, this reads as code 62, or any code from 162 through 167;
        // both are treated as failure.
        if (location.getLocType() == 62 || location.getLocType() <= 167 && location.getLocType() >= 162) {
            //定位失败
            if (editingItem == null) {
                chartX = "116.40387397";
                chartY = "39.91488908";
                cityName = "北京市";
            }
        } else {
            //定位成功
            locationCity = location.getCity();
            // Latitude goes to Y and longitude to X, the same order the local chart command uses
            // for longitude and then latitude.
            locationY = location.getLatitude() + "";
            locationX = location.getLongitude() + "";
            Log.d("onReceiveLocation", "位置 ----- baiduCx ----- " + locationX + " ----- baiduCy ----- " + locationY + " ----- locationCity ----- " + locationCity);
            chartX = locationX;
            chartY = locationY;
            cityName = locationCity;

            // Reports the coordinates to the server; the outcome is only logged and a check
            // response is ignored.
            ApiClient.getInstance().upLocation(locationX, locationY, new ApiCallback() {
                @Override
                public void success(JSONObject data) {
                    Log.d("upLocation", "success ----- " + data.toString());
                }

                @Override
                public void check(String msg) {

                }

                @Override
                public void fail(String errorMsg) {
                    Log.d("upLocation", "fail ----- " + errorMsg);
                }
            });
        }
    }

    /**
     * With both fine and coarse location granted the place picker opens at once; otherwise a toast
     * is shown and the request is made with code 105, and the answer comes back through the
     * callbacks below.
     */
    private void requestLocationPermission() {
        String[] locationPerms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        if (EasyPermissions.hasPermissions(this, locationPerms)) {
            chooseBirthPlace();
        } else {
            ToastUtil.showCenter(FirstAddDocActivity.this, "为正常使用测测星座,请允许位置权限！");
            EasyPermissions.requestPermissions(this, "为正常使用测测星座,请允许位置权限！", REQUEST_LOCATION_PERMISSION, locationPerms);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the answer so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // Opens the place picker for any grant, without checking the request code or which
        // permissions were granted.
        chooseBirthPlace();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Only a permanent denial offers the settings dialog; returning from settings reaches the
        // DEFAULT_SETTINGS_REQ_CODE branch in onActivityResult, and an ordinary denial does
        // nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("提示")
                    .setRationale("测测星座需要位置权限，否则无法正常使用该功能，是否打开设置")
                    .setPositiveButton("是")
                    .setNegativeButton("否")
                    .build()
                    .show();
        }
    }

}
