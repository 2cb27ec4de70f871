/*
 * Lets a user write a community post with a title, a body, up to three images, emoji and a star
 * reward, and sends it to the server. onCreate reads the star balance, binds the views and
 * listeners, and applyPostMode shapes the layout and the minimum reward from the groupId extra. On
 * send, onClick checks the fields and then posts message 0 to uploadHandler. uploadHandler uploads
 * imagePaths one at a time, joins the returned URLs into dataUrl and finally calls sendPost.
 * refreshImageViews keeps imagePaths, the three slot flags and imageUrls in step after every pick
 * or delete, and finish() goes through a confirm dialog, so a real close needs finishPage.
 */
package com.valrato.cc.activity.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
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
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.QiniuUploader;
import com.valrato.cc.cecehelper.UploadConfig;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.imageselector.ImagePicker;
import com.valrato.cc.imageselector.ImagePickerBuilder;
import com.valrato.cc.imageselector.MimeType;
import com.valrato.cc.imageselector.engine.impl.ImageEngine;
import com.valrato.cc.imageselector.filter.ImageSizeFilter;
import com.valrato.cc.imageselector.internal.entity.CaptureStrategy;
import com.valrato.cc.imageselector.internal.ui.ImagePreviewActivity;
import com.valrato.cc.model.Item3;
import com.valrato.cc.service.MemberService;
import com.valrato.cc.service.ServiceFactory;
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
 * <p>
 * 社区发帖页
 * </p>
 */
public class CommunityServiceActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout userNoticeLayout;
    private TextView userNoticeText;
    private ImageView deleteFirstImageView;
    private ImageView deleteSecondImageView;
    private TextView scoreText;

    private EditText titleEditText;

    private EditText contentEditText;

    private ViewPager emojiPager;

    private RelativeLayout rewardLayout;

    /**
     * Star balance read from preferences in onCreate; the reward steppers and the send check
     * compare against it.
     */
    private long ownScore;

    /**
     * Lowest reward allowed, set in applyPostMode from preferences keyed by groupId or from the
     * minScore extra; it is 0 when neither gives a value.
     */
    private int minScore;

    private View spaceView;

    private LinearLayout bottomLayout;

    private String fromSource;//标明从哪个页面跳转至此

    private RelativeLayout topLayout;

    private ImageView mainImageView;

    private ImageView firstImageView;

    private ImageView secondImageView;

    private TextView shareTextView;

    private ImageView emojiButton;

    private TextView astroTextView;

    private TextView serviceAskButton;

    private TextView servicePostButton;

    private ScrollView scrollView;

    private ImageView nextImageView;

    private ImageView increaseImageView;

    /**
     * Comma-joined local paths of the picked images, built by getImageStringPaths and handed to
     * the preview screen.
     */
    private String imageUrls;

    private TextView diceDescriptionView;

    private EditText scoreEditText;

    private static final String TAG = "CommunityServiceAct";

    private static final int REQUEST_PICK_MAIN_IMAGE = 1;

    private static final int REQUEST_PICK_FIRST_IMAGE = 2;

    private static final int REQUEST_PICK_SECOND_IMAGE = 3;

    private ImageView decreaseImageView;

    private TextView titleTextView;

    private ImageView deleteImageView;

    /**
     * Post group taken from the intent and replaced by a doc-list result; it selects the layout,
     * the validation rules and the extra device info.
     */
    private String groupId;

    private static InputMethodManager inputMethodManager;

    /**
     * The three flags mirror whether each image slot has a picture, so handleImageClick knows
     * whether to open the picker or the preview. refreshImageViews sets them.
     */
    public boolean mainImageEmpty = true;


    public boolean firstImageEmpty = true;


    public boolean secondImageEmpty = true;

    private DbUtils dbManager;

    private ImagePickerBuilder imagePicker;

    /**
     * Attachment URL or URLs sent with the post: first from the intent or the doc-list result,
     * then overwritten by the uploaded image URLs once the first upload completes.
     */
    private String dataUrl;

    private MessageDialog confirmDialog;

    /**
     * Index of the next image to upload; it doubles as the message code that uploadHandler
     * receives. onClick resets it to 0 before each send.
     */
    int uploadedCount = 0;

    /**
     * Local paths of the picked images in slot order (index 0 is the main slot). It stays null
     * until the first onActivityResult.
     */
    private List<String> imagePaths;

    private boolean emojiPanelVisible = false;

    private List<String> expressionNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound in initViews before setListeners and
        // initEmojiPager use them. loadUserNotice runs last, so groupId is already read when its
        // callback checks it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posting_old);
        // Star balance, read from preferences by a fixed key. applyPostMode prints it in the
        // reward label.
        ownScore = PrefsUtil.lvar("ac_xscore");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        dbManager = DbUtils.create(this, "self_item.db");
        initViews();
        setListeners();
        initImagePicker();
        initEmojiPager();
        loadUserNotice();
    }

    /**
     * Asks the server for a notice. On status 0 the message is shown, except in the goodEval
     * group, where the notice stays hidden. Any other status hides the notice, and a failure only
     * shows a toast.
     */
    private void loadUserNotice() {
        ApiClient.getInstance().getAlertMsg(new ApiCallback() {
            @Override
            public void success(JSONObject result) {
                Log.d("getAlertMsg", "success ----- " + result.toString());
                if (result.optInt("status") == 0) {
                    if (TextUtils.equals(groupId, "goodEval")) {
                        userNoticeLayout.setVisibility(View.GONE);
                    } else {
                        userNoticeLayout.setVisibility(View.VISIBLE);
                        userNoticeText.setText(result.optString("message"));
                    }
                } else {
                    userNoticeLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(String error) {
                ToastUtil.show(CommunityServiceActivity.this, error);
            }

            @Override
            public void check(String message) {

            }
        });
    }

    /**
     * Builds the emoji pager: 76 names split across four grid pages.
     */
    private void initEmojiPager() {
        loadExpressionNames(76);

        List<View> pages = new ArrayList<>();
        View page1 = createExpressionPage(1);
        View page2 = createExpressionPage(2);
        View page3 = createExpressionPage(3);
        View page4 = createExpressionPage(4);
        pages.add(page1);
        pages.add(page2);
        pages.add(page3);
        pages.add(page4);
        emojiPager.setAdapter(new ExpressionPagerAdapter(pages));
    }

    /**
     * Fills expressionNames with "ee_1" through "ee_<total>". With 76, the last name is "ee_76".
     */
    private void loadExpressionNames(int total) {
        expressionNames = new ArrayList<>();
        for (int i = 1; i <= total; i++) {
            expressionNames.add("ee_" + i);
        }
    }

    /**
     * Each page takes a fixed slice of expressionNames. Pages 1 to 3 get 21 names each (indices
     * 0–20, 21–41 and 42–62), and page 4 gets the rest: with 76 names that is indices 63–75, so 13
     * emoji.
     */
    private View createExpressionPage(int pageIndex) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gridView = (ExpandGridView) view.findViewById(R.id.gridview);
        List<String> data = new ArrayList<>();
        if (pageIndex == 1) {
            data.addAll(expressionNames.subList(0, 21));
        } else if (pageIndex == 2) {
            data.addAll(expressionNames.subList(21, 42));
        } else if (pageIndex == 3) {
            data.addAll(expressionNames.subList(42, 63));
        } else if (pageIndex == 4) {
            data.addAll(expressionNames.subList(63, expressionNames.size()));
        }
        final ExpressionGridAdapter adapter = new ExpressionGridAdapter(this, 1, data);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped name is used as the name of a public static field on SmileUtils. Its
                // String value, read with field.get(null), is turned into spanned text by
                // getSmiledText. A name with no matching field ends in the catch and inserts
                // nothing.
                String filename = adapter.getItem(position);

                try {
                    Class<?> clsR = Class.forName("com.valrato.cc.util.SmileUtils");
                    Field field = clsR.getField(filename);
                    // The emoji goes to the body when the body has focus. Otherwise it goes to the
                    // title when the title is focusable.
                    if (contentEditText.isFocused()) {
                        contentEditText.append(SmileUtils.getSmiledText(CommunityServiceActivity.this, (String) (field.get(null))));
                    } else if (titleEditText.isFocusable()) {
                        titleEditText.append(SmileUtils.getSmiledText(CommunityServiceActivity.this, (String) (field.get(null))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    private void initImagePicker() {
        // One picker configuration shared by all three image slots. pickImage only sets
        // maxSelectable and the request code before launching it.
        imagePicker = ImagePicker.from(this)
                .choose(MimeType.ofAll(), false)
                .countable(true)
                .capture(true)
                .captureStrategy(new CaptureStrategy(true, currentActivity.getPackageName()
                        + ".fileprovider"))
                .addFilter(
                        new ImageSizeFilter(320, 320, 5242880))
                .gridExpectedSize(
                        getResources().getDimensionPixelSize(
                                R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .imageEngine(new ImageEngine());
    }

    @SuppressWarnings("deprecation")
    private void setListeners() {
        shareTextView.setOnClickListener(this);
        increaseImageView.setOnClickListener(this);
        decreaseImageView.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        scrollView.setOnClickListener(this);
        contentEditText.setOnClickListener(this);
        titleEditText.setOnClickListener(this);
        mainImageView.setOnClickListener(this);
        firstImageView.setOnClickListener(this);
        secondImageView.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
        deleteFirstImageView.setOnClickListener(this);
        deleteSecondImageView.setOnClickListener(this);
        servicePostButton.setOnClickListener(this);
        serviceAskButton.setOnClickListener(this);

        // The title switches between the x26 size when blank (hint showing) and the x34 size once
        // text is entered. applyPostMode's dice case uses the same two sizes.
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (StringUtil.isBlank(titleEditText.getText().toString())) {
                    titleEditText
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                    .getDimension(R.dimen.x26));
                } else {
                    titleEditText
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                    .getDimension(R.dimen.x34));


                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Focusing either text field hides the emoji pager and clears emojiPanelVisible, so the
        // next emoji-button tap opens it again.
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emojiPager.setVisibility(View.GONE);
                    emojiPanelVisible = false;
                }
            }
        });

        titleEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emojiPager.setVisibility(View.GONE);
                    emojiPanelVisible = false;
                }
            }
        });

        scoreEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trace with minScore 10 and input "5": 5 < 10, so setText("10") runs. That
                // re-enters this watcher, which sees 10 and sets the down icon, and then the outer
                // call sets the undown icon. Empty text parses to 0 and is raised the same way
                // unless minScore is 0.
                if (s == null) return;
                // unparsable input counts as 0 and is raised to the minimum
                int value = 0;
                try {
                    value = Integer.parseInt(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (value < minScore) {
                        scoreEditText.setText(String.valueOf(minScore));
                        decreaseImageView.setImageDrawable(getResources().getDrawable(
                                R.drawable.queation_star_undown));
                    } else {
                        decreaseImageView.setImageDrawable(getResources().getDrawable(
                                R.drawable.question_star_down));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText puts the cursor at the start, so it is moved back to the end after every
                // edit.
                if (s != null) scoreEditText.setSelection(s.length());
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same blank-versus-filled text sizing as the title field.
                if (StringUtil.isBlank(s.toString())) {
                    contentEditText
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                    .getDimension(R.dimen.x26));
                } else {
                    contentEditText
                            .setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                    .getDimension(R.dimen.x34));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initViews() {
        // The "from" extra decides, in sendPost, whether a result is returned to the caller.
        // groupId drives everything in the branch below and in applyPostMode.
        fromSource = getIntent().getStringExtra("from");
        groupId = getIntent().getStringExtra("groupId");

        shareTextView = (TextView) findViewById(R.id.tv_app_share);
        shareTextView.setText("发送");

        spaceView = findViewById(R.id.view_space4);

        titleTextView = (TextView) findViewById(R.id.tv_app_title);
        titleTextView.setText("新主题");

        titleEditText = (EditText) findViewById(R.id.et_posting_title);
        contentEditText = (EditText) findViewById(R.id.et_posting_content);

        topLayout = (RelativeLayout) findViewById(R.id.top_relative);
        astroTextView = (TextView) findViewById(R.id.tv_astro);
        nextImageView = (ImageView) findViewById(R.id.iv_next);
        decreaseImageView = (ImageView) findViewById(R.id.iv_jian);
        increaseImageView = (ImageView) findViewById(R.id.iv_jia);
        scoreEditText = (EditText) findViewById(R.id.tv_start_quantity);
        scoreText = (TextView) findViewById(R.id.tv_own_start);
        emojiButton = (ImageView) findViewById(R.id.iv_select_emo);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        emojiPager = (ViewPager) findViewById(R.id.vp_posting_emoji);

        rewardLayout = (RelativeLayout) findViewById(R.id.rl_reward_start);

        mainImageView = (ImageView) findViewById(R.id.iv_show);
        firstImageView = (ImageView) findViewById(R.id.iv_show_1);
        secondImageView = (ImageView) findViewById(R.id.iv_show_2);
        deleteImageView = (ImageView) findViewById(R.id.iv_show_delete);
        deleteFirstImageView = (ImageView) findViewById(R.id.iv_show_1_delete);
        deleteSecondImageView = (ImageView) findViewById(R.id.iv_show_2_delete);
        diceDescriptionView = (TextView) findViewById(R.id.dice_description);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

        servicePostButton = (TextView) findViewById(R.id.tv_service_post);
        // Underlines the two service links by setting the paint flags directly.
        servicePostButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        servicePostButton.getPaint().setAntiAlias(true);

        TextView text1 = (TextView) findViewById(R.id.post_wenan);
        TextView text2 = (TextView) findViewById(R.id.post_wenan2);

        serviceAskButton = (TextView) findViewById(R.id.tv_service_ask);

        userNoticeLayout = (RelativeLayout) findViewById(R.id.rl_user_notice);
        userNoticeText = (TextView) findViewById(R.id.tv_user_notice);

        serviceAskButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceAskButton.getPaint().setAntiAlias(true);


        text1.setText("<测测改变后社区规则>\n" +
                "发帖至少需要10颗小星星\n" +
                "帖子收到回复，记得选择 最佳答案 哦~");
        text2.setText("<自荐区发帖规则>\n" +
                "发帖后小星星由系统回收，不予返还\n" +
                "小组内没有打赏、最佳回复\n" +
                "自荐有度，请勿贪多哦");

        // "ad" shows only the second rules text. "service" shows the two service links and the
        // feedback title. "goodEval" hides the rules, links and notice and uses its own hints and
        // title. Any other group shows the first rules text.
        if (TextUtils.equals("ad", groupId)) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(groupId, "service")) {
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            servicePostButton.setVisibility(View.VISIBLE);
            serviceAskButton.setVisibility(View.VISIBLE);
            titleTextView.setText("建议反馈");
        } else if (TextUtils.equals(groupId, "goodEval")) {
            userNoticeLayout.setVisibility(View.GONE);
            text1.setVisibility(View.GONE);
            text2.setVisibility(View.GONE);
            servicePostButton.setVisibility(View.GONE);
            serviceAskButton.setVisibility(View.GONE);
            titleEditText.setHint("hi，请写一下您的用户名？");
            contentEditText.setHint("请填写您评论时间以及其他想要填写的，附带截图，没有图片无效呦，点击右上角发送即可。");
            titleTextView.setText("评论APP");
        } else {
            text1.setVisibility(View.VISIBLE);
            text2.setVisibility(View.GONE);
        }

        // Only the main image slot starts visible; refreshImageViews reveals the next slot as
        // images are added.
        firstImageView.setVisibility(View.GONE);
        secondImageView.setVisibility(View.GONE);

        applyPostMode(groupId);
    }

    /**
     * Sets the reward label, the body hint for chart and dice, dataUrl, minScore and the
     * group-specific layout.
     */
    private void applyPostMode(String groupId) {
        if (!"dice".equals(groupId) && !"chart".equals(groupId)) {
            // Trace with ownScore 25: the text is "悬赏小星星数(你有25颗)", 13 characters. Span 0–6 covers
            // the six-character label, index 6 is the opening parenthesis with no size span, and
            // 7–13 covers "你有25颗)" at the smaller size. Either branch sets the same label text and
            // spans.
            SpannableString spannableString = new SpannableString("悬赏小星星数(你有" + ownScore + "颗)");
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.BLACK);
            spannableString.setSpan(foregroundSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x34), false), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x28), false), 7, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreText.setText(spannableString);
        } else {
            SpannableString spannableString = new SpannableString("悬赏小星星数(你有" + ownScore + "颗)");
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.BLACK);
            spannableString.setSpan(foregroundSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x34), false), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.x28), false), 7, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreText.setText(spannableString);
        }

        if ("chart".equals(groupId) || "dice".equals(groupId)) {
            contentEditText.setHint("如何提问：(时间、对象、目标，越详细效果越好)\n例：＃爱情＃我和男朋友近三个月内需要注意什么？\n请勿笼统提问：如我的财运怎么样？桃花怎么样？");
        }

        dataUrl = getIntent().getStringExtra("dataUrl");

        // A non-blank preference stored under the group id takes precedence over the minScore
        // intent extra.
        String testScoreText = PrefsUtil.var(groupId);
        if (!StringUtil.isBlank(testScoreText)) minScore = Integer.parseInt(testScoreText);
        else minScore = getIntent().getIntExtra("minScore", 0);
        String defaultContent = getIntent().getStringExtra("title");

        // A switch on a null String throws NullPointerException, so a null groupId skips the
        // layout setup and the reward prefill.
        if (groupId != null) {
            scoreEditText.setText(String.valueOf(minScore));
            switch (groupId) {
                // Chart posts show the chart picker row and the reward row and hide the image
                // slots. The title extra, when present, replaces the "选择星盘" prompt.
                case "chart":
                    String shortName = getIntent().getStringExtra("shortName");
                    if (!StringUtil.isBlank(shortName)) titleTextView.setText(shortName + "发帖");
                    nextImageView.setVisibility(View.VISIBLE);
                    astroTextView.setText("选择星盘");
                    rewardLayout.setVisibility(View.VISIBLE);
                    if (defaultContent != null && !defaultContent.equals("")) {
                        astroTextView.setText(defaultContent);
                    }
                    mainImageView.setVisibility(View.GONE);
                    break;
                // Discussion posts drop the chart row, the bottom bar and the spacer, and give the
                // body a fixed y209 height.
                case "discuss":
                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
                    params.height = (int) getResources().getDimension(R.dimen.y209);
                    contentEditText.setLayoutParams(params);
                    String shortName2 = getIntent().getStringExtra("shortName");
                    titleTextView.setText(shortName2 + "发帖");
                    mainImageView.setVisibility(View.VISIBLE);
                    break;
                case "ceceapp":
                    topLayout.setVisibility(View.GONE);
                    mainImageView.setVisibility(View.VISIBLE);
                    break;
                // Dice posts show the dice text from the diceDataString extra, hide the chart row
                // and image slots, and prefill the title. The size matches the title watcher: x26
                // when blank, x34 otherwise.
                case "dice":
                    titleTextView.setText("骰子解读区发帖");
                    rewardLayout.setVisibility(View.VISIBLE);
                    String diceString = getIntent().getStringExtra("diceDataString");
                    nextImageView.setVisibility(View.INVISIBLE);
                    if (StringUtil.isBlank(defaultContent)) {
                        titleEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                .getDimension(R.dimen.x26));
                        titleEditText.setText(defaultContent);
                    } else {
                        titleEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                .getDimension(R.dimen.x34));
                        titleEditText.setText(defaultContent);

                    }
                    mainImageView.setVisibility(View.GONE);
                    diceDescriptionView.setVisibility(View.VISIBLE);
                    diceDescriptionView.setText(diceString);
                    topLayout.setVisibility(View.GONE);
                    break;
                // Unlisted groups get the same compact layout as "discuss". The page title is set
                // only when a short name is given.
                default:
                    String shortName3 = getIntent().getStringExtra("shortName");
                    if (!StringUtil.isBlank(shortName3)) titleTextView.setText(shortName3 + "发帖");
                    topLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    spaceView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
                    params2.height = (int) getResources().getDimension(R.dimen.y209);
                    contentEditText.setLayoutParams(params2);
                    mainImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the post with the body passed as player and the joined attachment URLs in dataUrl. For
     * service and goodEval it also sends user and device details. Every other group sends an empty
     * JSON object.
     */
    private void sendPost(final String title, final String player, String param) {
        Log.d(TAG, "mEtContent2 ----- " + title + " ----- " + player);

        JSONObject deviceInfo = new JSONObject();
        if (TextUtils.equals(groupId, "service") || TextUtils.equals(groupId, "goodEval")) {
            try {
                deviceInfo.put("username", PrefsUtil.getUserName());
                deviceInfo.put("userId", PrefsUtil.getUserId());
                deviceInfo.put("device", "android:" + android.os.Build.MODEL);
                deviceInfo.put("version", AppUtils.getAppVersionName(this));
                deviceInfo.put("sdk", android.os.Build.VERSION.RELEASE + " " + android.os.Build.VERSION.SDK);
                deviceInfo.put("channel", ChannelHelper.getChannelByUmeng(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // goodEval requires an attachment. dataUrl is empty when no image was uploaded, so the
        // send stops here and the progress dialog is closed.
        if (TextUtils.equals(groupId, "goodEval") && TextUtils.isEmpty(dataUrl)) {
            ToastUtil.show(this, "您还没有选择图片");
            dismissDialog();
            return;
        }

        ApiClient.getInstance().sendPosting(groupId, param, title, player, dataUrl,
                deviceInfo.toString(), new ApiCallback() {

                    @Override
                    public void success(JSONObject result) {
                        Log.d("sendPosting", "success ----- " + result.toString());
                        ToastUtil.show(CommunityServiceActivity.this, "反馈成功");
                        dismissDialog();
                        // Only a caller that passed from=community gets result code 1002 with the
                        // group id. super.finish runs through finishPage, so the confirm dialog is
                        // skipped.
                        if ("community".equals(fromSource)) {
                            Intent intent = new Intent();
                            intent.putExtra("gid", groupId);
                            setResult(1002, intent);
                        }
                        finishPage();
                        ServiceFactory.create(MemberService.class).submitSuggest(title, player, "");
                    }

                    @Override
                    public void fail(String error) {
                        dismissDialog();
                        ToastUtil.show(CommunityServiceActivity.this, error);
                    }

                    @Override
                    public void check(String raw) {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_posting_title:
                emojiPager.setVisibility(View.GONE);
                emojiPanelVisible = false;
                break;
            case R.id.et_posting_content:
                emojiPager.setVisibility(View.GONE);
                emojiPanelVisible = false;
                break;
            case R.id.iv_show_delete:
                // The index matches the slot position in imagePaths. refreshImageViews then shifts
                // the remaining pictures left, so a delete in slot 0 of three moves the others to
                // slots 0 and 1.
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

            case R.id.iv_show:
                handleImageClick(mainImageEmpty, mainImageView, 0);
                break;

            case R.id.iv_show_1:
                handleImageClick(firstImageEmpty, firstImageView, 1);
                break;
            case R.id.iv_show_2:
                handleImageClick(secondImageEmpty, secondImageView, 2);
                break;
            case R.id.tv_app_share:
                // Checks run in a fixed order: title, body, reward within the balance (otherwise
                // the buy-stars dialog), then the chart or dice attachment. Uploads start only
                // after all of them pass.
                final String theme_title = titleEditText.getText().toString().trim();
                final String theme_content = contentEditText.getText().toString().trim();
                final String star = scoreEditText.getText().toString();
                // Text that does not parse counts as a reward of 0, which always passes the
                // balance check.
                int starNumber;
                try {
                    starNumber = Integer.parseInt(star);
                } catch (Exception e) {
                    e.printStackTrace();
                    starNumber = 0;
                }
                if (TextUtils.isEmpty(theme_title)) {
                    ToastUtil.show(this, "还没有输入你的问题哦~");
                    return;
                }
                if (TextUtils.isEmpty(theme_content)) {
                    ToastUtil.show(this, "还没有描述你的问题哦~");
                    return;
                }
                if (starNumber > ownScore) {
                    showConfirmDialog(1);
                    return;
                }
                if ("chart".equals(groupId)) {
                    if (StringUtil.isBlank(dataUrl)) {
                        ToastUtil.show(this, "还没有选择星盘哦~");
                        return;
                    }
                } else if ("dice".equals(groupId)) {
                    if (StringUtil.isBlank(dataUrl)) {
                        ToastUtil.show(this, "还没投掷骰子哦~");
                        return;
                    }
                }
                // Sending starts at upload index 0. With no images, uploadHandler goes straight to
                // sendPost.
                uploadedCount = 0;
                uploadHandler.sendEmptyMessage(0);
                break;
            case R.id.top_relative:

                try {
                    // With no Item3 record stored, the user is offered to add one (dialog 3).
                    // Otherwise, only the chart group opens the doc list, in select mode, with
                    // request 1001.
                    Item3 item = dbManager.findFirst(Item3.class);
                    if (item == null) {
                        showConfirmDialog(3);
                    } else if ("chart".equals(groupId)) {
                        Intent docListIntent = new Intent(this, DocListActivity.class);
                        docListIntent.putExtra("type", "select_doc");
                        docListIntent.putExtra("count", 2);
                        ActivityUtil.startActivityForResultSlideInRight(this,
                                docListIntent, 1001);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_jia:
                String addString = scoreEditText.getText().toString();
                if (StringUtil.isBlank(addString)) {
                    scoreEditText.setText(String.valueOf(minScore));
                    return;
                }
                // Increments only while below the balance. With ownScore 12 and 12 entered, it
                // shows the not-enough toast instead of writing 13.
                int star1 = Integer.parseInt(addString);
                if (star1 < ownScore) {
                    scoreEditText.setText(String.valueOf(star1 + 1));
                } else {
                    ToastUtil.show(CommunityServiceActivity.this, "小星星数量不足了~");
                }
                break;
            case R.id.iv_jian:
                String minusString = scoreEditText.getText().toString();
                if (StringUtil.isBlank(minusString)) {
                    scoreEditText.setText(String.valueOf(minScore));
                    return;
                }
                int star2 = Integer.parseInt(minusString);
                // Decrements only while above the minimum. The icon switches to the disabled
                // drawable once the minimum is reached.
                if (star2 > minScore) {
                    decreaseImageView
                            .setImageDrawable(getResources().getDrawable(
                                    R.drawable.question_star_down));
                    scoreEditText.setText(String.valueOf(star2 - 1));
                } else {
                    ToastUtil.show(CommunityServiceActivity.this, "小星星数量不能低于最低值哦~");
                    decreaseImageView.setImageDrawable(getResources()
                            .getDrawable(R.drawable.queation_star_undown));
                }
                break;
            case R.id.iv_select_emo:
                // emojiPanelVisible tracks the pager so each tap toggles it, and the keyboard is
                // hidden or shown to match.
                if (emojiPanelVisible) {
                    emojiPager.setVisibility(View.GONE);
                    emojiPanelVisible = false;
                    hideEmojiPanel(emojiPager);
                } else {
                    emojiPager.setVisibility(View.VISIBLE);
                    emojiPanelVisible = true;
                    showEmojiPanel(emojiPager);
                }
                break;
            case R.id.tv_service_ask:
                PageRouter.go(this, UrlBuilder.SERVICE_ASK_URL, null);
                break;
            case R.id.tv_service_post:
                Intent myTopIntent = new Intent(this, MyTopActivity.class);
                myTopIntent.putExtra("type", "service");
                ActivityUtil.startActivitySlideInRight(this, myTopIntent);
                break;
        }
    }

    /**
     * maxSelectable is set to the number of free slots from the tapped one onward: 3 from the main
     * slot, 2 from the second and 1 from the third. The request codes 1–3 go to the picker.
     */
    private void pickImage(View view) {
        switch (view.getId()) {
            case R.id.iv_show: {
                imagePicker.maxSelectable(3)
                        .forResult(1);
            }
            break;

            case R.id.iv_show_1: {
                imagePicker.maxSelectable(2)
                        .forResult(2);
            }
            break;
            case R.id.iv_show_2: {
                imagePicker.maxSelectable(1)
                        .forResult(3);
            }
            break;
        }
    }

    /**
     * An empty slot opens the picker. A filled slot opens the preview with all joined paths and
     * the tapped index, and opens nothing if imageUrls is empty.
     */
    private void handleImageClick(boolean imageViewEmpty, ImageView currentView, int imageIndex) {
        if (imageViewEmpty) {
            pickImage(currentView);
        } else if (!TextUtils.isEmpty(imageUrls)) {
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            intent.putExtra("imageUrl", imageUrls);
            intent.putExtra("nowPosition", imageIndex);
            ActivityUtil.startActivityNoAnimation(this, intent);
        }
    }

    // uploads the selected images one by one, then sends the post
    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // msg.what is the index of the image to upload. Each successful upload appends its URL
            // and posts the next index, so images upload strictly one after another, in slot
            // order.
            if (imagePaths != null && (msg.what < imagePaths.size())) {
                showDialog();
                QiniuUploader.getInstance().uploadImageWithImagePath(
                        UploadConfig.POSTING, imagePaths.get(msg.what),
                        new UpCompletionHandler() {
                            public void complete(String key, ResponseInfo info,
                                                 JSONObject response) {
                                // On a failed upload the chain stops: no further images are
                                // uploaded and no post is sent.
                                if (!info.isOK()) {
                                    dismissDialog();
                                    ToastUtil.show(CommunityServiceActivity.this, "图片上传失败");
                                    return;
                                }
                                // The first key replaces dataUrl and later keys are appended after
                                // commas. With keys a and b, dataUrl becomes prefix+a then
                                // prefix+a,prefix+b.
                                if (uploadedCount == 0) {
                                    dataUrl = UrlBuilder.IMAGE_URL_PREFIX + key;
                                } else {
                                    dataUrl += ("," + UrlBuilder.IMAGE_URL_PREFIX + key);
                                }
                                uploadedCount += 1;
                                uploadHandler.sendEmptyMessage(uploadedCount);
                                Log.d(TAG, "Handler dataUrl ----- " + dataUrl);
                            }
                        });
            } else {
                // Reached once the index equals the image count, or when no image was ever picked.
                // The post always goes out with param "0".
                String title = titleEditText.getText().toString()
                        .trim();
                String content = contentEditText.getText()
                        .toString().trim();
                sendPost(title, content, "0");
            }

        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Doc-list reply to request 1001. It can change groupId and sets dataUrl to the chosen
        // chart, and the chart row is refreshed for the chart group.
        if (requestCode == 1001 && resultCode == 1002) {
            groupId = data.getStringExtra("groupId");
            dataUrl = data.getStringExtra("dataUrl");
            String defaultContent = data.getStringExtra("title");
            if (groupId.equals("chart")) {
                nextImageView.setVisibility(View.VISIBLE);
                astroTextView.setText("选择星盘");
                rewardLayout.setVisibility(View.VISIBLE);
                if (defaultContent != null && !defaultContent.equals("")) {
                    astroTextView.setText(defaultContent);
                }
            }
        }

        // Reply from AddDocActivity, started by openAddDoc with request 1101. The new item is
        // loaded and shown in a success dialog.
        if (requestCode == 1101 && resultCode == 3001) {
            String itemId = data.getStringExtra("itemId");
            if (!TextUtils.isEmpty(itemId)) {
                Item3 item3 = ItemDbHelper.getItemFromDbUtils(itemId);
                DialogHelper.showAddDocSuccessDialog(currentActivity, item3);
            }
        }

        // imagePaths is created here, so the list exists after the first activity result of any
        // kind.
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }

        // Any result with RESULT_OK is read as picker output, and its paths are appended after the
        // ones already held.
        if (resultCode == RESULT_OK) {
            imagePaths.addAll(ImagePicker.obtainPathResult(data));
            refreshImageViews();
        }
    }

    /**
     * Syncs the three slots with imagePaths. For n pictures, slots 0..n-1 show images with delete
     * buttons, and slot n, if it exists, shows the add placeholder. Zero or more than three
     * pictures resets everything to one empty main slot.
     */
    private void refreshImageViews() {
        if (imagePaths.size() == 1) {
            mainImageView.setVisibility(View.VISIBLE);
            firstImageView.setVisibility(View.VISIBLE);
            secondImageView.setVisibility(View.GONE);


            ImageLoader.showImage(mainImageView, imagePaths.get(0));

            firstImageView
                    .setImageResource(R.drawable.app_pic);

            secondImageView.setImageResource(R.drawable.app_pic);

            mainImageEmpty = false;
            firstImageEmpty = true;
            secondImageEmpty = true;

            deleteImageView.setVisibility(View.VISIBLE);
            deleteFirstImageView.setVisibility(View.GONE);
            deleteSecondImageView.setVisibility(View.GONE);
        } else if (imagePaths.size() == 2) {
            mainImageView.setVisibility(View.VISIBLE);
            firstImageView.setVisibility(View.VISIBLE);
            secondImageView.setVisibility(View.VISIBLE);

            ImageLoader.showImage(mainImageView, imagePaths.get(0));
            ImageLoader.showImage(firstImageView, imagePaths.get(1));

            secondImageView
                    .setImageResource(R.drawable.app_pic);

            mainImageEmpty = false;
            firstImageEmpty = false;
            secondImageEmpty = true;

            deleteImageView.setVisibility(View.VISIBLE);
            deleteFirstImageView.setVisibility(View.VISIBLE);
            deleteSecondImageView.setVisibility(View.GONE);
        } else if (imagePaths.size() == 3) {
            mainImageView.setVisibility(View.VISIBLE);
            firstImageView.setVisibility(View.VISIBLE);
            secondImageView.setVisibility(View.VISIBLE);

            ImageLoader.showImage(mainImageView, imagePaths.get(0));
            ImageLoader.showImage(firstImageView, imagePaths.get(1));
            ImageLoader.showImage(secondImageView, imagePaths.get(2));

            mainImageEmpty = false;
            firstImageEmpty = false;
            secondImageEmpty = false;

            deleteImageView.setVisibility(View.VISIBLE);
            deleteFirstImageView.setVisibility(View.VISIBLE);
            deleteSecondImageView.setVisibility(View.VISIBLE);
        } else {
            mainImageView.setVisibility(View.VISIBLE);
            firstImageView.setVisibility(View.GONE);
            secondImageView.setVisibility(View.GONE);

            mainImageView.setImageResource(R.drawable.app_pic);
            firstImageView.setImageResource(R.drawable.app_pic);
            secondImageView.setImageResource(R.drawable.app_pic);

            mainImageEmpty = true;
            firstImageEmpty = true;
            secondImageEmpty = true;

            deleteImageView.setVisibility(View.GONE);
            deleteFirstImageView.setVisibility(View.GONE);
            deleteSecondImageView.setVisibility(View.GONE);
        }

        getImageStringPaths();
    }

    /**
     * Joins imagePaths with commas into imageUrls. For two paths p and q, the result is "p,q".
     */
    private void getImageStringPaths() {
        for (int i = 0; i < imagePaths.size(); i++) {
            if (i == 0) {
                imageUrls = imagePaths.get(i);
            } else {
                imageUrls = imageUrls + "," + imagePaths.get(i);
            }
        }
    }

    /**
     * Hides the keyboard using the pager's window token, then shows the pager.
     */
    private void showEmojiPanel(View view) {
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
        emojiPager.setVisibility(View.VISIBLE);
    }

    private void hideEmojiPanel(View view) {
        emojiPager.setVisibility(View.GONE);
        inputMethodManager.showSoftInputFromInputMethod(
                view.getWindowToken(), 0);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDestroy() {
        // dataUrl is cleared before the base teardown.
        dataUrl = null;
        super.onDestroy();
    }

    /**
     * type 1 means not enough stars, and its action opens the star shop. Type 2 confirms leaving
     * and closes the page. Type 3 offers to add a record and opens AddDocActivity. The button
     * labeled "取消" only dismisses the dialog. The message is never set, so the dialog has no
     * message text.
     */
    private void showConfirmDialog(final int type) {
        String title = null;
        String message = null;
        String actionText = null;
        if (type == 1) {
            title = "你的小星星数不够";
            actionText = "购买小星星";
        } else if (type == 2) {
            title = "放弃编辑吗?";
            actionText = "确定";
        } else if (type == 3) {
            title = "添加档案后全部测试任意玩?";
            actionText = "确定";
        }

        confirmDialog = new MessageDialog(this).setTitle(title).setMessage(message).setPositiveButton("取消",
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }).setNegativeButton(actionText, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (type == 1) {
                    ActivityUtil.startActivitySlideInRight(CommunityServiceActivity.this,
                            MyStarActivity.class);
                } else if (type == 2) {
                    finishPage();
                } else if (type == 3) {
                    openAddDoc();
                }
            }
        });

        confirmDialog.show();
    }

    /**
     * Started with request 1101, so the reply with result 3001 is handled in onActivityResult.
     */
    private void openAddDoc() {
        Intent intent = new Intent(this, AddDocActivity.class);
        intent.putExtra("selfMode", true);
        ActivityUtil.startActivityForResultSlideInRight(this, intent, 1101);
    }

    /**
     * Every finish() call, including the back key's default handling, asks for confirmation first.
     * Only finishPage closes the page directly.
     */
    @Override
    public void finish() {
        showConfirmDialog(2);
    }

    private void finishPage() {
        super.finish();
    }


}
