/*
 * Walks through a viewer's review of the host. The host's evaluation list opens the write screen,
 * where a like and a text are submitted. A second list screen, loaded from the server afterwards,
 * must show that one review.
 */
package com.valrato.cc.activity.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testing.MainLoop.waitFor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.valrato.cc.model.Evaluation;
import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Evaluating a host: the review is stored and shows in the host's list with its like. */
@RunWith(RobolectricTestRunner.class)
public class UserEvalListActivityTest {
    private LiveServer live;

    @Before
    public void setUp() throws Exception {
        live = new LiveServer();
        live.login(LiveServer.ME);
    }

    @After
    public void tearDown() {
        live.server.stop();
    }

    @Test
    public void evaluatesTheHost() throws Exception {
        // The same intent opens both list screens, so both show HOST's reviews.
        Intent list = new Intent().putExtra("userId", LiveServer.HOST);
        final UserEvalListActivity evals = Robolectric.buildActivity(UserEvalListActivity.class, list).setup().get();
        evals.findViewById(R.id.tv_user_evaluation).performClick();
        // peek waits without taking the intent; getNextStartedActivity below then takes it to
        // build the write screen.
        waitFor(() -> shadowOf(evals).peekNextStartedActivity() != null);

        final UserEvaluationActivity write = Robolectric.buildActivity(UserEvaluationActivity.class,
                shadowOf(evals).getNextStartedActivity()).setup().get();
        write.findViewById(R.id.iv_user_like).performClick();
        ((EditText) write.findViewById(R.id.et_user_text)).setText("讲得很清楚");
        write.findViewById(R.id.bt_user_reply).performClick();
        // Waiting for the write screen to finish keeps the second list from loading before the
        // review is stored.
        waitFor(write::isFinishing);

        final UserEvalListActivity again = Robolectric.buildActivity(UserEvalListActivity.class, list).setup().get();
        final ListView rows = again.findViewById(R.id.lv_eval_list);
        // Header rows are subtracted from the count, so the first data row sits at index
        // getHeaderViewsCount.
        waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 1);
        Evaluation row = (Evaluation) rows.getAdapter().getItem(rows.getHeaderViewsCount());
        assertEquals("讲得很清楚", row.getUserText());
        assertEquals(true, row.isLike());
    }
}
