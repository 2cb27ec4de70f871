/*
 * Fetches page 1 of users who match the caller either by birthday or by sign combination, then
 * fills the find screen with a coloured count and up to three avatars. getExcessiveData reads the
 * "type" extra to choose the search and sets the title. It builds one ApiCallback that both
 * requests share, then calls findSameBirthday with the own record from ItemDbHelper or findByAstro
 * with the "star" extra. A reply's "birth" value is kept in birthday, which the view reads back
 * through getBirthday.
 */
package com.valrato.cc.mvp.find;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.FindUser;
import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc5.R;

import org.json.JSONObject;

import java.util.List;

/**
 * Asks for the first page of users with the same birthday (findSameBirthday) or the same signs
 * (findByAstro) and shows their number ("total") and the pictures of the first three.
 */
public class SameDayPresenter extends BasePresenter<SameDayContract.SameDayView> implements SameDayContract.Presenter {

    /**
     * Avatars are filled in this order from the first users of the reply, so the array length caps
     * the avatars at three.
     */
    private static final int[] ICON_IDS = {R.id.iv_find_user1, R.id.iv_find_user2, R.id.iv_find_user3};

    /**
     * Stays -1 until a reply carries "birth". In the birthday search a value of 1 picks the
     * same-year wording and any other value the same-month-and-day wording.
     */
    private int birthday = -1;

    public SameDayPresenter(SameDayContract.SameDayView view) {
        attachView(view);
    }

    @Override
    public void getExcessiveData(Intent intent) {
        // Any other type, including a missing extra, selects the sign search.
        final boolean byBirthday = "birthday".equals(intent.getStringExtra("type"));
        SameDayContract.SameDayView view = getView();
        view.setTitle(byBirthday ? "同年同月同日生" : "星座找人");
        ApiCallback callback = new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                // The view is read again here because the reply can arrive after it is gone.
                SameDayContract.SameDayView view = getView();
                if (view == null) {
                    return;
                }
                view.dismissLoad();
                // When the reply has no "birth", the previous value is kept.
                birthday = response.optInt("birth", birthday);
                List<FindUser> users = FindPeoplePresenterImpl.parseUsers(response.optJSONArray("list"));
                // The count is the server's total over all pages, falling back to the size of this
                // page: three users and no "total" give "3".
                String count = String.valueOf(response.optInt("total", users.size()));
                String what = !byBirthday ? "星座组合相同" : birthday == 1 ? "同年同月同日生" : "同月同日生";
                SpannableString text = new SpannableString("已为你找到" + count + "位与你" + what + "的人");
                // The prefix before the count is five characters long, so the span covers exactly
                // the digits: a count of "12" colours characters 5 and 6, with the end at 7
                // exclusive.
                text.setSpan(new ForegroundColorSpan(view.getRes().getColor(R.color.cece_theme_blue_color)),
                        5, 5 + count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setTvSearchText(text);
                // Stops at the shorter of the three slots and the user list; with two users, the
                // third image is not touched.
                for (int i = 0; i < ICON_IDS.length && i < users.size(); i++) {
                    view.loadImage(ICON_IDS[i], users.get(i).getIcon());
                }
                view.setAllViewVisible();
            }

            @Override
            public void fail(String message) {
                if (getView() != null) {
                    getView().dismissLoad();
                    getView().showMessage(message);
                }
            }

            @Override
            public void check(String message) {
                // A login check is shown as a failure with a log-in prompt.
                fail("请先登录");
            }
        };
        if (byBirthday) {
            Item3 self = ItemDbHelper.getSelfDoc();
            // Without an own record, no request is made and no loading is shown.
            if (self == null) {
                view.showMessage("请先添加自己的档案");
                return;
            }
            // The loading shown here is dismissed by either success or fail.
            view.showLoading();
            ApiClient.getInstance().findSameBirthday(self.year, self.month, self.day, 1, callback);
        } else {
            view.showLoading();
            ApiClient.getInstance().findByAstro(intent.getStringExtra("star"), 1, callback);
        }
    }

    @Override
    public int getBirthday() {
        return birthday;
    }
}
