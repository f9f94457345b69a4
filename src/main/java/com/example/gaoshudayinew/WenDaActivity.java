/*
 * Hosts a two-page ViewPager showing the ZuiXinActivity and LingAnswerActivity fragments, with two
 * text tabs above it and an ask button. Tab clicks and page swipes both go through select, which
 * colours the chosen tab green and the other black and sets the pager's page, so the highlight
 * follows the visible page either way. The ask button rereads "userflag" from the default
 * SharedPreferences into QuanJu.userflag on every tap, then either broadcasts QuanJu.Broadcoast
 * when it is 0 or opens TiWenActivity.
 */
package com.example.gaoshudayinew;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelratro.enity.QuanJu;
import com.pelratro.gongactivity.GongYong;

public class WenDaActivity extends GongYong {
	private TextView textzuixinquestion;
	private TextView textlinghuida;
	private ViewPager wendapager;
	private MyAdapter adapter1;
	private Button btntiwen;
	private SharedPreferences shared;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wen_da);
		textzuixinquestion=(TextView)findViewById(R.id.textzuixinwenti);
		textlinghuida=(TextView)findViewById(R.id.textlinghuida);
		wendapager=(ViewPager)findViewById(R.id.wendaviewpager);
		btntiwen=(Button)findViewById(R.id.btntiwen);
		shared=PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		adapter1=new MyAdapter(getSupportFragmentManager());
		wendapager.setAdapter(adapter1);
		wendapager.setOnPageChangeListener(new PageChange());
		// The pager starts on page 0, so its tab is highlighted here directly instead of through
		// select.
		textzuixinquestion.setTextColor(Color.rgb(55, 176, 89));
		textzuixinquestion.setOnClickListener(new TextClick(0));
		textlinghuida.setOnClickListener(new TextClick(1));
		btntiwen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// not logged in: broadcast a login request instead of opening the question screen
				QuanJu.userflag=shared.getInt("userflag", 0);
				// A missing "userflag" preference reads as 0 and is treated as not logged in.
				if(QuanJu.userflag==0)
				{
					Intent intent=new Intent();
					intent.setAction(QuanJu.Broadcoast);
					sendBroadcast(intent);
				}
				else
				{
					Intent intent=new Intent();
					intent.setClass(getApplicationContext(), TiWenActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	/**
	 * Position 0 highlights the first tab; any other value highlights the second.
	 */
	private void select(int position)
	{
		if(position==0)
		{
			textzuixinquestion.setTextColor(Color.rgb(55, 176, 89));
			textlinghuida.setTextColor(Color.BLACK);
		}
		else
		{
			textlinghuida.setTextColor(Color.rgb(55, 176, 89));
			textzuixinquestion.setTextColor(Color.BLACK);
		}
		// When reached from onPageSelected the pager is already on this page; after a tab click
		// this call is what moves it.
		wendapager.setCurrentItem(position);
	}
	private class TextClick implements View.OnClickListener
	{
		/**
		 * Page index this tab selects, fixed at construction: 0 or 1.
		 */
		private int position;
		public TextClick(int position)
		{
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			select(position);
		}
		
	}
	private class PageChange implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Swipes route through select so the tab colours match the page that became current.
			select(position);
		}

		
	}
	private class MyAdapter extends FragmentPagerAdapter
	{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 yields the second fragment; getCount limits positions to 0
			// and 1, and a new fragment instance is created on each call.
			if(position==0)
				return new ZuiXinActivity();
			else
				return new LingAnswerActivity();
		}

		@Override
		public int getCount() {
			return 2;
		}
		
	}
}
