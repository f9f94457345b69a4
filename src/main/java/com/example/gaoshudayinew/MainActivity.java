/*
 * Hosts three bottom tabs, each launching its own activity through an Intent, and keeps their
 * icons and label colours in step with the selected tab. On first start it copies the bundled
 * course database from a raw resource into the app's data folder. It then loads the saved user
 * flag into QuanJu and registers a receiver that jumps to the third tab. The str, picture1,
 * picture2, text and image arrays run in parallel, so tab i uses entry i of each. initTabs fills
 * text and image and Update reads them, so Update must run after initTabs.
 */
package com.example.gaoshudayinew;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelratro.enity.QuanJu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 主活动界面，用于显示选项卡；接收到广播时切换到“我的”选项卡。
 */
public class MainActivity extends TabActivity {
	private TextView[] text = new TextView[3];//用于保存初始化选项卡上面的textview
	private ImageView[] image = new ImageView[3];//用于保存初始化选项卡上面的imageview
	private int[] str = new int[]{R.string.wenda,R.string.weike,R.string.wode};//选项卡显示文字的id
	private int[] picture1 = new int[]{R.drawable.wenda , R.drawable.weike ,  R.drawable.wode};//选项卡显示的未选中图片
	private int[] picture2 = new int[]{R.drawable.wenda1 , R.drawable.weike1 ,  R.drawable.wode1};//选项卡显示的选中图片
	private TabHost  tabhost ;//选项卡控件  
	public WoDeReceiver receiver;
	/**
	 * Label of the third tab. It is also that tab's tag, so the receiver can select the tab by it.
	 */
	private String wode; //我的string 
	private SharedPreferences shared;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 课程数据库不存在时，从R.raw.gaoshudayi复制到GaoShuAccess打开的位置
		File db = new File("data/data/com.example.gaoshudayinew/database/gaoshudayi.db");
		// The copy runs only when the file is absent, so an existing database is never overwritten
		// by the bundled one.
		if (!db.exists()) {
			db.getParentFile().mkdirs();
			try (InputStream in = getResources().openRawResource(R.raw.gaoshudayi);
					OutputStream out = new FileOutputStream(db)) {
				byte[] buffer = new byte[4096];
				// Copies in 4096-byte chunks and stops once read returns a count of zero or less.
				for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to 0 when no value has been saved.
		QuanJu.userflag = shared.getInt("userflag", 0);
		wode = this.getString(str[2]);
		//1.注册receiver广播
		registerBroadcastReceiver();
		// Must be fetched before initTabs, which adds the tabs to it.
		tabhost = getTabHost();
		
	   initTabs();
	}
	
    /**
     * 初始化底部选项卡
     */
	public void initTabs(){
		//2.初始化选项卡  遍历得到view控件，初始化控件，并且创建tabspec并设置tab的intent
		View[] view = new View[3];
		Intent[] intent = new Intent[]{ new Intent(this,WenDaActivity.class),new Intent(this,WeiKeActivity.class),
				                      new Intent(this,WoDeActivity.class) };
		for(int i = 0;i<view.length;i++){
			view[i] = LayoutInflater.from(this).inflate(R.layout.zidingyitab, null);
			text[i] = (TextView) view[i].findViewById(R.id.tab_bottom_text);
			text[i].setText(str[i]);//初始化tab的text
			image[i] = (ImageView) view[i].findViewById(R.id.tab_bottom_image);
			image[i].setImageResource(picture1[i]);//初始化tab的image
			// The tab's tag is its label string, and setCurrentTabByTag in this class relies on
			// that.
			tabhost.addTab(tabhost.newTabSpec(this.getString(str[i])).setIndicator(view[i])
					      .setContent(intent[i]));//添加tab
		}
		// Starts on the first tab and paints the indicators once, because the change listener is
		// attached only afterwards.
		tabhost.setCurrentTabByTag(this.getString(str[0]));
		Update(tabhost);
		//3.设置选项卡切换监听器
		tabhost.setOnTabChangedListener(new tabchang());
	}
	
	/**
	 * 当tab改变的时候，通过这个方法改变tab的图片，文字颜色
	 */
	public void Update(TabHost tabHost) {
		// Example: with tab 1 current, index 1 gets picture2[1] and green text (55,176,89), while
		// indexes 0 and 2 get picture1 and gray text.
		for(int i = 0;i<tabhost.getTabWidget().getChildCount();i++){
			if(tabHost.getCurrentTab() == i){
				image[i].setImageResource(picture2[i]);
				text[i].setTextColor(Color.rgb(55, 176, 89));
			}else {
				text[i].setTextColor(Color.GRAY);
				image[i].setImageResource(picture1[i]);
			}
		}
		
	}
	
	/**
	 * 注册广播接口，用于获取广播内容
	 */
	private void registerBroadcastReceiver() {
        // 定义广播所接受的类型
        receiver = new WoDeReceiver();
        IntentFilter intentFilter = new IntentFilter(QuanJu.Broadcoast);
        registerReceiver(receiver, intentFilter);
	}
	/**
	 * 反注册广播接口
	 */
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver stays active for the activity's
		// whole life.
		unregisterReceiver(receiver);//反注册receiver
		super.onDestroy();
	}
	
	
	
	public class WoDeReceiver extends BroadcastReceiver {

	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        System.out.println(wode);
	        // Intents with any other action are ignored.
	        if(QuanJu.Broadcoast.equals(action)){
	        	tabhost.setCurrentTabByTag(wode);//当接收到广播的时候直接跳转到我的选项卡上面
	        	Update(tabhost);
	        }
	        
	    }
	}
	
	//4.选项卡切换监听器
	class tabchang implements TabHost.OnTabChangeListener {
		public void onTabChanged(String tabId) {
			tabhost.setCurrentTabByTag(tabId);//切换到选中的选项卡
			Update(tabhost);
		}
	}
}
