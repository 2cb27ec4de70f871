/*
 * Turns HTML into styled text whose web links open through PageRouter, and supplies a movement
 * method that maps taps on a TextView to character offsets so clickable spans fire. getAutoline
 * parses the HTML and lets Linkify mark web URLs. It then swaps every URLSpan for a LinkSpan that
 * is drawn underlined in a fixed color and sends clicks through the given Context. Taps only reach
 * those spans if the TextView uses the shared instance from getInstance. onTouchEvent then asks
 * getTouchOffset where the finger landed, correcting for padding, scroll, leading margins and
 * absolute text sizes.
 */
package com.valrato.cc.utils;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc5.R;

/**
 * 处理富文本中的本app的链接.
 */

public class EnhancedLinkMovementMethod extends ArrowKeyMovementMethod {

    /**
     * Created on the first getInstance call and shared by every TextView that uses it; it keeps no
     * per-view fields.
     */
    private static EnhancedLinkMovementMethod instance;


    public static MovementMethod getInstance() {
        if (instance == null) instance = new EnhancedLinkMovementMethod();

        return instance;
    }


    public static Spannable getAutoline(String content, final Context context) {
        Spanned spanned = Html.fromHtml(content);
        Spannable sp = new SpannableString(spanned);

        Linkify.addLinks(sp, Linkify.WEB_URLS);//这句将内容中包含的url变成URLSpan

        final int len = sp.length();
        URLSpan[] urls = sp.getSpans(0, len, URLSpan.class);


        // The span array is taken before the loop, so removing spans while iterating is harmless.
        // Start and end are read before removeSpan because a removed span no longer has a
        // position.
        for (URLSpan u : urls) {
            sp.setSpan(new LinkSpan(u.getURL(), context), sp.getSpanStart(u), sp.getSpanEnd(u), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.removeSpan(u);
        }

        return sp;
    }

    /**
     * On DOWN the span's text is selected and on UP its onClick runs, and both consume the event.
     * Any other action, or a touch with no span at its offset, goes to ArrowKeyMovementMethod.
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int offset = getTouchOffset(widget, event);

            if (offset != -1) {
                ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);

                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(links[0]),
                                buffer.getSpanEnd(links[0]));
                    }

                    return true;
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Returns the character boundary nearest the touch on the touched line. It returns -1 when the
     * touch lies outside the line's bounds, the line is empty, or the touch is past the last
     * character.
     */
    private int getTouchOffset(TextView widget, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates; e.g. x=120 with 20px left padding and
        // scrollX 30 becomes 130.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();

        int line = layout.getLineForVertical(y);

        // tmpRect is static and shared by all callers, hence the lock around filling and testing
        // it.
        synchronized (tmpRect) {
            layout.getLineBounds(line, tmpRect);

            if (!tmpRect.contains(x, y)) {
                return -1;
            }
        }

        Spanned buffer = (Spanned) widget.getText();
        int start = layout.getLineStart(line);
        int end = layout.getLineEnd(line);
        int len = end - start;

        if (len == 0) return -1;

        // Taking the line alone makes span positions and the widths array start at 0 for its first
        // character.
        buffer = (Spanned) buffer.subSequence(start, end);

        LeadingMarginSpan[] margins = buffer.getSpans(0, len, LeadingMarginSpan.class);

        int lineMargin = 0;

        if (margins != null) {
            for (LeadingMarginSpan margin : margins) {
                // The first-line margin of every margin span is added, whichever line was touched,
                // and the sum is taken off x.
                lineMargin += margin.getLeadingMargin(true);
            }
        }

        int totalMargin = lineMargin;
        x -= totalMargin;
        float[] widths = new float[len];

        widget.getPaint().getTextWidths(buffer, 0, len, widths);

        float widthSoFar = 0;
        final float defaultSize = widget.getTextSize();


        // Widths are measured at the view's default size, so characters under an AbsoluteSizeSpan
        // are scaled by span size over default; e.g. default 40, span 60 turns width 20 into 30.
        AbsoluteSizeSpan[] sizeSpans = buffer.getSpans(0, len, AbsoluteSizeSpan.class);

        if (sizeSpans != null) {

            for (AbsoluteSizeSpan span : sizeSpans) {

                int st = buffer.getSpanStart(span);
                int e = buffer.getSpanEnd(span);

                float textSize = span.getSize();
                float scale = textSize / defaultSize;

                st = Math.max(0, st);
                e = Math.min(len, e);

                for (int k = st; k < e; k++) {
                    widths[k] *= scale;
                }
            }
        }

        // Finds the first character whose right edge reaches x and returns its nearer edge. With
        // widths 10 and 10, x=13 gives 3 against 7, so start+1; x=18 gives 8 against 2, so
        // start+2.
        for (int i = 0; i < len; i++) {
            final float pwidth = widths[i];
            final float width = pwidth;
            final float nextWidth = widthSoFar + width;

            if (nextWidth >= x) {
                if ((x - widthSoFar) < (nextWidth - x))
                    return start + i;
                else
                    return start + i + 1;
            }

            widthSoFar = nextWidth;
        }

        return -1;
    }

    private static final Rect tmpRect = new Rect();

    /**
     * A URLSpan whose click calls PageRouter.go with the stored Context and an empty third
     * argument; a null URL is ignored.
     */
    private static class LinkSpan extends URLSpan {

        private final Context context;

        private LinkSpan(String url, Context context) {
            super(url);
            this.context = context;

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            ds.setColor(context.getResources().getColor(R.color.blue1_new_cece));
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            String url = getURL();
            if (url != null)
                PageRouter.go(context, url, "");
        }
    }
}
