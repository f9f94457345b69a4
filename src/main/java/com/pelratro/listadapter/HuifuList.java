/*
 * Fills a list of replies. Each row shows the replier's name, text, date and avatar, plus an
 * attached image and a play button when the reply has them. Images come through a shared
 * ImageLoader. Tapping the image opens ShowPictureActivity with the image URL. Tapping play runs
 * an AsyncTask that builds the recording's Uri and then plays it through one MediaPlayer shared by
 * every row.
 */
package com.pelratro.listadapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.gaoshudayinew.R;
import com.example.gaoshudayinew.ShowPictureActivity;
import com.pelratro.enity.Huifu;
import com.pelratro.enity.QuanJu;
import com.pelratro.huancun.ImageLoader;

import java.util.List;

public class HuifuList extends BaseAdapter {
	private Context context;
	private List<Huifu> listzuixin;
	private ImageLoader mImageLoader;
	/**
	 * Set once per adapter; a value of 1 hides each row's bottom bar.
	 */
	private int flag;
	/**
	 * Set from outside through setFlagBusy and read in getView before each image load.
	 */
	private boolean mBusy=false;
	/**
	 * Only one player exists at a time; each play tap releases the previous player before creating
	 * a new one.
	 */
	private MediaPlayer media;
	/**
	 * Written in doInBackground and read in onPostExecute of the same task.
	 */
	private Uri uri=null;
	public void setFlagBusy(boolean busy)
	{
		mBusy=busy;
	}
	public HuifuList(Context context, List<Huifu> listzuixin,int flag) {
		this.context = context;
		this.listzuixin = listzuixin;
		mImageLoader = new ImageLoader(context);
		this.flag=flag;
	}
	public void refresh(List<Huifu> listzuixin) {
		this.listzuixin = listzuixin;
		notifyDataSetChanged();
	}
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	
	@Override
	public int getCount() {
		return listzuixin.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Huifu, so callers must index listzuixin themselves.
		return position;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows keep their ViewHolder in the view tag, so the findViewById lookups only
		// run when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zuixinlist, null);
			viewHolder = new ViewHolder();
			viewHolder.touxiangiamge = (ImageView) convertView
					.findViewById(R.id.tiwentouxiang);
			viewHolder.btnbofang = (Button) convertView
					.findViewById(R.id.chakanuserluyin);
			viewHolder.tiwenrenname = (TextView) convertView
					.findViewById(R.id.tiwenrenname);
			viewHolder.tiwenshijian = (TextView) convertView
					.findViewById(R.id.tiwendate);
			viewHolder.wentiimage = (ImageView) convertView
					.findViewById(R.id.wentiimage);
			viewHolder.wentimiaoshu = (TextView)convertView
					.findViewById(R.id.wentimiaoshu);
			viewHolder.wentibottom=(LinearLayout) convertView
					.findViewById(R.id.wentibottom);
			viewHolder.wentijiejue = (TextView) convertView
					.findViewById(R.id.wentijiejue);
			viewHolder.wentihuifu = (TextView) convertView
					.findViewById(R.id.wentihuifu);
			viewHolder.bar = (ProgressBar) convertView
					.findViewById(R.id.wentiprogress);
			viewHolder.bar1 = (ProgressBar) convertView
					.findViewById(R.id.tiwentouxiangbar);
		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tiwenrenname.setText(listzuixin.get(position).gethuifuzhe());
		viewHolder.wentimiaoshu.setText(listzuixin.get(position).gethuifuneirong());
		viewHolder.tiwenshijian.setText(listzuixin.get(position).gethuifuriqi());
		// Because flag never changes for an adapter, hidden bottom bars never need to be shown
		// again on recycled rows.
		if(flag==1){
			viewHolder.wentibottom.setVisibility(View.GONE);
		}
		// A recording name of length 0 means there is nothing to play. The else branch is needed
		// because a recycled row may have had its button hidden.
		if(listzuixin.get(position).gethuifuluyin().length()<=0){
			viewHolder.btnbofang.setVisibility(View.GONE);
		} else {
			viewHolder.btnbofang.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every bind so that a recycled button plays this row's
		// recording, not the one it showed before.
		viewHolder.btnbofang.setOnClickListener(new BofangClick(position));
		// The tag holds the same avatar URL that is passed to DisplayImage.
		viewHolder.touxiangiamge.setTag(listzuixin.get(position)
				.gethuifuzhetouxiang());
		if (!mBusy) {
			mImageLoader
					.DisplayImage(
							listzuixin.get(position).gethuifuzhetouxiang(),
							viewHolder.touxiangiamge, viewHolder.bar1, false);
		}
		else{
			mImageLoader.DisplayImage(listzuixin.get(position).gethuifuzhetouxiang(),viewHolder.touxiangiamge,viewHolder.bar1,
					false);	
		}
		viewHolder.wentihuifu.setText("\u9365\u70b2\ue63e:");
		viewHolder.wentijiejue.setText("\u93b4\u621e\u6f75\u7459\uff45\u5585");
		// Only names longer than one character count as an attached image, so an empty or
		// one-character name hides the image.
		if (listzuixin.get(position).gethuifuzheimage().length() > 1) {
			viewHolder.wentiimage.setVisibility(View.VISIBLE);
			// Example: with the name a.jpg, the URL is getzuixinquestion followed by
			// ?flag=2&flag1=image&filename=a.jpg. Click builds the same URL again.
			viewHolder.wentiimage
					.setTag(QuanJu.getzuixinquestion
							+ "?flag=2&flag1=image&filename="
							+ listzuixin.get(position).gethuifuzheimage());
			if (!mBusy) {
				mImageLoader
						.DisplayImage(
								QuanJu.getzuixinquestion
										+ "?flag=2&flag1=image&filename="
										+ listzuixin.get(position)
												.gethuifuzheimage(),
								viewHolder.wentiimage, viewHolder.bar, false);
			}
			else{
				mImageLoader
				.DisplayImage(QuanJu.getzuixinquestion+ "?flag=2&flag1=image&filename="+ listzuixin.get(position).gethuifuzheimage(),
						viewHolder.wentiimage, viewHolder.bar, false);	
			}
		} else {
			// Both views are hidden explicitly because a recycled row may still show the previous
			// reply's image and spinner.
			viewHolder.bar.setVisibility(View.GONE);
			viewHolder.wentiimage.setVisibility(View.GONE);
		}
		viewHolder.wentiimage.setOnClickListener(new Click(position));
		return convertView;
	}

	public class ViewHolder {
		private ImageView touxiangiamge;
		private TextView tiwenrenname, tiwenshijian, wentijiejue, wentihuifu,
				wentimiaoshu;
		private ImageView wentiimage;
		private ProgressBar bar,bar1;
		private LinearLayout wentibottom;
		private Button btnbofang;
	}
	/**
	 * Captures the row position at bind time and reads the list when clicked. After refresh, the
	 * position indexes the new list.
	 */
	private class Click implements View.OnClickListener {
		private int position;

		public Click(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("file", 2);
			intent.putExtra("path", QuanJu.getzuixinquestion
					+ "?flag=2&flag1=image&filename="
					+ listzuixin.get(position)
							.gethuifuzheimage());
			intent.setClass(context, ShowPictureActivity.class);
			context.startActivity(intent);
		}
	}
	private class BofangClick implements View.OnClickListener{
		private int position;
		public BofangClick(int position) {
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			// Same base URL as the image, but flag1=luyin selects the recording file.
			new WangLuoYinPin().execute(QuanJu.getzuixinquestion
					+ "?flag=2&flag1=luyin&filename="
					+ listzuixin.get(position)
							.gethuifuluyin());
			
		}		
	}
	/**
	 * doInBackground only parses the URL into a Uri. Loading and playback happen in onPostExecute
	 * on the main thread.
	 */
	private class WangLuoYinPin extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			uri=Uri.parse(params[0]);
			if (uri!=null) {
				return true;
			} else {
				return false;
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
					// The recording still playing from the previous tap stops.
					if (media != null) media.release();
					media = new MediaPlayer();
					try {
						media.setDataSource(context, uri);
						// prepare is the synchronous call, so start runs only once the data source
						// is ready.
						media.prepare();
						media.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	}
}
