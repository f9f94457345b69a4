/*
 * Shows every chapter returned by ZhangJieService in a ListView through the KeChengList adapter,
 * and a back button closes the screen. The list is read synchronously in onCreate before the
 * adapter is built, so the adapter receives the service's list rather than the initial empty one.
 */
package com.example.gaoshudayinew;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pelratro.enity.ZhangJie;
import com.pelratro.listadapter.KeChengList;
import com.pelratro.service.ZhangJieService;

import java.util.ArrayList;
import java.util.List;

public class AllKeChengListActivity extends Activity{
	private Button btnback;
	private ListView listkecheng;
	/**
	 * Replaced in onCreate by the service's list before any adapter sees it, so the initial empty
	 * list is never displayed.
	 */
	private List<ZhangJie> zhangjielist = new ArrayList<ZhangJie>();
	private KeChengList kechengadapet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_ke_cheng_list);
		btnback = (Button) findViewById(R.id.kechengfanhui);
		listkecheng = (ListView) findViewById(R.id.quanbukechenglist);
		zhangjielist = new ZhangJieService().getzhangjielist();
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AllKeChengListActivity.this.finish();
			}
		});
		kechengadapet = new KeChengList(AllKeChengListActivity.this, zhangjielist);
		listkecheng.setAdapter(kechengadapet);
	}
}
