package com.meizu.flyme.indpay.process.base.component.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * Base of the pay SDK's dialog-like screens, which show one fragment at a time in their
 * container.
 */
public abstract class PayAlertActivity extends Activity {

    public abstract int getFragmentContainerId();

    /**
     * Shows the fragment class in the container. A root fragment replaces the content; any other
     * is added to the back stack, so back returns to the one before.
     */
    public void showFragment(boolean asRoot, String fragmentClassName, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, fragmentClassName, args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(getFragmentContainerId(), fragment, fragmentClassName);
        if (!asRoot) {
            transaction.addToBackStack(fragmentClassName);
        }
        // Allows a commit after onSaveInstanceState without IllegalStateException; such a change
        // may be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
