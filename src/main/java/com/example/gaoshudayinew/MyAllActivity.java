/*
 * Shows either the user's questions or the user's answers, chosen by the integer extra "wode": 1
 * selects questions and any other value selects answers. Both requests append the openId from the
 * default SharedPreferences, or an empty string when none is stored. The getzuixin task does the
 * first load and builds the adapter, and a pull-to-refresh task fetches again and updates
 * whichever adapter matches the mode. Questions are Jibenxinxi items in a ZuiXinList and answers
 * are Huifu items in a HuifuList. Both use the same MyListView, so only one adapter is attached at
 * a time.
 */
package com.example.gaoshudayinew;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratro.enity.Huifu;
import com.pelratro.enity.Jibenxinxi;
import com.pelratro.enity.QuanJu;
import com.pelratro.jiexi.JieXi;
import com.pelratro.listadapter.HuifuList;
import com.pelratro.listadapter.ZuiXinList;
import com.pelratro.listrefresh.MyListView;
import com.pelratro.webservice.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class MyAllActivity extends Activity {
	private RelativeLayout relattop;
	private MyListView zuixinlist;
	private ProgressBar bar;
	private RelativeLayout relate1;
	private TextView text1;
	private getzuixin getzui;
	/**
	 * Created by the first load in questions mode and in the no-data branch of either mode.
	 */
	private ZuiXinList listadapter;
	/**
	 * Stays null until answers arrive, either in the first load or in the first refresh that
	 * returns any.
	 */
	private HuifuList huifuadapter;
	private List<Jibenxinxi> listzuixin = new ArrayList<Jibenxinxi>();
	private List<Huifu> listhuifu = new ArrayList<Huifu>();
	/**
	 * Mode read from the intent in onCreate, defaulting to 0, which selects answers.
	 */
	private int wode = 0;
	private TextView texttop;
	private Button btnback;
	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zui_xin);
		shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		relattop = (RelativeLayout) findViewById(R.id.myalltop);
		zuixinlist = (MyListView) findViewById(R.id.zuixinlist);
		bar = (ProgressBar) findViewById(R.id.zuxinwentiprogressbar);
		relate1 = (RelativeLayout) findViewById(R.id.zuixinwenirelat1);
		text1 = (TextView) findViewById(R.id.zuixinwentitext);
		texttop = (TextView) findViewById(R.id.myalltoptext);
		btnback = (Button) findViewById(R.id.myallfanhui);
		wode = getIntent().getIntExtra("wode", 0);
		// Both branches show the top bar, and only the title differs.
		if (wode == 1) {
			relattop.setVisibility(View.VISIBLE);
			texttop.setText("我的提问");

		} else {
			relattop.setVisibility(View.VISIBLE);
			texttop.setText("我的回答");
		}
		zuixinlist.init(this,0);
		zuixinlist.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// One-second pause before the request keeps the refresh header visible
							// at least that long.
							Thread.sleep(1000);
							if(wode==1){
								String liststr2 = new HttpUtils().sendPostMessage(QuanJu.getmyquestion+
							               "&openId="+shared.getString("openId", ""), "UTF-8");
						       listzuixin = new JieXi().getlist1(liststr2,Jibenxinxi.class);//json字符串转换成相应的list对象
							}else {
								 String liststr2 = new HttpUtils()
						                 .sendPostMessage(QuanJu.gethuihubyopenId+"?flag=2"+"&openId="+shared.getString("openId", "") , "UTF-8");
							     listhuifu = new JieXi().getlist1(liststr2,Huifu.class);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						if(wode==1){
							// An empty refresh result keeps the adapter's current items instead of
							// clearing them.
							if(listzuixin.size()!=0){
								listadapter.refresh(listzuixin);
							}
							zuixinlist.onRefreshComplete();
						}else {
							if(listhuifu.size()!=0){
								// after an empty first load the list shows the ZuiXinList fallback
								if(huifuadapter==null){
									huifuadapter = new HuifuList(MyAllActivity.this, listhuifu, 1);
									zuixinlist.setAdapter(huifuadapter);
								}
								huifuadapter.refresh(listhuifu);
							}
							zuixinlist.onRefreshComplete();
						}
					}
				}.execute(null,null,null);
			}
		});
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Cancels the first load before closing, so its onPostExecute does not run against
				// a finished activity.
				closeAsyncTask();
				finish();
			}
		});
		if (wode == 1) {
			getzui = new getzuixin();
			// Example: with openId abc, the request is QuanJu.getmyquestion followed by
			// &openId=abc.
			getzui.execute(QuanJu.getmyquestion+
		               "&openId="+shared.getString("openId", ""));
		} else {
			getzui = new getzuixin();
			getzui.execute(QuanJu.gethuihubyopenId+"?flag=2"+"&openId="+shared.getString("openId", ""));
		}
	}

	public void closeAsyncTask() {
		if (getzui != null && getzui.getStatus() == AsyncTask.Status.RUNNING) {
			getzui.cancel(true);
		}
	}

	/**
	 * First load for the current mode: the URL comes in params[0], and the result tells whether
	 * any item arrived.
	 */
	private class getzuixin extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean flag = false;
			// wode decides which list and entity type are parsed. Both lists are fields shared with
			// the refresh task.
			if (wode == 1) {
				String liststr = new HttpUtils().sendPostMessage(
						params[0], "UTF-8");
				if (liststr.length() > 0) {
					listzuixin = new JieXi().getlist1(liststr,
							Jibenxinxi.class);// json字符串转换成相应的list对象
				}
				if (listzuixin.size() != 0) {
					flag = true;
				}
			} else {
				String liststr = new HttpUtils().sendPostMessage(params[0],
						"UTF-8");
				listhuifu = new JieXi().getlist1(liststr, Huifu.class);
				if (liststr.length() > 0) {
					listhuifu = new JieXi().getlist1(liststr, Huifu.class);
				}
				if (listhuifu.size() != 0) {
					flag = true;
				}
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Boolean flag) {
			// An empty first load in either mode hides the loading views and shows an empty
			// ZuiXinList with flag 0.
			if (flag) {
				if (wode == 1) {
					relate1.setVisibility(View.GONE);
					zuixinlist.setVisibility(View.VISIBLE);
					listadapter = new ZuiXinList(MyAllActivity.this,
							listzuixin, 1);
					zuixinlist.setAdapter(listadapter);
				} else {
					relate1.setVisibility(View.GONE);
					zuixinlist.setVisibility(View.VISIBLE);
					huifuadapter = new HuifuList(MyAllActivity.this, listhuifu, 1);
					zuixinlist.setAdapter(huifuadapter);
				}
			} else {
				bar.setVisibility(View.GONE);
				relate1.setVisibility(View.GONE);
				text1.setVisibility(View.GONE);
				zuixinlist.setVisibility(View.VISIBLE);
				listadapter = new ZuiXinList(MyAllActivity.this, null, 0);
				zuixinlist.setAdapter(listadapter);
			}
		}
	}

}
