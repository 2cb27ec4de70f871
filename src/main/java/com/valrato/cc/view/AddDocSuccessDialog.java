/*
 * A dialog shown after a profile is added. It reports success, fills three tag views from the
 * chart engine's interpretation of the item, adds a summary line, and offers a button that opens
 * the full chart screen. initDialog inflates the layout, binds the views through ButterKnife, then
 * calls bindData. Both bindData and the click handler need the fields set up by that binding.
 */
package com.valrato.cc.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import astro.engine.ChartEngine;
import astro.engine.TrendItem;
import astro.engine.DocLabel;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrato.cc.model.Item3;
import com.valrato.cc.mvp.astrochart.AstroAllViewActivity;
import com.valrato.cc.util.ActivityUtil;
import com.valrato.cc.utils.UserUtils;
import com.valrato.cc5.R;

import java.util.List;

public class AddDocSuccessDialog extends Dialog {


    private Context context;
    private Item3 item;

    /**
     * The context has to be an Activity, because bindData and the check button cast it to
     * Activity.
     */
    public AddDocSuccessDialog(Context context, Item3 item) {
        super(context, R.style.defaultDialog);
        initDialog(context, item);
    }

    @BindView(R.id.tv_success_text)
    TextView tvSuccessText;
    @BindView(R.id.tv_details)
    TextView tvDetails;
    @BindView(R.id.tv_btn_check)
    TextView tvBtnCheck;

    @BindView(R.id.astro_tag1)
    AstroTagViewForDialog astroTag1;
    @BindView(R.id.astro_tag2)
    AstroTagViewForDialog astroTag2;
    @BindView(R.id.astro_tag3)
    AstroTagViewForDialog astroTag3;


    private void initDialog(Context context, Item3 item) {
        this.item = item;
        this.context = context;
        // Tapping outside the dialog closes it. The scale animation is applied only if a window
        // exists.
        setCanceledOnTouchOutside(true);
        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.Scale_aniamtion);

        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_add_doc_success, null);
        setContentView(inflate);
        // The annotated view fields stay null until this bind, so bindData has to come after it.
        ButterKnife.bind(this, inflate);
        bindData();
    }

    private void bindData() {
        com.socks.library.KLog.d(item.toJson());
        // The list has to hold at least three entries. With fewer, indexing below throws
        // IndexOutOfBoundsException.
        List<TrendItem> lables = ChartEngine.getInterp(item.toJson(), null, 1002, 0L);
        astroTag1.setData(lables.get(0));
        astroTag2.setData(lables.get(1));
        astroTag3.setData(lables.get(2));
        astroTag1.getTopTextView().getPaint().setFakeBoldText(true);
        astroTag2.getTopTextView().getPaint().setFakeBoldText(true);
        astroTag3.getTopTextView().getPaint().setFakeBoldText(true);
        // When the profile is the user's own, "自己" is shown. Otherwise the title uses a
        // 5-character limit and the button a 3-character limit, so "abcdef" reads "abcd..." in the
        // title and "ab..." on the button.
        String s = UserUtils.isSelf((Activity) context, item.itemId) ? "自己" : shortenName(item.name, 5);

        String displayName = UserUtils.isSelf((Activity) context, item.itemId) ? "自己" : shortenName(item.name, 3);
        tvSuccessText.setText(String.format("「%s」的档案添加成功", s));
        tvBtnCheck.setText(String.format("立即查看「%s」的星情", displayName));
        DocLabel docLabel = null;
        // If the summary lookup fails, the exception is only logged, and the details text is
        // cleared below.
        try {
            docLabel = ChartEngine.getDocLabel(item.toJson(), "s3_summary^total_summary");
        } catch (Exception e) {
            com.socks.library.KLog.d(e.toString());
        }
        if (docLabel != null) {
            String total_summary = docLabel.getString("total_summary");
            tvDetails.setText(String.format("「%s」%s", UserUtils.isSelf((Activity) context, item.itemId) ? "自己" : item.name, total_summary));
        } else {
            tvDetails.setText("");
        }
    }

    /**
     * A name longer than length is cut to length-1 characters plus "...". For length 5, "abcdefg"
     * becomes "abcd...". A name of exactly length characters, or an empty or null name, is
     * returned unchanged.
     */
    private String shortenName(String name, int length) {
        if (!TextUtils.isEmpty(name)) {
            if (length < name.length()) {
                return String.format("%s...", name.substring(0, length - 1));
            } else {
                return name;
            }
        } else {
            return name;
        }
    }

    @OnClick({R.id.iv_close, R.id.tv_btn_check})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_btn_check:
                // The item id and the source tag "message" go to the chart activity as extras, and
                // the dialog closes once the slide-in transition starts.
                Intent intent = new Intent(context, AstroAllViewActivity.class);
                intent.putExtra("itemId", item.itemId);
                intent.putExtra("from", "message");
                ActivityUtil.startActivitySlideInRight((Activity) context, intent);
                dismiss();
                break;
        }
    }
}
