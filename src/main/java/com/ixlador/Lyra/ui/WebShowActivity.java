/*
 * Displays the page at the static url in a JavaScript-enabled WebView. The caller sets url before
 * starting the activity, and the back image clears it and closes the screen.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixlador.Lyra.R;

/**
 * 公告
 */
public class WebShowActivity extends Activity {
	/**返回键*/
	private ImageView tv_showweb_back;
	/**WebView*/
	private WebView show_webview;
	/**url地址*/
	public static String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_show);
		show_webview = (WebView) findViewById(R.id.show_webview);
		tv_showweb_back = (ImageView) findViewById(R.id.tv_showweb_back);
		tv_showweb_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button resets url; leaving by the system back key keeps the old value
				// for the next start.
				url = "";
				finish();
			}
		});
		
		WebSettings webSettings = show_webview.getSettings();
		//设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		show_webview.loadUrl(url);
		//设置Web视图
		show_webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

}
