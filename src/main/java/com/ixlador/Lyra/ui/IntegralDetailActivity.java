/*
 * Shows four point totals and, below them, a plain list of bill lines fetched once when the screen
 * opens. The totals come from data Account already holds, not from this request. The request
 * callback builds the display strings itself and hands the finished list to handler, which copies
 * it into the adapter's backing list on the main thread.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.entity.network.JxHttpRequest;
import com.ixlador.Lyra.entity.network.StringTaskHandler;
import com.ixlador.Lyra.utils.Account;
import com.ixlador.Lyra.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分详情: Account.pointDetail 的数字和账单列表 (member/bill/detail)
 */
public class IntegralDetailActivity extends Activity implements View.OnClickListener {
	private static String TAG = IntegralDetailActivity.class.getSimpleName();
	private ImageView tv_integraldetail_back;
	private TextView tv_current_point;
	private TextView tv_today_point;
	private TextView tv_total_point;
	private TextView tv_used_point;
	private ListView lv_integral_detail;
	private ArrayAdapter<String> adapter;
	/**
	 * The backing list shared with adapter; it is always changed in place so the adapter keeps
	 * seeing it.
	 */
	private List<String> bills = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_detail);
		initView();
		billDetail();
	}

	private void initView() {
		tv_integraldetail_back = (ImageView) findViewById(R.id.tv_integraldetail_back);
		tv_integraldetail_back.setOnClickListener(this);
		tv_current_point = (TextView) findViewById(R.id.tv_current_point);
		tv_today_point = (TextView) findViewById(R.id.tv_today_point);
		tv_total_point = (TextView) findViewById(R.id.tv_total_point);
		tv_used_point = (TextView) findViewById(R.id.tv_used_point);
		lv_integral_detail = (ListView) findViewById(R.id.lv_integral_detail);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, bills);
		lv_integral_detail.setAdapter(adapter);
		showPoint();
	}

	private void showPoint() {
		// All four values stay 0 when Account.isPoints() is false, and any single null value also
		// shows as 0.
		String current = "0", today = "0", total = "0", used = "0";
		if (Account.isPoints()) {
			current = show(Account.pointDetail.getCurrentPoint());
			today = show(Account.pointDetail.getTodayEarnPoint());
			total = show(Account.pointDetail.getTotalPoint());
			used = show(Account.pointDetail.getUsedPoint());
		}
		tv_current_point.setText("当前in值：" + current);
		tv_today_point.setText("今日获得：" + today);
		tv_total_point.setText("累计获得：" + total);
		tv_used_point.setText("已使用：" + used);
	}

	private String show(String s) {
		return s != null ? s : "0";
	}

	/**
	 * Message what values: 1 bills loaded, 10002 login expired.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler runs on the main thread because it is created during construction, so
			// view updates are safe to make here.
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				List<String> lines = (List<String>) msg.obj;
				// Clears and refills bills instead of replacing it, because the ArrayAdapter holds
				// this same list object.
				bills.clear();
				bills.addAll(lines);
				adapter.notifyDataSetChanged();
				break;
			case 10002:
				Account.clean(IntegralDetailActivity.this);
				Toast.makeText(IntegralDetailActivity.this, "登录信息失效,请重新登录.", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * 积分账单明细
	 */
	private void billDetail() {
		// Runs only with a logged-in member; otherwise the list stays empty.
		if (Account.memberEntity != null) {
			JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
			jxHttpRequest.billDetail(1, 20, Account.memberEntity.getLoginName(), Account.memberEntity.getToken(),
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
							List<String> lines = new ArrayList<String>();
							JSONObject data = jsonObject.optJSONObject("data");
							JSONArray array = data != null ? data.optJSONArray("bills") : null;
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									// getJSONObject throws if an element is not an object, which
									// aborts the whole loop, so no list is sent.
									JSONObject bill = array.getJSONObject(i);
									// A missing points value counts as 0.
									int points = bill.optInt("points");
									// Positive points get a plus sign, and negative ones already
									// carry a minus: title Sign in with 5 gives "Sign in +5", with
									// -3 gives "Sign in -3", and with 0 gives "Sign in 0".
									String line = bill.optString("title", "") + " " + (points > 0 ? "+" : "") + points;
									// isNull keeps the text null from being appended when
									// createTime is a JSON null.
									String createTime = bill.isNull("createTime") ? "" : bill.optString("createTime", "");
									if (createTime.length() > 0) {
										// If formatTime throws NumberFormatException, the line is
										// kept without a time.
										try {
											line += " " + DateUtils.formatTime(createTime);
										} catch (NumberFormatException e) {
										}
									}
									lines.add(line);
								}
							}
							// obtainMessage carries the list as obj, which case 1 casts back to
							// List<String>.
							Message msg = handler.obtainMessage(1, lines);
							handler.sendMessage(msg);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_integraldetail_back:
			finish();
			break;
		default:
			break;
		}
	}
}
