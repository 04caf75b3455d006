/*
 * Shows the splash layout for about one second and then replaces itself with MainActivity.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ixlador.Lyra.R;

public class SplashActivity extends Activity {
	View view_splash;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		view_splash = findViewById(R.id.view_splash);
		// A Handler created here uses the main thread's looper and delivers the empty message
		// after 1000 ms; calling finish() after starting MainActivity keeps the splash off the
		// back stack.
		new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
				return false;
			}
		}).sendEmptyMessageDelayed(0, 1000);
	}
	 
}
