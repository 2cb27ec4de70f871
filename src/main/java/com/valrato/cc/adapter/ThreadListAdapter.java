package com.valrato.cc.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.valrato.cc.model.ThreadModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The thread rows of a group list that keeps its threads in the local cache: a deleted thread
 * leaves the cache too, and the group's top threads are shown above the others.
 */
public class ThreadListAdapter extends ThreadAdapter {

    /**
     * May be null; deletes then leave the cache alone and only reach the base adapter.
     */
    private final DbUtils database;

    public ThreadListAdapter(Activity activity, DbUtils database, boolean openDetail, Fragment fragment, boolean showGroup) {
        super(activity, openDetail, fragment, showGroup);
        this.database = database;
    }

    /** The shown threads (the list itself, for the caller to update and hand back to setData). */
    public List<ThreadModel> getList() {
        return threads;
    }

    /** Puts the top threads first, replacing the top threads shown before. */
    public void addTopThreads(List<ThreadModel> topThreads) {
        // Old top threads are dropped by isTop(), and the others keep their order after the new
        // top threads, which go first in the order given.
        List<ThreadModel> rest = new ArrayList<>();
        for (ThreadModel thread : threads) {
            if (!thread.isTop()) {
                rest.add(thread);
            }
        }
        rest.addAll(0, topThreads);
        // Replaces the list object, so a list taken earlier from getList is no longer the one
        // shown.
        threads = rest;
        notifyDataSetChanged();
    }

    @Override
    public void deleteTheme(int position) {
        // The thread id is read before the base deleteTheme runs, since that call may change the
        // list and shift what the position points to. The cache row goes only for a valid position
        // with a database; the base call still runs in every case.
        if (position >= 0 && position < threads.size() && database != null) {
            try {
                database.delete(ThreadModel.class, WhereBuilder.b("threadId", "=", threads.get(position).getThreadId()));
            } catch (DbException e) {
                // A failed cache delete is only logged; the row still leaves the shown list below.
                e.printStackTrace();
            }
        }
        super.deleteTheme(position);
    }
}
