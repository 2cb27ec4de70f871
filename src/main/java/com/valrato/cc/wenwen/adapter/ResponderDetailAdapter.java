/*
 * Binds each answer to item_responder_detail. The name is marked as the asker's when the answer's
 * author id matches authorId, the text prefers post_txt, and the play button appears only when
 * there is an audio url. Each model's playing flag drives the button label, so every click changes
 * flags and rebinds the whole list. Playback itself is started through the screen's playAudio, and
 * its outcomes are reported back through playStop.
 */
package com.valrato.cc.wenwen.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valrato.cc.cecehelper.AudioPlayer;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.ResponseModel;
import com.valrato.cc.wenwen.activity.ResponderDetailActivity;
import com.valrato.cc5.R;

import java.util.List;

/**
 * The answers of a question under its header: answerer, text, and the voice answer with a play /
 * stop button. Playing goes through the screen (which may first ask for a rating); an answer
 * played to its end is reported with state 0, one stopped by the user with state 1.
 */
public class ResponderDetailAdapter extends BaseQuickAdapter<ResponseModel, BaseViewHolder> {

    private final ResponderDetailActivity activity;
    /**
     * Compared with each item's getAuthord; until setAuthorId is called it is null, and
     * TextUtils.equals then matches only items whose id is also null.
     */
    private String authorId;

    public ResponderDetailAdapter(ResponderDetailActivity activity, List<ResponseModel> data) {
        super(R.layout.item_responder_detail, data);
        this.activity = activity;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /**
     * Replaces the adapter's list reference; the click handlers look items up in whatever list is
     * current when clicked.
     */
    public void setNewData(List<ResponseModel> list) {
        data = list;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ResponseModel item) {
        // Falls back to getText when post_txt is null or empty.
        String text = TextUtils.isEmpty(item.getPost_txt()) ? item.getText() : item.getPost_txt();
        String name = item.getName();
        if (TextUtils.equals(authorId, item.getAuthord())) {
            name = name + "（提问者）";
        }
        helper.setText(R.id.tv_responder_detail_name, name);
        helper.setText(R.id.tv_responder_detail_text, text);
        ImageLoader.showImage(helper.<android.widget.ImageView>getView(R.id.iv_responder_detail_icon), item.getIcon());
        View play = helper.getView(R.id.tv_responder_detail_play);
        play.setVisibility(TextUtils.isEmpty(item.getAudioUrl()) ? View.GONE : View.VISIBLE);
        helper.setText(R.id.tv_responder_detail_play, item.isPlaying() ? "停止" : "播放 " + item.getAudioTime() + "\"");
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at click time, so the index reflects the list at that moment; it is -1
                // if the item is no longer in it.
                final int position = data.indexOf(item);
                if (item.isPlaying()) {
                    AudioPlayer.getInstance().stopPlay();
                    item.setPlaying(false);
                    notifyDataSetChanged();
                    activity.playStop(position, 1, item.getAudioUrl());
                    return;
                }
                // All flags are cleared first, so at most one row shows the stop label once the
                // new item is marked.
                for (ResponseModel other : data) {
                    other.setPlaying(false);
                }
                boolean started = activity.playAudio(position, item.isDetailPage(), 0, new AudioPlayer.PlayCompletionListener() {
                    @Override
                    public void playCompletion() {
                        // The completion callback reports the position captured at click time.
                        item.setPlaying(false);
                        notifyDataSetChanged();
                        activity.playStop(position, 0, item.getAudioUrl());
                    }
                }, null);
                // Marked as playing only if playAudio reports that playback started.
                item.setPlaying(started);
                notifyDataSetChanged();
            }
        });
    }
}
