/*
 * Binds IntegralMallEntity items to rows of integral_mall_list_item, one row per entry, each
 * showing an image resource, a content text and a required-value text. Rows use a ViewHolder kept
 * in the view tag, so a recycled row skips the findViewById lookups.
 */
package com.ixlador.Lyra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.entity.IntegralMallEntity;

import java.util.List;

/**
 * 积分商城列表: 图片、内容、所需in值
 */
public class IntegralMallListAdapter extends BaseAdapter {
	public static final String TAG = "IntegralMallListAdapter";
	private Context context;
	private List<IntegralMallEntity> list;

	public IntegralMallListAdapter(Context context, List<IntegralMallEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the list reference; the ListView shows the new data once the caller calls
	 * notifyDataSetChanged.
	 */
	public void setEntity(List<IntegralMallEntity> e) {
		list = e;
	}

	public int getCount() {
		return null != list ? list.size() : 0;
	}

	public Object getItem(int position) {
		// Gives null instead of throwing when the list is null or the position is past its end.
		return null != list && position < list.size() ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when the ListView offers no recycled view; the holder goes into
		// the tag so later reuse finds the three child views directly.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.integral_mall_list_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_integral_item);
			holder.content = (TextView) convertView.findViewById(R.id.tv_integral_content);
			holder.integral = (TextView) convertView.findViewById(R.id.tv_integral_integral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IntegralMallEntity entity = list.get(position);
		// A drawable id of 0 counts as no image, and the image is cleared so a recycled row does
		// not keep the previous entry's picture.
		if (entity != null && entity.getDrawableId() != 0) {
			holder.image.setImageResource(entity.getDrawableId());
		} else {
			holder.image.setImageDrawable(null);
		}
		holder.content.setText(entity != null && entity.getContent() != null ? entity.getContent() : "");
		// A missing integral value shows as 0 after the fixed label.
		holder.integral.setText("所需in值：" + (entity != null && entity.getIntegral() != null ? entity.getIntegral() : "0"));
		return convertView;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView content;
		public TextView integral;
	}
}
