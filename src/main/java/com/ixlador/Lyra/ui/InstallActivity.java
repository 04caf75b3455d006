/*
 * Shows a fixed installation-help layout; the back image is its only control, and tapping it
 * finishes the activity.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixlador.Lyra.R;

/**
 * 软件安装说明
 */
public class InstallActivity extends Activity implements View.OnClickListener {
	private ImageView tv_install_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install);
		tv_install_back = (ImageView) findViewById(R.id.tv_install_back);
		tv_install_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_install_back:
			finish();
			break;
		default:
			break;
		}
	}
}
