/*
 * Shows the member's display name, avatar and point balance, and sends taps on its rows to other
 * screens; most member-only rows go to the login screen when nobody is signed in. Every call to
 * setUserVisibleHint, including the one made from onResume, resets a retry counter and asks the
 * server for member details. A successful reply stores the member and points in Account and posts
 * message 1 to the handler, which redraws the name, avatar and points. A reply with code 10002
 * posts a message that clears the account and redraws the signed-out state.
 */
package com.ixlador.Lyra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixlador.Lyra.R;
import com.ixlador.Lyra.entity.MemberEntity;
import com.ixlador.Lyra.entity.PointDetail;
import com.ixlador.Lyra.entity.network.JxHttpRequest;
import com.ixlador.Lyra.entity.network.StringTaskHandler;
import com.ixlador.Lyra.ui.FaqActivity;
import com.ixlador.Lyra.ui.InstallActivity;
import com.ixlador.Lyra.ui.IntegralDetailActivity;
import com.ixlador.Lyra.ui.IntegralMallActivity;
import com.ixlador.Lyra.ui.MessageCenterActivity;
import com.ixlador.Lyra.ui.PersonalActivity;
import com.ixlador.Lyra.ui.UserLoginActivity;
import com.ixlador.Lyra.utils.Account;
import com.ixlador.Lyra.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:UserFragment
 * @Description:(用户主界面)
 */
public class UserFragment extends Fragment implements View.OnClickListener {
	private static String TAG = UserFragment.class.getSimpleName();
	private View title;
	private TextView user_my_integral;
	private LinearLayout user_ll_my_integral;
	private TextView user_show_name;// 点击登录
	private RoundImageView user_round_iv; // 右上方头像
	private View rootView = null;
	private LinearLayout to_message_center, to_integral_mall, to_integraldetail,to_personal;// 点击跳入消息中心、积分商城、积分详情、个人资料
	private LinearLayout ll_to_faq;// 常见问题
	private LinearLayout ll_to_install;// 软件安装说明
	private LinearLayout ll_to_share;// 分享
	/**
	 * Counts member-detail requests since the last reset; memberDetail sends nothing once it
	 * reaches 2, and a successful reply sets it back to 0.
	 */
	private int memberDetailCount;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
         // rootView outlives the fragment's view, so inflating and initView run only on the first
         // call; later calls return the same view with its listeners already attached.
         if(rootView==null){
        	 rootView = inflater.inflate(R.layout.fragment_user, container, false);
        	 initView();
         }
      
		return rootView;
	}
	
	
	@Override
	public void onResume() {
		Log.d("tt","onResume");
		 // Calling this here makes a resume also reset the counter, request member details and
		 // redraw, not only a page switch.
		 setUserVisibleHint(true);
		super.onResume();
	}
	 @Override
	    public void setUserVisibleHint(boolean isVisibleToUser) {
		 super.setUserVisibleHint(isVisibleToUser);
		 Log.d("tt","setUserVisibleHint");
		 // The reset comes before memberDetail so each visibility change gets a fresh budget of
		 // two requests; the request is sent even when isVisibleToUser is false, and only the
		 // redraw depends on it.
		 memberDetailCount=0;
         memberDetail();
		    if (isVisibleToUser) {
		        updateUi();
		    } 
		}
	 
	 @Override
		public void onStart() {
			Log.d("tt","onStart");
			super.onStart();
		}
	/**
	 * 更新UI信息
	 */
	public void updateUi() {
		// Draws from the data cached in Account without any network call. The name falls back from
		// nickname to login name to mobile, skipping values that are blank after trim: a nickname
		// of "  " with login name "abc" shows "abc". The view null checks matter because
		// setUserVisibleHint can run before onCreateView has found the views.
		if (Account.isLogin()){
			if (user_show_name != null&&Account.memberEntity!=null) {
				if(Account.memberEntity.getNickName()!=null&&Account.memberEntity.getNickName().trim().length()>0){
		  			 user_show_name.setText(Account.memberEntity.getNickName());
		  		 }else if(Account.memberEntity.getLoginName()!=null&&Account.memberEntity.getLoginName().trim().length()>0){
		  			 user_show_name.setText(Account.memberEntity.getLoginName());
		  		 }else if(Account.memberEntity.getMobile()!=null){
		  			 user_show_name.setText(Account.memberEntity.getMobile());
		  		 }
			}
			
    		 if (user_round_iv != null) {
    			 user_round_iv.setImageResource(R.drawable.woman);
             }
    		 // Points are written only when Account reports points; otherwise the previous text
    		 // stays.
    		 if (Account.isPoints()) {
				if(user_my_integral != null&&Account.pointDetail.getCurrentPoint()!=null){
					user_my_integral.setText(Account.pointDetail.getCurrentPoint());
				}
    		 }
    	}else{
    		 if (user_show_name != null) {
    			 user_show_name.setText("点击登录");
             }
    		 if (user_my_integral != null) {
    			 user_my_integral.setText("0");
             }
    		 if (user_round_iv != null) {
    			 user_round_iv.setImageResource(R.drawable.men);
             }
    	}
	}
 
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * fragment, and the network callbacks post here so the view changes run on that thread.
	 */
	public Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent after a successful member-detail reply. It draws like updateUi, but the
			// signed-out branch only resets the avatar, and the signed-in branch expects
			// Account.memberEntity to be non-null.
			case 1:
				if (Account.isLogin()){
	    			 if (user_show_name != null) {
	    				if(Account.memberEntity.getNickName()!=null&&Account.memberEntity.getNickName().trim().length()>0){
	        			 user_show_name.setText(Account.memberEntity.getNickName());
	        		 }else if(Account.memberEntity.getLoginName()!=null&&Account.memberEntity.getLoginName().trim().length()>0){
	        			 user_show_name.setText(Account.memberEntity.getLoginName());
	        		 }else if(Account.memberEntity.getMobile()!=null){
	        			 user_show_name.setText(Account.memberEntity.getMobile());
	        		 }
	                 }
	        		 if (user_round_iv != null) {
	        			 user_round_iv.setImageResource(R.drawable.woman);
	                 }
	        	}else{
	        		if (user_round_iv != null) {
	        			 user_round_iv.setImageResource(R.drawable.men);
	                 }
	        	}
				if (Account.isPoints()) {
					if(user_my_integral != null&&Account.pointDetail.getCurrentPoint()!=null){
						user_my_integral.setText(Account.pointDetail.getCurrentPoint());
					}
	    		 }
				break;
			// Sent when the server answers with code 10002; the stored account is cleared before
			// updateUi, so the screen falls back to the signed-out name, 0 points and the default
			// avatar.
			case 10002://token失效
				Account.clean(getActivity());///清除账户信息
				updateUi();
				Toast.makeText(getActivity(), "登录信息失效,请重新登录.", Toast.LENGTH_SHORT).show();
			break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * 初始化view
	 */
	private void initView() {
		// The header view in this layout is hidden on this screen.
		title = rootView.findViewById(R.id.main_us_title);
		title.setVisibility(View.GONE);
		
		user_round_iv=(RoundImageView) rootView.findViewById(R.id.user_round_iv);
		user_round_iv.setOnClickListener(this);
		
		to_message_center =(LinearLayout) rootView.findViewById(R.id.to_message_center);
		to_message_center.setOnClickListener(this);
		
		to_integral_mall =(LinearLayout) rootView.findViewById(R.id.to_integral_mall);
		to_integral_mall.setOnClickListener(this);
		
		to_integraldetail =(LinearLayout) rootView.findViewById(R.id.to_integraldetail);
		to_integraldetail.setOnClickListener(this);
		
		to_personal =(LinearLayout)rootView.findViewById(R.id.to_personal);
		to_personal.setOnClickListener(this);
		
		ll_to_faq =(LinearLayout) rootView.findViewById(R.id.ll_to_faq);
		ll_to_faq.setOnClickListener(this);
		
		ll_to_install =(LinearLayout) rootView.findViewById(R.id.ll_to_install);
		ll_to_install.setOnClickListener(this);
		
		 ll_to_share=(LinearLayout) rootView.findViewById(R.id.ll_to_share);
		 ll_to_share.setOnClickListener(this);
		
		user_show_name =(TextView) rootView.findViewById(R.id.user_show_name);
		user_show_name.setOnClickListener(this);
		
		user_my_integral =(TextView) rootView.findViewById(R.id.user_my_integral);
		// Only the wrapping row takes clicks; the points text inside it has no listener of its
		// own.
		user_ll_my_integral =(LinearLayout) rootView.findViewById(R.id.user_ll_my_integral);
		user_ll_my_integral.setOnClickListener(this);
	}
	/**
	 * 查询用户信息
	 */
	private void memberDetail() {
		// Caps requests per reset. The first call moves the count from 0 to 1 and sends a request;
		// a retry from a failure moves it to 2 and sends again; the next retry sees 2 and stops.
		// The count still rises when Account.memberEntity is null, though nothing is sent.
		if (memberDetailCount < 2) {
			memberDetailCount++;
		if(Account.memberEntity!=null){
			JxHttpRequest jxHttpRequest = new JxHttpRequest(getActivity());
			jxHttpRequest.memberDetail(Account.memberEntity.getLoginName(),
					Account.memberEntity.getToken(), new StringTaskHandler() {

						@Override
						public void onTimeOut() {
							Log.d(TAG, "onTimeOut");
							// Timeouts, network errors, failures and non-zero codes other than
							// 10002 all retry through memberDetail, so the counter bounds every
							// retry path.
							memberDetail();
						}

						@Override
						public void onSuccess(String result) {
							Log.d(TAG, result);
							try {
								JSONObject jsonObject= new JSONObject(result);
								int code= jsonObject.getInt("code");
								// Code 0 means data.member and data.pointDetail are parsed with
								// Gson and stored in Account before the counter reset and message
								// 1, so the handler reads the fresh values.
								if (0==code) {
									JSONObject object=(JSONObject) jsonObject.get("data");
									String json=object.get("member").toString();
									Gson gson = new Gson();
									MemberEntity memberEntity=gson.fromJson(json, MemberEntity.class);
									Account.setUser(memberEntity, getActivity());
									
									String pointDetail=object.get("pointDetail").toString();
									Log.d("pointDetail", pointDetail);
									PointDetail	point=gson.fromJson(pointDetail, PointDetail.class);
									Log.d("detail", point.toString());
									Account.setPoint(point, getActivity());
									memberDetailCount=0;
									handler.sendEmptyMessage(1);
								} else if(10002==code){
									///登录过期 重新登录
									handler.sendEmptyMessage(10002);
								}else {
									 ///其他---
									memberDetail();
								}
							} catch (JSONException e) {
								// Malformed JSON or a missing key ends this attempt with no retry
								// and no message to the handler.
								e.printStackTrace();
							}
						}

						@Override
						public void onNetError() {
							Log.d(TAG, "onNetError");
							memberDetail();
						}

						@Override
						public void onFailed() {
							Log.d(TAG, "onFailed");
							memberDetail();
						}
					});

		}
	}
	}
	@Override
	public void onClick(View v) {
		// The profile, avatar, name, points and points-detail entries open UserLoginActivity when
		// nobody is signed in. The message center, points mall, FAQ and install entries open
		// directly, and the share row opens UserLoginActivity whatever the login state.
		switch (v.getId()) {
		case R.id.to_personal:// 个人资料
			if(Account.isLogin()){
			Intent intent=new Intent(getActivity(),PersonalActivity.class);
			startActivity(intent);
			}else{
				startActivity(new Intent(getActivity(),UserLoginActivity.class));
			}
			break;
		case R.id.user_round_iv:// 头像
			if(!Account.isLogin()){
				startActivity(new Intent(getActivity(),UserLoginActivity.class));
			}else{
				Intent intent1=new Intent(getActivity(),PersonalActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.user_show_name://昵称
			if(!Account.isLogin()){
				startActivity(new Intent(getActivity(),UserLoginActivity.class));
			}else{
				Intent intent1=new Intent(getActivity(),PersonalActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.user_ll_my_integral://我的积分
		if(!Account.isLogin()){
			startActivity(new Intent(getActivity(),UserLoginActivity.class));
		}else{
			startActivity(new Intent(getActivity(),IntegralDetailActivity.class));//积分详情
		}
			break;
		case R.id.to_message_center:// 点击跳入消息中心
			startActivity(new Intent(getActivity(),MessageCenterActivity.class));
			break;
		case R.id.to_integral_mall:// 点击跳入积分商城
			startActivity(new Intent(getActivity(),IntegralMallActivity.class));
			break;
		case  R.id.to_integraldetail:
			if(!Account.isLogin()){
				startActivity(new Intent(getActivity(),UserLoginActivity.class));
			}else{
				startActivity(new Intent(getActivity(),IntegralDetailActivity.class));//积分详情
			}
			break;
		case R.id.ll_to_faq:// 点击常见问题
			startActivity(new Intent(getActivity(),FaqActivity.class));
			break;
		case R.id.ll_to_share:// 点击分享
			startActivity(new Intent(getActivity(),UserLoginActivity.class));
			break;
		case R.id.ll_to_install:// 软件安装说明
			startActivity(new Intent(getActivity(),InstallActivity.class));
			break;

		default:
			break;
		}

	}

}
