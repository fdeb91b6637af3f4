/*
 * Shows the in-game pause menu as a full-screen activity with Resume, Settings, Help and Quit
 * image buttons, placed with fixed margins for a few known resolutions or with margins scaled from
 * the screen height ratio. Touch and gamepad input both end in onClick: controlsPad keeps a menu
 * cursor by toggling the buttons' pressed state, and on a confirm key release it routes the
 * pressed button to onClick. Resume and the Back key finish with result code 1. Quit opens a
 * confirmation dialog whose Yes path runs rateApp, which may show a two-level rating prompt, and
 * exitApp finishes with RESULT_CANCELED.
 */
package com.evsavex.anotherworld;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.buongiorno.wrapper.SuperStartActivity;
import com.evsavex.android.DeviceScreen;

public class InGameMenuActivity extends SuperStartActivity implements
		OnClickListener {

	/**
	 * Cast from the Application in onCreate. It supplies images, immersive mode and properties,
	 * and the dialog callbacks also use it, so it must be set before any of them run.
	 */
	private AnotherWorldApplication app = null;

	private LinearLayout linearLayoutMainBackground;
	private ImageButton buttonResume;
	private ImageButton buttonSettings;
	private ImageButton buttonHelp;
	private ImageButton buttonQuit;

	/**
	 * Holds this activity for code inside anonymous listeners, where this refers to the listener;
	 * exitApp also finishes through it.
	 */
	private InGameMenuActivity actualApp;
	/**
	 * Assigned at the start of rateApp. The rating dialog callbacks write through it, and they are
	 * only created after that assignment.
	 */
	private SharedPreferences ratingPreferences;

	// gestion de l affichage dialog quit
	AlertDialog.Builder builder;
	/**
	 * Built once in onCreate and shown again on every Quit click rather than being rebuilt.
	 */
	AlertDialog alert;

	private DeviceScreen deviceScreen;

	// margins of the buttons
	MarginLayoutParams vlp;

	// sizes of the buttons (Resume, Settings, Help, Quit),
	// passed to DeviceScreen.setSize
	private int[] sizesButtons = { 158, 30, 262, 49, 315, 59, 0, 0 };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Make the window full screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The window attributes are read, OR-ed with the two flags and written back, so any flags
		// already set are kept. FLAG_KEEP_SCREEN_ON stops the display sleeping while the menu is
		// up.
		WindowManager.LayoutParams winParams = super.getWindow()
				.getAttributes();
		winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		winParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		super.getWindow().setAttributes(winParams);

		// Get the application
		app = (AnotherWorldApplication) getApplication();

		// Captured here because inside the dialog listeners created below, this would mean the
		// listener rather than the activity.
		actualApp = this;

		// Inflate the view from the XML file
		setContentView(R.layout.ingame_menu);

		/*
		 * Set up onClick listeners for buttons and retrieve Views
		 */
		linearLayoutMainBackground = (LinearLayout) findViewById(R.id.background_ingame);
		// Each button is made unfocusable; keyboard and gamepad selection is tracked through the
		// buttons' pressed state in controlsPad instead.
		buttonResume = (ImageButton) findViewById(R.id.button_resume_ingame);
		buttonResume.setOnClickListener(this);
		buttonResume.setFocusable(false);
		buttonSettings = (ImageButton) findViewById(R.id.button_settings_ingame);
		buttonSettings.setOnClickListener(this);
		buttonSettings.setFocusable(false);
		buttonHelp = (ImageButton) findViewById(R.id.button_help_ingame);
		buttonHelp.setOnClickListener(this);
		buttonHelp.setFocusable(false);
		// the help button is disabled and hidden
		buttonHelp.setEnabled(false);
		// GONE removes the button from the layout entirely, and controlsPad checks for GONE to
		// skip it when moving the selection.
		buttonHelp.setVisibility(View.GONE);
		buttonQuit = (ImageButton) findViewById(R.id.button_quit_ingame);
		buttonQuit.setOnClickListener(this);
		buttonQuit.setFocusable(false);

		/* layout size of buttons */
		deviceScreen = DeviceScreen.getInstance(this);

		// Only the exact values 480, 800 and 1024 get hand-tuned pixel margins; any other value
		// falls to the default branch, which scales the Resume margins.
		switch (deviceScreen.getResolution()) {
		case 480:
			/* button resume (margins) */
			vlp = (MarginLayoutParams) buttonResume.getLayoutParams();
			vlp.rightMargin = 45;
			vlp.topMargin = 50;

			/* button settings */
			vlp = (MarginLayoutParams) buttonSettings.getLayoutParams();
			vlp.topMargin = 12;

			/* button help */
			vlp = (MarginLayoutParams) buttonHelp.getLayoutParams();
			vlp.topMargin = 12;

			/* button quit */
			vlp = (MarginLayoutParams) buttonQuit.getLayoutParams();
			vlp.topMargin = 12;
			break;
		case 800:
			/* button resume (margins) */
			vlp = (MarginLayoutParams) buttonResume.getLayoutParams();
			vlp.rightMargin = 75;
			vlp.topMargin = 120;

			/* button settings */
			vlp = (MarginLayoutParams) buttonSettings.getLayoutParams();
			vlp.topMargin = 18;

			/* button help */
			vlp = (MarginLayoutParams) buttonHelp.getLayoutParams();
			vlp.topMargin = 18;

			/* button quit */
			vlp = (MarginLayoutParams) buttonQuit.getLayoutParams();
			vlp.topMargin = 18;
			break;
		case 1024:
			/* button resume (margins) */
			vlp = (MarginLayoutParams) buttonResume.getLayoutParams();
			vlp.rightMargin = 105;
			vlp.topMargin = 150;

			/* button settings */
			vlp = (MarginLayoutParams) buttonSettings.getLayoutParams();
			vlp.topMargin = 20;

			/* button help */
			vlp = (MarginLayoutParams) buttonHelp.getLayoutParams();
			vlp.topMargin = 20;

			/* button quit */
			vlp = (MarginLayoutParams) buttonQuit.getLayoutParams();
			vlp.topMargin = 20;
			break;
		default:
			float relativeHeightRatio = deviceScreen
					.getRelativeScreenHeightRatio();
			// The height ratio is pulled halfway toward 1. For example, a relative ratio of 1.0
			// stays 1.0, while 2.0 gives 1.5, so Resume gets margins of 330 right and 240 top
			// instead of 220 and 160.
			float heightRatio = relativeHeightRatio * 0.5f + 0.5f;
			float screenRatio = (float) deviceScreen.getScreenWidth()
					/ (float) deviceScreen.getScreenHeight();
			// A width/height of exactly 1.6 (16:10, e.g. 1280x800) takes off 0.17 more. From 1.0
			// the ratio becomes 0.83, giving margins of 182 right and 132 top once the int cast
			// truncates.
			if (screenRatio == 1.6f) {
				heightRatio -= 0.17f;
			}

			/* button resume (margins) */
			vlp = (MarginLayoutParams) buttonResume.getLayoutParams();
			vlp.rightMargin = (int) (220 * heightRatio);
			vlp.topMargin = (int) (160 * heightRatio);

			/* button settings */
			vlp = (MarginLayoutParams) buttonSettings.getLayoutParams();
			vlp.topMargin = 20;

			/* button help */
			vlp = (MarginLayoutParams) buttonHelp.getLayoutParams();
			vlp.topMargin = 20;

			/* button quit */
			vlp = (MarginLayoutParams) buttonQuit.getLayoutParams();
			vlp.topMargin = 20;
			break;
		}

		/* set images */
		app.setPersonalBackground(linearLayoutMainBackground,
				"co_im_bg_android");
		// Each button gets its image, and DeviceScreen then adjusts its margin and size from the
		// shared sizesButtons table; the hidden Help button is set up the same way.
		app.setPersonalSrc(buttonResume, "en_selector_resume_ingame");
		/* layout size of buttons (depending on the screen) */
		deviceScreen.setMargin(buttonResume);
		deviceScreen.setSize(buttonResume, sizesButtons);

		app.setPersonalSrc(buttonSettings, "en_selector_settings_ingame");
		/* layout size of buttons (depending on the screen) */
		deviceScreen.setMargin(buttonSettings);
		deviceScreen.setSize(buttonSettings, sizesButtons);

		app.setPersonalSrc(buttonHelp, "en_selector_help_ingame");
		/* layout size of buttons (depending on the screen) */
		deviceScreen.setMargin(buttonHelp);
		deviceScreen.setSize(buttonHelp, sizesButtons);

		app.setPersonalSrc(buttonQuit, "en_selector_quit_ingame");
		/* layout size of buttons (depending on the screen) */
		deviceScreen.setMargin(buttonQuit);
		deviceScreen.setSize(buttonQuit, sizesButtons);

		/* retrieve quit alertDialog params */
		builder = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.ingamemenu_quit_title)
				.setMessage(R.string.ingamemenu_quit_text)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Yes does not finish here: rateApp either exits at once or shows
								// the rating prompt, whose choices lead to exitApp.
								rateApp();
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// No closes the dialog and applies immersive mode to the activity
								// again.
								app.SetToImmersiveMode(actualApp);
							}
						});
		alert = builder.create();

		Intent intent = getIntent();
		// With EXIT_GAME true, Resume is disabled and made INVISIBLE, which keeps its space so the
		// other buttons do not move. controlsPad may still mark it pressed, but onClick ignores it
		// while it is disabled.
		if (intent.getBooleanExtra("EXIT_GAME", false)) {
			buttonResume.setClickable(false);
			buttonResume.setEnabled(false);
			buttonResume.setVisibility(View.INVISIBLE);
		}

		app.SetToImmersiveMode(this);
	}

	/**
	 * Immersive mode is applied on start and on resume as well as in onCreate, so it is set each
	 * time the activity comes back to the foreground.
	 */
	@Override
	public void onStart() {
		super.onStart();
		app.SetToImmersiveMode(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		app.SetToImmersiveMode(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Respond to View.OnClickListener click events on buttons
	@Override
	public void onClick(View v) {
		// Decide what to do based on the which button was clicked
		if (v == buttonResume) {
			// Guards the EXIT_GAME case, since controlsPad and the B button call onClick directly.
			// Result code 1 with an empty Intent differs from the RESULT_CANCELED used by exitApp.
			if (buttonResume.isEnabled()) {
				Intent data = new Intent();
				setResult(1, data);
				finish();
			}
		} else if (v == buttonSettings) {
			// Settings and Help are started on top without finishing this activity, so the menu is
			// shown again when they close.
			this.startActivity(new Intent(this, SettingsMenuActivity.class));
		} else if (v == buttonHelp) {
			this.startActivity(new Intent(this, HelpActivity.class));
		} else if (v == buttonQuit) {
			alert.show();
		}
	}

	// Back, Menu and Search keys are consumed; mute and volume keys are
	// left to the system; other keys go to the controls pad handling
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_MENU)
				|| (keyCode == KeyEvent.KEYCODE_SEARCH)) {
			// Back, Menu and Search are consumed on press; Back only acts in onKeyUp.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MUTE
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		} else {
			// Gamepad and D-pad keys reach controlsPad on both press and release, and it reacts to
			// most of them only on release.
			return this.controlsPad(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing Back finishes with result code 1, the same result the Resume button sets.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			setResult(1, data);
			this.finish();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_MENU)
				|| (keyCode == KeyEvent.KEYCODE_SEARCH)) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MUTE
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return false;
		} else {
			return this.controlsPad(keyCode, event);
		}
	}

	/**
	 * Treats the pressed state of the four buttons as a menu cursor. It returns true for every key
	 * it handles and false otherwise, so other keys get default handling. UP and DOWN move the
	 * cursor on release around the ring Resume, Settings, Help (skipped while GONE), Quit; with
	 * nothing pressed, either key just presses Resume. Confirm keys click the pressed button on
	 * release, and B resumes straight away.
	 */
	private boolean controlsPad(int keyCode, KeyEvent event) {

		boolean ctrlpadPressed = false;

		// get the action of key (KeyEvent.ACTION_DOWN = 0 and KeyEvent.
		// ACTION_UP = 1)
		int keyAction = event.getAction();

		switch (keyCode) {
		case KeyEvent.KEYCODE_BUTTON_A: // bouton A des controlsPad
		case KeyEvent.KEYCODE_DPAD_CENTER: // centre du pavé directionnel
		case KeyEvent.KEYCODE_BUTTON_X:
		case KeyEvent.KEYCODE_BUTTON_Y:
		case KeyEvent.KEYCODE_BUTTON_START:
		case KeyEvent.KEYCODE_BUTTON_SELECT:
			// If no button is pressed yet, the first confirm release only selects Resume instead
			// of clicking anything.
			if (keyAction == KeyEvent.ACTION_UP) {
				if (buttonResume.isPressed()) {
					onClick(buttonResume);
				} else if (buttonSettings.isPressed()) {
					onClick(buttonSettings);
				} else if (buttonHelp.isPressed()) {
					onClick(buttonHelp);
				} else if (buttonQuit.isPressed()) {
					onClick(buttonQuit);
				} else {
					buttonResume.setPressed(true);
				}
			}
			ctrlpadPressed = true;
			break;
		// B is not filtered by action, so onClick runs on both its press and its release.
		case KeyEvent.KEYCODE_BUTTON_B: // resume the game
			onClick(buttonResume);
			ctrlpadPressed = true;
			break;
		// Left and right are consumed with no effect, since the buttons form a single column.
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			ctrlpadPressed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (keyAction == KeyEvent.ACTION_UP) {
				if (buttonResume.isPressed()) {
					buttonResume.setPressed(false);
					buttonQuit.setPressed(true);
				} else if (buttonSettings.isPressed()) {
					buttonSettings.setPressed(false);
					buttonResume.setPressed(true);
				} else if (buttonHelp.isPressed()) {
					buttonHelp.setPressed(false);
					buttonSettings.setPressed(true);
				} else if (buttonQuit.isPressed()) {
					// From Quit, UP goes to Settings when Help is hidden, as it is after onCreate.
					if (buttonHelp.getVisibility() == View.GONE) {
						buttonSettings.setPressed(true);
					} else {
						buttonHelp.setPressed(true);
					}
					buttonQuit.setPressed(false);
				} else {
					buttonResume.setPressed(true);
				}
			}
			ctrlpadPressed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (keyAction == KeyEvent.ACTION_UP) {
				if (buttonResume.isPressed()) {
					buttonResume.setPressed(false);
					buttonSettings.setPressed(true);
				} else if (buttonSettings.isPressed()) {
					// For example, with Help hidden, DOWN from Settings goes to Quit and the next
					// DOWN wraps to Resume.
					if (buttonHelp.getVisibility() == View.GONE) {
						buttonQuit.setPressed(true);
					} else {
						buttonHelp.setPressed(true);
					}
					buttonSettings.setPressed(false);
				} else if (buttonHelp.isPressed()) {
					buttonHelp.setPressed(false);
					buttonQuit.setPressed(true);
				} else if (buttonQuit.isPressed()) {
					buttonQuit.setPressed(false);
					buttonResume.setPressed(true);
				} else {
					buttonResume.setPressed(true);
				}
			}
			ctrlpadPressed = true;
			break;
		}

		if (ctrlpadPressed == false) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Shows the rating prompt only when both conditions hold: the stored showRating flag (true if
	 * never saved), and the rating.enable app property compared to true ignoring case. Otherwise
	 * it exits at once.
	 */
	public void rateApp() {
		ratingPreferences = this.getSharedPreferences(
				"RATING_PREFERENCES", MODE_PRIVATE);

		boolean shouldShowRatingAlert = app.getProperty("rating.enable")
				.equalsIgnoreCase("true") ? true : false;

		if ((ratingPreferences.getBoolean("showRating", true) == true)
				&& (shouldShowRatingAlert == true)) {

			// 1st level popup
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(getString(R.string.android_rate_popup1_title))
					.setItems(
							new String[] {
									getString(R.string.android_rate_popup1_btn1),
									getString(R.string.android_rate_popup1_btn2),
									getString(R.string.android_rate_popup1_btn3),
									getString(R.string.android_rate_popup1_btn4) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Items 0 and 1 open a second dialog that asks to rate; items
									// 2 and 3 turn the prompt off and exit.
									switch (which) {
									case 0:
									case 1: {
										AlertDialog.Builder builder2 = new AlertDialog.Builder(
												InGameMenuActivity.this);
										builder2.setTitle(
												getString(R.string.android_rate_popup2_title))
												.setPositiveButton(
														getString(R.string.rate_popup_btn1),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Opens the store page for this package through a
																// market URI, then turns the prompt off and exits.
																startActivity(new Intent(
																		Intent.ACTION_VIEW,
																		Uri.parse("market://details?id="
																				+ getApplicationContext()
																						.getPackageName())));
																// commit writes synchronously, so the flag is stored
																// before the activity finishes.
																ratingPreferences
																		.edit()
																		.putBoolean(
																				"showRating",
																				false)
																		.commit();
																exitApp();
															}
														})
												.setNeutralButton(
														getString(R.string.rate_popup_btn2),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// This choice keeps showRating true, so the prompt
																// comes up again on a later quit.
																ratingPreferences
																		.edit()
																		.putBoolean(
																				"showRating",
																				true)
																		.commit();
																exitApp();
															}
														})
												.setNegativeButton(
														getString(R.string.rate_popup_btn3),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																ratingPreferences
																		.edit()
																		.putBoolean(
																				"showRating",
																				false)
																		.commit();
																exitApp();
															}
														});

										builder2.show();
									}
										break;
									case 2:
									case 3: {
										ratingPreferences
												.edit()
												.putBoolean("showRating", false)
												.commit();
										exitApp();
									}
										break;
									}
								}
							})
					.setNegativeButton(
							getString(R.string.android_rate_popup1_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Cancel exits without touching showRating, so the prompt is
									// offered again next time.
									exitApp();
								}
							})
					.setOnKeyListener(
							(dialog, keyCode,
									event) -> {
								// Back acts on release only. Returning true consumes it, so the
								// dialog does not simply close and the activity exits instead.
								if ((keyCode == KeyEvent.KEYCODE_BACK)
										&& (event.getAction() == KeyEvent.ACTION_UP)) {
									exitApp();
									return true;
								} else {
									return false;
								}
							});

			builder1.show();
		} else {
			exitApp();
		}

		return;
	}

	/**
	 * Finishes with RESULT_CANCELED, which differs from the result 1 set by Resume and Back, so
	 * the caller can tell quitting from resuming.
	 */
	public void exitApp() {
		Intent data = new Intent();
		setResult(RESULT_CANCELED, data);
		actualApp.finish();
	}

}
