/*
 * Draws random tarot readings, stores each one as a JSON string behind a scheme prefix, and turns
 * such strings back into TarotModel objects or short Chinese text. draw builds the string, and
 * cards parses it back. deckCard maps each entry's id onto a row of the static card table through
 * the lazily filled deck list. The singleton's random generator and deck are shared by every call,
 * and every path that reads deck fills it first, so no call order is needed. The deckId argument
 * is only written into the reading; it never chooses the cards.
 */
package com.valrato.cc.cecehelper;

import com.valrato.cc.model.TarotModel;
import com.valrato.cc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Tarot readings. A reading is kept as a data URL
 * {@code tarot://{"type":"three"|"single","deck":"major","cards":[{"id":0,"rotate":0},...]}}:
 * three cards (past, present, future) or one; rotate 1 means the card lies reversed. The deck is the
 * 22 cards of the Major Arcana.
 */
public class TarotHelper {

    public static final String TYPE_THREE = "three";
    public static final String TYPE_SINGLE = "single";
    /**
     * TYPE_LIST and the TYPE_TAROT_ names are aliases that hold the same two strings as TYPE_THREE
     * and TYPE_SINGLE.
     */
    public static final String TYPE_LIST = TYPE_THREE;
    public static final String TYPE_TAROT_THREE = TYPE_THREE;
    public static final String TYPE_TAROT_SINGLE = TYPE_SINGLE;
    public static final String DEFAULT_TAROT_ID = "major";
    /** The deck readings are drawn from. */
    public static String CARDS = DEFAULT_TAROT_ID;

    /**
     * draw always writes this prefix, but cards also accepts bare JSON without it.
     */
    private static final String SCHEME = "tarot://";
    /**
     * Labels by position, used only by getTarotPostText and only for readings with more than one
     * card.
     */
    private static final String[] PLACES = {"过去", "现在", "未来"};

    // name, short name, keywords, star, element, description, upright, reversed (the id is the index)
    private static final String[][] MAJOR = {
            {"愚者 The Fool", "愚者", "开始、自由、冒险", "天王星", "风", "背着行囊走向悬崖边的年轻人，象征未知旅程的起点。", "新的开始，勇于冒险，保持好奇与天真。", "鲁莽冲动，考虑不周，逃避责任。"},
            {"魔术师 The Magician", "魔术师", "创造、意志、技能", "水星", "风", "手指天地的魔术师，桌上摆着四元素，象征把想法化为现实的能力。", "条件齐备，主动出击，能力得到发挥。", "能力被滥用，计划落空，缺乏自信。"},
            {"女祭司 The High Priestess", "女祭司", "直觉、潜意识、神秘", "月亮", "水", "坐在两柱之间的女祭司，守护着隐秘的知识。", "倾听直觉，静观其变，内在智慧。", "忽视内心，表面化，秘密被揭开。"},
            {"皇后 The Empress", "皇后", "丰饶、母性、美", "金星", "土", "坐在丰收田野中的皇后，象征孕育与滋养。", "丰收富足，感情滋润，创造力旺盛。", "过度依赖，停滞不前，付出失衡。"},
            {"皇帝 The Emperor", "皇帝", "权威、秩序、稳定", "白羊座", "火", "端坐石座的皇帝，象征规则与掌控。", "掌握局面，建立秩序，负起责任。", "专横固执，失去掌控，秩序崩坏。"},
            {"教皇 The Hierophant", "教皇", "传统、信仰、指引", "金牛座", "土", "为信众祝福的教皇，象征传统与教导。", "遵循传统，寻求指导，学习成长。", "打破陈规，教条束缚，意见不合。"},
            {"恋人 The Lovers", "恋人", "爱情、选择、结合", "双子座", "风", "天使祝福下的两人，象征结合与抉择。", "真诚相爱，和谐关系，做出重要选择。", "关系失衡，选择困难，诱惑动摇。"},
            {"战车 The Chariot", "战车", "胜利、意志、前进", "巨蟹座", "水", "驾驭黑白两兽的战士，象征以意志取得胜利。", "克服阻碍，坚定前进，取得胜利。", "方向迷失，冲动失控，进展受阻。"},
            {"力量 Strength", "力量", "勇气、耐心、柔韧", "狮子座", "火", "温柔抚狮的女子，象征以柔克刚。", "内在力量，耐心包容，战胜困难。", "信心不足，情绪失控，软弱退缩。"},
            {"隐士 The Hermit", "隐士", "内省、独处、寻找", "处女座", "土", "提灯独行的隐士，象征向内寻求真理。", "沉淀思考，独立探索，智慧引路。", "孤立封闭，逃避现实，固步自封。"},
            {"命运之轮 Wheel of Fortune", "命运之轮", "转变、机遇、循环", "木星", "火", "不停转动的巨轮，象征命运的起伏。", "时来运转，把握机遇，顺势而为。", "时运不济，变化失控，错失良机。"},
            {"正义 Justice", "正义", "公正、平衡、因果", "天秤座", "风", "手持天平与剑的正义女神，象征公平裁决。", "公平公正，理性判断，得其所应得。", "失衡偏颇，判断失误，逃避后果。"},
            {"倒吊人 The Hanged Man", "倒吊人", "牺牲、等待、换位", "海王星", "水", "倒挂在树上的人，象征换个角度看世界。", "暂停等待，换位思考，有所舍得。", "无谓牺牲，拖延停滞，固执己见。"},
            {"死神 Death", "死神", "结束、转变、新生", "天蝎座", "水", "骑白马的死神，象征旧事物的终结。", "旧的结束，新的开始，彻底转变。", "抗拒改变，停滞不前，难以放手。"},
            {"节制 Temperance", "节制", "调和、平衡、适度", "射手座", "火", "在两杯间倒水的天使，象征调和与节制。", "平衡协调，循序渐进，身心和谐。", "失衡过度，急于求成，关系不和。"},
            {"恶魔 The Devil", "恶魔", "欲望、束缚、诱惑", "摩羯座", "土", "锁住两人的恶魔，象征被欲望束缚。", "正视欲望，看清束缚，物质诱惑。", "挣脱束缚，摆脱依赖，重获自由。"},
            {"高塔 The Tower", "高塔", "突变、崩塌、觉醒", "火星", "火", "被雷电击中的高塔，象征突如其来的变故。", "突发变化，旧结构瓦解，猛然觉醒。", "灾难延后，内心动荡，勉强维持。"},
            {"星星 The Star", "星星", "希望、灵感、疗愈", "水瓶座", "风", "星空下倒水的少女，象征希望与疗愈。", "充满希望，灵感涌现，逐渐复原。", "失去信心，期望落空，悲观消沉。"},
            {"月亮 The Moon", "月亮", "不安、幻象、迷惑", "双鱼座", "水", "月下的狗与狼，象征潜意识中的不安。", "迷茫不安，真相未明，小心欺骗。", "迷雾消散，恐惧减退，真相浮现。"},
            {"太阳 The Sun", "太阳", "成功、快乐、活力", "太阳", "火", "阳光下骑马的孩子，象征喜悦与成功。", "阳光积极，成功顺利，幸福快乐。", "短暂低落，过于乐观，成功延迟。"},
            {"审判 Judgement", "审判", "复苏、召唤、反省", "冥王星", "火", "天使吹响号角，象征觉醒与重生。", "重获新生，回应召唤，总结反省。", "自我怀疑，拒绝改变，悔恨过去。"},
            {"世界 The World", "世界", "完成、圆满、整合", "土星", "土", "花环中起舞的人，象征旅程的圆满。", "圆满完成，达成目标，身心整合。", "功亏一篑，未竟之事，缺乏收尾。"},
    };

    private static TarotHelper instance;
    /**
     * One generator picks both the cards and, for each card, whether it lies reversed.
     */
    private final Random random = new Random();
    /**
     * Null until initData runs. After that it holds the MAJOR rows in table order, so a card's id
     * is its index here.
     */
    private List<String[]> deck;

    public static TarotHelper getInstance() {
        if (instance == null) instance = new TarotHelper();
        return instance;
    }

    /** Builds the deck (done on first use otherwise). */
    public void initData() {
        // Later calls return at once. The field is assigned only after the list is fully built.
        if (deck != null) return;
        List<String[]> cards = new ArrayList<>();
        for (String[] card : MAJOR) cards.add(card);
        deck = cards;
    }

    /** A new three-card reading drawn from the deck. */
    public String getTarotDataUrl(String deckId) {
        return draw(TYPE_THREE, deckId, 3);
    }

    /** A new one-card reading drawn from the deck. */
    public String getTarotSingleDataUrl(String deckId) {
        return draw(TYPE_SINGLE, deckId, 1);
    }

    /**
     * Draws count distinct cards without replacement. ids starts as 0 to 21, and each pick removes
     * its entry. count must not exceed deck.size(), because nextInt(0) throws; the callers pass 3
     * or 1.
     */
    private String draw(String type, String deckId, int count) {
        initData();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < deck.size(); i++) ids.add(i);
        JSONObject data = new JSONObject();
        try {
            JSONArray cards = new JSONArray();
            for (int i = 0; i < count; i++) {
                // nextInt gives an int, so remove(int index) is chosen and returns the stored id.
                // Example: with ids 0 to 21, nextInt(22) giving 5 removes id 5, and the next pick
                // chooses among the 21 that remain.
                int id = ids.remove(random.nextInt(ids.size()));
                // rotate is 0 (upright) or 1 (reversed), each with equal chance.
                cards.put(new JSONObject().put("id", id).put("rotate", random.nextInt(2)));
            }
            data.put("type", type).put("deck", deckId).put("cards", cards);
        } catch (JSONException e) {
            LogUtil.e("TarotHelper", "draw", e);
        }
        // Concatenation calls data.toString(), which gives the compact JSON text after the prefix.
        return SCHEME + data;
    }

    /** The cards of a reading, in order; empty when the data URL is not a reading. */
    public List<TarotModel> getTarotList(String dataUrl) {
        List<TarotModel> list = new ArrayList<>();
        // A null from cards (unparsable input or no "cards" array) ends the loop at once and gives
        // an empty list.
        JSONArray cards = cards(dataUrl);
        for (int i = 0; cards != null && i < cards.length(); i++) {
            TarotModel model = card(cards.optJSONObject(i));
            // Entries whose id is missing or out of range are dropped, so the list can be shorter
            // than the stored array.
            if (model != null) list.add(model);
        }
        return list;
    }

    /** The (first) card of a reading, null when there is none. */
    public TarotModel getTarotSingle(String dataUrl) {
        List<TarotModel> list = getTarotList(dataUrl);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The reading as text for a post, e.g. "过去：愚者（正位）  现在：...". */
    public String getTarotPostText(String dataUrl) {
        JSONArray cards = cards(dataUrl);
        // Input that is not a reading gives the empty string.
        if (cards == null) return "";
        StringBuilder sb = new StringBuilder();
        // Any array with more than one card is labelled, so a two-card array would get only the
        // first two place labels. The PLACES bound stops a longer array from running past three
        // labels.
        boolean three = cards.length() > 1;
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.optJSONObject(i);
            String[] card = deckCard(c);
            // Labels follow the array index i, so a skipped entry does not shift the labels of the
            // cards after it.
            if (card == null) continue;
            // The two-space separator goes only between cards, never before the first one.
            if (sb.length() > 0) sb.append("  ");
            if (three && i < PLACES.length) sb.append(PLACES[i]).append("：");
            // Uses the short name in column 1. A missing rotate reads as 0 (upright), and any
            // non-zero value means reversed. Example: {"id":0,"rotate":1} gives 愚者（逆位）.
            sb.append(card[1]).append(c.optInt("rotate") == 0 ? "（正位）" : "（逆位）");
        }
        return sb.toString();
    }

    /** The reading as one line for a live room chat, e.g. "塔罗：愚者（正位）". */
    public String getTarotRoomText(String dataUrl) {
        // For input that is not a reading, the result is the label alone.
        return "塔罗：" + getTarotPostText(dataUrl);
    }

    private JSONArray cards(String dataUrl) {
        if (dataUrl == null) return null;
        // Without the prefix, the whole string is parsed as JSON.
        String json = dataUrl.startsWith(SCHEME) ? dataUrl.substring(SCHEME.length()) : dataUrl;
        try {
            // optJSONArray gives null when "cards" is absent or is not an array.
            return new JSONObject(json).optJSONArray("cards");
        } catch (JSONException e) {
            LogUtil.d("TarotHelper", "not a reading: " + dataUrl);
            return null;
        }
    }

    private String[] deckCard(JSONObject c) {
        initData();
        if (c == null) return null;
        // A missing id gives -1, which fails the range check below.
        int id = c.optInt("id", -1);
        // Valid ids run from 0 to deck.size() - 1, which is 0 to 21 for the 22-row table.
        return id >= 0 && id < deck.size() ? deck.get(id) : null;
    }

    private TarotModel card(JSONObject c) {
        String[] card = deckCard(c);
        if (card == null) return null;
        TarotModel model = new TarotModel();
        // The id is stored as the decimal text of the int, e.g. 7 becomes "7".
        model.setId(String.valueOf(c.optInt("id")));
        model.setName(card[0]);
        model.setShortName(card[1]);
        model.setKeywords(card[2]);
        model.setStars(card[3]);
        model.setElement(card[4]);
        model.setDescription(card[5]);
        // Both meanings are always set, upright into front and reversed into back; the stored
        // rotate tells a view which one applies.
        model.setFront(card[6]);
        model.setBack(card[7]);
        model.setRotate(c.optInt("rotate"));
        return model;
    }
}
