/*
 * Hosts a web page inside the Tencent smtt WebView and connects it to native features: sharing,
 * commenting and liking, image upload, WeChat binding and opening other app screens. onCreate
 * finds the views, wires the click handlers, sets up the WebView with a JavaScript bridge named
 * ceceapp, and then loads the url or webData extra. Public methods such as goShare, setMessage and
 * getTestResult post their work with runOnUiThread, so they can be called from any thread. They
 * store the page's settings in fields that later clicks and share callbacks read. PageClient
 * intercepts every navigation: it loads web URLs itself or turns app links into native screens,
 * and results from those screens return to the page through onActivityResult and
 * evaluateJavascript. resultIntent gathers praise, view-count and item extras and is returned with
 * result code 10002 on the back and close paths.
 */
package com.valrato.cc.mvp.web;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.socks.library.KLog;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.UrlBuilder;
import com.valrato.cc.activity.astro.ConstellationActivity;
import com.valrato.cc.activity.astro.EightCharactersActivityAllActivity;
import com.valrato.cc.activity.astro.LifeNumberActivity;
import com.valrato.cc.activity.astro.ZiWeiAllActivity;
import com.valrato.cc.activity.chart.ChartActivity;
import com.valrato.cc.activity.community.NewsCommunityActivity;
import com.valrato.cc.adapter.ExpressionGridAdapter;
import com.valrato.cc.adapter.ExpressionPagerAdapter;
import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.share.ShareBuilder;
import com.valrato.cc.share.PlatformLoginManager;
import com.valrato.cc.share.ShareType;
import com.valrato.cc.share.SharePlatform;
import com.valrato.cc.share.listener.LoginListener;
import com.valrato.cc.share.callback.ShareCallback;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.WxBindModel;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterActivity;
import com.valrato.cc.mvp.responder.ResponderFreeAskActivity;
import com.valrato.cc.mvp.responder.ResponderPostingActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.BitmapUtil;
import com.valrato.cc.util.DensityUtil;
import com.valrato.cc.util.ImagePicker;
import com.valrato.cc.util.LogUtil;
import com.valrato.cc.util.NetworkUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.SmileUtils;
import com.valrato.cc.util.StringUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc.utils.UserUtils;
import com.valrato.cc.view.ExpandGridView;
import com.valrato.cc5.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements WebContract.WebViewCallback so WebPresenter can drive the screen through the small
 * setters below. It is also the click listener for every button bound in bindListeners, and for
 * the comment bar and comment button that setMessage attaches later.
 */
public class WebActivity extends BasePresenterActivity implements View.OnClickListener, WebContract.WebViewCallback {

    /**
     * Request code for the camera permission prompt that loadImageChooser starts.
     * onRequestPermissionsResult matches it to either open the image picker or answer the pending
     * upload callback with null.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1100;
    /**
     * Public so that other screens can be launched with it. When any result arrives with this
     * request code, onActivityResult calls the page's refresh() function, whatever the result code
     * is.
     */
    public static final int REQUEST_REFRESH = 1234;
    private ImageView responderIcon;

    /**
     * The presenter returned here is the same object stored in webPresenter. initWebView and both
     * WebView clients use that field, so this must have run before onCreate reaches initWebView.
     */
    @Override
    protected BasePresenter createPresenter() {
        return createWebPresenter();
    }

    /**
     * Every visibility change on a layout in this class is also reported to VdsAgent with the same
     * value, so the analytics SDK sees the real state. New visibility changes should keep that
     * pairing.
     */
    @Override
    public void setShareVisible() {
        shareLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(shareLayout, View.VISIBLE);
    }

    @Override
    public void setShareInvisible() {
        shareLayout.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(shareLayout, View.INVISIBLE);
    }

    /**
     * The responder icon appears only while a network connection exists. Offline it is set to GONE
     * rather than INVISIBLE, so it takes no room in the layout.
     */
    @Override
    public void setResponderVisible() {
        if (NetworkUtil.isNetworkConnected(this)) {
            responderIcon.setVisibility(View.VISIBLE);
        } else {
            responderIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void setResponderInvisible() {
        responderIcon.setVisibility(View.GONE);
    }

    @Override
    public void setWebTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setWebViewVisible() {
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setWebViewGone() {
        webView.setVisibility(View.GONE);
    }

    @Override
    public void setWebErrorVisible() {
        errorLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(errorLayout, View.VISIBLE);
    }

    @Override
    public void setWebErrorGone() {
        errorLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(errorLayout, View.GONE);
    }

    /**
     * Overload that takes a class and builds a fresh explicit Intent for the presenter. It does
     * not touch the Intent that started this activity, which the no-argument getIntent() still
     * returns, for example in initViews and onPageFinished.
     */
    @Override
    public Intent getIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    /**
     * Reads the query parameters url, text and image from the uri; text is used as both the title
     * and the description. With a platform the link goes straight to that platform; a null
     * platform opens the common share panel instead. Either way shareListener handles the outcome:
     * it tells the page the channel and may call the share callback URL.
     */
    @Override
    public void webShare(Uri uri, SharePlatform sharePlatform) {
        if (sharePlatform != null) {
            new ShareBuilder(currentActivity)
                    .setPlatform(sharePlatform)
                    .setShareType(ShareType.WEBURL)
                    .withWeb(uri.getQueryParameter("url"))
                    .setWebDescription(uri.getQueryParameter("text"))
                    .setWebTitle(uri.getQueryParameter("text"))
                    .setWebThumbImage(uri.getQueryParameter("image"))
                    .setShareCallback(shareListener)
                    .share();
        } else {
            new ShareBuilder(currentActivity)
                    .setShareType(ShareType.WEBURL)
                    .withWeb(uri.getQueryParameter("url"))
                    .setWebDescription(uri.getQueryParameter("text"))
                    .setWebTitle(uri.getQueryParameter("text"))
                    .setWebThumbImage(uri.getQueryParameter("image"))
                    .setShareCallback(shareListener)
                    .commonShare();
        }

    }

    /**
     * Protected so a subclass can supply its own presenter. An override must still assign
     * webPresenter, because every other method here reads that field rather than the presenter
     * held by the base class.
     */
    protected WebPresenter createWebPresenter() {
        webPresenter = new WebPresenter(this);
        return webPresenter;
    }

    private LinearLayout shareLayout;
    private LinearLayout headerLayout;
    private ImageView lessonBackButton;
    private TextView titleView;
    private InputMethodManager inputMethodManager;
    private WebView webView;
    private WebPresenter webPresenter;
    private RelativeLayout errorLayout;
    private ValueCallback<Uri> uploadMessage;
    private TextView refreshButton;
    private TextView commentCountView;
    private RelativeLayout loadingLayout;
    private LinearLayout contentLayout;
    private ImageView shareButton;
    private ImageView likeButton;
    private ImageView commentButton;
    private RelativeLayout commentBarLayout;
    private EditText commentInput;
    private ImageView emojiButton;
    private ViewPager emojiPager;
    private List<String> emojiNames;
    private LinearLayout inputLayout;
    /**
     * Registered in initViews and unregistered in onDestroy. The two calls must stay paired,
     * because unregisterReceiver throws for a receiver that was never registered.
     */
    private CloseNoticeBroadcastReceiver closeNoticeReceiver;
    /**
     * The share fields below stay null until goShare first runs. After that they hold whatever
     * optString returned, which is an empty string for any key the page left out.
     */
    private String shareComment;
    private String shareTitle;
    private String shareType;
    private String shareUrl;
    private String shareWebUrl;
    private String shareImageUrl;
    private String shareCallbackUrl;
    private String shareDescription;
    private String shareThumbUrl;
    private List<SharePlatform> sharePlatforms;
    private LinearLayout shareListLayout;
    private static final int REQUEST_SELECT_IMAGE = 1;
    private LinearLayout finishLayout;
    /**
     * Receives the outcome of the WeChat authorization that oneClickLoginWeixin starts. Each of
     * the three paths dismisses the dialog, and only a completed login goes on to the bind
     * request.
     */
    LoginListener authListener = new LoginListener() {
        @Override
        public void onComplete(SharePlatform platform, final Map<String, String> data) {
            //取消进度条
            dismissDialog();

            // Logs every key the platform returned, so the profile fields that are actually
            // available can be checked in the log.
            for (String key : data.keySet()) {
                KLog.d("bindwx", "key ----- " + key + " ----- value ----- " + data.get(key));
            }

            final String userName = data.get("screen_name");  //昵称

            final String gender = data.get("gender");  //性别

            final String imageUrl = data.get("profile_image_url"); //用户头像地址

            final String unionid = data.get("unionid"); //微信用户wxuid

            final String accessToken = data.get("access_token"); //微信用户openid

            // Binds WeChat to the userId stored in preferences. A key missing from the map gives
            // null for that value, and the null is passed on unchanged.
            ApiClient.getInstance().bindwx(PrefsUtil.var("userId"), unionid, userName, gender,imageUrl,accessToken, new ApiCallback() {
                @Override
                public void success(JSONObject object) {
                    KLog.d("bindwx", "success ----- " + object.toString());

                    // Status 1 builds a WxBindModel from the returned profile and publishes it on
                    // the event bus for any subscriber. Any other status shows a toast and stores
                    // bindWX as true in preferences.
                    if (object.optInt("status") == 1) {
                        WxBindModel wxBindModel = new WxBindModel();
                        wxBindModel.setWxUid(unionid);
                        wxBindModel.setImageUrl(imageUrl);
                        wxBindModel.setSex(gender);
                        wxBindModel.setName(userName);
                        wxBindModel.setOpenId(accessToken);
                        EventBusHelper.eventBusPost(wxBindModel);
                    } else {
                        ToastUtil.show(WebActivity.this, "绑定成功");
                        PrefsUtil.setvar("bindWX", "true");
                    }
                }

                @Override
                public void fail(String msg) {
                    dismissDialog();
                    ToastUtil.show(WebActivity.this, msg);
                }

                @Override
                public void check(String msg) {
                }
            });
        }

        @Override
        public void onCancel(SharePlatform platform) {
            super.onCancel(platform);

            dismissDialog();
        }

        @Override
        public void onError(SharePlatform platform, Throwable throwable) {
            super.onError(platform, throwable);
            //取消进度条
            dismissDialog();
        }
    };
    /**
     * Thumbnail URL for the bottom share button, set by setMessage. It stays an empty string until
     * the page sends one.
     */
    private String face = "";
    /**
     * One intent for the whole life of the screen. The like result, the webCount from setMessage
     * and the item bundle from onActivityResult are added to it, and it is passed to every
     * setResult(10002, …) call.
     */
    private Intent resultIntent = new Intent();

    /**
     * Sets the window pixel format before setContentView, and only then builds the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_webview);
        // The order matters. bindListeners and initWebView use views that initViews finds, and
        // loadIntentContent must load only after the settings, clients and JavaScript bridge are
        // in place.
        initViews();
        bindListeners();
        initWebView();
        loadIntentContent();
    }

    private void bindListeners() {
        shareLayout.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        responderIcon.setOnClickListener(this);
        finishLayout.setOnClickListener(this);
    }

    /**
     * Finds every view and registers the close-notice receiver, so all later setup depends on it
     * having run first.
     */
    private void initViews() {
        headerLayout = (LinearLayout) findViewById(R.id.header_web);
        lessonBackButton = (ImageView) findViewById(R.id.iv_web_lesson_back);
        finishLayout = (LinearLayout) findViewById(R.id.ll_app_finish);
        // Only the presence of ifNewLesson matters, not its value. When it is present the whole
        // header is hidden and a separate lesson back button is shown instead.
        if (getIntent().hasExtra("ifNewLesson")) {
            headerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(headerLayout, View.GONE);
            lessonBackButton.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(headerLayout, View.VISIBLE);
            lessonBackButton.setVisibility(View.GONE);
        }
        titleView = (TextView) findViewById(R.id.tv_app_title);
        shareLayout = (LinearLayout) findViewById(R.id.iv_app_add);
        webView = (WebView) findViewById(R.id.webview);
        errorLayout = (RelativeLayout) findViewById(R.id.webView_error_layout);
        refreshButton = (TextView) findViewById(R.id.webview_refersh);
        loadingLayout = (RelativeLayout) findViewById(R.id.pb_webview);
        commentButton = (ImageView) findViewById(R.id.iv_web_comment);
        likeButton = (ImageView) findViewById(R.id.iv_web_like);
        shareButton = (ImageView) findViewById(R.id.iv_web_share);
        contentLayout = (LinearLayout) findViewById(R.id.rl_web_content);
        commentCountView = (TextView) findViewById(R.id.tv_wev_num);
        commentBarLayout = (RelativeLayout) findViewById(R.id.rl_web_comment);
        commentInput = (EditText) findViewById(R.id.et_sendmessage);
        emojiButton = (ImageView) findViewById(R.id.iv_select_emo);
        emojiPager = (ViewPager) findViewById(R.id.vp_posting_emoji);
        inputLayout = (LinearLayout) findViewById(R.id.ll_et);
        responderIcon = (ImageView) findViewById(R.id.tv_astro_tag_ask);
        shareListLayout = (LinearLayout) findViewById(R.id.ll_share_lits2);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Registered in the creation path, not in onStart, so the receiver is active for the
        // activity's whole life until onDestroy. While the screen is in the background it can
        // still finish the screen.
        closeNoticeReceiver = new CloseNoticeBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.valrato.cc.closenotice");
        registerReceiver(closeNoticeReceiver, filter);
    }

    /**
     * Configures the WebView and attaches the clients. Nothing is loaded here except what the
     * presenter's loadUrl may do.
     */
    private void initWebView() {
        // The url extra is kept in currentUrl and handed to the presenter. loadIntentContent reads
        // the same extra again and actually loads it into the WebView.
        currentUrl = getIntent().getStringExtra("url");
        webPresenter.loadUrl(currentUrl);
        // The bridge is created here and exposed to page script as ceceapp.
        // onRequestPermissionsResult also calls it to resume a live session once audio permission
        // has been granted.
        jsBridge = new JsInterface(this);
        KLog.d(PrefsUtil.getUserAgent());
        webView.getSettings().setUserAgentString(PrefsUtil.getUserAgent());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setCacheMode(-1);
        // The application cache is capped at 8388608 bytes, which is 8 × 1024 × 1024.
        webView.getSettings().setAppCacheMaxSize(8388608L);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        // File URLs may be loaded, but scripts in file pages may not reach other file or
        // cross-origin URLs. Bundled asset requests are answered through shouldInterceptRequest
        // instead.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        // The interface is added before loadIntentContent runs, so the first page already has the
        // ceceapp object. An interface added later would only appear after the next page load.
        webView.addJavascriptInterface(jsBridge, "ceceapp");
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebViewClient(new PageClient());
        ChromeClient chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);
        VdsAgent.setWebChromeClient(webView, chromeClient);
        // The WebView does not handle downloads itself. The download URL is wrapped in an
        // ACTION_VIEW intent so that another app opens it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Both extras are honoured. When url and webData are both present, webData is loaded second
     * and replaces the page loaded from the URL.
     */
    private void loadIntentContent() {
        Intent intent = getIntent();
        if (intent != null) {
            String loadUrl = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(loadUrl)) {
                webView.loadUrl(loadUrl);
                VdsAgent.loadUrl(webView, loadUrl);
            }
            // Inline HTML gets an empty base URL and a text/html UTF-8 type, and the header share
            // entry is hidden for it.
            String webData = intent.getStringExtra("webData");
            if (!TextUtils.isEmpty(webData)) {
                webView.loadDataWithBaseURL("", webData, "text/html", "UTF-8", "");
                VdsAgent.loadDataWithBaseURL(webView, "", webData, "text/html", "UTF-8", "");
                setShareInvisible();
            }
        }
    }

    private String currentUrl;
    private JsInterface jsBridge;

    /**
     * The inherited dialog is dismissed on every resume. A dialog left open while another screen,
     * such as the share or login flow, was in front therefore does not stay over the page.
     */
    @Override
    public void onResume() {
        super.onResume();
        dialog.dismiss();
    }

    /**
     * Back closes one layer at a time: first the comment input, then the emoji pager, and only
     * then the page history. The keyboard is hidden before any of this.
     */
    @Override
    public void onBackPressed() {
        if (null != commentInput) {
            hideKeyboard(commentInput);
        }
        if (inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(inputLayout, View.GONE);
            commentBarLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(commentBarLayout, View.VISIBLE);
        } else if (emojiPager.getVisibility() == View.VISIBLE) {
            emojiPager.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(emojiPager, View.GONE);
            emojiButton.setTag("0");
        } else {
            // A history index of 0 or 1 finishes the screen with result 10002 and resultIntent;
            // from index 2 upward the WebView goes back one page. For example, at the second page
            // (index 1) back finishes the screen instead of returning to the first page.
            if (webView.copyBackForwardList().getCurrentIndex() <= 1) {
                setResult(10002, resultIntent);
                finish();
            } else {
                webView.goBack();
            }
        }
    }

    /**
     * Starts image selection for the page's file input. The callback is kept in uploadMessage, and
     * the flow may finish here, in onRequestPermissionsResult or in onActivityResult.
     */
    public void loadImageChooser(ValueCallback<Uri> uploadMsg) {
        // Stored first so that onRequestPermissionsResult and onActivityResult, which complete the
        // flow later, deliver the image or null to this same callback.
        uploadMessage = uploadMsg;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionList = new ArrayList<>();
                // On Android M and later only the camera permission is checked. If it is granted
                // the picker opens at once; otherwise the permission result decides in
                // onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    KLog.d("requestPermission", "CAMERA");
                    permissionList.add(Manifest.permission.CAMERA);
                }
                if (permissionList.isEmpty()) {
                    KLog.d("requestPermission", "isEmpty");
                    ImagePicker.selectImage(this, uploadMessage);
                } else {
                    KLog.d("requestPermission", "notEmpty");
                    String[] strings = permissionList.toArray(new String[permissionList.size()]);
                    ActivityCompat.requestPermissions(currentActivity, strings, REQUEST_CAMERA_PERMISSION);
                }
            } else {
                ImagePicker.selectImage(this, uploadMessage);
            }
        } catch (Exception e) {
            // On any failure the callback is answered with null, so the page's file input still
            // gets a reply. A second exception while answering is only logged.
            if (uploadMessage != null) {
                try {
                    uploadMessage.onReceiveValue(null);
                } catch (Exception e2) {
                    Log.i("okHttp", "mUploadMessage.onReceiveValue crash exception");
                }
            }
        }
    }

    /**
     * 将图片的key回传给网页
     */
    public void uploadImageInfo(String uuid, String key) {
        // Calls the page's getImageKey by loading a javascript: URL. The order is key first and
        // then uuid, the reverse of this method's parameters. Both values are put between single
        // quotes unchanged.
        String format = "javascript:getImageKey('" + key + "','" + uuid + "')";
        webView.loadUrl(format);
        VdsAgent.loadUrl(webView, format);
    }

    /**
     * onActivityResult treats request code 2 with RESULT_OK as a finished camera capture, and
     * request code 3 with RESULT_OK as a gallery pick.
     */
    private static final int REQUEST_CAPTURE = 2;
    private static final int REQUEST_PICK_IMAGE = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Several independent checks run first, and more than one can act on the same result.
        // After them, one if/else chain chooses between the record reload, the native chart
        // screens and the image chooser.
        Log.d("onActivityResult", "requestCode ----- " + requestCode + " ----- resultCode ----- " + resultCode);
        if (requestCode == REQUEST_REFRESH) {
            webView.evaluateJavascript("refresh()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
        // itemId holds the '&itemId=…' fragment appended last time, so a URL that already has one
        // gets it swapped. With url …?a=1&itemId=5, itemId '&itemId=5' and a returned itemId of 7,
        // the page reloads as …?a=1&itemId=7. A URL without itemId just has the new fragment
        // appended.
        if (requestCode == 20001 && resultCode == 20002) {
            String url = webView.getUrl();
            Log.d("smsFromPhone", data.getStringExtra("itemId"));
            Log.d("smsFromPhone", itemId);
            if (url.contains("itemId")) {
                url = url.replaceAll(itemId, "&itemId=" + data.getStringExtra("itemId"));
                itemId = "&itemId=" + data.getStringExtra("itemId");
            } else {
                itemId = "&itemId=" + data.getStringExtra("itemId");
                url += itemId;
            }
            Log.d("smsFromPhone", url);
            webView.loadUrl(url);
            VdsAgent.loadUrl(webView, url);
        }
        // Result code 8889 from any request makes the page's buySuccess() function run. The
        // returned value is ignored.
        if (resultCode == 8889) {
            webView.evaluateJavascript("buySuccess()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }
        // The chosen record comes back as a serialized Item3. Its JSON, the user id, the formatted
        // relation and an avatar URL are passed to the page's selectRecord. When no iconId is
        // stored, the avatar is looked up under the key anonymous.
        if (requestCode == 9999 && resultCode == 20002) {
            if (null != data && data.getSerializableExtra("item") != null) {
                String json = "";
                String relation = "";
                Item3 item3 = (Item3) data.getSerializableExtra("item");
                if (item3 != null) {
                    json = item3.toJson();
                    relation = item3.relation;
                }
                KLog.d(json);
                String iconId = PrefsUtil.var("iconId");
                if (StringUtil.isBlank(iconId)) {
                    iconId = "anonymous";
                }
                String imageUrl = UrlBuilder.getQiniuUserIcon(iconId);
                KLog.d(imageUrl);
                // String.format wraps each argument in single quotes, so the call reads like
                // selectRecord('{…}','<userId>','<relation>','<avatar url>').
                webView.evaluateJavascript(String.format("selectRecord('%s','%s','%s','%s')",
                        json, PrefsUtil.getUserId(), UserUtils.formatRelation(relation), imageUrl), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        KLog.d("onReceiveValue:" + value);
                    }
                });
            }
        }
        // The item arrives inside a Bundle extra. &id= is appended only when the current URL
        // contains no "id" text anywhere, and the bundle is also copied into resultIntent so the
        // caller receives it.
        if (requestCode == 1101 && resultCode == 3001) {
            Item3 item3 = (Item3) data.getBundleExtra("item").getSerializable("item");
            String url = webView.getUrl();
            if (!url.contains("id") && item3 != null) {
                url += "&id=" + item3.itemId;
            }
            Log.d("smsFromPhone", url);
            webView.loadUrl(url);
            VdsAgent.loadUrl(webView, url);
            resultIntent.putExtra("item", data.getBundleExtra("item"));
        } else if (resultCode == 202609 || resultCode == 3001) {
            itemId = data.getStringExtra("itemId");
            switch (requestCode) {
                case 1001:
                    //生命灵数
                    Intent lifeNumber = new Intent(this, LifeNumberActivity.class);
                    lifeNumber.putExtra("itemId", itemId);
                    ActivityUtil.startActivitySlideInRight(this, lifeNumber);
                    break;
                case 1002:
                    //八字
                    Intent eightC = new Intent(this, EightCharactersActivityAllActivity.class);
                    eightC.putExtra("itemId", itemId);
                    ActivityUtil.startActivitySlideInRight(this, eightC);
                    break;
                case 1003:
                    //紫薇
                    Intent ziwei = new Intent(this, ZiWeiAllActivity.class);
                    ziwei.putExtra("itemId", itemId);
                    ActivityUtil.startActivitySlideInRight(this, ziwei);
                    break;
                case 1004:
                    //星座
                    Intent constellation = new Intent(this, ConstellationActivity.class);
                    constellation.putExtra("itemId", itemId);
                    ActivityUtil.startActivitySlideInRight(this, constellation);
                    break;
                case 1005:
                    Intent chart = new Intent(this, ChartActivity.class);
                    chart.putExtra("itemId", itemId);
                    chart.putExtra("original", true);
                    ActivityUtil.startActivitySlideInRight(this, chart);
                    break;
                default:
                    break;
            }
        } else {
            // Any other result reaches the chooser branch, which returns at once unless a file
            // callback is pending. When one is pending it is always answered: with the Uri from a
            // capture or pick that returned RESULT_OK, or with null.
            if (uploadMessage == null) return;
            Uri result = null;
            // 获取拍照/图库返回的图片Uri
            if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
                // afterOpenCamera may throw. The exception is only logged, the result stays null
                // and the page receives null.
                try {
                    ImagePicker.afterOpenCamera(this);
                    result = ImagePicker.cameraUri;
                } catch (Exception e) {
                    KLog.i("afterOpenCamera出错");
                }
            } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
                result = ImagePicker.afterChosePic(data, this);
            }
            if (result != null) {
                uploadMessage.onReceiveValue(result);
            } else {
                try {
                    uploadMessage.onReceiveValue(null);
                } catch (Exception e) {
                    Log.i("okHttp", "mUploadMessage.onReceiveValue crash exception");
                }
            }
            // Clearing the callback marks the chooser flow as done, so a later unrelated result
            // returns early at the check above.
            uploadMessage = null;
        }
    }


    /**
     * Shared by two branches of onActivityResult. The 20001 branch stores an '&itemId=' fragment
     * in it, while the 202609/3001 branch stores the bare id that the chosen screen returned.
     */
    private String itemId = "";

    /**
     * Header back button. When the presenter reports isBack it acts like the system back key,
     * closing layers and walking the history; otherwise it finishes at once with result 10002.
     */
    @Override
    public void back(View view) {
        if (webPresenter.isBack()) {
            onBackPressed();
        } else {
            setResult(10002, resultIntent);
            finish();
        }
    }

    public void finishWebActivity() {
        setResult(10002, resultIntent);
        finish();
    }

    /**
     * The dialog is shown before the input is checked, so the blank path has to dismiss it again.
     * For example, input of only spaces trims to empty and gets the empty-reply toast.
     */
    public void sendReply(View v) {
        showDialogWithText("正在发送,请稍后...");
        String reply = commentInput.getText().toString().trim();
        if (StringUtil.isBlank(reply)) {
            ToastUtil.show(this, "回复不能为空");
            dismissDialog();
        } else {
            // Replies typed in the input bar are sent with type 1 and no location text.
            submitComment(reply, "", 1);
        }
    }

    /**
     * Posts the comment against the current page URL and title, together with testResultQuote if
     * getTestResult set one. When check is called, the message goes to PageRouter, which sends the
     * user to login or phone binding.
     */
    private void submitComment(String reply, String locationString, int type) {
        ApiClient.getInstance().getAddNewsCommunity(webView.getUrl(), reply, locationString, testResultQuote, type,webView.getTitle(), new ApiCallback() {
            @Override
            public void success(JSONObject object) {
                Log.d("getAddNewsCommunity", "success ----- " + object.toString());
                dismissDialog();
                commentInput.setText("");
                commentInput.setHint("我的回复...");
                ToastUtil.show(WebActivity.this, "评论成功");
                inputLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(inputLayout, View.GONE);
                commentBarLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(commentBarLayout, View.VISIBLE);
                // The quote is dropped only after a successful post. A failed post keeps it for
                // the next attempt.
                testResultQuote = null;
            }

            @Override
            public void fail(String msg) {
                Log.d("reply", "reply: " + msg);
                ToastUtil.show(WebActivity.this, msg);
                dismissDialog();
            }

            @Override
            public void check(String msg) {
                dismissDialog();
                Log.d("reply", "reply: " + msg);
                PageRouter.startActivityToLoginOrBindPhone(WebActivity.this, msg);
            }
        });
    }

    /**
     * True while the page is below 100% progress. The delayed runnables in ChromeClient read it to
     * decide whether the loading layout is still needed.
     */
    private boolean pageProgressing = true;

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_app_add:
                shareByType();
                break;
            case R.id.webview_refersh:
            // Refresh clears the view and reloads. The error layout is hidden at once only if the
            // presenter last recorded a connection, which PageClient sets in onPageFinished;
            // otherwise it is left as it is.
            case R.id.webView_error_layout:
                webView.clearView();
                webView.reload();
                if (webPresenter.getConnected()) {
                    errorLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(errorLayout, View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_app_finish:
                finishWebActivity();
                break;
            case R.id.rl_web_comment:
                inputLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(inputLayout, View.VISIBLE);
                commentBarLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(commentBarLayout, View.GONE);
                break;
            // Opens the community comments for this page, keyed by the current URL and labelled
            // with the page title.
            case R.id.iv_web_comment:
                if (commentClickable) {
                    commentClickable = false;
                    Intent intent = new Intent(this, NewsCommunityActivity.class);
                    intent.putExtra("id", webView.getUrl());
                    intent.putExtra("title", webView.getTitle());
                    ActivityUtil.startActivitySlideInRight(this, intent);
                    commentClickable = true;
                }
                break;
            case R.id.iv_web_like:
                // Each tap asks the server to toggle the like. The returned praise flag (1 means
                // liked) chooses the icon and is stored in resultIntent. setResult runs right
                // away, so the result is already set however the screen later closes.
                ApiClient.getInstance().priseNews(webView.getUrl(), webView.getTitle(), new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        Log.d("priseNews", "success ----- " + object.toString());
                        try {
                            String msg = object.getString("msg");
                            int status = object.getInt("praise");
                            if (status == 1) {
                                resultIntent.putExtra("praise", true);
                                likeButton.setImageResource(R.drawable.information_liked);
                            } else {
                                resultIntent.putExtra("praise", false);
                                likeButton.setImageResource(R.drawable.information_like);
                            }
                            setResult(10002, resultIntent);
                            ToastUtil.show(WebActivity.this, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.show(WebActivity.this, msg);
                    }

                    @Override
                    public void check(String msg) {

                    }
                });
                break;
            case R.id.iv_web_share:
                shareWebPage(webView.getTitle(), face);
                break;
            case R.id.iv_select_emo:
                // The tag tracks the pager: "1" means it is showing, so a tap hides it and brings
                // the keyboard back. Any other tag, including the initial null, shows the pager
                // and hides the keyboard.
                String value = (String) emojiButton.getTag();
                if ("1".equals(value)) {
                    emojiPager.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(emojiPager, View.GONE);
                    showEmojiKeyboard(emojiPager);
                    emojiButton.setTag("0");
                } else {
                    emojiButton.setTag("1");
                    emojiPager.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(emojiPager, View.VISIBLE);
                    hideKeyboard(emojiPager);
                }
                break;
            case R.id.tv_astro_tag_ask:
                // Starts a post in the knowledge group filled in from the page title. For a title
                // T the text is "#T# 如何解读T?" and the title is "#T#".
                Log.d("webTitle", "title ----- " + webView.getTitle());
                Intent intent = new Intent(this, ResponderPostingActivity.class);
                intent.putExtra("groupId", "knowledge");
                intent.putExtra("text", "#" + webView.getTitle() + "# 如何解读" + webView.getTitle() + "?");
                intent.putExtra("title", "#" + webView.getTitle() + "#");
                ActivityUtil.startActivitySlideInRight(this, intent);
                break;
        }
    }

    /**
     * 通用分享
     */
    private void shareByType() {
        // Shares according to the type set by goShare. "1" shares a screenshot of the WebView's
        // root view, "2" shares the face image URL, and "3" shares the share_url link with its
        // title, description and icon. Any other type, or none yet, does nothing.
        if (shareType != null) {
            switch (shareType) {
                case "1":
                    Bitmap shareBitmap = BitmapUtil.getRootBitmap(this, R.id.webview);
                    shareImageToAll(shareBitmap);
                    break;
                case "2":
                    shareImageToAll(shareImageUrl);
                    break;
                case "3":
                    shareWebToAll(shareWebUrl, shareTitle, shareDescription, shareThumbUrl);
                    break;
            }
        }
    }

    /**
     * Single-platform share of the face image URL from goShare. Like every share in this class, it
     * reports to shareListener.
     */
    private void shareImageTo(SharePlatform platform) {
        new ShareBuilder(currentActivity)
                .setShareType(ShareType.IMAGE)
                .setPlatform(platform)
                .withImage(shareImageUrl)
                .setShareCallback(shareListener)
                .share();
    }

    /**
     * Single-platform link share that takes its URL, description and thumbnail from the goShare
     * fields, with the title supplied by the caller.
     */
    private void shareWebTo(String title, SharePlatform platform) {
        new ShareBuilder(currentActivity)
                .setShareCallback(shareListener)
                .setShareType(ShareType.WEBURL)
                .setPlatform(platform)
                .withWeb(shareWebUrl)
                .setWebDescription(shareDescription)
                .setWebTitle(title)
                .setWebThumbImage(shareThumbUrl)
                .share();
    }

    /**
     * Shares the page that is showing now. The title is used as both the title and the
     * description, and face from setMessage is the thumbnail. Nothing is shared while the WebView
     * has no URL.
     */
    private void shareWebPage(String title, String face) {
        String shareUrl = webView.getUrl();
        if (shareUrl == null || shareUrl.equals("")) {
            return;
        }
        new ShareBuilder(currentActivity)
                .setShareCallback(shareListener)
                .setShareType(ShareType.WEBURL)
                .withWeb(shareUrl)
                .setWebDescription(title)
                .setWebTitle(title)
                .setWebThumbImage(face)
                .commonShare();

    }

    /**
     * Single-platform share of a fresh screenshot of the WebView's root view, captured at the
     * moment of the call.
     */
    private void shareScreenshotTo(SharePlatform platform) {
        new ShareBuilder(currentActivity)
                .setShareType(ShareType.IMAGE)
                .setPlatform(platform)
                .withImage(BitmapUtil.getRootBitmap(this, R.id.webview))
                .setShareCallback(shareListener)
                .share();
    }

    /**
     * The parameter is an Object so that a Bitmap screenshot and a URL string can both be passed.
     * The panel offers only the platforms in sharePlatforms, which goShare must have filled first.
     */
    private void shareImageToAll(Object shareImageUrl) {
        new ShareBuilder(currentActivity)
                .setShareType(ShareType.IMAGE)
                .withImage(shareImageUrl)
                .setShareCallback(shareListener)
                .setCommonSharePlatforms(sharePlatforms.toArray(new SharePlatform[sharePlatforms.size()]))
                .commonShare();
    }

    /**
     * Type 3 link shares use this fixed set of five platforms, whatever the page's channel list
     * says.
     */
    private void shareWebToAll(String shareWebUrl, String shareTitle, String shareDescription, Object shareThumbUrl) {
        //分享至微信,新浪,Qq,Qq空间,朋友圈
        shareWebToPlatforms(shareWebUrl, shareTitle, shareDescription, shareThumbUrl,
                SharePlatform.WEIXIN, SharePlatform.SINA, SharePlatform.QQ, SharePlatform.QQ_ZONE, SharePlatform.WEIXIN_CIRCLE);

    }

    /**
     * The varargs platforms become the choices in the common share panel, in the order passed.
     */
    private void shareWebToPlatforms(String shareWebUrl, String shareTitle, String shareDescription, Object shareThumbUrl, SharePlatform... sharePlatforms) {
        new ShareBuilder(currentActivity)
                .setShareType(ShareType.WEBURL)
                .withWeb(shareWebUrl)
                .setWebTitle(shareTitle)
                .setWebDescription(shareDescription)
                .setWebThumbImage(shareThumbUrl)
                .setShareCallback(shareListener)
                .setCommonSharePlatforms(sharePlatforms)
                .commonShare();

    }

    /**
     * Shared by every share path in this class. It reports the chosen channel to the page, calls
     * the optional callback URL on success and closes the dialog when a share ends.
     */
    ShareCallback shareListener = new ShareCallback() {

        @Override
        public void onStart(SharePlatform share_media) {
            super.onStart(share_media);
            String location = "";
            // Maps the platform name to the channel label the page expects; for example
            // WEIXIN_CIRCLE becomes WechatTimeLine. An unlisted platform sends an empty label.
            switch (share_media.getMediaName()) {
                case "WEIXIN":
                    location = "WechatSession";
                    break;
                case "WEIXIN_CIRCLE":
                    location = "WechatTimeLine";
                    break;
                case "QQ":
                    location = "QQ";
                    break;
                case "QQ_ZONE":
                    location = "Qzone";
                    break;
                case "SINA":
                    location = "Sina";
                    break;
            }

            webView.evaluateJavascript("webShareChannel('" + location + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                    Log.i("onReceiveValue", value);
                }
            });
        }

        @Override
        public void onSuccess(SharePlatform share_media) {
            super.onSuccess(share_media);
            dialog.dismiss();
            // The success is reported to the server, with the platform name, only when goShare
            // supplied a callback_url.
            if (!TextUtils.isEmpty(shareCallbackUrl)) {
                ApiClient.getInstance().webShareCallBack(shareCallbackUrl, share_media.getMediaName(), new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        Log.d("webShareCallBack", "success: ----- " + object.toString());
                    }

                    @Override
                    public void fail(String msg) {
                        Log.d("webShareCallBack", "fail: ----- " + msg);
                    }

                    @Override
                    public void check(String msg) {

                    }
                });
            }
        }

        @Override
        public void onError(SharePlatform share_media, Throwable throwable) {
            super.onError(share_media, throwable);
            dialog.dismiss();

        }

        @Override
        public void onCancel(SharePlatform share_media) {
            super.onCancel(share_media);
            dialog.dismiss();
        }

    };

    /**
     * Shows or hides the loading layout from the page's progress, and sends file-input requests to
     * loadImageChooser.
     */
    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            VdsAgent.onProgressChangedStart(view, newProgress);
            // Progress 100 hides the loading layout at once. Below 100, each update schedules a
            // check 800 ms later that shows the layout only if loading is still unfinished. So a
            // page that reaches 100 within 800 ms never shows it: updates at 10, 50 and 100 inside
            // 300 ms leave it hidden.
            if (newProgress == 100) {
                pageProgressing = false;
                loadingLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(loadingLayout, View.GONE);
            } else {
                pageProgressing = true;
                // The Handler is bound to the thread running this callback, which is where the
                // runnable later reads pageProgressing and changes the layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageProgressing) {
                            if (View.GONE == loadingLayout.getVisibility()) {
                                loadingLayout.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(loadingLayout, View.VISIBLE);
                            }
                        }
                    }
                }, 800);
            }
            VdsAgent.onProgressChangedEnd(view, newProgress);
        }

        /**
         * The openFileChooser overloads differ only in their extra arguments. acceptType and
         * capture are ignored, and each overload passes the callback to loadImageChooser.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.d("openFileChooser", "openFileChooser");
            loadImageChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            Log.d("openFileChooser", "openFileChooser");
            loadImageChooser(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d("openFileChooser", "openFileChooser");
            loadImageChooser(uploadMsg);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }

    public class PageClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Delegates the error view to the presenter. The error and refresh layouts then let
            // the user reload.
            webPresenter.setErrorPage();
        }

        /**
         * After every finished page the presenter sets the title from the page and the start
         * intent, runs reloadUrlWithImageClick and records a working connection, which the refresh
         * button checks.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            webPresenter.setWebTitle(view, getIntent(), url);
            webPresenter.reloadUrlWithImageClick(view);
            webPresenter.setConnected(true);
            super.onPageFinished(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Log.d("XXWebViewClient", "url: ----- " + currentUrl);
            String url = request.getUrl().toString();
            if (url.startsWith("file:///android_asset/")) {
                return loadAssetResponse(url);
            }
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * 这里加载本地文件为终端返回response
         */
        private WebResourceResponse loadAssetResponse(String url) {
            // The MIME type comes from the URL and the stream is declared UTF-8. On IOException it
            // returns null, so the WebView falls back to loading the asset URL itself.
            if (url.startsWith("file:///android_asset/")) {
                String mimeType = DensityUtil.getMimeType(url);
                Log.d("WebResourceResponse", "mime type: ----- " + mimeType);
                try {
                    InputStream stream = DensityUtil.getInputStreamFromUriString(url, WebActivity.this);
                    return new WebResourceResponse(mimeType, "UTF-8", stream);
                } catch (IOException e) {
                    Log.e("WebResourceResponse", e.getMessage(), e);
                    return null;
                }
            }
            return null;
        }

        /**
         * Always returns true, so the WebView never navigates on its own: web and file URLs are
         * loaded explicitly, and every other URL is routed natively. The checks run in order and
         * the first match wins.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri urlUrl = Uri.parse(url);
            KLog.d("shouldOverrideUrl", "web url ----- " + url + " ----- uri -----" + urlUrl.getPath());
            // HTML-escaped ampersands are turned back into & before matching, so a?x=1&amp;y=2 is
            // handled as a?x=1&y=2. urlUrl is parsed before this step and is only used for
            // logging.
            if (null != url && url.contains("&amp;")) {
                url = url.replaceAll("&amp;", "&");
            }
            KLog.d("shouldOverrideUrl2", "web url ----- " + url + " ----- uri -----" + urlUrl.getPath());
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
                view.loadUrl(url);
                VdsAgent.loadUrl(view, url);
            } else if (!TextUtils.isEmpty(url) && url.contains("ceceapp://cecebuyStore")) {
                ApiClient.getInstance().getYouzanToken(new ApiCallback() {
                    @Override
                    public void success(JSONObject object) {
                        Log.d("getYouzanToken", "success ----- " + object.toString());
                        PageRouter.goUrl(WebActivity.this, object.optString("shop_url"));
                    }

                    @Override
                    public void fail(String msg) {
                        ToastUtil.show(WebActivity.this, msg);
                    }

                    @Override
                    public void check(String msg) {

                    }
                });
            } else if (!TextUtils.isEmpty(url) && url.contains("ceceapp://ceceWebShare")) {

                if (sharePlatforms != null && sharePlatforms.size() > 0) {
                    shareByType();
                }
            } else if (!TextUtils.isEmpty(url) && url.contains("find/getFreeFriendComeUs")) {
                ActivityUtil.startActivitySlideInRight(WebActivity.this, ResponderFreeAskActivity.class);
            } else if (!TextUtils.isEmpty(url) && url.contains("chatroom")) {
                // On API 23 and above the chat room opens only if RECORD_AUDIO is already granted.
                // Otherwise a toast asks for it; no permission request is made here.
                if (Build.VERSION.SDK_INT >= 23) {
                    String[] perms = {Manifest.permission.RECORD_AUDIO};
                    if (EasyPermissions.hasPermissions(currentActivity, perms)) {
                        PageRouter.goUrl(currentActivity, url);
                    } else {
                        ToastUtil.showCenter(currentActivity, "为正常使用测测星座,请允许音频权限！");
                    }
                } else {
                    PageRouter.goUrl(currentActivity, url);
                }
            } else {
                // The presenter turns the URL into a native Intent. A positive int extra named
                // result becomes the request code for startActivityForResult, which links it to
                // onActivityResult; for example, 1001 with result code 3001 later opens
                // LifeNumberActivity. Otherwise the intent starts normally and the screen finishes
                // if it carries isFinish. A null intent finishes this screen.
                Intent intent = webPresenter.getUrlIntent(url);
                if (intent != null) {
                    int i = intent.getIntExtra("result", 0);
                    if (i > 0) {
                        startActivityForResult(intent, i);
                    } else {
                        try {
                            startActivity(intent);
                            boolean isFinish = intent.getBooleanExtra("isFinish", false);
                            if (isFinish) {
                                KLog.d("webFinish", "isFinish1");
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    KLog.d("webFinish", "isFinish2");
                    finish();
                }
            }
            return true;
        }
    }

    /**
     * Checked by the comment button in onClick before it opens the community screen.
     */
    private boolean commentClickable = true;

    /**
     * Unregisters the receiver that initViews registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeNoticeReceiver);
    }

    /**
     * Opens the comment input and stores the page's test result as "title\ntext" in
     * testResultQuote, which submitComment sends with the next comment. JSON missing title or text
     * throws inside getString and is only printed; any earlier quote stays, and the input is open
     * anyway.
     */
    public void getTestResult(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inputLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(inputLayout, View.VISIBLE);
                commentBarLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(commentBarLayout, View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String title = jsonObject.getString("title");
                    String comment = jsonObject.getString("text");
                    testResultQuote = title + "\n" + comment;
                    commentInput.setHint("测试结果已引用,无需再粘贴");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as setMessage: the message is passed through unchanged.
     */
    public void gotoResponder(String message) {
        setMessage(message);
    }

    /**
     * The message is only logged. The call shows the responder icon, which setResponderVisible
     * shows only when a network connection exists.
     */
    public void setResponder(String message) {
        Log.d("setResponder", " setResponder ----- " + message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResponderVisible();
            }
        });
    }

    /**
     * An empty string hides the share entry. Otherwise the entry is shown and every share field is
     * replaced from the JSON. Invalid JSON is printed, the fields and platforms keep their old
     * values, and the entry stays visible.
     */
    public void goShare(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KLog.d("goShare", "goShare: ----- " + json);
                if (!TextUtils.isEmpty(json)) {
                    shareLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(shareLayout, View.VISIBLE);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        shareComment = jsonObject.optString("comment");
                        shareTitle = jsonObject.optString("title");
                        shareUrl = jsonObject.optString("url");
                        shareWebUrl = jsonObject.optString("share_url");
                        shareImageUrl = jsonObject.optString("face");
                        shareType = jsonObject.optString("type");
                        shareDescription = jsonObject.optString("describe");
                        shareThumbUrl = jsonObject.optString("icon_url");
                        shareCallbackUrl = jsonObject.optString("callback_url");

                        JSONArray channelArray = jsonObject.optJSONArray("channel");

                        KLog.d("goShare", jsonObject);
                        // A new list is built on each call. Channel names must match exactly;
                        // unknown names are skipped and repeated names are added again. For
                        // example, ["qq","wechat","foo"] gives QQ then WEIXIN, and a missing
                        // channel array leaves the list empty.
                        sharePlatforms = new ArrayList<>(6);
                        for (int i = 0; channelArray != null && i < channelArray.length(); i++) {
                            String socialType = channelArray.optString(i);
                            if (TextUtils.equals("wechat", socialType)) {
                                sharePlatforms.add(SharePlatform.WEIXIN);
                            } else if (TextUtils.equals("wechatCircle", socialType)) {
                                sharePlatforms.add(SharePlatform.WEIXIN_CIRCLE);
                            } else if (TextUtils.equals("weibo", socialType)) {
                                sharePlatforms.add(SharePlatform.SINA);
                            } else if (TextUtils.equals("qq", socialType)) {
                                sharePlatforms.add(SharePlatform.QQ);
                            } else if (TextUtils.equals("qqZone", socialType)) {
                                sharePlatforms.add(SharePlatform.QQ_ZONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    shareLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(shareLayout, View.GONE);
                }
            }
        });

    }

    /**
     * Sets up the bottom bar from the page's JSON, and hides the responder icon in either case.
     * When comment is "true", the click listeners for the comment bar and button are attached here
     * and the emoji pager is built. Any other value hides the bar and the share button.
     */
    public void setMessage(final String message) {
        Log.d("setMessage", "message ----- " + message);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String praise = jsonObject.optString("praise");
                    String face = jsonObject.optString("face");
                    String comment = jsonObject.optString("comment");
                    int count = jsonObject.optInt("count");
                    int view=jsonObject.optInt("view");
                    setResponderInvisible();
                    if (TextUtils.equals("true", comment)) {
                        shareButton.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(contentLayout, View.VISIBLE);
                        setShareInvisible();
                        resultIntent.putExtra("webCount",view);
                        // A count of 0 hides the badge and switches the comment icon. Counts from
                        // 1 to 999 show the number, and 1000 or more shows 999+; for example, 42
                        // shows 42 and 1500 shows 999+.
                        if (count == 0) {
                            commentCountView.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(commentCountView, View.GONE);
                            commentButton.setImageResource(R.drawable.information_comment2);
                        } else {
                            commentButton.setImageResource(R.drawable.information_comment);
                            commentCountView.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(commentCountView, View.VISIBLE);
                            if (count < 1000) {
                                commentCountView.setText(count + "");
                            } else {
                                commentCountView.setText("999+");
                            }
                        }
                        if (TextUtils.equals("true", praise)) {
                            likeButton.setImageResource(R.drawable.information_liked);
                        } else {
                            likeButton.setImageResource(R.drawable.information_like);
                        }
                        WebActivity.this.face = face;
                        commentBarLayout.setOnClickListener(WebActivity.this);
                        commentButton.setOnClickListener(WebActivity.this);
                        setupEmojiPager();
                    } else {
                        shareButton.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(contentLayout, View.GONE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Hides the soft keyboard using the given view's window token.
     */
    private void hideKeyboard(View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Hides the emoji pager, resets its tag to "0" and asks the input method manager to show the
     * keyboard for the view's window token.
     */
    private void showEmojiKeyboard(View v) {
        emojiPager.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(emojiPager, View.GONE);
        emojiButton.setTag("0");
        inputMethodManager.showSoftInputFromInputMethod(v.getWindowToken(), 0);
    }

    /**
     * Builds 76 emoji names, ee_1 to ee_76, and splits them across four grid pages of 21, 21, 21
     * and 13. It runs each time setMessage sees comment "true", rebuilding the names and the
     * adapter.
     */
    private void setupEmojiPager() {
        createEmojiNames(76);
        List<View> views = new ArrayList<>();
        View gv1 = createEmojiPage(1);
        View gv2 = createEmojiPage(2);
        View gv3 = createEmojiPage(3);
        View gv4 = createEmojiPage(4);
        views.add(gv1);
        views.add(gv2);
        views.add(gv3);
        views.add(gv4);
        emojiPager.setAdapter(new ExpressionPagerAdapter(views));
    }

    private void createEmojiNames(int counts) {
        emojiNames = new ArrayList<>();
        for (int i = 1; i <= counts; i++) {
            String name = "ee_" + i;
            emojiNames.add(name);
        }
    }

    /**
     * Page 1 takes indices 0–20 (ee_1 to ee_21) and page 4 takes 63 to the end (ee_64 to ee_76).
     * Any other page number gives an empty grid.
     */
    private View createEmojiPage(int page) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gridview = (ExpandGridView) view.findViewById(R.id.gridview);
        /** 表情list */
        List<String> list = new ArrayList<>();
        // subList needs at least 63 names, so createEmojiNames must already have run with a large
        // enough count.
        if (page == 1) {
            list.addAll(emojiNames.subList(0, 21));
        } else if (page == 2) {
            list.addAll(emojiNames.subList(21, 42));
        } else if (page == 3) {
            list.addAll(emojiNames.subList(42, 63));
        } else if (page == 4) {
            list.addAll(emojiNames.subList(63, emojiNames.size()));
        }
        final ExpressionGridAdapter localExpressionAdapter = new ExpressionGridAdapter(this, 1, list);
        gridview.setAdapter(localExpressionAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                String filename = localExpressionAdapter.getItem(position);
                try {
                    // Looks up a public static String field of SmileUtils named after the emoji
                    // and appends its smiley text, but only while the comment input has focus. A
                    // name without such a field throws, the exception is printed, and nothing is
                    // appended.
                    Class clz = Class.forName("com.valrato.cc.util.SmileUtils");
                    Field field = clz.getField(filename);
                    if (commentInput.isFocused()) {
                        commentInput.append(SmileUtils.getSmiledText(WebActivity.this, (String) field.get(null)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Logs the weixinlog analytics event and then starts WeChat authorization; authListener
     * carries out the binding.
     */
    @Override
    public void oneClickLoginWeixin() {
        MobclickAgent.onEvent(this, "weixinlog");

        PlatformLoginManager.get().getPlatformInfo(currentActivity, SharePlatform.WEIXIN, authListener);
    }

    /**
     * Finishes the flows that wait on a permission prompt: the image picker for the camera request
     * and the live session for the audio request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            if (requestCode == REQUEST_CAMERA_PERMISSION) {
                boolean imageAccepted = true;
                // Every entry must be granted. An empty results array leaves the flag true, so the
                // picker opens.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        imageAccepted = false;
                    }
                }

                if (imageAccepted) {
                    LogUtil.d("requestPermission", "onResult yes");
                    KLog.d("requestPermission", "onResult yes");
                    //权限打开
                    ImagePicker.selectImage(this, uploadMessage);
                } else {
                    // On denial the pending upload callback is answered with null before the
                    // settings dialog appears, so the page's file input is not left waiting.
                    if (uploadMessage != null) {
                        try {
                            uploadMessage.onReceiveValue(null);
                        } catch (Exception e) {
                            Log.i("okHttp", "mUploadMessage.onReceiveValue crash exception");
                        }
                    }
                    new AppSettingsDialog.Builder(currentActivity).setTitle("提示")
                            .setRationale("使用该功能需要相机及内部存储权限，否则无法正常使用该功能，是否打开设置")
                            .setPositiveButton("是")
                            .setNegativeButton("否")
                            .build()
                            .show();
                }
            } else if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
                // When every audio result is granted, jsBridge resumes the live session. A denial
                // does nothing here.
                boolean imageAccepted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        imageAccepted = false;
                    }
                }

                if (imageAccepted) {
                    LogUtil.d("requestPermission", "onResult yes");
                    KLog.d("requestPermission", "onResult yes");
                    //权限打开
                    jsBridge.goToLive();
                }
            }
        } catch (Exception e) {
            // Any exception in either branch answers a pending upload callback with null, in the
            // same way as loadImageChooser.
            if (uploadMessage != null) {
                try {
                    uploadMessage.onReceiveValue(null);
                } catch (Exception e2) {
                    Log.i("okHttp", "mUploadMessage.onReceiveValue crash exception");
                }
            }
        }


    }

    /**
     * Finishes this screen only when both the action is com.valrato.cc.closenotice and the type
     * extra is "buy". It finishes without setting a result.
     */
    public class CloseNoticeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            Log.d("CloseNoticeBroadcast", "broadcase2: ----- " + intent.getAction());
            String action = intent.getAction();
            String type = intent.getStringExtra("type");
            if (TextUtils.equals(action, "com.valrato.cc.closenotice") && TextUtils.equals(type, "buy")) {
                Log.d("webFinish", "isFinish4");
                finish();
            }
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to call jsBridge.goToLive once every
     * result is granted.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 2222;
    /**
     * Quoted test result attached to the next comment. getTestResult sets it, and submitComment
     * clears it after a successful post.
     */
    private String testResultQuote = null;

}
