/*
 * Loads the member's saved delivery address into seven text fields when the screen opens and sends
 * the edited fields back on save. Both requests need Account.memberEntity and do nothing when it
 * is null. The network callbacks only store a result in receiver or message and post a code to
 * handler, which then updates the views, shows a toast or closes the screen. Code 10002 from
 * either request clears the saved account and closes the activity.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.entity.network.JxHttpRequest;
import com.ixlador.Lyra.entity.network.StringTaskHandler;
import com.ixlador.Lyra.utils.Account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址: 进入时读取 (receiver/show), 保存时提交 (receiver/modify)
 */
public class AddressActivity extends Activity implements View.OnClickListener {
	private static String TAG = AddressActivity.class.getSimpleName();
	private ImageView tv_address_back;
	private EditText et_address_province;
	private EditText et_address_city;
	private EditText et_address_country;
	private EditText et_address_name;
	private EditText et_address_mobile;
	private EditText et_address_detail;
	private EditText et_address_zipcode;
	private Button btn_address_save;
	/**
	 * 服务器返回的 data.receiver
	 */
	private JSONObject receiver;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		initView();
		getAddress();
	}

	private void initView() {
		tv_address_back = (ImageView) findViewById(R.id.tv_address_back);
		tv_address_back.setOnClickListener(this);
		et_address_province = (EditText) findViewById(R.id.et_address_province);
		et_address_city = (EditText) findViewById(R.id.et_address_city);
		et_address_country = (EditText) findViewById(R.id.et_address_country);
		et_address_name = (EditText) findViewById(R.id.et_address_name);
		et_address_mobile = (EditText) findViewById(R.id.et_address_mobile);
		et_address_detail = (EditText) findViewById(R.id.et_address_detail);
		et_address_zipcode = (EditText) findViewById(R.id.et_address_zipcode);
		btn_address_save = (Button) findViewById(R.id.btn_address_save);
		btn_address_save.setOnClickListener(this);
	}

	/**
	 * Message what values: 1 address loaded, 2 save succeeded, 3 save refused (server message),
	 * 10002 login expired.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created while the activity is constructed, so it runs messages on the
			// main thread. Case 1 reads receiver and case 3 reads message, and the callbacks write
			// both just before posting.
			switch (msg.what) {
			case 1:
				// A null receiver leaves the fields as they were inflated.
				if (receiver != null) {
					et_address_province.setText(getField("province"));
					et_address_city.setText(getField("city"));
					et_address_country.setText(getField("country"));
					et_address_name.setText(getField("receiverName"));
					et_address_mobile.setText(getField("receiverMobile"));
					et_address_detail.setText(getField("detail"));
					et_address_zipcode.setText(getField("zipCode"));
				}
				break;
			case 2:
				Toast.makeText(AddressActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3:
				Toast.makeText(AddressActivity.this, message != null ? message : "保存失败", Toast.LENGTH_SHORT).show();
				break;
			case 10002:
				Account.clean(AddressActivity.this);
				Toast.makeText(AddressActivity.this, "登录信息失效,请重新登录.", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * A missing key or a JSON null gives an empty text instead of "null".
	 */
	private String getField(String key) {
		// For example, receiver {"city":"X","zipCode":null} gives city X, an empty zip code and an
		// empty province.
		if (receiver == null || receiver.isNull(key)) {
			return "";
		}
		return receiver.optString(key, "");
	}

	/**
	 * 获取收件地址
	 */
	private void getAddress() {
		if (Account.memberEntity != null) {
			JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
			jxHttpRequest.getAddress(Account.memberEntity.getLoginName(), Account.memberEntity.getToken(),
					new StringTaskHandler() {

				// Timeout, network error and failure are only logged; the form stays as it was and
				// the user sees no message.
				@Override
				public void onTimeOut() {
					Log.d(TAG, "onTimeOut");
				}

				@Override
				public void onSuccess(String result) {
					Log.d(TAG, result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// getInt throws when code is missing or not a number; the JSONException is
						// only printed and nothing is shown.
						int code = jsonObject.getInt("code");
						// Codes other than 0 and 10002 are ignored here, which leaves the form
						// empty.
						if (code == 0) {
							JSONObject data = jsonObject.optJSONObject("data");
							// data.receiver is absent or null when no address was saved yet.
							receiver = data != null ? data.optJSONObject("receiver") : null;
							handler.sendEmptyMessage(1);
						} else if (code == 10002) {
							handler.sendEmptyMessage(10002);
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
	}

	/**
	 * 保存收件地址
	 */
	private void modifyAddress() {
		if (Account.memberEntity != null) {
			JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
			// Every field is trimmed before sending, and empty fields are sent as empty strings
			// with no check in this method.
			jxHttpRequest.modifyAddress(Account.memberEntity.getLoginName(), Account.memberEntity.getToken(),
					et_address_province.getText().toString().trim(),
					et_address_city.getText().toString().trim(),
					et_address_country.getText().toString().trim(),
					et_address_name.getText().toString().trim(),
					et_address_mobile.getText().toString().trim(),
					et_address_detail.getText().toString().trim(),
					et_address_zipcode.getText().toString().trim(),
					new StringTaskHandler() {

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
						if (code == 0) {
							handler.sendEmptyMessage(2);
						} else if (code == 10002) {
							handler.sendEmptyMessage(10002);
						} else {
							// The server's message is kept for the toast; if the key is absent,
							// the default text is used instead.
							message = jsonObject.optString("message", "保存失败");
							handler.sendEmptyMessage(3);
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_address_back:
			finish();
			break;
		case R.id.btn_address_save:
			modifyAddress();
			break;
		default:
			break;
		}
	}
}
