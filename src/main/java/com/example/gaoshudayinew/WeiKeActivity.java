/*
 * Lists videos fetched from the QuanJu.getshipin endpoint and opens a tapped one in an external
 * video player. On create, getzuixin posts to the bare URL. When the course picker
 * (AllKeChengListActivity, request code 0) returns RESULT_OK, getflag posts again with flag=1 and
 * the chosen course's flag1 value. Both tasks replace the shared listweike field on a background
 * thread, then on the UI thread hide the loading layout and bind a WeiKeList adapter, passing null
 * when nothing came back. ListClick reads the same field to build the video address.
 */
package com.example.gaoshudayinew;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelratro.enity.QuanJu;
import com.pelratro.enity.Shipin;
import com.pelratro.gongactivity.GongYong;
import com.pelratro.jiexi.JieXi;
import com.pelratro.listadapter.WeiKeList;
import com.pelratro.webservice.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class WeiKeActivity extends GongYong {
	private Button kechengbtn;
	private ListView weikelist; 
	private WeiKeList listadapter;
	private RelativeLayout linear1;
	private getzuixin getzui;
	/**
	 * Shared by both loading tasks and the click handler; it is reassigned whole rather than
	 * modified in place.
	 */
	private List<Shipin> listweike = null;
	private ProgressBar bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_ke);
		kechengbtn=(Button)findViewById(R.id.quanbukecheng);
		linear1 = (RelativeLayout) findViewById(R.id.weikerelat1);
		bar = (ProgressBar) findViewById(R.id.weikeprogressbar);
		weikelist = (ListView) findViewById(R.id.weikelist);
		listweike = new ArrayList<Shipin>();
		getzui = new getzuixin();
		getzui.execute(QuanJu.getshipin);
		weikelist.setOnItemClickListener(new ListClick());
		kechengbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						AllKeChengListActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Cancels the initial load only while it is running; getflag tasks started from
	 * onActivityResult are not held in a field and are not reached here.
	 */
	public void closeAsyncTask() {
		if (getzui != null
				&& getzui.getStatus() == AsyncTask.Status.RUNNING) {
			getzui.cancel(true);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// reload the videos for the course chosen in AllKeChengListActivity
		if(requestCode==0&&resultCode==RESULT_OK)
		{
			listweike=null;
			listweike = new ArrayList<Shipin>();
			// A missing "flag" extra becomes 0, so the request URL ends in "flag1=0".
			int flag=data.getIntExtra("flag", 0);
			new getflag().execute(QuanJu.getshipin+"?flag=1&flag1="+flag);
		}
	}
	private class ListClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped position indexes listweike, which holds no row for the "no videos"
			// placeholder and is emptied while a course reloads; such a tap opens nothing.
			if(position>=listweike.size()) return;
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The stored address is appended to QuanJu.getone to form the full URI, and the
			// "video/3gp" type lets the system resolve an app that plays it.
			intent.setDataAndType(Uri.parse(QuanJu.getone+listweike.get(position).getshipinaddress()), "video/3gp"); 
			startActivity(intent);
		}

	}
	private class getflag extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean flag = false;
			// An empty response skips parsing, leaving listweike as the empty list set before this
			// task started, so the task returns false.
			String all = new HttpUtils().sendPostMessage(params[0], "UTF-8");
			if (all.length() > 0) {
				listweike = new JieXi().getlist1(all, Shipin.class);
			}
			if (listweike.size() != 0) {
				flag = true;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the adapter is built over the new list; on failure WeiKeList is given
			// null instead of the empty list.
			if (result) {
				linear1.setVisibility(View.GONE);
				weikelist.setVisibility(View.VISIBLE);
				listadapter = new WeiKeList(WeiKeActivity.this, listweike);
				weikelist.setAdapter(listadapter);
			} else {
				bar.setVisibility(View.GONE);
				linear1.setVisibility(View.GONE);
				weikelist.setVisibility(View.VISIBLE);
				listadapter = new WeiKeList(WeiKeActivity.this, null);
				weikelist.setAdapter(listadapter);
			}
		}

	}
	/**
	 * Performs the same fetch and binding as getflag, used for the first load without a course
	 * filter.
	 */
	private class getzuixin extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean flag = false;
			String all = new HttpUtils().sendPostMessage(params[0], "UTF-8");
			if (all.length() > 0) {
				listweike = new JieXi().getlist1(all, Shipin.class);
			}
			if (listweike.size() != 0) {
				flag = true;
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				linear1.setVisibility(View.GONE);
				weikelist.setVisibility(View.VISIBLE);
				listadapter = new WeiKeList(WeiKeActivity.this, listweike);
				weikelist.setAdapter(listadapter);
			} else {
				bar.setVisibility(View.GONE);
				linear1.setVisibility(View.GONE);
				weikelist.setVisibility(View.VISIBLE);
				listadapter = new WeiKeList(WeiKeActivity.this, null);
				weikelist.setAdapter(listadapter);
			}
		}

	}

}
