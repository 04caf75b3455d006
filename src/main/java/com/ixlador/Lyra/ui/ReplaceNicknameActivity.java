/*
 * Presents the nickname screen: onCreate inflates the layout, initView binds the back text, the
 * nickname field and the complete button, and the activity itself receives both button clicks.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlador.Lyra.R;

/**
 * 个人信息-修改昵称
 */
public class ReplaceNicknameActivity extends Activity implements View.OnClickListener{
	/**返回*/
	private TextView tv_nickname_back;
	/**输入的昵称*/
	private EditText et_nickname;
	/**完成修改*/
	private Button btn_replace_nickname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replace_nickname);
		initView();
	}
	private void initView() {
		tv_nickname_back = (TextView) findViewById(R.id.tv_nickname_back);
		tv_nickname_back.setOnClickListener(this);
		
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		
		btn_replace_nickname = (Button) findViewById(R.id.btn_replace_nickname);
		btn_replace_nickname.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The back case has no break and falls through into the complete button's case, so both
		// taps end in the same finish() call and close the screen.
		case R.id.tv_nickname_back:
		case R.id.btn_replace_nickname://完成修改
			finish();
			break;
		}
	}

}
