/*
 * Drives phone-number login with an SMS code. Focus listeners and text watchers restyle the
 * underlines, the code button and the login button as the two fields change. The code button
 * starts a 60-second TimeCount and requests a code, and the login button sends the number, the
 * code and the device id. Server replies arrive in callbacks that post messages to handler. After
 * a successful login, handler records new numbers in the local JxDB table, reports statistics and
 * finishes. countingDown is shared between TimeCount and the phone watcher, so typing cannot
 * re-enable the code button while the countdown runs.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.db.JxDB;
import com.ixlador.Lyra.entity.MemberEntity;
import com.ixlador.Lyra.entity.network.JxHttpRequest;
import com.ixlador.Lyra.entity.network.StringTaskHandler;
import com.ixlador.Lyra.entity.network.mcs.JxzstatEntity;
import com.ixlador.Lyra.entity.network.mcs.McsHttpRequest;
import com.ixlador.Lyra.entity.network.mcs.McsTaskHandler;
import com.ixlador.Lyra.fragment.ExclusiveFragment;
import com.ixlador.Lyra.utils.Account;
import com.ixlador.Lyra.utils.Utils;
import com.ixlador.Lyra.view.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆界面
 */
public class UserLoginActivity extends Activity implements View.OnClickListener {
	private static String TAG = UserLoginActivity.class.getSimpleName();
    /**返回*/
	private ImageView tv_login_back;
	/**隐私条款*/
	private TextView tv_to_privacyclause;
	private View userlogin_title;
	
	/**获取验证码倒计时*/
	private TimeCount time;
	/**
	 * 0 while idle and 1 from the first tick until onFinish; the phone watcher reads it to decide
	 * whether an insertion may re-enable the code button.
	 */
	private int countingDown = 0;
	
	/**输入的手机号*/
	private ClearEditText phoneNumber;
	/**输入的验证码*/
	private EditText userlogin_et_sms;
	/**获取验证码*/
	private Button userlogin_getsms;
	/**登录*/
	private Button userlogin_btn_login;
	/**输入框下划线*/
	private View userlogin_view1;
	private View userlogin_view2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_login);
		// 60000 ms in total with a tick every 1000 ms. The timer is created before initView, so
		// the code button's listener and onDestroy always find it non-null.
		time = new TimeCount(60000, 1000);
		initView();
	}
	
	/**
	 * Reports the registration of a new number. The entity, including MainActivity's static
	 * channel and phone and this device's id, is serialized with Gson and sent; every outcome is
	 * only logged, so a failure here never changes the login flow.
	 */
	private void jxzstat(){
    	McsHttpRequest httpRequest = new McsHttpRequest();
		JxzstatEntity entity = new JxzstatEntity();
		entity.setAction("2");
		entity.setChannelId(MainActivity.channel);
		entity.setClientType("1");
		entity.setCustomerId("YOUR_CUSTOMER_ID");
		entity.setDeviceId(Utils.getDeviceId(UserLoginActivity.this));
		entity.setMobile(MainActivity.phone);
		Gson gson = new Gson();
		String json = gson.toJson(entity);
		Log.d("jx_main", "register_json   "+json);
		httpRequest.jxzstat(json, new McsTaskHandler() {
			
			@Override
			public void onSuccess(String result) {
				Log.d("jx_main", "register_onSuccess   "+result);
			}
			
			@Override
			public void onTimeOut() {
				Log.d("jx_main", "register_onTimeOut   ");
			}
			
			@Override
			public void onFailed(String result) {
				Log.d("jx_main", "register   "+result);
			}
		});
    }
	/**
	 * Scans the rows from JxDB.select and compares column 1 with phone, returning true on the
	 * first match. For example, with rows holding A and B and phone equal to B, it returns true on
	 * the second row. An empty table is logged and gives false, and the cursor and database are
	 * closed on both return paths.
	 */
	public static boolean checkPhone(Context context,String phone){
		Cursor cursor;
		Log.i(TAG, "准备查询获取cursor");
		JxDB db = JxDB.getInstance(context);
		cursor = db.select();
		if(cursor.getCount() != 0){
			while(cursor.moveToNext()){
				if(phone.equals(cursor.getString(1))){
					cursor.close();
					db.close();
					return true;
				}
			}
		}else{
			Log.i(TAG, "cursor内没有数据");
		}
		cursor.close();
		db.close();
		return false;
	}
	/**
	 * An insert result of 0 or more counts as success; it is logged, and only on that path is the
	 * database closed.
	 */
	public static void savePhone(Context context , String phone){
		JxDB db = JxDB.getInstance(context);
		if(db.insert(phone)>=0){
			Log.i(TAG, "token新增到数据库完成");
			db.close();
		}
	}
	/**
	 * rl_user_bg is an overlay shown when a code is requested for a number Utils.checkPhone
	 * rejects; btn_user_ok hides it again.
	 */
	RelativeLayout rl_user_bg;
	Button btn_user_ok;
	
	private void initView() {
		userlogin_title = findViewById(R.id.userlogin_title);
		userlogin_title.setVisibility(View.GONE);
		rl_user_bg = (RelativeLayout) findViewById(R.id.rl_user_bg);
		btn_user_ok = (Button) findViewById(R.id.btn_user_ok);
		btn_user_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_user_bg.setVisibility(View.GONE);
			}
		});
		tv_login_back = (ImageView) findViewById(R.id.tv_login_back);
		tv_login_back.setOnClickListener(this);
		
		tv_to_privacyclause = (TextView) findViewById(R.id.tv_to_privacyclause);
		tv_to_privacyclause.setOnClickListener(this);
		
		//初始化界面
		initEditView();
		
	}
	/**
	 * 初始化界面
	 */
	private void initEditView(){
		phoneNumber = (ClearEditText) findViewById(R.id.phoneNumber);
		userlogin_et_sms = (EditText) findViewById(R.id.userlogin_et_sms);
		userlogin_getsms = (Button) findViewById(R.id.userlogin_getsms);
		userlogin_btn_login = (Button) findViewById(R.id.userlogin_btn_login);
		
		userlogin_view1 = findViewById(R.id.userlogin_view1);
		userlogin_view2 = findViewById(R.id.userlogin_view2);
		
		// The code button starts grey and unclickable because the phone field starts empty; the
		// phone watcher below changes this state as the user types.
		userlogin_getsms.setBackgroundResource(R.drawable.rounded_rectangle_gray_border);
		userlogin_getsms.setTextColor(Color.parseColor("#999999"));
		userlogin_getsms.setClickable(false);
		
		// Each field's underline takes the highlight colour while its field has focus and the grey
		// colour otherwise.
		phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	userlogin_view1.setBackgroundColor(Color.parseColor("#84d8d0"));
                } else { 
                	userlogin_view1.setBackgroundColor(Color.parseColor("#e1e1e1"));
                }
            }
        });
		userlogin_et_sms.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                	userlogin_view2.setBackgroundColor(Color.parseColor("#84d8d0"));
                } else { 
                	userlogin_view2.setBackgroundColor(Color.parseColor("#e1e1e1"));
                }
            }
        });
		
		phoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count is the number of characters this edit inserted, so any deletion takes the
				// else branch even when digits remain. For example, deleting one digit from a
				// four-digit entry greys out both buttons until the next insertion.
				if(count>0){
					// Skip re-enabling while the countdown holds countingDown at 1.
					if(countingDown == 0){
						userlogin_getsms.setEnabled(true);
						userlogin_getsms.setClickable(true);
						userlogin_getsms.setBackgroundResource(R.drawable.rounded_rectangle_blue_border);
						userlogin_getsms.setTextColor(Color.parseColor("#84d8d0"));
					}
					
					// The login button is styled active only when both fields have content. This
					// is only styling; the real checks run in its click listener.
					if(UserLoginActivity.this.userlogin_et_sms.getText().toString().trim().length() > 0){
						userlogin_btn_login.setBackgroundResource(R.drawable.rounded_rectangle_blue);
					}else{
						userlogin_btn_login.setBackgroundResource(R.drawable.rounded_rectangle_aee5e0);
					}
				}else{
					userlogin_btn_login.setBackgroundResource(R.drawable.rounded_rectangle_aee5e0);
					
					userlogin_getsms.setEnabled(false);
					userlogin_getsms.setClickable(false);
					userlogin_getsms.setBackgroundResource(R.drawable.rounded_rectangle_gray_border);
					userlogin_getsms.setTextColor(Color.parseColor("#999999"));
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		userlogin_et_sms.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This watcher styles the login button active only when Utils.checkPhone accepts
				// the current number, which is stricter than the phone watcher's non-empty check
				// on the code field.
				if(count>0){
					if(Utils.checkPhone(phoneNumber.getText().toString())){
						userlogin_btn_login.setBackgroundResource(R.drawable.rounded_rectangle_blue);
					}else{
						userlogin_btn_login.setBackgroundResource(R.drawable.rounded_rectangle_aee5e0);
					}
				}else{
					userlogin_btn_login.setBackgroundResource(R.drawable.rounded_rectangle_aee5e0);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		userlogin_getsms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The countdown and the request start only for a non-empty number accepted by
				// Utils.checkPhone while the network is available. Without a network the tap does
				// nothing and shows no message.
				if(phoneNumber.getText().toString().trim().length() > 0){
					if(Utils.checkPhone(phoneNumber.getText().toString())){//验证手机号是否正确
						if(Utils.isNetworkAvailable(UserLoginActivity.this)){
							// The timer starts before the request, so its ticks lock the button
							// even if the request later fails or times out.
							time.start();
							getVerifyCode();//获取验证码
						}
						
					}else{
						rl_user_bg.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		userlogin_btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two toast checks exclude each other, so one tap shows at most one toast.
				// login() still runs only if all the nested checks below pass.
				if(!Utils.checkPhone(phoneNumber.getText().toString())){//验证手机号是否正确
					Toast.makeText(UserLoginActivity.this, "您输入的手机号有误", Toast.LENGTH_SHORT).show();
				}
				if(Utils.checkPhone(phoneNumber.getText().toString())){//验证手机号是否正确
					if(UserLoginActivity.this.userlogin_et_sms.getText().toString().trim().length() <= 0){//验证码
						Toast.makeText(UserLoginActivity.this, "您输入的验证码有误", Toast.LENGTH_SHORT).show();
					}
				}
				if(UserLoginActivity.this.phoneNumber.getText().toString().trim().length() > 0){
					if(UserLoginActivity.this.userlogin_et_sms.getText().toString().trim().length() > 0){
						if(Utils.checkPhone(phoneNumber.getText().toString())){
							// With no network, the tap passes all the field checks and then
							// silently does nothing.
							if(Utils.isNetworkAvailable(UserLoginActivity.this)){
								login();//用户登录请求
							}
						}
					}
				}
			}
		});
	}
	/**
	 * 获取验证码
	 */
	private void getVerifyCode(){
		// Only a reply with code 10004 is acted on, by becoming message 2 for handler. Other
		// codes, timeouts, network errors and failures are only logged, and the countdown that has
		// already started keeps running.
		JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
		jxHttpRequest.getVerifyCode(phoneNumber.getText().toString().trim(), new StringTaskHandler() {
			
			@Override
			public void onTimeOut() {
				Log.d(TAG, "onTimeOut");
			}
			
			@Override
			public void onSuccess(String result) {
				Log.d(TAG, result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(code == 10004){
						// Posting to handler moves the toast onto the main thread, because handler
						// is a field built while the activity is constructed there.
						Message message = new Message();
						message.what = 2;
						message.obj = jsonObject.get("message");
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onNetError() {
				Log.d(TAG, "onNetError");
			}
			
			@Override
			public void onFailed() {
				Log.d(TAG, "onFailed");
			}
		});
	}
	
	/**
	 * 用户登录请求
	 */
	private void login(){
		JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
		jxHttpRequest.login(phoneNumber.getText().toString().trim(),userlogin_et_sms.getText().toString().trim(), Utils.getDeviceId(this), new StringTaskHandler() {
			
			@Override
			public void onTimeOut() {
				Log.d(TAG, "onTimeOut");
			}
			
			@Override
			public void onSuccess(String result) {
				Log.d(TAG, result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// On code 0, data.member is parsed into a MemberEntity. Its mobile becomes
					// MainActivity.phone, which handler's case 1 reads, and the member is stored
					// through Account before message 1 is posted.
					if (code == 0) {
						JSONObject object = (JSONObject) jsonObject.get("data");
						String json = object.get("member").toString();
						Gson gson = new Gson();
						MemberEntity entity = gson.fromJson(json, MemberEntity.class);
						
						MainActivity.phone = entity.getMobile();
						
						Account.setUser(entity,UserLoginActivity.this);
						
						// Message 1 is queued before activityIds is read, so a JSONException in
						// the loop below still leaves the login to complete.
						handler.sendEmptyMessage(1);
						
						JSONArray activityIds = (JSONArray) object.get("activityIds");
						// Each listed id is put into ExclusiveFragment.point_map with value 1. For
						// example, ids 7 and 9 add 7→1 and 9→1, replacing any earlier values for
						// those keys.
						for (int i = 0; i < activityIds.length(); i++) {
							ExclusiveFragment.point_map.put(activityIds.getLong(i), 1);
						}
						
					}else{
						if(code == 10004){
							Message message = new Message();
							message.what = 2;
							message.obj = jsonObject.get("message");
							handler.sendMessage(message);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onNetError() {
				Log.d(TAG, "onNetError");
			}
			
			@Override
			public void onFailed() {
				Log.d(TAG, "onFailed");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks and onFinish from touching the button of a destroyed
		// activity.
		time.cancel();
		super.onDestroy();
	}

	//获取验证码计时
	class TimeCount extends CountDownTimer {  
        public TimeCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
        }  
        @Override  
        public void onFinish() {//计时完毕时触发  
            // Clearing countingDown lets the phone watcher enable the button again, and the label changes
            // to ask for a new code.
            countingDown = 0;
            userlogin_getsms.setBackgroundResource(R.drawable.rounded_rectangle_blue_border);
        	userlogin_getsms.setTextColor(Color.parseColor("#84d8d0"));
            userlogin_getsms.setText("重新验证");  
            userlogin_getsms.setClickable(true); 
            userlogin_getsms.setEnabled(true);
        }  
        @Override  
        public void onTick(long millisUntilFinished){//计时过程显示  
        	// Set on each tick, so countingDown stays 1 for the whole countdown; for example 45000 ms left
        	// shows 45 seconds.
        	countingDown = 1;
        	userlogin_getsms.setBackgroundResource(R.drawable.rounded_rectangle_gray_border);
        	userlogin_getsms.setTextColor(Color.parseColor("#999999"));
        	userlogin_getsms.setClickable(false);  
        	userlogin_getsms.setText(millisUntilFinished /1000 +"秒"); 
        }  
    }
	
	/**
	 * Handles messages on the main thread: what 1 follows a successful login, and what 2 follows a
	 * reply with code 10004.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// A number missing from the local JxDB table counts as a registration: it is
				// saved, a register event is sent and jxzstat reports it. The login event and
				// finish() happen in both cases.
				if (!checkPhone(UserLoginActivity.this, MainActivity.phone)) {//是否存在此手机号
					Log.d("debug", "注册");
					savePhone(UserLoginActivity.this, MainActivity.phone);//新增
					MobclickAgent.onEvent(UserLoginActivity.this, "register",MainActivity.channel);//手机号注册
					jxzstat();//统计打点
				}else{
					Log.d("debug", "非注册");
				}
				MobclickAgent.onEvent(UserLoginActivity.this, "login",MainActivity.channel);//手机号注登录（统计登录用户数）
				finish();
				break;
			case 2:
				// Shows fixed text; the server message placed in obj is not read.
				Toast.makeText(UserLoginActivity.this, "手机号或验证码错误,请检查后再试", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_login_back:
			finish();
			break;
		case R.id.tv_to_privacyclause:
			// The privacy screen opens on top of this one, so its back button returns here.
			startActivity(new Intent(UserLoginActivity.this, PrivacyClauseActivity.class));
			break;
		}
	}

}
