package com.valrato.cc.mvp.web;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen as a link opens it. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** The emoji panel, opened and then closed with back, opens again on the emoji button. */
    @Test
    public void emojiPanelOpensAgainAfterBack() {
        // The intent is built by PageRouter from a web address, the same way a link opens the
        // page.
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                PageRouter.intentFor(RuntimeEnvironment.getApplication(), "https://example.org/news/1")).setup().get();
        View emoji = page.findViewById(R.id.iv_select_emo);
        View panel = page.findViewById(R.id.vp_posting_emoji);
        emoji.performClick();
        // the first back closes the comment input, the second the emoji panel
        page.onBackPressed();
        page.onBackPressed();
        // After two backs the panel must be GONE, and the next tap on the emoji button must show
        // it again.
        assertEquals(View.GONE, panel.getVisibility());
        emoji.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
