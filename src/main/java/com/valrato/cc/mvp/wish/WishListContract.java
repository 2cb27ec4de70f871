package com.valrato.cc.mvp.wish;

import com.valrato.cc.model.WishesListModel;

import java.util.List;

/**
 * The wish lists: newest wishes and most-blessed wishes, page by page.
 */
public interface WishListContract {

    /**
     * The page asked for is passed back with its list, so the screen can tell the first page from
     * later ones.
     */
    interface View {
        void setTopList(List<WishesListModel> list, int page);

        void setLatestList(List<WishesListModel> list, int page);

        void refreshFail();
    }

    interface Presenter {
        void setTopList(int page);

        void setLatestList(int page);
    }
}
