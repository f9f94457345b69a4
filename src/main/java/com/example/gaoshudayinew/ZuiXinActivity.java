/*
 * A fragment listing the newest entries. On view creation GetZuiXinTask posts to QuanJu.getall,
 * parses the reply into Jibenxinxi items and binds them to MyListView through a ZuiXinList
 * adapter, adding a "more" footer when over four items arrive. Pull-to-refresh starts a thread
 * that requests QuanJu.getxialashuaxin with the last item's id and signals RefreshHandler on the
 * UI thread, which refreshes the adapter and clears flag to end the thread's loop. A footer click
 * runs More, which appends the next page. listzuixin is the list that the first load, the refresh
 * thread and More all replace or extend, each from a background thread.
 */
package com.example.gaoshudayinew;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelratro.enity.Jibenxinxi;
import com.pelratro.enity.QuanJu;
import com.pelratro.jiexi.JieXi;
import com.pelratro.listadapter.ZuiXinList;
import com.pelratro.listrefresh.MyListView;
import com.pelratro.webservice.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class ZuiXinActivity extends Fragment 
{
	private List<Jibenxinxi> listzuixin = new ArrayList<Jibenxinxi>();
	/**
	 * Holds only the latest page from More before its items are appended to listzuixin.
	 */
	private List<Jibenxinxi> listzuixin1 = new ArrayList<Jibenxinxi>();
	private MyListView zuixinlist;
	private ZuiXinList listadapter;
	private View view;
	private View moreview;
	private RelativeLayout relate1;
	private ProgressBar bar;
	/**
	 * Set true when a pull starts and false by RefreshHandler; the refresh thread keeps requesting
	 * while it stays true.
	 */
	public Boolean flag;
	private RefreshHandler handle;
	private GetZuiXinTask zuiXinTask;
	private ProgressBar bar2;
	private TextView text2;
	private TextView text1;
	private SharedPreferences shared;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.activity_zui_xin, container,false);
		moreview = inflater.inflate(R.layout.moreview, null);
		text2 = (TextView) moreview.findViewById(R.id.more);
		bar2 = (ProgressBar) moreview.findViewById(R.id.morebar);
		moreview.setOnClickListener(new MoreClick());
		shared = PreferenceManager.getDefaultSharedPreferences(getActivity());
		handle = new RefreshHandler();
		zuixinlist = (MyListView) view.findViewById(R.id.zuixinlist);
		bar = (ProgressBar) view.findViewById(R.id.zuxinwentiprogressbar);
		relate1 = (RelativeLayout) view.findViewById(R.id.zuixinwenirelat1);
		text1 = (TextView) view.findViewById(R.id.zuixinwentitext);
		zuixinlist.init(getActivity(), 0);
		zuixinlist.setonRefreshListener(new MyListView.OnRefreshListener() 
		{
			public void onRefresh() 
			{
				flag = true;
				new Thread() 
				{
					@Override
					public void run() 
					{
						// keeps polling until the handler clears flag
						while (flag) 
						{
							try 
							{
								Thread.sleep(1000);
								String all = null;
								// The last item's id tells the server where to continue; an empty
								// list sends 0. Example: ten items whose last id is 57 send
								// "&flag2=57".
								if (listzuixin == null|| listzuixin.size() == 0) all = new HttpUtils().sendPostMessage(QuanJu.getxialashuaxin + "&flag2=" + 0,"UTF-8");
								else all = new HttpUtils().sendPostMessage(QuanJu.getxialashuaxin + "&flag2="+ listzuixin.get(listzuixin.size() - 1).getid(),"UTF-8");
								// A response with items replaces the whole list rather than being
								// merged into it; an empty one keeps the list the rows show.
								List<Jibenxinxi> list = new JieXi().getlist1(all,Jibenxinxi.class);
								if (list.size() != 0) listzuixin = list;
								Message msg = new Message();
								msg.what = 1;
								handle.sendMessage(msg);
							} catch (Exception e) 
							{
								e.printStackTrace();
								// a failed or unparsable request ends the refresh as well
								handle.sendEmptyMessage(1);
							}
						}
					}
				}.start();
			}
		});
		zuiXinTask = new GetZuiXinTask();
		zuiXinTask.execute(QuanJu.getall);
		zuixinlist.setOnItemClickListener(new ListClick());
		return view;
	}

	/**
	 * cancel(true) interrupts only the first load; the refresh thread and More keep running.
	 */
	public void closeAsyncTask() 
	{
		if (zuiXinTask != null && zuiXinTask.getStatus() == AsyncTask.Status.RUNNING) 
		{
			zuiXinTask.cancel(true);
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}

	private class GetZuiXinTask extends AsyncTask<String, Void, Boolean> 
	{
		/**
		 * An empty reply leaves listzuixin as it was, initially empty, so the result is false.
		 */
		protected Boolean doInBackground(String... params) 
		{
			Boolean flag = false;
			String json = new HttpUtils().sendPostMessage(params[0], "UTF-8");
			if (json.length() > 0)
				listzuixin = new JieXi().getlist1(json, Jibenxinxi.class);
			if (listzuixin.size() != 0)
				flag = true;
			return flag;
		}

		protected void onPostExecute(Boolean result) 
		{
			if (!isCancelled()) 
			{
				if (result) 
				{
					// Example: 5 items add the footer; 4 items add none, so More can never be
					// started.
					if(listzuixin.size()>4)
					{
						zuixinlist.addFooterView(moreview);
					}
					// "first" is stored as 2 only after a load that returned items.
					shared.edit().putInt("first", 2).commit();
					relate1.setVisibility(View.GONE);
					zuixinlist.setVisibility(View.VISIBLE);
					listadapter = new ZuiXinList(getActivity(), listzuixin,0);
					zuixinlist.setAdapter(listadapter);
				} 
				else
				{
					bar.setVisibility(View.GONE);
					relate1.setVisibility(View.GONE);
					text1.setVisibility(View.GONE);
					zuixinlist.setVisibility(View.VISIBLE);
					listadapter = new ZuiXinList(getActivity(), null,0);
					zuixinlist.setAdapter(listadapter);
				}
			}
		}
	}

	/**
	 * Created in onCreateView on the UI thread, so handleMessage runs there and may touch the
	 * views.
	 */
	@SuppressLint("HandlerLeak")
	private class RefreshHandler extends Handler 
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case 1:
					// An empty reply keeps the current rows but still completes the refresh.
					if (listzuixin.size() != 0)
						listadapter.refresh(listzuixin);
					zuixinlist.onRefreshComplete();
					flag = false;
					break;
			}
		}
	}
	private class MoreClick implements View.OnClickListener
	{
		public void onClick(View v) 
		{
			text2.setVisibility(View.GONE);
			bar2.setVisibility(View.VISIBLE);
			new More().execute();
		}
	}
	private class More extends AsyncTask<Void, Void, Boolean>
	{

		/**
		 * Continues after the last loaded id and appends each new item in the background; the
		 * returned null is never read.
		 */
		protected Boolean doInBackground(Void... params) 
		{
			String json=new HttpUtils().sendPostMessage(QuanJu.getmore+"&flag2="+listzuixin.get(listzuixin.size()-1).getid(), "UTF-8");
			listzuixin1=new JieXi().getlist1(json, Jibenxinxi.class);
			for(int i=0;i<listzuixin1.size();i++)
			{
				listzuixin.add(listzuixin1.get(i));
			}
			return null;
		}
		protected void onPostExecute(Boolean result) 
		{
			// Refreshing with the grown list shows the old rows followed by the new page.
			listadapter.refresh(listzuixin);
			bar2.setVisibility(View.GONE);
			text2.setVisibility(View.VISIBLE);
		}
	}
	private class ListClick implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> adapter, View arg1, int position,long arg3) 
		{
			
		}
		
	}
}
