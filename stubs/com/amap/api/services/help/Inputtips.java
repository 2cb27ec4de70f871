// Stand-in for Amap's Inputtips (not served by any registry): suggestions for a typed keyword from
// the stand-in PoiSearch's built-in places, delivered on the main thread with code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /**
     * Matches the built-in places on the calling thread, unlike Amap's online query, and always
     * reports code 1000, never an error code.
     */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (PoiItem item : PoiSearch.find(query.keyword, null, query.city)) {
            tips.add(new Tip(item.getPoiId(), item.getLatLonPoint(), item.getTitle(), item.getCityName(),
                    item.getSnippet(), item.getAdCode()));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, PoiSearch.SUCCESS);
                }
            }
        });
    }
}
