package com.valrato.cc.wenwen;

import com.valrato.cc.model.ResEvaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags a user may pick when rating an answer with 1-5 stars: praise for 4 and 5 stars,
 * complaints for 1 to 3; answers by the AI get their own tags. Each tag's point is star - 3.
 */
public class EvaluationProvider {

    private static final String[] GOOD = {"准", "很详细", "有启发", "声线迷人", "有帮助", "负责任"};
    private static final String[] BAD = {"不准", "太简单", "答非所问", "态度敷衍", "语速太快", "话没说完"};
    private static final String[] AI_GOOD = {"分析准确", "条理清楚", "很有启发", "回复及时"};
    private static final String[] AI_BAD = {"不准确", "太笼统", "答非所问", "看不懂"};

    public static List<ResEvaluation> getEvaluationList(int star) {
        // Only 4 and 5 stars get praise with type 1; any lower star, even 0 or below, gets
        // complaints with type 2.
        return build(star, star >= 4 ? GOOD : BAD, star >= 4 ? 1 : 2);
    }

    public static List<ResEvaluation> getAiEvaluationList(int star) {
        return build(star, star >= 4 ? AI_GOOD : AI_BAD, star >= 4 ? 1 : 2);
    }

    private static List<ResEvaluation> build(int star, String[] tags, int type) {
        List<ResEvaluation> list = new ArrayList<>();
        for (int i = 0; i < tags.length; i++) {
            ResEvaluation evaluation = new ResEvaluation();
            evaluation.setType(type);
            // Positions count from 1 in array order.
            evaluation.setPosition(i + 1);
            evaluation.setEvaluation(tags[i]);
            // The second text is the tag inside 「」 brackets.
            evaluation.setEvaluation2("「" + tags[i] + "」");
            evaluation.setStar(star);
            // For example, 5 stars gives 2, 1 star gives -2, and 3 stars gives 0 on complaint
            // tags.
            evaluation.setPoint(star - 3);
            list.add(evaluation);
        }
        return list;
    }
}
