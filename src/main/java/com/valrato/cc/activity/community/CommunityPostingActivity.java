/*
 * Lets the user compose a community post with a title, body text, an optional star reward, up to
 * three images and, for the chart, dice and tarot groups, an attached data reference. onCreate
 * assigns the views, then applyPostingType reads the intent's groupId to choose which sections are
 * shown and what the minimum reward is. Send validates the inputs and starts uploadHandler, which
 * uploads the chosen images one at a time and builds a comma-joined dataUrl before submitPosting
 * calls ApiClient.sendPosting. The views, the shared static dataUrl, imagePaths and the three slot
 * flags are kept in step by refreshImageViews. finish is overridden to ask for confirmation, and
 * finishPage is the path that really closes the screen.
 */
package com.valrato.cc.activity.community;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.DbUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.astro.AddDocActivity;
import com.valrato.cc.activity.astro.DocListActivity;
import com.valrato.cc.activity.valueadd.MyStarActivity;
import com.valrato.cc.adapter.ExpressionGridAdapter;
import com.valrato.cc.adapter.ExpressionPagerAdapter;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.ChannelHelper;
import com.valrato.cc.cecehelper.DialogHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.cecehelper.QiniuUploader;
import com.valrato.cc.cecehelper.TarotHelper;
import com.valrato.cc.cecehelper.UploadConfig;
import com.valrato.cc.cecehelper.UserEventTracker;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.imageselector.ImagePicker;
import com.valrato.cc.imageselector.ImagePickerBuilder;
import com.valrato.cc.imageselector.MimeType;
import com.valrato.cc.imageselector.engine.impl.ImageEngine;
import com.valrato.cc.imageselector.filter.ImageSizeFilter;
import com.valrato.cc.imageselector.internal.entity.CaptureStrategy;
import com.valrato.cc.imageselector.internal.ui.ImagePreviewActivity;
import com.valrato.cc.listener.ImageResultListener;
import com.valrato.cc.model.Item3;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.AppUtils;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.ExpandGridView;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view, dispatching on view id in onClick, and
 * receives image callbacks through ImageResultListener.
 */
public class CommunityPostingActivity extends BaseActivity implements View.OnClickListener, ImageResultListener {
    private static final String TAG = "CommunityPostingAct";
    private ImageView minusImage, plusImage, emojiImage, deleteButton, deleteImage1Button;
    private ImageView deleteImage2Button;
    private EditText titleEdit, contentEdit, starQuantityEdit;
    private View spaceView4, spaceView5;
    private TextView astroText, ownStarText, sendButton;
    private ToggleButton scoreToggle;
    private LinearLayout bottomLayout;
    private RelativeLayout topLayout, rewardLayout;
    private ScrollView scrollView;
    private ViewPager emojiPager;

    /**
     * Option codes for showConfirmDialog. Each picks both the dialog text and what its action
     * button does.
     */
    private static final int OPTION_ONE = 1;
    private static final int OPTION_TWO = 2;
    private static final int OPTION_THREE = 3;

    private TextView titleText;

    private ImageView nextImage, imageShow, imageShow1, imageShow2;

    /**
     * Static, so every instance shares it. It is reassigned in each onCreate and used by
     * showEmojiPanel and hideEmojiPanel to move the soft keyboard.
     */
    private static InputMethodManager inputMethodManager;
    /**
     * Holds "ee_1" up to "ee_76" from loadEmojiNames. On a tap, each name is looked up as a field
     * of SmileUtils.
     */
    private List<String> emojiNames;

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it. It is replaced on every
     * showConfirmDialog call.
     */
    private MessageDialog confirmDialog;

    private String chartUrl;
    private String chartTitle;
    private String tag;
    //是否是从哪个界面跳转而来的
    private String from;
    private DbUtils database;
    /**
     * Static, so it is shared across instances. It is set from the intent, the chart picker
     * result, getImageSuccess or the image uploads, is sent as the post's data, and is cleared in
     * onDestroy.
     */
    private static String dataUrl;

    /**
     * Comma-joined copy of imagePaths, rebuilt by rebuildImageUrls and handed to the preview
     * screen.
     */
    private String imageUrls;
    /**
     * Local paths of the chosen images in slot order, so index 0 to 2 matches both the slot and
     * the upload order. It is created on the first onActivityResult.
     */
    private List<String> imagePaths;
    private TextView diceDescription;

    private String groupId;
    /**
     * Star balance, read once in onCreate. It appears in the reward label, caps the plus button
     * and is checked by the send button.
     */
    private long starCount;
    //悬赏最低小星星价格
    private int minScore;

    /**
     * True while the emoji pager is visible. The emoji button toggles it; focusing or tapping
     * either text field clears it.
     */
    private boolean emojiPanelShown = false;


    private ImagePickerBuilder imageSelector;
    /**
     * A true slot flag means tapping that slot opens the picker; false means it opens the preview.
     * Only refreshImageViews changes these flags.
     */
    public boolean firstSlotEmpty = true;

    public boolean secondSlotEmpty = true;

    public boolean thirdSlotEmpty = true;


    //评分开关，默认打开
    private int scoreMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        setContentView(R.layout.activity_community_posting);

        // Read before initViews because applyPostingType writes this balance into the reward
        // label.
        starCount = PrefsUtil.lvar("ac_xscore");

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Queried when the header row is tapped, to check that at least one Item3 record exists.
        database = DbUtils.create(this, "self_item.db");

        // Must run before initListeners, which attaches to the fields assigned here. It also runs
        // applyPostingType, which loads dataUrl from the "dataUrl" extra.
        initViews();

        initListeners();

        initImageSelector();


        initEmojiPager();
        chartUrl = getIntent().getStringExtra("chartUrl");
        chartTitle = getIntent().getStringExtra("chartTitle");
        tag = getIntent().getStringExtra("tag");

        // Runs after initViews, so a non-empty "chartUrl" extra replaces whatever dataUrl
        // applyPostingType read.
        if (!TextUtils.isEmpty(chartUrl)) {
            dataUrl = chartUrl;
        }
        if (!TextUtils.isEmpty(chartTitle)) {
            astroText.setText(chartTitle);
        }


    }

    private void initEmojiPager() {
        // The names must be loaded first, because every page slices emojiNames.
        loadEmojiNames(SMILE_NUMBER);
        List<View> viewPageList = new ArrayList<>();
        // Pages 1 to 3 get 21 names each and page 4 gets the rest.
        View first = createEmojiPage(1);
        View second = createEmojiPage(2);
        View third = createEmojiPage(3);
        View fourth = createEmojiPage(4);
        viewPageList.add(first);
        viewPageList.add(second);
        viewPageList.add(third);
        viewPageList.add(fourth);
        ExpressionPagerAdapter expressionPagerAdapter = new ExpressionPagerAdapter(viewPageList);
        emojiPager.setAdapter(expressionPagerAdapter);
    }

    /**
     * With 76 names the four pages hold 21, 21, 21 and 13 entries.
     */
    private static final int SMILE_NUMBER = 76;


    private void loadEmojiNames(int number) {
        emojiNames = new ArrayList<>();
        // Starts at 1, so the first name is "ee_1" and the last is "ee_76".
        for (int i = 1; i <= number; i++) {
            String name = "ee_" + i;
            emojiNames.add(name);
        }

    }

    /**
     * 新建emoji表情页面
     * 生成页面view，加载对应的数据
     *
     * @param pageNumber 页码
     * @return view
     */
    private View createEmojiPage(int pageNumber) {
        View page = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView expandGridView = (ExpandGridView) page.findViewById(R.id.gridview);

        List<String> list = new ArrayList<>();
        // For example, page 2 takes indexes 21 to 41, that is "ee_22" to "ee_42", and page 4 takes
        // indexes 63 to 75.
        if (pageNumber == 1) {
            list.addAll(emojiNames.subList(0, 21));
        } else if (pageNumber == 2) {
            list.addAll(emojiNames.subList(21, 42));
        } else if (pageNumber == 3) {
            list.addAll(emojiNames.subList(42, 63));
        } else if (pageNumber == 4) {
            list.addAll(emojiNames.subList(63, emojiNames.size()));
        }
        final ExpressionGridAdapter expressionGridAdapter = new ExpressionGridAdapter(this, 1, list);
        expandGridView.setAdapter(expressionGridAdapter);
        expandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionGridAdapter.getItem(position);

                try {
                    // Looks up a public static field of SmileUtils named after the tapped grid
                    // item and reads it with get(null). Its String value goes to
                    // SmileUtils.getSmiledText, whose result is appended to a field. A missing
                    // field or any other exception is caught and logged, and nothing is inserted.
                    Class clazz = Class.forName("com.valrato.cc.util.SmileUtils");

                    Field assertImgName = clazz.getField(filename);

                    // The content field receives the emoji when it has focus; otherwise the title
                    // field does when it can take focus. Dice and tarot posts with a preset title
                    // turn title focus off, so in that case nothing is appended.
                    if (contentEdit.isFocused()) {
                        contentEdit.append(SmileUtils.getSmiledText(CommunityPostingActivity.this, (String) assertImgName.get(null)));
                    } else if (titleEdit.isFocusable()) {
                        titleEdit.append(SmileUtils.getSmiledText(CommunityPostingActivity.this, (String) assertImgName.get(null)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return page;
    }

    private void initImageSelector() {
        // Configured once here. pickImage sets the per-launch maximum and request code. Camera
        // capture is enabled with a file provider authority built from the package name.
        imageSelector = ImagePicker.from(this)
                .choose(MimeType.ofAll(), false)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, currentActivity.getPackageName() + ".fileprovider"))
                .addFilter(new ImageSizeFilter(320, 320, 5242880))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(new ImageEngine());
    }

    private void initListeners() {
        // Every tappable view routes to onClick, which switches on the view id.
        sendButton.setOnClickListener(this);
        plusImage.setOnClickListener(this);
        minusImage.setOnClickListener(this);
        emojiImage.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        scrollView.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        titleEdit.setOnClickListener(this);
        imageShow.setOnClickListener(this);
        imageShow1.setOnClickListener(this);
        imageShow2.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteImage1Button.setOnClickListener(this);
        deleteImage2Button.setOnClickListener(this);


        // Focusing either text field hides the emoji pager, so the keyboard and the panel are not
        // both open.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emojiPager.setVisibility(View.GONE);
                    emojiPanelShown = false;
                }
            }
        });

        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emojiPager.setVisibility(View.GONE);
                    emojiPanelShown = false;
                }
            }
        });


        //监听悬赏小星星数量改变
        starQuantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the reward at or above minScore and updates the minus icon to match.
                if (s != null) {
                    try {
                        int result = 0;
                        try {
                            // Text that does not parse, including an empty field, leaves result at
                            // 0.
                            result = Integer.parseInt(s.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Example with minScore 10: clearing the field gives 0, so the text is
                        // reset to "10". That re-enters this callback with 10, which sets
                        // question_star_down. Once the nested call returns, the outer call sets
                        // queation_star_undown.
                        if (result < minScore) {
                            starQuantityEdit.setText(String.valueOf(minScore));
                            minusImage.setImageDrawable(getResources().getDrawable(R.drawable.queation_star_undown));
                        } else {
                            minusImage.setImageDrawable(getResources().getDrawable(R.drawable.question_star_down));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Moves the cursor to the end, also after the programmatic resets above.
                    starQuantityEdit.setSelection(s.length());
                }
            }
        });

        scoreToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // scoreMode is sent with the post as 1 when the toggle is checked and 0 when it is
                // not.
                if (isChecked) {
                    scoreMode = 1;
                } else {
                    scoreMode = 0;
                }
                Log.d(TAG, "scoring: ----- " + scoreMode);
            }
        });
    }

    private void initViews() {
        //是否从社区界面进入的
        from = getIntent().getStringExtra("from");
        //群id
        groupId = getIntent().getStringExtra("groupId");
        // from and groupId are read just above, before any view setup, so applyPostingType and the
        // later handlers can use them.
        sendButton = (TextView) findViewById(R.id.tv_app_share);
        sendButton.setText("发送");
        spaceView4 = findViewById(R.id.view_space4);
        spaceView5 = findViewById(R.id.view_space5);
        titleText = (TextView) findViewById(R.id.tv_app_title);
        titleText.setText("新主题");

        //贴子标题
        titleEdit = (EditText) findViewById(R.id.et_posting_title);
        //贴子内容
        contentEdit = (EditText) findViewById(R.id.et_posting_content);

        topLayout = (RelativeLayout) findViewById(R.id.top_relative);

        astroText = (TextView) findViewById(R.id.tv_astro);
        nextImage = (ImageView) findViewById(R.id.iv_next);
        minusImage = (ImageView) findViewById(R.id.iv_jian);
        plusImage = (ImageView) findViewById(R.id.iv_jia);
        starQuantityEdit = (EditText) findViewById(R.id.tv_start_quantity);
        ownStarText = (TextView) findViewById(R.id.tv_own_start);
        emojiImage = (ImageView) findViewById(R.id.iv_select_emo);

        scrollView = (ScrollView) findViewById(R.id.scroll);
        emojiPager = (ViewPager) findViewById(R.id.vp_posting_emoji);

        //悬赏小星星布局
        rewardLayout = (RelativeLayout) findViewById(R.id.rl_reward_start);
        //图片
        imageShow = (ImageView) findViewById(R.id.iv_show);
        imageShow1 = (ImageView) findViewById(R.id.iv_show_1);
        imageShow2 = (ImageView) findViewById(R.id.iv_show_2);


        deleteButton = (ImageView) findViewById(R.id.iv_show_delete);
        deleteImage1Button = (ImageView) findViewById(R.id.iv_show_1_delete);
        deleteImage2Button = (ImageView) findViewById(R.id.iv_show_2_delete);

        diceDescription = (TextView) findViewById(R.id.dice_description);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        //文案
        TextView postWenan = (TextView) findViewById(R.id.post_wenan);
        TextView postWenan2 = (TextView) findViewById(R.id.post_wenan2);

        scoreToggle = (ToggleButton) findViewById(R.id.tb_connect_score);

        postWenan.setText("<测测改变后社区规则>\n" + "发帖至少需要10颗小星星\n" + "帖子收到回复，记得选择 最佳答案 哦~");
        postWenan2.setText("<自荐区发帖规则>\n" + "发帖后小星星由系统回收，不予返还\n" + "小组内没有打赏、最佳回复\n" + "自荐有度，请勿贪多哦");

        //自荐
        if (TextUtils.equals("ad", groupId)) {
            // The "ad" group sees the second rules text; every other group sees the first.
            postWenan.setVisibility(View.GONE);
            postWenan2.setVisibility(View.VISIBLE);
        } else {
            postWenan.setVisibility(View.VISIBLE);
            postWenan2.setVisibility(View.GONE);
        }


        // The second and third slots stay hidden until refreshImageViews shows them for chosen
        // images.
        imageShow1.setVisibility(View.GONE);
        imageShow2.setVisibility(View.GONE);

        // Runs last because it changes many of the views assigned above.
        applyPostingType(groupId);


    }

    private void applyPostingType(String groupId) {

        if (TextUtils.equals("dice", groupId) || TextUtils.equals("chart", groupId) || TextUtils.equals("tarot", groupId)) {
            // Example: with a balance of 25 the label reads "悬赏小星星数(你有25颗)". Indexes 0 to 5 are
            // black at size x28, the "(" at index 6 gets no span, and index 7 to the end is size
            // x24. Both branches build this same label.
            SpannableString ss = new SpannableString("悬赏小星星数(你有" + starCount + "颗)");
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 6, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x28), false), 0, 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x24), false), 7,
                    ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ownStarText.setText(ss);
        } else {
            SpannableString ss = new SpannableString("悬赏小星星数(你有" + starCount + "颗)");
            ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 6, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x28), false), 0, 6,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x24), false), 7,
                    ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ownStarText.setText(ss);
        }


        // Only the three question groups get the long hint on how to phrase a question.
        if (TextUtils.equals("chart", groupId) || TextUtils.equals("dice", groupId) || TextUtils.equals("tarot", groupId)) {
            contentEdit.setHint("如何提问：(时间、对象、目标，越详细效果越好)\n"
                    + "例：＃爱情＃我和男朋友近三个月内需要注意什么？\n"
                    + "请勿笼统提问：如我的财运怎么样？桃花怎么样？");
        }


        // Overwrites dataUrl with the intent value, which may be null. onCreate can then replace
        // it with chartUrl.
        dataUrl = getIntent().getStringExtra("dataUrl");

        //最低悬赏小星星数，塔罗与骰子共用
        String minScoreString;
        // Tarot reads the preference stored under the "dice" key; every other group reads the key
        // equal to its groupId.
        if (TextUtils.equals("tarot", groupId)) {
            minScoreString = PrefsUtil.var("dice");
        } else {
            minScoreString = PrefsUtil.var(groupId);
        }


        Log.d(TAG, "minScoreString: ----- " + minScoreString);

        // Example: a preference of "10" gives minScore 10. A blank preference falls back to the
        // "minScore" extra, which defaults to 0.
        if (!StringUtil.isBlank(minScoreString)) {
            minScore = Integer.parseInt(minScoreString);
        } else {
            minScore = getIntent().getIntExtra("minScore", 0);
        }

        String title = getIntent().getStringExtra("title");

        // With a null groupId none of this runs, and the reward field stays empty.
        if (groupId != null) {
            //设置小星星默认数量的最小值
            starQuantityEdit.setText(String.valueOf(minScore));
            // chart shows the chart picker row and the reward, and hides the image slot. dice and
            // tarot show the description text, hide the picker row and the image slot, and lock
            // any preset title. ceceapp hides the row and shows the image slot. discuss and every
            // other group hide the row, the bottom bar and the spacers, and set the content height
            // to y209.
            switch (groupId) {
                case "chart":
                    String shortName = getIntent().getStringExtra("shortName");
                    if (!StringUtil.isBlank(shortName)) {
                        titleText.setText(shortName + "发帖");
                    }
                    nextImage.setVisibility(View.VISIBLE);
                    astroText.setText("选择星盘");
                    rewardLayout.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(title)) {
                        astroText.setText(title);
                    }
                    imageShow.setVisibility(View.GONE);

                    break;
                case "dice":
                    titleText.setText("骰子解读区发帖");
                    rewardLayout.setVisibility(View.VISIBLE);

                    String diceDataString = getIntent().getStringExtra("diceDataString");
                    nextImage.setVisibility(View.INVISIBLE);
                    imageShow.setVisibility(View.GONE);
                    diceDescription.setVisibility(View.VISIBLE);
                    diceDescription.setText(diceDataString);
                    topLayout.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(title)) {
                        titleEdit.setText(title);
                        // Turning focus off keeps the preset title from being edited. It also
                        // means emoji taps never go into it.
                        titleEdit.setFocusable(false);
                    }
                    break;

                case "tarot":
                    titleText.setText("塔罗解读区发帖");
                    rewardLayout.setVisibility(View.VISIBLE);

                    String tarotText = getIntent().getStringExtra("tarotText");
                    diceDescription.setVisibility(View.VISIBLE);
                    // The raw tarot extra is formatted by TarotHelper before it is shown.
                    diceDescription.setText(TarotHelper.getInstance().getTarotPostText(tarotText));
                    nextImage.setVisibility(View.INVISIBLE);
                    imageShow.setVisibility(View.GONE);
                    topLayout.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(title)) {
                        titleEdit.setText(title);
                        titleEdit.setFocusable(false);
                    }
                    break;
                case "ceceapp":
                    topLayout.setVisibility(View.GONE);
                    imageShow.setVisibility(View.VISIBLE);
                    break;

                //讨论区发帖
                case "discuss":
                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    spaceView4.setVisibility(View.GONE);
                    spaceView5.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            contentEdit.getLayoutParams();
                    layoutParams.height = (int) (this.getResources()
                            .getDimension(R.dimen.y209));
                    contentEdit.setLayoutParams(layoutParams);
                    shortName = getIntent().getStringExtra("shortName");
                    titleText.setText(shortName + "发帖");
                    imageShow.setVisibility(View.VISIBLE);
                    break;
                default:
                    shortName = getIntent().getStringExtra("shortName");
                    if (!StringUtil.isBlank(shortName)) {
                        titleText.setText(shortName + "发帖");
                    }
                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    spaceView4.setVisibility(View.GONE);
                    spaceView5.setVisibility(View.GONE);
                    layoutParams = (RelativeLayout.LayoutParams) contentEdit.getLayoutParams();
                    layoutParams.height = (int) (this.getResources()
                            .getDimension(R.dimen.y209));

                    contentEdit.setLayoutParams(layoutParams);
                    imageShow.setVisibility(View.VISIBLE);
                    break;
            }
        }


    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_app_share:
                //直接发帖的情况
                String titleString = titleEdit.getText().toString().trim();
                String contentString = contentEdit.getText().toString().trim();

                String counts = starQuantityEdit.getText().toString();

                // A reward field that does not parse counts as 0 for the balance check, but the
                // raw text is still what gets sent as counts.
                int count = 0;

                try {
                    count = Integer.parseInt(counts);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(titleString)) {
                    ToastUtil.show(this, "还没有输入你的问题哦~");
                    return;
                }

                if (TextUtils.isEmpty(contentString)) {
                    ToastUtil.show(this, "还没有描述你的问题哦~");
                    return;
                }

                // Example: with a balance of 12 and 15 entered, the purchase dialog opens instead
                // of posting.
                if (count > starCount) {
                    showConfirmDialog(OPTION_ONE);
                    return;
                }

                //星盘、骰子、塔罗分区需要先附带对应数据
                switch (groupId) {
                    // chart, dice and tarot posts each need a non-blank dataUrl. Other groups skip
                    // this check.
                    case "chart":
                        if (StringUtil.isBlank(dataUrl)) {
                            ToastUtil.show(this, "还没有选择星盘哦~");
                            return;
                        }
                        break;
                    case "dice":
                        if (StringUtil.isBlank(dataUrl)) {
                            ToastUtil.show(this, "还没投掷骰子哦~");
                            return;
                        }
                        break;
                    case "tarot":
                        if (StringUtil.isBlank(dataUrl)) {
                            ToastUtil.show(this, "还没抽塔罗牌哦~");
                            return;
                        }
                        break;
                    default:
                        break;
                }
                // The progress dialog stays open until submitPosting's callbacks, a failed upload
                // or the goodEval check closes it.
                showDialogWithText("帖子发布中,请稍后");
                // Example: "abc" becomes "dice:abc". A value already starting with "dice" is left
                // as is, so sending again does not add a second prefix.
                if (TextUtils.equals("dice", groupId) && !dataUrl.startsWith("dice")) {
                    dataUrl = "dice:" + dataUrl;
                }
                // Resetting the counter makes the first upload of this send replace dataUrl.
                // Message 0 starts the loop at image index 0, or goes straight to submitPosting
                // when there are no images.
                uploadedCount = 0;
                uploadHandler.sendEmptyMessage(0);
                break;
            case R.id.iv_jia:
                String quantity = starQuantityEdit.getText().toString();
                if (StringUtil.isBlank(quantity)) {
                    starQuantityEdit.setText(String.valueOf(minScore));
                    return;
                }
                // Increments only while the value is below the balance. Example: with a balance of
                // 12, 11 becomes 12, and at 12 a toast appears instead.
                int quantityInt = Integer.parseInt(quantity);
                int increased = quantityInt + 1;
                if (quantityInt < starCount) {
                    starQuantityEdit.setText(String.valueOf(increased));
                } else {
                    ToastUtil.show(this, "小星星数量不足了~");
                }
                break;
            case R.id.iv_jian:
                String quantityText = starQuantityEdit.getText().toString();
                if (StringUtil.isBlank(quantityText)) {
                    starQuantityEdit.setText(String.valueOf(minScore));
                    return;
                }
                int currentQuantity = Integer.parseInt(quantityText);
                int decreased = currentQuantity - 1;
                // Decrements only while the value is above minScore. Example: with minScore 10, 11
                // becomes 10, and at 10 a toast appears and the icon switches.
                if (currentQuantity > minScore) {
                    minusImage.setImageDrawable(getResources().getDrawable(R.drawable.question_star_down));
                    starQuantityEdit.setText(String.valueOf(decreased));
                } else {
                    ToastUtil.show(this, "小星星数量不能低于最低值哦~");
                    minusImage.setImageDrawable(getResources().getDrawable(R.drawable.queation_star_undown));
                }
                break;
            case R.id.iv_select_emo:
                // Toggles the panel. Showing it also hides the keyboard; hiding it asks for the
                // keyboard again.
                if (emojiPanelShown) {
                    emojiPager.setVisibility(View.GONE);
                    emojiPanelShown = false;
                    hideEmojiPanel(emojiPager);
                } else {

                    emojiPager.setVisibility(View.VISIBLE);
                    emojiPanelShown = true;
                    showEmojiPanel(emojiPager);
                }
                break;
            case R.id.top_relative:
                try {
                    // At least one stored Item3 record is required. With none, the add-record
                    // dialog opens. Only the chart group then opens DocListActivity, with request
                    // code 1001, which onActivityResult pairs with result 1002.
                    Item3 item = database.findFirst(Item3.class);
                    if (item == null) {
                        showConfirmDialog(OPTION_THREE);
                        return;
                    }
                    if (groupId.equals("chart")) {
                        Intent intent = new Intent(this, DocListActivity.class);
                        intent.putExtra("type", "select_doc");
                        intent.putExtra("count", 2);
                        ActivityUtil.startActivityForResultSlideInRight(this, intent, 1001);
                    }
                } catch (com.lidroid.xutils.exception.DbException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_show:
                // The slot index is passed on as the preview's starting position.
                onImageSlotClick(firstSlotEmpty, imageShow, 0);
                break;
            case R.id.iv_show_1:
                onImageSlotClick(secondSlotEmpty, imageShow1, 1);
                break;
            case R.id.iv_show_2:
                onImageSlotClick(thirdSlotEmpty, imageShow2, 2);
                break;
            case R.id.et_posting_content:
                emojiPager.setVisibility(View.GONE);
                emojiPanelShown = false;
                break;
            case R.id.et_posting_title:
                emojiPager.setVisibility(View.GONE);
                emojiPanelShown = false;
                break;
            case R.id.iv_show_delete:
                // Removing an entry and refreshing shifts later images left. Example: deleting
                // slot 0 of [a, b, c] leaves [b, c] in slots 0 and 1.
                imagePaths.remove(0);
                refreshImageViews();
                break;
            case R.id.iv_show_1_delete:
                imagePaths.remove(1);
                refreshImageViews();
                break;
            case R.id.iv_show_2_delete:
                imagePaths.remove(2);
                refreshImageViews();
                break;
            default:
                break;
        }
    }

    private void pickImage(View view) {
        // The limits 3, 2 and 1 for slots 0, 1 and 2 keep the total at three when slots fill in
        // order. Request codes 1 to 3 are not checked on return; any RESULT_OK is taken.
        switch (view.getId()) {
            case R.id.iv_show:
                imageSelector.maxSelectable(3).forResult(1);
                break;
            case R.id.iv_show_1:
                imageSelector.maxSelectable(2).forResult(2);
                break;
            case R.id.iv_show_2:
                imageSelector.maxSelectable(1).forResult(3);
                break;
            default:
                break;
        }
    }

    private void onImageSlotClick(boolean slotEmpty, ImageView imageView, int position) {
        // An empty slot opens the picker. A filled slot opens the preview with every chosen path,
        // starting at this slot's position, and does nothing while imageUrls is empty.
        if (slotEmpty) {
            pickImage(imageView);
        } else {
            if (TextUtils.isEmpty(imageUrls)) {
                return;
            }
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("imageUrl", imageUrls);
            intent.putExtra("nowPosition", position);
            ActivityUtil.startActivityNoAnimation(this, intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A chart record chosen in DocListActivity replaces groupId and dataUrl. For chart, the
        // picker row is restored and shows the chosen title when there is one.
        if (requestCode == 1001 && resultCode == 1002) {
            groupId = data.getStringExtra("groupId");
            dataUrl = data.getStringExtra("dataUrl");
            String title = data.getStringExtra("title");
            if (groupId.equals("chart")) {
                nextImage.setVisibility(View.VISIBLE);
                astroText.setText("选择星盘");
                rewardLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(title)) {
                    astroText.setText(title);
                }
            }
        }
        // After a record is added in AddDocActivity, the new item is loaded by id and a success
        // dialog is shown.
        if (requestCode == 1101 && resultCode == 3001) {
            String itemId = data.getStringExtra("itemId");
            if (!TextUtils.isEmpty(itemId)) {
                Item3 item3FromDbUtils = ItemDbHelper.getItemFromDbUtils(itemId);
                DialogHelper.showAddDocSuccessDialog(currentActivity, item3FromDbUtils);
            }
        }
        //图片选择器
        if (imagePaths == null) {
            // Created on any result, so later deletes and uploads find a list.
            imagePaths = new ArrayList<>();
        }

        // New paths are appended after the existing ones whatever the request code. Example: one
        // image, then two picked from slot 1, gives three paths.
        if (resultCode == RESULT_OK) {
            imagePaths.addAll(ImagePicker.obtainPathResult(data));
            Log.d("uriAllList", "onActivityResult: uriAllList.size() ----- " + imagePaths.size());
            refreshImageViews();
        }
    }

    private void refreshImageViews() {
        // Each filled slot shows its image and delete button. The next slot shows the placeholder
        // as the place to add more. Example: with one path, slot 0 shows the image, slot 1 the
        // placeholder, and slot 2 is hidden.
        if (imagePaths.size() == 1) {
            imageShow.setVisibility(View.VISIBLE);
            imageShow1.setVisibility(View.VISIBLE);
            imageShow2.setVisibility(View.GONE);
            ImageLoader.showImage(imageShow, imagePaths.get(0));
            imageShow1.setImageResource(R.drawable.app_pic);
            imageShow2.setImageResource(R.drawable.app_pic);
            firstSlotEmpty = false;
            secondSlotEmpty = true;
            thirdSlotEmpty = true;
            deleteButton.setVisibility(View.VISIBLE);
            deleteImage1Button.setVisibility(View.GONE);
            deleteImage2Button.setVisibility(View.GONE);

        } else if (imagePaths.size() == 2) {
            imageShow.setVisibility(View.VISIBLE);
            imageShow1.setVisibility(View.VISIBLE);
            imageShow2.setVisibility(View.VISIBLE);
            ImageLoader.showImage(imageShow, imagePaths.get(0));
            ImageLoader.showImage(imageShow1, imagePaths.get(1));
            imageShow2.setImageResource(R.drawable.app_pic);
            firstSlotEmpty = false;
            secondSlotEmpty = false;
            thirdSlotEmpty = true;
            deleteButton.setVisibility(View.VISIBLE);
            deleteImage1Button.setVisibility(View.VISIBLE);
            deleteImage2Button.setVisibility(View.GONE);
        } else if (imagePaths.size() == 3) {
            imageShow.setVisibility(View.VISIBLE);
            imageShow1.setVisibility(View.VISIBLE);
            imageShow2.setVisibility(View.VISIBLE);
            ImageLoader.showImage(imageShow, imagePaths.get(0));
            ImageLoader.showImage(imageShow1, imagePaths.get(1));
            ImageLoader.showImage(imageShow2, imagePaths.get(2));
            firstSlotEmpty = false;
            secondSlotEmpty = false;
            thirdSlotEmpty = false;
            deleteButton.setVisibility(View.VISIBLE);
            deleteImage1Button.setVisibility(View.VISIBLE);
            deleteImage2Button.setVisibility(View.VISIBLE);
        } else {
            // A count of 0, or any count above 3, shows only slot 0 as an empty placeholder and
            // marks all three slots empty.
            imageShow.setVisibility(View.VISIBLE);
            imageShow1.setVisibility(View.GONE);
            imageShow2.setVisibility(View.GONE);
            imageShow.setImageResource(R.drawable.app_pic);
            imageShow1.setImageResource(R.drawable.app_pic);
            imageShow2.setImageResource(R.drawable.app_pic);
            firstSlotEmpty = true;
            secondSlotEmpty = true;
            thirdSlotEmpty = true;
            deleteButton.setVisibility(View.GONE);
            deleteImage1Button.setVisibility(View.GONE);
            deleteImage2Button.setVisibility(View.GONE);
        }

        // Keeps imageUrls in step with the new slot contents.
        rebuildImageUrls();
    }

    private void rebuildImageUrls() {
        // Example: ["/a", "/b"] gives "/a,/b".
        for (int i = 0; i < imagePaths.size(); i++) {
            if (i == 0) {
                imageUrls = imagePaths.get(i);
            } else {
                imageUrls = imageUrls + "," + imagePaths.get(i);
            }
        }
    }

    /**
     * 隐藏软键盘并显示表情面板
     */
    private void showEmojiPanel(View emojiContainer) {
        // The keyboard is hidden through the container's window token before the pager is shown.
        inputMethodManager.hideSoftInputFromWindow(emojiContainer.getWindowToken(), 0);
        emojiPager.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏表情面板并显示软键盘
     */
    private void hideEmojiPanel(View emojiContainer) {
        emojiPager.setVisibility(View.GONE);
        // Asks the input method to show the keyboard through the same window token.
        inputMethodManager.showSoftInputFromInputMethod(emojiContainer.getWindowToken(), 0);
    }

    @Override
    public void upLoadResult(final Bitmap loadedImage, final String path,
                             final boolean loadedSuccessfully) {

    }

    @Override
    public void getImageSuccess(Bitmap bitmap, String path) {
        // A non-null path puts the bitmap in the first slot and sets dataUrl to the community
        // image address that UrlBuilder builds from the path.
        if (path != null) {
            imageShow.setImageBitmap(bitmap);
            dataUrl = UrlBuilder.getCommunityImage(path);
        }
    }

    @Override
    protected void onDestroy() {
        // Because dataUrl is static, it is cleared here so a later instance starts with null until
        // something sets it.
        dataUrl = null;
        super.onDestroy();
    }

    /**
     * 取消 --- 取消当前Dialog
     * <p>
     * 确定  OPTION_ONE  --- 前往购买小星星
     * OPTION_TWO --- 放弃编辑并关闭页面
     * OPTION_THREE --- 前往添加档案
     */
    private void showConfirmDialog(final int option) {

        // Both texts depend on option. A value other than the three constants leaves them null.
        String title = null;
        String rightMsg = null;

        if (option == OPTION_ONE) {
            title = "你的小星星数不够";
            rightMsg = "购买小星星";
        } else if (option == OPTION_TWO) {
            title = "放弃编辑吗?";
            rightMsg = "确定";
        } else if (option == OPTION_THREE) {
            title = "添加档案后全部测试任意玩?";
            rightMsg = "确定";
        }


        // The positive button, labeled cancel, only dismisses the dialog. The negative button,
        // labeled rightMsg, carries the option's action.
        confirmDialog = new MessageDialog(this)
                .setTitle(title)
                .setMessage(
                        null)
                .setPositiveButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();

                    }
                }).setNegativeButton(rightMsg, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before acting, so it does not stay attached when
                        // the screen closes or another opens.
                        confirmDialog.dismiss();
                        if (option == OPTION_ONE) {
                            ActivityUtil.startActivitySlideInRight(CommunityPostingActivity.this, MyStarActivity.class);
                        } else if (option == OPTION_TWO) {
                            finishPage();
                        } else if (option == OPTION_THREE) {
                            openAddDoc();
                        }
                    }
                });
        confirmDialog.show();
    }

    private void openAddDoc() {
        // Request code 1101 is matched in onActivityResult with result 3001.
        Intent intent = new Intent(this, AddDocActivity.class);
        intent.putExtra("selfMode", true);
        ActivityUtil.startActivityForResultSlideInRight(this, intent, 1101);
    }

    @Override
    public void finish() {
        // Every finish call on this activity, including the default back handling, shows the
        // discard dialog instead of closing.
        showConfirmDialog(OPTION_TWO);
    }

    private void finishPage() {
        // Bypasses the override above. It is used when discarding is confirmed and after a
        // successful post.
        super.finish();
    }


    /**
     * Counts the images uploaded in the current send, which is also the index of the next image to
     * upload.
     */
    int uploadedCount = 0;
    // 依次上传已选图片，全部完成后再发帖
    private Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the index of the image to upload. Example with two images: 0 uploads, 1
            // uploads, 2 submits. A null or empty list submits at once. The text fields are read
            // at submit time, not when send was pressed.
            if (imagePaths == null || msg.what >= imagePaths.size()) {
                String titleString = titleEdit.getText().toString().trim();
                String contentString = contentEdit.getText().toString().trim();
                String counts = starQuantityEdit.getText().toString();
                submitPosting(contentString, titleString, counts);
                return;
            }
            // The progress dialog is shown again before each image.
            showDialog();
            // Each image goes to UploadConfig.IMAGE_BUCKET. The callback receives the stored key,
            // from which the URL is built.
            QiniuUploader.getInstance().uploadImageWithImagePath(UploadConfig
                            .IMAGE_BUCKET,
                    imagePaths.get(msg.what),
                    new UpCompletionHandler() {

                        @Override
                        public void complete(String key, ResponseInfo info,
                                             JSONObject response) {
                            // A failed upload stops the loop, closes the progress dialog and does
                            // not send the post.
                            if (!info.isOK()) {
                                dismissDialog();
                                ToastUtil.show(CommunityPostingActivity.this, "图片上传失败，请重试");
                                return;
                            }
                            // uploadedCount is reset to 0 on each send. The first completed
                            // upload of a send replaces dataUrl. Later uploads append, e.g. two
                            // images give "<prefix>k1,<prefix>k2".
                            if (uploadedCount == 0) {
                                dataUrl = UrlBuilder.IMAGE_URL_PREFIX + key;
                            } else {
                                dataUrl = dataUrl + "," + UrlBuilder.IMAGE_URL_PREFIX + key;
                            }
                            // Each successful upload advances the loop.
                            uploadedCount++;
                            uploadHandler.sendEmptyMessage(uploadedCount);
                            Log.d(TAG, "Handler dataUrl ----- " + dataUrl);
                        }
                    });
        }
    };


    /**
     * Sends the trimmed content and title, in sendPosting's content-then-title order.
     */
    private void submitPosting(String contentString, String titleString, String counts) {
        Log.d(TAG, "mEtContent2 ----- " + contentString + " ----- " + titleString);
        JSONObject device = new JSONObject();
        if (TextUtils.equals(groupId, "service") || TextUtils.equals(groupId, "goodEval")) {
            try {
                device.put("username", PrefsUtil.getUserName());
                device.put("userId", PrefsUtil.getUserId());
                device.put("device", "android:" + Build.MODEL);
                device.put("version", AppUtils.getAppVersionName(this));
                device.put("sdk", Build.VERSION.RELEASE + " " + Build.VERSION.SDK);
                device.put("channel", ChannelHelper.getChannelByUmeng(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // A goodEval post needs a non-empty dataUrl, for example from an uploaded image. Otherwise
        // the progress dialog is closed and nothing is sent.
        if (TextUtils.equals(groupId, "goodEval") && TextUtils.isEmpty(dataUrl)) {
            ToastUtil.show(this, "您还没有选择图片");
            dismissDialog();
            return;
        }


        // Records an event named after the group, for example "click_send_dice".
        UserEventTracker.getInstance(this).setUserEvent("click_send_" + groupId);

        // The reward is passed as the raw counts text, alongside dataUrl and the current
        // scoreMode.
        ApiClient.getInstance().sendPosting(groupId, counts, contentString, titleString, dataUrl, scoreMode, new ApiCallback() {
            @Override
            public void success(JSONObject success) {

                Log.d("sendPosting", "success ----- " + success.toString());

                ToastUtil.show(CommunityPostingActivity.this, "发帖成功");
                dismissDialog();

                // Only a screen opened with from "community" returns result 1002 with the group id
                // under "gid".
                if ("community".equals(from)) {
                    Intent result = new Intent();
                    result.putExtra("gid", groupId);
                    setResult(1002, result);
                }
                // A non-empty tag opens CommunityActivity for this group, with the tag as "name"
                // and FLAG_ACTIVITY_CLEAR_TASK set.
                if (!TextUtils.isEmpty(tag)) {
                    Intent intent = new Intent(CommunityPostingActivity.this, CommunityActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("name", tag);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ActivityUtil.startActivitySlideInRight(CommunityPostingActivity.this, intent);
                }
                // Uses finishPage rather than finish, so no discard dialog appears after posting.
                finishPage();
            }

            @Override
            public void fail(String msg) {
                // The server message is shown and the inputs stay in place, so sending again
                // restarts the uploads from index 0.
                dismissDialog();
                ToastUtil.show(CommunityPostingActivity.this, msg);
            }

            @Override
            public void check(String msg) {

            }
        });

    }
}
