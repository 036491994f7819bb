/*
 * Presents a lock screen over the keyguard that shows a stored image, the current time and the
 * date with its weekday. The image is the file named lockimage in Dir.getImageDir(), and it is
 * reloaded on every resume. MyLockView reports gestures through unLock, whose flag chooses between
 * closing, opening the camera and sharing the image, while all key events are swallowed.
 */
package com.peltevio.postwallpaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevio.crossfit.dir.Dir;
import com.peltevio.crossfit.widget.MyLockView;
import com.peltevio.share.Share;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LockScreenActivity extends Activity implements MyLockView.LockListener {

	private TextView tvTime,tvDate;
	private ImageView lockimage;
	private MyLockView lockview;
	private String imagePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These window flags are added before super.onCreate and setContentView so the window can
		// appear over the keyguard and dismiss it.
		getWindow()
		.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow()
		.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_locksreen);
		lockimage=(ImageView) findViewById(R.id.lockimage);
		lockview=(MyLockView)findViewById(R.id.lockview);
		lockview.setOnLockListener(LockScreenActivity.this);
	}

	@Override
	protected void onResume() {
		try{
		// decodeFile returns null when the file is missing or unreadable, and that leaves the
		// image view empty.
		Bitmap bitmap=BitmapFactory.decodeFile(getLockScreenPath());
		lockimage.setImageBitmap(bitmap);
		lockimage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		initTime();
		}finally{
			// Runs even if decoding throws, and asks the VM to collect after a possibly large
			// bitmap.
			System.gc();
		}
		super.onResume();
	}

	/**
	 * Shows the current time and date.
	 */
	private void initTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time=sdf.format(new Date(System.currentTimeMillis()));
		getTvTime().setText(time);
		getTvDate().setText(getDate());
	}
	
	private String getDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date=sdf.format(new Date(System.currentTimeMillis()));
		Calendar calendar=Calendar.getInstance();
		String week=null;
		// DAY_OF_WEEK picks a localized weekday name, which is appended after the yyyy-MM-dd date
		// and a space.
		switch (calendar.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.SUNDAY:
			week=getString(R.string.sunday);
			break;
		case Calendar.MONDAY:
			week=getString(R.string.monday);
			break;	
		case Calendar.TUESDAY:
			week=getString(R.string.tuesday);
			break;
		case Calendar.WEDNESDAY:
			week=getString(R.string.wednesday);
			break;
		case Calendar.THURSDAY:
			week=getString(R.string.thursday);
			break;
		case Calendar.FRIDAY:
			week=getString(R.string.friday);
			break;
		case Calendar.SATURDAY:
			week=getString(R.string.saturday);
			break;
		default:
			break;
		}
		return date+" "+week;
	}
	
	private String getLockScreenPath(){
		imagePath=new File(Dir.getImageDir(), "lockimage").toString();	
		return imagePath;
	}
	
	private TextView getTvTime(){
		if(tvTime==null){
			tvTime=(TextView) findViewById(R.id.tvTime);
		}
		return tvTime;
	}
	
	private TextView getTvDate(){
		if(tvDate==null){
			tvDate=(TextView) findViewById(R.id.tvDate);
		}
		return tvDate;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event is consumed, back included, so no key reaches the views or the default
		// handling.
		return true;
	}

	@Override
	public void unLock(int flag) {
		switch (flag) {
		case 2:
			finish();
			break;
		case 1:
			Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivity(intent);
			break;
		case 3:
			Share.sysShare(LockScreenActivity.this, imagePath);
			break;
		default:
			break;
		}
		
	}
	
}
