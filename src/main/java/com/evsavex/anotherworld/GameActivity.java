/*
 * Hosts a GLSurfaceView whose render thread drives a native game engine, and turns screen touches,
 * keys and gamepad buttons into native touch calls. Lifecycle callbacks on the UI thread do not
 * call the engine's pause, stop or destroy directly. Instead they set volatile request flags, and
 * onDrawFrame carries them out at the start of the next frame in a fixed order: init, pause, stop,
 * destroy, resume, then sleep, update and render. Controller keys go through controlsPad, which
 * may first force native touch mode 1. controlsPadInternal then fakes touches at the on-screen pad
 * positions with fixed pointer ids 6 to 9. Callbacks that change views or application state move
 * to the UI thread with runOnUiThread.
 */
package com.evsavex.anotherworld;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.buongiorno.wrapper.SuperStartActivity;
import com.evsavex.android.DeviceInfo;
import com.evsavex.android.DeviceScreen;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.fmod.FMOD;

public class GameActivity extends SuperStartActivity implements GLSurfaceView.Renderer, View.OnTouchListener, View.OnClickListener {
	
	/**
	 * onActivityResult checks for this code; results with any other request code are logged and
	 * ignored.
	 */
	static final int IGM_REQUEST = 64; //In game menu request unique code
	
	//GLView
	private GLSurfaceView glView = null;
	
	//Another World application
	private AnotherWorldApplication app;
	/**
	 * Refers to this same activity; the render thread uses it to start the main menu and finish,
	 * and onDestroy clears it.
	 */
	private GameActivity actualApp;
	
	//Screen
	private DeviceScreen deviceScreen;
	
	//UI
	private RelativeLayout relativeLayout;
	private ImageView imageViewPause;
	private TextView textViewDead;
	/**
	 * Size table passed with the pause button to deviceScreen.setSize in onCreate.
	 */
	private int [] sizesPause={31,37,50,60,62,75,83,100};
	
	//UI usages
	public volatile boolean bPauseRequested=false;
	/**
	 * These requests, like bPauseRequested above, are set on the UI thread and cleared by
	 * onDrawFrame on the GL thread once carried out; volatile makes each write visible across the
	 * two threads.
	 */
	public volatile boolean bDestroyRequested=false;
	public volatile boolean bResumeRequested=false;
	public volatile boolean bStopRequested=false;
	/**
	 * Set by onDrawFrame once a step has really run; onPause and onStop read the stop and destroy
	 * flags so they don't request a step that is already done.
	 */
	private volatile boolean bInited; 
	private volatile boolean bPaused; 
	private boolean bSurfaceOkay; 
	private volatile boolean bDestroyed; 
	private volatile boolean bStopped;
	/**
	 * True when the pause happened while the window had no focus; the next onResume then reopens
	 * the in-game menu instead of resuming the engine.
	 */
	private boolean bSuspended;
	/**
	 * Last value given to setbContinueText, so a UI update is posted only when the value changes.
	 */
	public boolean bDeadChangedState=false;
	
	//Controls
	private boolean bControllerUsed=false;
	/**
	 * Held state for left and right, so key auto-repeat sends one DOWN touch and then only MOVE
	 * touches.
	 */
	private boolean bControllerRightPressed=false;
	private boolean bControllerLeftPressed=false;
	/**
	 * True once a controller key has forced native touch mode 1; a screen touch, onResume and a
	 * resume frame clear it.
	 */
	private boolean bControllerSwitched=false;
	
	//Activity state
	private boolean bRunning=false;
	/**
	 * onResume resumes the engine only with focus; onWindowFocusChanged covers the case where
	 * focus comes later.
	 */
	private boolean bHasFocus=false;
	
	//Java fingers
	private boolean bProcessFingers=true;
	/**
	 * Slot count for the finger array, which is indexed directly by pointer id.
	 */
	private int MAX_FINGERS=100;
	private TrackFinger[] finger=null;

	/**
	 * Per-pointer touch state; keeping previous and current positions lets a MOVE report both the
	 * old and new point to native code.
	 */
	class TrackFinger
	{
		int PID;//getPointerId
		boolean bTouched;
		int currentX;//getX
		int currentY;//getY
		int action;//getAction
		int previousX;
		int previousY;
		/**
		 * Puts the slot back to the same defaults initFingers uses; PID and action of -1 mark a
		 * free slot.
		 */
		public void reset() 
		{
			PID=-1;
			previousY=0;
			previousX=0;
			currentY=0;
			currentX=0;
			bTouched=false;
			action=-1;
		}
	}

	
	/**
	 * Runs once when the class loads, so the native methods below are bound before onCreate or the
	 * renderer calls any of them.
	 */
	static 
	{ 
		System.loadLibrary("fmod"); 
		System.loadLibrary("AnotherWorld"); 
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, which comes
		// later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams attrs = super.getWindow().getAttributes();
		// Fullscreen without a title bar, and the screen stays on while the game runs.
		attrs.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.getWindow().setAttributes(attrs);
		bSurfaceOkay = false;
		bInited=false;
		bPaused=false;
		bDestroyed = false;
		bStopped = false;
		app=(AnotherWorldApplication) getApplication();
		
		actualApp= this;
		// onDestroy reads this flag; it stays false unless the render thread's destroy path starts
		// the main menu, and then nativeExit is skipped.
		app.setbGameHasLaunchNextActivity(false);
		app.setbIsInGame(true);
		setContentView(R.layout.game_activity);
		
		glView = new GLSurfaceView(this);
		// Passing false asks for a config without a depth buffer; setRenderer must come before
		// setRenderMode, which GLSurfaceView rejects otherwise.
		glView.setEGLConfigChooser(false);
		glView.setRenderer(this);
		glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		glView.setOnTouchListener(this);
		
		relativeLayout= (RelativeLayout) findViewById(R.id.gameactivity_relativelayout);
		
		imageViewPause=(ImageView) findViewById(R.id.gameactivity_pauseimageview);
		imageViewPause.setOnClickListener(this);
		// ImageView.setAlpha(int) takes 0 to 255, so 94 is about 37% opaque.
		imageViewPause.setAlpha(94);
		
		deviceScreen =DeviceScreen.getInstance (this);
		deviceScreen.setSize(imageViewPause, sizesPause);
		// Screen metrics reach native code here, before the first frame, since nativeCreate only
		// runs in the first onDrawFrame.
		nativeSetScreenWidth (deviceScreen.getScreenWidth());
		nativeSetScreenHeight (deviceScreen.getScreenHeight());
		nativeSetScreenOptimalWidth (deviceScreen.getOptimalWidth());
		nativeSetScreenOptimalHeight (deviceScreen.getOptimalHeight());
		nativeSetScreenResolution(deviceScreen.getResolution());
		nativeSetScreenResourceWidth (deviceScreen.getResourceWidth());
		nativeSetScreenResourceHeight (deviceScreen.getResourceHeight());
		nativeSetScreenLarge (deviceScreen.isLarge());
		nativeSetScreenScale (deviceScreen.getAbsoluteScreenWidthRatio(), deviceScreen.getAbsoluteScreenHeightRatio());
		nativeSetScreenBorder (deviceScreen.getBorderX1(),deviceScreen.getBorderY1(), deviceScreen.getBorderX2(), deviceScreen.getBorderY2());
		nativeSetScreenPad (deviceScreen.getPad1Size(),deviceScreen.getPad1X(), deviceScreen.getPad1Y(),deviceScreen.getPad2Size(),deviceScreen.getPad2X(),deviceScreen.getPad2Y());
		
		textViewDead = (TextView) findViewById(R.id.gameactivity_deadtextView);
		textViewDead.setTextSize(35);	
		textViewDead.setTextColor(0xFFFFFFFF);
		// Stays hidden until setbContinueText(true) shows it.
		textViewDead.setVisibility(View.GONE);
		
		//Append at the end of the layout children
		relativeLayout.addView(glView, -1);
		
		// glView was added last and so sits above the other children; bringing these two views
		// forward keeps them visible over the game.
		imageViewPause.bringToFront();
		textViewDead.bringToFront();
		
		//Java fingers tracking
		initFingers();

		app.SetToImmersiveMode(this);
	}



	@Override
	public void onStart() 
	{
		super.onStart();
		bRunning = true;

		// Logs the language code at error level under the tag AW.
		Log.e ("AW", Locale.getDefault().getLanguage());
		nativeSetLanguage ( Locale.getDefault().getLanguage());
		// Native code gets the app's external files directory as its root directory.
		nativeSetRootDirectory (getExternalFilesDir ( null ).toString());
		// Reports the CPU check here; onSurfaceCreated later sends the GPU check through the same
		// native setter.
		nativeSetCrappyDevice (DeviceInfo.hasCrappyCpu());
				
		// FMOD is set up on each start; the render thread closes it when it carries out a stop
		// request.
		FMOD.init(this);
		
		SocialManager.getInstance(this).onStart();
		app.SetToImmersiveMode(this);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		bRunning = true;
		AnotherWorldApplication mApp = (AnotherWorldApplication) getApplicationContext();
		if (bSuspended) 
		{	bSuspended = false;
		    Intent returnToIGM = new Intent(this, InGameMenuActivity.class);
		    startActivityForResult(returnToIGM, IGM_REQUEST);
		} 
		else if (bHasFocus) 
		{
			// Restarts the render thread and clears finger slots, so no touch stays down across
			// the pause. Clearing bPauseRequested drops a pause that hasn't run yet.
			glView.onResume();
			resetFingers();
			bResumeRequested = true;
			bPauseRequested = false;	
			bProcessFingers = true;
			bControllerSwitched=false;
		}
		SocialManager.getInstance(this).onResume();
		mApp.SetToImmersiveMode(this);
	}

	@Override
	public void onPause() 
	{
		bRunning = false;
		AnotherWorldApplication mApp = (AnotherWorldApplication) getApplicationContext();
		// Requests the pause only once, and records in bSuspended whether focus was already gone
		// at that moment.
		if ((!bPaused) && (!bPauseRequested)) 
		{	bPauseRequested = true;
			bSuspended = !bHasFocus;
		}
		// Settings are saved on every pause, so they hold if the process is killed while in the
		// background.
		mApp.savePadSettings();
		mApp.saveLowDefSettings();
		mApp.saveLevelSettings();
		// When the activity is finishing, stop and destroy are queued for the render thread, each
		// only if it hasn't already run.
		if (isFinishing()) 
		{	if (!bStopped) bStopRequested = true;
			if (!bDestroyed) bDestroyRequested = true;
		}
		SocialManager.getInstance(this).onPause();
		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean bFocused) 
	{
		super.onWindowFocusChanged(bFocused);
		bHasFocus = bFocused;
		// Regaining focus while running requests a resume; this covers the case where onResume ran
		// before focus came and skipped it.
		if (bRunning && bHasFocus) 
		{	bResumeRequested = true;
		}
	}

	@Override
	public void onStop() 
	{
		if (!bStopped) 
		{	bStopRequested = true;
		}

		bRunning = false;
		
		SocialManager.getInstance(this).onStop();
		super.onStop();
	}

	@Override
	public void onDestroy() 
	{
		actualApp=null;
		// Skips nativeExit when the render thread's destroy path has already moved on to the main
		// menu and set this flag.
		if(app.getbGameHasLaunchNextActivity()==false)
		{
			nativeExit();
		}
		super.onDestroy();
	}

	//Buttons
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) 
	{
		switch (keyCode)
		{
			// Menu and search presses are consumed on key-down; onKeyUp opens the pause menu for
			// MENU.
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
			{
				return true;
			}
			
			// Back goes through controlsPad as START. Outside touch mode 1 it therefore also
			// switches native touch mode to 1, and on release it opens the in-game menu.
			case KeyEvent.KEYCODE_BACK://Same as START button
			{
				return controlsPad(KeyEvent.KEYCODE_BUTTON_START,event);
			}

			default:
				return controlsPad(keyCode,event);
		}
	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_MENU://Buttons Menu
			{
				onClick(imageViewPause);
				return true;
			}
			
			case KeyEvent.KEYCODE_SEARCH://Buttons Search
			{
				return true;
			}		

			case KeyEvent.KEYCODE_BACK://Same as START button
			{
				return controlsPad(KeyEvent.KEYCODE_BUTTON_START,event);
			}	

			default:
				return controlsPad(keyCode,event);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Pause and stop are queued for the render thread. bSuspended is cleared so onResume
		// doesn't open a second menu when the player returns.
		if(v==imageViewPause)
		{
			bPauseRequested = true;
			bStopRequested = true;
			bSuspended = false;
			Log.d("AnotherWorld", "Launching IGM from onClick()");
		    Intent intent = new Intent(this, InGameMenuActivity.class);
		    startActivityForResult(intent, IGM_REQUEST);
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		// After destroy nothing is drawn at all, not even a cleared frame.
		if (bDestroyed) return;
 	
 		// The engine is created lazily on the GL thread, so native setup runs with the GL context
 		// current.
 		if (!bInited) 
 		{	nativeCreate();
 			nativeStart();
 			bInited = true;
 		}
 		
 		// The steps run in this order. Quitting from the menu sets pause, stop and destroy
 		// together, so all three run in a single frame.
 		if (bPauseRequested) 
 		{	nativePause(); 			
 			bPauseRequested = false;
 			bPaused = true;
 		}

 		if (bStopRequested) 
 		{	nativeStop();
 	    	FMOD.close();
 			bStopRequested = false;
 			bStopped = true;
 		}
 		
 		if (bDestroyRequested) 
 		{	nativeDestroy();
 			
 	    	// The app flags are set before finish, so onDestroy sees the next activity as launched
 	    	// and skips nativeExit. The return stops any update or render after nativeDestroy.
 	    	Intent goToMain = new Intent(actualApp, MainMenuActivity.class);
 	    	actualApp.startActivity(goToMain);
 	    	app.setbGameHasLaunchNextActivity(true);
 	    	app.setbMainHasLaunchNextActivity(false);
 	    	app.setbIsInGame(false);
 	    	actualApp.finish();
 	    	
 	    	System.gc();
 	    	
 			bDestroyed = true;
 			bDestroyRequested = false;

 			return;
 		}
 		
 		if (bResumeRequested) 
 		{	
			nativeResume();
 			// Settings are pushed again on each resume, since the in-game menu may have changed
 			// difficulty, touch mode, low definition, pad positions or volume.
 			nativeSetDifficulty (app.getDifficulty());
 			nativeSetTouchMod (app.getcontrolMod());
 			nativeSetLowDef (app.getbLowDef());
 			nativeSetPadAndShootXY (app.getPad1_x(),app.getPad1_y(),app.getPad2_x(),app.getPad2_y());
 			
 			AnotherWorldApplication mApp = (AnotherWorldApplication) getApplicationContext();
 			if ( mApp != null )
 			{	nativeSetVolume (mApp.getVolume());
 			}						

 			bResumeRequested = false;
 			bPaused = false;
 			bStopped = false;
 			bDestroyed = false;
 			bControllerSwitched=false;
 		}
 		
		// Update and render need both a sized surface and an inited engine; until then each frame
		// is cleared to opaque black.
		if (bSurfaceOkay && bInited && (!bDestroyed)) 
		{
			nativeSleep();
			nativeUpdate();
			nativeRender();
		} 
		else 
		{
			gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		Log.i("AnotherWorld", String.format("onSurfaceChanged(%d, %d)", width, height));
		// Resends deviceScreen's values rather than the width and height the callback passes in.
		nativeSetScreenWidth(deviceScreen.getScreenWidth());
		nativeSetScreenHeight(deviceScreen.getScreenHeight());
		bSurfaceOkay= true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		Log.i("AnotherWorld", String.format("onSurfaceCreated(%s, %s)", gl.toString(), config.toString()));
		nativeSetCrappyDevice (DeviceInfo.hasCrappyGpu(gl));
	}


	@Override
	public boolean onTouch(View v, MotionEvent me) 
	{
		if(v==glView)
		{
			if(bProcessFingers==true)
			{
	            // ACTION_POINTER_ID_MASK holds the pointer index, not the id. For example
	            // getAction() 0x0105 gives action 5 (POINTER_DOWN) and index 1; getPointerId then
	            // maps that index to the stable id used for the finger slot.
	            int action = (me.getAction() & MotionEvent.ACTION_MASK);
	            int pointerIndex = (me.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	            int pointerId = me.getPointerId(pointerIndex);

				// After controller use, any screen touch shows the on-screen controls again at
				// alpha 0.37. If the chosen mode isn't 1 and a controller forced mode 1, native
				// touch mode is set back to 2.
				if(bControllerUsed==true)
				{
					nativeSetAlphaControl(0.37f);

					if(app.getcontrolMod()!=1 && bControllerSwitched==true)
					{
						nativeSetTouchMod(2);
						bControllerSwitched=false;
					}
				}
	            switch (action) 
	            {
	    		case MotionEvent.ACTION_DOWN:
	    		case MotionEvent.ACTION_POINTER_DOWN:
	    			// Current and previous start at the same point, so the first MOVE reports a
	    			// step away from the touch-down point.
	    			finger[pointerId].PID=pointerId;
	    			finger[pointerId].bTouched=true;
	    			finger[pointerId].currentX=(int) me.getX(pointerIndex);
	    			finger[pointerId].currentY=(int) me.getY(pointerIndex);
	    			finger[pointerId].previousX=(int) me.getX(pointerIndex);
	    			finger[pointerId].previousY=(int) me.getY(pointerIndex);
	    			finger[pointerId].action=action;
    				notifyTouch(finger[pointerId].PID,finger[pointerId].currentX,finger[pointerId].currentY,finger[pointerId].previousX,finger[pointerId].previousY,finger[pointerId].action,finger[pointerId].bTouched);	     			
    			break;
    			
    		case MotionEvent.ACTION_MOVE:
    			// One MOVE event carries every active pointer, so each slot shifts current into
    			// previous and takes its new point.
    			int pointerCount = me.getPointerCount();

    			for (int i = 0; i < pointerCount; ++i) 
    			{
    	            pointerId = me.getPointerId(i);
					finger[pointerId].previousX=finger[pointerId].currentX;
					finger[pointerId].previousY=finger[pointerId].currentY;
					finger[pointerId].currentX=(int) me.getX(i);
					finger[pointerId].currentY=(int) me.getY(i);
	    			finger[pointerId].action=action;
					notifyTouch(finger[pointerId].PID,finger[pointerId].currentX,finger[pointerId].currentY,finger[pointerId].previousX,finger[pointerId].previousY,finger[pointerId].action,finger[pointerId].bTouched);
    			    			
    			}    				    			

    			break;
    		case MotionEvent.ACTION_UP:
    		case MotionEvent.ACTION_POINTER_UP:
    		case MotionEvent.ACTION_CANCEL:
    			// The end point goes to native code with the last previous point before the slot
    			// is freed for reuse.
    			finger[pointerId].bTouched=false;
    			finger[pointerId].currentX=(int) me.getX(pointerIndex);
    			finger[pointerId].currentY=(int) me.getY(pointerIndex);
    			finger[pointerId].action=action;
				notifyTouch(finger[pointerId].PID,finger[pointerId].currentX,finger[pointerId].currentY,finger[pointerId].previousX,finger[pointerId].previousY,finger[pointerId].action,finger[pointerId].bTouched);
    			finger[pointerId].reset();
    			break;
	            }
			}
		}
		// Always consumed, so touches never reach other views.
		return true;
	}


	/**
	 * Implemented in the AnotherWorld library loaded above; the lifecycle, update and render calls
	 * are made from onDrawFrame on the GL thread.
	 */
	public native void nativePause(); 
	public native void nativeResume(); 
	public native void nativeStop(); 
	public native void nativeCreate(); 
	public native void nativeDestroy(); 
	public native void nativeStart();
	public native void nativeSleep(); 
	public native void nativeRender(); 
	public native void nativeUpdate(); 
	public native void nativeExit(); 
	public native void nativeUnlockScene (int scene); 
	public native void nativeSetVolume (int v); 
	public native void nativeSwitchGraphics(); 
	public native void nativeSetLowDef (boolean b); 
	public native void nativeSetDifficulty (int iDifficulty); 
	public native void nativeSetTouchMod (int iTouchMod); 
	public native int nativeGetTouchMod (); 
	public native void nativeSetPadAndShootXY(int pad1_x,int pad1_y,int pad2_x,int pad2_y); 
	public native void nativeSetScreenWidth (int width); 
	public native void nativeSetScreenHeight (int height); 
	public native void nativeSetScreenOptimalWidth (int width); 
	public native void nativeSetScreenOptimalHeight (int height); 
	public native void nativeSetScreenResourceWidth (int rWidth); 
	public native void nativeSetScreenResourceHeight (int rHeight); 
	public native void nativeSetScreenResolution (int resolution); 
	public native void nativeSetScreenLarge (boolean large); 
	public native void nativeSetScreenScale (float widthRatio, float heightRatio); 
	public native void nativeSetScreenBorder (int b1x, int b1y, int b2x, int b2y); 
	public native void nativeSetScreenPad (int size1, int x1, int y1, int size2, int x2, int y2); 
	public native void nativeSetAlphaControl (float value); 
	public native void nativeSetCrappyDevice (boolean crappyDevice); 
	public native void nativeSetLanguage (String language); 
	public native void nativeSetRootDirectory (String obb); 	
	public native void nativeTouchScrStart(int x, int y, int pid);
	public native void nativeTouchScrMove(int xPrev, int yPrev, int x, int y, int pid);
	public native void nativeTouchScrEnd(int xPrev, int yPrev, int x, int y, int pid);	

	private boolean controlsPad(int keyCode ,KeyEvent ev)
	{
		// In touch mode 1, or once a controller switch has happened, keys go straight to
		// controlsPadInternal. Otherwise face buttons, start, select and the D-pad first switch
		// native code to mode 1. Volume and mute return false so the system still handles them.
		if(app.getcontrolMod()==1 || bControllerSwitched==true) 
		{
			return controlsPadInternal(keyCode,ev);
		} 
		else 
		{
			if(keyCode==KeyEvent.KEYCODE_MUTE)
			{
				return false;
			} 

			switch(keyCode)
			{
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_BUTTON_Y:
			case KeyEvent.KEYCODE_BUTTON_START:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			{
				nativeSetTouchMod(1);
				bControllerSwitched = true;
				break;
			}

			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:	
				return false;
			
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:	
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:	
			case KeyEvent.KEYCODE_DPAD_CENTER:	
			{					
				nativeSetTouchMod(1);
				bControllerSwitched = true;
				break;
			}

			}

			return controlsPadInternal(keyCode,ev);
		}
	}

	private boolean controlsPadInternal(int keyCode, KeyEvent evt)
	{
		// Compared with MotionEvent constants; KeyEvent.ACTION_DOWN and ACTION_UP share their
		// values 0 and 1, so the checks line up.
		int action = evt.getAction();

		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BUTTON_A:	//Shoot
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		{
			// Shoot presses the centre of pad 2. For example, with pad 2 at (600,300) and size
			// 100, half is 50, so the touch lands at (650,350). DOWN is followed at once by a MOVE
			// on the same point, so native code sees a held touch.
			int halfPadSize = deviceScreen.getPad2Size()/2;

			if(action==MotionEvent.ACTION_DOWN)
			{
				bControllerUsed = true;  

				notifyTouch(6, app.getPad2_x()+halfPadSize, app.getPad2_y()+halfPadSize, 0, 0,MotionEvent.ACTION_DOWN,true);
				notifyTouch(6, app.getPad2_x()+halfPadSize, app.getPad2_y()+halfPadSize, app.getPad2_x()+halfPadSize, app.getPad2_y()+halfPadSize,MotionEvent.ACTION_MOVE,true);
			}
			else if(action==MotionEvent.ACTION_UP)
			{
				notifyTouch(6, app.getPad2_x()+halfPadSize, app.getPad2_y()+halfPadSize, app.getPad2_x()+halfPadSize, app.getPad2_y()+halfPadSize, MotionEvent.ACTION_UP,false);
			}			
			
			break;
		}		
		
		case KeyEvent.KEYCODE_DPAD_UP:	//Up
		case KeyEvent.KEYCODE_BUTTON_B:
		case KeyEvent.KEYCODE_BUTTON_Y:
		{		
			// Up presses the top centre of pad 1, at (x + size/2, y).
			int halfPadSize = deviceScreen.getPad1Size()/2;
			
			if(action==MotionEvent.ACTION_DOWN)
			{	
				bControllerUsed = true;  
				
				notifyTouch(7, app.getPad1_x()+halfPadSize, app.getPad1_y()+0, 0, 0,MotionEvent.ACTION_DOWN,true);
				notifyTouch(7, app.getPad1_x()+halfPadSize, app.getPad1_y()+0, app.getPad1_x()+halfPadSize, app.getPad1_y()+0,MotionEvent.ACTION_MOVE,true);
				
			}
			else if(action==MotionEvent.ACTION_UP)
			{
				notifyTouch(7, app.getPad1_x()+halfPadSize, app.getPad1_y()+0, app.getPad1_x()+halfPadSize, app.getPad1_y()+0,MotionEvent.ACTION_UP,false);
			}								
			break;
		}
		case KeyEvent.KEYCODE_DPAD_DOWN: //DOWN
		{
			// Down presses the bottom centre of pad 1, at (x + size/2, y + size).
			int halfPadSize = deviceScreen.getPad1Size()/2;
			int psize = deviceScreen.getPad1Size();
  
			if(action==MotionEvent.ACTION_DOWN)
			{
				bControllerUsed = true;  
	
				notifyTouch(7, app.getPad1_x()+halfPadSize, app.getPad1_y()+psize, 0, 0,MotionEvent.ACTION_DOWN,true);
				notifyTouch(7, app.getPad1_x()+halfPadSize, app.getPad1_y()+psize, app.getPad1_x()+halfPadSize, app.getPad1_y()+psize,MotionEvent.ACTION_MOVE,true);
				
			}
			else if(action==MotionEvent.ACTION_UP)
			{
				notifyTouch(7, app.getPad1_x()+halfPadSize, app.getPad1_y()+psize, app.getPad1_x()+halfPadSize, app.getPad1_y()+psize,MotionEvent.ACTION_UP,false);	
			}					

			break;
		}
		
		case KeyEvent.KEYCODE_DPAD_LEFT: //LEFT
		case KeyEvent.KEYCODE_BUTTON_L1:
		{
			// Left presses the middle of pad 1's left edge. Auto-repeat sends more ACTION_DOWN key
			// events; bControllerLeftPressed keeps the DOWN touch to the first, and later repeats
			// send only MOVE.
			int halfPadSize = deviceScreen.getPad1Size()/2;
	
			if(action==MotionEvent.ACTION_DOWN)
			{
				bControllerUsed = true;  
				
				if(!bControllerLeftPressed) 
				{
					bControllerLeftPressed = true;
					notifyTouch(8, app.getPad1_x()+0, app.getPad1_y()+halfPadSize, 0, 0,MotionEvent.ACTION_DOWN,true);
				}	
				notifyTouch(8, app.getPad1_x()+0, app.getPad1_y()+halfPadSize, app.getPad1_x()+0, app.getPad1_y()+halfPadSize, MotionEvent.ACTION_MOVE,true);	
			}
			else if(action==MotionEvent.ACTION_UP)
			{	
				bControllerLeftPressed = false;  
				notifyTouch(8, app.getPad1_x()+0, app.getPad1_y()+halfPadSize, app.getPad1_x()+0, app.getPad1_y()+halfPadSize,MotionEvent.ACTION_UP,false);
			}					
			break;
		}
		
		case KeyEvent.KEYCODE_DPAD_RIGHT://Right
		case KeyEvent.KEYCODE_BUTTON_R1:
		{	
			// Right presses the middle of pad 1's right edge, at (x + size, y + size/2), with the
			// same repeat guard as left.
			int psize = deviceScreen.getPad1Size();
			int halfPadSize = deviceScreen.getPad1Size()/2;
	
			if(action==MotionEvent.ACTION_DOWN)
			{
				bControllerUsed = true;  
			
				if(!bControllerRightPressed) 
				{
					bControllerRightPressed = true;
					notifyTouch(9, app.getPad1_x()+psize, app.getPad1_y()+halfPadSize, 0, 0,MotionEvent.ACTION_DOWN,true);	
				}
				notifyTouch(9, app.getPad1_x()+psize, app.getPad1_y()+halfPadSize, app.getPad1_x()+psize, app.getPad1_y()+halfPadSize, MotionEvent.ACTION_MOVE,true);	
			}
			else if(action==MotionEvent.ACTION_UP)
			{
				bControllerRightPressed = false;  

				notifyTouch(9, app.getPad1_x()+psize, app.getPad1_y()+halfPadSize, app.getPad1_x()+psize, app.getPad1_y()+halfPadSize,MotionEvent.ACTION_UP,false);
			}					
			break;
		}
	
		case KeyEvent.KEYCODE_BUTTON_START:		//Menu Button	
		{
			// Start opens the in-game menu on release; the press only marks the controller as
			// used.
			if(action==MotionEvent.ACTION_DOWN)
			{
				bControllerUsed = true;  
			}
			else if(action==MotionEvent.ACTION_UP)
			{
				onClick(imageViewPause);
			}				
			break;
		}
	
		case KeyEvent.KEYCODE_BUTTON_SELECT://Switch graphics
		{		
			// Select switches graphics on release.
			if(action==MotionEvent.ACTION_DOWN)
			{
				bControllerUsed = true;  
			}
			else if(action==MotionEvent.ACTION_UP)
			{
				nativeSwitchGraphics();
			}						
			break;
		}	
		
		default:
			// Other keys return false and keep the system's default handling.
			return false;
		}
		
		if(bControllerUsed==true)
		{
			// After any handled controller key the on-screen controls are hidden; a screen touch
			// shows them again.
			nativeSetAlphaControl(0.0f);
		}
		
		return true;
	}

	@Override
	public boolean onTrackballEvent (MotionEvent event) 
	{
		// Trackball events are consumed and ignored.
		return true;
	}	
	
	public void	initFingers()
	{
		// Allocates every slot up front so onTouch can index by pointer id without null checks.
		finger = new TrackFinger[MAX_FINGERS];
		for(int i=0;i<MAX_FINGERS;i++)
		{
			finger[i] = new TrackFinger();
			finger[i].PID=-1;
			finger[i].currentX=0;
			finger[i].currentY=0;
			finger[i].previousX=0;
			finger[i].previousY=0;
			finger[i].bTouched=false;
			finger[i].action=-1;
		}
	}

	public void	resetFingers()
	{
		// Sets every slot to the same defaults as TrackFinger.reset.
		for(int i=0;i<MAX_FINGERS;i++)
		{
			finger[i].PID=-1;
			finger[i].currentX=0;
			finger[i].currentY=0;
			finger[i].previousX=0;
			finger[i].previousY=0;
			finger[i].bTouched=false;
			finger[i].action=-1;
		}
	}
	
	public void notifyTouch(int PID,int currentX,int currentY,int previousX,int previousY,int action,boolean bTouched)
	{
		// Touches are dropped before the engine exists and while a pause or stop is waiting for
		// the render thread.
		if(bInited==false) return;
		if((bPauseRequested==true)||(bStopRequested==true)) return;
		
		// DOWN and POINTER_DOWN start a touch and MOVE moves it. UP, POINTER_UP and CANCEL all end
		// it, so a cancelled gesture releases the native touch like a lift.
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				nativeTouchScrStart(currentX,currentY,PID);
				break;
			}
				
			case MotionEvent.ACTION_MOVE:
			{
				nativeTouchScrMove(previousX,previousY,currentX,currentY,PID);
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			{
				nativeTouchScrEnd(previousX,previousY,currentX,currentY,PID);
				break;
			}
				
			case MotionEvent.ACTION_CANCEL:
			{
				nativeTouchScrEnd(previousX,previousY,currentX,currentY,PID);
				break;
			}
		}				
	}

	public void setbLowDefMethod(boolean value) 
	{
		app.setbLowDef(value);
	}

	public void setbContinueText(boolean b) 
	{
		// The text view must be changed on the UI thread. Posting only on a change avoids queuing
		// a runnable for every repeated call with the same value.
		if(bDeadChangedState!=b)
		{
			bDeadChangedState=b;
			ContinueTextRunnable ctr = new ContinueTextRunnable(b);
	        actualApp.runOnUiThread(ctr);
		}
	}

    /**
     * Holds the wanted visibility until the UI thread runs it: VISIBLE for true, GONE for false.
     */
    class ContinueTextRunnable implements Runnable
    {
        boolean text =false;
        ContinueTextRunnable(boolean b)
        {
        	 text = b;
        }
        public final void run()
        {
        	if(text==true)
        	{
        		textViewDead.setVisibility(View.VISIBLE);
        	}
        	else
        	{
           		textViewDead.setVisibility(View.GONE);
        	}
        }
    }
    
	public void saveGameProgression(int fourthBoss, int fifthBoss, int currentLevel) 
	{
		// The two boss values go to the app as the unlocked-level array, and the level is stored
		// one lower; for example currentLevel 3 is saved as 2.
		int[] tab={fourthBoss,fifthBoss};
		AnotherWorldApplication mApp = (AnotherWorldApplication)getApplication();
		mApp.setCurrentLevel(currentLevel - 1);
		mApp.setUnlockedLevel(tab);
	}
	
	public void getPadAndShootXY(final int px, final int py, final int sx, final int sy) 
	{
		// Stores the positions on the UI thread. controlsPadInternal reads them to place fake
		// touches, and each resume frame sends them back to native code.
		actualApp.runOnUiThread(new Runnable() 
		{
			public final void run() 
			{
				app.setPad1 (px, py);
				app.setPad2 (sx, sy);
			}
		});
	}

	public void sendGameEnd(boolean finished) 
	{
		// Queues pause and stop, but not destroy, then opens the main menu and finishes. Unlike
		// the destroy path in onDrawFrame, it leaves the app's next-activity flag as it is, and
		// onDestroy reads that flag to decide on nativeExit.
		bPauseRequested = true;
		bStopRequested = true;
		Intent returnToMainMenu = new Intent(this, MainMenuActivity.class);
		startActivityForResult(returnToMainMenu, 0);
		this.actualApp.finish();
	}
	
	public void sendNotifyAchievement(final int achievementIndex)
	{
		// Nothing is posted when social features are disabled; otherwise the achievement is posted
		// from the UI thread.
		if (!SocialManager.isEnabled())
			return;
		
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				SocialManager.getInstance(GameActivity.this).postAchievement(achievementIndex, false);
			}});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Because of this early return, SocialManager only receives results for the in-game menu
		// request.
		if (requestCode != IGM_REQUEST)
		{
			Log.i("AnotherWorld", "Received activity result not meant for us - ignoring");
			return;
		}			
		// RESULT_CANCELED from the in-game menu quits the game: pause, stop and destroy run on the
		// next frame.
		if (resultCode == RESULT_CANCELED)
		{
	    	bPauseRequested = true;
	    	bStopRequested = true;
			bDestroyRequested = true;
		}
		// Any result other than cancel simply returns to the game; the engine resumes through
		// onResume or the focus change.
		SocialManager.getInstance(this).onActivityResult (requestCode, resultCode, data);
	}

}
