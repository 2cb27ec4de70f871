/*
 * Shows a purchase disclaimer typed out character by character, with the seller's name from the
 * "username" extra filled in. The agree row and confirm button stay hidden until typing ends.
 * Tapping the agree row flips the agreed flag and swaps the check icon and the button background.
 * Confirming while agreed either routes a "buyLink" containing "http" through PageRouter or opens
 * MyFansBuyActivity for the "userId" extra, then closes the screen. Without agreement it only
 * shows a toast.
 */
package com.valrato.cc.activity.live;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.TypeTextView;
import com.valrato.cc5.R;

public class BuyNoticeActivity extends BaseActivity {

	private ImageView checkIcon;
	private ImageView closeButton;
	private LinearLayout noticeLayout;
	/**
	 * Starts false, so the first tap on the agree row turns agreement on.
	 */
	private boolean agreed;
	private TextView configButton;
	private TypeTextView contentText;
	private String userName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_notice);
		initViews();
		bindCloseListener();
	}

	private void initViews() {

		contentText = (TypeTextView) findViewById(R.id.tv_buy_content);
		noticeLayout = (LinearLayout) findViewById(R.id.ll_buy_notice);
		configButton = (TextView) findViewById(R.id.tv_buy_config);
		checkIcon = (ImageView) findViewById(R.id.iv_buy_notice);
		closeButton = (ImageView) findViewById(R.id.iv_close);
		// Both views are hidden here and shown in onTypeOver, so the user can't agree or confirm
		// before the whole text has appeared.
		configButton.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(configButton, View.GONE);
		noticeLayout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(noticeLayout, View.GONE);
		contentText.setOnTypeViewListener(new TypeTextView.OnTypeListener() {

			@Override
			public void onTypeStart() {
			}

			@Override
			public void onTypeOver() {
				configButton.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(configButton, View.VISIBLE);
				noticeLayout.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(noticeLayout, View.VISIBLE);
			}
		});
		userName = getIntent().getStringExtra("username");
		// The same userName is inserted four times; if the extra is absent, string concatenation
		// inserts "null".
		contentText
				.start("感谢您对"
						+ userName
						+ "和星鉴平台的信任！兼听则明，偏信则暗，一个微小的建议，一句普通的话语，都可能改变我们的一生。但是，我们在此不得不提醒您，任何个人的建议或推测均源于经验或直觉，不属于科学范畴，不可能100%准确，也不可能让您100%满意，故"
						+ userName
						+ "和星鉴平台不对任何建议或推测提供承诺或担保，请您慎重决策。\n"
						+ "另外，"
						+ userName
						+ "的所有言论和服务，均属于其个人言论，并不代表星鉴平台的意见和立场，星鉴平台主要帮助双方更好的沟通，您支付的费用主要用于回报"
						+ userName
						+ "付出的时间和精力，以及平台的各项成本。\n"
						+ "最后提醒大家，别人提供的，永远只是建议，能改变生活的，只能靠自己。请相信自己，相信努力，相信坚持，相信明天，相信科学，慎重选择，切勿迷信！");
		noticeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Each tap inverts agreed, and the icon and button background follow it, so the
				// visuals always match the flag.
				if (agreed) {
					configButton
							.setBackgroundResource(R.drawable.responder_user_type_unconfig);
					agreed = false;
					checkIcon.setImageResource(R.drawable.uncheck);
				} else {
					configButton
							.setBackgroundResource(R.drawable.responder_user_type_config);
					agreed = true;
					checkIcon.setImageResource(R.drawable.check);
				}
			}
		});
		configButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (agreed) {
					// buy is read from the same extra that the empty check reads, so it is
					// non-null inside that branch.
					String buy = getIntent().getStringExtra("buyLink");
					if (!TextUtils.isEmpty(getIntent().getStringExtra(
							"buyLink"))) {
						// Any link containing "http" goes through PageRouter; anything else
						// non-empty opens the in-app fans purchase screen and passes on the
						// "userId" extra.
						if (buy.contains("http")) {
							PageRouter.go(BuyNoticeActivity.this, buy, "");
						} else {
							Intent intent = new Intent(BuyNoticeActivity.this,
									MyFansBuyActivity.class);
							intent.putExtra("userId",
									getIntent().getStringExtra("userId"));
							ActivityUtil.startActivitySlideInRight(
									BuyNoticeActivity.this, intent);
						}

					}
					// Reached whenever agreed is true, even with an empty buyLink, in which case
					// the screen simply closes.
					finish();
				} else {
					ToastUtil.show(BuyNoticeActivity.this, "您还没有点击同意");
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Zero animation ids remove the exit transition for every close path, including the close
		// button and the confirm button.
		overridePendingTransition(0, 0);
	}

	private void bindCloseListener() {

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
	}
}
