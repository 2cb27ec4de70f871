// Stand-in for the astrology chart engine's sign index table (not served by any registry): the
// place of a sign in the sign pickers (0 = 不限, 1 = Aries ... 12 = Pisces), by its English name
// ("Leo") or its Chinese name.
package shared.app.core.common.text.util;

import java.util.HashMap;
import java.util.Map;

public class AstroIndex {

    public static final Map<String, Integer> indexMap = new HashMap<>();

    private static final String[] SIGNS = {"Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo", "Libra",
            "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces"};
    private static final String[] SIGN_CN = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座",
            "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    static {
        for (int i = 0; i < 12; i++) {
            indexMap.put(SIGNS[i], i + 1);
            indexMap.put(SIGN_CN[i], i + 1);
        }
    }
}
