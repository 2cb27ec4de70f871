/*
 * Two static nested beans mirror the reply's two JSON objects, and Gson fills uinfo and jlarr by
 * field name. Each nested class holds its own string fields with plain accessors. Either member
 * stays null when its object is missing from the reply, so a caller must check getUinfo() and
 * getJlarr() before reading their fields.
 */
package com.valrato.cc.model;

/**
 * The home card's sprite reply (read by Gson): the user's VIP flag and icon (uinfo) and the
 * sprite's icon, speech and link (jlarr).
 */
public class FairyModel {

    private UinfoBean uinfo;
    private JlarrBean jlarr;

    public UinfoBean getUinfo() {
        return uinfo;
    }

    public void setUinfo(UinfoBean uinfo) {
        this.uinfo = uinfo;
    }

    public JlarrBean getJlarr() {
        return jlarr;
    }

    public void setJlarr(JlarrBean jlarr) {
        this.jlarr = jlarr;
    }

    /**
     * The class is static so Gson can create it without an enclosing FairyModel instance.
     */
    public static class UinfoBean {
        /** "1" for a VIP. */
        private String is_vip;
        private String icon;

        public String getIs_vip() {
            return is_vip;
        }

        public void setIs_vip(String is_vip) {
            this.is_vip = is_vip;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**
     * Holds three strings set as received; nothing here checks the route or loads the icon.
     */
    public static class JlarrBean {
        private String icon;
        private String txt;
        private String route;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getTxt() {
            return txt;
        }

        public void setTxt(String txt) {
            this.txt = txt;
        }

        public String getRoute() {
            return route;
        }

        public void setRoute(String route) {
            this.route = route;
        }
    }
}
