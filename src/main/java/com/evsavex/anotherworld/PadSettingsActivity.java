/*
 * Full-screen settings screen that lets the user drag two on-screen pad images to new positions.
 * Each pad is placed through its right and bottom layout margins, while the application stores a
 * position that equals the largest margin minus the current one; onCreate converts stored values
 * to margins and onPause converts them back. onTouch moves the touched pad by half the finger's
 * offset from the touch-down point, clamps it to the screen, then pushes it clear of the other pad
 * along the axis where they are farther apart. Menu music taken from the application restarts only
 * when the activity is both resumed and focused.
 */
package com.evsavex.anotherworld;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.buongiorno.wrapper.SuperStartActivity;
import com.evsavex.android.DeviceScreen;

public class PadSettingsActivity extends SuperStartActivity implements View.OnClickListener, View.OnTouchListener {
	
	private ImageView imageViewMainBackground;
	private ImageButton buttonPad1;
	private ImageButton buttonPad2;
	private ImageButton buttonBack;
	
	private AnotherWorldApplication app = null;
	
	private DeviceScreen deviceScreen;
	
	/**
	 * Full pad image; padCrop is reused for each pad's cropped and scaled copy.
	 */
	private Bitmap pad;
	private Bitmap padCrop;
	
	/**
	 * Music restarts only when both are true: whichever of onResume and onWindowFocusChanged comes
	 * second starts it.
	 */
	private boolean bFocus = false;
	private boolean bRunning = false;
	
	/**
	 * Obtained from the application, not created here, so this activity starts and pauses it but
	 * never releases it.
	 */
	private MediaPlayer mediaPlayerMMMusic;
	
	/**
	 * Created and released by this activity; played when the back button is clicked.
	 */
	private MediaPlayer mediaplayerPSBack;

	// ---------------------------------------------------------------------
	// Pad1 Settings
	// ---------------------------------------------------------------------
	private boolean bpad1 = false;
	/**
	 * Edited in place while dragging and applied with setLayoutParams; the other pad's branches
	 * also read it to detect overlap.
	 */
	private ViewGroup.MarginLayoutParams vlp_pad1;
	
	/**
	 * Largest margins that keep pad1 fully on screen: for a 1280 px wide screen and a 200 px pad,
	 * the right margin may range from 0 to 1080.
	 */
	private int marginRightMaxPad1;
	private int marginBottomMaxPad1;

	/**
	 * Latest touch coordinates during a drag, relative to the pad view.
	 */
	private int pad1_x;
	private int pad1_y;
	/**
	 * Base sizes match the crops taken from the pad image below.
	 */
	private int pad1Size = DeviceScreen.PAD1_SIZE;
	
	// ---------------------------------------------------------------------
	// Pad2 Settings
	// ---------------------------------------------------------------------
	private boolean bpad2 = false;
	private ViewGroup.MarginLayoutParams vlp_pad2;
	
	private int marginRightMaxPad2;
	private int marginBottomMaxPad2;

	private int pad2_x;
	private int pad2_y;
	private int pad2Size = DeviceScreen.PAD2_SIZE;
	
	/**
	 * Touch-down point within the pad being dragged; each move measures its offset from here, for
	 * pad1 and pad2 alike.
	 */
	private int x2;
	private int y2;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        final WindowManager.LayoutParams attrs = super.getWindow().getAttributes();
        
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        super.getWindow().setAttributes(attrs);
        app = (AnotherWorldApplication) this.getApplication();
		
		deviceScreen = DeviceScreen.getInstance(this);
		
		// Both sizes scale with the screen width ratio, and the margin limits below use the scaled
		// sizes, so clamping matches what is drawn.
		pad1Size = (int)(pad1Size * deviceScreen.getRelativeScreenWidthRatio());
		pad2Size = (int)(pad2Size * deviceScreen.getRelativeScreenWidthRatio());
		
		marginRightMaxPad1 = deviceScreen.getScreenWidth() - pad1Size;
		marginBottomMaxPad1 = deviceScreen.getScreenHeight() - pad1Size;
		
		marginRightMaxPad2 = deviceScreen.getScreenWidth() - pad2Size;
		marginBottomMaxPad2 = deviceScreen.getScreenHeight() - pad2Size;
		
		// ===============================================================================================
		mediaPlayerMMMusic = app.getMediaPlayerMMMusic();
        if (mediaPlayerMMMusic != null)
			mediaPlayerMMMusic.start();
		
		// ===============================================================================================
		mediaplayerPSBack = MediaPlayer.create(this, R.raw.menu_option_back);     
				 
			
		setContentView(R.layout.padsetting);
		imageViewMainBackground = (ImageView) findViewById(R.id.imageview_background_padsetting);
		imageViewMainBackground.setMinimumWidth(deviceScreen.getOptimalWidth());
		imageViewMainBackground.setMaxWidth(deviceScreen.getOptimalWidth());
		imageViewMainBackground.setMinimumHeight(deviceScreen.getOptimalHeight());
		imageViewMainBackground.setMaxHeight(deviceScreen.getOptimalHeight());
		app.setPersonalBackground(imageViewMainBackground, "co_ps_android");
		
		
        //------------------------------------------------------------------------------------------------------
		// Pad1
		//------------------------------------------------------------------------------------------------------
		buttonPad1 = (ImageButton) findViewById(R.id.button_pad1_padsetting);
		buttonPad1.setOnTouchListener(this);
		vlp_pad1 = (ViewGroup.MarginLayoutParams) buttonPad1.getLayoutParams();
		
		// Stored position becomes a margin: with a limit of 1080 and a stored x of 100, the right
		// margin is 980.
		vlp_pad1.rightMargin = marginRightMaxPad1 - app.getPad1_x();
		vlp_pad1.bottomMargin = marginBottomMaxPad1 - app.getPad1_y();
		
		//------------------------------------------------------------------------------------------------------
		// Pad2
		//------------------------------------------------------------------------------------------------------
		buttonPad2 = (ImageButton) findViewById(R.id.button_pad2_padsetting);
		buttonPad2.setOnTouchListener(this);
		vlp_pad2 = (ViewGroup.MarginLayoutParams) buttonPad2.getLayoutParams();
		
		
		vlp_pad2.rightMargin = marginRightMaxPad2 - app.getPad2_x();
		vlp_pad2.bottomMargin = marginBottomMaxPad2 - app.getPad2_y();
		
		//------------------------------------------------------------------------------------------------------
		
		
		pad = BitmapFactory.decodeResource(this.getResources(), R.drawable.pad_512x512);
		// Each pad is cropped at its unscaled base size from a fixed spot in the source image,
		// then scaled to the screen-adjusted size.
		padCrop = Bitmap.createBitmap(pad, 0, 0, DeviceScreen.PAD1_SIZE, DeviceScreen.PAD1_SIZE);
		padCrop = Bitmap.createScaledBitmap(padCrop, pad1Size, pad1Size, true);
		buttonPad1.setImageBitmap(padCrop);
		
		padCrop = Bitmap.createBitmap(pad, 8, 429, DeviceScreen.PAD2_SIZE, DeviceScreen.PAD2_SIZE);
		padCrop = Bitmap.createScaledBitmap(padCrop, pad2Size, pad2Size, true);
		buttonPad2.setImageBitmap(padCrop);
		
		buttonBack = (ImageButton)this.findViewById(R.id.button_back_padsetting);
		buttonBack.setOnClickListener(this);
		buttonBack.setFocusable(false);
		// Kept above the pads so it stays clickable when a pad is dragged near it.
		buttonBack.bringToFront();
		deviceScreen.setSize(buttonBack, 125, 38);
		
		app.SetToImmersiveMode(this);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		app.SetToImmersiveMode(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		
		// Starts the music here only if focus already arrived; otherwise onWindowFocusChanged
		// starts it once focus comes.
		if (mediaPlayerMMMusic != null) {
			if (bFocus)
				mediaPlayerMMMusic.start();
			bRunning = true;
		}
		
		app.SetToImmersiveMode(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		bFocus = hasFocus;
		// restart the menu music when focus comes back after the activity has resumed
		if ( (mediaPlayerMMMusic != null) && (hasFocus == true) && (bRunning == true) ) {
			mediaPlayerMMMusic.start();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		if (mediaPlayerMMMusic != null)
			mediaPlayerMMMusic.pause();
		// Cleared so a later focus gain does not restart music while paused.
		bRunning = false;
		
		// Margins converted back with the reverse of the formula used in onCreate, so reopening
		// the screen shows the pads where they were left.
		app.setPad1(marginRightMaxPad1 - vlp_pad1.rightMargin, marginBottomMaxPad1 - vlp_pad1.bottomMargin);
		app.setPad2(marginRightMaxPad2 - vlp_pad2.rightMargin, marginBottomMaxPad2 - vlp_pad2.bottomMargin);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    
	    // Only the player created here is released; the menu music stays with the application.
	    if (mediaplayerPSBack != null)
			mediaplayerPSBack.release();
	}

	@Override
	// Track when the back button is pressed.
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		// Volume keys return false so the system still changes volume; Back finishes the activity;
		// every other key is consumed by returning true.
		switch (keyCode)
        {
        	case KeyEvent.KEYCODE_VOLUME_DOWN:
        	case KeyEvent.KEYCODE_VOLUME_UP:
        		return false;
        	case KeyEvent.KEYCODE_BACK:
        		finish();
        }
		
		
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Matches onKeyDown: only volume keys are passed on.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			return false;
		}
		return true;
	}
	
	@Override
    public void onClick(View view)
    {
        if (view == buttonBack)
        {
        	if (mediaplayerPSBack != null)
        		mediaplayerPSBack.start();
        	// The back sound is started just before finishing; finish does not stop it here.
        	finish();
        }
    }
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch(event.getAction()) 
		{
		// Ends any drag, saves the pad settings through the application, and shows the back button
		// again.
		case MotionEvent.ACTION_UP:
			bpad1 = false;
			bpad2 = false;
			
			app.savePadSettings();
			buttonBack.setVisibility(View.VISIBLE);
			buttonBack.bringToFront();
			break; // fin du mouvement
		case MotionEvent.ACTION_DOWN:

			// Only the pad touched starts a drag; the back button is hidden while it moves.
			if(view == buttonPad1)
			{
				x2 =(int) event.getX();
				y2 = (int) event.getY();
				bpad1 = true;
				buttonBack.setVisibility(View.GONE);
			}
			
			else if(view == buttonPad2)
			{
				x2 =(int) event.getX();
				y2 = (int) event.getY();
				bpad2 = true;
				buttonBack.setVisibility(View.GONE);
			}

			break;
			
		// Only one of bpad1 and bpad2 is handled per event, pad1 first.
		case MotionEvent.ACTION_MOVE: // mouvement
			if(bpad1)
			{
				pad1_x = (int) event.getX();
				pad1_y = (int) event.getY();
				
				
				// Margins count from the right and bottom, so moving the finger right or down
				// shrinks them; only half the offset is applied, for example a 40 px move changes
				// the margin by 20.
				vlp_pad1.rightMargin -= (pad1_x - x2) / 2;
				vlp_pad1.bottomMargin -= (pad1_y - y2) / 2;
				
				
				// First clamp keeps pad1 within its margin limits before the overlap checks
				// compare it with pad2.
				if(vlp_pad1.rightMargin < 0)
					vlp_pad1.rightMargin = 0;
				else if(vlp_pad1.rightMargin > marginRightMaxPad1)
					vlp_pad1.rightMargin = marginRightMaxPad1;
				if(vlp_pad1.bottomMargin < 0)
					vlp_pad1.bottomMargin = 0;
				else if(vlp_pad1.bottomMargin > marginBottomMaxPad1)
					vlp_pad1.bottomMargin = marginBottomMaxPad1;
				
				
				//pad1 higher than pad2
				if(vlp_pad1.bottomMargin > vlp_pad2.bottomMargin)
				{
					//pad1 more left than pad2 : pad1 on the top left of pad2
					if(vlp_pad1.rightMargin > vlp_pad2.rightMargin)
					{
						//pad1 too close from pad2 : diagonal
						if((vlp_pad1.bottomMargin - vlp_pad2.bottomMargin < pad2Size) && (vlp_pad1.rightMargin - vlp_pad2.rightMargin < pad2Size))
						{
							// più alto che largo
							if( (vlp_pad1.bottomMargin - vlp_pad2.bottomMargin) > 
								(vlp_pad1.rightMargin - vlp_pad2.rightMargin))
							{
								// Vertical gap larger than horizontal: pad1 sits directly above
								// pad2 and its right margin takes the half-offset once more. With
								// pad2Size 150, a vertical gap of 100 and a horizontal gap of 40,
								// the bottom margin becomes pad2's plus 150.
								vlp_pad1.bottomMargin = vlp_pad2.bottomMargin + pad2Size;
								vlp_pad1.rightMargin -= (pad1_x - x2) / 2;
							}
							// più largo che alto
							else
							{
								// Horizontal gap larger: pad1 is placed just left of pad2 and the
								// vertical move is applied again.
								vlp_pad1.bottomMargin -= (pad1_y - y2) / 2;
								vlp_pad1.rightMargin = vlp_pad2.rightMargin + pad2Size;
							}
						}
					}
					//pad1 more right than pad2 : pad1 on the top right of pad2
					else
					{
						//pad1 too close from pad2 : diagonal
						if((vlp_pad1.bottomMargin - vlp_pad2.bottomMargin < pad2Size) && (vlp_pad2.rightMargin - vlp_pad1.rightMargin < pad1Size))
						{
							// più alto che stretto
							if( (vlp_pad1.bottomMargin - vlp_pad2.bottomMargin) > 
								(vlp_pad2.rightMargin - vlp_pad1.rightMargin))
							{
								// Pad1 above and to the right of pad2: it is stacked above pad2.
								vlp_pad1.rightMargin -= (pad1_x - x2) / 2;
								vlp_pad1.bottomMargin = vlp_pad2.bottomMargin + pad2Size;
							}
							// più stretto che alto
							else
							{
								// Otherwise pad1 is placed just right of pad2, its right margin
								// one pad1 width less than pad2's.
								vlp_pad1.rightMargin = vlp_pad2.rightMargin - pad1Size;
								vlp_pad1.bottomMargin -= (pad1_y - y2) / 2;
							}
						}
					}
				}
				// pad1 lower than pad2
				else
				{
					//pad1 more left than pad2 : pad1 on the bottom left of pad2
					if(vlp_pad1.rightMargin > vlp_pad2.rightMargin)
					{
						if((vlp_pad2.bottomMargin - vlp_pad1.bottomMargin < pad1Size) && (vlp_pad1.rightMargin - vlp_pad2.rightMargin < pad2Size))
						{
							// più alto che stretto
							if( (vlp_pad2.bottomMargin - vlp_pad1.bottomMargin) > 
								(vlp_pad1.rightMargin - vlp_pad2.rightMargin))
							{
								// Pad1 below and left of pad2 with the vertical gap larger: pad1
								// goes directly below pad2.
								vlp_pad1.rightMargin -= (pad1_x - x2) / 2;
								vlp_pad1.bottomMargin = vlp_pad2.bottomMargin - pad1Size;
							}
							// più stretto che alto
							else
							{
								// Horizontal gap larger: pad1 goes just left of pad2.
								vlp_pad1.rightMargin = vlp_pad2.rightMargin + pad2Size;
								vlp_pad1.bottomMargin -= (pad1_y - y2) / 2;
							}
						}
					}
					//pad1 more right than pad2 : pad1 on the bottom right of pad2
					else
					{
						//pad1 too close from pad2
						if((vlp_pad2.bottomMargin - vlp_pad1.bottomMargin < pad1Size) && (vlp_pad2.rightMargin - vlp_pad1.rightMargin < pad1Size))
						{
							// più alto che stretto
							if( (vlp_pad2.bottomMargin - vlp_pad1.bottomMargin) > 
								(vlp_pad2.rightMargin - vlp_pad1.rightMargin))
							{
								// Pad1 below and right of pad2: stacked directly below pad2.
								vlp_pad1.rightMargin -= (pad1_x - x2) / 2;
								vlp_pad1.bottomMargin = vlp_pad2.bottomMargin - pad1Size;
							}
							// più stretto che alto
							else
							{
								// Placed just right of pad2 instead.
								vlp_pad1.rightMargin = vlp_pad2.rightMargin - pad1Size;
								vlp_pad1.bottomMargin -= (pad1_y - y2) / 2;
							}
						}
					}
				}
				
				//if when change pad direction it sticks to pad2 : we change x and y
				if(vlp_pad1.rightMargin < 0)
				{
					// If the overlap push sent pad1 past an edge, it is put on the opposite side
					// of pad2 along that axis.
					vlp_pad1.rightMargin = vlp_pad2.rightMargin + pad2Size;
				}
				else if(vlp_pad1.rightMargin > marginRightMaxPad1)
				{
					vlp_pad1.rightMargin = vlp_pad2.rightMargin - pad1Size;
				}
				if(vlp_pad1.bottomMargin < 0)
				{
					vlp_pad1.bottomMargin = vlp_pad2.bottomMargin + pad2Size;
				}
				else if(vlp_pad1.bottomMargin > marginBottomMaxPad1)
				{
					vlp_pad1.bottomMargin = vlp_pad2.bottomMargin - pad1Size;
				}				
				
				// Applying the edited margins makes the layout move the pad.
				buttonPad1.setLayoutParams(vlp_pad1);
			}// end if bPad1
			else if(bpad2)
			{
				pad2_x = (int) event.getX();
				pad2_y = (int) event.getY();
				
				
				// Same half-offset move as pad1, using the same touch-down point.
				vlp_pad2.rightMargin -= (pad2_x - x2) / 2;
				vlp_pad2.bottomMargin -= (pad2_y - y2) / 2;
				
				
				// Same bounds as pad1's clamp, with independent checks per edge.
				if(vlp_pad2.rightMargin < 0)
					vlp_pad2.rightMargin = 0;
				if(vlp_pad2.rightMargin > marginRightMaxPad2)
					vlp_pad2.rightMargin = marginRightMaxPad2;
				if(vlp_pad2.bottomMargin < 0)
					vlp_pad2.bottomMargin = 0;
				if(vlp_pad2.bottomMargin > marginBottomMaxPad2)
					vlp_pad2.bottomMargin = marginBottomMaxPad2;
				
				
				//pad1 higher than pad2
				if(vlp_pad1.bottomMargin > vlp_pad2.bottomMargin)
				{
					//pad1 more left than pad2
					if(vlp_pad1.rightMargin > vlp_pad2.rightMargin)
					{
						//pad2 too close to pad1 : diagonal
						if((vlp_pad1.bottomMargin - vlp_pad2.bottomMargin < pad2Size) && (vlp_pad1.rightMargin - vlp_pad2.rightMargin < pad2Size))
						{
							if( (vlp_pad1.bottomMargin - vlp_pad2.bottomMargin) > 
								(vlp_pad1.rightMargin - vlp_pad2.rightMargin))
							{
								// Pad2 is pushed the opposite way to pad1 in each case: here it
								// goes directly below pad1.
								vlp_pad2.bottomMargin = vlp_pad1.bottomMargin - pad2Size;
								vlp_pad2.rightMargin -= (pad2_x - x2) / 2;
							}
							else
							{
								vlp_pad2.bottomMargin -= (pad2_y - y2) / 2;
								// Horizontal gap larger: pad2 is placed just right of pad1.
								vlp_pad2.rightMargin = vlp_pad1.rightMargin - pad2Size;
							}
						}
					}
					// pad1 more right than pad2
					else
					{
						//pad2 too close from pad1 : diagonal
						if((vlp_pad1.bottomMargin - vlp_pad2.bottomMargin < pad2Size) && (vlp_pad2.rightMargin - vlp_pad1.rightMargin < pad1Size))
						{
							if( (vlp_pad1.bottomMargin - vlp_pad2.bottomMargin) > 
								(vlp_pad2.rightMargin - vlp_pad1.rightMargin))
							{
								// Pad1 above and to the right: pad2 goes directly below pad1.
								vlp_pad2.rightMargin -= (pad2_x - x2) / 2;
								vlp_pad2.bottomMargin = vlp_pad1.bottomMargin - pad2Size;
							}
							else
							{
								// Otherwise pad2 is placed just left of pad1.
								vlp_pad2.rightMargin = vlp_pad1.rightMargin + pad1Size;
								vlp_pad2.bottomMargin -= (pad2_y - y2) / 2;
							}
						}
					}
				}
				//pad1 lower than pad2
				else
				{
					//pad1 on the left of pad2
					if(vlp_pad1.rightMargin > vlp_pad2.rightMargin)
					{
						if((vlp_pad2.bottomMargin - vlp_pad1.bottomMargin < pad1Size) && (vlp_pad1.rightMargin - vlp_pad2.rightMargin < pad2Size))
						{
							if( (vlp_pad2.bottomMargin - vlp_pad1.bottomMargin) > 
								(vlp_pad1.rightMargin - vlp_pad2.rightMargin))
							{
								vlp_pad2.rightMargin -= (pad2_x - x2) / 2;
								// Pad1 below and to the left: pad2 goes directly above pad1.
								vlp_pad2.bottomMargin = vlp_pad1.bottomMargin + pad1Size;
							}
							else
							{
								// Otherwise pad2 is placed just right of pad1.
								vlp_pad2.rightMargin = vlp_pad1.rightMargin - pad2Size;
								vlp_pad2.bottomMargin -= (pad2_y - y2) / 2;
							}
						}
					}
					//pad1 on the right of pad2
					else
					{
						//pad1 too close from pad2
						if((vlp_pad2.bottomMargin - vlp_pad1.bottomMargin < pad1Size) && (vlp_pad2.rightMargin - vlp_pad1.rightMargin < pad1Size))
						{
							if( (vlp_pad2.bottomMargin - vlp_pad1.bottomMargin) > 
								(vlp_pad2.rightMargin - vlp_pad1.rightMargin))
							{
								vlp_pad2.rightMargin -= (pad2_x - x2) / 2;
								// Pad1 below and to the right: pad2 goes directly above pad1.
								vlp_pad2.bottomMargin = vlp_pad1.bottomMargin + pad1Size;
							}
							else
							{
								// Otherwise pad2 is placed just left of pad1.
								vlp_pad2.rightMargin = vlp_pad1.rightMargin + pad1Size;
								vlp_pad2.bottomMargin -= (pad2_y - y2) / 2;
							}
						}
					}
				}
				
				//if pad2 was pushed off screen, move it to the other side of pad1
				if(vlp_pad2.rightMargin < 0)
				{
					// If the push sent pad2 past an edge, it is moved to the other side of pad1
					// along that axis.
					vlp_pad2.rightMargin = vlp_pad1.rightMargin + pad1Size;
				}
				if(vlp_pad2.rightMargin > marginRightMaxPad2)
				{
					vlp_pad2.rightMargin = vlp_pad1.rightMargin - pad2Size;
				}
				if(vlp_pad2.bottomMargin < 0)
				{
					vlp_pad2.bottomMargin = vlp_pad1.bottomMargin + pad1Size;
				}
				if(vlp_pad2.bottomMargin > marginBottomMaxPad2)
				{
					vlp_pad2.bottomMargin = vlp_pad1.bottomMargin - pad2Size;
				}
				
				
				buttonPad2.setLayoutParams(vlp_pad2);
			}
		}// end switch
		
		// Returning false also passes every event on to the button's own touch handling.
		return false;
	}
}
