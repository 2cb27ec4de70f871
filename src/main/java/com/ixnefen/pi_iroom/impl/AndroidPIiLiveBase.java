/*
 * Single shared implementation of PIiLiveBaseApi that forwards every call straight to static
 * native methods in PIiLiveBaseJNI, adapting the api callback interfaces to method references.
 * @Keep stops the code shrinker from removing or renaming the class.
 */
package com.ixnefen.pi_iroom.impl;

import android.support.annotation.Keep;

import com.ixnefen.pi_iroom.api.PIiLiveBaseApi;
import com.ixnefen.pi_iroom.api.PsTimerCallbackApi;
import com.ixnefen.ps_native.PIiLiveBaseJNI;

@Keep
public class AndroidPIiLiveBase implements PIiLiveBaseApi {
  private static final AndroidPIiLiveBase INSTANCE = new AndroidPIiLiveBase();

  public static AndroidPIiLiveBase getInstance() {
    return INSTANCE;
  }

  private AndroidPIiLiveBase() {}

  @Override
  public void setForegroundStatus(int status) {
    PIiLiveBaseJNI.Base_Set_Foreground_Status(status);
  }

  @Override
  public void togglePzvtFrequency(int high) {
    PIiLiveBaseJNI.togglePzvtFrequency(high);
  }

  @Override
  public String postRoomServer(int method, String url, String headers, String body, int timeout) {
    // The native call takes the body before the headers, the reverse of this method's parameter
    // order.
    return PIiLiveBaseJNI.Room_Server_Post_With_Header(method, url, body, headers, timeout);
  }

  @Override
  public long getPzvt() {
    return PIiLiveBaseJNI.getPzvt();
  }

  @Override
  public int psAddTask(PsTimerCallbackApi taskCallback, long interval, String identity) {
    // psTimerInit runs on every add, before the task is registered; the int returned is the taskId
    // that psRemoveTask takes.
    PIiLiveBaseJNI.psTimerInit();
    return PIiLiveBaseJNI.psAddTask(taskCallback::onFired, interval, identity);
  }

  @Override
  public int psRemoveTask(int taskId) {
    return PIiLiveBaseJNI.psRemoveTask(taskId);
  }

  @Override
  public void refreshPzvt(int reason, com.ixnefen.pi_iroom.api.PzvtRefreshCallbackApi onRefreshPzvt) {
    PIiLiveBaseJNI.PI_refreshPzvt(reason, onRefreshPzvt::onRefreshResult);
  }

}
