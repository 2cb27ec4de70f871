/*
 * Loads one lesson for the player screen. The loading indicator is shown before the request, and
 * the lesson is handed over on success. Every failure goes through close, which shows the message,
 * dismisses the loading and finishes the view: an unusable reply, a request failure, or a login
 * check.
 */
package com.valrato.cc.mvp.lesson;

import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseApplication;
import com.valrato.cc.model.Lesson;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Loads a lesson (getLesson) for the player screen; a lesson that cannot be loaded closes it.
 */
public class LessonPresenter extends BasePresenter<LessonContract.View> implements LessonContract.Presenter {

    public LessonPresenter(LessonContract.View view) {
        attachView(view);
    }

    @Override
    public void getLesson(String lessonId) {
        // The view is asked to show loading only when it is attached; the request is sent either
        // way.
        if (getView() != null) {
            getView().showLoading();
        }
        ApiClient.getInstance().getLesson(lessonId, new ApiCallback() {
            @Override
            public void success(JSONObject response) {
                LessonContract.View view = getView();
                if (view == null) {
                    return;
                }
                // A reply without a "lesson" object, or one that cannot be parsed, closes the
                // screen with the server's message.
                JSONObject lessonJson = response.optJSONObject("lesson");
                Lesson lesson = lessonJson == null ? null : JsonUtils.fromJson(lessonJson.toString(), Lesson.class);
                if (lesson == null) {
                    close(response.optString("message"));
                } else {
                    view.setLesson(lesson);
                }
            }

            @Override
            public void fail(String message) {
                close(message);
            }

            @Override
            public void check(String message) {
                // A login check closes the screen with a log-in prompt instead of the server's
                // message.
                close("请先登录");
            }
        });
    }

    /**
     * Does nothing when the view is gone; otherwise it shows the message, dismisses the loading
     * and closes the screen, in that order.
     */
    private void close(String message) {
        LessonContract.View view = getView();
        if (view == null) {
            return;
        }
        // Uses the application context, which stays valid while the screen finishes.
        ToastUtil.show(BaseApplication.appContext, message);
        view.dismissLoading();
        view.finishView();
    }
}
