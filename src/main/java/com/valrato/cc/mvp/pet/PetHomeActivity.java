/*
 * Drives a pet home screen. It finds its views, passes user actions to a PetPresenter, and draws
 * what comes back through the PetContract.PetView callbacks. onResume requests pet info and the
 * food list. setPetInfo keeps the returned JSONObject in petInfo, fills the name, level and
 * experience views, and starts star placement. Renaming, feeding and star collection write their
 * results back into petInfo and pass it to updateData. A PetCountDownHandler shares the pet icon,
 * tip and arrow views and is sent message 1 or 2, while view tags and flags such as foodClickable
 * hold button state between callbacks.
 */
package com.valrato.cc.mvp.pet;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.adapter.FoodAdapter;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.cecehelper.ImageLoader;
import com.valrato.cc.model.PetFeedModel;
import com.valrato.cc.model.PetFoodModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.util.AnimUtil;
import com.valrato.cc.util.StatusBarUtils;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.view.MessageDialog;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PetHomeActivity extends BasePresenterActivity implements View.OnClickListener, PetContract.PetView {

  /**
   * Display width in pixels, read once in initView and passed to the parabola food animation in
   * feedPet.
   */
  private int screenWidth;
  private ImageView notEnoughView; // 提示不足的图片

  private ImageView feedBtn; // 投喂按钮
  private ImageView storeBtn; // 仙界小店

  private ImageView houseBtn; // 小屋按钮
  private RelativeLayout houseLayout; // 小屋布局
  private ImageView houseCloseBtn; // 关闭背包界面
  private ListView houseList; // 背包列表

  private ImageView infoBtn; // 信息按钮
  private ImageView infoCloseBtn; // 关闭信息界面
  private RelativeLayout infoLayout; // 信息布局

  private ImageView shareBtn; // 分享按钮

  private ImageView editNameBtn; // 编辑信息按钮
  private TextView myFoodNumText; // 背包中的食物数量
  private TextView foodNumText; // 投喂的食物数量
  private ProgressBar levelProgressBar; // 等级经验条
  private TextView progressText; // 当前经验/最大经验
  private TextView petNameText; // 精灵名称

  private ImageView leftBtn; // 左切换按钮
  private ImageView rightBtn; // 右切换按钮

  private TextView infoOrderText; // 精灵编号信息
  private TextView infoLevelText; // 精灵等级信息
  private TextView infoSkillText; // 精灵技能信息
  private TextView infoCharacterText; // 精灵性格信息
  private TextView infoPlayText; // 精灵玩耍信息

  private EditText nameEdit; // 精灵名字编辑框
  private PetPresenter petPresenter; // 精灵MVP - presenter
  private List<PetFoodModel> foodList; // 背包列表数据
  private FoodAdapter foodAdapter; // 背包列表适配器
  public ImageView petIconView; // 精灵图标view
  public ImageView petIconGifView; // 精灵动图图标
  public LinearLayout tipLayout; // 提示消息背景
  public PetCountDownHandler countDownHandler; // 倒计时器

  private RelativeLayout rootLayout; // 根布局
  private String storeUrl; // 跳转商城的URL
  private JSONObject petInfo; // 精灵信息接口返回的完整JSONObject
  private JSONArray starArray; // 星星（钻石）信息数组
  private JSONArray clickMeArray; // 精灵寄语（随机展示）
  private RelativeLayout starContainer; // 星星container

  private InputMethodManager inputMethodManager; // 键盘管理

  private View guideView; // 引导页父容器
  /**
   * Counts taps on the guide overlay. It starts at 0 and is never reset, so every tap from the
   * fourth on goes to the branch that hides the overlay.
   */
  private int guideStep; // 引导页进度

  private TextView tipText; // 精灵头顶提示文字

  /**
   * Background for each star, picked by the star's index in starArray, so star i gets element i.
   */
  private final int[] starIconRes = new int[]{ // 星星（钻石）本地图片资源
      R.drawable.pet_stars_icon0,
      R.drawable.pet_stars_icon1,
      R.drawable.pet_stars_icon2,
      R.drawable.pet_stars_icon3
  };

  private final int[] guideIconRes = new int[]{
      R.drawable.pet_guide1,
      R.drawable.pet_guide2,
      R.drawable.pet_guide3,
      R.drawable.pet_guide4
  };

  private String elfId; // 精灵编号
  private String petName; // 精灵名称
  private String gifUrl; // 精灵动图URL地址
  /**
   * Count kept on the client: setFoodNum overwrites it, feedPet subtracts the per-feed amount and
   * setCollectMessage adds the collected amount.
   */
  private int foodCount; // 本地存储的食物数量
  private int pageIndex = 0;
  /**
   * Position of the food item whose collect request is pending; setCollectMessage reads it to know
   * how much to add.
   */
  private int selectedFoodIndex; // 选中的食物
  private MessageDialog noPetDialog; // 没有精灵的提示弹框

  /**
   * Blocks duplicate collect requests: cleared when one is sent, set back to true in
   * setCollectMessage or showMessage.
   */
  private boolean foodClickable = true; // 背包食物点击

  @Override
  protected BasePresenter createPresenter() {
    return createPetPresenter();
  }

  protected PetPresenter createPetPresenter() {
    petPresenter = new PetPresenter(this);
    return petPresenter;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);;
    // bindListeners dereferences the view fields, so they must already be assigned when
    // super.onCreate returns.
    bindListeners();
  }

  @Override
  protected void onStatusBarReady() {
    // Moves the content below the translucent status bar (see getStatusBarMode) by padding the top
    // with the status bar height.
    rootLayout.setPadding(0, StatusBarUtils.getStatusBarHeight(currentActivity), 0, 0);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, not only at creation, so data is fetched again each time the screen
    // comes back to the foreground. Here the arguments are 0 and an empty id; feedPet sends 1 and
    // elfId after a level-up.
    petPresenter.getPetInfo(0, ""); // 获取精灵信息
    petPresenter.getFoodList(); // 获取食物列表
  }

  @Override
  protected void initView() {
    super.initView();
    rootLayout = findViewById(R.id.rl_pet_all);
    petIconView = findViewById(R.id.iv_pet_icon);
    petIconGifView = findViewById(R.id.iv_pet_icon_gif);
    shareBtn = findViewById(R.id.iv_pet_share);
    infoBtn = findViewById(R.id.iv_pet_info);
    houseBtn = findViewById(R.id.iv_pet_house);
    notEnoughView = findViewById(R.id.iv_pet_not_enough);
    feedBtn = findViewById(R.id.iv_pet_feed);
    foodNumText = findViewById(R.id.tv_pet_food_number);
    levelProgressBar = findViewById(R.id.pb_pet_level);
    foodIcon = findViewById(R.id.iv_pet_food);
    tipText = findViewById(R.id.tv_pet_tip);
    tipLayout = findViewById(R.id.ll_pet_tip);
    progressText = findViewById(R.id.tv_pet_progress);
    starContainer = findViewById(R.id.rl_pet_content);
    houseLayout = findViewById(R.id.rl_pet_house);
    houseCloseBtn = findViewById(R.id.iv_house_close);
    houseList = findViewById(R.id.lv_house);
    myFoodNumText = findViewById(R.id.tv_my_food_num);
    storeBtn = findViewById(R.id.iv_pet_store);
    leftBtn = findViewById(R.id.iv_pet_left_btn);
    rightBtn = findViewById(R.id.iv_pet_right_btn);
    infoLayout = findViewById(R.id.rl_pet_info);
    infoCloseBtn = findViewById(R.id.iv_info_close);
    nameEdit = findViewById(R.id.et_edit_name);
    infoLevelText = findViewById(R.id.tv_info_level);
    infoOrderText = findViewById(R.id.tv_info_order);
    infoSkillText = findViewById(R.id.tv_info_skill);
    infoCharacterText = findViewById(R.id.tv_info_character);
    infoPlayText = findViewById(R.id.tv_info_play);
    editNameBtn = findViewById(R.id.iv_edit_name);
    petNameText = findViewById(R.id.tv_pet_name);

    // Tag 1 marks the name field as read-only; onClick sets tag 2 while the name is being edited.
    editNameBtn.setTag(1);
    WindowManager windowManager = this.getWindowManager();
    DisplayMetrics metrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(metrics);
    screenWidth = metrics.widthPixels;
    foodAdapter = new FoodAdapter(this);
    houseList.setAdapter(foodAdapter);
    countDownHandler = new PetCountDownHandler(this, petIconView, petIconGifView, tipLayout, leftBtn, rightBtn);

    // 根据不同时间设置不同的背景
    int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    // Hours 7 through 17 count as day. At 6:xx or 18:xx HOUR_OF_DAY is 6 or 18, both fail the
    // strict comparisons, and the night background is used.
    if (6 < now && now < 18) {
      rootLayout.setBackgroundResource(R.drawable.pet_main_bg_day_new);
    } else {
      rootLayout.setBackgroundResource(R.drawable.pet_main_bg_night_new);
    }
  }

  /**
   * 绑定按钮点击事件监听
   */
  private void bindListeners() {
    shareBtn.setOnClickListener(this);
    petIconView.setOnClickListener(this);
    houseBtn.setOnClickListener(this);
    infoBtn.setOnClickListener(this);
    feedBtn.setOnClickListener(this);
    houseCloseBtn.setOnClickListener(this);
    infoCloseBtn.setOnClickListener(this);
    houseLayout.setOnClickListener(this);
    infoLayout.setOnClickListener(this);
    notEnoughView.setOnClickListener(this);
    storeBtn.setOnClickListener(this);
    leftBtn.setOnClickListener(this);
    rightBtn.setOnClickListener(this);
    editNameBtn.setOnClickListener(this);
    houseList.setOnItemClickListener((parent, view, position, id) -> {
      VdsAgent.lambdaOnItemClick(parent, view, position, id);
      // Ignores taps while a collect request is waiting for its answer.
      if (!foodClickable) {
        return;
      }
      if (foodList==null||foodList.size()==0) {
        return;
      }

      selectedFoodIndex = position;
      // Only items with status 1 start a collect request; taps on any other item do nothing.
      if (foodList.get(position).getStatus() == 1) {
        // The progress dialog and the cleared flag last until setCollectMessage or showMessage
        // answers the request.
        showDialog();
        // 请求返回前禁止再次点击
        foodClickable = false;
        ((PetPresenter) presenter).collectFood(foodList.get(position).getFoodType());
      }
    });
  }

  /**
   * 弹出购买提示框
   */
  private void showBuyDialog(String url) {
    // Kept in a field so the button listeners can dismiss it. Cancel always closes the activity.
    noPetDialog = new MessageDialog(this).setTitle("提示").setMessage("您目前还没有精灵哦～")
        .setPositiveButton("立即购买", new View.OnClickListener() {
          @Override
          @Instrumented
          public void onClick(View v) {
            VdsAgent.onClick(this, v);
            noPetDialog.dismiss();
            // Without a store URL the purchase button just closes the screen, the same as cancel.
            if (!TextUtils.isEmpty(url)) {
              PageRouter.goUrl(PetHomeActivity.this, url);
            } else {
              finish();
            }
          }
        }).setNegativeButton("取消", new View.OnClickListener() {
          @Override
          @Instrumented
          public void onClick(View v) {
            VdsAgent.onClick(this, v);
            finish();
          }
        });
  }

  /**
   * 星星位置排布
   *
   * @position 0 - x坐标
   * @position 1 - y坐标
   */
  @Override
  public void showStarPositions(float[][] starPosition) {
    // Empties the container first so a repeated call does not stack a second set of stars.
    if (starContainer.getChildCount() != 0) {
      starContainer.removeAllViews();
    }
    if (starArray == null || starArray.length() == 0) {
      return;
    }
    for (int i = 0; i < starArray.length(); i++) {
      /* 单个星星的文本：数字\ID\位置\点击 */
      final JSONObject starObj = starArray.optJSONObject(i);
      final TextView starView = new TextView(this);
      starView.setTextColor(getResources().getColor(R.color.blue1_new_cece));
      starView.setBackgroundResource(starIconRes[i]);
      starView.setText(String.valueOf(starObj.optInt("starNum")));
      // The starId tag lets getStar find the matching entry in starArray once the star is
      // collected.
      starView.setTag(starObj.optString("starId"));
      starView.setGravity(Gravity.CENTER);
      RelativeLayout.LayoutParams starParam = new RelativeLayout.LayoutParams(
          (int) getResources().getDimension(R.dimen.x120),
          (int) getResources().getDimension(R.dimen.x120)
      );
      // Row 0 of starPosition holds x offsets and row 1 y offsets, indexed by star. The values are
      // truncated to int and become the left and top margins inside the RelativeLayout.
      starParam.setMargins(
          (int) starPosition[0][i],
          (int) starPosition[1][i],
          0, 0);
      starView.setLayoutParams(starParam);
      starContainer.addView(starView, i, starParam);

      // Fades from 0.9 down to 0.3 and back to 0.9 across 3000 ms, repeating without end.
      ObjectAnimator anim = ObjectAnimator.ofFloat(starView, "alpha",
          new float[]{0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.4f, 0.3f, 0.4f, 0.5f, 0.6f, 0.7f, 0.8f, 0.9f});
      // A random delay of 0 to 3499 ms offsets each star's start, so the stars do not pulse in
      // step.
      anim.setStartDelay(randomIndex(3500));
      anim.setDuration(3000);
      anim.setRepeatCount(ValueAnimator.INFINITE);
      anim.start();

      starView.setOnClickListener(new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
          // Passes the view itself so getStar can remove exactly this star once the presenter
          // reports success.
          VdsAgent.onClick(this, v);
          ((PetPresenter) presenter).collectStar(starObj.optString("starId"), elfId, starView);
        }
      });
    }
  }

  /**
   * 修改精灵名字成功
   *
   * @param message
   */
  @Override
  public void onEditNameSuccess(String message) {
    // petName is taken from the field only after the server accepted it. Storing it under elf_name
    // makes setPetInfo prefer it over the server's elfName on later loads.
    inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    resetEditName();
    dismissDialog();
    ToastUtil.show(currentActivity, message);
    nameEdit.clearFocus();
    petName = nameEdit.getText().toString();
    petNameText.setText(petName);
    try {
      petInfo.put("elf_name", petName);
      ((PetPresenter) presenter).updateData(petInfo);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  /**
   * 改名失败
   *
   * @param message
   */
  @Override
  public void onEditNameFail(String message) {
    // The header goes back to the last accepted name. The field keeps the rejected text until the
    // info panel is opened again, when onClick resets it to petName.
    inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    petNameText.setText(petName);
    ToastUtil.show(currentActivity, message);
    dismissDialog();
    resetEditName();
  }

  /**
   * 精灵头顶的提示文字
   *
   * @param text
   */
  public void textCountDown(String text) {
    // Pet icon taps are disabled while the tip is up. The handler is then reset and sent message
    // 2; showGifIcon uses the same pair of calls with message 1.
    petIconView.setClickable(false);
    tipLayout.setVisibility(View.VISIBLE);
    VdsAgent.onSetViewVisibility(tipLayout, View.VISIBLE);
    tipText.setText(text);

    countDownHandler.resetTime();
    Message message = countDownHandler.obtainMessage(2);
    countDownHandler.sendMessage(message);
  }

  /**
   * 加载动态图片
   */
  private void showGifIcon() {
    // Swaps the static icon for the animated one at gifUrl, which setPetInfo fills.
    petIconView.setVisibility(View.INVISIBLE);
    petIconGifView.setVisibility(View.VISIBLE);
    ImageLoader.showGifImage(petIconGifView, gifUrl);
    countDownHandler.resetTime();
    Message message = countDownHandler.obtainMessage(1);
    countDownHandler.sendMessage(message);
  }

  /**
   * Image that feedPet flies from the feed button to the pet; assigned in initView.
   */
  private ImageView foodIcon;

  /**
   * 返回 [0, randomSeed) 内的随机数
   *
   * @param randomSeed
   */
  private int randomIndex(int randomSeed) {
    // nextInt throws IllegalArgumentException for a bound of 0 or less. The callers pass 3500 or a
    // clickMe length already checked to be above 0.
    Random r = new Random();
    return r.nextInt(randomSeed);
  }

  /**
   * 重置编辑栏
   */
  private void resetEditName() {
    // Puts the edit button back to tag 1 and its edit icon and disables the field. Runs after each
    // rename result and whenever the info panel closes, so edit mode never outlives the panel.
    editNameBtn.setTag(1);
    editNameBtn.setImageResource(R.drawable.btn_pet_edit);
    nameEdit.clearFocus();
    nameEdit.setEnabled(false);
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    switch (v.getId()) {
      case R.id.iv_pet_share:// 分享
        ToastUtil.show(this, "分享");
        break;
      case R.id.iv_pet_house:// 显示背包开关
        houseLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(houseLayout, View.VISIBLE);
        houseLayout.setAnimation(AnimUtil.moveFromBottom(500));
        break;
      case R.id.tv_pet_food_number:
      case R.id.iv_pet_feed:// 投喂食物
        petPresenter.getPetFeed(elfId);
        break;
      case R.id.rl_pet_house:
      case R.id.rl_pet_info:// 隐藏背包和精灵信息
        // A tap on the backdrop of either panel closes whichever of the two is visible; leaving
        // the info panel also ends edit mode.
        if (infoLayout.getVisibility() == View.VISIBLE) {
          resetEditName();
          infoLayout.setVisibility(View.GONE);
          VdsAgent.onSetViewVisibility(infoLayout, View.GONE);
          infoLayout.setAnimation(AnimUtil.disappearToBottom(500));
        }

        if (houseLayout.getVisibility() == View.VISIBLE) {
          houseLayout.setVisibility(View.GONE);
          VdsAgent.onSetViewVisibility(houseLayout, View.GONE);
          houseLayout.setAnimation(AnimUtil.disappearToBottom(500));
        }

        break;
      case R.id.iv_pet_info:// 显示精灵信息
        nameEdit.setText(petName);
        infoLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(infoLayout, View.VISIBLE);
        infoLayout.setAnimation(AnimUtil.moveFromBottom(500));
        break;
      case R.id.iv_info_close:// 隐藏精灵信息
        infoLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(infoLayout, View.GONE);
        resetEditName();
        infoLayout.setAnimation(AnimUtil.disappearToBottom(500));
        break;
      case R.id.iv_edit_name:// 修改精灵名字
        // With tag 1 the first tap unlocks the field and puts the cursor after the current name;
        // with tag 2 the tap submits the name.
        if ((Integer) editNameBtn.getTag() == 1) {
          editNameBtn.setTag(2);
          editNameBtn.setImageResource(R.drawable.btn_pet_edit_finish);
          nameEdit.setEnabled(true);
          nameEdit.requestFocus();
          if (nameEdit.getText() != null && nameEdit.getText().toString().length() > 0) {
            nameEdit.setSelection(nameEdit.getText().toString().length());
          }
        } else {
          // An empty name is refused here, and edit mode stays on so the user can type one.
          if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtil.show(currentActivity, "请输入精灵名字");
            return;
          }
          ((PetPresenter) presenter).editName(nameEdit.getText().toString(), elfId);
          // The dialog is closed by onEditNameSuccess or onEditNameFail.
          showDialog();
        }
        break;
      case R.id.iv_house_close:// 隐藏小屋（背包）
        houseLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(houseLayout, View.GONE);
        houseLayout.setAnimation(AnimUtil.disappearToBottom(500));
        break;
      case R.id.iv_pet_not_enough:// 隐藏不足提示
        notEnoughView.setVisibility(View.GONE);
        break;
      // Switching pets is left entirely to the presenter; the screen updates through the view
      // callbacks.
      case R.id.iv_pet_left_btn:// 上一个精灵
        ((PetPresenter) presenter).lastPet();
        break;
      case R.id.iv_pet_right_btn:// 下一个精灵
        ((PetPresenter) presenter).nextPet();
        break;
      case R.id.iv_pet_icon:// 精灵头像点击,文字提示
        // Shows one clickMe message chosen at random. With no messages the icon still plays the
        // tada animation.
        if (clickMeArray != null && clickMeArray.length() > 0) {
          textCountDown(clickMeArray.optString(randomIndex(clickMeArray.length())));
        }
        AnimUtil.tada(petIconView).start();
        break;
      case R.id.iv_pet_store:// 精灵商城
        // With no store URL yet, the tap does nothing.
        if (!TextUtils.isEmpty(storeUrl)) {
          PageRouter.goUrl(currentActivity, storeUrl);
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes every pending message and callback of the handler, which holds this activity's
    // views.
    if (starContainer != null) {
      starContainer.removeAllViews();
    }
    if (countDownHandler != null) {
      countDownHandler.removeCallbacksAndMessages(null);
    }
  }

  @Override
  public void setNewLead(JSONObject newLead) {
    // The guide overlay sits in a ViewStub and is inflated only here; each tap on it calls
    // advanceGuide.
    storeUrl = newLead.optString("luckCityUrl");
    ViewStub guideSub = findViewById(R.id.guiderViewSub);
    guideView = guideSub.inflate();
    Group newGuide1 = guideView.findViewById(R.id.guider1Group);
    Group newGuide2 = guideView.findViewById(R.id.guider2Group);
    Group newGuide3 = guideView.findViewById(R.id.guider3Group);
    Group newGuide4 = guideView.findViewById(R.id.guider4Group);
    guideView.setOnClickListener(view -> advanceGuide(newGuide1, newGuide2, newGuide3, newGuide4, view));
  }

  private void advanceGuide(Group newGuide1, Group newGuide2, Group newGuide3, Group newGuide4, View view) {
    // guideStep is raised before the switch. The first tap gives 1, hiding guide 1 and showing
    // guide 2, and the fourth tap reaches default and hides the whole overlay.
    VdsAgent.lambdaOnClick(view);
    guideStep++;
    switch (guideStep) {
      case 1:// guide1 -> guide2
        newGuide1.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(newGuide1, View.GONE);
        newGuide2.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(newGuide2, View.VISIBLE);
        break;
      case 2:// guide2 -> guide3
        newGuide2.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(newGuide2, View.GONE);
        newGuide3.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(newGuide3, View.VISIBLE);
        break;
      case 3:// guide3 -> guide4
        newGuide3.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(newGuide3, View.GONE);
        newGuide4.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(newGuide4, View.VISIBLE);
        break;
      default:// guide4 -> no guide
        guideView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(guideView, View.GONE);
        break;
    }
  }

  /**
   * 空精灵
   *
   * @param luckCityUrl
   */
  @Override
  public void setNoPet(JSONObject luckCityUrl) {
    // showBuyDialog must run first because it assigns noPetDialog, which is shown next.
    storeUrl = luckCityUrl.optString("luckCityUrl");
    showBuyDialog(storeUrl);
    noPetDialog.show();
  }

  /**
   * 刷新精灵主页信息
   */

  @Override
  public void setPetInfo(JSONObject s) {
    // Keeps the whole object so later name, experience and star changes can be written back into
    // it and passed to updateData.
    petInfo = s;
    Log.d("getPetMainInfo", "success ----- " + s.toString());

    starArray = s.optJSONArray("starArr"); // 获取宝石数组
    elfId = s.optString("elfId"); // 获取精灵编号
    String petInfoName = s.optString("elfName"); // 服务器名称
    String editName = s.optString("elf_name"); // 本地名称
    petNameText.setVisibility(View.VISIBLE);// 名称栏
    VdsAgent.onSetViewVisibility(petNameText, View.VISIBLE);

    String petLevel = s.optString("elfChLv"); // 精灵等级
    String petCharacter = s.optString("elfCharacter"); // 精灵性格
    String petSkill = s.optString("elfSkill"); // 精灵技能
    String petPlay = s.optString("elfNotice"); // 精灵玩耍

    clickMeArray = s.optJSONArray("clickMe"); // 精灵寄语数组

    String helloText = s.optString("elfWords"); // 精灵登场问候语

    int nowExp = s.optInt("showVal"); // 当前经验值
    int maxExp = s.optInt("maxVal"); // 最大经验值
    String petIconStaticUrl = s.optString("staticElfStyleUrl"); // 精灵静态图片URL
    gifUrl = s.optString("gifElfStyleUrl"); // 精灵动态图片URL

    ImageLoader.showImage(petIconView, petIconStaticUrl); // 加载精灵图标

    infoOrderText.setText(elfId);
    // elf_name is written into petInfo by onEditNameSuccess; when it is present it wins over the
    // server's elfName.
    if (!TextUtils.isEmpty(editName)) {
      petName = editName;
    } else {
      petName = petInfoName;
    }
    nameEdit.setText(petName);
    petNameText.setText(petName);
    infoLevelText.setText(petLevel);
    infoSkillText.setText(petSkill);
    infoCharacterText.setText(petCharacter);
    infoPlayText.setText(petPlay);

    // Max is set before progress because the bar clamps progress to its current max. With an old
    // max of 100, setting progress 150 first would stop at 100 even if the new max is 200.
    levelProgressBar.setMax(maxExp);
    levelProgressBar.setProgress(nowExp);
    progressText.setText(nowExp + "/" + maxExp);
    // A non-empty starArr asks the presenter for positions; showStarPositions then builds the
    // views from the starArray set above. Otherwise any old stars are removed and the container is
    // hidden.
    if (starArray != null && starArray.length() != 0) {
      petPresenter.getStarPositions();
      starContainer.setVisibility(View.VISIBLE);
      VdsAgent.onSetViewVisibility(starContainer, View.VISIBLE);
    } else {
      starContainer.setVisibility(View.GONE);
      VdsAgent.onSetViewVisibility(starContainer, View.GONE);

      if (starContainer.getChildCount() > 0) {
        starContainer.removeAllViews();
      }
    }
    // The greeting appears above the pet on every info load, including the reload after a
    // level-up.
    textCountDown(helloText);

  }

  @Override
  public void setLuckyCity(String s) {
    this.storeUrl = s;
  }

  /**
   * 只有一只精灵
   */
  @Override
  public void setOnlyOnePet() {
    // With a single pet there is nothing to switch to, so both arrows are hidden.
    rightBtn.setVisibility(View.GONE);
    leftBtn.setVisibility(View.GONE);
  }

  /**
   * 多余一只精灵
   */
  @Override
  public void setNotOnePet() {
    rightBtn.setVisibility(View.VISIBLE);
    leftBtn.setVisibility(View.VISIBLE);
  }

  /**
   * 背包食物数量
   *
   * @param num
   */
  @Override
  public void setFoodNum(int num) {
    // Both labels are rebuilt from the count: 12 gives 12个 and 我的仙果:12颗.
    foodCount = num;
    foodNumText.setText(foodCount + "个");
    myFoodNumText.setText("我的仙果:" + foodCount + "颗");
  }

  /**
   * 刷新食物栏
   *
   * @param list
   */
  @Override
  public void setFoodList(List<PetFoodModel> list) {
    // foodList ends up as the list passed in, the same one the adapter shows, so item positions in
    // the click listener match the rows.
    if (foodList == null) {
      foodList = new ArrayList<>();
    } else {
      foodList.clear();
    }
    foodList = list;
    foodAdapter.setData(list);
  }

  /**
   * 提示消息，仙果不足时打开背包
   *
   * @param message
   */
  @Override
  public void showMessage(String message) {
    // Any message also ends a pending collect request by allowing food taps again.
    dismissDialog();
    foodClickable = true;
    // Only this exact text opens the backpack panel instead of showing a toast.
    if (TextUtils.equals("仙果数量不足", message)) {
      houseLayout.setVisibility(View.VISIBLE);
      VdsAgent.onSetViewVisibility(houseLayout, View.VISIBLE);
    } else {
      ToastUtil.show(this, message);
    }
  }

  /**
   * 喂食成功
   *
   * @param feedInfo
   */
  @Override
  public void feedPet(PetFeedModel feedInfo) {
    // Status 0 is a successful feed; any other status is reported as the feeding limit.
    if (feedInfo.getStatus() == 0) {
      showGifIcon();
      AnimUtil.parabolaAnimation(this, foodIcon, rootLayout, feedBtn, foodIcon, petIconView, screenWidth);
      textCountDown(feedInfo.getFeedNotice());
      // Subtracts the server's per-feed amount from the local count: 10 fruits with numEveryFeed 2
      // leave 8, shown as 8个 and 我的仙果:8颗.
      foodCount = foodCount - feedInfo.getNumEveryFeed();
      foodNumText.setText(foodCount + "个");
      myFoodNumText.setText("我的仙果:" + foodCount + "颗");
      levelProgressBar.setMax(feedInfo.getMaxVal());
      // Progress is set to the server's showVal, the same value the text below shows.
      levelProgressBar.setProgress(feedInfo.getShowVal());
      
      try {
        // Reads progress back from the bar, so the stored value is the one the bar actually holds
        // after clamping to the new max.
        petInfo.put("showVal", levelProgressBar.getProgress());
        petInfo.put("maxVal", feedInfo.getMaxVal());
        ((PetPresenter) presenter).updateData(petInfo);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      progressText.setText(feedInfo.getShowVal() + "/" + feedInfo.getMaxVal());
      // A level-up reloads this pet's info with 1 and elfId, which refreshes the level text and
      // experience bar through setPetInfo.
      if (feedInfo.getUpgrade()==1) {// 1:升级 0:未升级
        ((PetPresenter) presenter).getPetInfo(1,elfId);
      }
    } else {
      ToastUtil.show(this, "已达投食次数上限,不可再投食");
    }
  }

  /**
   * 采集单个食物成功
   *
   * @param s
   */
  @Override
  public void setCollectMessage(String s) {
    // Uses selectedFoodIndex from the item click, and needs foodList to still contain that item.
    // With a count of 5 and numVal 3 the labels become 8个, and the food list is then requested
    // again.
    foodClickable = true;
    dismissDialog();
    foodCount = foodCount + foodList.get(selectedFoodIndex).getNumVal();
    foodNumText.setText(foodCount + "个");
    myFoodNumText.setText("我的仙果:" + foodCount + "颗");
    ToastUtil.show(this, s);
    ((PetPresenter) presenter).getFoodList();

  }

  @Override
  public void getStar(String s, TextView starView) {
    // The star view is removed first, whether or not a matching entry is found below.
    ToastUtil.show(this, s);
    starContainer.removeView(starView);
    if (starArray != null && starArray.length() > 0) {
      // If several entries share the starId, the last matching index is kept; -1 means none
      // matched and the array is left unchanged.
      int position = -1;
      for (int i = 0; i < starArray.length(); i++) {
        JSONObject object = starArray.optJSONObject(i);
        if (TextUtils.equals(object.optString("starId"), (String) starView.getTag())) {
          position = i;
        }
      }
      if (position >= 0) {
        starArray.remove(position);
      }
      try {
        // Writes the shortened array back so petInfo no longer lists the collected star.
        petInfo.put("starArr", starArray);
        ((PetPresenter) presenter).updateData(petInfo);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // The container is hidden once its last star view has been removed.
    if (starContainer.getChildCount() == 0) {
      starContainer.setVisibility(View.GONE);
      VdsAgent.onSetViewVisibility(starContainer, View.GONE);
    }
  }

  /**
   * 返回星星位置的尺寸值
   */
  @Override
  public int getStarPosition(int r) {
    // Converts a dimension resource id to pixels and truncates toward zero, so 120.7 px gives 120.
    return (int) getResources().getDimension(r);
  }

  @Override
  protected int getStatusBarMode() {
    // Because the status bar is translucent, onStatusBarReady pads the root layout by the status
    // bar height.
    return STATUS_BAR_TRANSLUCENT;
  }

  @Override
  protected boolean isLightStatusBar() {
    return true;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_pet;
  }
}
