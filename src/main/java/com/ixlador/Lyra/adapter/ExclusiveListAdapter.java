/*
 * Feeds a list with two row kinds. Row 0 is a banner carousel built from
 * ExclusiveFragment.bannerEntities. Every other row binds the ActivityEntity at the same index,
 * showing logo, cover image, title, sketch, remaining days and first tag, so the entity at index 0
 * is not displayed as an item. Building row 0 stores its pager in picsView, which startAutoScroll
 * and stopAutoScroll then drive. Tapping an item row opens EventActivity with type 0 and the
 * entity; if that throws, message 3 makes the Handler show a toast.
 */
package com.ixlador.Lyra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.entity.ActivityEntity;
import com.ixlador.Lyra.entity.BannerEntity;
import com.ixlador.Lyra.fragment.ExclusiveFragment;
import com.ixlador.Lyra.ui.EventActivity;
import com.ixlador.Lyra.utils.DateUtils;
import com.ixlador.Lyra.utils.Utils;
import com.ixlador.Lyra.view.AutoScrollViewPager;
import com.ixlador.Lyra.view.CircleTransform;
import com.ixlador.Lyra.view.ListRoundImageView;
import com.ixlador.Lyra.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExclusiveListAdapter extends BaseAdapter {
	public static final String TAG = "ExclusiveListAdapter";

	/**
	 * Reassigned each time row 0 is built, so it points at the most recently created banner pager;
	 * it is null before that.
	 */
	AutoScrollViewPager picsView = null;
	private Context context;
	private List<ActivityEntity> list;

	public Handler handler;

	public ExclusiveListAdapter(Context context, List<ActivityEntity> list) {
		this.list = list;
		this.context = context;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					Toast.makeText(context, "\u7f51\u7edc\u4e0d\u597d \u8bf7\u7a0d\u5019\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	public void setList(List<ActivityEntity> li) {
		list = li;
	}

	/**
	 * The count includes index 0, which is rendered as the banner row rather than as an item.
	 */
	public int getCount() {
		return null != list && list.size() > 0 ? list.size() : 0;
	}

	@SuppressWarnings("unchecked")
	public Object getItem(int position) {
		return null != list && list.size() > 0 ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setEntity(List<ActivityEntity> e) {
		list = e;
	}

	public void startAutoScroll() {
		if (picsView != null)
			picsView.startAutoScroll();
	}

	public void stopAutoScroll() {
		if (picsView != null)
			picsView.stopAutoScroll();
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Only one of the two holders is filled, depending on row type. The page-change listener
		// below captures bannerHolder, so it is created up front.
		ViewHolder holder = null;
		BannerViewHolder bannerHolder = new BannerViewHolder();

		// The first row is the banner pager, all other rows are activity items
		int rowType = 0;
		if (position == 0) {
			rowType = 1;
		} else {
			rowType = 0;
		}

		LayoutInflater inflater = LayoutInflater.from(context);

		// default is listed first, but Java matches cases by value, so 0 and 1 still reach their
		// own branches.
		switch (rowType) {
		default:
			break;
		case 0:
			// Each call inflates a new view, so the images and listener below attach to a fresh
			// row.
			convertView = inflater.inflate(R.layout.exclusive_list_item, null);
			holder = new ViewHolder();
			holder.portrait = (RoundImageView) convertView
					.findViewById(R.id.portrait);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView
					.findViewById(R.id.conver_content);
			holder.iv_ex_list = (ListRoundImageView) convertView
					.findViewById(R.id.iv_ex_list);
			holder.btn_exclusive_falg = (Button) convertView
					.findViewById(R.id.btn_exclusive_falg);
			convertView.setTag(holder);
			break;
		case 1:
			convertView = inflater.inflate(R.layout.exclusive_list_item2, null);
			bannerHolder.picsViewPager = (AutoScrollViewPager) convertView
					.findViewById(R.id.picsviewpager);
			bannerHolder.circlePageIndicator = (LinearLayout) convertView
					.findViewById(R.id.indicator);

			// Exposes this pager to startAutoScroll and stopAutoScroll.
			picsView = bannerHolder.picsViewPager;
			convertView.setTag(bannerHolder);

			break;
		}

		switch (rowType) {
		default:
			break;
		case 0:
			if (list.get(position) != null
					&& list.get(position).getSketch() != null) {
				holder.content.setText(list.get(position).getSketch() + "");
			}
			if (list.get(position) != null
					&& list.get(position).getTitle() != null) {
				holder.name.setText(list.get(position).getTitle() + "");

			}

			if (list.get(position) != null
					&& list.get(position).getLogo() != null) {
				// The logo is loaded the same way as in DiscoveredAdapter: a round 52dp square
				// with defaultic as placeholder and on error.
				Picasso.with(context)
						.load(list.get(position).getLogo())
						.transform(new CircleTransform())
						.resize(Utils.dip2px(context, 52),
								Utils.dip2px(context, 52))
						.error(R.drawable.defaultic)
						.placeholder(R.drawable.defaultic).centerCrop()
						.into(holder.portrait);

			}

			if (list.get(position) != null
					&& list.get(position).getImage() != null) {
				holder.iv_ex_list.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// The cover is resized to 300x160dp in pixels and centre-cropped, with
				// banner_default shown while loading and on error.
				Picasso.with(context)
						.load(list.get(position).getImage())
						.error(R.drawable.banner_default)
						.placeholder(R.drawable.banner_default)
						.resize(Utils.dip2px(context, 300),
								Utils.dip2px(context, 160)).centerCrop()
						.into(holder.iv_ex_list);
			}

			if (list.get(position) != null
					&& list.get(position).getEndTime() != null) {

				try {
					// The end time is parsed as a number and compared with the current
					// milliseconds. If it lies ahead, the value of DateUtils.getDaysBetween(now,
					// end) is shown with a suffix. At or past it, the ended text appears in grey.
					// A non-numeric end time makes parseLong throw, and the time is blanked.
					long now = System.currentTimeMillis();

					if (now < Long.parseLong(list.get(position).getEndTime())) {
						holder.time
								.setText(""
										+ DateUtils.getDaysBetween(now,
												Long.parseLong(list.get(position)
														.getEndTime()))
										+ "\u5929\u540e\u7ed3\u675f");
					} else {
						holder.time.setText("\u5df2\u7ed3\u675f");
						holder.time.setTextColor(Color.parseColor("#cccccc"));
					}

				} catch (Exception e) {
					holder.time.setText("");
				}

			} else {
				holder.time.setText("");
			}
			// A countDownState of 1 overrides whatever the end-time branch wrote, forcing the
			// ended text in grey.
			if (list.get(position) != null
					&& 1 == list.get(position).getCountDownState()) {
				holder.time.setText("\u5df2\u7ed3\u675f");
				holder.time.setTextColor(Color.parseColor("#cccccc"));
			}

			// The first comma-separated tag is chosen exactly as in DiscoveredAdapter, and the
			// button is hidden when that piece is empty.
			if (list.get(position) != null
					&& list.get(position).getTagString() != null
					&& list.get(position).getTagString().length() > 0) {
				String tag = "";
				try {
					tag = list.get(position).getTagString().split(",")[0];
				} catch (Exception e) {
				}

				if (tag.length() > 0) {
					holder.btn_exclusive_falg.setVisibility(View.VISIBLE);
					holder.btn_exclusive_falg.setText(tag);
				} else {
					holder.btn_exclusive_falg.setVisibility(View.GONE);
				}

			} else {
				holder.btn_exclusive_falg.setVisibility(View.GONE);
			}

			convertView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.i("onItemClick", "" + position);
							try {
								Intent intent = new Intent(context,
										EventActivity.class);
								intent.putExtra("ActivityEntity",
										(Serializable) list.get(position));
								// Here type is 0, while DiscoveredAdapter sends 1 for the same
								// screen.
								intent.putExtra("type", 0);
								context.startActivity(intent);

							} catch (Exception e) {
								if (handler != null)
									handler.sendEmptyMessage(3);
							}

						}
					});

			break;

		case 1:
			// Adds one 6dp dot per banner, with a 4dp left margin on every dot after the first.
			// The first dot starts selected. With no banners, no dots are added. Because the row
			// is freshly inflated, dots do not pile up across calls.
			for (int i = 0; i < ExclusiveFragment.bannerEntities.size(); i++) {
				View point = new View(context);
				point.setBackgroundResource(R.drawable.point_normal);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Utils.dip2px(context, 6), Utils.dip2px(context, 6));
				if (i != 0)
					params.leftMargin = Utils.dip2px(context, 4);
				else
					point.setBackgroundResource(R.drawable.point_selected);
				bannerHolder.circlePageIndicator.addView(point, params);
			}

			// Copies the banners. When there are none, a single blank BannerEntity gives the pager
			// one page, which ImagePagerAdapter shows with its default image.
			List<BannerEntity> banners = new ArrayList<BannerEntity>();
			if (ExclusiveFragment.bannerEntities != null
					&& ExclusiveFragment.bannerEntities.size() > 0) {
				for (int i = 0; i < ExclusiveFragment.bannerEntities.size(); i++) {
					banners.add(ExclusiveFragment.bannerEntities.get(i));
				}
			} else {
				banners.add(new BannerEntity());
			}
			ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(context, banners);
			// With looping on, the pager reports Integer.MAX_VALUE pages and maps each page back
			// onto the banners by modulo.
			imagePagerAdapter.setInfiniteLoop(true);
			bannerHolder.picsViewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						// The page index keeps growing, so it is reduced modulo the banner count
						// to pick a dot. For example, with 3 banners page 7 gives 7 % 3 = 1, which
						// selects the second dot. The early return avoids a modulo by zero.
						public void onPageSelected(int position) {
							if (ExclusiveFragment.bannerEntities.size() == 0)
								return;
							position = position
									% ExclusiveFragment.bannerEntities.size();
							int count = bannerHolder.circlePageIndicator
									.getChildCount();
							for (int i = 0; i < count; i++) {
								View view = bannerHolder.circlePageIndicator
										.getChildAt(i);
								view.setBackgroundResource(position == i ? R.drawable.point_selected
										: R.drawable.point_normal);
							}
						}
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {
						}
						public void onPageScrollStateChanged(int arg0) {
						}
					});

			// The adapter is set before auto scroll starts, so the pager already has pages when
			// the interval of 3000 takes effect.
			bannerHolder.picsViewPager.setAdapter(imagePagerAdapter);
			bannerHolder.picsViewPager.setInterval(3000);
			bannerHolder.picsViewPager.startAutoScroll();

			break;
		}

		return convertView;
	}

	/**
	 * Holds one item row's child views. count is never bound here.
	 */
	public final class ViewHolder {

		public RoundImageView portrait;
		public TextView name;
		public TextView time;
		public TextView content;
		public Button btn_exclusive_falg;

		public TextView count;
		public ListRoundImageView iv_ex_list;
	}

	/**
	 * Holds the banner row's pager and the layout that receives the indicator dots.
	 */
	public final class BannerViewHolder {
		public AutoScrollViewPager picsViewPager;
		public LinearLayout circlePageIndicator;
	}

}
