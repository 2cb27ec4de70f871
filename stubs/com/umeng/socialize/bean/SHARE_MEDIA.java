// Stand-in for Umeng social's SHARE_MEDIA (Umeng is not served by any registry): the share
// platforms the callers name.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
