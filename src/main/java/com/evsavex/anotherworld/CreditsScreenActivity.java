/*
 * Shows a credits page, loaded as an HTML asset picked by device language, in a transparent
 * WebView over a background image, with one back button that closes the screen. The menu music
 * player comes from the application object. It starts in onCreate, pauses in onPause, and restarts
 * only while the activity is both resumed and focused, tracked by bRunning and bFocus. Key presses
 * go through onKeyDown and onKeyUp, which consume the system keys, let volume keys through and
 * pass the rest to controlsPad. There, gamepad and D-pad keys highlight or press the back button
 * and scroll the page.
 */
package com.evsavex.anotherworld;

import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.buongiorno.wrapper.SuperStartActivity;
import com.evsavex.android.DeviceInfo;
import com.evsavex.android.DeviceScreen;

import java.lang.reflect.Method;
import java.util.Locale;

public class CreditsScreenActivity extends SuperStartActivity implements View.OnClickListener{
	private WebView creditsWebView;
	private ImageView background;
	private ImageButton backButton;
	/**
	 * Obtained from the application and never released here; only mediaplayerCSBack, which this
	 * activity creates, is released in onDestroy.
	 */
	private MediaPlayer mediaPlayerMMMusic;
	private MediaPlayer mediaplayerCSBack;
	private DeviceScreen deviceScreen;
	private AnotherWorldApplication application;
	/**
	 * bFocus mirrors window focus; bRunning is true between onResume and onPause, and only when
	 * mediaPlayerMMMusic is non-null.
	 */
	private boolean bFocus = false;
	private boolean bRunning = false;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	this.application = (AnotherWorldApplication) this.getApplication();
		this.deviceScreen = DeviceScreen.getInstance(this);
		
		this.mediaPlayerMMMusic = this.application.getMediaPlayerMMMusic();
		if (this.mediaPlayerMMMusic != null) {
			this.mediaPlayerMMMusic.start();
		}
        
    	//Remove notification bar and keep the screen on
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	WindowManager.LayoutParams attrs = getWindow().getAttributes();
    	attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
    	attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    	this.getWindow().setAttributes(attrs);
		
		this.mediaplayerCSBack = MediaPlayer.create(this, R.raw.menu_option_back);
    	// requestWindowFeature, called above, must come before setContentView, because Android
    	// throws if a window feature is requested after the content is set.
    	this.setContentView(R.layout.credits_screen);
    	
    	this.background = (ImageView) this.findViewById(R.id.imageview_background_credit);
    	this.background.setMinimumWidth(deviceScreen.getOptimalWidth());
    	this.background.setMinimumHeight(deviceScreen.getOptimalHeight());
    	
    	this.creditsWebView = (WebView) this.findViewById(R.id.html_credits);
    	String text;
    	// Only the language code counts: fr, de, es and it get their own page and anything else
    	// falls back to English. A German locale loads about_de.html and a Portuguese one loads
    	// about_en.html.
    	String ln = Locale.getDefault().getLanguage().toLowerCase();
    	
    	if (
                ln.equals("fr") ||
                ln.equals("de") ||
                ln.equals("es") ||
                ln.equals("it")) {
    		
    			text = ln;
        	
        } else {
        	
        	text = "en";
        }
    
    text =  String.format("file:///android_asset/credits/about_%s.html",text);
	this.creditsWebView.loadUrl(text);
    // Transparent so the background image behind the WebView shows through.
    this.creditsWebView.setBackgroundColor(Color.TRANSPARENT);
    
    // setLayerType is called by reflection, so no direct reference to it is compiled in. Any
    // failure is ignored, and the WebView keeps its default layer type.
    if (DeviceInfo.getVersion() > 10) {
    	try{
    		Method mmethod = View.class.getMethod( "setLayerType", int.class, Paint.class);
    		mmethod.invoke( this.creditsWebView, View.LAYER_TYPE_SOFTWARE, new Paint() );
    	}catch (Exception e) {}
    }
    
    // The WebView takes no key focus, so D-pad keys reach the activity and controlsPad does the
    // scrolling.
    this.creditsWebView.setFocusable(false);
    this.creditsWebView.setVerticalScrollBarEnabled(false);
    this.creditsWebView.setHorizontalScrollBarEnabled(false);
    this.creditsWebView.setHorizontalFadingEdgeEnabled(false);
    
    this.backButton = (ImageButton)findViewById(R.id.button_back_credits);
    this.backButton.setOnClickListener(this);
    this.backButton.setFocusable(false);
    this.backButton.bringToFront();
    this.deviceScreen.setSize(this.backButton, 125, 38);
    
    this.application.SetToImmersiveMode(this);
    }

    @Override
	public void onStart(){
		super.onStart();
		// Immersive mode is applied in onCreate, onStart and onResume, so it is set again each
		// time the screen comes back to the front.
		this.application.SetToImmersiveMode(this);
	}
	
    @Override
	public void onResume(){
    	super.onResume();
    	if (this.mediaPlayerMMMusic != null) {
    		// Music restarts here only if the window already has focus; otherwise
    		// onWindowFocusChanged starts it when focus arrives.
    		if (this.bFocus)
    			this.mediaPlayerMMMusic.start();
    		this.bRunning = true;
    	}
		this.application.SetToImmersiveMode(this);
	}

    @Override
	public void onPause() {
    	if (this.mediaPlayerMMMusic != null) {
			this.mediaPlayerMMMusic.pause();
		}
    	this.bRunning = false;
    	super.onPause();
	}
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.bFocus = hasFocus;
		if (hasFocus && this.bRunning) {
			// No null check is needed: bRunning can only be true when mediaPlayerMMMusic is
			// non-null.
			this.mediaPlayerMMMusic.start();
		}
	}

    @Override
	public void onDestroy(){
    	this.creditsWebView = null;
    	this.mediaplayerCSBack.release();
    	super.onDestroy();
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, menu and search are consumed on the down event, and back acts only on release in
		// onKeyUp. Volume and mute return false so the system still changes the volume.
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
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
     * Called for both down and up events, so it returns true for each handled key even when only
     * the up event does anything. Confirm keys work in two steps: the first release highlights the
     * back button, and the next release while it is still highlighted activates it.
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
    			if (this.backButton.isPressed()) this.onClick(this.backButton);
    			else this.backButton.setPressed(true);
    		}
    		return true;
    		
    	// B skips the highlight step and calls onClick on the down event as well as the up event.
    	case KeyEvent.KEYCODE_BUTTON_B:
    		this.onClick(this.backButton);
    		return true;
    	
    	case KeyEvent.KEYCODE_BUTTON_SELECT:
    		if(action==KeyEvent.ACTION_UP){
    			if (this.backButton.isPressed()) this.onClick(this.backButton);
    			else this.backButton.setPressed(true);
    		}
    		return true;
    		
    	// Left and right only toggle the highlight, since there is a single button.
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    		if(action==KeyEvent.ACTION_UP){

    			if(this.backButton.isPressed())
						this.backButton.setPressed(false);
    			else
    				this.backButton.setPressed(true);
    		}
    		return true;
    	
    	case KeyEvent.KEYCODE_DPAD_LEFT:
    		if(action==KeyEvent.ACTION_UP){

    			if(this.backButton.isPressed())
					this.backButton.setPressed(false);
    			else
    				this.backButton.setPressed(true);
    		}
    		return true;

    	case KeyEvent.KEYCODE_DPAD_UP:
    		if(action==KeyEvent.ACTION_UP){
    			// pageUp(true) jumps to the top of the page.
    			this.creditsWebView.pageUp(true);
    		}
    		return true;

    	case KeyEvent.KEYCODE_DPAD_DOWN:
    		if(action==KeyEvent.ACTION_UP){
    			// pageDown(true) jumps to the bottom, and the next line scrolls back up by 150
    			// pixels.
    			this.creditsWebView.pageDown(true);
    			this.creditsWebView.scrollBy(0, -150);
    		}
    		return true;
    	}
    	return false;
    }
		
	public void onClick(View v) {
		if(v == this.backButton){
			this.mediaplayerCSBack.start();
			this.finish();
		}
		
	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball events are consumed and ignored.
		return true;
	}
}
