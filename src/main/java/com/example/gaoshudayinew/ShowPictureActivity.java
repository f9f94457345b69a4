/*
 * Shows one picture from the Intent's "path" extra. When the "file" extra is 1 it decodes that
 * local file directly on the main thread and hides the progress bar; otherwise it hands the path,
 * the image view and the progress bar to ImageLoader.
 */
package com.example.gaoshudayinew;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pelratro.huancun.ImageLoader;

public class ShowPictureActivity extends Activity {
	private ProgressBar bar1;
	private ImageView image1;
	private String path;
	private Bitmap bit;
	private ImageLoader mImageLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_picture);
		bar1=(ProgressBar)findViewById(R.id.showpicturebar);
		image1=(ImageView)findViewById(R.id.showimage);
		// A missing "file" extra yields 0, which takes the ImageLoader branch.
		int flag1=this.getIntent().getIntExtra("file", 0);
		path=this.getIntent().getStringExtra("path");
		// "file" == 1 means path is a local file; otherwise it is loaded through the image cache
		if(flag1==1)
		{
			bar1.setVisibility(View.GONE);
			image1.setVisibility(View.VISIBLE);
			bit=BitmapFactory.decodeFile(path);
			image1.setImageBitmap(bit);
		}
		else
		{
			// The tag is set before DisplayImage, so the view already carries its path when the
			// loader receives it.
			image1.setTag(path);
			mImageLoader=new ImageLoader(this);
			mImageLoader.DisplayImage(path, image1, bar1, false);
		}
	}
	
}
