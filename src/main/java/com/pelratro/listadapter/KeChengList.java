/*
 * Lists course chapters. Each row holds the chapter name and a nested column of its lessons, which
 * KeChengService looks up by chapter id every time the row is bound. Tapping a lesson puts its
 * flag into the result intent and finishes the host activity, so the context passed in has to be
 * an Activity.
 */
package com.pelratro.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.gaoshudayinew.R;
import com.pelratro.enity.KeCheng;
import com.pelratro.enity.ZhangJie;
import com.pelratro.service.KeChengService;

import java.util.List;

public class KeChengList extends BaseAdapter {
	private Context context;
	private List<ZhangJie> zhangjielist;

	public KeChengList(Context context, List<ZhangJie> zhangjielist) {
		this.context = context;
		this.zhangjielist = zhangjielist;
	}

	@Override
	public int getCount() {
		return zhangjielist.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kechenglist, null);
			viewHolder = new ViewHolder();
			viewHolder.text1 = (TextView) convertView
					.findViewById(R.id.zhangjiename);
			viewHolder.linear = (LinearLayout) convertView
					.findViewById(R.id.zhangjielinear1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text1.setText(zhangjielist.get(position).getzhangjiename());
		// The service is called again on every bind, including each time a row scrolls back into
		// view.
		List<KeCheng> kechenglist = new KeChengService().getkechenglist(zhangjielist.get(position).getid());
		// A recycled row still holds the previous chapter's lesson views, so they are removed
		// before new ones are added.
		viewHolder.linear.removeAllViews();		
		for (int i = 0; i < kechenglist.size(); i++) {
			View view=inflater.inflate(R.layout.kecheng, null);
			TextView text=(TextView) view.findViewById(R.id.kechengname);
			// Lessons are numbered from 1 in list order, so the third lesson shows 第3课- followed
			// by its name.
			text.setText("第"+(i+1)+"课-"+kechenglist.get(i).getkechengname());
			view.setOnClickListener(new TextClick(kechenglist.get(i).getflag()));
			viewHolder.linear.addView(view);
		}
		return convertView;
	}

	public class ViewHolder {
		private TextView text1;
		private LinearLayout linear;
	}

	/**
	 * Returns the tapped lesson's flag to the activity that launched the host screen, under the
	 * extra key "flag".
	 */
	private class TextClick implements View.OnClickListener {
		private int flag;
		public TextClick(int flag) {
			this.flag=flag;
		}
		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("flag", flag);
			((Activity)context).setResult(Activity.RESULT_OK, intent);
			((Activity)context).finish();
		}
	}
}
