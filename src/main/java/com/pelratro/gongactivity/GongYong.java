/*
 * Puts a double-press guard on the back key for activities built on it. The first back press shows
 * a toast. A second press within two seconds stops the background tasks of two other screens,
 * resets the shared QuanJu flags, clears the image cache and finishes. None of this happens unless
 * QuanJu.jiazai is 1.
 */
package com.pelratro.gongactivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.example.gaoshudayinew.LingAnswerActivity;
import com.example.gaoshudayinew.ZuiXinActivity;
import com.pelratro.enity.QuanJu;
import com.pelratro.huancun.ImageLoader;

public class GongYong extends FragmentActivity {
	private ImageLoader imageLoader;
	private ZuiXinActivity zuixin=new ZuiXinActivity();
	private LingAnswerActivity ling=new LingAnswerActivity();
	/**
	 * Time of the last toasted press in milliseconds. Starting at 0 makes the first press always
	 * fall into the toast branch.
	 */
	private long exitTime = 0; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){		

			// Back must be pressed twice within two seconds to exit
			if(QuanJu.jiazai==1){				
				// Example: a toast at t=10000 and a second press at t=11500 gives 1500, so the app
				// exits. A second press at t=12500 gives 2500, which shows the toast again and
				// restarts the window.
				if((System.currentTimeMillis()-exitTime) > 2000){
					Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();                                
					exitTime = System.currentTimeMillis();   
				} else {
					zuixin.closeAsyncTask();
					ling.closeAsyncTask();
					// A fresh loader is built here only so that clearCache can be called on it.
					imageLoader=new ImageLoader(GongYong.this);
					QuanJu.panduan=0;
					QuanJu.jiazai=0;
					imageLoader.clearCache();
					finish();
				}
			}		
			// Any back-down event is consumed, even when jiazai is not 1, so the default back
			// handling never runs.
			return  true;

		}else{
			return false;
		} 
	}
}
