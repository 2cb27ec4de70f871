/*
 * A dialog whose color, name and description are set through LineInfoDialogBuilder before it is
 * shown and are applied to its views in onCreate. Because the fields are read there only once,
 * setters called after the dialog is first created do not update it.
 */
package com.valrato.cc.acg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrato.cc5.R;

/**
 * 行星线说明弹框：线的颜色、名称(如 "MC金星")和说明，点击任意处关闭。
 */
public class LineInfoDialog extends Dialog {

    private int lineColor;
    private String lineName;
    private String lineDescription;

    /**
     * Private, so instances come only from the builder.
     */
    private LineInfoDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_acg_line_info);
        setCanceledOnTouchOutside(true);
        // lineColor stays 0 and both texts stay null when the matching builder setters are not
        // called.
        findViewById(R.id.view_line_color).setBackgroundColor(lineColor);
        ((TextView) findViewById(R.id.tv_line_name)).setText(lineName);
        ((TextView) findViewById(R.id.tv_line_description)).setText(lineDescription);
        // A click on the content container dismisses; touches outside the window cancel through
        // setCanceledOnTouchOutside.
        findViewById(R.id.ll_line_info).setOnClickListener((View v) -> dismiss());
    }

    public static class LineInfoDialogBuilder {
        private final LineInfoDialog dialog;

        public LineInfoDialogBuilder(Context context) {
            dialog = new LineInfoDialog(context);
        }

        public LineInfoDialogBuilder setLineColor(int color) {
            dialog.lineColor = color;
            return this;
        }

        public LineInfoDialogBuilder setLineName(String name) {
            dialog.lineName = name;
            return this;
        }

        public LineInfoDialogBuilder setLineDescription(String description) {
            dialog.lineDescription = description;
            return this;
        }

        /**
         * Returns the same instance every time, so repeated create calls and later setter calls
         * all act on one dialog.
         */
        public LineInfoDialog create() {
            return dialog;
        }
    }
}
