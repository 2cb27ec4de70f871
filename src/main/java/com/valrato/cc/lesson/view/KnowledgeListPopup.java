/*
 * Builds in code a popup of two halves with equal height: a dimmed top area and a white list
 * backed by a LessonListAdapter, which the caller fills and highlights through getAdapter. Either
 * tap first tells the listener and then dismisses, so the listener runs while the popup is still
 * showing. showPopup anchors it to the bottom of the parent's window.
 */
package com.valrato.cc.lesson.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * The list of a course's lessons sliding over the classroom. A tap on the dimmed top part closes
 * it (onClickTopEvent); a tap on a lesson reports its position (onClickListEvent) and closes it.
 */
public class KnowledgeListPopup extends PopupWindow {

    public interface KnowledgeListListener {
        void onClickTopEvent();

        void onClickListEvent(int position);
    }

    private final LessonListAdapter adapter;
    private KnowledgeListListener listener;

    /** width / height as for a PopupWindow (-1: match the screen). */
    public KnowledgeListPopup(Activity activity, int width, int height) {
        super(width, height);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        View top = new View(activity);
        top.setBackgroundColor(Color.parseColor("#80000000"));
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickTopEvent();
                }
                // The popup closes even when no listener is set.
                dismiss();
            }
        });
        // Height 0 with weight 1, here and for the list, gives each part half of the popup's
        // height.
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new LessonListAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position is the row's index in the adapter's data, in the order given to
                    // setData.
                    listener.onClickListEvent(position);
                }
                dismiss();
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Transparent because the top view draws the dimming itself; focusable so the popup takes
        // focus.
        setFocusable(true);
    }

    public void setListener(KnowledgeListListener listener) {
        this.listener = listener;
    }

    public LessonListAdapter getAdapter() {
        return adapter;
    }

    public void showPopup(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
