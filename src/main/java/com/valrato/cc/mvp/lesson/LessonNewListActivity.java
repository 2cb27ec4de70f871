/*
 * Main page of the new lesson module. Each onResume fetches a title, an overall pass percentage
 * and a list of lesson categories, then refills the one list that the adapter shows and the row
 * click reads. Tapping a row opens LessonNewDetailActivity with that row's category under the
 * lessonCategory extra. The more button opens LessonListActivity and the card image opens
 * LessonNewLookActivity. A failed load keeps the previous rows and shows the server message as a
 * toast.
 */
package com.valrato.cc.mvp.lesson;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.api.ApiCallback;
import com.valrato.cc.api.ApiClient;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.model.LessonNewListModel;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.util.ToastUtil;
import com.valrato.cc5.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 这是新的课程模块的主页面
 *
 */
public class LessonNewListActivity extends BaseActivity implements View.OnClickListener {

    private TextView  titleText;  //标题
    private TextView  progressText;// 进度
    private TextView  moreButton; //查看更多
    private ImageView lookButton; //查看卡片按钮
    private ListView  listView;   //列表

    private LessonNewListAdapter adapter;
    /**
     * Created once and then cleared and refilled in place, so the adapter and the row click always
     * share this one object.
     */
    private List<LessonNewListModel> lessonModels;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_new_list);
        this.initViews();
        this.initListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleText    = (TextView)  this.findViewById(R.id.tv_new_lesson_course_title);
        progressText = (TextView)  this.findViewById(R.id.tv_new_lesson_progress);
        moreButton   = (TextView)  this.findViewById(R.id.tv_new_lesson_more);
        lookButton   = (ImageView) this.findViewById(R.id.iv_new_lesson_look);
        listView     = (ListView)  this.findViewById(R.id.lv_new_lesson_list);
        adapter      = new LessonNewListAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化 listeners
     */
    private void initListeners() {
        moreButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Intent intent = new Intent(LessonNewListActivity.this, LessonNewDetailActivity.class);
                // The category string is the only value handed on; the detail page passes it
                // unchanged to its own request for that category's courses.
                intent.putExtra("lessonCategory", lessonModels.get(position).getCategory());
                ActivityUtil.startActivitySlideInRight(LessonNewListActivity.this, intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the title, progress and categories are fetched again after
        // the user returns from a detail page.
        loadData();
    }

    /**
     * 加载数据（ api 调用）
     */
    private void loadData() {
        // List is cleared in place and refilled when the answer arrives, so the adapter and item
        // click keep pointing at the same object and the rows shown stay until then.
        if (lessonModels == null)  {
            lessonModels = new ArrayList<>();
        }
        ApiClient.getInstance().getNewLessonList(new ApiCallback() {

            @Override
            public void success(JSONObject jo) {
                Log.d("getNewLessonList","success ----- "+ jo.toString());
                lessonModels.clear();
                titleText.setText(jo.optString("title"));
                // pass_per is read as an int and shown with a percent sign, so 45 becomes "45%",
                // and a missing key shows "0%".
                progressText.setText(jo.optInt("pass_per") + "%");

                JSONArray ja = jo.optJSONArray("list");
                if (ja != null) {
                    for (int i = 0; i < ja.length(); i++){
                        JSONObject lesson = ja.optJSONObject(i);
                        // Entries that are not objects are skipped, and absent fields fall back to
                        // empty strings or 0. A row without a category key therefore sends an
                        // empty string to the detail page.
                        if(lesson != null ) {
                                LessonNewListModel lessonList = new LessonNewListModel();
                                lessonList.setTitle(lesson.optString("title"));
                                lessonList.setSummary(lesson.optString("summary"));
                                lessonList.setCategory(lesson.optString("category"));
                                lessonList.setImageUrl(lesson.optString("img_url"));
                                lessonList.setPass(lesson.optInt("pass"));
                                lessonList.setOrders(lesson.optInt("orders"));
                                lessonModels.add(lessonList);
                        }
                    }
                }
                // Runs even when list is missing, which leaves the adapter empty while the title
                // and progress still show the new values.
                adapter.setData(lessonModels);



            }

            @Override
            public void fail(String msg) {
                Log.d("getNewLessonList","fail ----- "+ msg);
                // The rows shown before stay visible after a failure, because the list is only
                // cleared inside success.
                ToastUtil.show(LessonNewListActivity.this, msg);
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
            case R.id.tv_new_lesson_more:
                ActivityUtil.startActivitySlideInRight(this, LessonListActivity.class);
                break;
            case R.id.iv_new_lesson_look:
                ActivityUtil.startActivitySlideInRight(this, LessonNewLookActivity.class);
                break;
        }
    }
}
