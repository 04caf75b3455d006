/*
 * Shows the privacy clause layout with its title view hidden and closes itself when the back image
 * is tapped. The activity is its own click listener, wired up in initView after the content view
 * is set.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixlador.Lyra.R;

/**
 * 隐私条款界面
 */
public class PrivacyClauseActivity extends Activity implements View.OnClickListener{
    /**返回*/
	private ImageView tv_privacy_back;
	private View pri_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_clause);
		initView();
	}
	private void initView() {
		pri_title = findViewById(R.id.pri_title);
		// The shared title bar is hidden, so the back image is the only way to leave through the
		// layout.
		pri_title.setVisibility(View.GONE);
		
		tv_privacy_back = (ImageView) findViewById(R.id.tv_privacy_back);
		tv_privacy_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_privacy_back://返回
			finish();
			break;
		}
	}

}
