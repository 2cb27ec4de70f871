/*
 * A bar chart with three labelled bars whose lengths and numbers grow from zero to given values
 * over 3.5 seconds. setData stores a three-character prefix for each label, setColor tints the
 * bars' gradient backgrounds, and setMargen starts the animation, which writes those prefixes plus
 * the current values. The views exist only when the view is inflated with attributes, as from XML.
 */
package com.valrato.cc.mvp.chartscore;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrato.cc5.R;

public class ScoreView extends RelativeLayout {

	private TextView label1;
	private TextView label2;
	private TextView label3;
	private View bar1;
	private View bar2;
	private View bar3;
	private String prefix1;
	private String prefix2;
	private String prefix3;

	public ScoreView(Context context) {
		// Inflates nothing, so the label and bar fields stay null with this constructor.
		super(context);
	}

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.score_view, this);
		label1 = (TextView) findViewById(R.id.tv_score_relation_1);
		label2 = (TextView) findViewById(R.id.tv_score_relation_2);
		label3 = (TextView) findViewById(R.id.tv_score_relation_3);
		bar1 = findViewById(R.id.view_socre_1);
		bar2 = findViewById(R.id.view_socre_2);
		bar3 = findViewById(R.id.view_socre_3);
	}

	/**
	 * 设置展示的文字
	 */
	public void setData(String s1, String s2, String s3) {

		// Each string must have at least three characters; substring throws otherwise. Call this
		// before setMargen, or the labels start with "null".
		prefix1 = s1.substring(0, 3);
		prefix2 = s2.substring(0, 3);
		prefix3 = s3.substring(0, 3);

	}

	/**
	 * 根据传入的参数展示条形图
	 */
	public void setMargen(int number1, int number2, int number3) {

		// Values are read as percentages: 100 fills the full bar width and 0 leaves it empty.
		animateBars(number1, number2, number3);

	}

	private void animateBars(final int number1, final int number2, final int number3) {
		// Only the animated fraction (0 to 1) is read; the 0 to 100 range is not used.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100);
		valueAnimator.setDuration(3500);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				LayoutParams cParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				LayoutParams cParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				LayoutParams cParams3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				float max = getResources().getDimension(R.dimen.x150);

				// The right margin shrinks the bar from a full inset of max. Example: with max 300
				// px and number1 60, halfway (fraction 0.5) the margin is 300 - 60 * 300 / 100 *
				// 0.5 = 210 px, and at the end it is 120 px.
				cParams1.setMargins(0, 0, (int)(max - number1 * max / 100 * animation.getAnimatedFraction()), 0);
				bar1.setLayoutParams(cParams1);
				cParams2.setMargins(0, 0, (int)(max - number2 * max / 100 * animation.getAnimatedFraction()), 0);
				bar2.setLayoutParams(cParams2);
				cParams3.setMargins(0, 0, (int)(max - number3 * max / 100 * animation.getAnimatedFraction()), 0);
				bar3.setLayoutParams(cParams3);
				// The label counts up with the bar, cast down to an int: at fraction 0.5 with 60
				// it reads the prefix followed by 30.
				label1.setText(prefix1+ (int) (number1 * animation.getAnimatedFraction()));
				label2.setText(prefix2+ (int) (number2 * animation.getAnimatedFraction()));
				label3.setText(prefix3+ (int) (number3 * animation.getAnimatedFraction()));

			}
		});
		valueAnimator.start();
	}

	/**
	 * 根据传入的参数展示条形图颜色
	 */
	public void setColor(int color1, int color2, int color3) {
		// Arguments are color resource IDs, not color values, and each bar's background must be a
		// GradientDrawable, or the cast fails.
		GradientDrawable myGrad1 = (GradientDrawable) bar1.getBackground();
		myGrad1.setColor(getResources().getColor(color1));
		GradientDrawable myGrad2 = (GradientDrawable) bar2.getBackground();
		myGrad2.setColor(getResources().getColor(color2));
		GradientDrawable myGrad3 = (GradientDrawable) bar3.getBackground();
		myGrad3.setColor(getResources().getColor(color3));
	}
}
