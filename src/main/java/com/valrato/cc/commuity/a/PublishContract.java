package com.valrato.cc.commuity.a;

/** The publish page and what its presenter reports to it. */
public interface PublishContract {

    interface PublishViewCallback {
        /**
         * Outcome of a publish attempt, with the presenter's message text.
         */
        void onPublishSuccess(String resultMessage);

        void onpublishFailed(String errorMessage);
    }
}
