/*
 * Shows the courses of one lesson category, passed in as an intent extra, with the category title
 * and a pass status above the list. Each onResume asks ApiClient for that category. The success
 * callback refills the one shared list that both the adapter and the row click handler index, so a
 * row position always maps to the model drawn there. Tapping a row opens that course as a web page
 * through PageRouter, and the exam button opens LessonExamGuideActivity. onDestroy writes a false
 * flag under each loaded course id.
 */
package com.valrato.cc.mvp.lesson;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.api.ApiConfig;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.cecehelper.PageRouter;
import com.valrato.cc.model.LessonNewDetailModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.PrefsUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这是新课程模块的二级页面详情页
 *
 */
public class LessonNewDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView   titleText;  //标题
    private TextView   statusText; //状态
    private TextView   examButton; //去考试按钮
    private ListView   listView;   //列表
    /**
     * After each successful load, setData is handed the lessonModels list object itself, not a
     * copy.
     */
    private LessonNewDetailAdapter adapter;
    private List<LessonNewDetailModel> lessonModels;

    /**
     * Category key read from the launching intent in initViews; it is passed unchanged to the
     * detail request and may be null when the extra is absent.
     */
    private String lessonCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_new_detail);
        this.initViews();
        this.initListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        lessonCategory = getIntent().getStringExtra("lessonCategory");
        titleText  = (TextView) this.findViewById(R.id.tv_new_lesson_detail_title);
        statusText = (TextView) this.findViewById(R.id.tv_new_lesson_detail_status);
        examButton = (TextView) this.findViewById(R.id.tv_new_lesson_detail_exam);
        listView   = (ListView) this.findViewById(R.id.lv_new_lesson_list_detail);
        adapter    = new LessonNewDetailAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化 listeners
     */
    private void initListeners() {
        examButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The URL carries the tapped row's course id, the stored user id and a fixed
                // lessonWebType of 2. Position indexes lessonModels directly, which works because
                // the adapter was given that same list.
                String lessonUrl = ApiConfig.baseUrl + "/p_engine/apph5/must_course/index.php?id="
                        +lessonModels.get(position).getCourseId()+"&userId="+ PrefsUtil.getUserId()+"&lessonWebType=2";
                PageRouter.goLessonUrl(LessonNewDetailActivity.this, lessonUrl, "");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first, so status and courses are
        // fetched again after the user comes back from a course page or the exam guide.
        loadData();
    }

    /**
     * 加载数据（ api 调用）
     */
    private void loadData() {
        // The same list object is reused and cleared rather than replaced, because the adapter and
        // click handler both read from it; the clear waits for the answer, so the rows shown stay
        // until then and after a failed reload.
        if (lessonModels == null)  {
            lessonModels = new ArrayList<>();
        }
        ApiClient.getInstance().getNewLessonDetailList(lessonCategory, new ApiCallback() {

            @Override
            public void success(JSONObject jo) {
                Log.d("getNewLessonDetailList","success ----- "+ jo.toString());
                lessonModels.clear();

                // Only the title comes from the nested coursecom object; the pass status below is
                // read from the top level of the answer.
                JSONObject lessonJo = jo.optJSONObject("coursecom");
                titleText.setText(lessonJo.optString("title"));
                // A missing has_pass reads as 0 through optInt and takes the last case. Any value
                // other than 0, 1 or 2 leaves the label's colour and text as they were.
                switch (jo.optInt("has_pass")) {
                    case 2:
                        statusText.setTextColor(Color.parseColor("#ff7800"));
                        statusText.setText("未考试");
                        break;
                    case 1:
                        statusText.setTextColor(Color.parseColor("#0ebc95"));
                        statusText.setText("已通过");
                        break;
                    case 0:
                        statusText.setTextColor(Color.parseColor("#e41e1e"));
                        statusText.setText("未通过");
                        break;
                }

                JSONArray ja = jo.optJSONArray("list");
                if (ja != null) {
                    for (int i = 0; i < ja.length(); i++){
                        // Entries that are not JSON objects are skipped, and missing fields become
                        // empty strings or 0 through optString and optInt, so one bad entry never
                        // stops the loop.
                        JSONObject lesson = ja.optJSONObject(i);
                        if(lesson != null ) {
                            LessonNewDetailModel lessonDetail = new LessonNewDetailModel();
                            lessonDetail.setTitle(lesson.optString("title"));
                            lessonDetail.setSummary(lesson.optString("summary"));
                            lessonDetail.setCourseId(lesson.optString("id"));
                            lessonDetail.setSpots(lesson.optString("spots"));
                            lessonDetail.setOrders(lesson.optInt("orders"));
                            lessonDetail.setLearnStatus(lesson.optInt("has_learn"));
                            lessonModels.add(lessonDetail);
                        }
                    }
                }
                // Also called when list is absent or empty, in which case the adapter is left with
                // no rows while the title and status still update.
                adapter.setData(lessonModels);



            }

            @Override
            public void fail(String msg) {
                // On failure the list and labels keep their previous contents; only a toast with
                // the server message is shown.
                Log.d("getNewLessonDetailList","fail ----- "+ msg);
                ToastUtil.show(LessonNewDetailActivity.this, msg);
            }

            @Override
            public void check(String msg) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_new_lesson_detail_exam:

                // The exam guide is opened without extras, so it receives no category from this
                // page.
                ActivityUtil.startActivitySlideInRight(this, LessonExamGuideActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // For each course from the last successful answer, stores false under the course id as the
        // key. Nothing is written if no load succeeded or the list came back empty.
        if (lessonModels != null && lessonModels.size() != 0) {
            for(int i = 0;i < lessonModels.size(); i ++) {
                PrefsUtil.setBoolean(lessonModels.get(i).getCourseId(),false);
            }
        }

    }
}
