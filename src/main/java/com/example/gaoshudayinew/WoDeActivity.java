/*
 * Shows the user panel and drives QQ login and logout for it. On creation setUser reads the
 * "userflag" preference and either shows the login button, or shows the saved nickname with an
 * avatar read from a cached <openId>.jpg file, downloading that file with LoadImageTask when it is
 * absent. Login runs in stages: DengLu shows the progress dialog and starts mQQAuth.login,
 * LoginListener takes the openid and requests the profile, and UserInfoTask fetches the avatar and
 * on success writes userflag, username, userbitmapstring and openId to the default shared
 * preferences. Every branch that changes the stored "userflag" also sets QuanJu.userflag to the
 * same value, so the two stay in step.
 */
package com.example.gaoshudayinew;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.pelratro.enity.QuanJu;
import com.pelratro.gongactivity.GongYong;
import com.pelratro.webservice.UserImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WoDeActivity extends GongYong 
{
	/**
	 * Row holding avatar and nickname; it is made visible only once a bitmap is in hand.
	 */
	private LinearLayout lineayonghu;
	private ImageView userImage;
	private TextView userName;
	private TextView toptext1;
	private TextView toptext2;
	private Button btnzhuxiao;
	private Button btndenglu;
	private String username;
	/**
	 * Avatar URL taken from the profile's "figureurl_qq_2" field and kept in preferences for later
	 * downloads.
	 */
	private String userbitmapstring;
	private Bitmap userbitmap;
	private Button wodetiwen;
	private Button wodehuida;
	private Tencent mTencent;
	private UserInfo mInfo;
	private SharedPreferences usershared;
	private String openidString;
	/**
	 * Static, so it outlives this activity and stays null until DengLu or ZhuXiao first creates it
	 * in the process.
	 */
	public static QQAuth mQQAuth;
	private String appId;
	private ProgressDialog statusDialog;
	/**
	 * All four buttons share the Click class, which dispatches on view id. statusDialog is built
	 * after setUser, which never touches it; only DengLu and the login callbacks use it, and they
	 * can only run after a click.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wo_de);
		lineayonghu=(LinearLayout) findViewById(R.id.yonghuxinxi);
		btnzhuxiao=(Button) findViewById(R.id.zhuxiao);
		btndenglu=(Button) findViewById(R.id.wodeqqdenglu);
		userImage=(ImageView) findViewById(R.id.yonghutouxiang);
		userName=(TextView) findViewById(R.id.yonghuname);
		toptext1=(TextView) findViewById(R.id.yonghutoptittle);
		toptext2=(TextView) findViewById(R.id.yonghutoptittle1);
		wodetiwen=(Button) findViewById(R.id.yonghuqianjin1);
		wodehuida=(Button) findViewById(R.id.yonghuqianjin2);
		usershared=PreferenceManager.getDefaultSharedPreferences(WoDeActivity.this);
		setUser();
		btndenglu.setOnClickListener(new Click());
		btnzhuxiao.setOnClickListener(new Click());
		wodetiwen.setOnClickListener(new Click());
		wodehuida.setOnClickListener(new Click());
		statusDialog = new ProgressDialog(this);
		statusDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		statusDialog.setTitle(R.string.app_name);
		statusDialog.setCancelable(false);
	}
	/**
	 * A missing "userflag" key reads as 0, so a fresh install starts logged out.
	 */
	private void setUser()
	{
		int userflag=usershared.getInt("userflag", 0);
		if(userflag==0)
		{
			QuanJu.userflag=0;
			lineayonghu.setVisibility(View.GONE);
			btnzhuxiao.setVisibility(View.GONE);
			toptext1.setVisibility(View.VISIBLE);
			toptext2.setVisibility(View.GONE);
		}
		else 
		{
			QuanJu.userflag=1;
			btndenglu.setVisibility(View.GONE);
			toptext1.setVisibility(View.GONE);
			toptext2.setVisibility(View.VISIBLE);
			openidString=usershared.getString("openId", "");
			username=usershared.getString("username", "");
			userbitmapstring=usershared.getString("userbitmapstring", "");
			try 
			{
				// cached avatar is stored as <openId>.jpg; download it when missing
				File file=new File(QuanJu.qqwenjian+"/"+usershared.getString("openId", "")+".jpg");
				// A missing file means only the picture is lost, so LoadImageTask downloads it
				// from the stored URL and saves it under openidString for the next launch; the row
				// is shown only if both steps succeed.
				if(!file.exists())
				{
					new LoadImageTask().execute(userbitmapstring);
				}
				else
				{
					InputStream fileinputstream=new FileInputStream(file);
					Bitmap bitmap=BitmapFactory.decodeStream(fileinputstream);
					fileinputstream.close();
					userImage.setImageBitmap(bitmap);
					lineayonghu.setVisibility(View.VISIBLE);
					btnzhuxiao.setVisibility(View.VISIBLE);
					userName.setText(username);
				}
			} catch (Exception e) 
			{
				System.out.println("\u9351\u8679\u5e47\u5bee\u509a\u7236");
				e.printStackTrace();
			}
		}
	}
	/**
	 * Shows the progress dialog, which UserInfoTask.onPostExecute dismisses, or LoginListener
	 * when the login is cancelled or fails.
	 */
	private void DengLu()
	{
		statusDialog.setMessage(getString(R.string.loading));
		statusDialog.show();
		appId=QuanJu.APP_ID;
		mQQAuth = QQAuth.createInstance(appId, getApplicationContext());
		mTencent = Tencent.createInstance(appId, this);
		// Only mQQAuth starts the login, so ZhuXiao's logout ends that session; its token is the
		// one UserInfo reads later in LoginListener.
		if(!mQQAuth.isSessionValid())
		{
			mQQAuth.login(this, "all", new LoginListener());
		}
	}
	/**
	 * mQQAuth is created here when DengLu has not yet run in this process, so logout always has an
	 * instance to call. openId is left in preferences, and the next UserInfoTask compares against
	 * it to decide whether the cached avatar file must be replaced.
	 */
	private void ZhuXiao()
	{
		if(mQQAuth==null)
		{
			appId=QuanJu.APP_ID;
			mQQAuth = QQAuth.createInstance(appId, getApplicationContext());
			mTencent = Tencent.createInstance(appId, this);
			mQQAuth.logout(this);
		}
		else
		{
			mQQAuth.logout(this);
		}
		lineayonghu.setVisibility(View.GONE);
		btnzhuxiao.setVisibility(View.GONE);
		btndenglu.setVisibility(View.VISIBLE);
		toptext1.setVisibility(View.VISIBLE);
		toptext2.setVisibility(View.GONE);
		QuanJu.userflag=0;
		// Each value is committed through its own editor, so three separate writes are made.
		usershared.edit().putInt("userflag",QuanJu.userflag).commit();
		usershared.edit().putString("username", "").commit();
		usershared.edit().putString("userbitmapstring", "").commit();
	}
	/**
	 * tiwen and huida open MyAllActivity with the same intent, differing only in the "wode" extra:
	 * 1 here, 2 in huida.
	 */
	private void tiwen()
	{
		Intent intent=new Intent();
		intent.setClass(this, MyAllActivity.class);
		intent.putExtra("wode", 1);
		startActivity(intent);
	}
	private void huida()
	{
		Intent intent=new Intent();
		intent.setClass(this, MyAllActivity.class);
		intent.putExtra("wode", 2);
		startActivity(intent);
	}
	private class Click implements View.OnClickListener
	{
		/**
		 * Ids not listed fall to default and are ignored.
		 */
		public void onClick(View v)
		{
			switch (v.getId()) 
			{
				case R.id.zhuxiao:ZhuXiao();break;
				case R.id.yonghuqianjin1:tiwen();break;
				case R.id.yonghuqianjin2:huida();break;
				case R.id.wodeqqdenglu:DengLu();break;
				default:	break;
			}
		}
	}
	private class LoginListener implements IUiListener
	{
		
		public void onComplete(Object arg0) 
		{
			try 
			{
				// arg0 is cast to JSONObject, so the login reply must carry an "openid" field.
				openidString=((JSONObject) arg0).getString("openid");
				if(openidString!=null)
				{
					btndenglu.setVisibility(View.GONE);
					btnzhuxiao.setVisibility(View.VISIBLE);
					toptext1.setVisibility(View.GONE);
					toptext2.setVisibility(View.VISIBLE);
				}
				System.out.println("\u947e\u5cf0\u5f47\u9428\u523cpenid  ---  "+openidString);
				// Needs mQQAuth from DengLu to hold the token of the login that just completed.
				mInfo = new UserInfo(WoDeActivity.this, mQQAuth.getQQToken());
				// Only onComplete continues the chain; the profile request's error and cancel
				// callbacks do nothing.
				mInfo.getUserInfo(new IUiListener() 
				{
					public void onComplete(Object result) 
					{
						new UserInfoTask().execute(result);
					}
					public void onError(UiError arg0) {}
					public void onCancel() {}
				});
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		public void onCancel(){statusDialog.dismiss();}
		public void onError(UiError error){statusDialog.dismiss();}
	}
	/**
	 * Runs on a background thread, so it can download the avatar, and hands the result to
	 * onPostExecute on the UI thread.
	 */
	private class UserInfoTask extends AsyncTask<Object, Void, Boolean>
	{
		protected Boolean doInBackground(Object... params) 
		{
			boolean youbol=true;
			try 
			{
				// The nickname and URL are kept in fields, and onPostExecute later saves them.
				username=((JSONObject) params[0]).getString("nickname");
				userbitmapstring=((JSONObject) params[0]).getString("figureurl_qq_2");
				userbitmap=new UserImage().getbitmap(((JSONObject) params[0]).getString("figureurl_qq_2"));
				// The avatar file is replaced only when a different account logs in; the same
				// openId keeps youbol true and reuses the existing file.
				if(!usershared.getString("openId", "").equals(openidString))
				{
					new UserImage().delete(usershared.getString("openId", ""));
					youbol=new UserImage().getPicturebyte(((JSONObject) params[0]).getString("figureurl_qq_2"), openidString);
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Example: same account and a downloaded bitmap give true; a null bitmap gives false
			// whatever the save did.
			return userbitmap!=null&&youbol;
		}
		/**
		 * Preferences change only on success, so a failed login leaves the previously saved state
		 * untouched.
		 */
		protected void onPostExecute(Boolean result) 
		{
			if(result)
			{
				try 
				{
					statusDialog.setMessage(getString(R.string.jiazaiwancheng));
					// Keeps the completion message visible for 500 ms, leaving the UI thread free to
					// draw it.
					userImage.postDelayed(new Runnable() 
					{
						public void run() {statusDialog.dismiss();}
					}, 500);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				QuanJu.userflag=1;
				usershared.edit().putInt("userflag",QuanJu.userflag).commit();
				usershared.edit().putString("username", username).commit();
				usershared.edit().putString("userbitmapstring", userbitmapstring).commit();
				// Storing openId last lets setUser and the next login find the avatar file saved
				// under this id.
				usershared.edit().putString("openId", openidString).commit();
				btndenglu.setVisibility(View.GONE);
				lineayonghu.setVisibility(View.VISIBLE);
				btnzhuxiao.setVisibility(View.VISIBLE);
				userImage.setImageBitmap(userbitmap);
				userName.setText(username);
			}
			else
			{
				try 
				{
					// The failure message stays for 1500 ms, longer than the 500 ms used on
					// success.
					statusDialog.setMessage(getString(R.string.jiazaishibai));
					userImage.postDelayed(new Runnable() 
					{
						public void run() {statusDialog.dismiss();}
					}, 1500);
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Used only when a logged-in state is restored without its avatar file. The picture is fetched
	 * twice from the same URL: once as a bitmap to display and once to save under openidString.
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Boolean>
	{
		protected Boolean doInBackground(String... params) 
		{
			userbitmap=new UserImage().getbitmap(params[0]);
			boolean youb=false;
			try 
			{
				youb=new UserImage().getPicturebyte(params[0],openidString);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			return userbitmap!=null&&youb;
		}
		protected void onPostExecute(Boolean result) 
		{
			if(result)
			{
				lineayonghu.setVisibility(View.VISIBLE);
				btnzhuxiao.setVisibility(View.VISIBLE);
				userImage.setImageBitmap(userbitmap);
				userName.setText(username);
			}
		}
	}
}
