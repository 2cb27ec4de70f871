/*
 * Draws a white panel with nine numbered nodes in a three-by-three grid, joined by grey dashed
 * paths and ringed by colored circles. setData stores a DocArray of path strings and a map from
 * node number to models, then asks for a redraw. onDraw paints the background first, then every
 * path segment, then each node, so node circles sit on top of the line ends. Node centers come
 * from getPointPosition, which reads the sizes saved in onMeasure, so drawing needs a measured
 * view. linePaint is shared by the rings and the number text of every node, so its style and color
 * carry from one draw call to the next.
 */
package com.valrato.cc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import astro.engine.DocArray;
import com.valrato.cc.model.LifeNumberModel;
import com.valrato.cc.util.Base64Utils;
import com.valrato.cc5.R;

import java.util.List;
import java.util.Map;

public class LifeNumberView extends View {
    /**
     * linePaint strokes node rings and also fills node numbers; circlePaint fills the white disc
     * behind each node's rings; bgPaint fills the background.
     */
    private Paint linePaint, circlePaint, bgPaint;
    //控件测量宽高
    private int measuredWidth = 0;
    /**
     * Both measured sizes are set in onMeasure and stay 0 until then, which puts every node at (0,
     * 0).
     */
    private int measuredHeight = 0;
    /**
     * Each entry is a string of node numbers joined by hyphens, such as "1-5-9", drawn as a dashed
     * path through those nodes.
     */
    private DocArray dataArray;
    /**
     * Keys are the node numbers "1" to "9" as strings; each list gives one ring per model,
     * innermost first.
     */
    private Map<String, List<LifeNumberModel>> modelMap;
    private final Context context;
    /**
     * Ring colors for the model types "xt", "sm", "tf", "sr" and "kq", read once from resources;
     * colorKq also colors a number whose node has no models.
     */
    private final int colorXt;
    private final int colorSm;
    private final int colorTf;
    private final int colorSr;
    private final int colorKq;


    /**
     * Used when the view is built in code; sets up the same paints and colors as the layout
     * constructor.
     */
    public LifeNumberView(Context context) {
        super(context);
        this.context = context;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setAntiAlias(true);  //消除锯齿
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);

        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setAntiAlias(true);  //消除锯齿

        bgPaint = new Paint();

        colorXt=this.context.getResources().getColor(R.color.number_xt);
        colorSm=this.context.getResources().getColor(R.color.number_sm);
        colorTf=this.context.getResources().getColor(R.color.number_tf);
        colorSr=this.context.getResources().getColor(R.color.number_sr);
        colorKq=this.context.getResources().getColor(R.color.number_kq);



    }

    public LifeNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setAntiAlias(true);  //消除锯齿
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(2);

        circlePaint = new Paint();
        circlePaint.setColor(Color.WHITE);
        circlePaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setAntiAlias(true);  //消除锯齿
        circlePaint.setStrokeWidth(1);

        bgPaint = new Paint();

        colorXt=this.context.getResources().getColor(R.color.number_xt);
        colorSm=this.context.getResources().getColor(R.color.number_sm);
        colorTf=this.context.getResources().getColor(R.color.number_tf);
        colorSr=this.context.getResources().getColor(R.color.number_sr);
        colorKq=this.context.getResources().getColor(R.color.number_kq);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are kept in fields because onDraw and getPointPosition lay out the grid from
        // them.
        measuredWidth = measureWidth(widthMeasureSpec);
        measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * 测量布局的宽度
     */
    private int measureWidth(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Only an EXACTLY spec gives its size; UNSPECIFIED and any other mode, such as AT_MOST,
        // leave the result at 0.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED: {
                result = 0;
                break;
            }
            case MeasureSpec.EXACTLY: {
                result = specSize;
                break;
            }
        }

        return result;
    }

    /**
     * 测量布局的高度
     */
    private int measureHeight(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // Same rule as measureWidth: only an EXACTLY spec gives a nonzero height.
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED: {
                result = 0;
                break;
            }
            case MeasureSpec.EXACTLY: {
                result = specSize;
                break;
            }
        }

        return result;
    }

    /**
     * Replaces both inputs and requests a redraw; either may be null, and onDraw then skips that
     * layer.
     */
    public void setData(DocArray dataArray, Map<String, List<LifeNumberModel>> modelMap) {
        this.dataArray = dataArray;
        this.modelMap = modelMap;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bgPaint.setStyle(Paint.Style.FILL);    //充满
        bgPaint.setColor(Color.WHITE);
        bgPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        // The background covers the measured area rather than the canvas bounds.
        canvas.drawRect(new RectF(0, 0, measuredWidth, measuredHeight), bgPaint);
        if (dataArray != null) {
            for (int i = 0; i < dataArray.length(); i++) {
                // Splitting "1-5-9" gives ["1", "5", "9"], and the inner loop draws 1 to 5 and
                // then 5 to 9; a single number draws nothing, and a part that is not an integer
                // makes parseInt throw.
                String[] split = dataArray.getString(i).split("\\-");
                for (int j = 0; j < split.length - 1; j++) {
                    drawDashedLine(canvas, Integer.parseInt(split[j]), Integer.parseInt(split[j + 1]));
                }
            }
        }
        // 9个节点值存储
        List<LifeNumberModel> modelList;
        if (modelMap != null) {
            // Nodes are drawn after the lines so each node's white disc hides the line ends
            // beneath it; a number with no entry gets a null list and is drawn as a bare number.
            for (int i = 1; i < 10; i++) {
                modelList = modelMap.get("" + i);
                drawNumberNode(canvas, linePaint, modelList, i);
            }
        }
    }

    public void drawSector(Canvas canvas) {
        LinearGradient shader = new LinearGradient(0, 0, 100, 100, new int[]{0xff00ff00, 0xff00ff00}, null, Shader.TileMode.REPEAT);
        circlePaint.setShader(shader);
        canvas.drawArc(new RectF(60, 100, 200, 240), 90, 10, true, circlePaint);
    }

    private void drawNumberNode(Canvas canvas, Paint linePaint, List<LifeNumberModel> list, int number) {
        // Reset to STROKE because drawCenteredText leaves the shared paint in FILL style after the
        // previous node.
        linePaint.setStyle(Paint.Style.STROKE);
        // 起始半径
        int radius = (int) context.getResources().getDimension(R.dimen.x40);
        // 起始点
        int[] point = getPointPosition(number);
        int startX = point[0];
        int startY = point[1];
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                LifeNumberModel model = list.get(i);
                // 只要一个节点有值就要画多色圈
                if (i == 0) {
                    // Drawn once, before the rings, with the radius the outermost ring will reach:
                    // x40 plus one x8 step per extra model, so three models give x40 + 2 × x8.
                    canvas.drawCircle(startX, startY, radius + context.getResources().getDimension(R.dimen.x8) * (list.size() - 1), circlePaint);
                }
                // A type outside these five leaves linePaint with whatever color it last had,
                // possibly one set for an earlier node.
                if ("xt".equals(model.type)) {
                    linePaint.setColor(colorXt);
                } else if ("sm".equals(model.type)) {
                    linePaint.setColor(colorSm);
                } else if ("tf".equals(model.type)) {
                    linePaint.setColor(colorTf);
                } else if ("sr".equals(model.type)) {
                    linePaint.setColor(colorSr);
                } else if ("kq".equals(model.type)) {
                    linePaint.setColor(colorKq);
                }
                canvas.drawCircle(startX, startY, radius, linePaint);
                // Each following model's ring is one x8 step further out.
                radius += context.getResources().getDimension(R.dimen.x8);
            }
        }
        // With no models the number uses colorKq; otherwise it keeps the color of the last ring
        // drawn.
        if (list == null || list.size() == 0) {
            linePaint.setColor(colorKq);
        }
        // The number is centered in a 100-pixel box around the node center.
        drawCenteredText(canvas, linePaint, number + "", startX - 50, startY - 50, startX + 50, startY + 50);
    }


    private void drawCenteredText(Canvas canvas, Paint paint, String text, int x0, int y0, int x1, int y1) {
        Rect rect = new Rect(x0, y0, x1, y1);
        // These settings stay on the caller's paint after the call returns.
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Base64Utils.dip2px(context, 19));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centers the glyph box vertically, with fm.top negative and fm.bottom positive: for a box
        // from 0 to 100 with top -40 and bottom 10, baseline = 0 + (100 - 10 + (-40)) / 2 - (-40)
        // = 65, so the glyphs span 25 to 75.
        int baseline = rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2 - fm.top;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rect.centerX(), baseline, paint);
    }


    // 画虚线
    private void drawDashedLine(Canvas canvas, int start, int end) {
        // A fresh paint per segment keeps the dash effect out of the shared linePaint.
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#e0e0e0"));
        linePaint.setStrokeWidth(2);
        // Intervals alternate on and off lengths, giving 4dp dashes with 4dp gaps; phase 0 starts
        // each path with a dash.
        DashPathEffect effects = new DashPathEffect(new float[]{Base64Utils.dip2px(context, 4), Base64Utils.dip2px(context, 4), Base64Utils.dip2px(context, 4), Base64Utils.dip2px(context, 4)}, 0);    //虚线
        linePaint.setPathEffect(effects);
        Path path = new Path();
        int[] startPoint = getPointPosition(start);
        int[] endPoint = getPointPosition(end);
        path.moveTo(startPoint[0], startPoint[1]);
        path.lineTo(endPoint[0], endPoint[1]);
        canvas.drawPath(path, linePaint);
    }

    //获取坐标
    private int[] getPointPosition(int param) {
        // Numbers run down columns: 1 to 3 fill the left column top to bottom, 4 to 6 the middle,
        // 7 to 9 the right. Rows and columns sit at one, three and five sixths of the measured
        // size, so for 600 by 600 node 5 is at (300, 300) and node 7 at (500, 100). Any other
        // number leaves (0, 0).
        int[] point = new int[2];
        switch (param) {
            case 1:
            case 4:
            case 7:
                point[1] = measuredHeight / 6;
                break;
            case 2:
            case 5:
            case 8:
                // Division comes first, so a height of 601 puts the middle row at 601 / 6 * 3 =
                // 300.
                point[1] = measuredHeight / 6 * 3;
                break;
            case 3:
            case 6:
            case 9:
                point[1] = measuredHeight / 6 * 5;
                break;
        }
        switch (param) {
            case 1:
            case 2:
            case 3:
                point[0] = measuredWidth / 6;
                break;
            case 4:
            case 5:
            case 6:
                point[0] = measuredWidth / 6 * 3;
                break;
            case 7:
            case 8:
            case 9:
                point[0] = measuredWidth / 6 * 5;
                break;
        }
        return point;
    }
}
