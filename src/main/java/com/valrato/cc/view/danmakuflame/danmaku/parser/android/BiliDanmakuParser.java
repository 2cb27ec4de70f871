/*
 * Pulls each d element out of the loaded text with a regex and turns it into a right-to-left
 * comment, kept sorted by time.
 */
package com.valrato.cc.view.danmakuflame.danmaku.parser.android;


import com.valrato.cc.view.danmakuflame.danmaku.model.BaseDanmaku;
import com.valrato.cc.view.danmakuflame.danmaku.model.IDanmakus;
import com.valrato.cc.view.danmakuflame.danmaku.model.android.Danmakus;
import com.valrato.cc.view.danmakuflame.danmaku.parser.BaseDanmakuParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads Bilibili-style comments: each &lt;d p="time(s),type,size,color,..."&gt;text&lt;/d&gt;
 * becomes a comment. Other text (or none) gives no comments.
 */
public class BiliDanmakuParser extends BaseDanmakuParser {

    /**
     * The p attribute must come directly after d, and the text must contain no '<'.
     */
    private static final Pattern ITEM = Pattern.compile("<d\\s+p=\"([^\"]*)\"\\s*>([^<]*)</d>");

    @Override
    protected IDanmakus parse() {
        Danmakus result = new Danmakus();
        if (dataSource == null) {
            return result;
        }
        Matcher m = ITEM.matcher(dataSource);
        while (m.find()) {
            String[] p = m.group(1).split(",");
            // Items with fewer than four fields are skipped; the second field is not read, and
            // every item becomes a scrolling comment.
            if (p.length < 4) {
                continue;
            }
            try {
                BaseDanmaku danmaku = new BaseDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
                // Seconds to ms: "12.5" gives 12500.
                danmaku.time = (long) (Float.parseFloat(p[0]) * 1000);
                danmaku.textSize = Float.parseFloat(p[2]);
                // The colour is decimal RGB made opaque: 16777215 gives 0xFFFFFFFF, white.
                danmaku.textColor = (int) (Long.parseLong(p[3]) | 0xFF000000L);
                danmaku.text = m.group(2);
                result.addItem(danmaku);
            } catch (NumberFormatException ignored) {
                // a malformed item is skipped
            }
        }
        return result;
    }
}
