/*
 * Turns integer codes into readable labels for log output. Each method is an independent switch
 * that returns a fixed label for known codes and a fallback label otherwise, so an unexpected code
 * still produces a log line rather than an error. logMsg also joins the label and the message
 * fields into one space-separated line.
 */
package com.ixnefen.pi_iroom.utils;

import com.google.j2objc.annotations.ObjectiveCName;

public final class LogUtil {
  private LogUtil() {}

  /**
   * An op that matches no case keeps "UNKNOWN". For example, op 54 with isJoin true, rid "r1" and
   * veName "v" yields "onMessageOutput JOIN r1 all v".
   */
  public static String logMsg(String rid, boolean isJoin, String to, int op, String veName) {
    String action = "UNKNOWN";
    switch (op) {
      case 50:
        action = "US_ACT";
        break;
      case 54:
        action = "JOIN";
        break;
      case 56:
        action = "LEFT";
        break;
      case 57:
        action = "DESTROY";
        break;
      case 64:
        action = "PEER_VE_JOINED";
        break;
      case 66:
        action = "PEER_VE_LEFT";
        break;
      case 51:
        action = "REFRESH";
        break;
      case 69:
        action = "PEER_PUSH_SUCCESS";
        break;
      case 58:
        action = "JOIN_RETRY";
        break;
      case 59:
        action = "LEFT_RETRY";
        break;
      case 60:
        action = "DESTROY_RETRY";
        break;
      case 61:
        action = "US_ACT_RETRY";
        break;
      case 62:
        action = "REFRESH_RETRY";
        break;
      case 67:
        action = "PEER_VE_JOINED_RETRY";
        break;
      case 68:
        action = "PEER_VE_LEFT_RETRY";
        break;
    }
    // When isJoin is true, to is ignored and "all" is printed instead. Null arguments are
    // concatenated as the text "null".
    return "onMessageOutput "
        + action
        + " "
        + rid
        + " "
        + (isJoin ? "all" : to)
        + " "
        + veName;
  }
  /**
   * Only codes 1 to 5 have labels; 0 and every other value give "UNKNOWN".
   */
  @ObjectiveCName(value = "aecMode:")
  public static String aecMode(int mode) {
    switch (mode) {
      case 1:
        return "FORCE_OFF";
      case 2:
        return "FORCE_ON";
      case 3:
        return "AUTO";
      case 4:
        return "AEC_PREFER_ON";
      case 5:
        return "AEC_EARPHONE";
      default:
        return "UNKNOWN";
    }
  }

  /**
   * Only 2, 3 and 4 are labelled, so 1 falls through to "UNKNOWN".
   */
  @ObjectiveCName(value = "role:")
  public static String role(int role) {
    switch (role) {
      case 2:
        return "NORMAL";
      case 4:
        return "FLEX";
      case 3:
        return "VIEWER";
      default:
        return "UNKNOWN";
    }
  }

  /**
   * Only 0 maps to "VALID"; codes outside 0 to 2 give "UNKNOWN".
   */
  public static String msgErr(int err) {
    switch (err) {
      case 0:
        return "VALID";
      case 1:
        return "ERR_IGNORE";
      case 2:
        return "ERR_REPORT";
      default:
        return "UNKNOWN";
    }
  }

  /**
   * There is no UNKNOWN fallback here: only 2 gives "APP", and every other value, including
   * unexpected ones, reports "SDK". Placing default first does not change which case matches.
   */
  public static String layoutType(int type) {
    switch (type) {
      default:
        return "SDK";
      case 2:
        return "APP";
    }
  }

  /**
   * Codes 1 to 4 are labelled; any other value, including 0, gives "UNKNOWN".
   */
  public static String pushPlayStatus(int status) {
    switch (status) {
      default:
        return "UNKNOWN";
      case 2:
        return "PUSH_ONLY";
      case 1:
        return "PLAY_ONLY";
      case 3:
        return "PUSH_PLAY";
      case 4:
        return "IDLE";
    }
  }

  /**
   * Only the seven listed values match exactly; a nearby value such as 301 gives "UNKNOWN".
   */
  @ObjectiveCName(value = "axMode:")
  public static String axMode(int axMode) {
    switch (axMode) {
      default:
        return "UNKNOWN";
      case 300:
        return "AX_ADL_BASE";
      case 350:
        return "AX_ADL_HIGH";
      case 600:
        return "AX_A40_BASE";
      case 650:
        return "AX_A40_HIGH";
      case 500:
        return "AX_A50_BASE";
      case 550:
        return "AX_A50_HIGH";
      case 100:
        return "AX_A200";
    }
  }
}
