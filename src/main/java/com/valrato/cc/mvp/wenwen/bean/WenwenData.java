/*
 * Holds the ask home page reply, which Gson fills by field name, so renaming a field breaks the
 * mapping of its JSON key. Only getNotice guards against a missing value. The other list and map
 * getters return null when the reply leaves them out, and freeAskNum is then 0.
 */
package com.valrato.cc.mvp.wenwen.bean;

import java.util.List;
import java.util.Map;

/**
 * The ask home page (问问): free ask tickets, the notice line, banners, quick-ask texts for dice and
 * tarot, free asks, "how to ask" lessons and the community of each ask type.
 */
public class WenwenData {

    private int freeAskNum;
    private Notice notice;
    private List<Banner> banner;
    private List<String> dice;
    private List<String> tarot;
    private List<String> tarot2;
    private List<NoChargeAsk> freeAsk;
    private List<HowToAsk> courseList;
    /**
     * Keyed by ask type; each value is the community for that type.
     */
    private Map<String, Community> explainMap;

    public int getFreeAskNum() {
        return freeAskNum;
    }

    public Notice getNotice() {
        // A missing notice gives a fresh Notice with status "0", so callers need no null check.
        // The fresh object is not stored, so each such call makes a new one.
        return notice == null ? new Notice() : notice;
    }

    public List<Banner> getBanner() {
        return banner;
    }

    public List<String> getDice() {
        return dice;
    }

    public List<String> getTarot() {
        return tarot;
    }

    public List<String> getTarot2() {
        return tarot2;
    }

    public List<NoChargeAsk> getFreeAsk() {
        return freeAsk;
    }

    public List<HowToAsk> getCourseList() {
        return courseList;
    }

    public Map<String, Community> getExplainMap() {
        return explainMap;
    }

    /** status "0" hidden, "1" a reply was received, "2" none yet; msg the line shown. */
    public static class Notice {
        /**
         * Gson keeps this initial "0" when the reply has no status key, because the class has a
         * no-argument constructor.
         */
        private String status = "0";
        private String msg;

        public String getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class Banner {
        /**
         * The JSON key must be spelled iamgeUrl for Gson to fill this field.
         */
        private String iamgeUrl;
        private String jumpUrl;

        public String getIamgeUrl() {
            return iamgeUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }
    }

    /** A free ask: a web page (url) or a mini program (applet). */
    public static class NoChargeAsk {
        private String txt;
        private String imageUrl;
        private String url;
        /**
         * url and applet are read separately; nothing here ensures that only one of them is set.
         */
        private String applet;

        public String getTxt() {
            return txt;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getApplet() {
            return applet;
        }
    }

    public static class HowToAsk {
        private String text;
        private String url;

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Community {
        private String id;
        private String name;
        private String description;
        private String notice;
        /**
         * 0 when the reply leaves it out.
         */
        private int minScore;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getNotice() {
            return notice;
        }

        public int getMinScore() {
            return minScore;
        }
    }
}
