/*
 * Picker screen for a numeric value. A cyclic integer wheel lists 0 to 12, and a non-cyclic
 * fraction wheel lists 0.0 and 0.5. When the "type" extra is "phase", the fraction wheel is hidden
 * and only the integer is returned. Confirming returns result 1002 with an "allowedness" string,
 * the incoming "position" and the type. Cancel, close and back finish with no result and no
 * transition animation.
 */
package com.valrato.cc.activity.astro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.valrato.cc.base.BaseActivity;
import com.valrato.cc.view.wheelview.WheelView;
import com.valrato.cc.view.wheelview.adapter.ArrayWheelAdapter;
import com.valrato.cc5.R;

public class ModifyAllowednessActivity extends BaseActivity implements android.view.View.OnClickListener {

  private WheelView intWheel;
  private WheelView floatWheel;
  private ArrayWheelAdapter<String> intAdapter;
  private ArrayWheelAdapter<String> floatAdapter;
  private TextView cancelButton;
  private TextView sureButton;
  /**
   * Holds the labels "0" to "12"; the wheel index equals the value.
   */
  private final String intValues[] = new String[13];
  /**
   * Holds "0.0" and "0.5", parsed back to a double in onClick.
   */
  private final String floatValues[] = new String[2];
  private static final int VISIBLE_ITEMS = 5;
  /**
   * Must be present in the intent, as bindViews and onClick call equals on it.
   */
  private String type;

  @Override
  public void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    setContentView(R.layout.activity_modify_permission);

    type = getIntent().getStringExtra("type");
    initWheels();
  }

  private void initWheels() {
    fillValues();
    bindViews();
    intAdapter = new ArrayWheelAdapter<String>(this, intValues);
    floatAdapter = new ArrayWheelAdapter<String>(this, floatValues);
    configureWheel(intWheel, intAdapter, true);
    configureWheel(floatWheel, floatAdapter, false);
  }

  private void bindViews() {
    intWheel = (WheelView) findViewById(R.id.wheelView_int);
    floatWheel = (WheelView) findViewById(R.id.wheelView_float);
    // The hidden fraction wheel is still configured; onClick reads it, but the phase branch
    // ignores it.
    if (type.equals("phase")) {
      floatWheel.setVisibility(View.GONE);
      VdsAgent.onSetViewVisibility(floatWheel, View.GONE);
    }
    cancelButton = (TextView) findViewById(R.id.tv_cancel);
    sureButton = (TextView) findViewById(R.id.tv_sure);
    intWheel.setColor();
    floatWheel.setColor();
    bindClicks();
  }

  private void bindClicks() {
    cancelButton.setOnClickListener(this);
    sureButton.setOnClickListener(this);
  }

  private void fillValues() {
    for (int i = 0; i < 13; i++) {
      intValues[i] = "" + i;
    }
    for (int i = 0; i < 2; i++) {
      // String concatenation gives "0.0" for i = 0 and "0.5" for i = 1.
      floatValues[i] = "" + (i * 0.5);
    }
    intAdapter = new ArrayWheelAdapter<String>(this, intValues);
    floatAdapter = new ArrayWheelAdapter<String>(this, floatValues);
  }

  private void configureWheel(WheelView wheelView, ArrayWheelAdapter<String> wheelAdapter, boolean cyclic) {
    wheelView.setVisibleItems(VISIBLE_ITEMS);
    wheelView.setCyclic(cyclic);
    wheelView.setViewAdapter(wheelAdapter);
  }

  @Override
  @Instrumented
  public void onClick(View v) {
    VdsAgent.onClick(this, v);
    int id = v.getId();
    switch (id) {
      case R.id.tv_cancel:
        finish();
        break;
      case R.id.tv_sure:
        Intent intent = new Intent();
        int intVal = intWheel.getCurrentItem();
        double floatVal = Double.parseDouble(floatValues[floatWheel.getCurrentItem()]);

        // Example: integer 7 with fraction 0.5 gives "7.5" and with 0.0 gives "7.0"; for "phase"
        // it gives "7".
        if (type.equals("phase")) {
          intent.putExtra("allowedness", intVal + "");
        } else {
          intent.putExtra("allowedness", (intVal + floatVal) + "");
        }
        // Echoes the caller's position, or -1 when none was sent, so the caller can tell which
        // entry to update.
        intent.putExtra("position", getIntent().getIntExtra("position", -1));
        intent.putExtra("type", type);
        setResult(1002, intent);
        finish();
        break;
    }
  }

  public void close(View view) {
    finish();
  }

  @Override
  public void onBackPressed() {
    finish();
  }

  @Override public void finish() {
    super.finish();
    // Called after super.finish to remove the system transition in both directions.
    overridePendingTransition(0, 0);
  }
}
