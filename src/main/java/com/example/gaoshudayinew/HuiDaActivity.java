/*
 * Runs the screen where a user answers a question or, when the intent's huifu extra is 2, only
 * views the replies fetched for the question id. In answer mode the user can attach a photo, taken
 * with the camera or picked from the gallery, and a voice clip recorded as 16-bit mono PCM at 8000
 * Hz and converted to MP3; the shangchuan task uploads those files, then posts the answer as JSON.
 * Fields such as paizhao, zhaopian, tiwenyuyinmp3, flag and flag1 are state shared by the click
 * handlers, the activity-result callback, onPause and the tasks, and a non-null path means an
 * attachment exists. Recording runs two worker threads, one writing samples and one sending
 * per-second ticks to mHandler; the stop button ends both before converting the file. Leaving by
 * the back key or 返回, and a successful send, delete the recorded MP3 and any camera shot.
 */
package com.example.gaoshudayinew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pocketdigi.utils.FLameUtils;
import com.pelratro.enity.Huifu;
import com.pelratro.enity.QuanJu;
import com.pelratro.huancun.ImageLoader;
import com.pelratro.jiexi.JieXi;
import com.pelratro.listadapter.HuifuList;
import com.pelratro.webservice.FormFile;
import com.pelratro.webservice.HttpUtils;
import com.pelratro.webservice.SocketHttpRequester;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuiDaActivity extends Activity
{
	private Button btnluyin;
	private Button btnzhaopian;
	private Button btnxiangce;
	private Button btnpaizhao;
	private Button btnback;
	private Button btntiwen;
	private Button btnchonglu;
	private Button btnbofang;
	private ImageView wentiimage;
	private TextView wentineirong;
	private ProgressBar bar1;
	private ProgressBar bar2;
	private TextView textjiazai;
	private TextView tiwenluyinshitime;
	private EditText tiwenedit;
	private ListView list1;
	private SharedPreferences shared;
	private LinearLayout linearshowpicture;
	private LinearLayout linearluyinshow;
	private LinearLayout zhaopianlinear;
	private LinearLayout wentibottom;
	private LinearLayout linearquestionshow;
	/**
	 * Mode from the intent: 2 switches to the reply list fetched by getHuifu; any other value
	 * shows the question with the answer inputs.
	 */
	private int huifu;
	/**
	 * True while the picker row zhaopianlinear is shown; show() toggles it only while no photo is
	 * attached.
	 */
	private boolean flag=false;
	/**
	 * Keeps the one-second timer thread looping; cleared by the stop button and by onPause.
	 */
	private boolean xianchengflag=false;
	/**
	 * Tracks whether the attached-photo strip is visible, so show() can toggle it.
	 */
	private boolean zhaopianshow=false;
	/**
	 * Tracks whether the recording strip is visible, so luyin() can toggle it.
	 */
	private boolean luyinshow=false;
	private int id;
	/**
	 * First the camera folder, then the full path of the attached photo; null means no photo,
	 * which is what shangchuan checks before uploading.
	 */
	private String paizhao;
	private int zhaopian=0;// 1 while paizhao is a picture from the gallery
	/**
	 * Duration text of the last finished recording, copied from the dialog's timer label.
	 */
	private String time;
	/**
	 * Paths of the raw PCM and MP3 files; tiwenyuyinmp3 is set as soon as recording starts, so a
	 * non-null value makes luyin() show the strip instead of the recorder dialog.
	 */
	private String tiwenyuyinraw;
	private String tiwenyuyinmp3;
	private AlertDialog dialog;
	private AlertDialog.Builder builder;
	private Button btnluyindstart;
	private Button btnluyinguanbi;
	private TextView luyintime;
	private TextView toptittle;
	private HuifuList huifulist;
	private getHuifu gethui;
	/**
	 * Replaced on the getHuifu worker thread and handed to the adapter in onPostExecute.
	 */
	private List<Huifu>listhuifu=new ArrayList<Huifu>();
	private mHandler mhandler;
	private ProgressDialog statusDialog;
	public static final int CAMERA_RESULT = 8886;
	/**
	 * Server file name of the question image, appended to the download URL; an empty value means
	 * the question has no picture.
	 */
	private String imageaddress;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initviews must run first: it sets the layout and binds every view the listeners below
		// use, and in reply mode it already starts the fetch.
		initviews();
		mediaPlayer=new MediaPlayer();
		shared=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mhandler=new mHandler();
		// One spinner dialog, reused for the sending message and its result; it is not cancelable,
		// so the user waits for shangchuan.
		statusDialog=new ProgressDialog(this);
        statusDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        statusDialog.setTitle(R.string.app_name);
        statusDialog.setCancelable(false);
        
        btnback.setOnClickListener(new Click());
        btnzhaopian.setOnClickListener(new Click());
        btnluyin.setOnClickListener(new Click());
        btnxiangce.setOnClickListener(new Click());
        btnpaizhao.setOnClickListener(new Click());
        btntiwen.setOnClickListener(new Click());
        btnbofang.setOnClickListener(new BoFangClick());
        btnchonglu.setOnClickListener(new ChongLuClick());
	}
	private void initviews()
	{
		setContentView(R.layout.activity_ti_wen);
		wentibottom=(LinearLayout)findViewById(R.id.tiwenbottom);
		bar1=(ProgressBar)findViewById(R.id.tiwenprogressbar);
		bar2=(ProgressBar)findViewById(R.id.wentizhanshibar);
		textjiazai=(TextView)findViewById(R.id.tiwenjiazai);
		list1=(ListView)findViewById(R.id.wentilist1);
		// Both extras default to 0 when missing, which selects answer mode.
		id=getIntent().getIntExtra("id", 0);
		huifu=getIntent().getIntExtra("huifu", 0);
		btnback=(Button)findViewById(R.id.tiwenfanhui);
		btntiwen=(Button)findViewById(R.id.tiwenfasong);
		btnluyin=(Button)findViewById(R.id.tiwenyuyin);
		btnzhaopian=(Button)findViewById(R.id.tiwenzhaopian);
		btnxiangce=(Button)findViewById(R.id.tiwenxiangce);
		btnpaizhao=(Button)findViewById(R.id.tiwenpaizhao);
		wentiimage=(ImageView)findViewById(R.id.wentiimage);
		wentineirong=(TextView)findViewById(R.id.wentimiaoshu);
		tiwenedit=(EditText)findViewById(R.id.tiweneirong);
		btnchonglu=(Button)findViewById(R.id.tiwenluyinchonglu);
		btnbofang=(Button)findViewById(R.id.tiwenluyinbofang);
		tiwenluyinshitime=(TextView)findViewById(R.id.tiwenlutinshijian);
		toptittle=(TextView)findViewById(R.id.toptext);
		zhaopianlinear=(LinearLayout)findViewById(R.id.tiwentupianxuanze);
		linearshowpicture=(LinearLayout)findViewById(R.id.tiwenshoupicture);
		linearluyinshow=(LinearLayout)findViewById(R.id.tiwenluyinshow);
		linearquestionshow=(LinearLayout)findViewById(R.id.wentishow);
		btntiwen.setText("回答");
		tiwenedit.setHint("亲，快来帮帮我吧");
		String tiwenzhe=getIntent().getStringExtra("tiwenzhe");
		toptittle.setText(tiwenzhe+"的提问");
		// Reply mode hides the answer inputs and loads the reply list; the spinner bar1 stays
		// until getHuifu finishes.
		if(huifu==2)
		{
			wentibottom.setVisibility(View.GONE);
			tiwenedit.setVisibility(View.GONE);
			bar1.setVisibility(View.VISIBLE);
			gethui=new getHuifu();
			// The URL is QuanJu.gethuifubyid with the question id appended directly.
			gethui.execute(QuanJu.gethuifubyid+id);
		}
		else
		{
			imageaddress=getIntent().getStringExtra("image");
			String neirong=getIntent().getStringExtra("neirong");
			if(neirong.equals("求高数大神帮忙解决一道难题"))
			{
				wentineirong.setText("求高数大神帮忙解决一道难题");
			}
			else
			{
				wentineirong.setText(neirong);
			}
			linearquestionshow.setVisibility(View.VISIBLE);
			// An empty name means no picture: the loader spinner is hidden and no click listener
			// is set.
			if(imageaddress.length()>0)
			{
				// The tag carries the same download URL that DisplayImage receives below.
				wentiimage.setTag(QuanJu.getzuixinquestion+"?flag=1&flag1=image&filename="+imageaddress);
				ImageLoader imageloader=new ImageLoader(this);
				imageloader.DisplayImage(QuanJu.getzuixinquestion+"?flag=1&flag1=image&filename="+imageaddress, wentiimage,bar2,false);
				wentiimage.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View arg0) 
					{
						// Opens the full picture, passing its URL as path with file set to 2.
						Intent intent=new Intent();
						intent.putExtra("file", 2);
						intent.putExtra("path", QuanJu.getzuixinquestion+"?flag=1&flag1=image&filename="+imageaddress);
						intent.setClass(HuiDaActivity.this, ShowPictureActivity.class);
						startActivity(intent);
					}
				});
			}
			else
			{
				bar2.setVisibility(View.GONE);
				wentiimage.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Cancels the reply fetch only while it is running, with interruption; a finished or absent
	 * task is left alone. After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
	 * the list is not filled once the activity finishes.
	 */
	public void closeAsyncTask()
	{
		if(gethui!=null&&gethui.getStatus()==Status.RUNNING)
		{
			gethui.cancel(true);
		}
	}
	/**
	 * Photo button handler: with a photo attached it toggles the photo strip and keeps the picker
	 * hidden; without one it toggles the picker row, using flag as its visible state. Either way
	 * the recording strip is hidden.
	 */
	private void show()
	{
		linearluyinshow.setVisibility(View.GONE);
		if(paizhao!=null)
		{
			if(zhaopianshow)
			{
				linearshowpicture.setVisibility(View.GONE);
				zhaopianshow=false;
			}
			else
			{
				linearshowpicture.setVisibility(View.VISIBLE);
				zhaopianshow=true;
			}
			zhaopianlinear.setVisibility(View.GONE);
		}
		else
		{
			if(!flag)
			{
				zhaopianlinear.setVisibility(View.VISIBLE);
				flag=true;
			}
			else
			{
				zhaopianlinear.setVisibility(View.GONE);
				flag=false;
			}
		}
	}
	private void select()
	{
    	// Request code 2 routes the picked image to the gallery branch of onActivityResult.
    	Intent intent =new Intent(Intent.ACTION_PICK,null);
    	intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
    	startActivityForResult(intent, 2);
	}
  	@SuppressLint("SimpleDateFormat")
	private void paizhao()
  	{
  		try
  		{
  			// Without mounted external storage nothing happens, since the shot is saved there.
  			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
  			{
  				Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
  				// Only the folder is known here; saveImage appends the file name once the camera
  				// returns.
  				paizhao=Environment.getExternalStorageDirectory()+"/gaoshuytu/huidatupian/";
  				// No output URI is passed, so the camera returns only a small bitmap in the data
  				// extra, which onActivityResult saves; request code 0 selects that branch.
  				startActivityForResult(intent, 0);
  			}
  		}
  		catch(Exception ex)
  		{
  			ex.printStackTrace();
  		}
  	}
  	@Override
  	protected void onActivityResult(int requestCode, int resultCode, Intent data)
  	{
  		// A cancelled pick leaves paizhao unchanged.
  		if(resultCode==RESULT_OK)
  		{
  			if(requestCode==2)
  			{
  				if(data!=null)
  				{
  					paizhao = getAbsoluteImagePath(data.getData());
  					addPhoto(paizhao);
  				}
  			}
  			else if(requestCode==0)
  			{
  				try
  				{
  					// A null result Intent or missing extras throws here, and the catch treats
  					// that as no shot.
  					Bundle extras=data.getExtras();
  					Bitmap bmp=(Bitmap)extras.get("data");
  					// saveImage must run before addPhoto, because it turns paizhao from the folder
  					// into the file path.
  					saveImage(bmp);
  					addPhoto(paizhao);
  				}
  				catch(Exception ex)
  				{
  					ex.printStackTrace();
  					// No shot was saved, so no photo is attached.
  					paizhao=null;
  				}
  			}
  		}
  		else if(requestCode==0)
  		{
  			// The camera was cancelled; paizhao holds only the folder, so no photo is attached.
  			paizhao=null;
  		}
  	}
  	/**
  	 * Writes the bitmap as a quality-100 JPEG named openId_IMG_yyyyMMdd_HHmmss.jpg inside the
  	 * folder held in paizhao, creating the folder if needed, and leaves paizhao holding the new
  	 * file path. The openId comes from the default preferences, empty when unset; any I/O
  	 * exception reaches onActivityResult.
  	 */
  	@SuppressLint("SimpleDateFormat")
	public void saveImage(Bitmap bmp) throws Exception
	{
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text; the name has one-second resolution.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String time=dateFormat.format(date)+".jpg";
		File mPhotoFile = new File(paizhao);
		mPhotoFile.mkdirs();
		
		paizhao=paizhao+"/"+shared.getString("openId", "")+"_"+time;
		File mPhotoFile1 = new File(paizhao);
		if (!mPhotoFile1.exists())
		{
			mPhotoFile1.createNewFile();
		}
		FileOutputStream oStream= new FileOutputStream(mPhotoFile1);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
		oStream.flush();
		oStream.close();
	}
	protected String getAbsoluteImagePath(Uri uri)
	{
		// Resolves the picked content URI to a file path through the DATA column of the first row.
		// 1 marks the picture as the user's own gallery file, which 返回, the back key, success
		// handling and re-adding never delete.
		zhaopian=1;
		String[] proj ={MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);    
	}
  	/**
  	 * Shows the photo at path as a 240x180 thumbnail in the photo strip and switches the panels to
  	 * photo view; a long press offers replacing it. The bitmap is only for display, the file at
  	 * path is what gets uploaded, and an undecodable file still adds an empty ImageView.
  	 */
  	private void addPhoto(String path)
	{
		Bitmap bitmap=addCheckImage(path);
		ImageView img=new ImageView(this);
		img.setImageBitmap(bitmap);
		img.setPadding(0, 10, 0, 10);
		LayoutParams params = new LayoutParams(240, 180);
		img.setLayoutParams(params);
		img.setScaleType(ScaleType.CENTER_INSIDE);
		img.setOnLongClickListener(new ImageLongClick());
		zhaopianlinear.setVisibility(View.GONE);
		linearluyinshow.setVisibility(View.GONE);
		linearshowpicture.setVisibility(View.VISIBLE);
		zhaopianshow=true;
		linearshowpicture.addView(img);
	}
	/**
	 * Decodes a downscaled copy that fits the screen width for landscape images or half the screen
	 * height for portrait ones, then recompresses it to about 100 KB. Returns null when the file
	 * is missing or decoding throws.
	 */
	public Bitmap addCheckImage(String path)
	{
		DisplayMetrics metric=new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Bitmap bitmap=null;
		try
		{
			if(!new File(path).exists())
			{
				bitmap=null;
			}
			else
			{
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
		        // This first pass reads only the dimensions; no pixels are allocated.
		        newOpts.inJustDecodeBounds = true;
		        bitmap = BitmapFactory.decodeFile(path,newOpts);
		        newOpts.inJustDecodeBounds = false;
		        int w = newOpts.outWidth;
		        int h = newOpts.outHeight;
		        float hh = metric.heightPixels/2;
		        float ww = metric.widthPixels;
		        int be = 1;
		        
		        // Example on a 1080x1920 screen (ww 1080, hh 960): a 4000x3000 photo gives be =
		        // 4000/1080 = 3, a 3000x4000 photo gives be = 4000/960 = 4, and a square image
		        // matches neither branch and keeps be = 1.
		        if (w > h && w > ww)
		        {
		            be = (int) (newOpts.outWidth / ww);
		        }
		        else if (w < h && h > hh)
		        {
		            be = (int) (newOpts.outHeight / hh);
		        }
		        if (be <= 0)
		            be = 1;
		        // The decoder rounds inSampleSize down to a power of two, so be = 3 decodes at
		        // half size.
		        newOpts.inSampleSize = be;
		        newOpts.inPurgeable = true;
		        bitmap = BitmapFactory.decodeFile(path, newOpts);
				bitmap=compressImage(bitmap);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Re-encodes as JPEG, lowering quality in steps of 10 until the size in whole kilobytes is at
	 * most 100 (so up to 102399 bytes passes), then decodes those bytes into a new bitmap. The
	 * first loop pass repeats quality 100, so the qualities tried run 100, 100, 90, 80 and onward.
	 */
	private Bitmap compressImage(Bitmap image)
	{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		image.compress(CompressFormat.JPEG, 100, baos);
		int options=100;
		while((baos.toByteArray().length/1024)>100)
		{
			baos.reset();
			image.compress(CompressFormat.JPEG, options, baos);
			options-=10;
		}
		ByteArrayInputStream isBm=new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap=BitmapFactory.decodeStream(isBm,null,null);
		
		return bitmap;  
	}
	/**
	 * Voice button handler: with no recording it opens the recorder dialog with only start
	 * clickable; with one, it shows the saved duration and toggles the recording strip.
	 */
	private void luyin()
	{
		if(tiwenyuyinmp3==null)
		{
			builder=new AlertDialog.Builder(this);
			LinearLayout linearfangshi=(LinearLayout)getLayoutInflater().inflate(R.layout.luyinstart,null);
			btnluyindstart=(Button)linearfangshi.findViewById(R.id.luyinstart);
			btnluyinguanbi=(Button)linearfangshi.findViewById(R.id.luyinclose);
			luyintime=(TextView)linearfangshi.findViewById(R.id.luyintexttime);
			btnluyindstart.setOnClickListener(new luyinstartClick());
			btnluyinguanbi.setOnClickListener(new luyinguanbiClick());
			btnluyinguanbi.setClickable(false);
			builder.setView(linearfangshi);
			dialog=builder.create();
			// dialog ends up holding the instance returned by show(), the one on screen, which the
			// start and stop handlers and onPause use.
			dialog=builder.show();
		}
		else
		{
			tiwenluyinshitime.setText(time);
			btnchonglu.setOnClickListener(new ChongLuClick());
			if(luyinshow)
			{
				linearluyinshow.setVisibility(View.GONE);
				luyinshow=false;
			}
			else
			{
				linearluyinshow.setVisibility(View.VISIBLE);
				luyinshow=true;
			}
		}
	}
	
	/**
	 * If the activity pauses mid-recording (flag1 1), the recording is abandoned: the writer loop
	 * and timer stop, the recorder is released and tiwenyuyinmp3 is cleared, so no clip counts as
	 * attached and luyin() opens a fresh dialog.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if(flag1==1)
		{
			isRecording=false;
			mRecorder.stop();
			mRecorder.release();
			xianchengflag=false;
			dialog.dismiss();
			tiwenyuyinmp3=null;
			flag1=2;
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the player BoFangClick uses; it was created in onCreate, so it is not null
		// here.
		mediaPlayer.release();
	}
	/**
	 * Formats a count of seconds as HH:MM:SS, padding fields below 10. Examples: 7 gives 00:00:07,
	 * 75 gives 00:01:15, 3725 gives 01:02:05; from 36000 on the hour field needs no padding, so
	 * 36000 gives 10:00:00.
	 */
	public String setJiShi(int k)
	{
		String time=null;
		if(k<10)
		{
			time="00:00:0"+k;
		}
		else if(k>=10&&k<60)
		{
			time="00:00:"+k;
		}
		else if(k>=60&&k<3600)
		{
			int k1=k/60;
			int k2=k%60;
			if(k1<10)
			{
				if(k2>=0&&k2<10)
				{
					time="00:0"+k1+":0"+k2;
				}
				else if(k2>=10)
				{
					time="00:0"+k1+":"+k2;
				}
			}
			else if(k>=10)
			{
				if(k2>=0&&k2<10)
				{
					time="00:"+k1+":0"+k2;
				}
				else if(k2>=10)
				{
					time="00:"+k1+":"+k2;
				}
			}
		}
		else if(k>=3600)
		{
			int h1;
			int h2;
			int h3;
			h1=k/3600;
			h2=(k-h1*3600)/60;
			// k % 60 equals the seconds left after hours and minutes, since 3600 is a multiple of
			// 60.
			h3=k%60;
			if(h1<10)
			{
				if(h2<10)
				{
					if(h3<10)
					{
						time="0"+h1+":0"+h2+":0"+h3;
					}
					else if(h3>=10)
					{
						time="0"+h1+":0"+h2+":"+h3;
					}
				}
				else if(h2>=10)
				{
					if(h3<10)
					{
						time="0"+h1+":"+h2+":0"+h3;
					}
					else if(h3>=10)
					{
						time="0"+h1+":"+h2+":"+h3;
					}
				}
			}
			else
			{
				if(h2<10)
				{
					if(h3<10)
					{
						time=h1+":"+"0"+h2+":"+"0"+h3;
					}
					else if(h3>=10)
					{
						time=h1+":"+"0"+h2+":"+h3;
					}
				}
				else if(h2>=10)
				{
					if(h3<10)
					{
						time=h1+":"+h2+":"+"0"+h3;
					}
					else if(h3>=10)
					{
						time=h1+":"+h2+":"+h3;
					}
				}
			}
		}
		return time;
	}
	/**
	 * Sample buffer filled by the writer thread from the recorder built in initRecorder.
	 */
	private short[] mBuffer;
	private AudioRecord mRecorder;
	private String mp3Path;
	private String rawPath;
	/**
	 * 8000 Hz is used both by the recorder and by the MP3 conversion.
	 */
	private static final int SAMPLE_RATE = 8000;
	/**
	 * Recording state: 0 before any recording, 1 while recording, 2 once stopped by the stop
	 * button or onPause.
	 */
	private int flag1=0;
	private MediaPlayer mediaPlayer=null;
	/**
	 * Kept so the stop handler can join it before converting.
	 */
	private Thread writer;
	// Writes the recorded PCM samples to the raw file while recording is on
	private void startBufferedWrite(final File file)
	{
	    writer=new Thread(new Runnable()
	    {
	        @Override
	        public void run() 
	        {
	        	DataOutputStream output = null;
	            try
	            {
	            	output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
	                // isRecording is cleared by the stop handler or onPause; the loop then ends
	                // after its current read.
	                while (isRecording)
	                {
	                    // read returns the number of shorts filled, or a negative error code, in
	                    // which case the inner loop writes nothing.
	                    int readSize = mRecorder.read(mBuffer, 0, mBuffer.length);
	                   for (int i = 0; i < readSize; i++)
	                   {
	                        output.writeShort(mBuffer[i]);
	                   }
	                }
	            } 
	            catch (Exception e) 
	            {
	            	e.printStackTrace();
	            }
	            finally
	            {
	                // Flush and close run even after an exception, so samples already buffered
	                // reach the file.
	                if(output != null)
	                {
	                    try
	                    {
	                        output.flush();
	                    } 
	                    catch (Exception e)
	                    {
	                        e.printStackTrace();
	                    }
	                    finally
	                    {
	                        try
	                        {
	                        	output.close();
	                        } 
	                        catch (Exception e) 
	                        {  
	                             e.printStackTrace();
	                        }
	                    }
	                }
	            }
			}
	    });
	    writer.start();
	}
	/**
	 * Called on each start, since the stop handler and onPause release the previous recorder.
	 */
	private void initRecorder() 
	{
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
	    mBuffer = new short[bufferSize];
	    mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}
	/**
	 * Sends the file as a multipart form through SocketHttpRequester, with a fileName field
	 * carrying the file's name, and returns what post reports. Any exception yields false, which
	 * shangchuan treats as a failed upload.
	 */
	public Boolean uploadFile(File file,String  requestUrl) 
	{
		boolean flag=false;
		try
		{
			Map<String,String > params = new HashMap<String,String>(); 
			params.put("fileName",file.getName()); 
			
			
			FormFile formfile=new FormFile(file.getName(), file,"image", "application/octet-stream");
			flag=SocketHttpRequester.post(requestUrl, params,formfile);
		} 
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Read by the writer thread; set at start and cleared at stop and in onPause on the main
	 * thread.
	 */
	private boolean isRecording = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Leaving by the back key deletes the attached MP3 and camera shot before finishing.
			if(tiwenyuyinmp3!=null)
			{
				File file1=new File(tiwenyuyinmp3);
				file1.delete();
			}
			if(paizhao!=null&&zhaopian==0)
			{
				File file2=new File(paizhao);
				file2.delete();
			}
			linearshowpicture.removeAllViews();
			linearluyinshow.removeAllViews();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Send button: when QuanJu.userflag is 0 it sends the QuanJu.Broadcoast broadcast and closes
	 * without sending; otherwise it shows the spinner and starts a new shangchuan task.
	 */
	public void huida()
	{
		if(QuanJu.userflag==0)
		{
			Intent intent=new Intent();
			intent.setAction(QuanJu.Broadcoast);
			sendBroadcast(intent);
			finish();
		}
		else
		{
			statusDialog.setMessage("正在发送您的答案");
			statusDialog.show();
			new shangchuan().execute((Void)null);
		}
	}
	/**
	 * One listener for six buttons, dispatched by view id.
	 */
	private class Click implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.tiwenfasong:
				huida();
				break;
			case R.id.tiwenyuyin:
				luyin();
				break;
			case R.id.tiwenzhaopian:
				show();
				break;
			case R.id.tiwenxiangce:
				select();
				break;
			case R.id.tiwenpaizhao:
				paizhao();
				break;
			// 返回 deletes the same files as the back key and also cancels a running reply fetch
			// before finishing.
			case R.id.tiwenfanhui:
				if(tiwenyuyinmp3!=null)
				{
					File file1=new File(tiwenyuyinmp3);
					file1.delete();
				}
				if(paizhao!=null&&zhaopian==0)
				{
					File file2=new File(paizhao);
					file2.delete();
				}
				linearshowpicture.removeAllViews();
				linearluyinshow.removeAllViews();
				closeAsyncTask();
				finish();
				break;
			}
		}
	}
	/**
	 * Created on the main thread in onCreate, so ticks from the timer thread update the dialog
	 * label on the UI thread. Only messages with arg1 1 are handled; shangchuan also posts its
	 * delayed dismiss through this handler.
	 */
	@SuppressLint("HandlerLeak")
	public class mHandler extends Handler
	{
		public void handleMessage(Message msg) 
		{
			if(msg.arg1==1)
			{
				int k=msg.getData().getInt("jishi");
				String str=setJiShi(k);
				// luyintime belongs to the latest recorder dialog, reassigned each time one is
				// built.
				luyintime.setText(str);
			}
		}
	}
	/**
	 * Re-record: hides the recording strip and opens a new recorder dialog; starting again
	 * replaces the raw and MP3 paths with new time-stamped names.
	 */
	public class ChongLuClick implements OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			linearluyinshow.setVisibility(View.GONE);
			
			builder=new AlertDialog.Builder(HuiDaActivity.this);
			LinearLayout linearfangshi=(LinearLayout)getLayoutInflater().inflate(R.layout.luyinstart,null);
			btnluyindstart=(Button)linearfangshi.findViewById(R.id.luyinstart);
			btnluyinguanbi=(Button)linearfangshi.findViewById(R.id.luyinclose);
			luyintime=(TextView)linearfangshi.findViewById(R.id.luyintexttime);
			btnluyindstart.setOnClickListener(new luyinstartClick());
			btnluyinguanbi.setOnClickListener(new luyinguanbiClick());
			btnluyinguanbi.setClickable(false);
			builder.setView(linearfangshi);
			dialog=builder.create();
			dialog=builder.show();
		}
	}
	/**
	 * Plays the attached MP3 from the start. reset() returns the player to its idle state, so a
	 * new data source can be set after earlier playback; prepare() runs synchronously on the main
	 * thread.
	 */
	public class BoFangClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(tiwenyuyinmp3!=null)
			{
				try
				{
					mediaPlayer.reset();
					mediaPlayer.setDataSource(tiwenyuyinmp3);
					mediaPlayer.prepare();
					mediaPlayer.start();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Starts recording: sets flag1 to 1, locks the dialog and start button, hides the photo
	 * panels, builds the file paths, then starts the recorder, the writer thread and the timer
	 * thread.
	 */
	public class luyinstartClick implements OnClickListener
	{
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View arg0)
		{
			flag1=1;
			// Not cancelable, so the dialog closes only through the stop button or onPause.
			dialog.setCancelable(false);
			zhaopianlinear.setVisibility(View.GONE);
			linearshowpicture.setVisibility(View.GONE);
			flag=false;
			zhaopianshow=false;
			btnluyindstart.setClickable(false);
			btnluyinguanbi.setClickable(true);
			btnluyinguanbi.setBackgroundResource(R.drawable.guanbi2);
			btnluyindstart.setBackgroundResource(R.drawable.start2);
			xianchengflag=true;
			String timeraw;
			String timemp3;
			// Both names share one timestamp, as openId_IMG_yyyyMMdd_HHmmss.raw and the matching
			// .mp3, in the huidaluyin folder.
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
			timeraw=dateFormat.format(date)+".raw";
			timemp3=dateFormat.format(date)+".mp3";
			try
			{
				tiwenyuyinraw=Environment.getExternalStorageDirectory()+"/gaoshuytu/huidaluyin/";
				tiwenyuyinmp3=Environment.getExternalStorageDirectory()+"/gaoshuytu/huidaluyin/";
				File mLuYinFile=new File(tiwenyuyinraw);
				mLuYinFile.mkdirs();
				
				tiwenyuyinraw=tiwenyuyinraw+"/"+shared.getString("openId", "")+"_"+timeraw;
				File fileraw=new File(tiwenyuyinraw);
				rawPath = fileraw.getAbsolutePath();
				
				tiwenyuyinmp3=tiwenyuyinmp3+"/"+shared.getString("openId", "")+"_"+timemp3;
				File filemp3=new File(tiwenyuyinmp3);
				mp3Path = filemp3.getAbsolutePath();
				try
				{
					initRecorder();
					// isRecording is set after startRecording and before the writer starts, so the
					// writer's first loop check sees true.
					mRecorder.startRecording();
					isRecording = true;
					startBufferedWrite(new File(rawPath));
					Thread thread=new Thread()
					{
						@Override
						public void run()
						{
							int i=0;
							// i counts whole seconds; each tick sends arg1 1 with jishi = i, which
							// mHandler formats through setJiShi.
							while(xianchengflag)
							{
								i++;
								try
								{
									sleep(1000);
									Message msg=new Message();
									msg.arg1=1;
									msg.getData().putInt("jishi", i);
									mhandler.sendMessage(msg);
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}
					};
					thread.start();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}
	/**
	 * Stops recording, converts the raw file to MP3 at mp3Path, then shows the recording strip
	 * with the final timer text and closes the dialog.
	 */
	public class luyinguanbiClick implements OnClickListener
	{
		@Override
		public void onClick(View arg0)
		{
			try
			{
				// flag1 2 tells onPause the recorder is already stopped.
				flag1=2;
				isRecording=false;
				mRecorder.stop();
				// Waits until the writer has closed the raw file, before the recorder is released and
				// the file converted.
				writer.join();
				mRecorder.release();
				// The conversion uses the same SAMPLE_RATE the recorder used.
				FLameUtils lameUtils = new FLameUtils(1, SAMPLE_RATE, 96);
				lameUtils.raw2mp3( rawPath, mp3Path);
				luyinshow=true;
				linearshowpicture.setVisibility(View.GONE);
				linearluyinshow.setVisibility(View.VISIBLE);
				time=luyintime.getText().toString();
				tiwenluyinshitime.setText(time);
				xianchengflag=false;
				dialog.dismiss();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * A long press on the thumbnail asks whether to add the photo again; 确定 goes to
	 * ZhaoPianOKClick, 取消 only closes the dialog.
	 */
	private class ImageLongClick implements OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v)
		{
			builder=new AlertDialog.Builder(HuiDaActivity.this);
			builder.setMessage("是否重新添加照片");
			builder.setPositiveButton("确定", new ZhaoPianOKClick());
			builder.setNegativeButton("取消", new ZhaoPianNoClick());
			dialog=builder.create();
			dialog=builder.show();
			return false;
		}
	}
	public class ZhaoPianOKClick implements DialogInterface.OnClickListener
	{
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(DialogInterface arg0, int arg1)
		{
			// Removes the current photo (deleting it only if it is a camera shot) and reopens the
			// picker; flag = true matches the picker being visible for show().
			dialog.dismiss();
			if(zhaopian==0)
			{
				File file1=new File(paizhao);
				file1.delete();
			}
			linearshowpicture.removeAllViews();
			paizhao=null;
			zhaopian=0;
			zhaopianlinear.setVisibility(View.VISIBLE);
			linearshowpicture.setVisibility(View.GONE);
			linearluyinshow.setVisibility(View.GONE);
			flag=true;
		}
	}
	public class ZhaoPianNoClick implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface arg0, int arg1)
		{
			dialog.dismiss();
		}
	}
	/**
	 * Sends the answer: uploads the photo and MP3 if present, then posts the answer record; the
	 * result is true only when the server replies exactly success.
	 */
	private class shangchuan extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Shadows the activity's flag1: this one becomes false when there is nothing to send or
		 * the photo upload returns false, and onPostExecute reads it to choose the message.
		 */
		private Boolean flag1=true;
		@SuppressLint("SimpleDateFormat")
		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			Boolean flag2=true;
			String image=null;
			String luyin=null;
			String result="";
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat  dateFormat=new SimpleDateFormat("yyyy-MM-dd-HH:mm");
			Huifu ji=new Huifu();
			ji.setid(id);
			// Empty text falls back to a default string, so a photo-only or voice-only answer
			// still has content.
			if(!tiwenedit.getText().toString().isEmpty())
			{
				ji.sethuifuneirong(tiwenedit.getText().toString());
			}
			else
			{
				ji.sethuifuneirong("求高数大神帮忙解决一道难题");
			}
			
			// Date as yyyy-MM-dd-HH:mm; the poster's openId, avatar string and name come from the
			// default preferences, empty when unset.
			ji.sethuifuriqi(dateFormat.format(date));
			ji.sethuifuzheopenid(shared.getString("openId", ""));
			ji.sethuifuzhetouxiang(shared.getString("userbitmapstring", ""));
			ji.sethuifuzhe(shared.getString("username", ""));

			// With no photo, no clip and no text, nothing is uploaded and flag1 stays false;
			// result stays empty, so the task returns false.
			if(paizhao==null&&tiwenyuyinmp3==null&&tiwenedit.getText().toString().isEmpty())
			{
				flag1=false;
			}
			if(paizhao!=null)
			{
				File file=new File(paizhao);
				image=file.getName();
				flag1=uploadFile(file,QuanJu.answerimage);
			}
			if(tiwenyuyinmp3!=null)
			{
				File file=new File(tiwenyuyinmp3);
				luyin=file.getName();
				flag2=uploadFile(file,QuanJu.answerluyin);
			}
			// Example: text and photo only, with the photo upload succeeding, gives flag1 and
			// flag2 true and luyin null, so the record is posted with only the image name set. Any
			// failed upload skips the post.
			if(flag1&&flag2)
			{
				ji.sethuifuimage(image);
	        	ji.sethuifuluyin(luyin);
	        	List<Huifu>list=new ArrayList<Huifu>();
	        	list.add(ji);
	        	Gson jso=new Gson();
	        	// The server receives a JSON array holding this one answer.
	        	String jistr=jso.toJson(list);
	        	System.out.println(jistr);
	        	result=new HttpUtils().sendMesssage(QuanJu.inserthuif, "UTF-8", jistr);
			}
			return result.equals("success");
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			if(result)
			{
				statusDialog.setMessage("发送成功");
				dismissLater();
				// After a successful send, the local MP3, raw and camera photo files are deleted and
				// the inputs reset, so the next answer starts empty.
				if(tiwenyuyinmp3!=null)
				{
					File file1=new File(tiwenyuyinmp3);
					File file11=new File(tiwenyuyinraw);
					file1.delete();
					file11.delete();
					tiwenyuyinraw=null;
					tiwenyuyinmp3=null;
				}
				if(paizhao!=null&&zhaopian==0)
				{
					File file2=new File(paizhao);
					file2.delete();
				}
				paizhao=null;
				zhaopian=0;
				tiwenedit.setText("");
				linearshowpicture.setVisibility(View.GONE);
				linearluyinshow.setVisibility(View.GONE);
				linearshowpicture.removeAllViews();
				linearluyinshow.removeAllViews();
				// flag false makes the next photo-button tap open the picker row.
				flag=false;
			}
			else if(!flag1)
			{
				// Reached when there was nothing to send or the photo upload failed; the error is
				// set on the text box and the spinner closes at once.
				tiwenedit.setError("请拍张照或录个音或填写内容");
				statusDialog.dismiss();
			}
			else
			{
				// Content was present but an upload or the post failed; attachments are kept so
				// the user can send again.
				statusDialog.setMessage("发送失败，请重新发送");
				dismissLater();
			}
			super.onPostExecute(result);
		}
		// Shows the result for 1.5 s without blocking the main thread, so the message is drawn.
		private void dismissLater()
		{
			mhandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					statusDialog.dismiss();
				}
			}, 1500);
		}
	}
	/**
	 * Fetches the replies: posts to the URL given as the only argument, parses the response into
	 * listhuifu with JieXi and fills list1 through HuifuList. It is started only from initviews
	 * with huifu 2, so the huifu checks inside pass on that path.
	 */
	private class getHuifu extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... arg0)
		{
			Boolean flag=false;
			if(huifu!=1)
			{
		    	String result=new HttpUtils().sendPostMessage(arg0[0], "UTF-8");
		    	listhuifu=new JieXi().getlist1(result, Huifu.class);
		    	// Only a null list counts as failure; an empty list still shows the list view.
		    	if(listhuifu!=null)
		    	{
		    		flag=true;
		    	}
			}
			return flag;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			if(result)
			{
				if(huifu!=1)
				{
					bar1.setVisibility(View.GONE);
					list1.setVisibility(View.VISIBLE);
					huifulist=new HuifuList(HuiDaActivity.this,listhuifu,1);
					list1.setAdapter(huifulist);
				}
			}
			else
			{
				// On failure the spinner is replaced with the text 加载失败.
				if(huifu==2)
				{
					bar1.setVisibility(View.GONE);
					textjiazai.setVisibility(View.VISIBLE);
					textjiazai.setText("加载失败");
				}
			}
		}
	}
}
