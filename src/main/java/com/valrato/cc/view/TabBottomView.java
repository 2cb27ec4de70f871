/*
 * Bottom tab bar built from three resource string arrays: selected icon names, unselected icon
 * names and labels. Each entry becomes an icon-and-label cell of equal weight, with icons looked
 * up by drawable name at run time. A touch listener on each cell turns single taps into
 * setPosition and double taps into the double-tap listener. setPosition notifies the tab listener
 * and swaps icons and label colors for the old and new tab. Tabs 1 and 2 are blocked in youth
 * mode, and tab 3 opens the login screen when the user is not logged in.
 */
package com.valrato.cc.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrato.cc.activity.account.UserLoginForWxActivity;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.commuity.GestureTouchListener;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.AppConfig;
import com.valrato.cc.utils.LoginChecker;
import com.valrato.cc5.R;

/**
 * 自定义底部tab
 */
public class TabBottomView extends LinearLayout {
	/**
	 * Index of the highlighted cell; updateTabs skips -1, so setPosition(-1) clears the highlight
	 * without selecting a tab.
	 */
	private int currentPosition = 0;// 当前选择位置
	private String[] selectedIcons;// 选择的图片
	private String[] unselectedIcons;// 非选择图标
	private Context context;
	private OnTabPositionListener tabPositionListener;
	private OnTabDoubleClickListener tabDoubleClickListener;

	/**
	 * 双击位置
	 */
	public interface OnTabDoubleClickListener {
		void onTabDoubleClick(int position);
	}

	/**
	 * 位置
	 *
	 */
	public interface OnTabPositionListener {
		void onTabPosition(int position);
	}

	/**
	 * This constructor builds no tabs; only the attribute-set constructor fills the bar.
	 */
	public TabBottomView(Context context) {
		super(context);
	}

	public TabBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTabs(context);
		// Selecting 0 right after building highlights the first tab; no tab listener is set yet,
		// so no callback fires.
		setPosition(0);
	}

	public void setOnTabClickPosition(OnTabPositionListener tabPositionListener) {
		this.tabPositionListener = tabPositionListener;
	}

	public void setOnTabDoubleClickListener(OnTabDoubleClickListener d) {
		this.tabDoubleClickListener = d;
	}

	/**
	 * 初始化时候的设置
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initTabs(final Context context) {
		this.context = context;
		// All three arrays are indexed by the loop over selectedIcons, so the other two need at
		// least as many entries.
		selectedIcons = getResources().getStringArray(R.array.cece_tab_bottom_click);
		unselectedIcons = getResources().getStringArray(R.array.cece_tab_bottom_unclick);
		String[] tabTexts = getResources().getStringArray(R.array.cece_tab_bottom_text);
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.WHITE);
		
		for (int i = 0; i < selectedIcons.length; i++) {
			// -2, -1 and 1 mean wrap-content width, match-parent height and weight 1, so the cells
			// share the width equally.
			LinearLayout.LayoutParams layoutViewParams = new LinearLayout.LayoutParams(-2, -1, 1);
			final LinearLayout mLayoutView = new LinearLayout(context);
			// Tabs 1 and 2 get facing margins of the same size, leaving a gap in the middle of the
			// bar.
			if (i == 1) {
				layoutViewParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.x65), 0);
			} else if (i == 2) {
				layoutViewParams.setMargins((int) getResources().getDimension(R.dimen.x65), 0, 0, 0);
			}
			mLayoutView.setOrientation(LinearLayout.VERTICAL);
			mLayoutView.setLayoutParams(layoutViewParams);
			mLayoutView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.x80), (int) getResources().getDimension(R.dimen.x41));// 图标的宽高
			final ImageView mImageView = new ImageView(context);
			if(i==1){
				// The negative bottom margin on tab 1's icon pulls its label up toward the icon.
				linearParams.bottomMargin = -context.getResources().getDimensionPixelOffset(R.dimen.y2);
			}
			mImageView.setLayoutParams(linearParams);
			
			LogUtil.d("drawable", "id: " + getResources().getIdentifier(unselectedIcons[i], "drawable", context.getPackageName())
					+ " package: " + context.getPackageName());
			// getIdentifier returns 0 when the app package has no drawable of that name.
			mImageView.setImageResource(getResources().getIdentifier(unselectedIcons[i], "drawable", context.getPackageName()));

			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(-2, -2);
			textViewParams.setMargins(0, 0, 0, 0);
			final TextView mTextView = new TextView(context);
			mTextView.setLayoutParams(textViewParams);
			mTextView.setText(tabTexts[i]);
			mTextView.setTextSize(10);
			mTextView.setTextColor(getResources().getColor(R.color.cece_868686));

			mLayoutView.addView(mImageView);
			mLayoutView.addView(mTextView);

			// Copied into a final local so each cell's callbacks keep their own index.
			final int position = i;
			mLayoutView.setOnTouchListener(new GestureTouchListener(new GestureTouchListener.ClickCallback() {
				@Override
				public void onDoubleClick() {
					tabDoubleClickListener.onTabDoubleClick(position);
				}

				@Override
				public void onClick() {
					if (AppConfig.youthMode) {
						if (position==1||position==2){
							ToastUtil.show(context, "青少年模式无法使用此功能");
							return;
						}
					}
					// Tab 3 needs login, and this check runs after the youth-mode check; in both
					// blocked cases the selection stays unchanged.
					if (position == 3 && !LoginChecker.checkIsLogin()) {
						ActivityUtil.startActivitySlideInRight((BaseActivity) context, UserLoginForWxActivity.class);
						return;
					}
					setPosition(position);
				}
			}));

			addView(mLayoutView);
		}
	}

	public void setPosition(int position) {
		if (tabPositionListener != null) {
			// The listener is told before the icons change, and it fires even when the tab is
			// already selected.
			tabPositionListener.onTabPosition(position);
		}
		// The old tab is reset before the new one is highlighted, so selecting the current tab
		// again leaves it highlighted.
		updateTabs(currentPosition, position);
		currentPosition = position;
	}

	private void updateTabs(int old, int now) {
		if (old != -1) {
			setTabState(old, true);
		}
		if (now != -1) {
			setTabState(now, false);
		}
	}

	private void setTabState(int post, boolean isUnselect) {

		// Each cell's child 0 is the icon and child 1 the label, in the order initTabs adds them.
		LinearLayout layoutView = (LinearLayout) this.getChildAt(post);
		ImageView imageView = (ImageView) layoutView.getChildAt(0);
		TextView textView = (TextView) layoutView.getChildAt(1);
		if (isUnselect) {
			imageView.setImageResource(getResources().getIdentifier(unselectedIcons[post], "drawable", context.getPackageName()));
			textView.setTextColor(getResources().getColor(R.color.cece_868686));
		} else {
			imageView.setImageResource(getResources().getIdentifier(selectedIcons[post], "drawable", context.getPackageName()));
			textView.setTextColor(getResources().getColor(R.color.cece_ff2e2d2d));
		}

	}
}
