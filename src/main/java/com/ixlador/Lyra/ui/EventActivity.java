/*
 * Shows one event: it takes the entity from the launching intent or fetches it by id, fills the
 * text, image, end-time state and an embedded detail page, and lets the user share, report or join
 * it. Network callbacks only post codes to the handler, and the handler does all toasts,
 * navigation and late view updates. Joining goes from checkToPartake through the login and guest
 * checks to partakeLoggedIn or partakeAsGuest, then to partake, and the server's answer comes back
 * through handler case 4 or an error code. The flags isAddIn and isJoined carry state across
 * leaving for an outside link and returning in onResume. Report reasons are loaded into the static
 * entities list, and the confirm button matches the selected names in the static strings list back
 * to a reason id.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.adapter.PersonalListAdapter;
import com.ixlador.Lyra.entity.ActivityEntity;
import com.ixlador.Lyra.entity.ReportReasonEntity;
import com.ixlador.Lyra.entity.network.JxHttpRequest;
import com.ixlador.Lyra.entity.network.StringTaskHandler;
import com.ixlador.Lyra.fragment.DiscoveredFragment;
import com.ixlador.Lyra.fragment.ExclusiveFragment;
import com.ixlador.Lyra.utils.Account;
import com.ixlador.Lyra.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends Activity implements View.OnClickListener {
	private static String TAG = EventActivity.class.getSimpleName();

	/**
	 * Null until it is read from the intent extra in onCreate or parsed by getEvent; the click
	 * paths either check it or run only after such a check.
	 */
	private ActivityEntity activityEntity;
	private WebView event_webview;
	TextView tv_event_title;
	TextView tv_event_title_2;
	TextView tv_event_partakenum;
	TextView tv_event_summary;
	TextView tv_event_rule;
	TextView tv_event_remarks;
	private Button btn_event_partake;
	public LinearLayout event_bottm_ll;
	public LinearLayout ll_event_title;
	private ImageView iv_eventimage;
	private Button btn_select_reportreason_no;
	private Button btn_select_reportreason;
	private RelativeLayout rl_reportreason;
	private ImageView tv_event_back;
	private ImageView tv_event_share;
	private Button btn_event_report;
	private ListView lv_select_reportreason;
	/**
	 * Reason names in the same order as entities, so row i of the list view matches
	 * entities.get(i); reportReasons assigns a new list rather than filling this one, and handler
	 * case 1 passes that new list to the adapter.
	 */
	private List<String> list;
	private PersonalListAdapter adapter;
	/**
	 * Static, so every instance of this screen shares it; the confirm button reads it to find the
	 * chosen reasons, and onPause empties it.
	 */
	public static List<String> strings = new ArrayList<String>();
	/**
	 * Static and replaced as a whole by each successful reportReasons response, so it holds the
	 * reasons from the latest load of any instance.
	 */
	public static List<ReportReasonEntity> entities = new ArrayList<ReportReasonEntity>();
	private View event_title;
	private View remarks_line;
	
	/**
	 * Set just before case 4 leaves for the outside link, and read and cleared in onResume when
	 * the user comes back.
	 */
	private boolean isAddIn = false;
	/**
	 * True once the activity id is in either fragment map or a reward toast has been shown, so the
	 * reward toast in onResume shows at most once per instance.
	 */
	private boolean isJoined = false;

	/**
	 * Filled from the partake response before message 4 is sent; only onCreate sets it back to
	 * null.
	 */
	private String activityUrl;

	/**
	 * Counts reportReasons requests for this instance, successful ones included, and stops them
	 * after three.
	 */
	int reportCount;
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity (the main thread), and every network result reaches the views through here.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// The reason names are ready; after initView the adapter already exists, so the usual
			// path is setEntity plus a refresh of the rows.
			case 1:
				if (lv_select_reportreason != null) {
					if (adapter == null) {
						adapter = new PersonalListAdapter(EventActivity.this, list, 1);
						lv_select_reportreason.setAdapter(adapter);
	
					} else {
						adapter.setEntity(list);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 2:
				Toast.makeText(EventActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
				break;
			// what=3: the activity was fetched by id in getEvent, so initData applies the texts, image,
			// page load and button state that initView left blank for a null activityEntity.
			case 3:
				initData();
				if (activityEntity != null
						&& (DiscoveredFragment.map.get(activityEntity.getActivityId()) != null
								|| ExclusiveFragment.point_map.get(activityEntity.getActivityId()) != null)) {
					isJoined = true;
				}
				break;
			// what=4: partake succeeded. The id is recorded in DiscoveredFragment.map so a later
			// tap goes through the repeat-join prompt in partakeLoggedIn.
			case 4:
				DiscoveredFragment.map.put(activityEntity.getActivityId(), 1);
				// Type 0 costs points: with a server URL it shows the cost, using abs so that
				// points of -20 read as 20, and opens the page in WebShowActivity; without a URL
				// it only shows the success toast.
				if (activityEntity.getType() == 0) {
					if (activityUrl == null) {
						Toast.makeText(EventActivity.this,
								"恭喜您参与成功，活动信息已下发至您的手机，请注意查收！", Toast.LENGTH_SHORT).show();
						break;
					}
					if (activityEntity != null && activityEntity.getPoints() != 0) {
						Toast.makeText(EventActivity.this,
								"本次参与消耗" + Math.abs(activityEntity.getPoints()) + "in值", Toast.LENGTH_SHORT).show();
					}
					openInWebView(activityUrl);
				} else {
					// Other types follow the category: category 1 goes to the system browser, any
					// other category goes to WebShowActivity, and in both cases isAddIn is set so
					// onResume can show the reward.
					if (isToDownload()) {
						if (!Utils.isUrl(activityEntity.getUrl())) {
							Toast.makeText(EventActivity.this, "参与连接无效！", Toast.LENGTH_SHORT).show();
							break;
						}
						isAddIn = true;
						openInBrowser(activityEntity.getUrl());
					} else {
						if (event_webview != null) {
							if (!Utils.isUrl(activityEntity.getUrl())) {
								Toast.makeText(EventActivity.this, "参与连接无效！", Toast.LENGTH_SHORT).show();
								break;
							}
							isAddIn = true;
							openInWebView(activityEntity.getUrl());
						}
					}
				}
				break;
			case 5:
				Toast.makeText(EventActivity.this, "参与失败！", Toast.LENGTH_SHORT).show();
				break;
			// The server marked the login as expired, so the stored account is cleared before the
			// user is told to log in again.
			case 10002:
				Account.clean(EventActivity.this);
				Toast.makeText(EventActivity.this, "登录信息失效,请重新登录.", Toast.LENGTH_SHORT).show();
				break;
			// The server message sits in msg.obj for this code, but a fixed failure text is shown
			// instead.
			case 10004:
				Toast.makeText(EventActivity.this, "参与失败！", Toast.LENGTH_SHORT).show();
				break;
			// For these four codes the toast shows the server's own message text, which partake
			// placed in msg.obj.
			case 100041:
				Toast.makeText(EventActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();

				break;
			case 100042:
				Toast.makeText(EventActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			case 100043:
				Toast.makeText(EventActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 100044:
				Toast.makeText(EventActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Value of the "get" extra; when it is non-empty, the entity is fetched by id instead of read
	 * from the extras.
	 */
	private String id;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		activityUrl = null;
		isAddIn = false;
		id = "";
		id = getIntent().getStringExtra("get");
		type = getIntent().getIntExtra("type", 1);
		// Loading by id is asynchronous, so activityEntity stays null through initView below and
		// the views are filled later by handler case 3.
		if (null != id && id.length() > 0) {
			getEvent(id, 0);
		} else {
			// Without an id, the launcher must supply an ActivityEntity extra; the joined check
			// then uses the same two fragment maps as handler case 3.
			activityEntity = (ActivityEntity) getIntent().getExtras().getSerializable("ActivityEntity");
			if (activityEntity != null && (DiscoveredFragment.map.get(activityEntity.getActivityId()) != null
					|| ExclusiveFragment.point_map.get(activityEntity.getActivityId()) != null)) {
				isJoined = true;
			}
			Log.d("tt", activityEntity.toString());
		}
		// The list must exist before initView, because initView builds the reason adapter on it.
		list = new ArrayList<String>();
		initView();
		// Starts the first of at most three attempts to load the report reasons.
		reportReasons();
	}

	@Override
	protected void onResume() {
		// Runs on return from the outside link opened in case 4: rewards the points once, then
		// isJoined blocks repeats for this activity.
		if (isAddIn) {
			if (activityEntity != null && activityEntity.getPoints() != 0 && !isJoined) {
				Toast.makeText(EventActivity.this, "本次参与增加" + activityEntity.getPoints() + "in值",
						Toast.LENGTH_SHORT).show();
				isJoined = true;
			}
			isAddIn = false;
		}
		super.onResume();
	}

	/**
	 * Binds every view and listener, then fills the views from activityEntity. When that entity is
	 * still null, each text is blank, the count reads as zero, the image is hidden and no page is
	 * loaded, and initData later fills them in.
	 */
	private void initView() {
		event_title = findViewById(R.id.event_title);
		event_title.setVisibility(View.GONE);

		remarks_line = findViewById(R.id.remarks_line);
		tv_event_back = (ImageView) findViewById(R.id.tv_event_back);
		tv_event_back.setOnClickListener(this);
		tv_event_share = (ImageView) findViewById(R.id.tv_event_share);
		tv_event_share.setOnClickListener(this);
		btn_event_report = (Button) findViewById(R.id.btn_event_report);
		btn_event_report.setOnClickListener(this);
		btn_select_reportreason_no = (Button) findViewById(R.id.btn_select_reportreason_no);
		btn_select_reportreason_no.setOnClickListener(this);
		lv_select_reportreason = (ListView) findViewById(R.id.lv_select_reportreason);
		rl_reportreason = (RelativeLayout) findViewById(R.id.rl_reportreason);
		rl_reportreason.setVisibility(View.GONE);
		btn_select_reportreason = (Button) findViewById(R.id.btn_select_reportreason);
		btn_select_reportreason.setOnClickListener(this);
		iv_eventimage = (ImageView) findViewById(R.id.iv_eventimage);
		adapter = new PersonalListAdapter(EventActivity.this, list, 1);
		lv_select_reportreason.setAdapter(adapter);
		lv_select_reportreason.setOnItemClickListener(adapter);
		tv_event_title = (TextView) findViewById(R.id.tv_event_title);
		if (activityEntity != null && activityEntity.getTitle() != null) {
			tv_event_title.setText(activityEntity.getTitle());
		} else {
			tv_event_title.setText("");
		}
		tv_event_title_2 = (TextView) findViewById(R.id.tv_event_title_2);
		if (activityEntity != null && activityEntity.getSketch() != null) {
			tv_event_title_2.setText(activityEntity.getSketch());
		} else {
			tv_event_title_2.setText("");
		}
		tv_event_partakenum = (TextView) findViewById(R.id.tv_event_partakenum);
		if (activityEntity != null) {
			// Utils.formatCount formats the count here, while initData prints the raw number.
			tv_event_partakenum.setText(Utils.formatCount(activityEntity.getPartakeNum()) + "人参与");
		} else {
			tv_event_partakenum.setText("0人参与");
		}
		tv_event_summary = (TextView) findViewById(R.id.tv_event_summary);
		if (activityEntity != null && activityEntity.getSummary() != null) {
			tv_event_summary.setText(activityEntity.getSummary());
		} else {
			tv_event_summary.setText("");
		}
		tv_event_rule = (TextView) findViewById(R.id.tv_event_rule);
		if (activityEntity != null && activityEntity.getRule() != null) {
			tv_event_rule.setText(activityEntity.getRule());
		} else {
			tv_event_rule.setText("");
		}
		tv_event_remarks = (TextView) findViewById(R.id.tv_event_remarks);
		// Remarks count only when their text is non-empty; remarks_line is shown or hidden
		// together with them.
		if (activityEntity != null && activityEntity.getRemarks() != null
				&& activityEntity.getRemarks().toString().length() > 0) {
			tv_event_remarks.setText(activityEntity.getRemarks());
			if (remarks_line != null)
				remarks_line.setVisibility(View.VISIBLE);
		} else {
			tv_event_remarks.setText("");
			if (remarks_line != null)
				remarks_line.setVisibility(View.GONE);
		}
		// The image is shown only when Utils.isUrl accepts it and is loaded asynchronously by
		// Picasso; a null or rejected value hides the view.
		if (activityEntity != null && activityEntity.getImage() != null) {
			if (Utils.isUrl(activityEntity.getImage())) {
				iv_eventimage.setVisibility(View.VISIBLE);
				Picasso.with(this).load(activityEntity.getImage()).into(iv_eventimage);
			} else {
				iv_eventimage.setVisibility(View.GONE);
			}
		} else {
			iv_eventimage.setVisibility(View.GONE);
		}
		btn_event_partake = (Button) findViewById(R.id.btn_event_partake);
		btn_event_partake.setOnClickListener(this);

		// 活动已结束时禁用参与按钮
		if (activityEntity != null && activityEntity.getEndTime() != null) {
			// getEndTime is read as epoch milliseconds; a value that does not parse, such as
			// "abc", throws NumberFormatException, which is caught, so the button stays enabled.
			try {
				long now = System.currentTimeMillis();
				if (now >= Long.parseLong(activityEntity.getEndTime())) {
					btn_event_partake.setBackgroundColor(Color.parseColor("#cccccc"));
					btn_event_partake.setText("已结束");
					btn_event_partake.setEnabled(false);
				}
			} catch (Exception e) {
			}
		}

		event_bottm_ll = (LinearLayout) findViewById(R.id.event_bottm_ll);
		ll_event_title = (LinearLayout) findViewById(R.id.ll_event_title);
		// Template types of 100 and above hide the bottom bar and zero the title's bottom margin;
		// the cast requires ll_event_title to sit inside a FrameLayout, or it throws
		// ClassCastException.
		if (activityEntity != null && activityEntity.getTempletType() >= 100) {
			event_bottm_ll.setVisibility(View.GONE);
			android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) ll_event_title
					.getLayoutParams();
			layoutParams.bottomMargin = 0;
			ll_event_title.setLayoutParams(layoutParams);
		}
		event_webview = (WebView) findViewById(R.id.event_webview);
		WebSettings settings = event_webview.getSettings();
		// JavaScript must be on for the detail page that EVENT_URL serves.
		settings.setJavaScriptEnabled(true);
		// In the usual order activityEntity is still null on the id path, so this branch loads
		// nothing and initData loads the page instead.
		if (null != id && id.length() > 0) {
			if (activityEntity != null) {
				event_webview.loadUrl(JxHttpRequest.EVENT_URL + id + "&type=" + activityEntity.getTempletType());
				// Loading the URL again and returning true keeps link taps inside this WebView
				// rather than handing them to an outside browser.
				event_webview.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
			}
		} else {
			if (activityEntity != null) {
				event_webview.loadUrl(
						JxHttpRequest.EVENT_URL + activityEntity.getActivityId() + "&type=" + activityEntity.getTempletType());
				event_webview.setWebViewClient(new WebViewClient() {
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
			}
		}
	}

	/**
	 * Runs from handler case 3 after getEvent has filled activityEntity, and applies the same
	 * rules as initView. Each view is null-checked first, since this may run before or apart from
	 * initView.
	 */
	public void initData() {
		if (tv_event_title != null) {
			if (activityEntity != null && activityEntity.getTitle() != null) {
				tv_event_title.setText(activityEntity.getTitle());
			} else {
				tv_event_title.setText("");
			}
		}
		if (tv_event_title_2 != null) {
			if (activityEntity != null && activityEntity.getSketch() != null) {
				tv_event_title_2.setText(activityEntity.getSketch());
			} else {
				tv_event_title_2.setText("");
			}
		}
		if (tv_event_partakenum != null) {
			if (activityEntity != null) {
				// Unlike initView, the count is printed as the raw number, so 12000 shows as
				// "12000".
				tv_event_partakenum.setText(activityEntity.getPartakeNum() + "人参与");
			} else {
				tv_event_partakenum.setText("0人参与");
			}
		}
		if (tv_event_summary != null) {
			if (activityEntity != null && activityEntity.getSummary() != null) {
				tv_event_summary.setText(activityEntity.getSummary());
			} else {
				tv_event_summary.setText("");
			}
		}
		if (tv_event_rule != null) {
			if (activityEntity != null && activityEntity.getRule() != null) {
				tv_event_rule.setText(activityEntity.getRule());
			} else {
				tv_event_rule.setText("");
			}
		}
		if (tv_event_remarks != null) {
			if (activityEntity != null && activityEntity.getRemarks() != null
					&& activityEntity.getRemarks().toString().length() > 0) {
				tv_event_remarks.setText(activityEntity.getRemarks());
				if (remarks_line != null)
					remarks_line.setVisibility(View.VISIBLE);
			} else {
				if (remarks_line != null)
					remarks_line.setVisibility(View.GONE);
				tv_event_remarks.setText("");
			}
		}

		// 活动已结束时禁用参与按钮
		if (btn_event_partake != null && activityEntity != null && activityEntity.getEndTime() != null) {
			try {
				long now = System.currentTimeMillis();
				if (now >= Long.parseLong(activityEntity.getEndTime())) {
					btn_event_partake.setBackgroundColor(Color.parseColor("#cccccc"));
					btn_event_partake.setText("已结束");
					btn_event_partake.setEnabled(false);
				}
			} catch (Exception e) {
			}
		}

		if (event_bottm_ll != null && ll_event_title != null && activityEntity != null
				&& activityEntity.getTempletType() >= 100) {
			event_bottm_ll.setVisibility(View.GONE);
			android.widget.FrameLayout.LayoutParams layoutParams = (android.widget.FrameLayout.LayoutParams) ll_event_title
					.getLayoutParams();
			layoutParams.bottomMargin = 0;
			ll_event_title.setLayoutParams(layoutParams);
		}
		if (iv_eventimage != null) {
			if (activityEntity != null && activityEntity.getImage() != null) {
				String image = activityEntity.getImage();
				if (image.startsWith("http://") || image.startsWith("https://")) {
					iv_eventimage.setVisibility(View.VISIBLE);
					Picasso.with(this).load(activityEntity.getImage()).into(iv_eventimage);
				} else {
					iv_eventimage.setVisibility(View.GONE);
				}
			} else {
				iv_eventimage.setVisibility(View.GONE);
			}
		}
		// The page is built from getActivityId, which gives the same URL shape as the extras path
		// in initView.
		if (event_webview != null && activityEntity != null) {
			event_webview.loadUrl(
					JxHttpRequest.EVENT_URL + activityEntity.getActivityId() + "&type=" + activityEntity.getTempletType());
			event_webview.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {

		// Back closes the screen; share needs a loaded entity; report opens the reason panel; the
		// two panel buttons close it.
		switch (v.getId()) {

		case R.id.tv_event_back:
			finish();
			break;
		case R.id.tv_event_share:
			if (activityEntity != null)
				showShare();
			break;
		case R.id.btn_event_partake:
				// Without a network the tap is ignored with no message.
				if (Utils.isNetworkAvailable(this)) {
					checkToPartake();
				}
			break;
		case R.id.btn_event_report:
			rl_reportreason.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_select_reportreason_no:
			rl_reportreason.setVisibility(View.GONE);
			break;
		case R.id.btn_select_reportreason:
			// 选中的理由（PersonalListAdapter 模式1存于 strings）按名称找到其 id
			for (int i = 0; i < entities.size(); i++) {
				// Only the first entity whose name is in strings is reported, so choosing several
				// reasons still sends one report; if nothing matches, nothing is sent, but the
				// panel closes anyway.
				if (strings.contains(entities.get(i).getDictName())) {
					report(entities.get(i).getId() + "");
					break;
				}
			}
			rl_reportreason.setVisibility(View.GONE);
			break;
		}
	}

	// 分享
	private void showShare() {
		// The share SDK is set up on every share; the title link, the link and the site link all
		// use the same share URL built from the id and template type.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(activityEntity.getTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(JxHttpRequest.EVENT_URL_SHARE + activityEntity.getActivityId() + "&type=" + activityEntity.getTempletType());
		// text是分享文本
		oks.setText(activityEntity.getSketch());
		// imageUrl是图片的网络路径
		oks.setImageUrl(activityEntity.getLogo());

		// url是分享链接
		oks.setUrl(JxHttpRequest.EVENT_URL_SHARE + activityEntity.getActivityId() + "&type=" + activityEntity.getTempletType());
		// comment是对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite("in聚");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(JxHttpRequest.EVENT_URL_SHARE + activityEntity.getActivityId() + "&type=" + activityEntity.getTempletType());

		// 启动分享GUI
		oks.show(this);
	}

	private void openInBrowser(String url) {
		// Hands the URL to any app that handles ACTION_VIEW; if no app can open it, startActivity
		// throws ActivityNotFoundException.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	private void openInWebView(String url) {
		// The URL goes through a static field instead of an intent extra, so it must be set before
		// the activity starts.
		WebShowActivity.url = url;
		Intent intent = new Intent(this, WebShowActivity.class);
		startActivity(intent);
	}

	/**
	 * 举报
	 * 
	 * @param id
	 */
	private void report(String id) {
		// A report needs a logged-in member and a loaded entity; otherwise only the failure toast
		// is shown.
		if (Account.memberEntity != null && activityEntity != null) {
			JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
			jxHttpRequest.report(activityEntity.getActivityId() + "", Account.memberEntity.getLoginName(),
					Account.memberEntity.getToken(), id, new StringTaskHandler() {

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
								// Only code 0 (success toast) and 10002 (expired login) reach the
								// handler; other codes, timeouts and errors are only logged.
								if (0 == code) {
									handler.sendEmptyMessage(2);
								} else if (10002 == code) {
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

		} else {
			Toast.makeText(this, "获取活动失败！", Toast.LENGTH_SHORT).show();

		}
	}

	public boolean isToLogin() {
		// True when getTouristAllow is 0; checkToPartake then sends a logged-out user straight to
		// the login screen.
		return activityEntity.getTouristAllow() == 0;
	}

	public boolean isToDownload() {
		// Category 1 means the join link opens in the system browser instead of WebShowActivity.
		return activityEntity.getCategory() == 1;
	}

	public void partakeAsGuest() {

		// No server call is made for a guest, so no points or joined state are recorded; a link
		// that Utils.isUrl rejects gives only a toast.
		if (isToDownload()) {
			if (Utils.isUrl(activityEntity.getUrl())) {
				openInBrowser(activityEntity.getUrl());
			} else {
				Toast.makeText(this, "参与连接无效！", Toast.LENGTH_SHORT).show();
			}

		} else {
			if (event_webview != null) {
				if (Utils.isUrl(activityEntity.getUrl())) {
					openInWebView(activityEntity.getUrl());
				} else {
					Toast.makeText(this, "参与连接无效！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	public void partakeLoggedIn() {
		// When the id is in neither fragment map, the call goes straight to partake. Otherwise the
		// user is warned first, unless the points are zero.
		if (DiscoveredFragment.map.get(activityEntity.getActivityId()) == null
				&& ExclusiveFragment.point_map.get(activityEntity.getActivityId()) == null) {
			partake();
			return;
		}

		String message;
		// Type 0 warns of the cost, so points of -20 give "再次参加将消耗20in值"; other types warn that no
		// points are given again.
		if (activityEntity.getType() == 0) {
			message = "再次参加将消耗" + Math.abs(activityEntity.getPoints()) + "in值";
		} else {
			message = "再次参与将不送in值";
		}

		// With zero points there is nothing to warn about, so a repeat join skips the dialog;
		// cancel in the dialog does nothing.
		if (activityEntity.getPoints() == 0) {
			partake();
		} else {
			new AlertDialog.Builder(this)
					.setTitle("提示")// 系统提供的提示框
					.setMessage(message)
					.setPositiveButton("去参加", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							partake();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
	}

	private void checkToPartake() {

		if (activityEntity != null) {
			Log.d("tt", activityEntity.toString());
		}

		// Taps during an id load, before getEvent has filled activityEntity, are ignored.
		if (activityEntity == null) {
			return;
		}

		// A logged-in user always takes the same route; the touristAllow flag only changes what a
		// logged-out user sees.
		if (isToLogin()) {
			// 非游客可参与
			if (Account.isLogin()) {
				partakeLoggedIn();
			} else {
				startActivity(new Intent(this, UserLoginActivity.class));
			}
		} else {
			if (Account.isLogin()) {
				partakeLoggedIn();
			} else {
				// The dialog shows the point reward for logging in and offers a guest join that
				// gets no reward.
				new AlertDialog.Builder(this)
						.setTitle("提示")// 系统提供的提示框
						.setMessage("登录后参与可获得 " + activityEntity.getPoints() + "in值奖励")
						.setPositiveButton("登录后参与", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(EventActivity.this, UserLoginActivity.class));
							}
						}).setNegativeButton("直接参与", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								partakeAsGuest();
							}
						}).show();
			}
		}
	}

	private void partake() {
		// Runs only with a logged-in member and an entity; otherwise it returns quietly with no
		// message.
		if (Account.memberEntity != null && activityEntity != null) {
			JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
			jxHttpRequest.partake(activityEntity.getActivityId() + "", Account.memberEntity.getLoginName(),
					Account.memberEntity.getToken(), new StringTaskHandler() {

						@Override
						public void onTimeOut() {
							Log.d(TAG, "onTimeOut");
							handler.sendEmptyMessage(5);
						}

						@Override
						public void onSuccess(String result) {
							Log.d(TAG, result);
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (0 == code) {
									// activityUrl is stored before message 4 is sent, so handler
									// case 4 sees it; a missing data or activityUrl leaves the
									// field as it was.
									if (!jsonObject.isNull("data")) {
										JSONObject object = (JSONObject) jsonObject.get("data");
										if (!object.isNull("activityUrl")) {
											activityUrl = object.getString("activityUrl");
										}
									}
									handler.sendEmptyMessage(4);
								} else if (10002 == code) {
									handler.sendEmptyMessage(10002);
								} else if (10004 == code) {

									// Each of these codes forwards the server's message in msg.obj
									// under the same what value, for the handler to show or
									// replace.
									String message = jsonObject.getString("message");
									Message msg = new Message();
									msg.what = 10004;
									msg.obj = message;
									handler.sendMessage(msg);

								} else if (100041 == code) {
									String message = jsonObject.getString("message");
									Message msg = new Message();
									msg.what = 100041;
									msg.obj = message;
									handler.sendMessage(msg);

								} else if (100042 == code) {
									String message = jsonObject.getString("message");
									Message msg = new Message();
									msg.what = 100042;
									msg.obj = message;
									handler.sendMessage(msg);

								} else if (100043 == code) {
									String message = jsonObject.getString("message");
									Message msg = new Message();
									msg.what = 100043;
									msg.obj = message;
									handler.sendMessage(msg);

								} else if (100044 == code) {
									String message = jsonObject.getString("message");
									Message msg = new Message();
									msg.what = 100044;
									msg.obj = message;
									handler.sendMessage(msg);
								} else {
									// Unknown codes, JSON errors, timeouts, network errors and
									// failures all end in message 5, the generic failure toast.
									handler.sendEmptyMessage(5);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(5);
							}
						}

						@Override
						public void onNetError() {
							Log.d(TAG, "onNetError");
							handler.sendEmptyMessage(5);
						}

						@Override
						public void onFailed() {
							Log.d(TAG, "onFailed");
							handler.sendEmptyMessage(5);
						}
					});

		}
	}

	private void reportReasons() {
		// Each timeout, error, failure or non-zero code calls again, and reportCount stops the
		// loop after the third request; a JSON error ends it at once.
		if (reportCount < 3) {
			reportCount++;
			JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
			jxHttpRequest.reportReasons(new StringTaskHandler() {

				@Override
				public void onTimeOut() {
					Log.d(TAG, "onTimeOut");
					reportReasons();
				}

				@Override
				public void onSuccess(String result) {
					Log.d(TAG, result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (0 == code) {
							// The reasons are read from data.reportReasons and parsed by Gson into
							// a list of ReportReasonEntity.
							String json = ((JSONObject) jsonObject.get("data")).get("reportReasons").toString();
							Gson gson = new Gson();
							java.lang.reflect.Type type = new TypeToken<ArrayList<ReportReasonEntity>>() {
							}.getType();
							entities = new ArrayList<ReportReasonEntity>();
							entities.addAll((Collection<? extends ReportReasonEntity>) gson.fromJson(json, type));
							list = new ArrayList<String>();
							// Names are added in entity order, which keeps row positions and
							// entity indexes aligned for the confirm button.
							for (int i = 0; i < entities.size(); i++) {
								list.add(entities.get(i).getDictName());
							}
							handler.sendEmptyMessage(1);
						} else {
							reportReasons();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNetError() {
					Log.d(TAG, "onNetError");
					reportReasons();
				}

				@Override
				public void onFailed() {
					Log.d(TAG, "onFailed");
					reportReasons();
				}
			});
		}
	}

	/**
	 * count starts at 0 and grows by one on each timeout, error, failure or non-zero code, so
	 * attempts 0, 1 and 2 run and then it stops. After the third failure no message is sent and
	 * the screen stays blank; a JSON parse error ends the attempts at once.
	 */
	private void getEvent(final String id, final int count) {
		if (count < 3) {
			JxHttpRequest jxHttpRequest = new JxHttpRequest(this);
			jxHttpRequest.getActivity(id, new StringTaskHandler() {

				@Override
				public void onTimeOut() {
					getEvent(id, count + 1);
					Log.d(TAG, "onTimeOut");
				}

				@Override
				public void onSuccess(String result) {
					Log.d(TAG, "getEvent " + id + "---" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (0 == code) {
							String json = ((JSONObject) jsonObject.get("data")).get("activity").toString();
							Gson gson = new Gson();
							// activityEntity is set here in the callback, and the views are only
							// updated once the handler receives message 3.
							activityEntity = gson.fromJson(json, ActivityEntity.class);
							Log.d(TAG, id + "---" + activityEntity.toString());
							handler.sendEmptyMessage(3);
						} else {
							getEvent(id, count + 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNetError() {
					getEvent(id, count + 1);
					Log.d(TAG, "onNetError");
				}

				@Override
				public void onFailed() {
					getEvent(id, count + 1);
					Log.d(TAG, "onFailed");
				}
			});
		}
	}

	@Override
	protected void onPause() {
		if (adapter != null) {
			// Clearing the row checks and the static strings list drops any half-made reason
			// choice, so it is not reported after a return or by another instance.
			adapter.clearChecks();
		}
		strings.clear();
		super.onPause();
	}
}
