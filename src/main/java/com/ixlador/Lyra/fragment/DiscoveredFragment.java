/*
 * Shows a pull-to-refresh, paged list of activities. Resuming and pulling down clear the list and
 * fetch page 1 with 20 items. Loading more asks for the page after the last one the server
 * reported. Each network callback appends results to entities when the call succeeds, then posts
 * message 1 to handler. Message 1 binds or refreshes the adapter and stops the list's indicators.
 * The loading flag and the listRequest counter stop requests from overlapping and drop replies
 * from superseded requests. Every activity id received is recorded in the static map.
 */
package com.ixlador.Lyra.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.adapter.DiscoveredAdapter;
import com.ixlador.Lyra.entity.ActivityEntity;
import com.ixlador.Lyra.entity.network.JxHttpRequest;
import com.ixlador.Lyra.entity.network.StringTaskHandler;
import com.ixlador.Lyra.utils.Account;
import com.ixlador.Lyra.utils.Utils;
import com.ixlador.Lyra.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveredFragment extends Fragment {

    private LinearLayout di_title;
    private View rootView = null;
    /**
     * cleanList replaces this list rather than clearing it. The adapter only gets the new
     * reference on the next message 1, through setEntity.
     */
    private List<ActivityEntity> entities;
    private XListView listView;
    private DiscoveredAdapter adapter;
    private Context context;
    private View title;
    private static String TAG = DiscoveredFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance. Each received activity id maps to 1, and nothing
     * here removes entries, so ids pile up across refreshes.
     */
    public static Map<Long, Integer> map = new HashMap<>();
    /**
     * The page number from the last successful reply. It is not the number that was requested.
     */
    int dpageNumber = 0;
    /**
     * True while a request is outstanding. It blocks load-more and any repeat request for page 1.
     */
    boolean loading = false;
    /**
     * Raised once per request sent. Each callback compares it with the value it captured and drops
     * its result if they differ.
     */
    int listRequest = 0;
    /**
     * The page number of the most recent request sent.
     */
    int listPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The inflated view is cached, so recreating the view reuses it without fetching again.
        // entities is created only after initData starts its request, whose success callback
        // appends to it later.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discovered, container, false);
            initView();
            initData();
            entities = new ArrayList<ActivityEntity>();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        setUserVisibleHint(true);
        if (adapter != null) {
            // The adapter exists only after the first message 1, so auto-scroll resumes only once
            // data has been bound.
            adapter.startAutoScroll();
        }
        if (Utils.isNetworkAvailable(getActivity())) {
            dpageNumber = 0;
            // On first show, initData's page-1 request is still pending, so the getEventList call
            // below sends nothing. That pending reply then fills this new list, because the
            // callback reads the entities field only when it runs.
            cleanList();
            getEventList(1, 20);
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initView() {
        title = rootView.findViewById(R.id.main_di_title);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) title.getLayoutParams();//取控件mainView当前的布局参数
        // Sizes the title spacer to the status bar's height.
        linearParams.height = Utils.getStatusHeight(getActivity());// 控件的高设成状态栏高度
        title.setLayoutParams(linearParams);//使设置好的布局参数应用到控件mainView
        di_title = (LinearLayout) rootView.findViewById(R.id.di_title);
        listView = (XListView) rootView.findViewById(R.id.lv_discovered);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (Utils.isNetworkAvailable(getActivity())) {
                    dpageNumber = 0;
                    cleanList();
                    getEventList(1, 20);
                } else {
                    // Offline: no request is sent. The refresh time is updated and both indicators
                    // are stopped, so the list does not spin.
                    listView.setRefreshTime(Utils.getCurrentTime(System.currentTimeMillis()));
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }

            @Override
            public void onLoadMore() {
                if (Utils.isNetworkAvailable(getActivity())) {
                    // Ignored while loading is true, so only one load-more runs at a time.
                    getEventList(dpageNumber + 1, 20);
                } else {
                    listView.setRefreshTime(Utils.getCurrentTime(System.currentTimeMillis()));
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
        });
    }

    private void cleanList() {
        entities = new ArrayList<>();
    }

    private void initData() {
        getEventList(1, 20);
    }

    private void getEventList(final int pageNumber, int pageSize) {
        Log.d(TAG, "loading" + !loading);
        // 第一页（刷新、恢复）除非第一页已在请求中，总会发出；被它取代的请求的结果不再使用
        if (!loading || pageNumber == 1 && listPage != 1) {
            // && binds tighter than ||. Example: page 3 is loading (listPage 3) and the user pulls
            // to refresh. Page 1 is sent, listRequest goes from n to n+1, and the page-3 callback
            // later sees request != listRequest and returns.
            loading = true;
            listPage = pageNumber;
            final int request = ++listRequest;
            JxHttpRequest jxHttpRequest = new JxHttpRequest(context);
            String loginName =null;
            String token = null;
            // Credentials are sent only for a logged-in member with both values non-null.
            // Otherwise both are passed as null.
            if(Account.isLogin() &&Account.memberEntity.getLoginName()!=null&&Account.memberEntity.getToken()!=null)
            {
                loginName =Account.memberEntity.getLoginName();
                token =Account.memberEntity.getToken();
            }
            jxHttpRequest.getActivityList(1, pageNumber, pageSize,loginName,token
                    , new StringTaskHandler() {
                        @Override
                        public void onTimeOut() {
                            // A superseded callback returns without touching loading or the view,
                            // because the newer request still owns them.
                            if (request != listRequest) return;
                            handler.sendEmptyMessage(1);
                            loading = false;
                            Log.d(TAG, "onTimeOut");
                        }

                        @Override
                        public void onSuccess(String result) {
                            if (request != listRequest) return;
                            Log.d(TAG, result);
                            loading = false;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                // Any code other than 0 just re-renders whatever entities already
                                // holds.
                                if (code == 0) {
                                    JSONObject data = (JSONObject) jsonObject.get("data");
                                    String list = data.get("activities").toString();
                                    JSONObject page = (JSONObject) data.get("page");
                                    dpageNumber = page.getInt("pageNumber");
                                    Gson gson = new Gson();
                                    Type type = new TypeToken<ArrayList<ActivityEntity>>() {
                                    }.getType();
                                    // For page 1, cleanList has emptied the list beforehand, so a
                                    // refresh replaces the rows and load-more appends to them.
                                    entities.addAll((Collection<ActivityEntity>) gson.fromJson(list, type));
                                    handler.sendEmptyMessage(1);
                                    // A missing key throws JSONException. The catch then posts
                                    // message 1 again, which only re-renders.
                                    JSONArray activityIds = (JSONArray) data.get("activityIds");
                                    for (int i = 0; i < activityIds.length(); i++) {
                                        map.put(activityIds.getLong(i), 1);
                                    }
                                    Log.d("tt","activityIds"+map.toString());
                                } else {
                                    handler.sendEmptyMessage(1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            } finally {
                                // Clears loading even when parsing fails, so a bad reply does not
                                // block later requests.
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
    //消息处理
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Every outcome posts this message. The first one creates the adapter around the
                // current list, and later ones hand over the list reference, which may be new
                // after cleanList.
                case 1:
                    if (listView!=null){
                        if (adapter == null) {
                            adapter = new DiscoveredAdapter(getActivity(), entities);
                            listView.setAdapter(adapter);
                        }else {
                            adapter.setEntity(entities);
                            adapter.notifyDataSetChanged();
                        }
                        // Both indicators are stopped whichever one started, since refresh and
                        // load-more share this message.
                        listView.setRefreshTime(Utils.getCurrentTime(System.currentTimeMillis()));
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                    loading = false;
                    break;
                case 3:
                    Toast.makeText(getActivity(), "网络不好 请稍候再试！", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
