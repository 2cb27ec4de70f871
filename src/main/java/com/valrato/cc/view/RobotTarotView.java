package com.valrato.cc.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.TarotHelper;
import com.valrato.cc.model.TarotModel;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc5.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotTarotView extends LinearLayout implements View.OnClickListener {

	private TextView card1View;
	private TextView card2View;
	private TextView card3View;
	private RelativeLayout tarotLayout;
	private TextView oldCardView;
	private TextView nowCardView;
	private TextView tomorrowCardView;
	/**
	 * Holds the "type" value of the last string that parsed as JSON; it stays null until then, so
	 * sendCardEvent posts nothing before data arrives.
	 */
	private String tarotType;
	/**
	 * Filled only for the list type; setDataUrl and sendCardEvent read indices 0 to 2, so the list
	 * needs at least three entries.
	 */
	private List<TarotModel> tarotList;
	private TarotModel singleTarot;
	/**
	 * Called once the last reveal animation started by setDataUrlWithAnimation ends; it may be
	 * null, and each call site checks for that.
	 */
	private AnimEndListener animEndListener;

	/**
	 * Only the attribute constructor inflates a layout and binds the child view fields; the other
	 * methods rely on those fields.
	 */
	public RobotTarotView(Context context) {
		super(context);
	}

	public void setOnTarotAnimEnd(AnimEndListener animEndListener) {
		this.animEndListener = animEndListener;
	}

	public RobotTarotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute index 1 picks the layout: 0 gives tarot_view, 1 gives tarot_view_robot, and
		// any other value inflates nothing, so the lookups below find no views. Index 0 defaults
		// to 1 and decides whether card taps are handled.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TarotView);
		int type = a.getInt(1, 0);
		int isInflater = a.getInt(0, 1);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (type == 0)
			inflater.inflate(R.layout.tarot_view, this);
		else if (type == 1)
			inflater.inflate(R.layout.tarot_view_robot, this);
		card1View = (TextView) findViewById(R.id.tv_card_1);
		card2View = (TextView) findViewById(R.id.tv_card_2);
		card3View = (TextView) findViewById(R.id.tv_card_3);
		oldCardView = (TextView) findViewById(R.id.tv_card_old);
		nowCardView = (TextView) findViewById(R.id.tv_card_now);
		tomorrowCardView = (TextView) findViewById(R.id.tv_card_tomorrow);
		tarotLayout = (RelativeLayout) findViewById(R.id.rl_tarot);
		Log.d("nnnnnn", "TarotView: --" + isInflater);
		// With index 0 set to anything other than 1 the cards get no click listener, so onClick
		// and sendCardEvent are never reached.
		if (isInflater == 1) {
			bindCardClicks();
		}
	}

	private void bindCardClicks() {
		card1View.setOnClickListener(this);
		card2View.setOnClickListener(this);
		card3View.setOnClickListener(this);
	}

	/**
	 * Needs a layout that contains rl_tarot; it replaces that layout's background and turns the
	 * three label views white.
	 */
	public void setTarotBg() {
		tarotLayout.setBackgroundResource(R.drawable.lesson_dice_tarot_bg);
		oldCardView.setTextColor(getResources().getColor(R.color.white));
		nowCardView.setTextColor(getResources().getColor(R.color.white));
		tomorrowCardView.setTextColor(getResources().getColor(R.color.white));
	}

	public void setDataUrl(String url) {
		LogUtil.d("tarot", "community: " + url);
		url = url.replaceAll("tarot://", "");
		try {
			JSONObject jsonObject = new JSONObject(url);
			tarotType = jsonObject.optString("type");
			// List type: all six views become visible and each card shows its model's short name.
			if (TextUtils.equals(tarotType, TarotHelper.TYPE_LIST)) {
				tarotList = TarotHelper.getInstance().getTarotList(url);
				card1View.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(card1View, View.VISIBLE);
				card2View.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(card2View, View.VISIBLE);
				card3View.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(card3View, View.VISIBLE);
				oldCardView.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(oldCardView, View.VISIBLE);
				nowCardView.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(nowCardView, View.VISIBLE);
				tomorrowCardView.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(tomorrowCardView, View.VISIBLE);
				card1View.setText(tarotList.get(0).getShortName());
				card2View.setText(tarotList.get(1).getShortName());
				card3View.setText(tarotList.get(2).getShortName());
				oldCardView.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(oldCardView, View.VISIBLE);
				nowCardView.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(nowCardView, View.VISIBLE);
				tomorrowCardView.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(tomorrowCardView, View.VISIBLE);
				// For each card, rotate 0 selects the taluo_zhengwei background and any other
				// value selects taluo_niwei.
				if (tarotList.get(0).getRotate() == 0)
					card1View.setBackgroundResource(R.drawable.taluo_zhengwei);
				else
					card1View.setBackgroundResource(R.drawable.taluo_niwei);
				if (tarotList.get(1).getRotate() == 0)
					card2View.setBackgroundResource(R.drawable.taluo_zhengwei);
				else
					card2View.setBackgroundResource(R.drawable.taluo_niwei);
				if (tarotList.get(2).getRotate() == 0)
					card3View.setBackgroundResource(R.drawable.taluo_zhengwei);
				else
					card3View.setBackgroundResource(R.drawable.taluo_niwei);


			} else if (TextUtils.equals(tarotType, TarotHelper.TYPE_SINGLE)) {
				// Single type: only the middle card is shown with the one model, and the other two
				// cards and all labels are hidden.
				singleTarot = TarotHelper.getInstance().getTarotSingle(url);
				card2View.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(card2View, View.VISIBLE);
				card1View.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(card1View, View.GONE);
				card2View.setText(singleTarot.getShortName());
				card3View.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(card3View, View.GONE);
				oldCardView.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(oldCardView, View.GONE);
				nowCardView.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(nowCardView, View.GONE);
				tomorrowCardView.setVisibility(View.GONE);
				VdsAgent.onSetViewVisibility(tomorrowCardView, View.GONE);
				if (singleTarot.getRotate() == 0)
					card2View.setBackgroundResource(R.drawable.taluo_zhengwei);
				else
					card2View.setBackgroundResource(R.drawable.taluo_niwei);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs setDataUrl first so texts, backgrounds and tarotType are in place, then hides every
	 * view before revealing the cards in order.
	 */
	public void setDataUrlWithAnimation(String url) {
		setDataUrl(url);
		card1View.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(card1View, View.GONE);
		// The middle card is made INVISIBLE rather than GONE, so it keeps its layout space, and
		// both reveal chains below test for INVISIBLE before animating it.
		card2View.setVisibility(View.INVISIBLE);
		VdsAgent.onSetViewVisibility(card2View, View.INVISIBLE);
		card3View.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(card3View, View.GONE);
		nowCardView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(nowCardView, View.GONE);
		oldCardView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(oldCardView, View.GONE);
		tomorrowCardView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(tomorrowCardView, View.GONE);
		if (TextUtils.equals(tarotType, TarotHelper.TYPE_LIST)) {
			// Card one was just set to GONE, so this test passes. Its onAnimationEnd starts the
			// middle card, whose onAnimationEnd starts card three, whose onAnimationEnd calls
			// animEndListener. Each step is passed 1000L and the values 0F to 1F.
			if (card1View.getVisibility() == View.GONE) {
				AnimUtil.startSimpleAlpha(card1View, 1000L, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						// Each card and its label are made visible together when that card's
						// animation starts.
						card1View.setVisibility(View.VISIBLE);
						VdsAgent.onSetViewVisibility(card1View, View.VISIBLE);
						oldCardView.setVisibility(View.VISIBLE);
						VdsAgent.onSetViewVisibility(oldCardView, View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (card2View.getVisibility() == View.INVISIBLE) {
							AnimUtil.startSimpleAlpha(card2View, 1000L, new AnimatorListenerAdapter() {
								@Override
								public void onAnimationStart(Animator animation) {
									super.onAnimationStart(animation);
									card2View.setVisibility(View.VISIBLE);
									VdsAgent.onSetViewVisibility(card2View, View.VISIBLE);
									nowCardView.setVisibility(View.VISIBLE);
									VdsAgent.onSetViewVisibility(nowCardView, View.VISIBLE);
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									if (card3View.getVisibility() == View.GONE) {
										AnimUtil.startSimpleAlpha(card3View, 1000L, new AnimatorListenerAdapter() {
											@Override
											public void onAnimationStart(Animator animation) {
												super.onAnimationStart(animation);
												card3View.setVisibility(View.VISIBLE);
												VdsAgent.onSetViewVisibility(card3View, View.VISIBLE);
												tomorrowCardView.setVisibility(View.VISIBLE);
												VdsAgent.onSetViewVisibility(tomorrowCardView, View.VISIBLE);
											}

											@Override
											public void onAnimationEnd(Animator animation) {
												// Fires only after the third card, not after each
												// step of the chain.
												if (animEndListener != null)
													animEndListener.animEnd();
											}
										}, new float[]{0F, 1F});
									}
								}
							}, new float[]{0F, 1F});
						}
					}
				}, new float[]{0F, 1F});
			}
		} else if (TextUtils.equals(tarotType, TarotHelper.TYPE_SINGLE)) {
			// Single type: only the middle card is revealed, and the listener fires when that one
			// animation ends.
			if (card2View.getVisibility() == View.INVISIBLE) {
				AnimUtil.startSimpleAlpha(card2View, 1000L, new AnimatorListenerAdapter() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						card2View.setVisibility(View.VISIBLE);
						VdsAgent.onSetViewVisibility(card2View, View.VISIBLE);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (animEndListener != null)
							animEndListener.animEnd();
					}
				}, new float[]{0F, 1F});
			}
		}

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Maps the three card ids to positions 0, 1 and 2 for sendCardEvent; any other id is
		// ignored.
		switch (v.getId()) {
			case R.id.tv_card_1:
				sendCardEvent(0);
				break;
			case R.id.tv_card_2:
				sendCardEvent(1);
				break;
			case R.id.tv_card_3:
				sendCardEvent(2);
				break;
		}
	}

	/**
	 * Hides all six views with GONE but keeps tarotType and the models; the next setDataUrl call
	 * overwrites them.
	 */
	public void reset() {
		card1View.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(card1View, View.GONE);
		card2View.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(card2View, View.GONE);
		card3View.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(card3View, View.GONE);
		nowCardView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(nowCardView, View.GONE);
		oldCardView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(oldCardView, View.GONE);
		tomorrowCardView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(tomorrowCardView, View.GONE);
	}

	/**
	 * For the single type the position is ignored and the one model is posted, and for the list
	 * type the entry at that position is posted. With no type or an unknown type nothing is sent,
	 * because TextUtils.equals accepts a null tarotType.
	 */
	private void sendCardEvent(int position) {
		if (TextUtils.equals(tarotType, TarotHelper.TYPE_SINGLE)) {
			EventBusHelper.eventBusPost(singleTarot);
		} else if (TextUtils.equals(tarotType, TarotHelper.TYPE_LIST)) {
			EventBusHelper.eventBusPost(tarotList.get(position));
		}
	}

	/**
	 * Callback for the end of the reveal sequence started by setDataUrlWithAnimation.
	 */
	public interface AnimEndListener {
		void animEnd();
	}
}
