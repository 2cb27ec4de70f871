/*
 * Hosts a DecryptFriendCircleFragment in fragment_container, built from the int "type" extra (1
 * when absent). When a child screen returns with request code 1101 and result code 3001, it loads
 * the returned item id from the local database and shows a success dialog for that item.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.fragment.DecryptFriendCircleFragment;
import com.valrato.cc.model.Item3;
import com.valrato.cc5.R;

public class DecryptFriendTopActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decrypt_top);
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 1);
        // The fragment is added on the first onCreate only, not after recreation, under an empty tag.
        if (savedInstanceState == null) {
            addFragment(DecryptFriendCircleFragment.getInstance(type),"");
        }

    }

    private void addFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, fragment, tag);
        // The transaction is committed without addToBackStack, so back does not remove the
        // fragment on its own.
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() also runs after the default back handling, so the activity closes even if that
        // handling only popped a back-stack entry.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1101) {
            if (resultCode == 3001) {
                String itemId = data.getStringExtra("itemId");
                // A missing or empty "itemId" skips the lookup and the dialog.
                if (!TextUtils.isEmpty(itemId)) {
                    Item3 item3 = ItemDbHelper.getItemFromDbUtils(itemId);
                    DialogHelper.showAddDocSuccessDialog(currentActivity, item3);
                }
            }

        }
    }
}
