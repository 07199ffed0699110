/*
 * Shows two reward entries and opens the matching screen on tap: the flow-record item starts
 * MyNetflowActivity and the award item starts GiftVoucherActivity.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;

/**
 * 我的奖励界面
 */
public class MyAwardActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RelativeLayout flowRecordItem;
	private RelativeLayout awardItem;

	private void initViews() {
		flowRecordItem = (RelativeLayout) findViewById(R.id.my_flow_cord_item);
		flowRecordItem.setOnClickListener(this);
		awardItem = (RelativeLayout) findViewById(R.id.my_award_item);
		awardItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		Intent intent = new Intent();
		// The intent gets its target class inside the switch; an unknown view returns before
		// startActivity, so no intent without a target is launched.
		switch (viewId) {
		case R.id.my_flow_cord_item:
			intent.setClass(this, MyNetflowActivity.class);
			break;
		case R.id.my_award_item:
			intent.setClass(this, GiftVoucherActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_award_activity);
		setTitle(getText(R.string.my_award));
		initViews();
	}

}
