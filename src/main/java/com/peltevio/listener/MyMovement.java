/*
 * A LinkMovementMethod whose overrides each print a trace line to standard output and then call
 * the superclass with the same arguments, returning its result unchanged. Link tapping, key
 * navigation and focus handling therefore behave exactly as in LinkMovementMethod; only the
 * console output differs. down and canSelectArbitrarily are the only overrides that print nothing.
 */
package com.peltevio.listener;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

public class MyMovement extends LinkMovementMethod {

	/**
	 * Delegates without logging; in LinkMovementMethod this moves the link selection forward
	 * before falling back to scrolling.
	 */
	@Override
	protected boolean down(TextView widget, Spannable buffer) {
		return super.down(widget, buffer);
	}

	@Override
	protected boolean handleMovementKey(TextView widget, Spannable buffer,
			int keyCode, int movementMetaState, KeyEvent event) {
		System.out.println("handleMovementKey>>>>>>>>>>>>>>>>>>>");
		return super.handleMovementKey(widget, buffer, keyCode, movementMetaState,
				event);
	}

	@Override
	public void initialize(TextView widget, Spannable text) {
		System.out.println("initialize>>>>>>>>>>>>>>>>>>>");
		super.initialize(widget, text);
	}

	@Override
	protected boolean left(TextView widget, Spannable buffer) {
		System.out.println("left>>>>>>>>>>>>>>>>>>>");
		return super.left(widget, buffer);
	}

	@Override
	public void onTakeFocus(TextView view, Spannable text, int dir) {
		System.out.println("onTakeFocus>>>>>>>>>>>>>>>>>>>");
		super.onTakeFocus(view, text, dir);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		System.out.println("Touch>>>>>>>>>>>>>>>>>>>");
		return super.onTouchEvent(widget, buffer, event);
	}

	@Override
	protected boolean right(TextView widget, Spannable buffer) {
		System.out.println("right>>>>>>>>>>>>>>>>>>>");
		return super.right(widget, buffer);
	}

	@Override
	protected boolean up(TextView widget, Spannable buffer) {
		System.out.println("up>>>>>>>>>>>>>>>>>>>");
		return super.up(widget, buffer);
	}

	@Override
	protected boolean bottom(TextView widget, Spannable buffer) {
		System.out.println("bottom>>>>>>>>>>>>>>>>>>>");
		return super.bottom(widget, buffer);
	}

	@Override
	protected boolean end(TextView widget, Spannable buffer) {
		System.out.println("END>>>>>>>>>>>>>>>>>>>");
		return super.end(widget, buffer);
	}

	@Override
	protected boolean home(TextView widget, Spannable buffer) {
		System.out.println("home>>>>>>>>>>>>>>>>>>>");
		return super.home(widget, buffer);
	}

	@Override
	protected boolean lineEnd(TextView widget, Spannable buffer) {
		System.out.println("lineEnd>>>>>>>>>>>>>>>>>>>");
		return super.lineEnd(widget, buffer);
	}

	@Override
	protected boolean lineStart(TextView widget, Spannable buffer) {
		System.out.println("lineStart>>>>>>>>>>>>>>>>>>>");
		return super.lineStart(widget, buffer);
	}

	@Override
	protected boolean pageDown(TextView widget, Spannable buffer) {
		System.out.println("pageDown>>>>>>>>>>>>>>>>>>>");
		return super.pageDown(widget, buffer);
	}

	@Override
	protected boolean pageUp(TextView widget, Spannable buffer) {
		System.out.println("pageUp>>>>>>>>>>>>>>>>>>>");
		return super.pageUp(widget, buffer);
	}

	@Override
	protected boolean top(TextView widget, Spannable buffer) {
		System.out.println("top>>>>>>>>>>>>>>>>>>>");
		return super.top(widget, buffer);
	}

	/**
	 * Delegates without logging, so arbitrary selection stays as LinkMovementMethod allows it.
	 */
	@Override
	public boolean canSelectArbitrarily() {

		return super.canSelectArbitrarily();
	}

	@Override
	protected int getMovementMetaState(Spannable buffer, KeyEvent event) {
		System.out.println("getMovementMetaState>>>>>>>>>>>>>>>>>>>");
		return super.getMovementMetaState(buffer, event);
	}

	@Override
	public boolean onGenericMotionEvent(TextView widget, Spannable text,
			MotionEvent event) {
		System.out.println("onGenericMotionEvent>>>>>>>>>>>>>>>>>>>");
		return super.onGenericMotionEvent(widget, text, event);
	}

	@Override
	public boolean onKeyDown(TextView widget, Spannable text, int keyCode,
			KeyEvent event) {
		System.out.println("onKeyDown>>>>>>>>>>>>>>>>>>>");
		return super.onKeyDown(widget, text, keyCode, event);
	}

	@Override
	public boolean onKeyOther(TextView widget, Spannable text, KeyEvent event) {
		System.out.println("onKeyOther>>>>>>>>>>>>>>>>>>>");
		return super.onKeyOther(widget, text, event);
	}

	@Override
	public boolean onKeyUp(TextView widget, Spannable text, int keyCode,
			KeyEvent event) {
		System.out.println("onKeyUp>>>>>>>>>>>>>>>>>>>");
		return super.onKeyUp(widget, text, keyCode, event);
	}



	@Override
	public boolean onTrackballEvent(TextView widget, Spannable text,
			MotionEvent event) {
		System.out.println("onTrackballEvent>>>>>>>>>>>>>>>>>>>");
		return super.onTrackballEvent(widget, text, event);
	}

}
