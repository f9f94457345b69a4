/*
 * Lets a user compose a question from text, one picture (camera or gallery) and one voice
 * recording, then sends it to the server. Recording feeds AudioRecord samples to a writer thread
 * that fills a raw PCM file, while a timer thread posts one message per second to mHandler;
 * stopping joins the writer and converts the raw file to MP3 with FLameUtils. Sending runs
 * shangchuan, which uploads the picture and the MP3 first and then posts the question as JSON; on
 * success it deletes the local files and resets the form. The click handlers share state through
 * paizhao, zhaopian, the recording paths and the visibility flags flag, zhaopianshow and
 * luyinshow.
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
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pocketdigi.utils.FLameUtils;
import com.pelratro.enity.Jibenxinxi;
import com.pelratro.enity.QuanJu;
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

public class TiWenActivity extends Activity {

	private Button btnback,btntiwen,btnluyin,btnzhaopian,btnxiangce
	,btnpaizhao,btnbofang,btnchonglu,btnluyindstart,btnluyinguanbi;
	
	public static final int CAMERA_RESULT = 8886;
	private LinearLayout zhaopianlinear,linearshowpicture,linearluyinshow;
	/**
	 * xianchengflag keeps the per-second timer thread looping; the stop handler and onPause clear
	 * it to end that thread.
	 */
	private boolean flag = false,xianchengflag  = false;//定义点击第一次 打开相册窗口，第二次关闭相册窗口
	/**
	 * These mirror whether the picture preview row and the recording row are visible, so show()
	 * and luyin() can toggle each row on every tap.
	 */
	private boolean zhaopianshow = false,luyinshow = false;
	private EditText tiwenedit;//提文的类容
	
	/**
	 * flag1 is 0 before any recording, 1 while one runs and 2 after it has been stopped.
	 */
	private int zhaopian = 0,flag1 = 0;//照片是否来自相册,判断是否点击录音开始
	/**
	 * Holds only the camera folder between paizhao() and saveImage(), then the full file path; for
	 * a gallery pick it is the picked file's path, and it is null when no picture is attached.
	 */
	private String paizhao;	//照片
	/**
	 * time keeps the elapsed-time text copied from the dialog when recording stops, so luyin() can
	 * show it again later.
	 */
	private String tiwenyuyinraw,tiwenyuyinmp3,time;//原始的录音文件和录音的Mp3文件的存放路径和时间
	private MediaPlayer mediaPlayer = null;//播放音频
	private TextView tiwenluyinshitime,luyintime;
	
	
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private SharedPreferences shared;
	private mHandler mhandler;
	
	/**
	 * Used by initRecorder and by the MP3 conversion, so the raw samples are encoded at the rate
	 * they were recorded.
	 */
	private static final int SAMPLE_RATE = 8000;// 录音采样率
	/**
	 * Sized in initRecorder; the writer thread reads into it on each pass.
	 */
	private short[] mBuffer;
	private AudioRecord mRecorder;
	private boolean isRecording = false;
	private Thread writer;		// writes the raw file while recording
	private String rawPath;		// 原始音频文件路径
	private String mp3Path;		// 转换后的MP3位置;

	private ProgressDialog statusDialog;//正在加载对话框 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ti_wen);
		//获取控件id
		btnback = (Button) findViewById(R.id.tiwenfanhui);//返回
		btntiwen = (Button) findViewById(R.id.tiwenfasong);//发送
		btnluyin = (Button) findViewById(R.id.tiwenyuyin);//录音
		btnzhaopian = (Button) findViewById(R.id.tiwenzhaopian);//照片
		
		btnxiangce = (Button) findViewById(R.id.tiwenxiangce);//相册
		btnpaizhao = (Button) findViewById(R.id.tiwenpaizhao);//拍照
		tiwenedit = (EditText) findViewById(R.id.tiweneirong);//提文的内容
		
		btnchonglu = (Button) findViewById(R.id.tiwenluyinchonglu);//录音中的重录按钮
		
		btnbofang = (Button) findViewById(R.id.tiwenluyinbofang);//播放录音
		
		tiwenluyinshitime = (TextView) findViewById(R.id.tiwenlutinshijian);//录音的时间
		
		zhaopianlinear = (LinearLayout) findViewById(R.id.tiwentupianxuanze);
		linearshowpicture = (LinearLayout) findViewById(R.id.tiwenshoupicture);
		linearluyinshow = (LinearLayout) findViewById(R.id.tiwenluyinshow);
		
		shared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		//给控件添加监听
		mediaPlayer = new MediaPlayer();
		// The handler is created on the main thread, so timer messages and delayed dialog
		// dismissals run where views may be touched.
		mhandler = new mHandler();
		btnback.setOnClickListener(new Click());
		btnzhaopian.setOnClickListener(new Click());
		btnluyin.setOnClickListener(new Click());
		btnpaizhao.setOnClickListener(new Click());
		btnxiangce.setOnClickListener(new Click());
		btnchonglu.setOnClickListener(new Click());
		btntiwen.setOnClickListener(new Click());
		// A view keeps only its last click listener, so ChongLuClick on the next line replaces the
		// Click set above for the re-record button.
		btnbofang.setOnClickListener(new BoFangClick());
		btnchonglu.setOnClickListener(new ChongLuClick());
		
		statusDialog = new ProgressDialog(this);
		statusDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		statusDialog.setTitle(R.string.app_name);
		// Not cancelable, so the spinner stays up until onPostExecute dismisses it.
		statusDialog.setCancelable(false); 
	}
	
	private class Click implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Dispatches on the id of the tapped view.
			switch (v.getId()) {
			// Leaving discards the recorded MP3 and a camera shot; a gallery picture (zhaopian 1)
			// stays on disk.
			case R.id.tiwenfanhui:
				if(tiwenyuyinmp3 != null){
					File file1 = new File(tiwenyuyinmp3);
					file1.delete();
				}
				if(paizhao != null&& zhaopian == 0){
					File file = new File(paizhao);
					file.delete();
				}
				linearshowpicture.removeAllViews();
				linearluyinshow.removeAllViews();
				TiWenActivity.this.finish();
				break;
			case R.id.tiwenzhaopian:
				show();
				break;
			case R.id.tiwenyuyin:
				luyin();
				break;
			case R.id.tiwenpaizhao:
				paizhao();
				break;
			case R.id.tiwenxiangce:
				select();
				break;
			// The spinner is shown before the task starts, and onPostExecute dismisses it on every
			// outcome.
			case R.id.tiwenfasong:
				statusDialog.setMessage("正在发送您的问题");
				statusDialog.show(); 
				new shangchuan().execute((Void)null);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds and sends the question off the main thread; its own flag1 field is separate from the
	 * activity's recording state and decides which message onPostExecute shows.
	 */
	private class shangchuan extends AsyncTask<Void, Void, Boolean>{
		private Boolean flag1 = true;
		@SuppressLint("SimpleDateFormat")
		@Override
		protected Boolean doInBackground(Void... arg0) {
			Boolean flag2 = true;
			String image = null,luyin = null;
			String result = "";
			Date date = new Date(System.currentTimeMillis());
			// Minute precision, hyphen-separated date and time, recorded as the posting time.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
			
			Jibenxinxi ji = new Jibenxinxi();
			if(!tiwenedit.getText().toString().isEmpty()){
				ji.setneirong(tiwenedit.getText().toString());
			}else{
				// An empty text box is replaced by a fixed default request so the question always
				// has content.
				ji.setneirong("请高数大神帮忙解决一道难题");
			}
			ji.setfabiaoriqi(dateFormat.format(date));
			ji.sethuifushu(0);
			// Identity fields come from default SharedPreferences; a missing key yields an empty
			// string.
			ji.setopenId(shared.getString("openId",""));  
			ji.settouxiang(shared.getString("userbitmapstring",""));
			ji.setusername(shared.getString("username",""));
			//判断三样必须有一样
			if(paizhao == null&& tiwenyuyinmp3 == null&& tiwenedit.getText().toString().isEmpty()){
				flag1 = false;
			}
			//找出文件和文件地址
			if(paizhao != null){
				File file = new File(paizhao);
				image = file.getName();
				// The picture upload result overwrites flag1, so a failed upload also leaves it
				// false and onPostExecute then takes the field-error branch.
				flag1 = uploadFile(file, QuanJu.upload);
			}
			//获取录音文件和地址
			if(tiwenyuyinmp3 != null){
				File file = new File(tiwenyuyinmp3);
				luyin = file.getName();
				flag2 = uploadFile(file, QuanJu.questionluyin);
			}
			//先判断录音文件和照片文件是否上传成功，再进行上传提问的信息
			if(flag1&&flag2){
				
				ji.setimageaddress(image);
				ji.setluyinaddress(luyin);
				List<Jibenxinxi> list = new ArrayList<Jibenxinxi>();
				list.add(ji);
				Gson jso = new Gson();
				// Serializes a one-element list, so the body is a JSON array holding a single
				// object.
				String jistr = jso.toJson(list);
				System.out.println(jistr);				
				result = new HttpUtils().sendMesssage(QuanJu.tijiaowenti,"UTF-8",jistr);
			}
			// Only an exact "success" reply counts as sent.
			return result.equals("success");
		}
		
		/**
		 * Runs on the main thread, so it may reset views and delete the files the upload has
		 * finished reading.
		 */
		protected void onPostExecute(Boolean result) { 
			if(result){
				statusDialog.setMessage("发送成功");
				dismissLater();
				//删除本地的照片和录音文件
				if(tiwenyuyinmp3 != null){
					File file1 = new File(tiwenyuyinmp3);
					// The raw recording is deleted along with its MP3.
					File file11= new File(tiwenyuyinraw);
					file1.delete();
					file11.delete();
					tiwenyuyinraw = null;
					tiwenyuyinmp3 = null;
				}
				// Gallery pictures (zhaopian == 1) are left on disk; only camera shots are
				// deleted. Either way the picture is detached, so the next question starts without it.
				if(paizhao != null&& zhaopian == 0){
					File file = new File(paizhao);
					file.delete();
				}
				paizhao = null;
				zhaopian = 0;
				tiwenedit.setText("");
				linearshowpicture.setVisibility(View.GONE);
				linearluyinshow.setVisibility(View.GONE);
				linearshowpicture.removeAllViews();
				linearluyinshow.removeAllViews();
				flag = false;
			}else{
				// A false flag1 means nothing usable was provided, so the error is shown on the
				// text field and the spinner closes at once.
				if (flag1 == false) {
					tiwenedit.setError("请拍张照或录个音或填写内容");
					statusDialog.dismiss();
				} else {
					statusDialog.setMessage("发送失败，请重新发送");
					dismissLater();
				}
			}
			super.onPostExecute(result);
		};

		// Shows the result for 1.5 s without blocking the main thread, so the message is drawn.
		private void dismissLater() {
			mhandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					statusDialog.dismiss();
				}
			}, 1500);
		}
	}
	
	
	
	// 显示是否要添加照片
	private void show(){
		// The picture button always hides the recording row; with a picture attached it toggles
		// the preview, otherwise it toggles the camera/gallery chooser tracked by flag.
		linearluyinshow.setVisibility(View.GONE);
		if(paizhao != null){
			if (zhaopianshow) {
				linearshowpicture.setVisibility(View.GONE);
				zhaopianshow = false;
			} else {
				linearshowpicture.setVisibility(View.VISIBLE);
				zhaopianshow = true;
			}
			zhaopianlinear.setVisibility(View.GONE);
		}else if(!flag){
			zhaopianlinear.setVisibility(View.VISIBLE);
			flag = true;
		} else {
			zhaopianlinear.setVisibility(View.GONE);
			flag = false;
		}
	}
	
	// 相册的显示
		private void select() {
			// Request code 2 routes the picked image to the gallery branch of onActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK,null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, 2);
		}
		
		// 拍照的显示
		@SuppressLint("SimpleDateFormat")
		private void paizhao() {
			try {
				// Nothing happens when external storage is not mounted.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Only the folder is stored here; saveImage appends the file name once the
					// shot returns.
					paizhao = Environment.getExternalStorageDirectory()
							+ "/gaoshuytu/tiwentupian/";
					// No output file is passed, so the camera returns its picture as a bitmap in
					// the "data" extra, read under request code 0.
					startActivityForResult(openCamera, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@SuppressLint("SimpleDateFormat")
		public void saveImage(Bitmap bmp) throws Exception { 
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
			String time = dateFormat.format(date) + ".jpg";
			File mPhotoFile = new File(paizhao);
			mPhotoFile.mkdirs();
			paizhao = paizhao +"/"+shared.getString("openId","")+"_"+ time;
			File mPhotoFile1 = new File(paizhao);
			if (!mPhotoFile1.exists()) {
				mPhotoFile1.createNewFile();
			}
			FileOutputStream oStream = new FileOutputStream(mPhotoFile1);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
			oStream.flush();
			oStream.close();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A result other than RESULT_OK from the gallery leaves the current picture unchanged.
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 2) {
					if (data != null) {
						// getAbsoluteImagePath also sets zhaopian to 1, marking the file as the
						// user's own.
						paizhao = getAbsoluteImagePath(data.getData());
						addPhoto(paizhao);
					}
				} else if (requestCode == 0) {
					try {
						Bitmap bmp = (Bitmap) data.getExtras().get("data");
						saveImage(bmp);
						addPhoto(paizhao);
					} catch (Exception e) {
						e.printStackTrace();
						// No shot was saved, so no photo is attached.
						paizhao = null;
					}
				}

			} else if (requestCode == 0) {
				// The camera was cancelled; paizhao holds only the folder, so no photo is attached.
				paizhao = null;
			}

		}
		
		/**
		 * Builds a 240x180 preview that opens the full picture on tap and offers replacement on
		 * long press, shows the picture row and hides the others; each call adds one more view to
		 * the row.
		 */
		private void addPhoto(String path) {
			Bitmap bitmap = addCheckImage(path);
			ImageView img = new ImageView(this);
			img.setImageBitmap(bitmap);
			img.setPadding(0, 10, 0, 10);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(240, 180);
			img.setLayoutParams(params);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setOnClickListener(new ChaKanPictureClick());
			img.setOnLongClickListener(new ImageLongClick());
			zhaopianlinear.setVisibility(View.GONE);
			linearluyinshow.setVisibility(View.GONE);
			linearshowpicture.setVisibility(View.VISIBLE);
			zhaopianshow = true;
			linearshowpicture.addView(img);

		}
		
		/**
		 * Decodes only the bounds first, then picks a sample size from the image's size against
		 * the screen. Example: a 3000x2000 landscape image on a 1080-wide screen gives be =
		 * (int)(3000/1080) = 2; a 2000x3000 portrait on a 1920-high screen gives hh = 960 and be =
		 * 3. A square image matches neither branch and keeps be 1. A missing file returns null.
		 */
		public Bitmap addCheckImage(String path) {
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);// 显示屏坐标尺寸
			Bitmap bitmap = null;
			try {
				File file = new File(path);
				if (!file.exists()) {
					bitmap = null;
				} else {
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;// 只读边,不读内容
					bitmap = BitmapFactory.decodeFile(path, newOpts);
					newOpts.inJustDecodeBounds = false;
					int w = newOpts.outWidth;
					int h = newOpts.outHeight;
					// 设置照片的显示是手机屏幕的一半
					float hh = metric.heightPixels/2;// 设置高度为屏幕的一半
					float ww = metric.widthPixels;// 设置宽度为屏幕的宽度
					// 缩放比
					int be = 1;// be=1表示不缩放
					if (w > h && w > ww) {
						be = (int) (newOpts.outWidth / ww);
					} else if (w < h && h > hh) {
						be = (int) (newOpts.outHeight / hh);
					}
					if (be <= 0)
						be = 1;
					newOpts.inSampleSize = be;// 设置缩放比例
					// 重新读入图片，注意此时已经把options.inJustDecodeBounds设为false
					newOpts.inPurgeable = true;
					bitmap = BitmapFactory.decodeFile(path, newOpts);
					bitmap = compressImage(bitmap);// 采用压缩转码的方法减少像素求得到低分辨率图像
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return bitmap;

		}

		/**
		 * Re-encodes the bitmap as JPEG, lowering quality by 10 per pass until the encoded size is
		 * at most 100 KB by integer kilobytes; the first pass repeats quality 100, then 90 and so
		 * on. Because 103423 / 1024 is 100, up to 103423 bytes are accepted. The result is decoded
		 * back into a bitmap, so the preview shows the quality loss.
		 */
		private Bitmap compressImage(Bitmap image) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			int options = 100;
			// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			while (baos.toByteArray().length / 1024 > 100) { 
				baos.reset();// 重置baos即清空baos
				image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 10;// 每次都减少10
			}
			ByteArrayInputStream isBm = new ByteArrayInputStream(
					baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
			Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
			return bitmap;
		}
		
		protected String getAbsoluteImagePath(Uri uri) {
			// 1 marks the picture as coming from the gallery. Success handling, 返回, the back key and
			// re-adding delete the file only while this is 0, so the user's own gallery image stays on disk.
			zhaopian = 1;
			// Asks MediaStore for the DATA column, which holds the file path, and reads it from
			// the first row of the managed cursor.
			String[] proj = { MediaStore.Images.Media.DATA };
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		

		/**
		 * With no recording yet it opens the recording dialog with stop disabled until start is
		 * pressed; otherwise it toggles the recording row and shows the stored duration.
		 */
		private void luyin(){
			if(tiwenyuyinmp3 == null){
				 builder = new AlertDialog.Builder(this);
				LinearLayout linearfangshi = (LinearLayout) getLayoutInflater(). inflate(R.layout.luyinstart,null);
				btnluyindstart = (Button) linearfangshi.findViewById(R.id.luyinstart);
				btnluyinguanbi = (Button) linearfangshi.findViewById(R.id.luyinclose);
				luyintime = (TextView) linearfangshi.findViewById(R.id.luyintexttime);
				btnluyindstart.setOnClickListener(new luyinstartClick());
				btnluyinguanbi.setOnClickListener(new luyinguanbiClick());
				btnluyinguanbi.setClickable(false);
				builder.setView(linearfangshi);
				dialog = builder.create();
				// show() creates and shows a new dialog, so dialog ends up referring to the one on
				// screen, not the one from create().
				dialog = builder.show();
			}else{
				linearshowpicture.setVisibility(View.GONE);
				zhaopianlinear.setVisibility(View.GONE);
				tiwenluyinshitime.setText(time);
				if (luyinshow) {
					linearluyinshow.setVisibility(View.GONE);
					luyinshow = false;
				} else  {
					linearluyinshow.setVisibility(View.VISIBLE);
					luyinshow = true;
				}
			}
			
		}
		
		public class luyinstartClick implements View.OnClickListener{
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View arg0) {
				// 1 means a recording is running, and onPause checks for it to stop the recorder;
				// luyinguanbiClick and onPause set 2.
				flag1 = 1;
				// The dialog cannot be dismissed while recording; only the stop button closes it.
				dialog.setCancelable(false);
				zhaopianlinear.setVisibility(View.GONE);
				linearshowpicture.setVisibility(View.GONE);
				flag = false;
				zhaopianshow = false;
				btnluyindstart.setClickable(false);	
				btnluyinguanbi.setClickable(true);	
				btnluyinguanbi.setBackgroundResource(R.drawable.guanbi2);
				btnluyindstart.setBackgroundResource(R.drawable.start2);
				xianchengflag = true;
				// A previous MP3 is deleted so the new recording replaces it.
				if(tiwenyuyinmp3 != null){
					File file = new File(tiwenyuyinmp3);
					if(file.exists()){
						file.delete();
						tiwenyuyinmp3 = null;
					}
				}
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
				// Both names use the same timestamp, so each raw file and its MP3 form a matching
				// pair.
				String rawtime = dateFormat.format(date) + ".raw";
				String mp3time = dateFormat.format(date) + ".mp3";
				try {
					tiwenyuyinraw= Environment.getExternalStorageDirectory()+"/gaoshuytu/tiwenluyin/";
					tiwenyuyinmp3= Environment.getExternalStorageDirectory()+"/gaoshuytu/tiwenluyin/";
					File mLuYinFile = new File(tiwenyuyinraw);
					mLuYinFile.mkdirs();
					tiwenyuyinraw = tiwenyuyinraw +"/"+shared.getString("openId","")+"_"+ rawtime;
					File rawfile = new File(tiwenyuyinraw);
					rawPath = rawfile.getAbsolutePath();
					tiwenyuyinmp3 = tiwenyuyinmp3 +"/"+shared.getString("openId","")+"_"+ mp3time;
					File file = new File(tiwenyuyinmp3);
					mp3Path = file.getAbsolutePath();
					try {	
						// Order matters: the recorder must exist and be started before the writer
						// reads from it, and isRecording must be true before the writer starts, or
						// its loop ends at once.
						initRecorder();// 初始化录音器
						mRecorder.startRecording();
						isRecording = true;
						startBufferedWrite(new File(rawPath));// 开始缓冲数据
						// 每秒发送一次计时消息
						new Thread(){public void run() {
							// seconds is raised before the sleep, so the first message, about one
							// second after start, shows 1.
							int seconds = 0;
							while(xianchengflag){
								seconds ++;
								try {
									sleep(1000);
									Message msg = new Message();
									// arg1 of 1 is the marker mHandler checks before reading the
									// count.
									msg.arg1 = 1;
									msg.getData().putInt("jishi", seconds);
									mhandler.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@SuppressLint("HandlerLeak")
		public class mHandler extends Handler{
			public void handleMessage(Message msg) {
				if(msg.arg1==1){
					int k = msg.getData().getInt("jishi");
					String str = setJiShi(k);
					luyintime.setText(str);
				}
			};
		}
		
		//显示录音的时间
		public String setJiShi(int k)
		{
			String time = null;
			if(k<10){
				time  = "00:00:0"+k;
			}else if(k>=10&&k<60){
				time = "00:00:"+k;
			}else if(k>=60&&k<3600){
				int k1 = k/60;
				int k2 = k%60;
				if(k1<10){
					if(k2>=0&&k2<10){
						time = "00:0"+k1+":0"+k2;
					}else if(k2>=10){
						time ="00:0"+k1+":"+k2;
					}
				}else if(k>=10){
					if(k2>=0&&k2<10){
						time = "00:"+k1+":0"+k2;
					}else if(k2>=10){
						time = "00:"+k1+":"+k2;
					}
				}
			}else if(k>=3600){
				int h1 = k/3600;
				int h2 = (k-h1*3600)/60;
				int h3 = k%60;
				if(h1<10){
					if(h2<10){
						if(h3<10){
							time = "0"+h1+":"+"0"+h2+":"+"0"+h3;
						}else if(h3>=10){
							time = "0"+h1+":"+"0"+h2+":"+h3;
						}
					}else if(h2>=10){
						if(h3<10){
							time = "0"+h1+":"+h2+":"+"0"+h3;
						}else if(h3>=10){
							time = "0"+h1+":"+h2+":"+h3;
						}
					}
				}else{
					if(h2<10){
						if(h3<10){
							// From 10 hours up the hour field is printed without padding, e.g.
							// 36000 gives "10:00:00".
							time = h1+":"+"0"+h2+":"+"0"+h3;
						}else if(h3>=10){
							time = h1+":"+"0"+h2+":"+h3;
						}
					}else if(h2>=10){
						if(h3<10){
							time = h1+":"+h2+":"+"0"+h3;
						}else if(h3>=10){
							time = h1+":"+h2+":"+h3;
						}
					}
				}	
			}
			return time;
		}	
		public class luyinguanbiClick implements View.OnClickListener{
			@Override
			public void onClick(View arg0) {
				try {
					flag1 = 2;
					// Clearing isRecording ends the writer loop, and stopping the recorder lets a
					// pending read return so the join below can finish.
					isRecording = false;
					mRecorder.stop();
					// Waits until the writer has closed the raw file, before the recorder is released and
					// the file converted.
					writer.join();
					mRecorder.release();
					//将用AudioRecord录制的音频文件转换成MP3格式
					FLameUtils lameUtils = new FLameUtils(1, SAMPLE_RATE, 96);
					// The MP3 goes to mp3Path, which equals tiwenyuyinmp3, the path that sending
					// and playback use.
					lameUtils.raw2mp3(rawPath, mp3Path);
					luyinshow = true;
					linearshowpicture.setVisibility(View.GONE);
					linearluyinshow.setVisibility(View.VISIBLE);
					// Keeps the final timer text so luyin() can show the duration after the dialog
					// is gone.
					time = luyintime.getText().toString();
					tiwenluyinshitime.setText(time);
					// Ends the timer thread after its current sleep.
					xianchengflag = false;
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		public class BoFangClick implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				if(tiwenyuyinmp3 != null){
					try {
						// reset lets the one player from onCreate be reused for every playback;
						// prepare is synchronous before start.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(tiwenyuyinmp3);
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}	
			}	
		}
		
		public class ChongLuClick implements View.OnClickListener{
			@Override
			public void onClick(View arg0) {
				// Opens a fresh recording dialog; the old MP3 is deleted only when start is
				// pressed in luyinstartClick.
				linearluyinshow.setVisibility(View.GONE);
				builder = new AlertDialog.Builder(TiWenActivity.this);
				LinearLayout linearfangshi = (LinearLayout) getLayoutInflater(). inflate(R.layout.luyinstart,null);
				btnluyindstart = (Button) linearfangshi.findViewById(R.id.luyinstart);
				btnluyinguanbi = (Button) linearfangshi.findViewById(R.id.luyinclose);
				luyintime = (TextView) linearfangshi.findViewById(R.id.luyintexttime);
				btnluyindstart.setOnClickListener(new luyinstartClick());
				btnluyinguanbi.setOnClickListener(new luyinguanbiClick());
				btnluyinguanbi.setClickable(false);
				builder.setView(linearfangshi);
				dialog = builder.create();
				dialog = builder.show();
			}
		}
		//显示窗口
		private class ChaKanPictureClick implements View.OnClickListener{
			
			@Override
			public void onClick(View v) {
				// Opens ShowPictureActivity with the current picture path and a "file" extra of 1.
				Intent intent = new Intent();
				intent.putExtra("file", 1);
				intent.putExtra("path", paizhao);
				intent.setClass(getApplicationContext(), ShowPictureActivity.class);
				startActivity(intent);
			}
		}
		
		/**
		 * Deletes the current camera shot (a gallery picture is only detached) and reopens the
		 * picker so another one can be chosen.
		 */
		public class ZhaoPianOKClick implements DialogInterface.OnClickListener{
			@SuppressLint("SimpleDateFormat")
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {
	        	dialog.dismiss();
				if(zhaopian == 0){
					File file11= new File(paizhao);
					file11.delete();
				}
				linearshowpicture.removeAllViews();
				paizhao = null;
				zhaopian = 0;
				zhaopianlinear.setVisibility(View.VISIBLE);
				linearshowpicture.setVisibility(View.GONE);
				linearluyinshow.setVisibility(View.GONE);
				// flag is set true because the chooser is now visible, so the next tap on the
				// picture button hides it.
				flag = true;
	        }
	     }
		
		public class ZhaoPianNoClick implements DialogInterface.OnClickListener{
	        @Override
	        public void onClick(DialogInterface arg0, int arg1) {
	        	dialog.dismiss();
	        }
	     }
		
		private class ImageLongClick implements View.OnLongClickListener{

			@Override
			public boolean onLongClick(View v) {
				// Asks whether to replace the picture; confirming runs ZhaoPianOKClick, cancelling
				// just closes the dialog.
				builder = new AlertDialog.Builder(TiWenActivity.this);
				builder.setMessage("是否重新添加照片");
				builder.setPositiveButton("确定", new ZhaoPianOKClick());
				builder.setNegativeButton("取消", new ZhaoPianNoClick());
				dialog = builder.create();
				dialog = builder.show();
				return false;
			}
			
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			// A recording still running when the activity leaves the foreground is stopped, its
			// timer and dialog are ended, and tiwenyuyinmp3 is cleared so the half-made recording
			// is not attached or played.
			if(flag1 == 1){
				isRecording = false;
				mRecorder.stop();
				mRecorder.release();
				xianchengflag  = false;
				dialog.dismiss();
				tiwenyuyinmp3 = null;
				flag1 = 2;
			}
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Releases the player created in onCreate.
			mediaPlayer.release();
		}
	
		// 开始缓冲数据
		private void startBufferedWrite(final File file) {
			writer = new Thread(new Runnable() {
				@Override
				public void run() {
					DataOutputStream output = null;
					try {
						output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
						// Each pass reads up to mBuffer.length samples; a negative read result
						// writes nothing.
						while (isRecording) {
							int readSize = mRecorder.read(mBuffer, 0,
									mBuffer.length);
							for (int i = 0; i < readSize; i++) {
								// writeShort puts the high byte first, so the raw file holds
								// big-endian 16-bit samples.
								output.writeShort(mBuffer[i]);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (output != null) {
							try {
								// Flushing and closing here makes the file complete before
								// writer.join() returns to the stop handler.
								output.flush();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								try {
									output.close();
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						}
					}
				}
			});
			writer.start();
		}
		
		// 初始化录音器
		private void initRecorder() {
			// getMinBufferSize returns a byte count; it is used here as the number of shorts, so
			// mBuffer holds twice that many bytes.
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			mBuffer = new short[bufferSize];
			mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		}

		/**
		 * Sends the file as a multipart upload with a "fileName" parameter; any exception is
		 * printed and reported as false.
		 */
		public Boolean uploadFile(File file, String requestUrl) {
			Boolean flag1 = false;
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileName", file.getName());
				FormFile formfile = new FormFile(file.getName(), file, "image",
						"application/octet-stream");
				flag1 = SocketHttpRequester.post(requestUrl, params, formfile);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag1;
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key runs the same cleanup as the 返回 button and finishes, then passes the
			// event on.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (tiwenyuyinmp3 != null) {
					File file1 = new File(tiwenyuyinmp3);
					file1.delete();
				}
				if (paizhao != null&& zhaopian == 0) {
					File file = new File(paizhao);
					file.delete();
					zhaopian = 0;
				}
				linearshowpicture.removeAllViews();
				linearluyinshow.removeAllViews();
				TiWenActivity.this.finish();
			}
			return super.onKeyDown(keyCode, event);
		}
}
