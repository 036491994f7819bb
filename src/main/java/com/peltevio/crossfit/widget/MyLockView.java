/*
 * Draws a swipe-to-unlock control and turns a drag into one of three actions. Pressing on the
 * centre image reveals a grey ring with camera, home and share targets around it and a large
 * marker image. Dragging inside the ring moves the marker with the finger, snaps it onto a target
 * when the finger enters that target's area, and vibrates once on entry. Lifting the finger passes
 * the last target (or FLAG_NONE) to the LockListener and resets the view. onMeasure builds every
 * positioned element, so touch handling and drawing expect a measure pass first, and the static
 * FLAG and isUp are shared by all instances.
 */
package com.peltevio.crossfit.widget;

import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peltevio.postwallpaper.R;

public class MyLockView extends View {
 
	
	/**
	 * Set by ACTION_MOVE to the target the marker is snapped to, read once on ACTION_UP, then
	 * reset to FLAG_NONE by finishDraw. Because it is static, every instance of the view shares
	 * it.
	 */
	public static int FLAG = 0;
	public static final int FLAG_NONE = 0;
	public static final int FLAG_CAMERA = 1;
	public static final int FLAG_HOME = 2;
	public static final int FLAG_SHARE = 3;
	/**
	 * 屏幕高度
	 */
	private int screenHeight;
	private int width;
	private int height;
	/**
	 * 间距
	 */
	private int space;
	/**
	 * 半径
	 */
	private int radius;
	/**
	 * 一开始接触
	 */
	private ViewInfor circle = null;
	/**
	 * 接触之后变大的圆形
	 */
	private ViewInfor bigCircle = null;
	/**
	 * 接触之后变小的圆形
	 */
	private ViewInfor littleCircle = null;
	/**
	 * 摄像头
	 */
	private ViewInfor camera = null;
	/**
	 * 回到home
	 */
	private ViewInfor home = null;
	/**
	 * 分享
	 */
	private ViewInfor share = null;
	/**
	 * 中央位置
	 */
	private ViewInfor center = null;
	/**
	 * 用于画空心圆的画笔
	 */
	private Paint paint = null;
	/**
	 * These initialisers run after the View super constructor returns, so getResources() already
	 * has a context to use.
	 */
	private Bitmap bigBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.big_lock);
	private Bitmap centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.center_lock);
	private Bitmap cameraBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_lock);
	private Bitmap littleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_lock);
	private Bitmap homeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_lock);
	private Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_lock);
	/**
	 * True while the finger stays on a target, so each entry into a target vibrates only once. A
	 * move into free space clears it.
	 */
	private boolean hasVibrator = false;
	private Vibrator vibrator = null;
	
	
	public MyLockView(Context context) {
		super(context);
		vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);  
		paint = new Paint();  
        initWhiteLinePaint(paint);  
	}

	public MyLockView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);  
        paint = new Paint();  
        initWhiteLinePaint(paint); 
    }

    public MyLockView(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle); 
        vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);  
        paint = new Paint();  
        initWhiteLinePaint(paint); 
    }  
    public LockListener  getOnLockListener() {
		return onLockListener;
	}

	public void setOnLockListener(LockListener onLockListener) {
		this.onLockListener = onLockListener;
	}

	private LockListener onLockListener = null;
    /**
     * 解锁接口
     */
    public interface LockListener {
    	/**
    	 * flag is one of the FLAG_ constants, as held in FLAG when the finger lifted.
    	 */
    	public void unLock(int flag);
    }
	/**
	 * Holds one drawable element: a visibility switch, a position and a bitmap. For bitmap
	 * elements the position is the top-left corner. For circle it is the ring's centre, which
	 * drawCircle and isOut use directly.
	 */
	class ViewInfor {  
		private boolean isShow;
		private int defaultX,defaultY;
		private Bitmap bitmap;
	    public ViewInfor(boolean isShow,int x,int y,Bitmap bitmap) {  
	        this.isShow = isShow;  
	        this.defaultX = x;  
	        this.defaultY = y;
	        this.bitmap = bitmap;
	    }
		public boolean isShow() {
			return isShow;
		}
		public void setShow(boolean isShow) {
			this.isShow = isShow;
		}
		public int getDefaultX() {
			return defaultX;
		}
		public void setDefaultX(int defaultX) {
			this.defaultX = defaultX;
		}
		public int getDefaultY() {
			return defaultY;
		}
		public void setDefaultY(int defaultY) {
			this.defaultY = defaultY;
		}
		public Bitmap getBitmap() {
			return bitmap;
		}
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
	} 

	/**
	 * Set only during ACTION_UP, while the listener's unLock runs; finishDraw clears it again in
	 * the same call. While it is true, touches return false and are not handled.
	 */
	public  static boolean isUp = false;
	

	
	/**
	 * Returns true for every other event, even a press that misses the centre image, so the view
	 * keeps receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		if(isUp)
			return consumed;
	    handlingEvent(event);
	    return true;
	}
	 
	/**
	 * Derives the layout from the measured width, for example width 720 gives height 640, space
	 * 120 and radius (720-240)/2 = 240. The ring centre sits height/2 above the bottom of the
	 * measured height. Each pass rebuilds every element in its initial state, so a measure during
	 * a drag drops the revealed ring.
	 */
	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
	  
		screenHeight = MeasureSpec.getSize(heightMeasureSpec);
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = width - 80;
		space = width/6;
		radius =(width-space*2)/2;
		initStartView();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);  
      
	}  
	
	/**
	 * 对滑屏事件进行处理
	 *@param event
	 */
	private void handlingEvent(MotionEvent event) {
		switch (event.getAction()) {   
        case MotionEvent.ACTION_DOWN:
        	
        	// Starts a drag only when the press falls strictly inside the centre bitmap's box, so
        	// touches exactly on its edge are ignored.
        	int downX = (int)event.getX();
            int downY = (int)event.getY();
    		//如果大圆没显示，按下的是小圆，印象小圆显示
            if(downX>center.getDefaultX() && downX < (center.getDefaultX()+centerBitmap.getWidth()) 
    				&& downY>center.getDefaultY() && downY<(center.getDefaultY()+centerBitmap.getHeight())) {
    			circle.setShow(true);
    			bigCircle.setShow(true);
    			littleCircle.setShow(false);
    			camera.setShow(true);
    			home.setShow(true);
    			share.setShow(true);
    			// From here on, a hidden centre marks a drag in progress, and ACTION_MOVE checks
    			// for it.
    			center.setShow(false);
    		}
            invalidate(); 
            break;   
        case MotionEvent.ACTION_MOVE:
        	int moveX = (int)event.getX();
            int moveY = (int)event.getY();
            // Moves before a valid press, and moves outside the ring, change nothing, so the
            // marker and FLAG keep their last values.
            if(!center.isShow() && !isOut(moveX,moveY)){
	            // The checks run in the order camera, home, share, and the first match wins.
	            if(isInCameraSpace(moveX, moveY)) {
	            	bigCircle.setDefaultX(space-(bigBitmap.getWidth()/2));
	    			bigCircle.setDefaultY(screenHeight-height/2-(bigBitmap.getHeight()/2));
	    			if(!hasVibrator){
	    				vibrator.vibrate(50);
	    				hasVibrator = true;
	    			}
	    			FLAG = FLAG_CAMERA;
	            } else if(isInHomeSpace(moveX, moveY)){
	            	bigCircle.setDefaultX(width-space-(bigBitmap.getWidth()/2));
	    			bigCircle.setDefaultY(screenHeight-height/2-(bigBitmap.getHeight()/2));
	    			if(!hasVibrator){
	    				vibrator.vibrate(50);
	    				hasVibrator = true;
	    			}
	    			FLAG = FLAG_HOME;
	            } else if(isInShareSpace(moveX, moveY)){
	            	bigCircle.setDefaultX(width/2-(bigBitmap.getWidth()/2));
	    			bigCircle.setDefaultY(screenHeight-height/2-radius-(bigBitmap.getHeight()/2));
	    			if(!hasVibrator){
	    				vibrator.vibrate(50);
	    				hasVibrator = true;
	    			}
	    			FLAG = FLAG_SHARE;
	            } else {
	            	hasVibrator = false;
	            	FLAG = FLAG_NONE;
					bigCircle.setDefaultX(moveX-bigBitmap.getWidth()/2);
					bigCircle.setDefaultY(moveY-bigBitmap.getHeight()/2);
	            }
            }
    		
    		invalidate();
        	break;
        case MotionEvent.ACTION_UP:
        	isUp = true;
        	// A release after a press that missed the centre image still calls the listener, with
        	// the FLAG value left from earlier (FLAG_NONE after any finishDraw).
        	if(onLockListener!=null)
        		onLockListener.unLock(FLAG);
        	finishDraw();
        	invalidate();
        	break;
        default:   
            break;   
      }   
	}

	/**
	 * 判断手指是否在摄像头空间里
	 *@param moveX
	 *@param moveY
	 *@return boolean
	 */
	private boolean isInCameraSpace(int moveX, int moveY){
		// The first test in each branch checks that the marker's left edge lies left of the camera
		// target's right edge. The second checks either that the marker's top is above the
		// target's bottom or that its bottom is below the target's top.
		if(moveX-bigBitmap.getWidth()/2<space+cameraBitmap.getWidth()/2 
				&& moveY-bigBitmap.getHeight()/2<screenHeight-height/2+cameraBitmap.getHeight()/2)
			return true;
		if(moveX-bigBitmap.getWidth()/2<space+cameraBitmap.getWidth()/2 
				&& (bigBitmap.getHeight()/2+moveY)>(screenHeight-height/2-cameraBitmap.getHeight()/2))
			return true;
		return false;
	}
	
	/**
	 * 判断手指是否在home空间里
	 *@param moveX
	 *@param moveY
	 *@return boolean
	 */
	private boolean isInHomeSpace(int moveX, int moveY){
		// Mirrors the camera test on the right: the marker's right edge must pass the home
		// element's left x, combined with the same pair of vertical checks.
		if(bigBitmap.getWidth()/2+moveX>home.getDefaultX() 
				&& moveY-bigBitmap.getHeight()/2<screenHeight-height/2+homeBitmap.getHeight()/2)
			return true;
		if(bigBitmap.getWidth()/2+moveX>home.getDefaultX() 
				&& (bigBitmap.getHeight()/2+moveY)>(screenHeight-height/2-homeBitmap.getHeight()/2))
			return true;
		return false;
	}
	
	/**
	 * 判断手指是否在分享空间里
	 *@param moveX
	 *@param moveY
	 *@return boolean
	 */
	private boolean isInShareSpace(int moveX, int moveY){
		
		// Both branches need the marker's top above a line at screenHeight+space-height plus half
		// the share bitmap's height. They then accept either the marker's left edge being left of
		// the share target's right side, or its right edge being right of the target's left side.
		if(moveY-bigBitmap.getHeight()/2<screenHeight+space-height+shareBitmap.getHeight()/2 
				&& moveX-bigBitmap.getWidth()/2<width/2+shareBitmap.getWidth()/2)
			return true;
		if(moveY-bigBitmap.getHeight()/2<screenHeight+space-height+shareBitmap.getHeight()/2 
				&& bigBitmap.getWidth()/2+moveX>width/2-shareBitmap.getWidth()/2)
			return true;
		return false;
	}
	
	/**
	 * Compares squared distances to avoid a square root. With radius 240, a finger 300 px right of
	 * the centre gives 90000 > 57600, so it counts as outside.
	 */
	private boolean isOut(int moveX, int moveY){
		int xSpace = Math.abs(circle.getDefaultX() - moveX);
		int ySpace = Math.abs(circle.getDefaultY() - moveY);
		int distanceSquared = xSpace*xSpace + ySpace*ySpace;
		int radiusSquared = radius*radius;
		return distanceSquared > radiusSquared;
	}
	
	/**
	 * Returns every element to the idle layout: only the centre and small circle are shown. It is
	 * public, so callers can reset the view without a touch.
	 */
	public void finishDraw(){
		FLAG = FLAG_NONE;
		circle.setShow(false);  
		bigCircle.setShow(false);  
		littleCircle.setShow(true);
		camera.setShow(false);
		home.setShow(false);
		share.setShow(false);
		center.setShow(true);
		isUp = false;
		// Centres the marker on the ring centre again, so the next drag starts from there.
		bigCircle.setDefaultX(width/2-(bigBitmap.getWidth()/2));
		bigCircle.setDefaultY(screenHeight-height/2-(bigBitmap.getHeight()/2));
		invalidate();
	}
	
	private void initStartView(){
		// Every element is centred on (width/2, screenHeight-height/2) except camera and home,
		// which sit space in from the left and right edges, and share, which sits radius above the
		// centre.
		circle = new ViewInfor(false, width/2, screenHeight-height/2, null);
		bigCircle = new ViewInfor(false, width/2-bigBitmap.getWidth()/2, screenHeight-height/2-bigBitmap.getHeight()/2, bigBitmap);
		littleCircle = new ViewInfor(true, width/2-littleBitmap.getWidth()/2, screenHeight-height/2-littleBitmap.getHeight()/2, littleBitmap);
		camera = new ViewInfor(false, space-cameraBitmap.getWidth()/2, screenHeight-height/2-cameraBitmap.getHeight()/2, cameraBitmap);
		home = new ViewInfor(false, width-space-homeBitmap.getWidth()/2, screenHeight-height/2-homeBitmap.getHeight()/2, cameraBitmap);
		share = new ViewInfor(false, width/2-shareBitmap.getWidth()/2, screenHeight-height/2-radius-shareBitmap.getHeight()/2, shareBitmap);
		center = new ViewInfor(true, width/2-centerBitmap.getWidth()/2, screenHeight-height/2-centerBitmap.getHeight()/2, centerBitmap);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Elements exist only after the first measure, so nothing is drawn before it.
		if(circle == null) {
			return;
		}
		//画圆
		if(circle.isShow())
			canvas.drawCircle(circle.getDefaultX(), circle.getDefaultY(),radius, paint);
		// Drawn back to front in this order, so later images such as the centre cover earlier ones
		// where they overlap.
		if(bigCircle.isShow()){
			canvas.drawBitmap(bigBitmap, 
					bigCircle.getDefaultX(),
					bigCircle.getDefaultY(),
					null);
		}
		if(littleCircle.isShow()){
			canvas.drawBitmap(littleBitmap, 
					littleCircle.getDefaultX(),
					littleCircle.getDefaultY(),
					null);
		}
		if(camera.isShow()){
			canvas.drawBitmap(cameraBitmap, 
					camera.getDefaultX(),
					camera.getDefaultY(),
					null);
		}
		if(home.isShow()){
			canvas.drawBitmap(homeBitmap, 
					home.getDefaultX(),
					home.getDefaultY(),
					null);
		}
		if(share.isShow()){
			canvas.drawBitmap(shareBitmap, 
					share.getDefaultX(),
					share.getDefaultY(),
					null);
		}
		if(center.isShow()){
			canvas.drawBitmap(centerBitmap, 
					center.getDefaultX(),
					center.getDefaultY(),
					null);
		}
		super.onDraw(canvas);
	}  
	/**
	 * Configures a 5 px stroke-only outline, so drawCircle draws a ring rather than a disc, with a
	 * soft white glow of radius 10.
	 */
	private void initWhiteLinePaint(Paint paint) {  
	    paint.setColor(Color.rgb(192, 192, 192));  
	    paint.setStrokeWidth(5);  
	    paint.setAntiAlias(true);  
	    paint.setStrokeCap(Cap.ROUND);  
	    // Called after setColor because setColor also sets the alpha, so this order leaves the
	    // ring at 100 of 255 opacity.
	    paint.setAlpha(100); 
	    paint.setShadowLayer(10, 0, 0, Color.WHITE);
	    paint.setStyle(Style.STROKE);
	}  
	
}
