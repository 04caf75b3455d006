/*
 * Hosts three pages in a ViewPager with a tab text for each, and keeps the tab colours in step
 * with the page whether the user swipes or taps. Before the pages are built, it reads the channel
 * from manifest meta-data into a static field and restores the saved user and point data through
 * Account. Tab indexes, the order of the fragment list and the positions in selectTab must stay
 * aligned: 0 exclusive, 1 discovered, 2 user.
 */
package com.ixlador.Lyra.ui;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.fragment.DiscoveredFragment;
import com.ixlador.Lyra.fragment.ExclusiveFragment;
import com.ixlador.Lyra.fragment.UserFragment;
import com.ixlador.Lyra.utils.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面: 专享、发现、我的 三个页面
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private static String TAG = MainActivity.class.getSimpleName();
	/**
	 * 渠道号, 来自 manifest 的 UMENG_CHANNEL
	 */
	public static String channel;
	/**
	 * 登录手机号, UserLoginActivity 登录时设置
	 */
	public static String phone;

	private ViewPager main_viewpager;
	private TextView main_tab_exclusive;
	private TextView main_tab_discovered;
	private TextView main_tab_user;
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initChannel();
		// 恢复保存的登录信息
		Account.getUser(this);
		// Runs before initView, so the account and point data are already restored when the pages
		// are built.
		Account.getPoint(this);
		initView();
	}

	private void initChannel() {
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null) {
				// getString gives null when the key is absent or not a string, and channel then
				// stays null.
				channel = info.metaData.getString("UMENG_CHANNEL");
			}
		} catch (Exception e) {
			// Any failure, including a package that cannot be found, is only logged and leaves
			// channel unchanged.
			Log.d(TAG, "no channel");
		}
	}

	private void initView() {
		main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);
		main_tab_exclusive = (TextView) findViewById(R.id.main_tab_exclusive);
		main_tab_exclusive.setOnClickListener(this);
		main_tab_discovered = (TextView) findViewById(R.id.main_tab_discovered);
		main_tab_discovered.setOnClickListener(this);
		main_tab_user = (TextView) findViewById(R.id.main_tab_user);
		main_tab_user.setOnClickListener(this);

		fragments = new ArrayList<Fragment>();
		fragments.add(new ExclusiveFragment());
		fragments.add(new DiscoveredFragment());
		fragments.add(new UserFragment());
		main_viewpager.setOffscreenPageLimit(2); // 三页都保留: 页面缓存了自己的 View, 重建会重复添加
		// The adapter hands back the same fragment instances from fragments each time instead of
		// creating new ones.
		main_viewpager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});
		main_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// selectTab is called directly because onPageSelected fires only when the page actually
		// changes, and page 0 is already current.
		main_viewpager.setCurrentItem(0);
		selectTab(0);
	}

	/**
	 * 标记当前页签
	 */
	private void selectTab(int position) {
		main_tab_exclusive.setTextColor(Color.parseColor(position == 0 ? "#84d8d0" : "#999999"));
		main_tab_discovered.setTextColor(Color.parseColor(position == 1 ? "#84d8d0" : "#999999"));
		main_tab_user.setTextColor(Color.parseColor(position == 2 ? "#84d8d0" : "#999999"));
	}

	@Override
	public void onClick(View v) {
		// Tapping a tab also calls selectTab directly, so the colours update even when that page
		// is already shown; on a real change, onPageSelected repeats the call with the same
		// result.
		switch (v.getId()) {
		case R.id.main_tab_exclusive:
			main_viewpager.setCurrentItem(0);
			selectTab(0);
			break;
		case R.id.main_tab_discovered:
			main_viewpager.setCurrentItem(1);
			selectTab(1);
			break;
		case R.id.main_tab_user:
			main_viewpager.setCurrentItem(2);
			selectTab(2);
			break;
		default:
			break;
		}
	}
}
