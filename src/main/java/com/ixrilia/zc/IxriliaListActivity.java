package com.ixrilia.zc;

import android.app.ListActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixrilia.zc.hid.android.HidEventAdapterManager;

/**
 * Base list activity that passes key and generic motion events to the
 * HidEventAdapterManager before the normal ListActivity handling.
 * 
 * <p>
 * To use this class, make your activity extend IxriliaListActivity instead of
 * ListActivity.
 * </p>
 */
public class IxriliaListActivity extends ListActivity
{
	private static final String TAG = "IxriliaListActivity";

	private static final HidEventAdapterManager manager_ = HidEventAdapterManager
			.getInstance();

	/**
	 * Passes the key event to the adapter manager.
	 * 
	 * @return true if the event was consumed
	 */
	protected boolean dispatchKeyEventToAdapter(KeyEvent keyEvent)
	{
		return manager_.dispatchKeyEvent(keyEvent);
	}

	/**
	 * Overrides base class
	 * {@link ListActivity#dispatchKeyEvent(android.view.KeyEvent)} to give the
	 * key events to the adapter manager first.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent)
	{
		return dispatchKeyEventToAdapter(keyEvent) ? true : super
				.dispatchKeyEvent(keyEvent);
	}

	protected boolean dispatchGenericMotionEventToAdapter(MotionEvent me)
	{
		return manager_.dispatchGenericMotionEvent(me);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent me)
	{
		return dispatchGenericMotionEventToAdapter(me) ? true : super
				.dispatchGenericMotionEvent(me);
	}
}
