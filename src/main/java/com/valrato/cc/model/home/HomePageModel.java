package com.valrato.cc.model.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrato.cc.model.ChatMessageBean;
import com.valrato.cc.model.ChatRoom;

import java.util.List;

public class HomePageModel {
    private String askCount;
    private List<ChatMessageBean> list;
    private List<HomeBannerModel> banner;
    private List<ChatRoom> live_list;
    private int isUneva;
    private int nextSign;
    private String gifurl;
    private String signTxt;
    private String route;
    private GifarrBean gifarr;
    private JlarrBean jlarr;
    private UinfoBean uinfo;
    private XzarrBean xzarr;
    private int error;
    private String liveCount;
    private String liveTab;
    private int isSignV3;
    private int nextSignv3;
    private int teenages_lock;//青少年模式是否开启

    public String getLiveTab() {
        return liveTab;
    }

    public void setLiveTab(String liveTab) {
        this.liveTab = liveTab;
    }

    public int getTeenages_lock() {
        return teenages_lock;
    }

    public void setTeenages_lock(int teenages_lock) {
        this.teenages_lock = teenages_lock;
    }

    public String getLiveCount() {
        return liveCount;
    }

    public void setLiveCount(String liveCount) {
        this.liveCount = liveCount;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getNextSign() {
        return nextSign;
    }

    public void setNextSign(int nextSign) {
        this.nextSign = nextSign;
    }

    public String getSignTxt() {
        return signTxt;
    }

    public void setSignTxt(String signTxt) {
        this.signTxt = signTxt;
    }

    public int getNextSignv3() {
        return nextSignv3;
    }

    public void setNextSignv3(int nextSignv3) {
        this.nextSignv3 = nextSignv3;
    }

    public int getIsSignV3() {
        return isSignV3;
    }

    public void setIsSignV3(int isSignV3) {
        this.isSignV3 = isSignV3;
    }

    public String getGifurl() {
        return gifurl;
    }

    public void setGifurl(String gifurl) {
        this.gifurl = gifurl;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public GifarrBean getGifarr() {
        return gifarr;
    }

    public void setGifarr(GifarrBean gifarr) {
        this.gifarr = gifarr;
    }

    public JlarrBean getJlarr() {
        return jlarr;
    }

    public void setJlarr(JlarrBean jlarr) {
        this.jlarr = jlarr;
    }

    public UinfoBean getUinfo() {
        return uinfo;
    }

    public void setUinfo(UinfoBean uinfo) {
        this.uinfo = uinfo;
    }

    public XzarrBean getXzarr() {
        return xzarr;
    }

    public void setXzarr(XzarrBean xzarr) {
        this.xzarr = xzarr;
    }

    public int getIsUneva() {
        return isUneva;
    }

    public void setIsUneva(int isUneva) {
        this.isUneva = isUneva;
    }

    public String getAskCount() {
        return askCount;
    }

    public void setAskCount(String askCount) {
        this.askCount = askCount;
    }

    public List<ChatMessageBean> getList() {
        return list;
    }

    public void setList(List<ChatMessageBean> list) {
        this.list = list;
    }

    public List<HomeBannerModel> getBanner() {
        return banner;
    }

    public void setBanner(List<HomeBannerModel> banner) {
        this.banner = banner;
    }

    public List<ChatRoom> getLive_list() {
        return live_list;
    }

    public void setLive_list(List<ChatRoom> live_list) {
        this.live_list = live_list;
    }



    public static class GifarrBean {
        private String url;
        private String route;
        private int width;
        private int height;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static class JlarrBean {
        private String icon;
        private String route;
        private String txt;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }
    }

    public static class UinfoBean {
        private String is_vip;
        private String icon;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIs_vip() {
            return is_vip;
        }

        public void setIs_vip(String is_vip) {
            this.is_vip = is_vip;
        }
    }

    public static class XzarrBean {

        private String img_url;
        private String route;

        public String getImg_url() {
            return img_url;
        }

        public void setImg_url(String img_url) {
            this.img_url = img_url;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }
    }

    public static class LiveListBean {
        private String lastSessionId;
        private String roomId;
        private String roomName;
        private String status;
        private String isTest;
        private String isVideo;
        private String label;
        private String weight;
        private String is_free;
        private String sessionId;
        private String staffId;
        private String staffName;
        private String staffIcon;
        private String c_cert;
        private int score_u2;
        private int is_linking;
        private String introduction;
        private String label_icon;
        private String num;
        private String live_type;
        private int has_focus;
        private String live_type_word;
        private String com_type_word;
        private StaffdataBean staffdata;

        public String getLastSessionId() {
            return lastSessionId;
        }

        public void setLastSessionId(String lastSessionId) {
            this.lastSessionId = lastSessionId;
        }

        public String getRoomId() {
            return roomId;
        }

        public void setRoomId(String roomId) {
            this.roomId = roomId;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIsTest() {
            return isTest;
        }

        public void setIsTest(String isTest) {
            this.isTest = isTest;
        }

        public String getIsVideo() {
            return isVideo;
        }

        public void setIsVideo(String isVideo) {
            this.isVideo = isVideo;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getIs_free() {
            return is_free;
        }

        public void setIs_free(String is_free) {
            this.is_free = is_free;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getStaffId() {
            return staffId;
        }

        public void setStaffId(String staffId) {
            this.staffId = staffId;
        }

        public StaffdataBean getStaffdata() {
            return staffdata;
        }

        public void setStaffdata(StaffdataBean staffdata) {
            this.staffdata = staffdata;
        }

        public String getStaffName() {
            return staffName;
        }

        public void setStaffName(String staffName) {
            this.staffName = staffName;
        }

        public String getStaffIcon() {
            return staffIcon;
        }

        public void setStaffIcon(String staffIcon) {
            this.staffIcon = staffIcon;
        }

        public String getC_cert() {
            return c_cert;
        }

        public void setC_cert(String c_cert) {
            this.c_cert = c_cert;
        }

        public int getScore_u2() {
            return score_u2;
        }

        public void setScore_u2(int score_u2) {
            this.score_u2 = score_u2;
        }

        public int getIs_linking() {
            return is_linking;
        }

        public void setIs_linking(int is_linking) {
            this.is_linking = is_linking;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public String getLabel_icon() {
            return label_icon;
        }

        public void setLabel_icon(String label_icon) {
            this.label_icon = label_icon;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getLive_type() {
            return live_type;
        }

        public void setLive_type(String live_type) {
            this.live_type = live_type;
        }

        public int getHas_focus() {
            return has_focus;
        }

        public void setHas_focus(int has_focus) {
            this.has_focus = has_focus;
        }

        public String getLive_type_word() {
            return live_type_word;
        }

        public void setLive_type_word(String live_type_word) {
            this.live_type_word = live_type_word;
        }

        public String getCom_type_word() {
            return com_type_word;
        }

        public void setCom_type_word(String com_type_word) {
            this.com_type_word = com_type_word;
        }

        public static class StaffdataBean implements Parcelable {
            private String name;
            private String iconId;
            private String icon;
            private String cert;
            private String sex;
            private String sun;
            private String lv;
            private String level;
            private int vip_limited;
            private String domainName;
            private String c_cert;
            private String id;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getIconId() {
                return iconId;
            }

            public void setIconId(String iconId) {
                this.iconId = iconId;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getCert() {
                return cert;
            }

            public void setCert(String cert) {
                this.cert = cert;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }

            public String getSun() {
                return sun;
            }

            public void setSun(String sun) {
                this.sun = sun;
            }

            public String getLv() {
                return lv;
            }

            public void setLv(String lv) {
                this.lv = lv;
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public int getVip_limited() {
                return vip_limited;
            }

            public void setVip_limited(int vip_limited) {
                this.vip_limited = vip_limited;
            }

            public String getDomainName() {
                return domainName;
            }

            public void setDomainName(String domainName) {
                this.domainName = domainName;
            }

            public String getC_cert() {
                return c_cert;
            }

            public void setC_cert(String c_cert) {
                this.c_cert = c_cert;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.name);
                dest.writeString(this.iconId);
                dest.writeString(this.icon);
                dest.writeString(this.cert);
                dest.writeString(this.sex);
                dest.writeString(this.sun);
                dest.writeString(this.lv);
                dest.writeString(this.level);
                dest.writeInt(this.vip_limited);
                dest.writeString(this.domainName);
                dest.writeString(this.c_cert);
                dest.writeString(this.id);
            }

            public StaffdataBean() {
            }

            protected StaffdataBean(Parcel in) {
                this.name = in.readString();
                this.iconId = in.readString();
                this.icon = in.readString();
                this.cert = in.readString();
                this.sex = in.readString();
                this.sun = in.readString();
                this.lv = in.readString();
                this.level = in.readString();
                this.vip_limited = in.readInt();
                this.domainName = in.readString();
                this.c_cert = in.readString();
                this.id = in.readString();
            }

            public static final Creator<StaffdataBean> CREATOR = new Creator<StaffdataBean>() {
                @Override
                public StaffdataBean createFromParcel(Parcel source) {
                    return new StaffdataBean(source);
                }

                @Override
                public StaffdataBean[] newArray(int size) {
                    return new StaffdataBean[size];
                }
            };
        }
    }
}
