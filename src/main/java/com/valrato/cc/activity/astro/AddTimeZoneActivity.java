/*
 * Lists the time zones from AstroConfig2.getTimezoneList() and returns the tapped one to the
 * caller under extra "timezone" with result code 7002. The zone the caller passes as "nowtimezone"
 * goes to the adapter together with the list.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.adapter.TimeZoneAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.data.AstroConfig2;
import com.valrato.cc5.R;

public class AddTimeZoneActivity extends BaseActivity {

    private ListView timeZoneList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        initViews();

        Intent intent = getIntent();
        String timezoneStr = intent.getStringExtra("nowtimezone");
        // The adapter is final so the click listener below can read items from it. timezoneStr is
        // null when the caller sent no "nowtimezone" extra.
        final TimeZoneAdapter adapter = new TimeZoneAdapter(getApplicationContext(), AstroConfig2.getTimezoneList(), timezoneStr);
        timeZoneList.setAdapter(adapter);

        timeZoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // getItem returns Object, and the cast relies on the adapter's items being
                // strings.
                String timeZone = (String) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("timezone", timeZone);
                // 7002 is the result code the caller matches to read the "timezone" extra.
                setResult(7002, intent);
                finish();
            }
        });
    }

    private void initViews() {
        timeZoneList = (ListView) findViewById(R.id.lv_time_zone);
        TextView titleBar = (TextView) findViewById(R.id.tv_app_title);
        titleBar.setText("选择时区");
    }
}
