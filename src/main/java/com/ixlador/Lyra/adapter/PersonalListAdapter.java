/*
 * Rows are marked through the per-position checked list, which onItemClick changes and getView
 * reads. Any mode other than 2 takes the single-choice path, not only mode 1. The chosen strings
 * live in static lists owned by the two activities, so they outlast this adapter.
 */
package com.ixlador.Lyra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.ui.EventActivity;
import com.ixlador.Lyra.ui.PersonalActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a string with a mark showing whether it is chosen. Mode 2 (PersonalActivity's
 * professions) allows several rows and keeps their strings in PersonalActivity.strings; mode 1
 * (EventActivity's report reasons) allows one row and keeps it in EventActivity.strings.
 */
public class PersonalListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	public static final String MARK_ON = "\u2713";
	public static final String MARK_OFF = "\u2610";
	private Context context;
	private List<String> list;
	private int mode;
	/**
	 * Chosen state per position; rebuilt when the list is replaced.
	 */
	private List<Boolean> checked = new ArrayList<Boolean>();

	public PersonalListAdapter(Context context, List<String> list, int mode) {
		this.context = context;
		this.mode = mode;
		setEntity(list);
	}

	/**
	 * Marks every row as unchosen, so checked again holds exactly one entry per row. The static
	 * string lists are not touched, and the ListView is not notified here.
	 */
	public void setEntity(List<String> e) {
		list = e;
		checked = new ArrayList<Boolean>();
		int size = list != null ? list.size() : 0;
		for (int i = 0; i < size; i++) {
			checked.add(false);
		}
	}

	/**
	 * 清除所有选中状态
	 */
	public void clearChecks() {
		// Only the marks are reset; PersonalActivity.strings and EventActivity.strings keep their
		// contents.
		for (int i = 0; i < checked.size(); i++) {
			checked.set(i, false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Positions outside checked count as unchosen.
	 */
	private boolean isChecked(int position) {
		return position >= 0 && position < checked.size() && checked.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_list_item, null);
			holder = new ViewHolder();
			holder.tv_personal_item = (TextView) convertView.findViewById(R.id.tv_personal_item);
			holder.iv_personal_item = (TextView) convertView.findViewById(R.id.iv_personal_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String text = list.get(position);
		holder.tv_personal_item.setText(text != null ? text : "");
		if (isChecked(position)) {
			holder.iv_personal_item.setText(MARK_ON);
			holder.iv_personal_item.setTextColor(Color.parseColor("#84d8d0"));
		} else {
			holder.iv_personal_item.setText(MARK_OFF);
			holder.iv_personal_item.setTextColor(Color.parseColor("#999999"));
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (list == null || position < 0 || position >= list.size()) {
			return;
		}
		String text = list.get(position);
		// checked.get relies on checked having one entry per row, which holds as long as the list
		// is only replaced through setEntity.
		boolean now = !checked.get(position);
		// Multi-choice: the contains check keeps a string from being added twice, and remove drops
		// its first occurrence when the row is unchosen.
		if (mode == 2) {
			checked.set(position, now);
			if (now) {
				if (!PersonalActivity.strings.contains(text)) {
					PersonalActivity.strings.add(text);
				}
			} else {
				PersonalActivity.strings.remove(text);
			}
		} else {
			// Single choice: all marks and EventActivity.strings are cleared first, then the
			// clicked row is set only if it was not already chosen. With A chosen, clicking B
			// leaves only B chosen, and clicking B again leaves nothing chosen.
			for (int i = 0; i < checked.size(); i++) {
				checked.set(i, false);
			}
			EventActivity.strings.clear();
			if (now) {
				checked.set(position, true);
				EventActivity.strings.add(text);
			}
		}
		// Redraws the rows so the marks follow the new state.
		notifyDataSetChanged();
	}

	public final class ViewHolder {
		public TextView tv_personal_item;
		public TextView iv_personal_item;
	}
}
