/*
 * Tracks each pull with a four-state machine. onTouchEvent records a gesture only when the first
 * row is visible and no refresh is running. It turns finger travel into the header's top padding
 * at one third of the distance and switches between PULL and RELEASE. Lifting in RELEASE enters
 * REFRESHING and calls the listener, and the list stays there until onRefreshComplete moves it
 * back to DONE and stores the time in the default SharedPreferences under timeKey. Until init has
 * run, header is null and touches go straight to ListView.
 */
package com.pelratro.listrefresh;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.gaoshudayinew.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with pull-down-to-refresh: init adds the header, pulling it open past its height
 * and letting go calls OnRefreshListener.onRefresh, and onRefreshComplete closes it again.
 */
public class MyListView extends ListView 
{
	private static final int DONE = 0;// 头部隐藏
	private static final int PULL = 1;// 下拉刷新
	private static final int RELEASE = 2;// 松开刷新
	private static final int REFRESHING = 3;// 正在刷新
	private static final int RATIO = 3;// 手指移动距离与头部露出距离之比
	private static final int MIN_PULL = 20;// 头部高度量得为0时，至少拉出这么多才算数

	private Context context;
	private View header;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView tips;
	private TextView lastUpdated;
	private int headerHeight;
	private int state = DONE;
	private boolean recording;// 这次手势是否从列表顶部开始下拉
	private int startY;
	private String timeKey;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener 
	{
		void onRefresh();
	}

	public MyListView(Context context) 
	{
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * Adds the hidden refresh header. flag keeps each list's last refresh time apart
	 * (0: latest and my lists, 1: zero-answer list).
	 */
	public void init(Context context, int flag) 
	{
		this.context = context;
		// For example, flag 1 gives the key "refreshtime1", so each flag keeps its own stored
		// time.
		timeKey = "refreshtime" + flag;
		header = LayoutInflater.from(context).inflate(R.layout.listview_refresh_header, this, false);
		arrow = (ImageView) header.findViewById(R.id.lvHeaderArrowIv);
		progress = (ProgressBar) header.findViewById(R.id.lvHeaderProgressBar);
		tips = (TextView) header.findViewById(R.id.lvHeaderTipsTv);
		lastUpdated = (TextView) header.findViewById(R.id.lvHeaderLastUpdatedTv);
		arrow.setImageResource(R.drawable.dropdown);
		progress.setVisibility(View.GONE);
		tips.setText(R.string.xialashuaxin);
		String time = PreferenceManager.getDefaultSharedPreferences(context).getString(timeKey, null);
		if (time == null) 
		{
			lastUpdated.setText(R.string.haimeishuaxin);
		} else 
		{
			lastUpdated.setText(context.getString(R.string.shangcishuaxin) + time);
		}
		// Measured with UNSPECIFIED specs before any layout so that its natural height is known
		// now. A top padding of minus that height hides it.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		// The false makes the header row unselectable.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) 
	{
		this.refreshListener = refreshListener;
	}

	/**
	 * Closes the header after a refresh and records now as the last refresh time.
	 */
	public void onRefreshComplete() 
	{
		setState(DONE);
		// Minute precision in the default locale; the same string is stored and shown.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously on the calling UI thread.
		shared.edit().putString(timeKey, time).commit();
		lastUpdated.setText(context.getString(R.string.shangcishuaxin) + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		if (header != null) 
		{
			int y = (int) ev.getY();
			switch (ev.getAction()) 
			{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					// 在列表顶部且不在刷新时才开始记录下拉
					if (!recording && state != REFRESHING && getFirstVisiblePosition() == 0) 
					{
						recording = true;
						startY = y;
					}
					if (recording && ev.getAction() == MotionEvent.ACTION_MOVE) 
					{
						// Example with headerHeight 60: a 150 px drag gives offset 50, so the
						// state is PULL and the top padding is -10. A 180 px drag gives 60, so the
						// state is RELEASE and the padding is 0. Farther pulls make the padding
						// positive.
						int offset = (y - startY) / RATIO;
						// Dragging back above the start hides the header again, but recording
						// stays true, so pulling down later in the same gesture resumes.
						if (offset <= 0) 
						{
							setState(DONE);
						} else 
						{
							// Without MIN_PULL, a header measured at 0 would reach RELEASE at the
							// first pixel of offset.
							setState(offset >= Math.max(headerHeight, MIN_PULL) ? RELEASE : PULL);
							setHeaderTop(offset - headerHeight);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (recording) 
					{
						recording = false;
						// ACTION_CANCEL always ends in DONE, even from RELEASE.
						if (state == RELEASE && ev.getAction() == MotionEvent.ACTION_UP) 
						{
							setState(REFRESHING);
							if (refreshListener != null) 
							{
								refreshListener.onRefresh();
							}
						} else 
						{
							setState(DONE);
						}
					}
					break;
			}
		}
		// Always passed on, so the list still scrolls and clicks while a pull is tracked.
		return super.onTouchEvent(ev);
	}

	// 切换头部的状态，更新文字、箭头和进度条
	private void setState(int newState) 
	{
		// Returning early on repeated moves stops the views being reset on every event. In PULL
		// the padding is set by onTouchEvent and not here.
		if (newState == state) 
		{
			return;
		}
		state = newState;
		switch (state) 
		{
			// Shared so that sliding back from RELEASE to PULL undoes the arrow's 180° turn.
			case DONE:
			case PULL:
				// a hidden header is left ready for the next pull
				if (state == DONE) 
				{
					setHeaderTop(-headerHeight);
				}
				progress.setVisibility(View.GONE);
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(0);
				tips.setText(R.string.xialashuaxin);
				break;
			case RELEASE:
				arrow.setRotation(180);
				tips.setText(R.string.songkaishuaxin);
				break;
			case REFRESHING:
				// Pins the header fully open at padding 0, however far past its height it was
				// pulled.
				setHeaderTop(0);
				arrow.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				tips.setText(R.string.zhengzaishuaxin);
				break;
		}
	}

	/**
	 * Moves the header only through its top padding and keeps the other three paddings.
	 */
	private void setHeaderTop(int top) 
	{
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(), header.getPaddingBottom());
	}
}
