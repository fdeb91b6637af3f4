/*
 * Runs the settings screen. It reads difficulty, control mode, the low-definition flag and volume
 * from the shared application object, builds one of two layouts depending on whether the screen
 * counts as large, and lets the user cycle each setting by touch or by game pad. Clicks only
 * change local fields and images, except volume, which is written to the application at once;
 * onPause copies the other three fields back and onResume reloads them. Game pad keys use each
 * button's pressed state as a highlight that the d-pad moves and that validate keys route to
 * onClick. A confirm dialog resets level progress and rewrites the save files under the DAT
 * folder.
 */
package com.evsavex.anotherworld;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.buongiorno.wrapper.SuperStartActivity;
import com.evsavex.android.DeviceScreen;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SettingsMenuActivity extends SuperStartActivity implements View.OnClickListener
{
	//========================================================================================
	// Variables declaration
	//========================================================================================
	//------------------------------
	// Mode(s) selection
	//------------------------------
	private ImageButton buttonBack;
	private ImageButton buttonReset;
	private ImageButton buttonTouchPad;
	//------------------------------
	private ImageButton buttonPad = null;
	/**
	 * Pad and pad-settings buttons are assigned only in the large layout. On the small layout both
	 * stay null, which is why every use of them in the key handling is guarded by
	 * deviceScreen.isLarge().
	 */
	private ImageButton buttonPadParam;
	//------------------------------
	private ImageButton buttonVolume;
	private ImageButton buttonDifficulty;
	private ImageButton buttonResolution;
	//------------------------------
	private LinearLayout linearLayoutMainBackground;
	//------------------------------
	private MediaPlayer mediaPlayerMMMusic;
	/**
	 * Sound players are created per activity in onCreate. The click and reset ones are released in
	 * onPause when finishing, and the back one in onDestroy. The music player belongs to the
	 * application and is only started and paused here.
	 */
	private MediaPlayer mediaplayerSMButtons;
	private MediaPlayer mediaplayerSMBack;
	private MediaPlayer mediaplayerSMReset;
	//------------------------------
	private AnotherWorldApplication app = null;
	/**
	 * Public reference to this activity, assigned in onCreate.
	 */
	public SettingsMenuActivity actualApp;
	//------------------------------
	private int controlMod = 2;
	/**
	 * Chooses between the low-resolution and high-resolution selector image and screen background.
	 */
	private boolean bLowDef = false;
	/**
	 * bFocus mirrors window focus. bRunning is set in onResume once a music player exists and cleared
	 * in onPause, and it lets a later focus gain start the music.
	 */
	private boolean bFocus = false;
	private boolean bRunning = false;
	//------------------------------
	private int difficulty = 1;
	/**
	 * The DAT folder under the app's external files directory, where the reset dialog finds
	 * save.dat and progression.dat.
	 */
	private File datDirectory;
	//------------------------------
	private int[] sizesReset = {60,84,99,140,119,168,129,181};
	private int[] sizesTouchPad = {203,107,338,178,406,212,435,230};
	private int[] sizesPad = {0,0,0,0,229,202,246,217};
	private int[] sizesPadParam = {0,0,0,0,177,202,190,217};
	private int[] sizesDifficulty = {203,67,337,110,406,133,435,141};
	private int[] sizesResolution = {202,71, 337,118, 404,142, 433,152};
	//------------------------------
	private DeviceScreen deviceScreen;
	//------------------------------
	ViewGroup.MarginLayoutParams vlp;
	//------------------------------
	AlertDialog.Builder builder;
	/**
	 * Reset confirmation dialog, built once in onCreate and shown each time the reset button is
	 * clicked.
	 */
	AlertDialog alert;
	
	//========================================================================================
	// Methods
	//========================================================================================
	//-----------------------------------------------------------------------------
	// Interface Builder
	//-----------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, which the layout branches call
		// further down, because Android rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// ORs full-screen and keep-screen-on into the existing flags, so flags already set stay
		// set.
		attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(attributes);

		actualApp = this;
		
		// The application object holds the settings and the menu music shared with other screens,
		// and everything below reads from it.
		app = (AnotherWorldApplication) getApplication();

		//----------------------
		// Music
		//----------------------
		mediaPlayerMMMusic = app.getMediaPlayerMMMusic();
		// The music player comes from the application and may be null, in which case no music
		// plays on this screen.
		if(mediaPlayerMMMusic != null)
			mediaPlayerMMMusic.start();
		
		//----------------------
		// SFX
		//----------------------
		mediaplayerSMButtons = MediaPlayer.create(this, R.raw.menu_option_click);
		mediaplayerSMBack = MediaPlayer.create(this, R.raw.menu_option_back);
		mediaplayerSMReset = MediaPlayer.create(this, R.raw.menu_option_reset);
		
		//----------------------
		// DAT directory
		//----------------------
		datDirectory = new File(getExternalFilesDir(null).toString() + "/DAT/");
		
		//----------------------
		// Inits
		//----------------------
		difficulty = app.getDifficulty();
		
		controlMod = app.getcontrolMod();

		bLowDef = app.getbLowDef();
		
		deviceScreen = DeviceScreen.getInstance(this);
		
		//-----------------------------------
		// Taille de l'écran
		//-----------------------------------
		if(deviceScreen.isLarge())
		{
			// Large screens use the second layout, which has separate pad and pad-settings buttons
			// next to the touch button. Only one of the two groups is visible at a time, chosen
			// from controlMod below.
			setContentView(R.layout.settings_menu_2);
			
			//----------------------
			// Button
			//----------------------
			linearLayoutMainBackground = (LinearLayout)findViewById(R.id.background_settings_2);
			buttonBack = (ImageButton)findViewById(R.id.button_back_settings_2);
			buttonReset = (ImageButton)findViewById(R.id.button_reset_settings_2);
			buttonTouchPad = (ImageButton)findViewById(R.id.button_pad_touch_settings_2);
			buttonDifficulty = (ImageButton)findViewById(R.id.button_difficulty_settings_2);
			buttonResolution = (ImageButton)findViewById(R.id.button_resolution_settings_2);

			// The touch button is first sized with the pad table. The common code after the branch
			// sizes it again with sizesTouchPad.
			deviceScreen.setSize(buttonTouchPad, sizesPad);
			
			buttonPadParam = (ImageButton)findViewById(R.id.button_pad_param_settings_2);
			buttonPadParam.setOnClickListener(this);
			buttonPadParam.setFocusable(false);
			deviceScreen.setSize(buttonPadParam, sizesPadParam); 
			app.setPersonalSrc(buttonPadParam, "co_sm_selector_pad_param");
			
			buttonVolume = (ImageButton)findViewById(R.id.button_volume_settings_2);
			buttonVolume.setOnClickListener(this);
			buttonVolume.setFocusable(false);
			deviceScreen.setSize(buttonVolume, 84,84);
			
			buttonPad = (ImageButton)findViewById(R.id.button_pad_settings_2);
			buttonPad.setOnClickListener(this);
			buttonPad.setFocusable(false);
			deviceScreen.setSize(buttonPad, sizesPad);

			app.setPersonalSrc(buttonPad, "co_sm_selector_pad_2");
			
			
			//----------------------
			// Set margins or different screen
			//----------------------
			if(deviceScreen.getResolution() == 1024)
			{
				// On 1024-wide large screens, a 600-pixel height and any other height get the same
				// margins except for the resolution button's bottom margin, which is 33 versus 13.
				if(deviceScreen.getScreenHeight() == 600)
				{
					vlp = (ViewGroup.MarginLayoutParams)buttonReset.getLayoutParams();
					vlp.rightMargin = 108;
					vlp.bottomMargin = 75;
					
					vlp = (ViewGroup.MarginLayoutParams)buttonTouchPad.getLayoutParams();
					vlp.leftMargin = 333;
					vlp.topMargin = 87;
					
					vlp = (ViewGroup.MarginLayoutParams)buttonPadParam.getLayoutParams();
					vlp.leftMargin = 563;
					vlp.topMargin = 101;
					
					vlp = (ViewGroup.MarginLayoutParams)buttonPad.getLayoutParams();
					vlp.rightMargin = 462;
					vlp.topMargin = 86;
					
					vlp = (ViewGroup.MarginLayoutParams)buttonDifficulty.getLayoutParams();
					vlp.bottomMargin = -14;
					
					vlp = (ViewGroup.MarginLayoutParams)buttonResolution.getLayoutParams();
					vlp.leftMargin = 318;
					vlp.bottomMargin = 33;	
				}
				else
				{
					vlp = (ViewGroup.MarginLayoutParams)buttonReset.getLayoutParams();
					vlp.rightMargin = 108;
					vlp.bottomMargin = 75;
					
					vlp = (ViewGroup.MarginLayoutParams)buttonTouchPad.getLayoutParams();
					vlp.leftMargin = 333;
					vlp.topMargin = 87;
					
					vlp = (ViewGroup.MarginLayoutParams)buttonPadParam.getLayoutParams();
					vlp.leftMargin = 563;
					vlp.topMargin = 101;
					
					vlp = (ViewGroup.MarginLayoutParams)buttonPad.getLayoutParams();
					vlp.rightMargin = 462;
					vlp.topMargin = 86;
					
					vlp = (ViewGroup.MarginLayoutParams)buttonDifficulty.getLayoutParams();
					vlp.bottomMargin = -14;
					
					vlp = (ViewGroup.MarginLayoutParams)buttonResolution.getLayoutParams();
					vlp.leftMargin = 318;
					vlp.bottomMargin = 13;
				}
			}
			else 
			{
				// Any large screen whose resolution is not 1024 uses these wider margins.
				vlp = (ViewGroup.MarginLayoutParams)buttonReset.getLayoutParams();
				vlp.rightMargin = 284;
				vlp.bottomMargin = 165;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonTouchPad.getLayoutParams();
				vlp.leftMargin = 366;
				vlp.topMargin = 119;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonPadParam.getLayoutParams();
				vlp.leftMargin = 612;
				vlp.topMargin = 134;
				
				
				vlp = (ViewGroup.MarginLayoutParams)buttonPad.getLayoutParams();
				vlp.rightMargin = 668;
				vlp.topMargin = 122;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonDifficulty.getLayoutParams();
				vlp.bottomMargin = -14;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonResolution.getLayoutParams();
				vlp.leftMargin = 350;
				vlp.bottomMargin = 110;
			}

			
			// Pad and pad-settings margins go through deviceScreen.setMargin here, since the
			// shared code below does this only for the resolution, reset, touch and difficulty
			// buttons.
			deviceScreen.setMargin(buttonPad);
			deviceScreen.setMargin(buttonPadParam);
	
			app.setPersonalSrc(buttonTouchPad, "co_sm_selector_touch");
			// Mode 2 shows only the touch button. Any other value hides it and shows the pad and
			// pad-settings buttons instead.
			if(controlMod == 2)
			{
				buttonTouchPad.setVisibility(View.VISIBLE);
				buttonPad.setVisibility(View.GONE);
				buttonPadParam.setVisibility(View.GONE);
			}
			else
			{
				buttonTouchPad.setVisibility(View.GONE);
				buttonPad.setVisibility(View.VISIBLE);
				buttonPadParam.setVisibility(View.VISIBLE);
			}

		}
		else
		{
			// Small screens use a single button for both control modes and swap its image rather
			// than its visibility.
			setContentView(R.layout.settings_menu);

			//----------------------
			// Button
			//----------------------
			linearLayoutMainBackground = (LinearLayout)findViewById(R.id.background_settings);
			buttonBack = (ImageButton)findViewById(R.id.button_back_settings);
			buttonReset = (ImageButton)findViewById(R.id.button_reset_settings);
			buttonTouchPad = (ImageButton)findViewById(R.id.button_pad_touch_settings);
			deviceScreen.setSize(buttonTouchPad, sizesTouchPad);

			
			buttonDifficulty = (ImageButton)findViewById(R.id.button_difficulty_settings);
			buttonResolution = (ImageButton)findViewById(R.id.button_resolution_settings);
			
			// The volume button gets its listener and focus setting in the shared code after the
			// branch.
			buttonVolume = (ImageButton)findViewById(R.id.button_volume_settings);
			
			//----------------------
			// Set margins or different screen
			//----------------------
			if(deviceScreen.getResolution() == 480)
			{
				// Margins written to the layout params here are later passed to
				// deviceScreen.setMargin for each button. Resolution 480 takes this set; any other
				// value under 1280, such as 800, takes the next set; 1280 or more takes the last.
				vlp = (ViewGroup.MarginLayoutParams)buttonReset.getLayoutParams();
				vlp.rightMargin = 37;
				vlp.bottomMargin = 66;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonTouchPad.getLayoutParams();
				vlp.topMargin = 30;
				vlp.rightMargin = 30;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonDifficulty.getLayoutParams();
				vlp.rightMargin = 11;
				vlp.topMargin = 4;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonResolution.getLayoutParams();

				vlp.rightMargin = 11;
				vlp.topMargin = -12;
			}
			else if(deviceScreen.getResolution() < 1280)
			{
				vlp = (ViewGroup.MarginLayoutParams)buttonReset.getLayoutParams();
				vlp.rightMargin = 63;
				vlp.bottomMargin = 83;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonTouchPad.getLayoutParams();
				vlp.rightMargin = 45;
				vlp.topMargin = 24;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonDifficulty.getLayoutParams();
				vlp.rightMargin = 17;
				vlp.topMargin = 6;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonResolution.getLayoutParams();

				vlp.rightMargin = 17;
				vlp.topMargin = -17;
			}
			else
			{
				vlp = (ViewGroup.MarginLayoutParams)buttonReset.getLayoutParams();
				vlp.rightMargin = 283;
				vlp.bottomMargin = 160;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonTouchPad.getLayoutParams();
				vlp.rightMargin = 70;
				vlp.topMargin = 110;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonDifficulty.getLayoutParams();
				vlp.rightMargin = 20;
				vlp.topMargin = 13;
				
				vlp = (ViewGroup.MarginLayoutParams)buttonResolution.getLayoutParams();

				vlp.rightMargin = 17;
				vlp.topMargin = -25;
			}
			
			
			// The image follows the mode: touch for mode 2, otherwise the pad image, with a
			// separate pad image for a resolution of exactly 1280.
			if(controlMod == 2)
				app.setPersonalSrc(buttonTouchPad, "co_sm_selector_touch");
			else if(deviceScreen.getResolution() == 1280)
				app.setPersonalSrc(buttonTouchPad, "co_sm_selector_pad_3");
			else
				app.setPersonalSrc(buttonTouchPad, "co_sm_selector_pad");
			
		
		}
		//----------------------
		// Set clicks
		//----------------------
		buttonVolume.setOnClickListener(this);
		buttonVolume.setFocusable(false);
		
		// Shows the stored volume level. A value outside the four constants leaves the layout's
		// default background.
		switch(app.getVolume())
		{
			case AnotherWorldApplication.VOLUME_MUTE:
				buttonVolume.setBackgroundResource(R.drawable.co_music_mute);
				break;
			case AnotherWorldApplication.VOLUME_LOW:
				buttonVolume.setBackgroundResource(R.drawable.co_music_low);
				break;
			case AnotherWorldApplication.VOLUME_MEDIUM:
				buttonVolume.setBackgroundResource(R.drawable.co_music_medium);
				break;
			case AnotherWorldApplication.VOLUME_FULL:
				buttonVolume.setBackgroundResource(R.drawable.co_music_full);
				break;
		}
		

		
		buttonResolution.setOnClickListener(this);
		buttonResolution.setFocusable(false);
		deviceScreen.setMargin(buttonResolution);
		deviceScreen.setSize(buttonResolution, sizesResolution);
			
		// Low-definition mode swaps both the resolution button image and the whole screen
		// background.
		if(!bLowDef)
		{
			app.setPersonalSrc(buttonResolution, "en_sm_selector_high_resolution");
			app.setPersonalBackground(linearLayoutMainBackground, "co_sm_bg_high_android");
		}
		else
		{
			app.setPersonalSrc(buttonResolution, "en_sm_selector_low_resolution");
			app.setPersonalBackground(linearLayoutMainBackground, "co_sm_bg_low_android");
		}
		
		buttonBack.setOnClickListener(this);
		buttonBack.setFocusable(false);
		// bringToFront draws the back button above the other children of its parent.
		buttonBack.bringToFront();
		deviceScreen.setSize(buttonBack, 125,38);
			
		
		buttonReset.setOnClickListener(this);
		buttonReset.setFocusable(false);
		deviceScreen.setMargin(buttonReset);
		deviceScreen.setSize(buttonReset, sizesReset);
		app.setPersonalSrc(buttonReset, "co_sm_selector_reset");
		
		buttonTouchPad.setOnClickListener(this);
		buttonTouchPad.setFocusable(false);
		deviceScreen.setMargin(buttonTouchPad);
		deviceScreen.setSize(buttonTouchPad, sizesTouchPad);
		//----------------------
		
		buttonDifficulty.setOnClickListener(this);
		buttonDifficulty.setFocusable(false);
		deviceScreen.setMargin(buttonDifficulty);
		deviceScreen.setSize(buttonDifficulty, sizesDifficulty);
		//----------------------
		// Set difficulty picture
		//----------------------
		switch (difficulty)
		{
			case 1:
			{
				app.setPersonalSrc(buttonDifficulty, "en_sm_selector_easy");
				break;
			}
			case 2:
			{
				app.setPersonalSrc(buttonDifficulty, "en_sm_selector_hard");
				break;
			}
			default:
			{
				// Any difficulty other than 1 or 2, such as 0 or 5, is shown as hardcore and
				// stored as 3. This keeps the click cycle in onClick and the value saved in
				// onPause within 1 to 3.
				difficulty = 3;
				app.setPersonalSrc(buttonDifficulty, "en_sm_selector_hardcore");
				break;
			}
		}
		
		//----------------------
		// Alert box for Reset
		//----------------------
		builder = new AlertDialog.Builder(this);	        
		// The positive button resets progress in memory and on disk; the negative button only
		// closes the dialog.
		builder
	    .setIcon(R.drawable.icon)
	    .setTitle(R.string.settingsmenu_reset_title)
	    .setMessage(R.string.settingsmenu_reset_text)
	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int id)
	        {
	        	// Progress restarts at level 0.
	        	app.setCurrentLevel(0);
	        	// First two levels unlocked (bits 0 and 1)
	        	app.setUnlockedLevel(new int[]{3, 0});
	        	
	        	// save.dat is deleted if it is present. A failed delete is only logged, and the
	        	// reset continues with progression.dat.
	        	File saveDat = new File(datDirectory + "/save.dat");
	        	if(saveDat.exists())
	        	{
	                if(!saveDat.delete())
	                {
	                	Log.e("AnotherWorld", "Failed to delete save.dat during reset");
	                }
	            }
	        	File progressionDat = new File(datDirectory + "/progression.dat");
	 
				// progression.dat is rewritten only when it already exists, so a reset never
				// creates the file.
				if (progressionDat.exists()) 
				{
					// The buffer holds 106 bytes, or 848 bits. After the two loops below, only
					// byte 0, set to 0x03, and byte 8 are non-zero.
					byte [] progressionDatBuf = new byte[106];
	        		
					for(int i = 0; i < 106; i++)
						progressionDatBuf[i] = 0;
					
					// Sets bits 0 and 1, the two levels unlocked above, packed eight per byte with
					// the low bit first, so byte 0 ends up as 0x03.
					for(int i = 0; i < 2; i++)
						progressionDatBuf[i / 8] |= (1 << (i & 7));
					
					// One 32-bit word of achievement flags; with the value 1, only bit 0 is set.
					int[] achievementPrivate = {1};
					
					// Achievement bits are stored after the first 64 bits
					for(int i = 0; i < 32; i++)
					{
						// index stays 0 for every i from 0 to 31, so only the first word is read.
						// Trace for i = 0: bit 0 of 1 is set, so byte (0 + 64) / 8 = 8 gets bit 0
						// and becomes 0x01. Every other i finds its bit clear.
						int index =  i / 32;
						int bitPos = i & 31;
						
						if(( ( achievementPrivate[index] & (1 << bitPos) ) != 0))
						progressionDatBuf[(i + 64) / 8] |= (1 << (i & 7));
					}
					
					try 
				    {
				    	// FileOutputStream truncates the existing file, so it ends up exactly 106
				    	// bytes long. Open, write and close errors are only printed.
				    	OutputStream out = new BufferedOutputStream(new FileOutputStream(progressionDat));
				    	out.write(progressionDatBuf);
				    	out.close();
				    }
				    catch (FileNotFoundException e1) 
				    {
				    	e1.printStackTrace();
				    }
				    catch (IOException e1) 
				    {
				    	e1.printStackTrace();
				    }
				}
	            
	        }
	    })
	    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int id)
	        {
	            // Cancelling leaves all progress and files as they were.
	            dialog.cancel();
	        }
	    });
			
		//----------------------
				
		alert = builder.create();

		//----------------------
		// Immersive mode
		//----------------------
		app.SetToImmersiveMode(this);
				
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		app.SetToImmersiveMode(this);	  
	}
	
	/**
	 * Reloads the three settings from the application, so the next clicks start from the values
	 * onPause saved or that another screen changed while this one was paused.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		difficulty = app.getDifficulty();
		
		controlMod = app.getcontrolMod();
		
		bLowDef = app.getbLowDef();
		
		// The music starts here only if the window already has focus. On the first resume bFocus
		// is still false, so onWindowFocusChanged starts the music once focus arrives.
		if(mediaPlayerMMMusic != null)
		{
			if(bFocus)
				mediaPlayerMMMusic.start();
			
			bRunning = true;
		}
		
		//----------------------
		// Immersive mode
		//----------------------
		app.SetToImmersiveMode(this);
	}
	
	/**
	 * Pauses the shared music, releases the click and reset players only when the activity is
	 * finishing, and writes difficulty, the low-definition flag and control mode back to the
	 * application before super.onPause.
	 */
	@Override
	protected void onPause() 
	{
		//----------------------
		// Music Menu
		//----------------------
		if (mediaPlayerMMMusic != null)
			mediaPlayerMMMusic.pause();
		bRunning = false;
		//----------------------
		// SFX
		//----------------------
		if (mediaplayerSMButtons != null && isFinishing())
		{
			// Stop comes before release. When the activity is not finishing, the players are kept
			// so clicks still sound after it comes back.
			mediaplayerSMButtons.stop();
			mediaplayerSMButtons.release();
		}
		if (mediaplayerSMReset != null && isFinishing())
		{
			mediaplayerSMReset.stop();
			mediaplayerSMReset.release();
		}
		//----------------------
		// Variables
		//----------------------
		app.setDifficulty(difficulty);
		
		app.setbLowDef(bLowDef);
		
		app.setcontrolMod(controlMod);

		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		
		bFocus = hasFocus;
		
		// Gaining focus while resumed restarts the music, for example when onResume ran before the
		// window had focus. Losing focus only records the flag, and the music plays on until
		// onPause.
		if(hasFocus && bRunning)
		{
			if (mediaPlayerMMMusic != null)
				mediaPlayerMMMusic.start();
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
  	  
	}
	
	/**
	 * The back sound is released here rather than in onPause, so the player the back click starts
	 * just before finish() stays held until the activity is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		if (mediaplayerSMBack != null)
		{
			mediaplayerSMBack.release();
		}
		
		super.onDestroy();
	}

	/**
	 * Every branch except back and reset plays the click sound first. Only the volume branch
	 * writes to the application immediately; the others change local fields that onPause saves.
	 */
	public void onClick(View v)
	{
		if(v == buttonVolume)
		{
			if(app == null)
				return;
			
			mediaplayerSMButtons.start();

			// Volume steps from mute to low, medium, full and back to mute, updating the icon and
			// the application together.
			switch(app.getVolume())
			{
				case AnotherWorldApplication.VOLUME_MUTE:
					buttonVolume.setBackgroundResource(R.drawable.co_music_low);
					app.setVolume(AnotherWorldApplication.VOLUME_LOW);
					break;
				case AnotherWorldApplication.VOLUME_LOW:
					buttonVolume.setBackgroundResource(R.drawable.co_music_medium);
					app.setVolume(AnotherWorldApplication.VOLUME_MEDIUM);
					break;
				case AnotherWorldApplication.VOLUME_MEDIUM:
					buttonVolume.setBackgroundResource(R.drawable.co_music_full);
					app.setVolume(AnotherWorldApplication.VOLUME_FULL);
					break;
				case AnotherWorldApplication.VOLUME_FULL:
					buttonVolume.setBackgroundResource(R.drawable.co_music_mute);
					app.setVolume(AnotherWorldApplication.VOLUME_MUTE);
					break;
			}
		}
		else if(v == buttonBack)
		{
			mediaplayerSMBack.start();
			
			// finish() leads to onPause with isFinishing() true, which releases the click and
			// reset players and saves the settings.
			finish();
		}
		else if(v == buttonTouchPad)
		{
			mediaplayerSMButtons.start();
			
			// On large screens the touch button is visible only in touch mode, so clicking it
			// switches to the pad, shows the pad and pad-settings buttons and sets mode 1.
			// buttonPad's own click switches back.
			if(deviceScreen.isLarge())
			{
				buttonTouchPad.setVisibility(View.GONE);
				buttonPad.setVisibility(View.VISIBLE);
				buttonPadParam.setVisibility(View.VISIBLE);
				controlMod = 1;
			}
			else
			{
				// On small screens the single button toggles between modes 2 and 1 and swaps its
				// image. Resolution 1280 gets its own pad image, as in onCreate.
				if(controlMod == 2)
				{
					if(deviceScreen.getResolution() == 1280)
						app.setPersonalSrc(buttonTouchPad, "co_sm_selector_pad_3");
					else
						app.setPersonalSrc(buttonTouchPad, "co_sm_selector_pad");
					controlMod = 1;
				}
				else
				{
					app.setPersonalSrc(buttonTouchPad, "co_sm_selector_touch");
					controlMod = 2;
				}
			}
		}
		else if(v == buttonPad)
		{
			mediaplayerSMButtons.start();
			
			buttonTouchPad.setVisibility(View.VISIBLE);
			buttonPad.setVisibility(View.GONE);
			buttonPadParam.setVisibility(View.GONE);
			// Returns to touch mode, reversing the large-screen touch button click.
			controlMod = 2;
		}
		else if(v == buttonDifficulty)
		{

			mediaplayerSMButtons.start();
			
			// Difficulty cycles 1, 2, 3, 1. A value outside 1 to 3 matches no branch and leaves
			// the button and field unchanged.
			if(difficulty == 3)
			{
				app.setPersonalSrc(buttonDifficulty, "en_sm_selector_easy");
				difficulty = 1;
			}
			else if(difficulty == 1)
			{
				app.setPersonalSrc(buttonDifficulty, "en_sm_selector_hard");
				difficulty = 2;
			}
			else if(difficulty == 2)
			{
				app.setPersonalSrc(buttonDifficulty, "en_sm_selector_hardcore");
				difficulty = 3;
			}
		}
		else if(v == buttonResolution)
		{
			mediaplayerSMButtons.start();

			// Toggles low definition and switches the button image and screen background together,
			// using the same pairs as onCreate.
			if(!bLowDef)
			{
				app.setPersonalSrc(buttonResolution, "en_sm_selector_low_resolution");
				app.setPersonalBackground(linearLayoutMainBackground, "co_sm_bg_low_android");
				bLowDef = true;
			}
			else
			{
				app.setPersonalSrc(buttonResolution, "en_sm_selector_high_resolution");
				app.setPersonalBackground(linearLayoutMainBackground, "co_sm_bg_high_android");
				bLowDef = false;
			}
		}
		else if(v == buttonReset)
		{
			mediaplayerSMReset.start();

			// The reset itself happens only from the dialog's yes button; this click just plays
			// the sound and asks.
			alert.show();
		}
		else if(deviceScreen.isLarge() && v == buttonPadParam)
		{
			mediaplayerSMButtons.start();
			
			// Opens the pad settings screen. This activity pauses, which saves its settings, and
			// reloads them when it resumes.
			Intent myIntent = new Intent(this, PadSettingsActivity.class);
			this.startActivity(myIntent);
		}
	}

    /**
     * Back is consumed on key down and acted on only in onKeyUp, so one press closes the menu
     * once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {	
    	// Special Cases ...
    	switch (keyCode)
        {
        	// Back, menu and search keys are consumed
        	case KeyEvent.KEYCODE_BACK:
        	case KeyEvent.KEYCODE_MENU:
        	case KeyEvent.KEYCODE_SEARCH:
        	{
        		return true;
        	}
        	
        	// Mute and volume keys are left to the system
        	case KeyEvent.KEYCODE_MUTE:
        	case KeyEvent.KEYCODE_VOLUME_UP:
        	case KeyEvent.KEYCODE_VOLUME_DOWN:
        	{
        		return false;
        	}
        	
        	default:
        		break;
        }
    	
    	// Any other key, including game pad buttons, goes to controlsPad, whose result tells the
    	// system whether the key was handled.
    	return controlsPad(keyCode, event);
    }
    
    //========================================================================================
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
    	// Special Cases ...
    	switch (keyCode)
        {
        	// Menu and search keys are consumed
        	case KeyEvent.KEYCODE_MENU:
        	case KeyEvent.KEYCODE_SEARCH:
        	{
        		return true;
        	}
        	
        	// Mute and volume keys are left to the system
        	case KeyEvent.KEYCODE_MUTE:
        	case KeyEvent.KEYCODE_VOLUME_UP:
        	case KeyEvent.KEYCODE_VOLUME_DOWN:
        	{
        		return false;
        	}
    		
        	// Back button closes the menu
        	case KeyEvent.KEYCODE_BACK:
        	{
        		finish();
        		
        		return true;
        	}
        	
        	default:
        		break;
        }
    	
    	return controlsPad(keyCode, event);
    }
    
  //========================================================================================
  		// Game pad keys: d-pad moves the highlight between buttons, validate keys click it
  		private boolean controlsPad(int keyCode, KeyEvent messageKeyPad)
  		{
  			// The button whose pressed state is set serves as the selection. Each handled key is
  			// consumed on both down and up but acts only on up, so holding a key moves the
  			// selection once.
  			boolean ACTION_UP = (messageKeyPad.getAction() == KeyEvent.ACTION_UP);
  			
  			switch (keyCode) 
  			{
  				// Validate the highlighted button
  				case KeyEvent.KEYCODE_BUTTON_A:
  				case KeyEvent.KEYCODE_BUTTON_X:
  				case KeyEvent.KEYCODE_BUTTON_Y:
  				case KeyEvent.KEYCODE_BUTTON_START:
  				case KeyEvent.KEYCODE_BUTTON_SELECT:
  				case KeyEvent.KEYCODE_DPAD_CENTER:
  				{
  					if (!ACTION_UP)
  					{
  					}
  					else
  					{
  						// The first pressed button in this order is clicked. Its pressed state
  						// stays set, so the selection remains on it afterwards.
  						if (buttonBack.isPressed())
  			  			{
  							onClick(buttonBack);
  			  			}
  			  			else if (buttonDifficulty.isPressed())
  			  			{
  			  				onClick(buttonDifficulty);
  			  			}
  						else if (deviceScreen.isLarge() && buttonPad.isPressed())
  			  			{
  			  				// The pad and pad-settings checks test isLarge() first because both
  			  				// fields stay null on the small layout, and && stops before the call
  			  				// is reached.
  			  				onClick(buttonPad);
  			  			}
  						else if (deviceScreen.isLarge() && buttonPadParam.isPressed())
  			  			{
  			  				onClick(buttonPadParam);
  			  			}
  			  			else if (buttonReset.isPressed())
  			  			{
  			  				onClick(buttonReset);
  			  			}
  			  			else if (buttonResolution.isPressed())
  			  			{
  			  				onClick(buttonResolution);
  			  			}
  			  			else if (buttonTouchPad.isPressed())
  			  			{
  			  				onClick(buttonTouchPad);
  			  			}
  			  			else if (!deviceScreen.isLarge())
  			  			{
  			  				// With nothing selected, the first validate press only selects a
  			  				// starting button: the touch button on small screens, otherwise
  			  				// whichever of touch and pad is visible.
  			  				buttonTouchPad.setPressed(true);
  			  			}
  			  			else if(buttonTouchPad.getVisibility() == View.VISIBLE)
  			  			{
  			  				buttonTouchPad.setPressed(true);
  			  			}
  			  			else
  			  			{
  			  				buttonPad.setPressed(true);
  			  			}
  					}
  					
  					return true;
  				}
  					
  				// Back
  				case KeyEvent.KEYCODE_BUTTON_B:
  				{
  					// Acts on the up event only, so a single press goes back once.
  					if (ACTION_UP)
  						onClick(buttonBack);

  					return true;
  				}
  					
  				// Directional Pad (or left joystick)
  				case KeyEvent.KEYCODE_DPAD_UP:
  				{
  					// Up moves the selection: difficulty goes to the touch or pad button,
  					// resolution goes to difficulty, and every other button, or no selection, goes
  					// to resolution.
  					if (!ACTION_UP)
  					{
  					}
  					else
  					{
  						if (buttonBack.isPressed())
  			  			{
  							buttonBack.setPressed(false);
  							
  							buttonResolution.setPressed(true);
  			  			}
  			  			else if (buttonDifficulty.isPressed())
  			  			{
  			  				buttonDifficulty.setPressed(false);
  			  				
  			  				// The touch-or-pad target is the touch button on small screens. On
  			  				// large screens it is whichever of the two is visible, since only one
  			  				// of them shows at a time.
  			  				if (!deviceScreen.isLarge())
  							{
  								buttonTouchPad.setPressed(true);
  							}
  			  				else if(buttonTouchPad.getVisibility() == View.VISIBLE)
  				  			{
  								buttonTouchPad.setPressed(true);
  				  			}
  							else if (deviceScreen.isLarge())
  							{
  								buttonPad.setPressed(true);
  							}
  			  			}
  			  			else if (deviceScreen.isLarge() && buttonPad.isPressed())
  			  			{
  			  				buttonPad.setPressed(false);
  			  				
  			  				buttonResolution.setPressed(true);
  			  			}
  						else if (deviceScreen.isLarge() && buttonPadParam.isPressed())
  			  			{
  			  				buttonPadParam.setPressed(false);
  			  				
  			  				buttonResolution.setPressed(true);
  			  			}
  			  			else if (buttonReset.isPressed())
  			  			{
  			  				buttonReset.setPressed(false);
  			  				
  			  				buttonResolution.setPressed(true);
  			  			}
  			  			else if (buttonResolution.isPressed())
  			  			{
  			  				buttonResolution.setPressed(false);
  			  				
  			  				buttonDifficulty.setPressed(true);
  			  			}
  			  			else if (buttonTouchPad.isPressed())
  			  			{
  			  				buttonTouchPad.setPressed(false);
  			  				
  			  				buttonResolution.setPressed(true);
  			  			}
  			  			else
  			  			{
  			  				buttonResolution.setPressed(true);
  			  			}
  					}
  					
  					return true;
  				}
  					
  				case KeyEvent.KEYCODE_DPAD_LEFT:
  				{
  					// Left: back goes to reset, difficulty to back, pad-settings to pad, reset to
  					// difficulty, and resolution, touch and pad to back. With no selection, reset
  					// is chosen.
  					if (!ACTION_UP)
  					{
  					}
  					else
  					{
  						if (buttonBack.isPressed())
  			  			{
  							buttonBack.setPressed(false);
  							
  							buttonReset.setPressed(true);
  			  			}
  			  			else if (buttonDifficulty.isPressed())
  			  			{
  			  				buttonDifficulty.setPressed(false);
  			  				
  			  				buttonBack.setPressed(true);
  			  			}
  			  			else if (deviceScreen.isLarge() && buttonPad.isPressed())
  			  			{
  			  				buttonPad.setPressed(false);
  			  				
  			  				buttonBack.setPressed(true);
  			  			}
  						else if (deviceScreen.isLarge() && buttonPadParam.isPressed())
  			  			{
  			  				buttonPadParam.setPressed(false);
  			  				
  			  				buttonPad.setPressed(true);
  			  			}
  			  			else if (buttonReset.isPressed())
  			  			{
  			  				buttonReset.setPressed(false);
  			  				
  			  				buttonDifficulty.setPressed(true);
  			  			}
  			  			else if (buttonResolution.isPressed())
  			  			{
  			  				buttonResolution.setPressed(false);
  			  				
  			  				buttonBack.setPressed(true);
  			  			}
  			  			else if (buttonTouchPad.isPressed())
  			  			{
  			  				buttonTouchPad.setPressed(false);
  			  				
  			  				buttonBack.setPressed(true);
  			  			}
  			  			else
  			  			{
  			  				buttonReset.setPressed(true);
  			  			}
  					}
  					
  					return true;
  				}
  					
  				case KeyEvent.KEYCODE_DPAD_RIGHT:
  				{
  					// Right mostly reverses left: back goes to difficulty, difficulty to reset,
  					// pad to pad-settings, pad-settings to reset, reset to back, and resolution
  					// and touch to reset. With no selection, back is chosen.
  					if (!ACTION_UP)
  					{
  					}
  					else
  					{
  						if (buttonBack.isPressed())
  			  			{
  							buttonBack.setPressed(false);
  							
  							buttonDifficulty.setPressed(true);
  			  			}
  			  			else if (buttonDifficulty.isPressed())
  			  			{
  			  				buttonDifficulty.setPressed(false);
  			  				
  			  				buttonReset.setPressed(true);
  			  			}
  			  			else if (deviceScreen.isLarge() && buttonPad.isPressed())
  			  			{
  			  				buttonPad.setPressed(false);
  			  				
  			  				buttonPadParam.setPressed(true);
  			  			}
  			  			else if (deviceScreen.isLarge() && buttonPadParam.isPressed())
  			  			{
  			  				buttonPadParam.setPressed(false);
  			  				
  			  				buttonReset.setPressed(true);
  			  			}
  			  			else if (buttonReset.isPressed())
  			  			{
  			  				buttonReset.setPressed(false);
  			  				
  			  				buttonBack.setPressed(true);
  			  			}
  			  			else if (buttonResolution.isPressed())
  			  			{
  			  				buttonResolution.setPressed(false);
  			  				
  			  				buttonReset.setPressed(true);
  			  			}
  			  			else if (buttonTouchPad.isPressed())
  			  			{
  			  				buttonTouchPad.setPressed(false);
  			  				
  			  				buttonReset.setPressed(true);
  			  			}
  			  			else
  			  			{
  			  				buttonBack.setPressed(true);
  			  			}
  					}
  					
  					return true;
  				}
  					
  				case KeyEvent.KEYCODE_DPAD_DOWN:
  				{
  					// Down: difficulty goes to resolution; pad, pad-settings and touch go to
  					// difficulty; back, reset, resolution and no selection go to the touch-or-pad
  					// button.
  					if (!ACTION_UP)
  					{
  					}
  					else
  					{
  						if (buttonBack.isPressed())
  			  			{
  							buttonBack.setPressed(false);
  							
  							if (!deviceScreen.isLarge())
  							{
  								buttonTouchPad.setPressed(true);
  							}
  							else if(buttonTouchPad.getVisibility() == View.VISIBLE)
  				  			{
  								buttonTouchPad.setPressed(true);
  				  			}
  							else 
  							{
  								buttonPad.setPressed(true);
  							}
  			  			}
  			  			else if (buttonDifficulty.isPressed())
  			  			{
  			  				buttonDifficulty.setPressed(false);
  			  				
  			  				buttonResolution.setPressed(true);
  			  			}
  			  			else if (deviceScreen.isLarge() && buttonPad.isPressed())
  			  			{
  			  				buttonPad.setPressed(false);
  			  				
  			  				buttonDifficulty.setPressed(true);
  			  			}
  						else if (deviceScreen.isLarge() && buttonPadParam.isPressed())
  			  			{
  			  				buttonPadParam.setPressed(false);
  			  				
  			  				buttonDifficulty.setPressed(true);
  			  			}
  			  			else if (buttonReset.isPressed())
  			  			{
  			  				buttonReset.setPressed(false);
  			  				
  			  				if (!deviceScreen.isLarge())
  							{
  								buttonTouchPad.setPressed(true);
  							}
  							else if(buttonTouchPad.getVisibility() == View.VISIBLE)
  				  			{
  								buttonTouchPad.setPressed(true);
  				  			}
  							else 
  							{
  								buttonPad.setPressed(true);
  							}
  			  			}
  			  			else if (buttonResolution.isPressed())
  			  			{
  			  				buttonResolution.setPressed(false);
  			  				
  			  				if (!deviceScreen.isLarge())
  								{
  									buttonTouchPad.setPressed(true);
  								}
  			  				else if(buttonTouchPad.getVisibility() == View.VISIBLE)
  				  			{
  								buttonTouchPad.setPressed(true);
  				  			}
  								else 
  								{
  									buttonPad.setPressed(true);
  								}
  			  			}
  			  			else if (buttonTouchPad.isPressed())
  			  			{
  			  				buttonTouchPad.setPressed(false);
  			  				
  			  				buttonDifficulty.setPressed(true);
  			  			}
  			  			else
  			  			{
  			  				if (!deviceScreen.isLarge())
  							{
  								buttonTouchPad.setPressed(true);
  							}
  							else if(buttonTouchPad.getVisibility() == View.VISIBLE)
  				  			{
  								buttonTouchPad.setPressed(true);
  				  			}
  							else 
  							{
  								buttonPad.setPressed(true);
  							}
  			  			}
  					}
  					
  					return true;
  				}
  			}
  			// Keys not listed above are not handled, so onKeyDown and onKeyUp return false and the
  			// system processes them.
  			return false;
  		}
}
