/*
 * Bridges a MOGA gamepad, through the com.bda.controller library, to an Android Activity by
 * turning its buttons into onKeyDown and onKeyUp calls. Key events the library delivers are
 * forwarded directly by onKeyEvent. A polling thread, started on the first connection event,
 * samples every mapped key and the analog stick and reports only state changes. onResume must set
 * the activity and polling mode before events arrive, and onDestroy stops the poller and drops the
 * singleton. keysMapping is the state shared between polls.
 */
package com.evsavex.anotherworld;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

public final class MogaManager implements ControllerListener
{
	public static final String DEBUG_KEY = "AnotherWorld";
	public static final boolean DEBUG_MODE = false;

    private static MogaManager instance = null;

    private Controller controller;

    private boolean connected = false;
    /**
     * Stays true until a connection is first reported, so an early disconnect event shows no toast
     * and stops nothing.
     */
    private boolean neverConnected = true;

    /**
     * Stick deflection past which a d-pad direction counts as held; an AXIS_Y of -0.8 presses up,
     * while -0.3 does not.
     */
    public static final float AXIS_THRESHOLD = 0.5f;

    // Frequently used keycodes we want to map to some keyboard keycodes
    private static final int KEY_PRESSED = 1;
    private static final int KEY_RELEASED = 0;
    /**
     * One row per polled key: [0] the code read from the controller, [1] the code forwarded to the
     * activity, [2] KEY_PRESSED while the stick is holding a d-pad direction, [3] the controller
     * action seen on the previous poll.
     */
    private int keysMapping[][] = {
        { Controller.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_A, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_B, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_X, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_Y, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L1, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_R1, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_L2, KEY_RELEASED, KEY_RELEASED},
        { Controller.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_R2, KEY_RELEASED, KEY_RELEASED},
    };
    
    private Thread pollingThread = null;
    
    private Activity activity = null;
    /**
     * When false the polling thread keeps running but skips handleEvents, leaving the caller to
     * call it.
     */
    private boolean autoPolling = true;

    /** Private singleton constructor */
    private MogaManager(Context context)
    {
        controller = Controller.getInstance(context);
        controller.init();

        // The no-argument Handler binds to the constructing thread's Looper, so getInstance must
        // first be called on a thread that has one, and listener callbacks run on that thread.
        controller.setListener(this, new Handler());
    }

    /** Returns this singleton's unique instance */
    public static MogaManager getInstance(Context context)
    {
        // The context is used only when the instance is built; later calls return the existing one
        // whatever context they pass.
        if(instance == null)
            instance = new MogaManager(context);

        return instance;
    }

    public void onPause()
    {
        controller.onPause();
    }

    /**
     * Must run before any controller event, since key forwarding, toasts and polling all go
     * through the stored activity.
     */
    public void onResume(Activity activity, boolean autoPolling)
    {
        controller.onResume();
        this.activity = activity;
        this.autoPolling = autoPolling;
        this.resetKeys();
    }

    public void onDestroy()
    {
        controller.exit();
        // The poller is stopped with the controller, and the next getInstance builds a new one.
        if(pollingThread != null)
        {
            pollingThread.interrupt();
            // Waits until the poller has left its loop, so no poll runs once this method returns.
            try { pollingThread.join(); }
            catch (InterruptedException e) {}
            pollingThread = null;
        }
        instance = null;
    }

    public Controller getController()
    {
        return controller;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public int getVersion()
    {
        return controller.getState(Controller.STATE_CURRENT_PRODUCT_VERSION);
    }

    public void onKeyEvent(KeyEvent event)
    {
    	// Runs on the listener Handler's thread, and the library's key code is passed unchanged as
    	// the Android key code.
    	if(event.getAction() == KeyEvent.ACTION_DOWN)
    		this.activity.onKeyDown(event.getKeyCode(), new android.view.KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode()));
    	else
    		this.activity.onKeyUp(event.getKeyCode(), new android.view.KeyEvent(KeyEvent.ACTION_UP, event.getKeyCode()));
    }

    /**
     * Motion events are ignored; handleEvents reads the stick through getAxisValue instead.
     */
    public void onMotionEvent(MotionEvent event)
    {
    }

    public void onStateEvent(StateEvent event)
    {
        if(event.getState() == StateEvent.STATE_CONNECTION)
        {
        	connected = (event.getAction()==StateEvent.ACTION_CONNECTED);
            if (connected)
            {
                if(pollingThread == null)
                {
                	activity.runOnUiThread(new Runnable()
                	{
                		@Override
                		public void run()
                		{
                	        Toast.makeText(activity, "Moga controller connected!", Toast.LENGTH_LONG).show();
                		}
                	});
                    pollingThread = new PollingThread();
                	pollingThread.start();
                }
                neverConnected = false;
            }
            else
            {
                // Stops the poller and waits for it; a disconnect with no poller running, or
                // before any connection, is ignored.
                if(!neverConnected && pollingThread != null)
                {
                	activity.runOnUiThread(new Runnable()
                	{
                		@Override
                		public void run()
                		{
                	        Toast.makeText(activity, "Moga controller disconnected!", Toast.LENGTH_LONG).show();
                		}
                	});
                    pollingThread.interrupt();
                    try { pollingThread.join(); }
                    catch (InterruptedException e) {}
                    pollingThread = null;
                }
            }
        }
    }

    /**
     * Clears the stick-held flag on every row and overwrites the last-seen state with KEY_PRESSED,
     * so state saved before a pause is not carried into the next poll's comparisons.
     */
    private void resetKeys()
    {
    	for(int i=0;i<keysMapping.length;++i)
    	{
    		keysMapping[i][2] = KEY_RELEASED;
    		keysMapping[i][3] = KEY_PRESSED;
    	}
    }

    public void handleEvents()
    {
    	if(!connected)
    		return;

    	for(int i=0;i<keysMapping.length;++i)
    	{
			int motionKey     		=    keysMapping[i][0];
    		final int keyCode       = keysMapping[i][1]; // This one has to stay final for the thread runner
    		int previousKeyState    =    keysMapping[i][2];
    		int lastState   		=    keysMapping[i][3];

    		// First read the native button state
    		int state = controller.getKeyCode(motionKey);

    		// D-pad keys not pressed digitally fall back to the analog stick
    		if(state != Controller.ACTION_DOWN)
    		{
    			// Only the four d-pad rows consult the stick; buttons keep the state read above.
    			switch(motionKey)
    			{
    			case Controller.KEYCODE_DPAD_UP:
       				// Example: AXIS_Y of -0.8 sets ACTION_DOWN and the flag; when the stick later
       				// rests at -0.1, the set flag turns this into one ACTION_UP and clears the
       				// flag, and later polls keep the native state.
       				if(controller.getAxisValue(Controller.AXIS_Y)<-AXIS_THRESHOLD)
    				{
    					state = Controller.ACTION_DOWN;
    					previousKeyState = KEY_PRESSED;
    				}
       				else if(previousKeyState == KEY_PRESSED)
    				{
    					state = Controller.ACTION_UP;
    					previousKeyState = KEY_RELEASED;
    				}
    				break;
    			case Controller.KEYCODE_DPAD_DOWN:
    				if(controller.getAxisValue(Controller.AXIS_Y)> AXIS_THRESHOLD)
    				{
    					state = Controller.ACTION_DOWN;
    					previousKeyState = KEY_PRESSED;
    				}
    				else if(previousKeyState == KEY_PRESSED)
    				{
						state = Controller.ACTION_UP;
						previousKeyState = KEY_RELEASED;
    				}
    				break;
    			case Controller.KEYCODE_DPAD_LEFT:
    				if(controller.getAxisValue(Controller.AXIS_X)<-AXIS_THRESHOLD)
    				{
    					state = Controller.ACTION_DOWN;
    					previousKeyState = KEY_PRESSED;
    				}
    				else if(previousKeyState == KEY_PRESSED)
    				{
						state = Controller.ACTION_UP;
						previousKeyState = KEY_RELEASED;
    				}
    				break;
    			case Controller.KEYCODE_DPAD_RIGHT:
    				if(controller.getAxisValue(Controller.AXIS_X)> AXIS_THRESHOLD)
    				{
    					state = Controller.ACTION_DOWN;
    					previousKeyState = KEY_PRESSED;
    				}
    				else if(previousKeyState == KEY_PRESSED)
    				{
						state = Controller.ACTION_UP;
						previousKeyState = KEY_RELEASED;
    				}
    				break;
    			default:
    				break;

    			}
    		}

			// Fire key event when the state changed since the last poll
			switch(state)
			{
			case Controller.ACTION_DOWN:
				// Compared with the previous poll, so a held key yields one onKeyDown, not one
				// every 16 ms.
				if(lastState != Controller.ACTION_DOWN)
				{
					// Polling runs off the UI thread, so the activity call is posted to the UI
					// thread.
					this.activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
				        	activity.onKeyDown(keyCode, new android.view.KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
						}
					});
				}
				break;
			case Controller.ACTION_UP:
				if(lastState != Controller.ACTION_UP)
				{
					this.activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
				        	activity.onKeyUp(keyCode, new android.view.KeyEvent(KeyEvent.ACTION_UP, keyCode));
						}
					});
				}
				break;
			default:
				break;
			}

			// Reassign once state has been updated
			keysMapping[i][2] = previousKeyState;
			keysMapping[i][3] = state;
    	}
    }

    /**
     * Loops until interrupted, calling handleEvents about every 16 ms, roughly 60 times a second,
     * while autoPolling is true.
     */
    public class PollingThread extends Thread
    {
    	@Override
    	public void run()
    	{
    		while(!interrupted())
    		{
    			if(autoPolling)
    				handleEvents();

    			// interrupted() clears the flag as it tests it, and an interrupt during sleep also
    			// clears it, so it is set again here for the loop test to see and exit.
    			try { sleep(16); }
    			catch (InterruptedException e) { interrupt(); }
    		}
    	}
    }
}
