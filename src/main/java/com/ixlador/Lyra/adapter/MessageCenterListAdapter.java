/*
 * Shows MessageCenterEntity items as rows of title, content and a formatted time, reusing row
 * views through a ViewHolder kept in each view's tag. getView reads the list directly by position,
 * so the list must still match what getCount last reported.
 */
package com.ixlador.Lyra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.entity.MessageCenterEntity;
import com.ixlador.Lyra.utils.DateUtils;

import java.util.List;

/**
 * 消息中心列表: 标题、内容、时间
 */
public class MessageCenterListAdapter extends BaseAdapter {
	public static final String TAG = "MessageCenterListAdapter";
	private Context context;
	private List<MessageCenterEntity> list;

	public MessageCenterListAdapter(Context context, List<MessageCenterEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the list reference only; call notifyDataSetChanged afterwards so the ListView asks
	 * for its rows again.
	 */
	public void setEntity(List<MessageCenterEntity> e) {
		list = e;
	}

	public int getCount() {
		return null != list ? list.size() : 0;
	}

	public Object getItem(int position) {
		return null != list && position < list.size() ? list.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_center_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_message_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_message_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageCenterEntity entity = list.get(position);
		// Null entries or null fields become empty text, which also wipes whatever a recycled row
		// showed before.
		holder.title.setText(entity != null && entity.getTitle() != null ? entity.getTitle() : "");
		holder.content.setText(entity != null && entity.getContent() != null ? entity.getContent() : "");
		// Time stays empty when the entity has no time text or when DateUtils.formatTime throws
		// any exception, so a bad time value never stops the row from rendering.
		String time = "";
		if (entity != null && entity.getTime() != null && entity.getTime().length() > 0) {
			try {
				time = DateUtils.formatTime(entity.getTime(), 2);
			} catch (Exception e) {
				time = "";
			}
		}
		holder.time.setText(time);
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView time;
	}
}
