/*
 * Settings screen with a back button and two rows that open the about screen and the feedback
 * screen. It extends AutoLayoutActivity rather than YYBaseActivity, so it has no login or message
 * handling. It only borrows the static status-colour call. onCreate binds the views before
 * attaching listeners, because the listeners need those views.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class MySettingActivity extends AutoLayoutActivity {

  private ImageView iv_back;
  private RelativeLayout rl_about_yueyue;
  private RelativeLayout rl_feedback;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_setting);
    // Called statically because this class does not extend YYBaseActivity. It passes the same
    // colour resource that the list screens use.
    YYBaseActivity.setColor(MySettingActivity.this, getResources().getColor(R.color.popup_hide_word));
    initView();
    setListener();
  }

  private void setListener() {
    // 返回图标事件
    iv_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    // 关于悦约事件
    rl_about_yueyue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(MySettingActivity.this, AboutYueYueActivity.class));
      }
    });

    // 意见反馈事件
    rl_feedback.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        startActivity(new Intent(MySettingActivity.this, FeedbackActivity.class));
      }
    });
  }

  /**
   * Must run before setListener, since each listener is attached to a view looked up here.
   */
  private void initView() {
    iv_back = (ImageView) findViewById(R.id.iv_back);
    rl_about_yueyue = (RelativeLayout) findViewById(R.id.rl_about_yueyue);
    rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
  }
}
