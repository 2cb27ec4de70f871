package com.valrato.cc.mvp.usersign;

import com.valrato.cc.model.UserSignRecord;

import java.util.List;

/**
 * 签到战果: the list of the user's past sign-in results.
 */
public interface UserSignRecordContract {

    interface View {
        void setRecord(List<UserSignRecord> list);

        void showLoading();

        void dismissLoading();
    }

    interface Presenter {
        void getRecord();
    }
}
