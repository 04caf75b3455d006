/*
 * Shows a screen with one text view that opens a drop-down popup menu when tapped. The popup is a
 * focusable PopupWindow built from a separate menu layout, anchored under that text view and
 * shifted to the left.
 */
package com.ixlador.Lyra;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class StretchActivity extends Activity {

	private TextView xiala;
	private PopupWindow mPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stretch);
		initView();
	}

	private void initView() {
		xiala = (TextView) findViewById(R.id.xiala);
		
		xiala.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
	}

	/**
	 * Each tap inflates a fresh menu layout and builds a new PopupWindow sized to wrap its
	 * content. The new window replaces whatever mPopWindow held before.
	 */
	private void showPopupWindow() {
		// 加载布局
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.view_popmenu, null);
		// 创建PopupWindow对象
		mPopWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentView);
		mPopWindow.setFocusable(true);
		// 设置点击窗口外边窗口消失
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		
		
		// The offsets are in pixels. An x offset of -150 puts the popup's left edge 150 px left of
		// xiala's left edge, and a y offset of 0 places it directly below the anchor.
		mPopWindow.showAsDropDown(xiala, -150,0);

	}

	
}
