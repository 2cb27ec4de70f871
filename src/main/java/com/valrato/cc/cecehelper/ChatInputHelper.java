/*
 * Keeps one instance whose context is reset on every getInstance call, while hideKeyboard and
 * initChatEmoji act only on the views passed in. initChatEmoji splits the codes ee_1 to ee_76 into
 * GridView pages of seven columns and wraps them in a pager adapter. A tap inserts the bracketed
 * code, turned into its picture by SmileUtils, at the cursor.
 */
package com.valrato.cc.cecehelper;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.valrato.cc.adapter.ExpressionGridAdapter;
import com.valrato.cc.adapter.ExpressionPagerAdapter;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc.view.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input bar's helpers: hiding the soft keyboard and filling the emoji panel, whose
 * taps type the emoji's code ("[ee_5]", shown as its picture) into the input.
 */
public class ChatInputHelper {

    private static final int EMOJI_COUNT = 76;
    private static final int PER_PAGE = 21;

    private static ChatInputHelper instance;
    private Context context;

    public static ChatInputHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ChatInputHelper();
        }
        // The application context is stored so the shared instance does not keep a screen alive.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies the window token the keyboard is
            // hidden from.
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Pages of 21 emoji; the panel is built once per pager. */
    public void initChatEmoji(ViewPager pager, final EditText input) {
        // An adapter means the panel is already built; building again would replace its pages.
        if (pager.getAdapter() != null) {
            return;
        }
        List<View> pages = new ArrayList<>();
        // Pages start at 1, 22, 43 and 64, giving three full pages of 21 and a last page of 13 (64
        // to 76).
        for (int start = 1; start <= EMOJI_COUNT; start += PER_PAGE) {
            List<String> names = new ArrayList<>();
            for (int i = start; i < start + PER_PAGE && i <= EMOJI_COUNT; i++) {
                names.add("ee_" + i);
            }
            final ExpressionGridAdapter adapter = new ExpressionGridAdapter(pager.getContext(), 1, names);
            GridView grid = new ExpandGridView(pager.getContext());
            // Seven columns give three rows on each full page.
            grid.setNumColumns(7);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String code = "[" + adapter.getItem(position) + "]";
                    // getSelectionStart is -1 when the field has no cursor; the emoji then goes to
                    // the start.
                    int at = Math.max(input.getSelectionStart(), 0);
                    input.getText().insert(at, SmileUtils.getSmiledText(input.getContext(), code));
                }
            });
            pages.add(grid);
        }
        pager.setAdapter(new ExpressionPagerAdapter(pages));
    }
}
