/*
 * Classifies the SIM operator by its code string. Readiness is checked by calling getSimState(int)
 * on slots 0 and 1 through reflection. The code comes from getSimOperator(), and when that is
 * empty, from getSimOperator(subId) for slot 1's subscription, also reached through reflection.
 * getSimOp maps the code to SimOpType, treating a SIM that is not ready or an empty code as NONE.
 * Reflection failures are printed and count as not ready, an empty code or subscription id 0.
 */
package com.meizu.pay.base.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.pay.base.util.reflect.Reflect;

public class SimUtil {

    public enum SimOpType {
        NONE,     // no sim or sim not ready
        UNKNOWN,  // other operator
        CM,       // mobile
        CU,       // unicom
        CT        // telecom
    }

    private static final int SLOT_INDEX_0 = 0;
    private static final int SLOT_INDEX_1 = 1;

    public static SimOpType getSimOp(Context context) {

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isSimReady = isSimReady(manager);

        if (!isSimReady) {
            return SimOpType.NONE;
        }

        // getSimOpCode checks readiness again on its own, so the slot queries run twice per
        // getSimOp call.
        String op = getSimOpCode(manager);
        if (!TextUtils.isEmpty(op)) {
            // Exact string match: 46000, 46002 and 46007 give CM, 46001 gives CU, 46003 gives CT,
            // and any other non-empty code gives UNKNOWN.
            if ("46000".equals(op) || "46002".equals(op) || "46007".equals(op)) {
                return SimOpType.CM;
            } else if ("46001".equals(op)) {
                return SimOpType.CU;
            } else if ("46003".equals(op)) {
                return SimOpType.CT;
            } else {
                return SimOpType.UNKNOWN;
            }
        } else {
            return SimOpType.NONE;
        }
    }

    // return empty string if sim not ready
    public static String getSimOpCode(TelephonyManager manager) {
        String op = "";
        boolean isSimReady = isSimReady(manager);
        if (isSimReady) {
            op = manager.getSimOperator();
            // Only slot 1's subscription is tried as a fallback. If its id could not be read,
            // subscription id 0 is passed.
            if (TextUtils.isEmpty(op)) {
                try {
                    long subId = getSubIdForSlot(SLOT_INDEX_1);
                    op = (String) ReflectHelper.invokeMethod(manager, "getSimOperator", new Class[] { int.class }, new Object[] { (int) subId });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return op;
    }

    public static String getSimOpCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return getSimOpCode(manager);
    }

    /**
     *
     * getSimState(int slot) is not public API, so it is called through reflection
     */
    public static boolean isSimReady(TelephonyManager manager) {
        // Slot 1 is queried only when slot 0 is not ready.
        return isSimReady(manager, SLOT_INDEX_0) || isSimReady(manager, SLOT_INDEX_1);
    }

    public static boolean isSimReady(TelephonyManager manager, int slotId) {
        boolean result = false;
        try {
            // The reflective result is unboxed to int. A missing method or a null result throws,
            // which is caught and leaves result false.
            int simState = (Integer) Reflect.on(manager).call("getSimState", new Class[] { int.class }, new Object[] { slotId }).get();
            if (TelephonyManager.SIM_STATE_READY == simState) {
                result = true;
            }
            Log.v("TelephonyManager", "slotId " + slotId + " getSimState " + simState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return isSimReady(manager);
    }

    /**
     *
     * @return 0 if not get
     */
   private static long getSubIdForSlot(int slotIndex) {
       long result = 0L;
       try {
           // Calls the static SubscriptionManager.getSubId(int) by class name and keeps the first
           // id returned.
           int[] subIds = (int[]) Reflect.on("android.telephony.SubscriptionManager").call("getSubId", new Class[] { int.class }, new Object[] { slotIndex }).get();
           if (subIds != null && subIds.length > 0) {
               result = subIds[0];
           }
       } catch (Exception e) {
           e.printStackTrace();
       }
       return result;
   }

    public static boolean hasSimCard(Context context) {
        String op = getSimOpCode(context);
        // True only when a SIM is ready and a non-empty operator code was read.
        return !TextUtils.isEmpty(op);
    }
  }
