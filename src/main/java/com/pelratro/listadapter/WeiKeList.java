/*
 * Lists videos, each with a title, a thumbnail and a fixed source line. Thumbnails load through
 * ImageLoader from QuanJu.getshipinimage followed by the video's image address. A null list
 * instead yields one row that shows only a no-video message. refresh only notifies the list view,
 * so changes must be made to the list object that was given to the constructor.
 */
package com.pelratro.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.gaoshudayinew.R;
import com.pelratro.enity.QuanJu;
import com.pelratro.enity.Shipin;
import com.pelratro.huancun.ImageLoader;

import java.util.List;

public class WeiKeList extends BaseAdapter {
	private Context context;
	private List<Shipin> listweike;
	private ImageLoader mImageLoader;
	public WeiKeList(Context context,List<Shipin> listweike){
		this.context=context;
		this.listweike=listweike;
		mImageLoader=new ImageLoader(context);
	}
	/**
	 * No new list can be passed in; this only redraws rows from the list held since construction.
	 */
	public void refresh(){
		notifyDataSetChanged();
	}

	// with no videos a single placeholder row is shown
	@Override
	public int getCount() {
		// Only null gives the placeholder row; an empty but non-null list gives zero rows.
		return listweike==null?1:listweike.size();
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
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.weikelist, null);
			viewHolder=new ViewHolder();
			viewHolder.text=(TextView) convertView.findViewById(R.id.weikeyincang);
			viewHolder.bar=(ProgressBar) convertView.findViewById(R.id.weikebar);
			viewHolder.weikeimage=(ImageView) convertView.findViewById(R.id.weikeimage);
			viewHolder.weikebiaoti=(TextView) convertView.findViewById(R.id.weikebiaoti);
			viewHolder.weikelaiyuan=(TextView) convertView.findViewById(R.id.weikelaiyuan);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Every view's visibility is set in both branches, because a recycled row may come from
		// the other state.
		if(listweike==null){
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.text.setText("对不起，暂无视频");
			viewHolder.bar.setVisibility(View.GONE);
			viewHolder.weikeimage.setVisibility(View.GONE);
			viewHolder.weikebiaoti.setVisibility(View.GONE);
			viewHolder.weikelaiyuan.setVisibility(View.GONE);
		}else{
			viewHolder.text.setVisibility(View.GONE);
			// The spinner is hidden here too; any change to it after this point is left to
			// DisplayImage.
			viewHolder.bar.setVisibility(View.GONE);
			viewHolder.weikeimage.setVisibility(View.VISIBLE);
			viewHolder.weikebiaoti.setVisibility(View.VISIBLE);
			viewHolder.weikelaiyuan.setVisibility(View.VISIBLE);
			viewHolder.weikebiaoti.setText(listweike.get(position).getname());
			// The view's tag holds the same thumbnail URL that DisplayImage receives on the next
			// line.
			viewHolder.weikeimage.setTag(QuanJu.getshipinimage + listweike.get(position).getimageaddress());
			mImageLoader.DisplayImage(QuanJu.getshipinimage + listweike.get(position).getimageaddress(), viewHolder.weikeimage, viewHolder.bar, false);
			// Every row shows this same fixed source text, whatever the video.
			viewHolder.weikelaiyuan.setText("来自吉林大学的高等数学课程");		 
		}	
		return convertView;
	}
	
	public class ViewHolder{
		private TextView text,weikebiaoti,weikelaiyuan;
		private ProgressBar bar;
		private ImageView weikeimage;
	}
}
