package com.valrato.cc.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.TarotHelper;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TarotView extends LinearLayout implements View.OnClickListener {

    private TextView cardOldView;
    private TextView cardNowView, card1View, card2View, card3View, cardTomorrowView;
    /**
     * Filled only when the type is TYPE_TAROT_THREE; indexes 0 to 2 match card1 to card3 and are
     * what onCardSelected posts.
     */
    private List<TarotModel> tarotList;
    private RelativeLayout tarotLayout;
    /**
     * Filled only for TYPE_TAROT_SINGLE, and posted whichever card is clicked.
     */
    private TarotModel singleTarot;
    /**
     * Type read from the last JSON that parsed; it keeps its earlier value when parsing fails and
     * decides whether clicks use tarotList or singleTarot.
     */
    private String dataType;
    /**
     * Called after the last fade of setDataUrlWithAnimation finishes; null means no callback.
     */
    private AnimEndListener animEndListener;
    public interface AnimEndListener{
        void animEnd();
    }
    public void setOnTarotAnimEnd(AnimEndListener animEndListener){
        this.animEndListener =animEndListener;
    }
    public TarotView(Context context) {
        super(context);
    }

    public TarotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Indexes 1 and 0 are read with defaults 0 and 1, so a view with neither attribute set
        // uses the common layout and accepts card clicks.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TarotView);
        int showType = array.getInt(1, 0);//tarot类型
        int showClick = array.getInt(0, 1);//是否支持点击卡片
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (showType == 0) {//common
            inflater.inflate(R.layout.tarot_view, this);
        } else if (showType == 1) {//ask
            inflater.inflate(R.layout.tarot_ask_view, this);
        }
        // These views are kept in fields and used by every public method, so each layout is
        // expected to provide all seven ids.
        card1View = (TextView) findViewById(R.id.tv_card_1);
        card2View = (TextView) findViewById(R.id.tv_card_2);
        card3View = (TextView) findViewById(R.id.tv_card_3);
        cardOldView = (TextView) findViewById(R.id.tv_card_old);
        cardNowView = (TextView) findViewById(R.id.tv_card_now);
        cardTomorrowView = (TextView) findViewById(R.id.tv_card_tomorrow);
        tarotLayout = (RelativeLayout) findViewById(R.id.rl_tarot);
        Log.d("nnnnnn", "TarotView: --"+showClick);
        // Only the three card views get listeners; the label views never react to clicks.
        if (showClick == 1) {
            bindCardClicks();
        }
    }

    private void bindCardClicks() {
        card1View.setOnClickListener(this);
        card2View.setOnClickListener(this);
        card3View.setOnClickListener(this);
    }

    /**
     * Changes only the container background and the three label colours; card text and backgrounds
     * stay as setDataUrl left them.
     */
    public void setTarotBg() {
        tarotLayout.setBackgroundResource(R.drawable.lesson_dice_tarot_bg);
        cardOldView.setTextColor(getResources().getColor(R.color.white));
        cardNowView.setTextColor(getResources().getColor(R.color.white));
        cardTomorrowView.setTextColor(getResources().getColor(R.color.white));
    }

    public void setDataUrl(String dataStr) {
        LogUtil.d("tarot", "community: " + dataStr);
        // replaceAll takes a regex, but this one has no special characters, so every occurrence of
        // the prefix is removed, not only a leading one.
        dataStr = dataStr.replaceAll("tarot://", "");
        try {
            // On JSONException nothing below runs: the views keep their previous state and the
            // stack trace is printed.
            JSONObject json = new JSONObject(dataStr);
            // A type matching neither constant still replaces dataType but leaves every view
            // unchanged.
            dataType = json.optString("type");
            if (TextUtils.equals(dataType, TarotHelper.TYPE_TAROT_THREE)) {
                // The helper receives the whole stripped string and must return at least three
                // cards, since indexes 0 to 2 are read below.
                tarotList = TarotHelper.getInstance().getTarotList(dataStr);
                card1View.setVisibility(VISIBLE);
                card2View.setVisibility(VISIBLE);
                card3View.setVisibility(VISIBLE);
                cardOldView.setVisibility(VISIBLE);
                cardNowView.setVisibility(VISIBLE);
                cardTomorrowView.setVisibility(VISIBLE);
                card1View.setText(tarotList.get(0).getShortName());
                card2View.setText(tarotList.get(1).getShortName());
                card3View.setText(tarotList.get(2).getShortName());
                cardOldView.setVisibility(VISIBLE);
                cardNowView.setVisibility(VISIBLE);
                cardTomorrowView.setVisibility(VISIBLE);
                // A getRotate() of 0 gives taluo_zhengwei and any other value gives taluo_niwei;
                // the same rule repeats for each card.
                if(tarotList.get(0).getRotate()==0){
                    card1View.setBackgroundResource(R.drawable.taluo_zhengwei);
                }else{
                    card1View.setBackgroundResource(R.drawable.taluo_niwei);
                }
                if(tarotList.get(1).getRotate()==0){
                    card2View.setBackgroundResource(R.drawable.taluo_zhengwei);
                }else{
                    card2View.setBackgroundResource(R.drawable.taluo_niwei);
                }
                if(tarotList.get(2).getRotate()==0){
                    card3View.setBackgroundResource(R.drawable.taluo_zhengwei);
                }else{
                    card3View.setBackgroundResource(R.drawable.taluo_niwei);
                }
            } else if (TextUtils.equals(dataType, TarotHelper.TYPE_TAROT_SINGLE)) {
                // Single mode reuses the middle card view; the side cards and all three labels are
                // set to GONE, so they take no space.
                singleTarot = TarotHelper.getInstance().getTarotSingle(dataStr);
                card2View.setVisibility(VISIBLE);
                card1View.setVisibility(GONE);
                card2View.setText(singleTarot.getShortName());
                card3View.setVisibility(GONE);
                cardOldView.setVisibility(GONE);
                cardNowView.setVisibility(GONE);
                cardTomorrowView.setVisibility(GONE);
                if(singleTarot.getRotate()==0){
                    card2View.setBackgroundResource(R.drawable.taluo_zhengwei);
                }else{
                    card2View.setBackgroundResource(R.drawable.taluo_niwei);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets card text and backgrounds through setDataUrl, hides every view, then fades cards in one
     * at a time. In three mode card1 fades in with the old label, then card2 with the now label,
     * then card3 with the tomorrow label, each step started from the previous step's
     * onAnimationEnd; in single mode only card2 fades in. Each step passes 1000 and alpha 0f to 1f
     * to AnimUtil.startSimpleAlpha, and animEndListener fires after the last step.
     */
    public void setDataUrlWithAnimation(String dataStr) {
        setDataUrl(dataStr);
        card1View.setVisibility(GONE);
        // card2 is INVISIBLE rather than GONE, so it keeps its place in the layout while card1
        // fades in; this INVISIBLE state is also what the later checks test for.
        card2View.setVisibility(INVISIBLE);
        card3View.setVisibility(GONE);
        cardNowView.setVisibility(GONE);
        cardOldView.setVisibility(GONE);
        cardTomorrowView.setVisibility(GONE);
        if (TextUtils.equals(dataType, TarotHelper.TYPE_TAROT_THREE)) {
            if (card1View.getVisibility() == GONE) {//判断是否已经执行了动画
                AnimUtil.startSimpleAlpha(card1View, 1000, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Each label becomes visible together with its card at the start of the
                        // card's fade, not after it.
                        card1View.setVisibility(VISIBLE);
                        cardOldView.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Each next step runs only if its card is still in the hidden state set
                        // above; for example, calling reset during card1's fade sets card2 to GONE
                        // and stops the chain before card2.
                        if (card2View.getVisibility() == INVISIBLE) {
                            AnimUtil.startSimpleAlpha(card2View, 1000, new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    card2View.setVisibility(VISIBLE);
                                    cardNowView.setVisibility(VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (card3View.getVisibility() == GONE) {
                                        AnimUtil.startSimpleAlpha(card3View, 1000, new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                card3View.setVisibility(VISIBLE);
                                                cardTomorrowView.setVisibility(VISIBLE);
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // Reached only after all three fades; the listener
                                                // is read at this point, so one set during the
                                                // animation is still called.
                                                if (animEndListener!=null){
                                                    animEndListener.animEnd();
                                                }
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {

                                            }
                                        }, new float[]{0f, 1f});
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }, new float[]{0f, 1f});
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }, new float[]{0f, 1f});
            }
        } else if (TextUtils.equals(dataType, TarotHelper.TYPE_TAROT_SINGLE)) {
            if (card2View.getVisibility() == INVISIBLE) {//判断是否已经执行了动画
                AnimUtil.startSimpleAlpha(card2View, 1000, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        card2View.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // In single mode the callback follows the single card2 fade.
                        if (animEndListener!=null){
                            animEndListener.animEnd();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }, new float[]{0f, 1f});
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The card ids map to positions 0, 1 and 2; any other view falls through with no action.
        switch (v.getId()) {
            case R.id.tv_card_1: {
                onCardSelected(0);
                break;
            }
            case R.id.tv_card_2: {
                onCardSelected(1);
                break;
            }
            case R.id.tv_card_3: {
                onCardSelected(2);
                break;
            }
        }
    }

    /**
     * Hides all six views, with card2 as GONE; a later setDataUrl or setDataUrlWithAnimation shows
     * them again.
     */
    public void reset() {
        card1View.setVisibility(GONE);
        card2View.setVisibility(GONE);
        card3View.setVisibility(GONE);
        cardNowView.setVisibility(GONE);
        cardOldView.setVisibility(GONE);
        cardTomorrowView.setVisibility(GONE);
    }

    /**
     * In single mode the position is ignored and singleTarot is posted for any card; when dataType
     * matches neither type, nothing is posted.
     */
    private void onCardSelected(int position) {
        if (TextUtils.equals(dataType, TarotHelper.TYPE_TAROT_SINGLE))
            EventBusHelper.eventBusPost(singleTarot);
        else if (TextUtils.equals(dataType, TarotHelper.TYPE_TAROT_THREE)) {
            EventBusHelper.eventBusPost(tarotList.get(position));
        }
    }

}
