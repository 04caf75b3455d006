/*
 * Fragment that shows a pull-to-refresh list of activities under a banner and fetches both over
 * the network through JxHttpRequest. Network callbacks update shared lists and then post numbered
 * messages to the fragment's Handler, which rebinds the adapter, stops the list spinners, or
 * starts per-banner detail requests. Page one and the banners are fetched again on creation, each
 * resume and each pull to refresh, while pulling past the end requests the page after the last one
 * the server reported. Banner details and marked activity ids go into static maps that outlive the
 * fragment instance. Scrolling the list fades the title bar in and out.
 */
package com.ixlador.Lyra.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.adapter.ExclusiveListAdapter;
import com.ixlador.Lyra.entity.ActivityEntity;
import com.ixlador.Lyra.entity.BannerEntity;
import com.ixlador.Lyra.entity.network.JxHttpRequest;
import com.ixlador.Lyra.entity.network.StringTaskHandler;
import com.ixlador.Lyra.utils.Utils;
import com.ixlador.Lyra.view.XListView;
import com.ixlador.Lyra.view.XListView.IXListViewListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExclusiveFragment extends Fragment implements OnScrollListener {
	private static String TAG = ExclusiveFragment.class.getSimpleName();
	private View rootView = null;
	private ExclusiveListAdapter adapter;
	private XListView listView;
	private Context context;
	private View ex_title;
	private TextView tv_ex_title;
	private LinearLayout ll_ex_title;
	
	/**
	 * Backing list for the adapter; cleanList puts one empty ActivityEntity at index 0, so fetched
	 * activities start at index 1.
	 */
	private List<ActivityEntity> entities;
	/**
	 * Replaced with a new list on each successful banner response, and read by message 2 to
	 * request each banner's activity details.
	 */
	public static List<BannerEntity> bannerEntities = new ArrayList<BannerEntity>();
	
	/**
	 * Banner activity details keyed by the activity id as a decimal string, filled by getEvent;
	 * entries are only added, never removed here.
	 */
	public static Map<String, ActivityEntity> map = new HashMap<String, ActivityEntity>();
	/**
	 * Each id from a list response's activityIds array is stored with value 1; entries are only
	 * added here, so they persist across refreshes.
	 */
	public static Map<Long, Integer> point_map = new HashMap<Long,Integer>();
	/**
	 * Last page number reported by the server; load more asks for pageNumber + 1, and a refresh
	 * resets it to 0 before asking for page one.
	 */
	int pageNumber = 0;
	
	/**
	 * Counts banner attempts since the last reset; getBannerList sends nothing once it reaches 2,
	 * which bounds its retry recursion.
	 */
	private int bannerRequestCount;
	boolean loading = false;
	/**
	 * Token of the newest list request; each request captures its own value, and callbacks whose
	 * value no longer matches return without touching state.
	 */
	int listRequest = 0;
	int listPage = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// The inflated view is kept across view re-creation, so inflation, view lookup and the
		// first data load happen only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_exclusive,
					container, false);
			
			cleanList();
			initView();
			initData();
			// Binds the adapter at once with the placeholder list so the list has content before
			// any network reply.
			handler.sendEmptyMessage(1);
		}

		return rootView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if(isVisibleToUser){
            if(rootView!=null){
            	// This can run before onCreateView, when rootView is still null, so the views are
            	// looked up lazily here and the status-bar height is applied only on first lookup.
            	if(ex_title == null){
            		ex_title = rootView.findViewById(R.id.ex_title);
        			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ex_title.getLayoutParams();
        			params.height = Utils.getStatusHeight(getActivity());
        			ex_title.setLayoutParams(params);
            	}
            	if(tv_ex_title == null){
            		tv_ex_title = (TextView)rootView.findViewById(R.id.tv_ex_title);
            	}
            	if(ll_ex_title == null){
	        		ll_ex_title = (LinearLayout)rootView.findViewById(R.id.ll_ex_title);
	        		// consume clicks on the title bar
	        		ll_ex_title.setOnClickListener(new OnClickListener() {
	        			
	        			@Override
	        			public void onClick(View v) {
	        				
	        			}
	        		});
            	}
            }
	    }
	}

	private void initView() {
		ex_title = rootView.findViewById(R.id.ex_title);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ex_title.getLayoutParams();
		params.height = Utils.getStatusHeight(getActivity());
		ex_title.setLayoutParams(params);
		tv_ex_title = (TextView)rootView.findViewById(R.id.tv_ex_title);
		ll_ex_title = (LinearLayout)rootView.findViewById(R.id.ll_ex_title);
		// Mutating gives this view its own background drawable, so the alpha changes in onScroll
		// do not reach other views sharing the same drawable state.
		ll_ex_title.getBackground().mutate();
		listView = (XListView) rootView.findViewById(R.id.lv_exclusive);
		listView.setOnScrollListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				if(Utils.isNetworkAvailable(getActivity())){
					pageNumber = 0;
					cleanList();
					getEventList(1, 20);
					// Resetting the count lets a refresh make up to two fresh banner attempts even
					// after earlier ones used the budget.
					bannerRequestCount = 0;
					getBannerList();
				}else{
					listView.setRefreshTime(Utils.getCurrentTime(System.currentTimeMillis()));
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}

			@Override
			public void onLoadMore() {
				if(Utils.isNetworkAvailable(getActivity())){
					// If the server has reported pageNumber 3, this asks for page 4; the call is
					// dropped while another list request is in flight.
					getEventList(pageNumber + 1, 20);
				}else{
					listView.setRefreshTime(Utils.getCurrentTime(System.currentTimeMillis()));
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}
		});
	}

	/**
	 * 得到页面所需的数据
	 */
	private void initData() {

		// Banners and page one are requested in parallel; their replies arrive in any order and
		// each posts its own messages.
		getBannerList();
		getEventList(1, 20);
	}

	/**
	 * Created with no looper argument, so it runs messages on the looper of the thread that
	 * constructs the fragment; network callbacks reach the views only through it.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 1 ends both the refresh and load more spinners; every callback of the latest list
			// request sends it, including failures, so the spinner never hangs.
			case 1:// list
				if (listView != null) {
					if(adapter == null){
						adapter = new ExclusiveListAdapter(getActivity(), entities);
						listView.setAdapter(adapter);
					}else{
						adapter.setEntity(entities);
						adapter.notifyDataSetChanged();
					}
					listView.setRefreshTime(Utils
							.getCurrentTime(System.currentTimeMillis()));
					listView.stopRefresh();
					listView.stopLoadMore();
				}
				break;
			case 2:
				// Starts one detail request per banner, each with a fresh budget of three
				// attempts.
				for(int i = 0; i<bannerEntities.size(); i++){
					getEvent(bannerEntities.get(i).getActivityId() + "", 0);
				}
				break;
			case 3:
				Toast.makeText(getActivity(), "网络不好 请稍候再试！", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void getBannerList(){//获取banner
		// Timeouts, network errors, failures and nonzero codes all call back in here, so with the
		// count starting at 0 there are at most two attempts; a JSONException stops without
		// retrying.
		if(bannerRequestCount < 2){
			bannerRequestCount++;
			JxHttpRequest jxHttpRequest = new JxHttpRequest(context);
			jxHttpRequest.getBanner(new StringTaskHandler() {
				@Override
				public void onTimeOut() {
					getBannerList();
					Log.d(TAG, "getBannerListonTimeOut");
				}

				@Override
				public void onSuccess(String result) {
					Log.d(TAG,result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if ( code == 0) {
							JSONObject object = (JSONObject) jsonObject.get("data");
							String json = object.get("banners").toString();
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<BannerEntity>>() {}.getType();
							bannerEntities = new ArrayList<BannerEntity>();
							bannerEntities.addAll((List<BannerEntity>) gson.fromJson(json,
									type));
							// Message 1 rebinds the current list so the adapter redraws, then
							// message 2 fetches the details of each new banner.
							handler.sendEmptyMessage(1);
							handler.sendEmptyMessage(2);
							Log.d("tt", bannerEntities.toString());
						}else{
							getBannerList();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNetError() {
					getBannerList();
					Log.d(TAG, "getBannerListonNetError");
				}

				@Override
				public void onFailed() {
					getBannerList();
					Log.d(TAG, "getBannerListonFailed");
				}
			});
		}
		
	}
	/**
	 * 获取列表
	 * 
	 * @param page
	 * @param pageSize
	 */
	private void getEventList(int page, int pageSize) {
		// Only one list request runs at a time; every callback path clears the flag, so a pull to
		// load more while a request is in flight is dropped rather than queued. Page one (refresh
		// or resume) goes out unless page one is already in flight, and the answer of a request it
		// replaced is dropped.
		if(!loading || page == 1 && listPage != 1){
			loading = true;
			listPage = page;
			final int request = ++listRequest;
			JxHttpRequest jxHttpRequest = new JxHttpRequest(context);
			jxHttpRequest.getActivityList(0, page, pageSize, new StringTaskHandler() {
	
				@Override
				public void onTimeOut() {
					if (request != listRequest) return;
					loading = false;
					handler.sendEmptyMessage(1);
					Log.d(TAG, "onTimeOut");
				}
	
				@Override
				public void onSuccess(String result) {
					if (request != listRequest) return;
					Log.d(TAG, result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (0 == code) {
							JSONObject object = (JSONObject) jsonObject.get("data");
							String json = object.get("activities").toString();
							JSONObject pageObject = (JSONObject) object
									.get("page");
							// Stored before parsing the activities, so a JSONException on a later
							// step still leaves load more pointing past this page.
							pageNumber = pageObject.getInt("pageNumber");
							Gson gson = new Gson();
							Type type = new TypeToken<ArrayList<ActivityEntity>>() {
							}.getType();
							// Appends rather than replaces: a refresh empties the list through
							// cleanList beforehand, while load more adds to it.
							entities.addAll((List<ActivityEntity>) gson.fromJson(json, type));
							handler.sendEmptyMessage(1);
							JSONArray activityIds = (JSONArray) object.get("activityIds");
							for(int i = 0; i<activityIds.length(); i++){
								point_map.put(activityIds.getLong(i), 1);
							}
						} 
						else {
							handler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
					finally{
						loading = false;
					}
				}
	
				@Override
				public void onNetError() {
					if (request != listRequest) return;
					handler.sendEmptyMessage(1);
					Log.d(TAG, "onNetError");
					loading = false;
				}
	
				@Override
				public void onFailed() {
					if (request != listRequest) return;
					handler.sendEmptyMessage(1);
					Log.d(TAG, "onFailed");
					loading = false;
				}
			});
		}
		
	}

	private void getEvent(String id, int count) {
		// Count 0, 1 and 2 send a request and count 3 stops, so each id gets at most three
		// attempts; a JSONException ends the chain without a retry.
		if(count<3){
			JxHttpRequest jxHttpRequest = new JxHttpRequest(context);
			jxHttpRequest.getActivity(id,new StringTaskHandler() {
	
				@Override
				public void onTimeOut() {
					getEvent(id, count+1);
					Log.d(TAG, "onTimeOut");
				}
	
				@Override
				public void onSuccess(String result) {
					Log.d(TAG, "getEvent " + id + "---" + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (0 == code) {
							JSONObject object = (JSONObject) jsonObject.get("data");
							String json = object.get("activity").toString();
							Gson gson = new Gson();
							ActivityEntity entity = gson.fromJson(json, ActivityEntity.class);
							map.put(entity.getActivityId()+"", entity);
							Log.d(TAG, "map.put " + id + "---" + entity.toString());
						} else {
							getEvent(id, count+1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onNetError() {
					getEvent(id, count+1);
					Log.d(TAG, "onNetError");
				}
	
				@Override
				public void onFailed() {
					getEvent(id, count+1);
					Log.d(TAG, "onFailed");
				}
			});
		}
	}

	private void cleanList() {
		// Assigns a new list instead of clearing the old one, so the adapter keeps the old list
		// until message 1 passes it the new one.
		entities = new ArrayList<ActivityEntity>();
		entities.add(new ActivityEntity());
	}

	@Override
	public void onResume() {
		setUserVisibleHint(true);
		if(adapter!=null){
			adapter.startAutoScroll();
		}
		// Each resume reloads page one and the banners when online; page one goes out even while a
		// load more request is in flight, whose reply is then ignored.
		if(Utils.isNetworkAvailable(getActivity())){
			pageNumber = 0;
			cleanList();
			getEventList(1, 20);
			bannerRequestCount = 0;
			getBannerList();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Paired with startAutoScroll in onResume so the adapter's auto scroll runs only while the
		// fragment is resumed.
		if(adapter !=null){
			adapter.stopAutoScroll();
		}
		
		super.onPause();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_FLING:
			break;
		}
	}


	private int headerHeight = 0;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			// Distance in pixels that the first visible child has scrolled above the list's top
			// edge; 0 when it is aligned.
			int top = -firstChild.getTop();
			// The fade range is the child's height less 270 pixels; for a 670-pixel child the
			// range is 400, and a range of zero or less makes the fade branch unreachable.
			headerHeight = firstChild.getHeight() - 270;
			if(top > 0 && top <= headerHeight && firstVisibleItem == 1){
				// With top 200 and a range of 400, scale is 0.5 and alpha 127.5, which the cast
				// truncates to 127 for both the background and the text.
				float scale = (float)top/((float)headerHeight);
				float alpha = scale*255;
				ll_ex_title.getBackground().setAlpha((int)alpha);
				tv_ex_title.setTextColor(Color.argb((int)alpha, 255, 255, 255));
			}else if(top == 0){
				ll_ex_title.getBackground().setAlpha(0);
				tv_ex_title.setTextColor(Color.argb(0, 255, 255, 255));
			}else if(firstVisibleItem > 1){
				ll_ex_title.getBackground().setAlpha(255);
				tv_ex_title.setTextColor(Color.argb(255, 255, 255, 255));
			}
		}
	}

}
