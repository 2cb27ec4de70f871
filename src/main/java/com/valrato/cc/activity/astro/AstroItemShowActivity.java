/*
 * Hosts one chart-detail fragment in a ViewPager, chosen by the "type" extra matched against the
 * four TYPE_ constants, and sets the inherited title view to match. initViews must run first
 * because initFragments reads both viewPager and itemId. The classical and params modes take their
 * data from other intent extras instead of itemId. An unknown or missing type leaves the list
 * empty, so the pager shows no pages. Exceptions thrown during setup are caught and dropped, which
 * leaves the pager without an adapter.
 */
package com.valrato.cc.activity.astro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.fragment.ClassicalDetailFragment;
import com.valrato.cc.fragment.EightCharactersFragment2;
import com.valrato.cc.fragment.MoreDetailParamasFragment;
import com.valrato.cc.fragment.ZiWeiFragment2;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

public class AstroItemShowActivity extends BaseActivity {
    public static String TYPE_CLASSICAL = "class";
    public static String TYPE_BAZI = "bazi";
    public static String TYPE_ZIWEI = "ziwei";
    public static String TYPE_PARAMS = "params";

    private ViewPager viewPager;

    private List<Fragment> fragments;
    private String itemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ignored) {

        }
        setContentView(R.layout.activity_astro_show);
        initViews();
        initFragments();
    }

    private void initViews() {
        viewPager = findViewById(R.id.vp_astro);
        textView = findViewById(R.id.tv_app_title);

        // The ziwei and bazi fragments use itemId; the other modes ignore it.
        itemId = getIntent().getStringExtra("itemId");
    }

    private void initFragments() {
        try {
            fragments = new ArrayList<>();
            String type = getIntent().getStringExtra("type");
            if (TextUtils.equals(type, TYPE_ZIWEI)) {
                fragments.add(ZiWeiFragment2.getInstance(itemId, ZiWeiFragment2.modePro, false));
                textView.setText("紫微专业排盘");
            } else if (TextUtils.equals(type, TYPE_BAZI)) {
                fragments.add(EightCharactersFragment2.getInstance(itemId,
                        EightCharactersFragment2.proMode, false));
                textView.setText("八字专业排盘");
            } else if (TextUtils.equals(type, TYPE_PARAMS)) {
                // In params mode, the fragment gets the user name, sex, JSON payload and no_click
                // flag straight from the intent; no_click defaults to false.
                String username = getIntent().getStringExtra("username");
                String usersex = getIntent().getStringExtra("usersex");
                boolean noClick = getIntent().getBooleanExtra("no_click", false);
                String jsonData = getIntent().getStringExtra("json_data");
                fragments.add(MoreDetailParamasFragment.getInstance(username, usersex, jsonData,
                        noClick));
                textView.setText("详细参数");
            } else if (TextUtils.equals(type, TYPE_CLASSICAL)) {
                String classical = getIntent().getStringExtra("classical");
                fragments.add(ClassicalDetailFragment.getInstance(classical));
                textView.setText("古典参数");
            }
            // The adapter reads the fragments field on every call, so the list has to be filled
            // before the pager is given the adapter.
            ItemPagerAdapter adapter = new ItemPagerAdapter(getSupportFragmentManager());

            viewPager.setAdapter(adapter);
        } catch (Exception ignored) {

        }
    }

    /**
     * Pages come straight from the fragments list; each branch above adds at most one fragment, so
     * the count is 0 or 1.
     */
    private final class ItemPagerAdapter extends FragmentPagerAdapter {

        public ItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }
}
