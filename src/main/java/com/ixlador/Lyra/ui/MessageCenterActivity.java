/*
 * Lists three message entries built in memory and shown through the message list adapter, with a
 * back control that finishes the screen. initView runs before initData so that listView exists
 * when the adapter is attached.
 */
package com.ixlador.Lyra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlador.Lyra.R;
import com.ixlador.Lyra.adapter.MessageCenterListAdapter;
import com.ixlador.Lyra.entity.MessageCenterEntity;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends Activity implements View.OnClickListener {
	private TextView tv_back;
	private ListView listView;
	private List<MessageCenterEntity> centerEntities;
	private MessageCenterListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_center);
		initView();
		initData();
	}
	private void initData() {
		centerEntities = new ArrayList<MessageCenterEntity>();
		// Each pass creates one entry with id 0 to 2, the same title and content, and a time
		// string holding the current milliseconds in decimal. All three therefore carry nearly the
		// same moment.
		for(int i = 0 ; i < 3 ; i++){
			MessageCenterEntity centerEntity = new MessageCenterEntity();
			centerEntity.setId(i);
			centerEntity.setContent("asdhkjashdjkasdhaskdhkjjjjjjjjjjjjjjjjjjjjjjjjjjcqwifwhfqbfiqbbqcshadhasjkasbkcjvbaiuvbavibcaihaiuv");
			centerEntity.setTime(System.currentTimeMillis() + "");
			centerEntity.setTitle("系统消息");
			centerEntities.add(centerEntity);
		}
		adapter = new MessageCenterListAdapter(this, centerEntities);
		listView.setAdapter(adapter);
	}
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_messagecenter_back);
		tv_back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_message_center);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_messagecenter_back:
			finish();
			break;
		default:
			break;
		}
	}
}
