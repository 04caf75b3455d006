/*
 * Shows a fixed catalogue of four point-exchange items and the user's current point balance.
 * initData builds the items in memory and hands them to the list adapter. onResume refreshes the
 * balance from the Account holder. Taps are routed by login state: an item tap opens a
 * confirmation overlay when logged in, otherwise the login screen, and the record row opens either
 * exchange records or login. initView must run before initData, because initData attaches the
 * adapter to the list view that initView looks up.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.adapter.IntegralMallListAdapter;
import com.ixlador.Lyra.entity.IntegralMallEntity;
import com.ixlador.Lyra.utils.Account;

import java.util.ArrayList;
import java.util.List;

public class IntegralMallActivity extends Activity implements View.OnClickListener , AdapterView.OnItemClickListener{
	private View mall_title;
	private ImageView tv_back;
	private ListView listView;
	private List<IntegralMallEntity> mallEntities;
	private IntegralMallListAdapter adapter;
	private LinearLayout ll_integral_record;
	private RelativeLayout rl_integral_bg;
	private Button btn_integral_ok;
	private TextView mall_my_point;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_mall);
		initView();
		initData();
	}
	

	@Override
	protected void onResume() {
		// The balance is re-read on every resume, so a change made on another screen shows on
		// return, but only when Account.isPoints() holds. The null check covers a resume before
		// the view has been found.
		if(Account.isPoints() && mall_my_point != null){
			mall_my_point.setText(Account.pointDetail.getCurrentPoint());
		}
		super.onResume();
	}

	private void initData() {
		// Entries get ids 0 to 3 in list order, a points cost kept as a string (18000, 10000,
		// 8000, 5000), and an icon. The first two share one drawable and the last two share
		// another.
		mallEntities = new ArrayList<IntegralMallEntity>();
		
		IntegralMallEntity mallEntity = new IntegralMallEntity();
		mallEntity.setId(0);
		mallEntity.setContent("三网通话费100元");
		mallEntity.setIntegral("18000");
		mallEntity.setDrawableId(R.drawable.huafei);
		mallEntities.add(mallEntity);
		
		IntegralMallEntity mallEntity1 = new IntegralMallEntity();
		mallEntity1.setId(1);
		mallEntity1.setContent("三网通话费50元");
		mallEntity1.setIntegral("10000");
		mallEntity1.setDrawableId(R.drawable.huafei);
		mallEntities.add(mallEntity1);
		
		IntegralMallEntity mallEntity2 = new IntegralMallEntity();
		mallEntity2.setId(2);
		mallEntity2.setContent("三网通流量500M");
		mallEntity2.setIntegral("8000");
		mallEntity2.setDrawableId(R.drawable.liuliang);
		mallEntities.add(mallEntity2);
		
		IntegralMallEntity mallEntity3 = new IntegralMallEntity();
		mallEntity3.setId(3);
		mallEntity3.setContent("三网通流量300M");
		mallEntity3.setIntegral("5000");
		mallEntity3.setDrawableId(R.drawable.liuliang);
		mallEntities.add(mallEntity3);
				
		adapter = new IntegralMallListAdapter(this, mallEntities);
		listView.setAdapter(adapter);
	}


	private void initView() {
		mall_title = findViewById(R.id.mall_title);
		mall_title.setVisibility(View.GONE);
		tv_back = (ImageView) findViewById(R.id.tv_integral_back);
		tv_back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_integral_center);
		listView.setOnItemClickListener(this);
		ll_integral_record = (LinearLayout) findViewById(R.id.ll_integral_record);
		ll_integral_record.setOnClickListener(this);
		rl_integral_bg = (RelativeLayout) findViewById(R.id.rl_integral_bg);
		btn_integral_ok = (Button) findViewById(R.id.btn_integral_ok);
		btn_integral_ok.setOnClickListener(this);
		// The overlay starts hidden. Only onItemClick shows it, and btn_integral_ok hides it
		// again.
		rl_integral_bg.setVisibility(View.GONE);
		mall_my_point = (TextView) findViewById(R.id.mall_my_point);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_integral_back:
			finish();
			break;
		case R.id.ll_integral_record:
			// Logged-out users are sent to login instead of the record screen. Nothing here
			// re-opens the records after login.
			if(Account.isLogin()){
				startActivity(new Intent(IntegralMallActivity.this , ExchangeRecordActivity.class));
			}else{
				startActivity(new Intent(IntegralMallActivity.this , UserLoginActivity.class));
			}
			
			break;
		case R.id.btn_integral_ok:
			rl_integral_bg.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position and id are not used, so every item shows the same overlay.
		if(Account.isLogin()){
			rl_integral_bg.setVisibility(View.VISIBLE);
		}else{
			startActivity(new Intent(IntegralMallActivity.this , UserLoginActivity.class));
		}
		
	}

}
