/*
 * Edits the signed-in member's profile: nickname, gender, birthday and occupation. modify sends
 * one changed field per call, and its results come back as handler codes 2, 3 and 10002.
 * Profession names are fetched on create with up to three attempts and reach the picker list
 * through handler code 1. The gender, birthday and profession pickers are overlay layouts.
 * canOperate blocks opening a second overlay or going back while one is open, and hideRl releases
 * it. Chosen professions are read from the static strings list when confirmed and discarded in
 * onPause.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.adapter.PersonalListAdapter;
import com.ixlador.Lyra.entity.ReportReasonEntity;
import com.ixlador.Lyra.entity.network.JxHttpRequest;
import com.ixlador.Lyra.entity.network.StringTaskHandler;
import com.ixlador.Lyra.utils.Account;
import com.ixlador.Lyra.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends Activity implements View.OnClickListener {
	private ImageView tv_personal_back;
	private View personal_title;
	private LinearLayout ll_my_nickname;
	private LinearLayout ll_select_mw;
	private LinearLayout ll_select_birthday;
	private LinearLayout ll_select_profession;
	private LinearLayout ll_select_address;
	private TextView user_phone;
	private TextView tv_personal_mw;
	EditText my_nickname;
	private RelativeLayout rl_mw;
	private RelativeLayout rl_birthday;
	private RelativeLayout rl_profession;
	private TextView tv_select_m;
	private TextView tv_select_w;
	private TextView tv_select_c;
	private TextView tv_profession;
	private TextView tv_birthday;
	private DatePicker dp_select_date;
	private ListView lv_select_profession;
	private TextView tv_select_date;
	private Button btn_select_profession;	
	private PersonalListAdapter adapter;
	/**
	 * Profession names. Each successful fetch replaces this with a new list, so the adapter has to
	 * be handed the new reference, which handler case 1 does.
	 */
	private List<String> list;
	/**
	 * year, monthOfYear and dayOfMonth mirror the DatePicker, with monthOfYear 0-based as the
	 * picker uses it.
	 */
	int year;
	int monthOfYear;
	int dayOfMonth;
	/**
	 * False while an overlay is open. It starts false, so hideRl in onCreate must set it true or
	 * every guarded tap is ignored.
	 */
	boolean canOperate;
	FrameLayout personal_main_view;
	/**
	 * True means no unsaved nickname edit. Any text change clears it, and the keyboard-close save
	 * sets it back.
	 */
	boolean isFirst = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// Creating the list before initData and initView gives the adapter built in initView a
		// non-null list even before the fetch returns.
		list = new ArrayList<String>();
		initData();
		initView();
		// Besides hiding the overlays, this sets canOperate true for the first time.
		hideRl();
	}
	
	private void initData() {		
		getProfessions();
	}
	/**
	 * Static, so it is shared by every instance. It is read and joined on profession confirm and
	 * cleared in onPause.
	 */
	public static List<String> strings = new ArrayList<String>();
	/**
	 * 修改个人信息
	 */
	private void modify(String nickName , int gender , boolean isGender , String birthday , String occupation){
		// With no member, nothing is sent and no toast appears.
		if(Account.memberEntity != null){
			JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
			// Login name and token go with every call. Callers pass null for the fields they are
			// not changing, and isGender is true only from the two gender choices.
			jxHttpRequest.modify(Account.memberEntity.getLoginName(), Account.memberEntity.getToken()
					, nickName , gender , isGender, birthday, occupation, new StringTaskHandler() {
				
				@Override
				public void onTimeOut() {
					Log.d(TAG, "onTimeOut");
					// Time out, network error, failure, any code other than 0 or 10002, and an
					// unparsable reply all end as message 3, the save-failed toast.
					handler.sendEmptyMessage(3);
				}
				
				@Override
				public void onSuccess(String result) {
					Log.d(TAG, result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if(code == 0){
							handler.sendEmptyMessage(2);
						}else if (code == 10002) {
							// Code 10002 is handled in the handler as an expired login.
							handler.sendEmptyMessage(10002);
						}else{
							handler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
				
				@Override
				public void onNetError() {
					Log.d(TAG, "onNetError");
					handler.sendEmptyMessage(3);
				}
				
				@Override
				public void onFailed() {
					Log.d(TAG, "onFailed");
					handler.sendEmptyMessage(3);
				}
			});
		}
	}
	/**
	 * Static. It is replaced by a fresh list on each successful fetch.
	 */
	public static List<ReportReasonEntity> entities = new ArrayList<ReportReasonEntity>();
	private static String TAG = PersonalActivity.class.getSimpleName();
	/**
	 * Counts fetch attempts across retries. It is never reset, so at most three requests are made
	 * per instance.
	 */
	int professionCount;
	/**
	 * 获取职业
	 */
	private void getProfessions() {
		// Every failure path calls back into this method, and the counter caps the chain. For
		// example, a time out, then a time out, then a nonzero code uses attempts 1, 2 and 3, and
		// the fourth call does nothing.
		if(professionCount < 3){
			professionCount ++;
			JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
			jxHttpRequest.professions(new StringTaskHandler() {
				
				@Override
				public void onTimeOut() {
					Log.d(TAG, "onTimeOut");
					getProfessions();
				}
				
				@Override
				public void onSuccess(String result){
					Log.d(TAG, result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if(code == 0){
							JSONObject data = (JSONObject) jsonObject.get("data");
							// The professions array is turned back into a string so Gson can parse
							// it. The TypeToken keeps the generic element type, so entries come
							// back as ReportReasonEntity.
							String jsonArray = data.get("professions").toString();
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<ReportReasonEntity>>() {}.getType();
							entities = new ArrayList<ReportReasonEntity>();
							entities.addAll((Collection<? extends ReportReasonEntity>) gson.fromJson(jsonArray, type));
							// A new list rather than clearing the old one, so message 1 must push
							// it into the adapter.
							list = new ArrayList<String>();
							for(int i = 0 ; i < entities.size() ; i++){
								list.add(entities.get(i).getDictName());
							}
							handler.sendEmptyMessage(1);
						}else{
							getProfessions();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onNetError() {
					Log.d(TAG, "onNetError");
					getProfessions();
				}
				
				@Override
				public void onFailed() {
					Log.d(TAG, "onFailed");
					getProfessions();
				}
			});
		}		
	}
	
	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main looper, and handleMessage can touch views.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				for(int i = 0 ; i < list.size() ; i++){
					Log.d("tt", list.get(i));
				}
				// Normally initView has already built the adapter, so the else branch refreshes
				// it. The null checks cover a reply that arrives before initView has run.
				if(lv_select_profession != null){
					if(adapter == null){
						adapter = new PersonalListAdapter(PersonalActivity.this, list ,1);
						lv_select_profession.setAdapter(adapter);
					}else{
						adapter.setEntity(list);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:
				Toast.makeText(PersonalActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(PersonalActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			case 10002:
				// Clears the stored account before closing, so the user must sign in again.
				Account.clean(PersonalActivity.this);
				Toast.makeText(PersonalActivity.this, "登录信息失效,请重新登录.", Toast.LENGTH_SHORT).show();	
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Also called after each gender or date choice to close every overlay at once.
	 */
	private void hideRl() {
		canOperate = true;
		if(rl_mw != null){
			rl_mw.setVisibility(View.GONE);
		}
		if(rl_birthday != null){
			rl_birthday.setVisibility(View.GONE);
		}
		if(rl_profession != null){
			rl_profession.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		personal_title = findViewById(R.id.personal_title);
		personal_title.setVisibility(View.GONE);
		personal_main_view = (FrameLayout) findViewById(R.id.personal_main_view);
		tv_personal_back = (ImageView) findViewById(R.id.tv_personal_back);
		tv_personal_back.setOnClickListener(this);
		ll_my_nickname = (LinearLayout) findViewById(R.id.ll_my_nickname);
		//用户账号
		user_phone = (TextView) findViewById(R.id.user_phone);
		if(Account.memberEntity != null && Account.memberEntity.getLoginName() != null){
			String str = Account.memberEntity.getLoginName();
			try {
				// Only 11-character login names are masked, for example 13812345678 becomes
				// 138****5678. Other lengths are shown unchanged.
				if(str.length() == 11){
					str = str.substring(0 , 3) + "****" + str.substring(7);
				}
			} catch (Exception e) {
			}			
			user_phone.setText(str);
		}		
		//用户昵称
		my_nickname = (EditText) findViewById(R.id.my_nickname);
		// Nickname falls back to the login name, then to a fixed default label.
		if(Account.memberEntity != null && Account.memberEntity.getNickName() != null){
			my_nickname.setText(Account.memberEntity.getNickName());
		}else if(Account.memberEntity != null && Account.memberEntity.getLoginName() != null){
			my_nickname.setText(Account.memberEntity.getLoginName());
		}else{
			my_nickname.setText("未命名");
		}
		my_nickname.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter hides the keyboard and saves the trimmed nickname.
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					// The key-up is also consumed so it does not reach the EditText. Saving only
					// on ACTION_DOWN means one Enter press sends one save.
					if(event.getAction() != KeyEvent.ACTION_DOWN) return true;
					String nickName = my_nickname.getText().toString().trim();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(my_nickname .getWindowToken(), 0);
					modify( nickName ,  0 ,  false , null , null );
					return true;
				}
				return false;
			}
		});
		my_nickname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				isFirst = false;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		personal_main_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Log.d(TAG, "onGlobalLayout");
				// The difference between root height and content height is used to detect the soft
				// keyboard. 100 px or less is taken as closed. After an edit, the first such layout
				// pass saves the nickname once.
				int heightDiff = personal_main_view.getRootView().getHeight() - personal_main_view.getHeight();  
				
				// With isFirst reset after the save, later layout passes with the keyboard still
				// closed send nothing until the text changes again.
				if(!isFirst && heightDiff <= 100){
					if(my_nickname != null){
						String nickName = my_nickname.getText().toString().trim();
						modify( nickName ,  0 ,  false , null , null );
						isFirst = true;
					}
				}				
			}
		});
		// Puts the caret at the end of the prefilled nickname.
		my_nickname.setSelection(my_nickname.getText().toString().length());
		ll_select_mw = (LinearLayout) findViewById(R.id.ll_select_mw);
		ll_select_mw.setOnClickListener(this);
		tv_personal_mw = (TextView) findViewById(R.id.tv_personal_mw);
		// Gender code 1 is shown as male, 2 as female, and anything else as blank.
		if(Account.memberEntity.getGender() == 1){
			tv_personal_mw.setText("男");
		}else if(Account.memberEntity.getGender() == 2){
			tv_personal_mw.setText("女");
		}else{
			tv_personal_mw.setText("");
		}
		rl_mw = (RelativeLayout) findViewById(R.id.rl_mw);
		// Tapping an overlay's background closes it without saving anything.
		rl_mw.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				canOperate = true;
				rl_mw.setVisibility(View.GONE);
			}
		});
		
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		rl_birthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				canOperate = true;
				rl_birthday.setVisibility(View.GONE);
			}
		});
		rl_profession = (RelativeLayout) findViewById(R.id.rl_profession);
		rl_profession.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				canOperate = true;
				rl_profession.setVisibility(View.GONE);
			}
		});
		tv_select_m = (TextView) findViewById(R.id.tv_select_m);
		tv_select_m.setOnClickListener(this);
		tv_select_w = (TextView) findViewById(R.id.tv_select_w);
		tv_select_w.setOnClickListener(this);
		tv_select_c = (TextView) findViewById(R.id.tv_select_c);
		tv_select_c.setOnClickListener(this);
		tv_profession = (TextView) findViewById(R.id.tv_profession);
		if(Account.memberEntity.getOccupation() != null && Account.memberEntity.getOccupation().length() > 0){
			tv_profession.setText(Account.memberEntity.getOccupation()); 
		}else{
			tv_profession.setText("");
		}
		
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		if(Account.memberEntity.getBirthday() != null && Account.memberEntity.getBirthday().length() > 0){
			// The birthday is held as a numeric string and passed to Utils.formatDate after
			// Long.parseLong.
			tv_birthday.setText(Utils.formatDate(Long.parseLong(Account.memberEntity.getBirthday())));
		}else{
			tv_birthday.setText("");
		}
		ll_select_birthday = (LinearLayout) findViewById(R.id.ll_select_birthday);
		ll_select_birthday.setOnClickListener(this);
		tv_select_date = (TextView) findViewById(R.id.tv_select_date);
		tv_select_date.setOnClickListener(this);
		dp_select_date = (DatePicker) findViewById(R.id.dp_select_date);
		// Default picker date is 1999-09-09, with m kept 1-based until init. The fields year,
		// monthOfYear and dayOfMonth take the picker's date.
		int y = 1999;
		int m = 9;
		int d = 9;
		try {
			// An empty or unparsable birthday throws into the empty catch and leaves the defaults
			// in place. Parsing expects formatDate to give year-month-day split by '-'.
			if(Account.memberEntity.getBirthday() != null || Account.memberEntity.getBirthday().length() > 0){
				String[] s = Utils.formatDate(Long.parseLong(Account.memberEntity.getBirthday())).split("-");
				y = Integer.parseInt(s[0]);
				m = Integer.parseInt(s[1]);
				d = Integer.parseInt(s[2]);
			}			
		} catch (Exception e) {
			
		}
		
		//设置datepPicker
		// DatePicker months are 0-based, while the text shows month+1.
		year = y; monthOfYear = m - 1; dayOfMonth = d;
		// The listener keeps the fields and the label in step. The label adds 1 to the month, so
		// picker month 8 on 1999-09-09 reads "1999-9-9".
		dp_select_date.init(y, m - 1, d, new DatePicker.OnDateChangedListener(){ 
			@Override 
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
				PersonalActivity.this.year = year;
				PersonalActivity.this.monthOfYear = monthOfYear;
				PersonalActivity.this.dayOfMonth = dayOfMonth;
				tv_birthday.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				
			} 
					
		}); 
		
		ll_select_profession = (LinearLayout) findViewById(R.id.ll_select_profession);
		ll_select_profession.setOnClickListener(this);
		ll_select_address = (LinearLayout) findViewById(R.id.ll_select_address);
		ll_select_address.setOnClickListener(this);
		lv_select_profession = (ListView) findViewById(R.id.lv_select_profession);
		// The list may still be empty here. It is filled when message 1 arrives.
		adapter = new PersonalListAdapter(this, list ,2);
		lv_select_profession.setAdapter(adapter);
		// The adapter handles item taps itself.
		lv_select_profession.setOnItemClickListener(adapter);
		btn_select_profession = (Button) findViewById(R.id.btn_select_profession);
		btn_select_profession.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_personal_back:
			// Back is ignored while an overlay is open.
			if(canOperate)
			finish();
			break;
		case R.id.ll_select_mw:
			if(canOperate){
				canOperate = false;
				rl_mw.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_select_birthday:
			
			if(canOperate){
				canOperate = false;
				rl_birthday.setVisibility(View.VISIBLE);
				// Opening the picker writes the current picker date into the label, even before
				// any change.
				tv_birthday.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
			}
			break;
		case R.id.ll_select_profession:
			if(canOperate){
				canOperate = false;
				rl_profession.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_select_address:
			if(canOperate){
				
				// Opening the address screen leaves canOperate unchanged.
				startActivity(new Intent(PersonalActivity.this, AddressActivity.class));
			}
			break;
		case R.id.tv_select_m:
			// Gender is sent as 1 or 2, with isGender true and all other fields null.
			modify( null ,  1 ,  true , null , null );
			tv_personal_mw.setText("男");
			hideRl();
			break;
		case R.id.tv_select_w:
			modify( null ,  2 ,  true , null , null );
			tv_personal_mw.setText("女");
			hideRl();
			break;
		case R.id.tv_select_c:
			hideRl();
			break;
		case R.id.tv_select_date:
			// Sends the label text as the birthday. That text is in year-month-day form, set
			// either by onDateChanged or when the picker was opened.
			modify( null ,  1 ,  false , tv_birthday.getText().toString() , null );
			hideRl();
			break;
		case R.id.btn_select_profession:
			canOperate = true;
			rl_profession.setVisibility(View.GONE);
			// Joins the chosen names with commas, for example A, B and C give "A,B,C". If nothing
			// is chosen, the label and the server are left untouched.
			String professions = "";
			for(int i = 0 ; i < strings.size() ; i++){
				professions += strings.get(i);
				if(i != strings.size() -1){
					professions += ",";
				}
			}
			// Checks are cleared whether or not anything was chosen.
			adapter.clearChecks();
			if(professions.length() > 0){
				tv_profession.setText(professions);
				modify( null ,  1 ,  false , null , professions );
			}
			
			break;

		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		// Leaving the screen drops unconfirmed profession choices. strings is static, so without
		// this they would carry into the next instance.
		if(adapter != null){
			adapter.clearChecks();
		}
		strings.clear();
		super.onPause();
	}
}
