/*
 * Collects a title, a body, one tag, an anonymity choice and up to nine images, then hands them to
 * PublishPresenter to create a community post. onCreate reads "currentIndex" from the intent,
 * which picks the preselected tag, and then builds the listeners, the tag row and the image grid.
 * The image list holds the picked paths followed by an "add" placeholder while fewer than nine
 * paths are present. publish strips the placeholder before sending and onpublishFailed restores
 * it. On success the screen posts a PublishSuccessEvent and closes with a top-to-bottom exit
 * animation.
 */
package com.valrato.cc.commuity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.recyclerview.BaseRecyclerAdapter;
import com.valrato.cc.base.recyclerview.BaseViewHolderItme;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ImagePicker;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ResourceHelper;
import com.valrato.cc.commuity.a.PublishContract;
import com.valrato.cc.commuity.adapter_item.PicItemHolder;
import com.valrato.cc.commuity.bean.PublishSuccessEvent;
import com.valrato.cc.commuity.c.PublishPresenter;
import com.valrato.cc.imageselector.ImageSelector;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.GridLayoutUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 【社区】社区发布功能页面
 */
public class NewCommunityPublishActivity extends BasePresenterActivity implements View.OnClickListener
        , PublishContract.PublishViewCallback, PicItemHolder.PicDeleteListener {

	//图片最大数量
	private int maxPicCount = 9;

	//发布类型
	private String sourceType = "2";

	//是否是匿名发布
	private String anonymousFlag = "1";

	//隐藏姓名的toggle
	private ToggleButton realNameToggle;

	//发布类型的两行TextView 每行以五个
	private LinearLayout tag1Layout, tag2Layout;

	//发布类型的TextView集合
	private List<TextView> tagViews;

	//发布类型的键和值
	private String[] tagKeys, tagValues;

	//当前选择的标签的索引
	private int selectedTagIndex;

	/**
	 * Key from the publish_tag_key array for the chosen tag. publish refuses to send while it is
	 * empty, and initTags sets it on creation.
	 */
	private String selectedType;

	//发布相关
	private TextView publishView;
	private EditText titleEdit;
	private EditText contentEdit;

	/**
	 * title and content are copied from the edit fields at the start of every publish attempt.
	 */
	private String title;
	private String content;

	//当前展示菜单的索引
	private int currentIndex;

	/**
	 * Request code given to the image picker. onActivityResult checks only the result code, not
	 * this value.
	 */
	private static final int REQUEST_PICK_IMAGE = 9999;

	//展示图片的RecyclerView
	private RecyclerView picRecyclerView;

	//展示图片的集合
	private List<String> picPaths;

	//用来展示图片的适配器
	private BaseRecyclerAdapter picAdapter;

	/**
	 * Marks the grid cell that opens the picker. Code looks for it only at the last index, so it
	 * has to stay at the end of picPaths.
	 */
	private static final String ADD_PLACEHOLDER = "add";

	private View cancelView;

	/**
	 * Built on the first toggle check and reused for later ones.
	 */
	private MessageDialog noticeDialog;

	@Override
	protected BasePresenter createPresenter() {
		return createPublishPresenter();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.tv_cancel:
				finish();
				break;
			case R.id.tv_publish:
				publish();
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, including cancel and after a successful publish, plays the top-to-bottom
		// exit animation.
		overridePendingTransition(0, R.anim.top_to_bottom);
	}

	protected PublishPresenter createPublishPresenter() {
		return new PublishPresenter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_community_posting);
		Intent intent = getIntent();
		if (intent != null) {
			// A value of 1 preselects the fourth tag in initTags; any other value, or a missing
			// extra, preselects the first tag.
			currentIndex = intent.getIntExtra("currentIndex", 0);
		}
		// The window resizes for the keyboard, and the keyboard stays hidden when the screen
		// opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		findViews();
	}

	private void findViews() {

		picRecyclerView = (RecyclerView) findViewById(R.id.recycle_pic);

		tag1Layout = (LinearLayout) findViewById(R.id.ll_tag1);
		tag2Layout = (LinearLayout) findViewById(R.id.ll_tag2);

		publishView = (TextView) findViewById(R.id.tv_publish);
		cancelView = findViewById(R.id.tv_cancel);
		titleEdit = (EditText) findViewById(R.id.et_posting_title);
		contentEdit = (EditText) findViewById(R.id.et_posting_content);

		realNameToggle = (ToggleButton) findViewById(R.id.tb_is_realname);

		publishView.setText(R.string.community_publish);

		// Listeners, tags and the image adapter all use the views found above, so these calls come
		// last.
		initListeners();

		initTags();

		initPicAdapter();
	}

	//初始化监听器
	private void initListeners() {
		publishView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		// Checking the toggle only opens the confirmation dialog, and only that dialog sets
		// anonymousFlag to "0". Unchecking restores the unchecked background and "1" right away.
		realNameToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
			VdsAgent.lambdaOnCheckedChangedCompoundButton(buttonView, isChecked);
			if (isChecked) {
				showHideNameDialog();
			} else {
				realNameToggle.setBackgroundResource(R.drawable.toggle_btn_unchecked);
				anonymousFlag = "1";
			}
		});
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				//限制长度
				if (s.length() > 50) {
					ToastUtil.show(currentActivity, ResourceHelper.getString(R.string.max_length_toast));
					// Cutting to the first 50 characters calls afterTextChanged again with length
					// 50. That passes the check, so the watcher does not loop.
					titleEdit.setText(s.toString().substring(0, 50));
				}
			}
		});
	}


	private void showHideNameDialog() {
		if (noticeDialog == null) {
			// The button labelled cancel is set as the positive one and only dismisses, leaving
			// the toggle's flag and background unchanged. The confirm button is set as the
			// negative one.
			noticeDialog = new MessageDialog(currentActivity).setTitle("").setMessage(ResourceHelper.getString(R.string.hide_name_notice))
					.setPositiveButton(ResourceHelper.getString(R.string.cancel), new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							noticeDialog.dismiss();
						}
					}).setNegativeButton(ResourceHelper.getString(R.string.confirm), new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View v) {
							VdsAgent.onClick(this, v);
							noticeDialog.dismiss();
							realNameToggle.setBackgroundResource(R.drawable.toggle_btn_checked);
							anonymousFlag = "0";
						}
					}).setTitleVisible(false);
		}
		noticeDialog.show();
	}

	private void initTags() {
		// Only the first row is used. Five tags go into tag1Layout and the second row stays
		// hidden, so both tag arrays need at least five entries.
		tag2Layout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(tag2Layout, View.GONE);
		tagViews = new ArrayList<>();
		// -1 means no tag is highlighted, and onTagClick skips resetting an old tag's style while
		// the index is negative.
		selectedTagIndex = -1;
		tagKeys = getResources().getStringArray(R.array.publish_tag_key);
		tagValues = getResources().getStringArray(R.array.publish_tag_value);
		for (int i = 0; i < 5; i++) {
			// Only index 0 gets no left margin, so gaps appear between tags but not before the
			// first one.
			tag1Layout.addView(createTagView(i == 0, i));
		}
		// Example: currentIndex 1 highlights tagViews.get(3) and sets selectedType to tagKeys[3].
		// Any other value preselects tag 0 the same way.
		if (currentIndex == 1) {
			tagViews.get(3).setTextColor(ResourceHelper.getColor(R.color.blue1_new_cece));
			tagViews.get(3).setBackgroundResource(R.drawable.bg_community_tag_selected);
			selectedTagIndex = 3;
			selectedType = tagKeys[3];
		} else {
			tagViews.get(0).setTextColor(ResourceHelper.getColor(R.color.blue1_new_cece));
			tagViews.get(0).setBackgroundResource(R.drawable.bg_community_tag_selected);
			selectedTagIndex = 0;
			selectedType = tagKeys[0];
		}
	}

	//初始化添加图片的适配器
	private void initPicAdapter() {
		picPaths = new ArrayList<>();
		// Uses three columns. The list starts with only the placeholder, so the first cell opens
		// the picker.
		picRecyclerView.setLayoutManager(GridLayoutUtil.getGridLayoutManager(currentActivity, 3));
		picAdapter = new BaseRecyclerAdapter<String>(currentActivity, picPaths) {
			@Override
			public BaseViewHolderItme<String> setItme(int viewType) {
				PicItemHolder holder = new PicItemHolder();
				holder.setOnDeleteClickListener(NewCommunityPublishActivity.this);
				return holder;
			}
		};
		picAdapter.add(ADD_PLACEHOLDER);
		picAdapter.setOnRecyclerItemClickListener((v, pos) -> onPicItemClick(v, pos));
		picRecyclerView.setAdapter(picAdapter);
	}

	//点击图片
	private void onPicItemClick(View v, int pos) {
		// A tap on the placeholder opens the picker with the number of free slots. The placeholder
		// is counted in size, so one is added back: two images plus the placeholder give 9 - 3 + 1
		// = 7.
		if (ADD_PLACEHOLDER.equals(picPaths.get(pos))) {
			//添加图片的item，这里去选择图片
			ImagePicker.getInstance().selectImageForActivity(currentActivity, maxPicCount - picPaths.size() + 1, REQUEST_PICK_IMAGE);
		} else {
			//展示图片
			showPic(0, pos);
		}
	}

	//展示图片
	private void showPic(int id, int pos) {
		// onPicItemClick always passes 0 as the id.
		PageRouter.showImage(currentActivity, picPaths.get(pos), id);
	}

	//请求选择图片
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The placeholder is taken off before the new paths are appended, so it can be added
			// again at the end.
			if (ADD_PLACEHOLDER.equals(picPaths.get(picPaths.size() - 1))) {
				//移除最后一个添加的占位符
				picPaths.remove(picPaths.size() - 1);
			}
			picPaths.addAll(ImageSelector.obtainPathResult(data));
			// Example: 6 existing paths plus 3 picked give 9, so no placeholder is added again and
			// the grid stops offering more.
			if (picPaths.size() < maxPicCount) {
				picPaths.add(ADD_PLACEHOLDER);
			}
			picAdapter.notifyDataSetChanged();
		}
	}

	//发布成功的回调
	@Override
	public void onPublishSuccess(String resultMessage) {
		dismissDialog();
		// The PublishSuccessEvent is posted before the toast and finish, while this screen is
		// still open.
		EventBusHelper.eventBusPost(new PublishSuccessEvent());
		ToastUtil.show(currentActivity, resultMessage);
		finish();
	}

	//发布失败的回调
	@Override
	public void onpublishFailed(String errorMessage) {
		dismissDialog();
		//失败后恢复添加图片的占位符
		if (picPaths.size() < maxPicCount
				&& (picPaths.isEmpty() || !ADD_PLACEHOLDER.equals(picPaths.get(picPaths.size() - 1)))) {
			// Puts back the placeholder that publish removed, unless the list is full or already
			// ends with it. An empty list gets the placeholder back too.
			picPaths.add(ADD_PLACEHOLDER);
		}
		picAdapter.notifyDataSetChanged();
		ToastUtil.show(currentActivity, errorMessage);
	}

	private void publish() {
		title = titleEdit.getText().toString();
		content = contentEdit.getText().toString();
		// Checks run in order: type, title, content, then score. The first failure shows its toast
		// and returns before the image list is touched.
		if (TextUtils.isEmpty(selectedType)) {
			ToastUtil.show(currentActivity, ResourceHelper.getString(R.string.please_choose_type));
			return;
		}
		if (TextUtils.isEmpty(title)) {
			ToastUtil.show(currentActivity, ResourceHelper.getString(R.string.please_write_title));
			return;
		}
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show(currentActivity, ResourceHelper.getString(R.string.please_write_content));
			return;
		}
		// The stored number read under "ac_xscore" must be at least 2 before publishing is
		// allowed.
		if (PrefsUtil.lvar("ac_xscore") < Integer.parseInt("2")) {
			ToastUtil.show(currentActivity, ResourceHelper.getString(R.string.notice_score));
			return;
		}
		//需要移除占位符
		if (picPaths != null && picPaths.size() > 0) {
			// Only a trailing placeholder is removed, so the list sent to the presenter holds only
			// picked paths.
			if (TextUtils.equals(ADD_PLACEHOLDER, picPaths.get(picPaths.size() - 1))) {
				picPaths.remove(picPaths.size() - 1);
			}
		}
		// The loading dialog stays up until one of the two publish callbacks dismisses it.
		showDialog();
		//开始发布
		((PublishPresenter) presenter).publish(content, sourceType, title, picPaths, anonymousFlag, selectedType);
	}

	//创建标签的TextView
	private TextView createTagView(boolean firstItem, int index) {
		TextView itemView = new TextView(this);
		itemView.setTextColor(ResourceHelper.getColor(R.color.cece_ffaaacb7));
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.x28));
		itemView.setBackgroundResource(R.drawable.bg_community_tag_defalut);
		itemView.setText(tagValues[index]);
		itemView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.height = (int) getResources().getDimension(R.dimen.x52);
		// Width 0 with weight 1 makes the five tags split the row evenly, each at the x52 height.
		params.width = 0;
		params.gravity = Gravity.CENTER;
		params.weight = 1;
		if (!firstItem) {
			params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.x24);
		}
		itemView.setLayoutParams(params);
		// The tag stores the index that onTagClick uses to look up tagKeys and tagViews.
		itemView.setTag(index);
		itemView.setOnClickListener((v) -> onTagClick(v));
		// The order of tagViews matches the tag indexes, because the views are created in order
		// from index 0 to 4.
		tagViews.add(itemView);
		return itemView;
	}

	private void onTagClick(View v) {
		VdsAgent.lambdaOnClick(v);
		if (v instanceof TextView) {
			TextView selectedView = (TextView) v;
			int idx = (int) selectedView.getTag();
			selectedView.setTextColor(ResourceHelper.getColor(R.color.blue1_new_cece));
			selectedView.setBackgroundResource(R.drawable.bg_community_tag_selected);
			// selectedType follows the latest tap. There is no way to deselect, so once a tag is
			// picked one always stays chosen.
			selectedType = tagKeys[idx];
			//再次点击已选中的标签时保持选中样式
			if (selectedTagIndex >= 0 && selectedTagIndex != idx) {
				tagViews.get(selectedTagIndex).setTextColor(ResourceHelper.getColor(R.color.cece_ffaaacb7));
				tagViews.get(selectedTagIndex).setBackgroundResource(R.drawable.bg_community_tag_defalut);
			}
			selectedTagIndex = idx;
		}
	}

	@Override
	public void onDeleteClick(int pos) {
		// The placeholder is appended before pos is removed, so pos still points to the same
		// image. Example: with nine images and no placeholder, deleting pos 2 adds the placeholder
		// at index 9 and then removes index 2, leaving eight images and the add cell.
		if (!ADD_PLACEHOLDER.equals(picPaths.get(picPaths.size() - 1))) {
			picPaths.add(ADD_PLACEHOLDER);
		}
		picPaths.remove(pos);
		picAdapter.notifyDataSetChanged();
	}
}
