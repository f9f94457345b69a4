/*
 * A Fragment fetches a list of Jibenxinxi records over HTTP, parses the JSON with JieXi and shows
 * it in a MyListView through a ZuiXinList adapter. The initial getzuixin task creates the adapter,
 * while the pull-to-refresh task and the More footer task only call refresh on it, so both rely on
 * the first load having finished. All three tasks write the shared listzuixin field on background
 * threads and read it on the UI thread. The paging requests take their key from the last element
 * of that list.
 */
package com.example.gaoshudayinew;

import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Loads the list from QuanJu.getling. Pull-to-refresh requests QuanJu.getlingxiala and the footer
 * loads more from QuanJu.getlingmore, both keyed on the id of the last item held.
 */
public class LingAnswerActivity extends Fragment {
	private MyListView linghuilist;
	private ZuiXinList listadapter;
	private View view;
	private ProgressBar bar;
	private RelativeLayout relate1;
	private TextView text1;
	private getzuixin getzui;
	/**
	 * Current list behind the adapter: the first load and pull-to-refresh replace it, and More
	 * appends to it.
	 */
	private List<Jibenxinxi> listzuixin = new ArrayList<Jibenxinxi>();
	/**
	 * Holds only the latest page fetched by More until it is appended to listzuixin.
	 */
	private List<Jibenxinxi> listzuixin1 = new ArrayList<Jibenxinxi>();
	/**
	 * Footer row inflated without a parent. It is attached only when the first load brings more
	 * than four items, and it is detached when a refresh returns nothing.
	 */
	private View moreview;
	private TextView text2;
	private ProgressBar bar2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_zui_xin, container, false);
		moreview = inflater.inflate(R.layout.moreview, null);
		text2 = (TextView) moreview.findViewById(R.id.more);
		bar2 = (ProgressBar) moreview.findViewById(R.id.morebar);
		moreview.setOnClickListener(new MoreClick());
		linghuilist = (MyListView) view.findViewById(R.id.zuixinlist);
		bar = (ProgressBar) view.findViewById(R.id.zuxinwentiprogressbar);
		relate1 = (RelativeLayout) view.findViewById(R.id.zuixinwenirelat1);
		text1 = (TextView) view.findViewById(R.id.zuixinwentitext);
		linghuilist.init(getActivity(),1);
		linghuilist.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// Keeps the background thread waiting one second before the request,
							// so the refresh header stays visible at least that long.
							Thread.sleep(1000);
							 // flag2 is the id of the last item, or 0 (every such question) for an
							 // empty list.
							 String liststr2 = new HttpUtils().sendPostMessage(QuanJu.getlingxiala+
								                "&flag2="+(listzuixin.size()==0?0:listzuixin.get(listzuixin.size()-1).getid()), "UTF-8");
							// Replaces the list outright. The refreshed result is not merged with
							// the items already held.
							listzuixin = new JieXi().getlist1(liststr2,Jibenxinxi.class);//json字符串转换成相应的list对象
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						// An empty result hands null to the adapter instead of an empty list,
						// and drops the footer, which pages on from the last item held.
						if(listzuixin.size()!=0){
							listadapter.refresh(listzuixin);
						}else {
							listadapter.refresh(null);
							linghuilist.removeFooterView(moreview);
						}
						linghuilist.onRefreshComplete();
					}
				}.execute(null,null,null);
			}
		});
		getzui = new getzuixin();
		// Started after the listeners are set. Its onPostExecute is the only place the adapter is
		// created.
		getzui.execute(QuanJu.getling);
		linghuilist.setOnItemClickListener(new ListClick());
		return view;
	}
	
	/**
	 * Cancels only the initial load task, and only while it is running. The refresh and More tasks
	 * are not tracked.
	 */
	public void closeAsyncTask(){
		 if(getzui!=null && getzui.getStatus() == AsyncTask.Status.RUNNING){
			 getzui.cancel(true);
		 }
	 }
	
	/**
	 * Initial load: it posts to the URL in params[0], parses a non-empty reply, and returns true
	 * only if at least one item arrived.
	 */
	private class getzuixin extends AsyncTask<String, Void, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean flag = false;
			String liststr = new HttpUtils().sendPostMessage(params[0], "UTF-8");
			// An empty reply skips parsing, so listzuixin keeps its initial empty list and the
			// task returns false.
			if(liststr.length()>0){
				listzuixin = new JieXi().getlist1(liststr,Jibenxinxi.class);//json字符串转换成相应的list对象
			}
			
			if(listzuixin.size()!=0){
				flag = true;
			}
			return flag;
		}
		
		@Override
		protected void onPostExecute(Boolean flag) {
			if(isCancelled()){
				
			}else {
				if(flag){
					// The footer is shown only past four items. A first page of 5 adds it, while 4
					// or fewer leave it off.
					if(listzuixin.size()>4){
						linghuilist.addFooterView(moreview);
					}
					relate1.setVisibility(View.GONE);
					linghuilist.setVisibility(View.VISIBLE);
					listadapter = new ZuiXinList(getActivity(), listzuixin, 0);
					linghuilist.setAdapter(listadapter);
				}else {
					// No data: the progress bar, the placeholder layout and its text are hidden,
					// and the list is shown with a null-backed adapter.
					bar.setVisibility(View.GONE);
					relate1.setVisibility(View.GONE);
					text1.setVisibility(View.GONE);
					linghuilist.setVisibility(View.VISIBLE);
					listadapter = new ZuiXinList(getActivity(), null, 0);
					linghuilist.setAdapter(listadapter);
				}
				// Set to 1 after either outcome of the first load.
				QuanJu.jiazai =1;
			}
			
		}
	}
	
	private class ListClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}
		
	}
	
	private class MoreClick implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Swaps the footer's label for its progress bar until More finishes, and onPostExecute
			// swaps them back.
			text2.setVisibility(View.GONE);
			bar2.setVisibility(View.VISIBLE);
			new More().execute();
		}
		
	}
	
	private class More extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			 // The id of the last item held is the paging key. For example, if that item's id is
			 // 120, the request carries &flag2=120.
			 String liststr2 = new HttpUtils().sendPostMessage(QuanJu.getlingmore+
		                "&flag2="+listzuixin.get(listzuixin.size()-1).getid(), "UTF-8");
			listzuixin1 = new JieXi().getlist1(liststr2,Jibenxinxi.class);//json字符串转换成相应的list对象
			// Appends the new page to the shared list in order, so the next More click keys on the
			// last item of this page.
			for(int i = 0;i<listzuixin1.size();i++){
				listzuixin.add(listzuixin1.get(i));
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The Boolean result is null and not read. The adapter is refreshed with the whole
			// appended list.
			listadapter.refresh(listzuixin);
			bar2.setVisibility(View.GONE);
			text2.setVisibility(View.VISIBLE);
		}
		
	}
}
