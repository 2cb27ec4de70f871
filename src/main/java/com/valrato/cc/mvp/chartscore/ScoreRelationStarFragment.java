/*
 * Shows a grid of Item3 entries from a star-list presenter so the user can pick one. initView asks
 * the presenter for the list, the presenter calls back setStarList, and that call fades the
 * entries into the adapter. A tap posts a ScoreClickItem carrying the entry and type on the event
 * bus and closes the host activity. The starPresenter field must already be set by createPresenter
 * before initView runs.
 */
package com.valrato.cc.mvp.chartscore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrato.cc.cecehelper.EventBusHelper;
import com.valrato.cc.cecehelper.ItemDbHelper;
import com.valrato.cc.model.Item3;
import com.valrato.cc.model.ScoreClickItem;
import com.valrato.cc.mvp.base.BasePresenter;
import com.valrato.cc.mvp.base.BasePresenterFragment;
import com.valrato.cc5.R;

import java.util.List;

public class ScoreRelationStarFragment extends BasePresenterFragment implements ScoreStarContract.ScoreStarView{
	private ScoreStarAdapter adapter;

	private GridView gridView;
	private ImageView icon;
	/**
	 * Copied into every ScoreClickItem; restored from arguments when the field is null after
	 * recreation.
	 */
	private String type;
	private ScoreStarContract.StarPresenter starPresenter;

	@Override
	protected BasePresenter createPresenter() {
		return createStarPresenter();
	}

	/**
	 * type is held in a field and also kept in arguments, so it survives if the system recreates
	 * the fragment.
	 */
	public static ScoreRelationStarFragment getInstance(String type){
		ScoreRelationStarFragment f = new ScoreRelationStarFragment();
		f.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}

	protected StarPresenterImpl createStarPresenter(){
		// Kept in a field typed by the contract so initView can call getStarList; the cast back to
		// StarPresenterImpl gives the base class its BasePresenter.
		starPresenter = new StarPresenterImpl(this);
		return (StarPresenterImpl) starPresenter;
	}


	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_score_relation_star, container, false);
	}

	@Override
	protected void initView(View view) {
		if (type == null && getArguments() != null) {
			type = getArguments().getString("type");
		}
		gridView = (GridView) view.findViewById(R.id.gv_score_star);
		adapter = new ScoreStarAdapter(activity);
		gridView.setAdapter(adapter);

		icon = (ImageView) view.findViewById(R.id.iv_score_icon);
		ItemDbHelper.showItemIcon(activity,icon,ItemDbHelper.getSelfDoc());
		// Needs starPresenter, which createStarPresenter() creates through createPresenter(). It is assumed
		// here to be set before initView runs.
		starPresenter.getStarList();
	}

	@Override
	protected void initData() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Item3 item = (Item3) adapter.getItem(position);
				ScoreClickItem clickItem = new ScoreClickItem();
				clickItem.setItem3(item);
				clickItem.setType(type);
				// Unlike the local list, no docType is set on the posted item, and nothing is
				// saved as recent.
				EventBusHelper.eventBusPost(clickItem);
				activity.finish();
			}
		});
	}

	@Override
	public void setStarList(List<Item3> list){
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(150);
		LayoutAnimationController controller = new LayoutAnimationController(anim, 1);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		// A new layout animation is installed on every call, each child starting 150 ms after the
		// previous one.
		gridView.setLayoutAnimation(controller);
		adapter.setDatas(list);
	}

	@Override
	public void onClick(View v) {

	}
}
