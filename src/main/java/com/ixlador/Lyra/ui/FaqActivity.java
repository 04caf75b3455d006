/*
 * Shows a static help layout; its only behaviour is closing the screen when the back image is
 * tapped.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixlador.Lyra.R;

/**
 * 常见问题
 */
public class FaqActivity extends Activity implements View.OnClickListener {
	private ImageView tv_faq_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		tv_faq_back = (ImageView) findViewById(R.id.tv_faq_back);
		tv_faq_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_faq_back:
			finish();
			break;
		default:
			break;
		}
	}
}
