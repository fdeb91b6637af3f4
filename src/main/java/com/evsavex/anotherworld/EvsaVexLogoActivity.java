/*
 * Splash screen that posts a delayed message to its own Handler each time it is resumed. When the
 * message arrives, the handler opens MainMenuActivity and finishes this activity. The act field,
 * set in onCreate, gives the inner handler its activity, and the handler does nothing while act is
 * null.
 */
package com.evsavex.anotherworld;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.buongiorno.wrapper.SuperStartActivity;

/**
 * Logo splash screen. It opens MainMenuActivity after EVSAVEX_LOGO_DELAY_MS (3000 ms) and then
 * finishes.
 */
public class EvsaVexLogoActivity extends SuperStartActivity {
	private static final int EVSAVEX_LOGO_DELAY_MS = 3000;

	private EvsaVexLogoActivity act = null;
	
	private Handler myHandler = new CallMainMenuActivity();
	private Message m = new Message() ;
	private AnotherWorldApplication app = null;
	
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        //Remove notification bar and keep the screen on
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams attrs = super.getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		super.getWindow().setAttributes(attrs);
    	
		setContentView(R.layout.evsavex_logo);
		
		this.act=this;
		
		// Hardware volume keys adjust the music stream while this screen shows.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		this.app = (AnotherWorldApplication) this.getApplication();
		this.app.SetToImmersiveMode(this);

	}
	
	@Override
	public void onResume(){
		super.onResume();

		this.app = (AnotherWorldApplication) this.getApplication();
		this.app.setMainActivity(this);
		
		// The delay is counted from each resume, not from creation; onPause drops a pending one.
		this.m = Message.obtain();
		this.myHandler.sendMessageDelayed(this.m, EVSAVEX_LOGO_DELAY_MS);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		this.myHandler.removeMessages(this.m.what);
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	class CallMainMenuActivity extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			if(act != null){
				
				Intent menuActivity = new Intent(act, MainMenuActivity.class);
				act.startActivity(menuActivity);
				act.finish();
			}
		}
	}
}
