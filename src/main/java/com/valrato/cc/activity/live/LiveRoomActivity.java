/*
 * Hosts the live room list fragment in a plain container and adds it only on first creation.
 */
package com.valrato.cc.activity.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.live.LiveListFragment;
import com.valrato.cc5.R;

public class LiveRoomActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_live);
		// On recreation from saved state the restored fragment is already in the container.
		if (savedInstanceState == null) {
			addFragment(LiveListFragment.getInstance(0, true), "");
		}
	}


	private void addFragment(Fragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// transaction.add runs as the last argument, so the fragment is added even though the call
		// sits inside the analytics hook.
		VdsAgent.onFragmentTransactionAdd(transaction, R.id.fragment_container, fragment, tag,
				transaction.add(R.id.fragment_container, fragment, tag));
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
