package com.valrato.cc.mvp.wenwen;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.mvp.main.ResponderByTimeFragment;
import com.valrato.cc5.R;

/**
 * Hosts ResponderByTimeFragment in R.id.fragment_container.
 */
public class WenwenListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wenwen_list);
        // The fragment is added only on a fresh start; on recreation after a configuration change
        // the restored one is already in the container.
        if (savedInstanceState == null) {
            addFragment(ResponderByTimeFragment.getInstance(), "");
        }
    }


    private void addFragment(Fragment fragment, String name) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // commit() is asynchronous, so the fragment is attached after this method returns, not
        // immediately.
        transaction.add(R.id.fragment_container, fragment, name).commit();;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishes explicitly after the default back handling.
        finish();
    }
}
