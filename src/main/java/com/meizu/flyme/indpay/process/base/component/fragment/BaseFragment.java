/*
 * Base class for the app's fragments that links each page to usage reporting and to UI message
 * handling. onStart and onStop report the subclass's getUsagePage to the ChargeUsageCollector
 * singleton. The pause, resume and visibility callbacks at the end forward to VdsAgent. onCreate
 * caches the host activity and builds dialogBuilder from it, so dialogBuilder stays null until
 * onCreate has run. Messages posted to uiHandler reach handleUiMessage, which subclasses override.
 */
package com.meizu.flyme.indpay.process.base.component.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.meizu.flyme.indpay.process.base.util.MessageDialogBuilder;
import com.meizu.flyme.indpay.process.usagestats.ChargeUsageCollector;

import java.lang.ref.WeakReference;

@Instrumented
public abstract class BaseFragment extends Fragment {
    
    private static final String LOG_TAG = "BaseFragment";
    
    protected Activity activity;
    
    protected MessageDialogBuilder dialogBuilder;
    
    /**
     * This field is set during construction, so the no-argument Handler binds to the looper of the
     * thread that constructs the fragment.
     */
    protected UiHandler uiHandler = new UiHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be set before initDialogBuilder runs, because that method reads this field.
        activity = getActivity();
        
        initDialogBuilder();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        reportPageStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        reportPageStop();
    }
    
    protected void initDialogBuilder() {
        dialogBuilder = MessageDialogBuilder.from(activity);
    }
    
    @Override
    public void startActivity(Intent intent) {
        // The intent goes through the parent activity when the host is embedded in one. Any
        // exception is caught and printed, not thrown, including a NullPointerException when
        // getActivity returns null after detach.
        try {
			Activity activity = getActivity();
			if (activity.getParent() != null) {
				activity.getParent().startActivity(intent);
			} else {
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void fragmentStartActivityForResult(Intent intent, final int requestCode) {

        // When the fragment is not attached, the request is dropped and no result will arrive.
        if (isAdded()) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Returns the empty string instead of throwing when the fragment is detached or the lookup
     * fails, so callers get "" in both cases.
     */
    public 	String	getStringSafe(int resId) {
        String strReturn = "";
        try {
            if (isAdded()) {
                strReturn = getString(resId);
            } else {
                Log.e(LOG_TAG, "getStringSafe while fragment not add.");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getStringSafe exception : ", e);
        }

        return strReturn;
    }
    
    /**
     * Calls the target fragment's onActivityResult directly with the target request code, and does
     * nothing when there is no target. For example, success true with a null bundle gives
     * onActivityResult(code, RESULT_OK, null). A non-null bundle becomes the extras of a new
     * Intent.
     */
    protected void sendResultToTarget(boolean success, Bundle result) {
        Fragment fragment = getTargetFragment();
        if (fragment != null) {
            Intent data = null;
            if (result != null) {
                data = new Intent();
                data.replaceExtras(result);
            }
            
            fragment.onActivityResult(getTargetRequestCode(),
                    success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
    }
    
    /**
     * Any exception from getting the manager or popping is swallowed, so the call may silently do
     * nothing.
     */
    protected void popBackStackSafely() {
        try {
            getFragmentManager().popBackStack(); 
        } catch (Exception e) {
            //supress the exception
        }
    }
    
    protected ChargeUsageCollector getUsageCollector() {
        return ChargeUsageCollector.getInstance();
    }
    
    protected void reportPageStart() {
        getUsageCollector().onPageStart(getUsagePage());
    }
    
    protected void reportPageStop() {
        getUsageCollector().onPageStop(getUsagePage());
    }
    
    protected void reportAction(ChargeUsageCollector.UsageAction action, ChargeUsageCollector.PropertyBase... properties) {
        getUsageCollector().onAction(action, getUsagePage(), properties);
    }
    
    protected void handleUiMessage(Message msg) {
        
    }
    
    /**
     * Every report call reads this on each call instead of caching it.
     */
    protected abstract ChargeUsageCollector.UsagePage getUsagePage();
    
    public static class UiHandler extends Handler {
        /**
         * The reference is weak, so pending messages do not keep the fragment reachable. Messages
         * that arrive after it is collected are dropped.
         */
        private WeakReference<BaseFragment> fragmentRef;
        
        public UiHandler(BaseFragment fragment) {
            super();
            fragmentRef = new WeakReference<BaseFragment>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handleUiMessage(msg);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
