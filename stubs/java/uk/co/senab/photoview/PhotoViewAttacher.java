/*
 * Stand-in for the PhotoView library's PhotoViewAttacher, in the patched form this app uses
 * (writable scale defaults, a fling listener). It zooms and pans an ImageView through its image
 * matrix: pinch to zoom between the minimum and maximum scale, drag to pan, double tap to step
 * through the mid and maximum scales. Taps on the photo and flings are reported to the listeners.
 * The base fit is FIT_CENTER, or CENTER when set; other scale types are treated as FIT_CENTER.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/** Read by the constructor. */
	public static float DEFAULT_MAX_SCALE = 3.0f;
	public static float DEFAULT_MID_SCALE = 1.75f;
	public static float DEFAULT_MIN_SCALE = 1.0f;

	public interface FlingListener {
		void onFling(float startX, float startY, float velocityX, float velocityY);
	}

	public interface OnPhotoTapListener {
		/** x and y are the tap's place on the photo, as fractions of its width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final float mMinScale;
	private final float mMidScale;
	private final float mMaxScale;
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	/** The zoom on top of the base fit: scale, then translation in view pixels. */
	private float mScale = 1.0f;
	private float mTransX, mTransY;

	private int mLastWidth, mLastHeight;
	private Drawable mLastDrawable;

	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private FlingListener mFlingListener;
	private OnPhotoTapListener mPhotoTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mMinScale = DEFAULT_MIN_SCALE;
		mMidScale = DEFAULT_MID_SCALE;
		mMaxScale = DEFAULT_MAX_SCALE;
		mImageView.setScaleType(ImageView.ScaleType.MATRIX);
		mImageView.setOnTouchListener(this);
		mImageView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// The new scale is clamped at once, whereas PhotoView lets a pinch go
						// below the minimum and animates back to it when the fingers lift.
						zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
						if (!mScaleDetector.isInProgress()) {
							mTransX -= distanceX;
							mTransY -= distanceY;
							apply();
						}
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) {
						// The fling is only reported to the listener; PhotoView itself also flings
						// the image onward with a scroller, which this stub never does.
						if (mFlingListener != null && e1 != null && !mScaleDetector.isInProgress()) {
							mFlingListener.onFling(e1.getX(), e1.getY(), velocityX, velocityY);
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// These steps jump straight to the new scale, where PhotoView animates the
						// zoom to the next step.
						if (mScale < mMidScale) {
							zoomTo(mMidScale, e.getX(), e.getY());
						} else if (mScale < mMaxScale) {
							zoomTo(mMaxScale, e.getX(), e.getY());
						} else {
							zoomTo(mMinScale, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						RectF rect = getDisplayRect();
						if (mPhotoTapListener != null && rect != null
								&& rect.contains(e.getX(), e.getY())) {
							mPhotoTapListener.onPhotoTap(mImageView,
									(e.getX() - rect.left) / rect.width(),
									(e.getY() - rect.top) / rect.height());
						}
						return true;
					}
				});
		update();
	}

	public void setFlingListener(FlingListener listener) {
		mFlingListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public float getScale() {
		return mScale;
	}

	public float getMinimumScale() {
		return mMinScale;
	}

	/** Zooms about the view's centre. */
	public void setScale(float scale) {
		zoomTo(scale, mImageView.getWidth() / 2f, mImageView.getHeight() / 2f);
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		// Any type is taken here and the zoom is reset even when the type is unchanged; PhotoView
		// throws IllegalArgumentException for MATRIX and does nothing for an unchanged type.
		mScaleType = scaleType;
		update();
	}

	/** The drawable's bounds as shown in the view, or null when there is no drawable. */
	public RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// The event is always consumed, even without a drawable, where PhotoView leaves touches
		// unhandled while the view shows no image.
		return true;
	}

	/** Fits the image again when the view's size or drawable changes. */
	@Override
	public void onGlobalLayout() {
		if (mImageView.getWidth() != mLastWidth || mImageView.getHeight() != mLastHeight
				|| mImageView.getDrawable() != mLastDrawable) {
			update();
		}
	}

	/** Recomputes the base fit and resets the zoom. */
	private void update() {
		mLastWidth = mImageView.getWidth();
		mLastHeight = mImageView.getHeight();
		mLastDrawable = mImageView.getDrawable();
		mBaseMatrix.reset();
		Drawable d = mLastDrawable;
		if (d != null) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			if (mScaleType == ImageView.ScaleType.CENTER) {
				mBaseMatrix.setTranslate((mLastWidth - dw) / 2f, (mLastHeight - dh) / 2f);
			} else {
				mBaseMatrix.setRectToRect(new RectF(0, 0, dw, dh),
						new RectF(0, 0, mLastWidth, mLastHeight), Matrix.ScaleToFit.CENTER);
			}
		}
		mScale = 1.0f;
		mTransX = 0;
		mTransY = 0;
		apply();
	}

	/** Zooms to scale, kept between the minimum and maximum, keeping the focus point in place. */
	private void zoomTo(float scale, float focusX, float focusY) {
		scale = Math.max(mMinScale, Math.min(mMaxScale, scale));
		float factor = scale / mScale;
		mTransX = focusX - (focusX - mTransX) * factor;
		mTransY = focusY - (focusY - mTransY) * factor;
		mScale = scale;
		apply();
	}

	/**
	 * Keeps the image over the view (or centred where it is smaller) and sets the image matrix.
	 */
	private void apply() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postScale(mScale, mScale);
		mDrawMatrix.postTranslate(mTransX, mTransY);
		RectF rect = getDisplayRect();
		if (rect != null) {
			mTransX += shift(rect.left, rect.right, mImageView.getWidth());
			mTransY += shift(rect.top, rect.bottom, mImageView.getHeight());
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postScale(mScale, mScale);
			mDrawMatrix.postTranslate(mTransX, mTransY);
		}
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/** How far to move the span start..end so that it covers 0..size, or is centred in it. */
	private static float shift(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
