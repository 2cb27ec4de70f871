package com.valrato.cc.activity.astro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.valrato.cc.model.DecryptFriend;
import com.valrato.cc5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Friend-circle decoding: the friends who sent their birth data via WeChat, ranked by their match with the user. */
@RunWith(RobolectricTestRunner.class)
public class DecryptFriendCircleActivityTest {
    private AstroServer astro;

    @Before
    public void setUp() throws Exception {
        astro = new AstroServer();
    }

    @After
    public void tearDown() {
        astro.stop();
    }

    @Test
    public void ranksWeixinFriendsByMatch() throws Exception {
        astro.record("我", "00self", 1990, 5, 20, 8);
        astro.record("微信小红", "05friend", 1991, 9, 2, 10);
        astro.record("微信小蓝", "05friend", 1988, 1, 15, 22);
        astro.record("同事", "08colleague", 1985, 7, 7, 7);

        final DecryptFriendCircleActivity activity = Robolectric.buildActivity(DecryptFriendCircleActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_decrypt_score);
        AstroServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 2;
            }
        });
        DecryptFriend first = (DecryptFriend) list.getAdapter().getItem(1);
        DecryptFriend second = (DecryptFriend) list.getAdapter().getItem(2);
        assertTrue(first.getName().startsWith("微信") && second.getName().startsWith("微信"));
        assertTrue(Integer.parseInt(first.getScore()) >= Integer.parseInt(second.getScore()));
    }
}
