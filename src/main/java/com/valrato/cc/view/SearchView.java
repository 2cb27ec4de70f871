/*
 * Builds a horizontal search bar in code: a single-line edit field that takes the spare width and
 * a text button after it. Tapping the button and pressing the keyboard's search action both go
 * through submit(), which hides the soft keyboard and passes the trimmed text to the listener if
 * one is set.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.listener.SearchTextListener;

/**
 * A search box: an edit field and a "搜索" button. The button or the keyboard's search key hands
 * the entered text to the SearchTextListener and hides the keyboard.
 */
public class SearchView extends LinearLayout {

    private final EditText editText;
    /**
     * May stay null; submit() then only hides the keyboard.
     */
    private SearchTextListener searchListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setHint("请输入昵称");
        // Makes the keyboard offer a search action, which the editor listener below catches.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Width 0 with weight 1 lets the field fill whatever the button leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView button = new TextView(context);
        button.setText("搜索");
        // Padding here is in raw pixels, not dp.
        button.setPadding(24, 0, 24, 0);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submit();
                    return true;
                }
                // Other actions return false so their default handling still runs.
                return false;
            }
        });
    }

    public void setSearchListener(SearchTextListener searchListener) {
        this.searchListener = searchListener;
    }

    private void submit() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (searchListener != null) {
            // The text is trimmed, so "  abc " gives "abc" and spaces alone give an empty string,
            // which still reaches the listener.
            searchListener.searchListener(editText.getText().toString().trim());
        }
    }
}
