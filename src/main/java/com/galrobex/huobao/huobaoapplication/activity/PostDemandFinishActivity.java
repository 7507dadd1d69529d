/*
 * Confirmation screen shown after a demand is posted. It keeps the demandId extra from its
 * launching intent, sends the user to the home activity from the finish button, the home button or
 * Back, and passes that id with a "from" marker to the demand detail screen.
 */
package com.galrobex.huobao.huobaoapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrobex.huobao.huobaoapplication.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class PostDemandFinishActivity extends AutoLayoutActivity{


    private TextView btn_showDetails,btn_backHome,tv_finish;
    private String demandId;
		
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_demand_finish);
		YYBaseActivity.setColor(PostDemandFinishActivity.this,getResources().getColor(R.color.popup_hide_word));
		// getStringExtra returns null when the extra is absent, and that null would then be passed
		// on unchanged to the detail screen.
		demandId = getIntent().getStringExtra("demandId");
		initView();
		setListener();
	}
	
	private void initView() {
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		btn_backHome = (TextView) findViewById(R.id.btn_backHome);
		btn_showDetails = (TextView) findViewById(R.id.btn_showDetails);
	}

	/**
	 * Back starts the home activity instead of returning to the posting screens; this activity is
	 * not finished here.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(getApplicationContext(),YYHomeMainActivity.class));
	}
	
	private void setListener() {
		tv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),YYHomeMainActivity.class));
			}
		});
		btn_backHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),YYHomeMainActivity.class));
			}
		});
		btn_showDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PostDemandFinishActivity.this, DemandDetailActivity.class);
				Bundle bundle = new Bundle();
				// Tells the detail screen which screen opened it.
				bundle.putString("from", "PostDemandFinishActivity");
				bundle.putString("demandId", demandId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
}
