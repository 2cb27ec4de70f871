/*
 * Shows the membership screen: it binds the views and a pager of six images, then first renders
 * whatever status is cached in preferences. Each resume asks the server for the current status,
 * saves the returned limit flag and expiry time into preferences and renders again from them. The
 * buy button's label, set by that rendering, is reported on click and passed to the purchase
 * screen as its "type" extra.
 */
package com.valrato.cc.activity.valueadd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.socks.library.KLog;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CeceVipActivity extends BaseActivity implements View.OnClickListener {
	private Button buyVipButton;
	private TextView userNameText;
	private TextView vipTimeText;
	private ImageView vipTipImage;
	/**
	 * Page order follows this array, and its length sets the pager's page count.
	 */
	private final int IMG_DATA[] = { R.drawable.vvip_shop, R.drawable.vip_2,
			R.drawable.vip_3, R.drawable.vip_4, R.drawable.vip_5,
			R.drawable.vip_6 };
	/** 当前图片显示位置 */
	private int currentItem = 0;

	private ViewPager vipViewPager;
	private ImageView leftArrowButton;
	private ImageView rightArrowButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cece_vip);
		initViews();
		// Renders from cached preferences straight away, so the screen is filled before the server
		// answers in onResume.
		refreshVipView();
	}

	private void initViews() {
		buyVipButton = (Button) findViewById(R.id.bt_buy_vip);
		vipViewPager = (ViewPager) findViewById(R.id.vp_vip_show);
		textView = (TextView) findViewById(R.id.tv_app_title);
		vipTipImage = (ImageView) findViewById(R.id.iv_vip_tip);
		leftArrowButton = (ImageView) findViewById(R.id.iv_vip_click_left);
		rightArrowButton = (ImageView) findViewById(R.id.iv_vip_click_right);

		textView.setText("测测会员");
		userNameText = (TextView) findViewById(R.id.tv_vip_name);
		vipTimeText = (TextView) findViewById(R.id.tv_vip_time);

		vipViewPager.setAdapter(new MyPagerAdapter());
		vipViewPager.setCurrentItem(0);

		buyVipButton.setOnClickListener(this);
		leftArrowButton.setOnClickListener(this);
		rightArrowButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including after returning from the purchase screen, so a new
		// expiry shows without restarting.
		loadVipStatus();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.bt_buy_vip:
			// The label comes from refreshVipView, so editing those strings changes what is
			// reported here and sent as the "type" extra.
			ServiceFactory.create(MemberService.class).clickOpenMember(buyVipButton.getText().toString());
			Intent intent = new Intent(CeceVipActivity.this,
					BuyVipActivity.class);
			intent.putExtra("type", buyVipButton.getText().toString());
			ActivityUtil.startActivityBottmoToTop(CeceVipActivity.this, intent);
			break;
		case R.id.iv_vip_click_left:
			// currentItem changes only through the arrows and not through swipes. The arrows wrap between
			// 0 and 4.
			currentItem--;
			if (currentItem < 0) {
				currentItem = 4;
			}
			vipViewPager.setCurrentItem(currentItem);
			break;
		case R.id.iv_vip_click_right:
			currentItem++;
			if (currentItem > 4) {
				currentItem = 0;
			}
			vipViewPager.setCurrentItem(currentItem);
			break;
		}
	}

	private void loadVipStatus() {
		ApiClient.getInstance().checkVip(new ApiCallback() {

			@Override
			public void success(JSONObject result) {
				KLog.d("checkVip", "success ----- " + result.toString());
				// A key missing from the response leaves its earlier stored value untouched. If
				// the first read succeeds and the second throws, the first value stays saved.
				try {
					if (result.has("vip_limited")) {
						PrefsUtil.setlvar("ac_vip_limited",
								result.getLong("vip_limited"));
					}

					if (result.has("vip_time")) {
						PrefsUtil.setlvar("vip_time",
								result.getLong("vip_time"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, redrawing from whatever values are stored.
				refreshVipView();
			}

			@Override
			public void fail(String code) {
				// The failure code itself is shown to the user as the toast text.
				ToastUtil.show(CeceVipActivity.this, code);
			}

			@Override
			public void check(String string) {
			}
		});
	}

	/**
	 * All state is read back from preferences, so this works the same whether called at creation
	 * or after a network refresh.
	 */
	private void refreshVipView() {
		long vipLimited = PrefsUtil.lvar("ac_vip_limited");
		long vip_time = PrefsUtil.lvar("vip_time");
		userNameText.setText(PrefsUtil.var("userName"));
		// The expiry is in epoch milliseconds and 0 means no membership. A future time shows its
		// end date, a past one shows expired, and anything else shows the sign-up prompt.
		if (vip_time != 0 && vip_time > System.currentTimeMillis()) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(vip_time);
			int yy = c.get(Calendar.YEAR);
			// Calendar months are zero-based: an expiry in March gives 2, shown as 3月. The hour
			// uses the 24-hour clock in the device's default time zone.
			int MM = c.get(Calendar.MONTH) + 1;
			int dd = c.get(Calendar.DAY_OF_MONTH);
			int HH = c.get(Calendar.HOUR_OF_DAY);
			String time = yy + "年" + MM + "月" + dd + "日" + HH + "时结束";
			vipTimeText.setText(time);
			buyVipButton.setText("延长会员时长");
			vipTipImage.setImageResource(R.drawable.vip_tip1);
		} else if (vip_time != 0 && vip_time < System.currentTimeMillis()) {
			vipTimeText.setText("会员已过期");
			buyVipButton.setText("立即续费会员");
			vipTipImage.setImageResource(R.drawable.vip_tip2);

		} else {
			vipTimeText.setText("开通会员享特权");
			buyVipButton.setText("立即开通会员");
			vipTipImage.setImageResource(R.drawable.vip_tip2);
		}

		// Only a flag of exactly 1 picks the highlight colour. Any other value gets the plain one.
		if (vipLimited == 1) {
			userNameText.setTextColor(getResources().getColor(R.color.cece_vip_text_f3380d));
		} else {
			userNameText.setTextColor(getResources().getColor(R.color.cece_vip_text_3d3d3d));
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return IMG_DATA.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * A new page view is inflated on each call and returned as its own key, which is why
		 * isViewFromObject compares by identity and destroyItem can remove the object directly.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(CeceVipActivity.this).inflate(
					R.layout.item_vip_img, container, false);

			ImageView img = (ImageView) view
					.findViewById(R.id.iv_vip_item_header);
			img.setImageResource(IMG_DATA[position]);
			container.addView(view);
			return view;
		}
	}
}
