/*
 * Shows a set of help pages in a ViewFlipper. The user moves between them by horizontal fling, by
 * the on-screen arrow buttons or by the D-pad, and an exit button plays a sound and closes the
 * screen. Each page change sets slide animations for its direction, steps the flipper once, and
 * steps again if it lands on frameLayout6 while DeviceScreen reports a large screen. Touch events
 * feed a GestureDetector, and of its callbacks only onFling acts. The shared menu music pauses in
 * onPause and restarts only while the activity is both resumed and focused.
 */
package com.evsavex.anotherworld;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import com.buongiorno.wrapper.SuperStartActivity;
import com.evsavex.android.DeviceScreen;

public class HelpActivity extends SuperStartActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnClickListener {
	
	private Button buttonExit;
	private Button buttonLeftArrow;
	private Button buttonRightArrow;
	
	/**
	 * Comes from the application and is never released here; only mediaplayerHMBack, created in
	 * onCreate, is released in onDestroy.
	 */
	private MediaPlayer mediaPlayerMMMusic;
	private MediaPlayer mediaplayerHMBack;

	private AnotherWorldApplication app = null;
	
	private ViewFlipper viewFlipper;
	private DeviceScreen deviceScreen;

	private GestureDetector detector;
	/**
	 * A page turn by fling needs more than 120 px of horizontal travel and more than 200 px/s
	 * horizontal speed, with no more than 250 px of vertical drift.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private FrameLayout frameLayout1;
	private FrameLayout frameLayout2;
	private FrameLayout frameLayout3;
	private FrameLayout frameLayout4;
	private FrameLayout frameLayout5;
	private FrameLayout frameLayout6;
	
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		
    	//Remove notification bar and keep the screen on
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	WindowManager.LayoutParams attrs = super.getWindow().getAttributes();
    	attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    	attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    	super.getWindow().setAttributes(attrs);
    	
    	this.app = (AnotherWorldApplication)this.getApplication();
    	this.deviceScreen = DeviceScreen.getInstance(this);
    	
    	this.mediaPlayerMMMusic = this.app.getMediaPlayerMMMusic();
    	if (this.mediaPlayerMMMusic != null)
    		this.mediaPlayerMMMusic.start();
    	
    	this.mediaplayerHMBack = MediaPlayer.create(this, R.raw.menu_option_back);
    	this.detector = new GestureDetector(this, this);
    	// Comes after requestWindowFeature, which Android accepts only before the content view is
    	// set.
    	this.setContentView(R.layout.help_menu);
        
        this.viewFlipper = (ViewFlipper)this.findViewById(R.id.viewFlipper_help);
        
        this.buttonExit = (Button)this.findViewById(R.id.button_exit_help);
        this.buttonExit.setOnClickListener(this);
        // The buttons take no key focus, so pad keys reach onKeyDown and onKeyUp and are handled
        // by controlsPad.
        this.buttonExit.setFocusable(false);
        this.deviceScreen.setSize(this.buttonExit, 50, 50);
        
        this.buttonLeftArrow = (Button)this.findViewById(R.id.button_left_arrow);
        this.buttonLeftArrow.setOnClickListener(this);
        this.buttonLeftArrow.setFocusable(false);
        this.deviceScreen.setSize(this.buttonLeftArrow, 50, 50);
        
        this.buttonRightArrow = (Button)this.findViewById(R.id.button_right_arrow);
        this.buttonRightArrow.setOnClickListener(this);
        this.buttonRightArrow.setFocusable(false);
        this.deviceScreen.setSize(this.buttonRightArrow, 50, 50);
        
        System.gc();
        
        this.frameLayout1 = (FrameLayout)this.findViewById(R.id.frameLayoutbackground1_help);
        this.frameLayout2 = (FrameLayout)this.findViewById(R.id.frameLayoutbackground2_help);
        this.frameLayout3 = (FrameLayout)this.findViewById(R.id.frameLayoutbackground3_help);
        this.frameLayout4 = (FrameLayout)this.findViewById(R.id.frameLayoutbackground4_help);
        this.frameLayout5 = (FrameLayout)this.findViewById(R.id.frameLayoutbackground5_help);
        this.frameLayout6 = (FrameLayout)this.findViewById(R.id.frameLayoutbackground6_help);
        this.app.setPersonalBackground(this.frameLayout1, "co_hm_help_1_android");
        this.app.setPersonalBackground(this.frameLayout2, "co_hm_help_2_android");
        this.app.setPersonalBackground(this.frameLayout3, "co_hm_help_3_android");
        this.app.setPersonalBackground(this.frameLayout4, "co_hm_help_4_android");
        this.app.setPersonalBackground(this.frameLayout5, "co_hm_help_5_android");
        this.app.setPersonalBackground(this.frameLayout6, "co_hm_help_6_android");
        
        this.app.SetToImmersiveMode(this);
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
        // Example: a drag from x 400 to x 250 at 300 px/s with 40 px vertical drift is a leftward
        // fling (150 > 120), so the next page shows. The same drag with 300 px of vertical drift
        // is rejected here.
        if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
            return false;
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        	this.viewFlipper.setInAnimation(this, R.anim.view_transition_in_left);
	        this.viewFlipper.setOutAnimation(this, R.anim.view_transition_out_left);
        	this.viewFlipper.showNext();
        	// On large screens frameLayout6 is stepped over by moving once more in the same
        	// direction.
        	if(this.viewFlipper.getCurrentView()==this.frameLayout6 && this.deviceScreen.isLarge())
        		this.viewFlipper.showNext();
        	return false;
        }else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        	this.viewFlipper.setInAnimation(this, R.anim.view_transition_in_right);
	        this.viewFlipper.setOutAnimation(this, R.anim.view_transition_out_right);
        	this.viewFlipper.showPrevious();
        	if(this.viewFlipper.getCurrentView()==this.frameLayout6 && this.deviceScreen.isLarge())
        		this.viewFlipper.showPrevious();
        	return false;
        }
       } catch (Exception e) {}
        // Any exception thrown above also ends here, so onFling returns false on every path.
        return false;
    }
	/**
	 * This and the remaining gesture callbacks do nothing and return false.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {		
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Each event goes to the detector, whose result is ignored; the return value comes from
        // the activity's own handling.
        this.detector.onTouchEvent(me);
        return super.onTouchEvent(me);
    }
    
	public void onClick(View v) {
		// finish runs whenever exit is clicked, whether or not the back sound player exists.
		if(v == this.buttonExit){
			if(this.mediaplayerHMBack != null)
				this.mediaplayerHMBack.start();
				this.finish();
		}
		// The arrows mirror the flings: left shows the previous page with the rightward
		// animations, right shows the next with the leftward ones, and both step past frameLayout6
		// on large screens.
		if(v == this.buttonLeftArrow){
					this.viewFlipper.setInAnimation(this, R.anim.view_transition_in_right);
			        this.viewFlipper.setOutAnimation(this, R.anim.view_transition_out_right);
					this.viewFlipper.showPrevious();
		        	if(this.viewFlipper.getCurrentView()==this.frameLayout6 && this.deviceScreen.isLarge())
		        		this.viewFlipper.showPrevious();
		}else if(v == this.buttonRightArrow){
					this.viewFlipper.setInAnimation(this, R.anim.view_transition_in_left);
					this.viewFlipper.setOutAnimation(this, R.anim.view_transition_out_left);
					this.viewFlipper.showNext();
		        	if(this.viewFlipper.getCurrentView()==this.frameLayout6 && this.deviceScreen.isLarge())
		        		this.viewFlipper.showNext();
		}
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
    	case KeyEvent.KEYCODE_MENU:
    	case KeyEvent.KEYCODE_SEARCH:
    		return true;
    	case KeyEvent.KEYCODE_MUTE:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	return false;
		}
		return controlsPad(keyCode, event);
	}
	
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return true;
    	case KeyEvent.KEYCODE_MENU:
    	case KeyEvent.KEYCODE_SEARCH:
    		return true;
    	case KeyEvent.KEYCODE_MUTE:
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	return false;
		}
		return this.controlsPad(keyCode, event);
		
	}
	
	/**
	 * Runs for both down and up events and returns true for each key it handles, though most act
	 * only on ACTION_UP. Confirm keys highlight the exit button on the first release and activate
	 * it on the next release while it is highlighted. B calls onClick at once, on the down event
	 * and again on the up event.
	 */
	private boolean controlsPad(int keyCode, KeyEvent event){

    	int action = event.getAction();
    	switch(keyCode){
    	
    	case KeyEvent.KEYCODE_BUTTON_A:
    	case KeyEvent.KEYCODE_BUTTON_X:
    	case KeyEvent.KEYCODE_BUTTON_Y:
    	case KeyEvent.KEYCODE_BUTTON_START:
    	case KeyEvent.KEYCODE_DPAD_CENTER:
    		if(action==KeyEvent.ACTION_UP){
    			if (this.buttonExit.isPressed()) this.onClick(this.buttonExit);
    			else this.buttonExit.setPressed(true);
    		}
    		return true;
    		
    	case KeyEvent.KEYCODE_BUTTON_B:
    		this.onClick(this.buttonExit);
    		return true;
    	
    	case KeyEvent.KEYCODE_BUTTON_SELECT:
    		if(action==KeyEvent.ACTION_UP){
    			if (this.buttonExit.isPressed()) this.onClick(this.buttonExit);
    			else this.buttonExit.setPressed(true);
    		}
    		return true;

    	// Up and down only toggle the exit highlight; left and right turn pages the same way as
    	// the arrow buttons.
    	case KeyEvent.KEYCODE_DPAD_UP:
    		if(action==KeyEvent.ACTION_UP){
    			if(this.buttonExit.isPressed()) this.buttonExit.setPressed(false);
    			else this.buttonExit.setPressed(true);
    		}
    		return true;
    		
    	case KeyEvent.KEYCODE_DPAD_DOWN:
    		if(action==KeyEvent.ACTION_UP){
    			if(this.buttonExit.isPressed()) this.buttonExit.setPressed(false);
    			else this.buttonExit.setPressed(true);
    		}
    		return true;

    	case KeyEvent.KEYCODE_DPAD_LEFT:
    		if(action==KeyEvent.ACTION_UP){
    				this.viewFlipper.setInAnimation(this, R.anim.view_transition_in_right);
        			this.viewFlipper.setOutAnimation(this, R.anim.view_transition_out_right);
    				this.viewFlipper.showPrevious();
    	        	if(this.viewFlipper.getCurrentView()==this.frameLayout6 && this.deviceScreen.isLarge())
    	        		this.viewFlipper.showPrevious();
    		}
    		return true;
    		
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    		if(action==KeyEvent.ACTION_UP){
    				this.viewFlipper.setInAnimation(this, R.anim.view_transition_in_left);
    		        this.viewFlipper.setOutAnimation(this, R.anim.view_transition_out_left);
    				this.viewFlipper.showNext();
    	        	if(this.viewFlipper.getCurrentView()==this.frameLayout6 && this.deviceScreen.isLarge())
    	        		this.viewFlipper.showNext();
    		}
    		return true;
    	}
    	return false;
    }
            
    @Override
	protected void onPause() {
		if (this.mediaPlayerMMMusic != null) {
			this.mediaPlayerMMMusic.pause();
		}
		// bRunning is cleared even when there is no music player, so a focus change while paused
		// cannot start playback before onResume.
		this.bRunning = false;
		super.onPause();
	}
    
    @Override
	public void onDestroy(){
    	if(this.mediaplayerHMBack != null)
    		this.mediaplayerHMBack.release();
    	System.gc();
		super.onDestroy();
	}
   
    @Override
	public void onResume(){
    	super.onResume();
    	if (this.mediaPlayerMMMusic != null) {
    		// Starts the music only if focus has already arrived; otherwise onWindowFocusChanged
    		// starts it.
    		if (this.bFocus)
    			this.mediaPlayerMMMusic.start();
    		this.bRunning = true;
    	}
		this.app.SetToImmersiveMode(this);
	}

    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.bFocus = hasFocus;
		// bRunning is set true only when mediaPlayerMMMusic is non-null, so this start call never
		// reaches a null player.
		if (hasFocus && this.bRunning) {
			this.mediaPlayerMMMusic.start();
		}
	}
    /**
     * Both flags start false and are set by onWindowFocusChanged and onResume; onPause clears bRunning.
     */
    private boolean bFocus = false;
    private boolean bRunning = false;
}
