// Stand-in for Rong Cloud's PushType (io.rong.push, not served by any registry): the channel a push came by.
package io.rong.push;

public enum PushType {
    RONG, HUAWEI, XIAOMI, MEIZU, VIVO, OPPO, FCM
}
