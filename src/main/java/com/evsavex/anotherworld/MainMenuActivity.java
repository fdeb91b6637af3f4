/*
 * Runs the game's main menu: onCreate builds a full-screen, screen-on window, binds the image
 * buttons to one shared click handler, sizes their margins by the screen resolution and prepares a
 * looping menu track read from the app's external files directory. The music starts only once the
 * activity is both resumed (bRunning) and focused (bFocus), whichever of onResume and
 * onWindowFocusChanged comes last; onPause and onDestroy pause it and release the players. Touch
 * clicks and gamepad or D-pad keys both reach onClick, the keys through controlsPad, which uses
 * the buttons' pressed state as a cursor. Every lifecycle step is also forwarded to the
 * SocialManager singleton.
 */
package com.evsavex.anotherworld;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.buongiorno.wrapper.SuperStartActivity;
import com.buongiorno.wrapper.util.Utils;
import com.evsavex.android.DeviceScreen;

/**
 * Implements OnClickListener so every button shares onClick, which dispatches by comparing the
 * clicked view against each field by identity.
 */
public class MainMenuActivity extends SuperStartActivity implements OnClickListener{

	private LinearLayout linearLayoutMainBackground;

	private ImageButton buttonSettings;
	private ImageButton buttonCredit;
	private ImageButton buttonPlay;
	private ImageButton buttonHelp;
	private ImageButton buttonMoreGames;
	private ImageButton buttonAchievementMoreGames;
	private ImageButton buttonEvsavexMoreGames;
	private TextView versionText;
	/**
	 * Shows whether the more-games sub-menu (the achievement button, the second more-games button
	 * and imageViewMore) is open; it starts false, so the first More click opens it.
	 */
	private boolean bMorevisible;
	private ImageView imageViewMore;

	/**
	 * Short beep played at the start of each button action in onClick.
	 */
	private MediaPlayer mediaPlayerMMButtons;
	private MediaPlayer mediaPlayerMMMusic;
	private AnotherWorldApplication app = null;
	/**
	 * bFocus and bRunning together decide when music may start; each of onResume and
	 * onWindowFocusChanged starts it only when the other condition already holds.
	 */
	private boolean bFocus = false;
	private boolean bRunning = false;

	// Referencia a la instancia del objeto DeviceScreen
	private DeviceScreen deviceScreen;

	// Swallows the search key in dialogs
	private DialogInterface.OnKeyListener dlgOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returns true only for the search key, which marks it consumed; any other key returns
			// false and goes to the dialog's default handling.
			return event.getKeyCode() == KeyEvent.KEYCODE_SEARCH;
		}
	};

	/* Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView on the next lines, because Android rejects window feature
		// requests after content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams wl = super.getWindow().getAttributes();
		// Flags are OR'd in so existing window flags survive; fullscreen hides the status bar and
		// keep-screen-on stops the display from sleeping on the menu.
		wl.flags |= LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON;
		super.getWindow().setAttributes(wl);

		setContentView(R.layout.main_menu);
		
		app = (AnotherWorldApplication)getApplication();
		app.setMainActivity(this);
		
		// Comprobamos la resolucion de la pantalla
		deviceScreen = DeviceScreen.getInstance(this);
		
		linearLayoutMainBackground = (LinearLayout)findViewById(R.id.background_main);
		app.setPersonalBackground(linearLayoutMainBackground, "co_mm_bg_android");

		buttonSettings = (ImageButton) findViewById(R.id.button_settings_main);
		buttonSettings.setOnClickListener(this);
		// Buttons are made non-focusable so framework focus never moves between them; keyboard
		// selection is driven only by setPressed in controlsPad.
		buttonSettings.setFocusable(false);
		// Clears the default button background so only the image set by setPersonalSrc is drawn.
		buttonSettings.setBackgroundDrawable(null);
		app.setPersonalSrc(buttonSettings, "en_mm_selector_settings");
		
		buttonCredit = (ImageButton) findViewById(R.id.button_credits_main);
		buttonCredit.setOnClickListener(this);
		buttonCredit.setFocusable(false);
		buttonCredit.setBackgroundDrawable(null);
		app.setPersonalSrc(buttonCredit, "co_mm_selector_credits");

		//Set Version Text
		try {
			PackageInfo info = null;
			PackageManager manager = getPackageManager();
			info = manager.getPackageInfo(getPackageName(), 0);
			Utils.filterPackageInfo(info);
			String version = info.versionName;

			// Text
			versionText = (TextView) findViewById(R.id.version);
			versionText.setText(version);
		} catch (NameNotFoundException e){
			// If the package lookup fails, the version TextView keeps its text from the layout.
			e.printStackTrace();
		}

		buttonPlay = (ImageButton) findViewById(R.id.button_play_main);
		buttonPlay.setOnClickListener(this);
		buttonPlay.setFocusable(false);
		buttonPlay.setBackgroundDrawable(null);
		app.setPersonalSrc(buttonPlay, "en_mm_selector_play");

		buttonHelp = (ImageButton) findViewById(R.id.button_help_main);
		buttonHelp.setOnClickListener(this);
		buttonHelp.setFocusable(false);
		buttonHelp.setBackgroundDrawable(null);
		app.setPersonalSrc(buttonHelp, "en_mm_selector_help");
		// Help is disabled and GONE; controlsPad checks its visibility so Up from Play and Down
		// from Settings skip it.
		buttonHelp.setEnabled(false);
		buttonHelp.setVisibility(View.GONE);

		buttonMoreGames = (ImageButton) findViewById(R.id.button_more_main);
		buttonMoreGames.setOnClickListener(this);
		buttonMoreGames.setFocusable(false);
		buttonMoreGames.setBackgroundDrawable(null);
		app.setPersonalSrc(buttonMoreGames, "co_mm_selector_more");
		
		buttonAchievementMoreGames = (ImageButton) findViewById(R.id.button_achievement_more_main);
		buttonAchievementMoreGames.setOnClickListener(this);
		buttonAchievementMoreGames.setFocusable(false);

		buttonEvsavexMoreGames = (ImageButton) findViewById(R.id.button_evsavex_more_main);
		buttonEvsavexMoreGames.setOnClickListener(this);
		buttonEvsavexMoreGames.setFocusable(false);

		// true = Activado el más apps
		// false = Desactivado el más apps
		if (!app.getProperty("thirdparty.enable").equalsIgnoreCase("true")) {
			buttonMoreGames.setEnabled(false);
			buttonMoreGames.setVisibility(View.GONE);
			buttonAchievementMoreGames.setEnabled(false);
			buttonAchievementMoreGames.setVisibility(View.GONE);
			buttonEvsavexMoreGames.setEnabled(false);
			buttonEvsavexMoreGames.setVisibility(View.GONE);
		} else {
			SocialManager socialManager = SocialManager.getInstance(this);
			if (socialManager.isSignedOut()) {
			    socialManager.connect();
			}
		} 
		
		imageViewMore = (ImageView) findViewById(R.id.imageView_more_main);
		
		// Margins are in raw pixels and the params objects are changed in place; because this runs
		// in onCreate before the first layout pass, the values take effect when the views are
		// first laid out.
		MarginLayoutParams mLF = (MarginLayoutParams)buttonMoreGames.getLayoutParams();
		mLF.bottomMargin = 36;
		mLF.rightMargin = 36;
		
		MarginLayoutParams mLF2 = (MarginLayoutParams)buttonCredit.getLayoutParams();
		mLF2.bottomMargin = 36;
		mLF2.rightMargin = 36;
		
		MarginLayoutParams mLF3 = (MarginLayoutParams)buttonSettings.getLayoutParams();
		mLF3.topMargin = 9;
		
		MarginLayoutParams mLF4 = (MarginLayoutParams)buttonHelp.getLayoutParams();
		mLF4.topMargin = 9;
		
		// Ajustando los botones de integración a las diferentes resoluciones 
		// que no se tratan por código.
		switch (deviceScreen.getResolution()) {
		case 480:
			// mLF is reused here; the buttonMoreGames params it held were already changed in
			// place, so reassigning it loses nothing.
			mLF = (MarginLayoutParams)imageViewMore.getLayoutParams();
			mLF.rightMargin = 18;
			mLF.bottomMargin = 18;
			
			mLF = (MarginLayoutParams)buttonAchievementMoreGames.getLayoutParams();
			mLF.leftMargin = 0;
			mLF.topMargin = 27;
			
			mLF = (MarginLayoutParams)buttonEvsavexMoreGames.getLayoutParams();
			mLF.topMargin = 50;
			
			break;
		case 800:
			mLF = (MarginLayoutParams)imageViewMore.getLayoutParams();
			mLF.rightMargin = 45;
			mLF.bottomMargin = 45;
			
			mLF = (MarginLayoutParams)buttonAchievementMoreGames.getLayoutParams();
			mLF.leftMargin = 0;
			mLF.topMargin = 18;
			
			mLF = (MarginLayoutParams)buttonEvsavexMoreGames.getLayoutParams();
			mLF.topMargin = 36;
			
			break;
		case 1024:
			mLF = (MarginLayoutParams)imageViewMore.getLayoutParams();
			mLF.rightMargin = 63;
			mLF.bottomMargin = 90;
			
			mLF = (MarginLayoutParams)buttonAchievementMoreGames.getLayoutParams();
			mLF.leftMargin = 0;
			mLF.topMargin = 18;
			
			mLF = (MarginLayoutParams)buttonEvsavexMoreGames.getLayoutParams();
			mLF.topMargin = 36;
			
			
			break;
		default:
			mLF = (MarginLayoutParams)imageViewMore.getLayoutParams();
			mLF.rightMargin = 68;
			mLF.bottomMargin = 90;
			
			mLF = (MarginLayoutParams)buttonAchievementMoreGames.getLayoutParams();
			mLF.leftMargin = 0;
			mLF.topMargin = -43;
			
			mLF = (MarginLayoutParams)buttonEvsavexMoreGames.getLayoutParams();
			mLF.topMargin = 36;
			
			break;
		}
		

		//Comprobando las buenas márgenes.
		deviceScreen.setMargin(buttonEvsavexMoreGames);
		deviceScreen.setMargin(buttonAchievementMoreGames);
		deviceScreen.setMargin(imageViewMore);
		
		deviceScreen.setMargin(buttonHelp);
		deviceScreen.setMargin(buttonSettings);
		deviceScreen.setMargin(buttonPlay);
		deviceScreen.setMargin(buttonCredit);
		deviceScreen.setMargin(buttonMoreGames);

		//Configuramos para controlar la musica con los botones del sonido
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Para la musica
		mediaPlayerMMButtons = MediaPlayer.create(this, R.raw.menu_beep);

		// Music comes from OGG/menu.ogg in the app's external files directory and is prepared
		// synchronously; any failure, such as a missing file, is printed and leaves the field set
		// to an unprepared player, so every later start call is wrapped in try.
		this.mediaPlayerMMMusic = new MediaPlayer();
		try {
			String path = this.getExternalFilesDir(null).toString() + "/OGG/menu.ogg";
			this.mediaPlayerMMMusic.setDataSource(path);
			this.mediaPlayerMMMusic.setLooping(true);
			this.mediaPlayerMMMusic.prepare();
			// The application receives the player only after prepare succeeds.
			app.setMediaPlayerMMMusic(this.mediaPlayerMMMusic);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Immersive mode is applied again in onStart and onResume, since the system can drop it
		// while the activity is hidden.
		app.SetToImmersiveMode(this);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		SocialManager instance = SocialManager.getInstance(this);
		instance.onStart();
		app.SetToImmersiveMode(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		
		SocialManager instance = SocialManager.getInstance(this);
		instance.onResume();

		// Coming back from another screen, focus can arrive after onResume; bRunning is still set
		// here, so onWindowFocusChanged(true) starts the music later.
		if (null!=mediaPlayerMMMusic){
			if (bFocus) {
				try {
					mediaPlayerMMMusic.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bRunning = true;
		}
		System.gc();
		app.SetToImmersiveMode(this);
	}	

	@Override
	protected void onPause(){
		// The music is always paused, but released only when the activity is finishing, so a menu
		// that returns from Settings or Play keeps its prepared player and resumes where it
		// stopped.
		if (null!=mediaPlayerMMMusic){
			try {
				mediaPlayerMMMusic.pause();
				if (isFinishing()) {
					mediaPlayerMMMusic.stop();
					mediaPlayerMMMusic.release();
					mediaPlayerMMMusic = null;
					// The app's reference is cleared along with the field so neither can reach a
					// released player.
					app.setMediaPlayerMMMusic(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (null != mediaPlayerMMButtons) {
			if (isFinishing()) {
				try {
					mediaPlayerMMButtons.stop();
					mediaPlayerMMButtons.release();
					mediaPlayerMMButtons = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Cleared so that regaining focus while paused, for example after a dialog, does not
		// restart the music.
		bRunning = false;

		SocialManager instance = SocialManager.getInstance(this);
		instance.onPause();

		super.onPause();
	}
	
	@Override
	public void onStop(){
		SocialManager instance = SocialManager.getInstance(this);
		instance.onStop();
		super.onStop();
	}
	
	@Override
	public void onDestroy(){
		// This repeats the onPause cleanup, and also releases the players when a configuration
		// change recreates the menu, since the new one makes its own. When onPause has already
		// released the players, the null checks skip this block.
		if (null!=mediaPlayerMMMusic){
			try {
				mediaPlayerMMMusic.pause();
				if (isFinishing() || isChangingConfigurations()) {
					mediaPlayerMMMusic.stop();
					mediaPlayerMMMusic.release();
					mediaPlayerMMMusic = null;
					app.setMediaPlayerMMMusic(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Unlike onPause, the beep player is released here whatever the reason for destruction.
		if (null != mediaPlayerMMButtons) {
			try {
				mediaPlayerMMButtons.stop();
				mediaPlayerMMButtons.release();
				mediaPlayerMMButtons = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// nativeExit runs only when the application reports that the menu has not launched its
		// next activity.
		if (app.getbMainHasLaunchNextActivity() == false)
			nativeExit();

		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The focus flag is stored on every change, but losing focus does not pause the music;
		// only onPause does.
		bFocus = hasFocus;
		if (hasFocus && bRunning){
			if(null!=mediaPlayerMMMusic){
				try {
					mediaPlayerMMMusic.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 10001: games service asks for a reconnection
        if ( resultCode == 10001) {
        	SocialManager instance = SocialManager.getInstance(this);
    		instance.disconnect();
        } else {
        	SocialManager instance = SocialManager.getInstance(this);
    		instance.onActivityResult(requestCode, resultCode, intent);
        }
    }
	
	@Override
	public void onBackPressed() {
		// The hardware back key never gets here from this class, because onKeyUp handles it and
		// returns without calling super.
		super.onBackPressed();
	}

	@Override
	public void onClick(View clicked) {
		
		// Any click while external storage is not MEDIA_MOUNTED only shows a non-cancelable OK
		// dialog and returns, with no beep and no navigation; the menu music is read from that
		// storage.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			
			// notify user
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.UNMOUNT_MEDIA)
			.setCancelable(false)
			.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.show();
			return; // no continue
			
		}
		
		if(clicked == buttonSettings){	
			try {
				mediaPlayerMMButtons.start();
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			// Lanza activity: settings
			Intent i = new Intent(MainMenuActivity.this, SettingsMenuActivity.class);
			startActivity(i);
			
		}else if(clicked == buttonPlay){
			try {
				mediaPlayerMMButtons.start();
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			// Lanza activity: play
			Intent i = new Intent(MainMenuActivity.this, PlayMenuActivity.class);
			startActivity(i);
			
		}else if(clicked == buttonCredit){
			try {
				mediaPlayerMMButtons.start();
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			// Lanza activity: credits
			Intent i = new Intent(MainMenuActivity.this, CreditsScreenActivity.class);
			startActivity(i);
			
		} else if(clicked == buttonMoreGames) {
			// controlsPad calls onClick directly, not through the view, so a hidden and disabled
			// More button would otherwise still react; this guard stops that.
			if (!buttonMoreGames.isEnabled())
				return;

			try {
				mediaPlayerMMButtons.start();
			} catch (Exception e) {
				e.printStackTrace();
			}	

			// Each More click flips the three sub-menu views between VISIBLE and GONE together,
			// keeping them in step with bMorevisible.
			if(!bMorevisible) {
				buttonAchievementMoreGames.setVisibility(View.VISIBLE);
				buttonEvsavexMoreGames.setVisibility(View.VISIBLE);
				imageViewMore.setVisibility(View.VISIBLE);
				bMorevisible = true;
			} else {
				buttonAchievementMoreGames.setVisibility(View.GONE);
				buttonEvsavexMoreGames.setVisibility(View.GONE);
				imageViewMore.setVisibility(View.GONE);
				bMorevisible = false;
			}
		} else if (clicked == buttonHelp) {
			try {
				mediaPlayerMMButtons.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent i = new Intent(MainMenuActivity.this, HelpActivity.class);
			startActivity(i);
		} else if (clicked == buttonEvsavexMoreGames) {
			try {
				mediaPlayerMMButtons.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The moregames.url property is parsed as a URI and opened with ACTION_VIEW, so the
			// system chooses the app that handles it.
			String url = app.getProperty("moregames.url");
			Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
		} else if (clicked == buttonAchievementMoreGames) {
			try {
				mediaPlayerMMButtons.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			SocialManager instance = SocialManager.getInstance(this);
			// When not connected this click only starts a connection, so the achievements appear
			// on a later click.
			if (instance.isConnected()) {
				instance.showAchievements();
			} else {
				instance.connect();
			}
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, menu and search are consumed on key-down so the default actions, such as finishing
		// on back, never run; back is acted on in onKeyUp instead.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		} else {
			// Navigation and activation keys return true here even though controlsPad moves the
			// cursor only on key-up, so the framework does not act on their key-down.
			return controlsPad(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return false;
		} else {
			return controlsPad(keyCode, event);
		}
	}
	
	private void confirmExit()
	{
		// Any value other than "true" for confirmexit.enable finishes at once; otherwise the
		// activity finishes only on Yes, and No just closes the dialog.
		if (!app.getProperty("confirmexit.enable").equalsIgnoreCase("true")) {
			finish();
		} else {
			new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.ingamemenu_quit_title)
				.setMessage(R.string.quit_confirm)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						finish();
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
		}
	}
	/**
	 * Moves a pressed-state cursor: for each direction it checks buttons in a fixed order
	 * (achievement, credits, second more-games, help, more, play, settings), presses the neighbour
	 * of the first pressed one and clears it, or presses Play if none is pressed. For example,
	 * with Play pressed, Right presses More when it is visible and Credits when it is GONE. It
	 * returns true for every key it lists, whatever the action, and false for others.
	 */
	private boolean controlsPad(int Keycode, KeyEvent keyEvent)
	{
		boolean bHandled = false;
		
		int action = keyEvent.getAction();
		switch (Keycode)
		{
			//DPAD
			case KeyEvent.KEYCODE_DPAD_UP:
				bHandled = true;
				// Only the key-up event moves the cursor, so each press moves it exactly one step.
				if (action == KeyEvent.ACTION_UP)
				{
					if (buttonAchievementMoreGames.isPressed())
					{
						buttonMoreGames.setPressed(true);
						buttonAchievementMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonCredit.isPressed())
					{
						buttonPlay.setPressed(true);
						buttonCredit.setPressed(false);
						bHandled = true;
					}
					else if (buttonEvsavexMoreGames.isPressed())
					{
						buttonAchievementMoreGames.setPressed(true);
						buttonEvsavexMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonHelp.isPressed())
					{
						buttonSettings.setPressed(true);
						buttonHelp.setPressed(false);
						bHandled = true;
					}
					else if (buttonMoreGames.isPressed())
					{
						// With the more-games sub-menu open, Up from More steps into it at
						// buttonEvsavexMoreGames. With the sub-menu closed, Up skips it and goes to
						// Play.
						if (buttonEvsavexMoreGames.getVisibility() == View.VISIBLE)
							buttonEvsavexMoreGames.setPressed(true);
						else
							buttonPlay.setPressed(true);
						buttonMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonPlay.isPressed())
					{
						// Help is GONE in onCreate, so in practice Up from Play goes to Settings.
						if (buttonHelp.getVisibility() == View.GONE)
							buttonSettings.setPressed(true);
						else
							buttonHelp.setPressed(true);
						buttonPlay.setPressed(false);
						bHandled = true;
					}
					else if (buttonSettings.isPressed())
					{
						buttonPlay.setPressed(true);
						buttonSettings.setPressed(false);
						bHandled = true;
					}
					else
					{
						buttonPlay.setPressed(true);
						bHandled = true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				bHandled = true;
				if (action == KeyEvent.ACTION_UP)
				{
					if (buttonAchievementMoreGames.isPressed())
					{
						buttonEvsavexMoreGames.setPressed(true);
						buttonAchievementMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonCredit.isPressed())
					{
						buttonPlay.setPressed(true);
						buttonCredit.setPressed(false);
						bHandled = true;
					}
					else if (buttonEvsavexMoreGames.isPressed())
					{
						buttonMoreGames.setPressed(true);
						buttonEvsavexMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonHelp.isPressed())
					{
						buttonPlay.setPressed(true);
						buttonHelp.setPressed(false);
						bHandled = true;
					}
					else if (buttonMoreGames.isPressed())
					{
						if (buttonEvsavexMoreGames.getVisibility() == View.VISIBLE)
							buttonAchievementMoreGames.setPressed(true);
						else
							buttonPlay.setPressed(true);
						buttonMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonPlay.isPressed())
					{
						buttonSettings.setPressed(true);
						buttonPlay.setPressed(false);
						bHandled = true;
					}
					else if (buttonSettings.isPressed())
					{
						if (buttonHelp.getVisibility() == View.GONE)
							buttonPlay.setPressed(true);
						else
							buttonHelp.setPressed(true);
						buttonSettings.setPressed(false);
						bHandled = true;
					}
					else
					{
						buttonPlay.setPressed(true);
						bHandled = true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				bHandled = true;
				if (action == KeyEvent.ACTION_UP)
				{
					if (buttonAchievementMoreGames.isPressed())
					{
						buttonCredit.setPressed(true);
						buttonAchievementMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonCredit.isPressed())
					{
						buttonPlay.setPressed(true);
						buttonCredit.setPressed(false);
						bHandled = true;
					}
					else if (buttonEvsavexMoreGames.isPressed())
					{
						buttonCredit.setPressed(true);
						buttonEvsavexMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonHelp.isPressed())
					{
						buttonMoreGames.setPressed(true);
						buttonHelp.setPressed(false);
						bHandled = true;
					}
					else if (buttonMoreGames.isPressed())
					{
						buttonCredit.setPressed(true);
						buttonMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonPlay.isPressed())
					{
						// Play and Settings both step right to More when it is shown, skipping to
						// Credits when third-party buttons are hidden.
						if (buttonMoreGames.getVisibility() == View.GONE)
							buttonCredit.setPressed(true);
						else
							buttonMoreGames.setPressed(true);
						buttonPlay.setPressed(false);
						bHandled = true;
					}
					else if (buttonSettings.isPressed())
					{
						if (buttonMoreGames.getVisibility() == View.GONE)
							buttonCredit.setPressed(true);
						else
							buttonMoreGames.setPressed(true);
						buttonSettings.setPressed(false);
						bHandled = true;
					}
					else
					{
						buttonPlay.setPressed(true);
						bHandled = true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				bHandled = true;
				if (action == KeyEvent.ACTION_UP)
				{
					if (buttonAchievementMoreGames.isPressed())
					{
						buttonPlay.setPressed(true);
						buttonAchievementMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonCredit.isPressed())
					{
						// Mirrors the Right case: Credits steps left to More unless it is GONE,
						// then to Play.
						if (buttonMoreGames.getVisibility() == View.GONE)
							buttonPlay.setPressed(true);
						else
							buttonMoreGames.setPressed(true);
						buttonCredit.setPressed(false);
						bHandled = true;
					}
					else if (buttonEvsavexMoreGames.isPressed())
					{
						buttonPlay.setPressed(true);
						buttonEvsavexMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonHelp.isPressed())
					{
						buttonCredit.setPressed(true);
						buttonHelp.setPressed(false);
						bHandled = true;
					}
					else if (buttonMoreGames.isPressed())
					{
						buttonPlay.setPressed(true);
						buttonMoreGames.setPressed(false);
						bHandled = true;
					}
					else if (buttonPlay.isPressed())
					{
						buttonCredit.setPressed(true);
						buttonPlay.setPressed(false);
						bHandled = true;
					}
					else if (buttonSettings.isPressed())
					{
						buttonCredit.setPressed(true);
						buttonSettings.setPressed(false);
						bHandled = true;
					}
					else
					{
						buttonPlay.setPressed(true);
						bHandled = true;
					}
				}
				break;

			// Button B is consumed without action
			case KeyEvent.KEYCODE_BUTTON_B:
				bHandled = true;
				break;

			//DPAD Center
			case KeyEvent.KEYCODE_BUTTON_A:
			// A, X, Y, Start, Select and D-pad center all act as a click on the pressed button;
			// with none pressed the first one only highlights Play. The case then falls into
			// default, which just breaks.
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_BUTTON_Y:
			case KeyEvent.KEYCODE_BUTTON_START:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				bHandled = true;
				if (action == KeyEvent.ACTION_UP)
				{
					if (buttonAchievementMoreGames.isPressed())
						this.onClick(buttonAchievementMoreGames);
					else if (buttonCredit.isPressed())
						this.onClick(buttonCredit);
					else if (buttonEvsavexMoreGames.isPressed())
						this.onClick(buttonEvsavexMoreGames);
					else if (buttonHelp.isPressed())
						this.onClick(buttonHelp);
					else if (buttonMoreGames.isPressed())
						this.onClick(buttonMoreGames);
					else if (buttonPlay.isPressed())
						this.onClick(buttonPlay);
					else if (buttonSettings.isPressed())
						this.onClick(buttonSettings);
					else
					{
						buttonPlay.setPressed(true);
					}
				}
			default:
				break;
		} 
		return bHandled;
	}
	
	/**
	 * Declared native, so its body lives in native code; in this class only onDestroy calls it.
	 */
	public native void nativeExit();
}
