/*
 * Binds a list of Jibenxinxi question records to recycled rows of R.layout.zuixinlist. Each row's
 * name, text, date, reply count, avatar and optional question image are filled through a
 * ViewHolder cached in the view's tag. Images come from the shared ImageLoader, and question image
 * and recording URLs are built by appending query parameters and the record's file name to
 * QuanJu.getzuixinquestion. Each bind attaches fresh click listeners holding the row position;
 * they open HuiDaActivity or ShowPictureActivity, broadcast when not logged in, or start a
 * WangLuoYinPin task that plays the recording. refresh swaps the backing list, and setFlagBusy
 * sets mBusy from outside.
 */
package com.pelratro.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.gaoshudayinew.HuiDaActivity;
import com.example.gaoshudayinew.R;
import com.example.gaoshudayinew.ShowPictureActivity;
import com.pelratro.enity.Jibenxinxi;
import com.pelratro.enity.QuanJu;
import com.pelratro.huancun.ImageLoader;

import java.util.List;

public class ZuiXinList extends BaseAdapter {

    private Context context;
    private List<Jibenxinxi> listzuixin;
    private ImageLoader mImageLoader;
    /**
     * When 1, getView hides the bottom section of every row.
     */
    private int flag;
    private SharedPreferences shared;
    private boolean mBusy = false;
    public ZuiXinList(Context context, List<Jibenxinxi> listzuixin,int flag) {
        this.context = context;
        this.listzuixin = listzuixin;
        mImageLoader = new ImageLoader(context);
        this.flag=flag;
        // Default preferences, read by JieJueClick for its openId login check.
        shared=PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 由外部标记listview是否处于滑动或者滚动状态
     */
    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    public void refresh(List<Jibenxinxi> listzuixin) {
        // Replaces the list reference without copying it; passing null switches the adapter to the
        // single placeholder row.
        this.listzuixin = listzuixin;
        this.notifyDataSetChanged();
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public int getCount() {
        // A null list still reports one row so getView can show the text1 placeholder, while an
        // empty list reports zero rows.
        return listzuixin == null ? 1 : listzuixin.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer, not the record at that position.
        return position;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder=null;
        // Views are inflated and looked up only on first use; recycled views reuse the holder
        // stored in their tag.
        if (convertView==null){
            convertView=LayoutInflater.from(context).inflate(R.layout.zuixinlist,null);
            viewholder=new ViewHolder();
            viewholder.text1=(TextView)convertView.findViewById(R.id.zuixintoubuyincang);
            viewholder.touxiangiamge =(ImageView)convertView.findViewById(R.id.tiwentouxiang);
            viewholder.btnbofang=(Button)convertView.findViewById(R.id.chakanuserluyin);
            viewholder.tiwenrenname=(TextView)convertView.findViewById(R.id.tiwenrenname);
            viewholder.tiwenshijian=(TextView)convertView.findViewById(R.id.tiwendate);
            viewholder.wentiimage=(ImageView)convertView.findViewById(R.id.wentiimage);
            viewholder.wentimiaoshu=(TextView)convertView.findViewById(R.id.wentimiaoshu);
            viewholder.wentibottom=(LinearLayout)convertView.findViewById(R.id.wentibottom);
            viewholder.wentitop=(LinearLayout)convertView.findViewById(R.id.zuixinlinear1);
            viewholder.wentijiejue=(TextView)convertView.findViewById(R.id.wentijiejue);
            viewholder.wentihuifu=(TextView)convertView.findViewById(R.id.wentihuifu);
            viewholder.bar=(ProgressBar)convertView.findViewById(R.id.wentiprogress);
            viewholder.bar1=(ProgressBar)convertView.findViewById(R.id.tiwentouxiangbar);
            convertView.setTag(viewholder);
        }else{
            viewholder=(ViewHolder)convertView.getTag();
        }
        // A null list shows only text1 and hides both row sections. Each visibility is set in both
        // branches because a recycled view may still carry the other state.
        if(listzuixin==null){
            viewholder.text1.setVisibility(View.VISIBLE);
            viewholder.wentibottom.setVisibility(View.GONE);
            viewholder.wentitop.setVisibility(View.GONE);
        }else{
            viewholder.text1.setVisibility(View.GONE);
            viewholder.wentibottom.setVisibility(View.VISIBLE);
            viewholder.wentitop.setVisibility(View.VISIBLE);
            viewholder.tiwenrenname.setText(listzuixin.get(position).getusername());//设置提问者的用户名
            // An empty recording address hides the play button, and any non-empty one shows it.
            if(listzuixin.get(position).getluyinaddress().length()<=0){
                viewholder.btnbofang.setVisibility(View.GONE);//隐藏播放按钮
            }else{
                viewholder.btnbofang.setVisibility(View.VISIBLE);
            }
            // Listeners are replaced on every bind so a recycled row acts on its new position, not
            // the one it was first built for.
            viewholder.btnbofang.setOnClickListener(new BofangClick(position));//设置播放按钮的点击事件
            viewholder.wentimiaoshu.setText(listzuixin.get(position).getneirong());//设置描述
            viewholder.tiwenshijian.setText(listzuixin.get(position).getfabiaoriqi());//设置文章的发表日期
            // This must run after the VISIBLE set above, so with flag 1 the reply and solve
            // section stays hidden on every row.
            if(flag==1){
                viewholder.wentibottom.setVisibility(View.GONE);//flag为1时把底部线性布局隐藏
            }
            viewholder.wentihuifu.setText("回复"+"\ue63e"+":"+listzuixin.get(position).gethuifushu());//设置回复数
            viewholder.wentijiejue.setText("我来解决");
            // The avatar view's tag holds the same address that is passed to DisplayImage next.
            viewholder.touxiangiamge.setTag(listzuixin.get(position).gettouxiang());//设置用户的头像的tag
            if (!mBusy) {
                mImageLoader.DisplayImage(listzuixin.get(position).gettouxiang(),viewholder.touxiangiamge, viewholder.bar1, false);
            } else {
                mImageLoader.DisplayImage(listzuixin.get(position).gettouxiang(), viewholder.touxiangiamge, viewholder.bar1, false);
            }
            // Addresses of length 0 or 1 count as no image. For example, "" or "a" hides the image
            // and its progress bar, while "a.jpg" shows it and starts loading.
            if (listzuixin.get(position).getimageaddress().length() > 1) {
                viewholder.wentiimage.setVisibility(View.VISIBLE);
                viewholder.wentiimage.setTag(QuanJu.getzuixinquestion + "?flag=1&flag1=image&filename=" + listzuixin.get(position).getimageaddress());
                if (!mBusy) {
                    mImageLoader.DisplayImage(QuanJu.getzuixinquestion + "?flag=1&flag1=image&filename=" + listzuixin.get(position).getimageaddress(),viewholder.wentiimage, viewholder.bar, false);
                }else {
                    mImageLoader.DisplayImage(QuanJu.getzuixinquestion + "?flag=1&flag1=image&filename=" + listzuixin.get(position).getimageaddress(),viewholder.wentiimage, viewholder.bar, false);
                }
            } else {
                viewholder.bar.setVisibility(View.GONE);
                viewholder.wentiimage.setVisibility(View.GONE);
            }
            viewholder.wentijiejue.setOnClickListener(new JieJueClick(position));
            viewholder.wentihuifu.setOnClickListener(new ChaKanHuifuClick(position));
            viewholder.wentiimage.setOnClickListener(new Click(position));
        }
        return convertView;
    }
      private class BofangClick implements View.OnClickListener{
          private int position;
          public BofangClick(int position){
              this.position=position;
          }
          @Override
          public void onClick(View v) {
              // The recording URL uses flag1=luyin with the row's recording address. listzuixin is
              // read at click time, so after a refresh this plays the new list's record at that
              // position.
              new WangLuoYinPin().execute(QuanJu.getzuixinquestion + "?flag=1&flag1=luyin&filename=" + listzuixin.get(position).getluyinaddress());
          }
      }
    private class JieJueClick implements View.OnClickListener{
        private int position;
        public JieJueClick(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            // A non-empty openId preference counts as logged in. Otherwise an intent with action
            // QuanJu.Broadcoast is broadcast instead of opening an activity.
            if(shared.getString("openId","").length()>0){//证明已经登录了
                intent.setClass(context,HuiDaActivity.class);
                intent.putExtra("huifu",1);
                intent.putExtra("tiwenzhe",listzuixin.get(position).getusername());//提问者
                intent.putExtra("neirong",listzuixin.get(position).getneirong());//提问内容
                intent.putExtra("image",listzuixin.get(position).getimageaddress());//问题的图片
                // The cast on the next call requires the adapter's context to be an Activity,
                // otherwise it throws ClassCastException.
                intent.putExtra("id",listzuixin.get(position).getid());
                ((Activity)context).startActivityForResult(intent,0);

            }else{//没有登录
                intent.setAction(QuanJu.Broadcoast);
                context.sendBroadcast(intent);//发送广播
            }
        }
    }
    private class ChaKanHuifuClick implements View.OnClickListener{
        private int position;
        public ChaKanHuifuClick(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.setClass(context,HuiDaActivity.class);
            // huifu is 2 here versus 1 from JieJueClick, and only the asker and the question id
            // are passed.
            intent.putExtra("huifu",2);
            intent.putExtra("tiwenzhe",listzuixin.get(position).getusername());//提问者
            intent.putExtra("id",listzuixin.get(position).getid());//问题id
            context.startActivity(intent);
        }
    }
    private class Click implements View.OnClickListener{
        private int position;
        public Click(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.putExtra("file",2);
            // Same URL the row used to display the image, so the viewer loads the picture the row
            // showed.
            intent.putExtra("path", QuanJu.getzuixinquestion + "?flag=1&flag1=image&filename=" + listzuixin.get(position).getimageaddress());
            intent.setClass(context,ShowPictureActivity.class);
            context.startActivity(intent);
        }
    }
    public class ViewHolder{
        private LinearLayout wentitop;
        private LinearLayout wentibottom;
        private TextView wentijiejue;
        private TextView wentimiaoshu;
        private TextView wentihuifu;
        private TextView tiwenshijian;
        private TextView tiwenrenname;
        private ImageView wentiimage;
        private ImageView touxiangiamge;
        private TextView text1;
        private Button btnbofang;
        private ProgressBar bar;
        private ProgressBar bar1;
    }
    /**
     * Shared by all play clicks; each click overwrites uri and releases the previous media.
     */
    private MediaPlayer media;
    private Uri uri=null;
    private class WangLuoYinPin extends AsyncTask<String,Void,Boolean>{
        @Override
        protected Boolean doInBackground(String... params) {
            // Only parses the address, with no network access on the background thread; true is
            // returned when parsing gives a non-null Uri.
            uri=Uri.parse(params[0]);
            if (uri!=null){
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread, where prepare blocks until the source is ready. Any failure
            // is printed, and the unstarted player stays in media until the next tap releases it.
            if (aBoolean){
                if (media!=null) media.release();// stops the recording still playing from the previous tap
                media=new MediaPlayer();
                try {
                    media.setDataSource(context,uri);
                    media.prepare();
                    media.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
