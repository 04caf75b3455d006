/*
 * Binds ActivityEntity items to list rows. Each row shows a circular logo, title, sketch,
 * participant count, points and first tag, and is greyed out when its activity id has an entry in
 * DiscoveredFragment.map. Tapping a row opens EventActivity with type 1 and the entity as a
 * Serializable extra. If starting it throws, message 3 goes to the adapter's Handler, which shows
 * a short toast. startAutoScroll and stopAutoScroll forward to picsView only when it is non-null.
 */
package com.ixlador.Lyra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.entity.ActivityEntity;
import com.ixlador.Lyra.fragment.DiscoveredFragment;
import com.ixlador.Lyra.ui.EventActivity;
import com.ixlador.Lyra.utils.Utils;
import com.ixlador.Lyra.view.CircleTransform;
import com.ixlador.Lyra.view.AutoScrollViewPager;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

public class DiscoveredAdapter extends BaseAdapter {
	public static final String TAG = "DiscoveredAdapter";

	AutoScrollViewPager picsView = null;
	private Context context;
	private List<ActivityEntity> list;

	/**
	 * Created in the constructor, so it runs on the Looper of the thread that built the adapter.
	 * It is public, so outside code can post to it too.
	 */
	public Handler handler;

	public DiscoveredAdapter(Context context, List<ActivityEntity> list) {
		this.list = list;
		this.context = context;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The only handled message is 3, which the row click listener sends when starting
				// EventActivity fails.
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

	/**
	 * This only swaps the reference. The adapter never calls notifyDataSetChanged itself, so
	 * callers must do so after setList or setEntity.
	 */
	public void setList(List<ActivityEntity> li) {
		list = li;
	}

	public int getCount() {
		// A null list and an empty list both yield 0 rows.
		return null != list && list.size() > 0 ? list.size() : 0;
	}

	@SuppressWarnings("unchecked")
	public Object getItem(int position) {
		// Returns null for a null or empty list. Otherwise position must be in range, because
		// list.get throws for any other index.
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

	@SuppressLint("NewApi")
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		// A new row is inflated on every call regardless of convertView. Each row therefore starts
		// from the layout's default colours and visibility, and the tagged holder is never read
		// back here.
		View view = LayoutInflater.from(context).inflate(R.layout.discovered_list_item, null);

		ViewHolder holder = new ViewHolder();
		holder.portrait = (ImageView) view.findViewById(R.id.portrait);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.time = (TextView) view.findViewById(R.id.time);
		holder.content = (TextView) view.findViewById(R.id.conver_content);
		holder.tv_dis_point = (TextView) view.findViewById(R.id.tv_dis_point);
		holder.dis_image_joined = (ImageView) view
				.findViewById(R.id.dis_image_joined);
		holder.btn_discovered_falg = (Button) view
				.findViewById(R.id.btn_discovered_falg);
		view.setTag(holder);

		// Sketch and title are written only when non-null; otherwise the layout's own text stays.
		if (list.get(position) != null && list.get(position).getSketch() != null) {
			holder.content.setText(list.get(position).getSketch() + "");
		}
		if (list.get(position) != null && list.get(position).getTitle() != null) {
			holder.name.setText(list.get(position).getTitle() + "");
		}

		if (list.get(position) != null && list.get(position).getLogo() != null) {
			// The logo is resized to a 52dp square converted to pixels, centre-cropped and made
			// round by CircleTransform. defaultic shows while loading and on error.
			Picasso.with(context)
			.load(list.get(position).getLogo())
			.transform(new CircleTransform())
			.resize(Utils.dip2px(context, 52), Utils.dip2px(context, 52))
			.error(R.drawable.defaultic)
			.placeholder(R.drawable.defaultic).centerCrop()
			.into(holder.portrait);
		}

		holder.time.setText(Utils.formatCount(list.get(position).getPartakeNum()) + "\u4eba\u53c2\u4e0e");

		holder.tv_dis_point.setText("in\u503c+" + list.get(position).getPoints());

		// Only the first comma-separated tag is shown: "sport,music" gives "sport". For ",music"
		// the first piece is empty, so the button is hidden. For "," split returns no pieces, the
		// index throws, tag stays empty and the button is hidden as well.
		if (list.get(position) != null
				&& list.get(position).getTagString() != null
				&& list.get(position).getTagString().length() > 0) {
			String tag = "";
			try {
				tag = list.get(position).getTagString().split(",")[0];
			} catch (Exception e) {
			}

			if (tag.length() > 0) {
				holder.btn_discovered_falg.setVisibility(View.VISIBLE);
				holder.btn_discovered_falg.setText(tag);
			} else {
				holder.btn_discovered_falg.setVisibility(View.GONE);
			}

		} else {
			holder.btn_discovered_falg.setVisibility(View.GONE);
		}
		// Already joined activities are shown greyed out
		if (DiscoveredFragment.map.get(list.get(position).getActivityId()) != null) {
			holder.dis_image_joined.setVisibility(View.VISIBLE);
			holder.name.setTextColor(Color.parseColor("#cccccc"));
			holder.time.setTextColor(Color.parseColor("#cccccc"));
			holder.content.setTextColor(Color.parseColor("#cccccc"));
			holder.tv_dis_point.setTextColor(Color.parseColor("#cccccc"));
			holder.btn_discovered_falg.setTextColor(Color.parseColor("#cccccc"));
			// Changing the background can replace the view's padding with the drawable's own, so
			// padding of 5dp sideways and 2dp vertically is set again right after.
			holder.btn_discovered_falg
					.setBackgroundResource(R.drawable.rounded_rectangle_cccccc_border);
			holder.btn_discovered_falg.setPadding(
					Utils.dip2px(context, 5), Utils.dip2px(context, 2),
					Utils.dip2px(context, 5), Utils.dip2px(context, 2));
		} else {
			holder.dis_image_joined.setVisibility(View.GONE);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("onItemClick", "" + position);
				try {
					// position is captured as final, so the click reads list.get(position) from
					// whatever list the adapter holds at click time.
					Intent intent = new Intent(context, EventActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("ActivityEntity",
							(Serializable) list.get(position));
					context.startActivity(intent);
				} catch (Exception e) {
					if (handler != null)
						handler.sendEmptyMessage(3);
				}

			}
		});

		return view;
	}

	/**
	 * Holds one row's child views. count is never bound by this adapter.
	 */
	public final class ViewHolder {

		public ImageView portrait;
		public TextView name;
		public TextView time;
		public TextView content;
		public ImageView dis_image_joined;
		public TextView tv_dis_point;
		public Button btn_discovered_falg;

		public TextView count;
	}

}
