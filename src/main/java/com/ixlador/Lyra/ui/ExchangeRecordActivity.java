/*
 * Shows the exchange record screen. It inflates the layout, hides its header view, and makes the
 * back icon finish the activity.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixlador.Lyra.R;

/**
 * 兑换记录
 * @ClassName: ExchangeRecordActivity  
 */
public class ExchangeRecordActivity extends Activity{
	View exc_title;
	private ImageView tv_exchangerecord_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_record);
		initView();
	}
	private void initView() {
		exc_title = findViewById(R.id.exc_title);
		exc_title.setVisibility(View.GONE);
		
		
		tv_exchangerecord_back=(ImageView) findViewById(R.id.tv_exchangerecord_back);
		// Finishing pops this screen off the back stack and returns to the activity that started
		// it.
		tv_exchangerecord_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	
}
