package com.valrato.cc.wenwen.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.wenwen.fragment.AstroChartFragment;
import com.valrato.cc5.R;

/**
 * The dice / tarot ask chat (AstroChartFragment) for the ask type ("askType") and a first question
 * ("question"); "type" is the tab the user came from.
 */
public class AstroChartActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fragment is added into this id and restored into it after recreation.
        container.setId(R.id.fl_astro_chart);
        setContentView(container);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding here would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_astro_chart, AstroChartFragment.newInstance(getIntent().getStringExtra("askType"),
                            getIntent().getStringExtra("question")))
                    .commit();
        }
    }
}
