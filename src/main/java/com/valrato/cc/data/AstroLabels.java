package com.valrato.cc.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Short texts per sign, keyed by the sign code the chart engine writes into records ("Aries",
 * ...): labels is the sign's short name, the other three describe the sign as sun (the self),
 * moon (the feelings) and ascendant (the first impression).
 */
public class AstroLabels {

    /**
     * Public mutable maps, filled once when the class loads. A code not in AstroUtil.signCodes
     * gets null from get().
     */
    public static final Map<String, String> labels = new HashMap<>();
    public static final Map<String, String> sunLabels = new HashMap<>();
    public static final Map<String, String> moonLabels = new HashMap<>();
    public static final Map<String, String> ascendantLabels = new HashMap<>();

    private static final String[] SHORT_NAMES = {"白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎",
            "射手", "摩羯", "水瓶", "双鱼"};
    private static final String[] SUN = {"热情冲劲", "踏实稳重", "机智多变", "温柔顾家", "自信大方", "细致完美",
            "优雅公正", "深沉执着", "乐观自由", "务实上进", "独立创新", "浪漫感性"};
    private static final String[] MOON = {"情绪直接", "需要安全感", "心思灵活", "敏感恋家", "渴望被重视", "内心挑剔",
            "追求和谐", "爱恨分明", "向往自由", "情感内敛", "理性疏离", "多愁善感"};
    private static final String[] ASCENDANT = {"直率果断", "温和可靠", "健谈活泼", "亲切体贴", "气场十足", "干净利落",
            "亲和有礼", "神秘冷静", "开朗幽默", "成熟稳重", "特立独行", "温柔梦幻"};

    static {
        // The four arrays must follow the sign order of AstroUtil.signCodes (Aries first) and have
        // at least as many entries; index i ties them together.
        for (int i = 0; i < AstroUtil.signCodes.length; i++) {
            String code = AstroUtil.signCodes[i];
            labels.put(code, SHORT_NAMES[i]);
            sunLabels.put(code, SUN[i]);
            moonLabels.put(code, MOON[i]);
            ascendantLabels.put(code, ASCENDANT[i]);
        }
    }
}
