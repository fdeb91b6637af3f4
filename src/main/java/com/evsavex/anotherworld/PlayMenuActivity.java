/*
 * Shows a horizontal gallery of the unlocked levels, lets the player start the game from the
 * chosen one, and offers to continue a saved game when a save file exists. onCreate builds the
 * gallery contents from the application's unlocked-level bitmask, preloads bitmaps for the current
 * level and its two neighbours, and schedules the continue dialog through CallAlert. As the
 * gallery scrolls, ImageAdapter keeps a three-slot window of decoded bitmaps and RenderView draws
 * each slot with a label. A pick by touch or pad ends in launchGame, which deletes the save file,
 * rewrites progression.dat with the unlocked and chosen levels, stores the choice in the
 * application and moves to GameActivity. The menu music comes from the application and is only
 * started or paused here, while the two click sounds are created and released by this activity.
 */
package com.evsavex.anotherworld;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.buongiorno.wrapper.SuperStartActivity;
import com.evsavex.android.DeviceScreen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PlayMenuActivity extends SuperStartActivity implements View.OnClickListener
{
	private ImageButton	buttonBack;
	private MyGallery	gallery;
	private ImageAdapter	imageAdapter;
	private RelativeLayout	relativeLayoutMainBackground;
	private Resources		resources;

	private AlertDialog.Builder			builder;
	private AlertDialog					alert;
	/**
	 * Handles message 0, which onCreate posts 100 ms after setup, to show the continue dialog.
	 */
	private Handler						myHandler = new CallAlert();
	private DeviceScreen				deviceScreen;
	private AnotherWorldApplication	app = null;
	private PlayMenuActivity			actualApp = this;
	private MediaPlayer					mediaPlayerMMMusic;
	private MediaPlayer					mediaplayerPMClick;
	private MediaPlayer					mediaplayerPMBack;
	/**
	 * Scales every bitmap, text size and offset that RenderView draws to 70% of the screen-ratio
	 * size; a 1000-pixel-wide bitmap at ratio 1 is laid out 700 pixels wide.
	 */
	private static final float			SCREEN_GOLD_FACTOR = 0.7f;
	/**
	 * renderViews and bitmaps are indexed by gallery position, but only the entries named in
	 * positions are filled at a time; the rest stay null.
	 */
	public RenderView[]					renderViews;
	public Bitmap[]						bitmaps;
	/**
	 * Gallery positions that currently hold a decoded bitmap, in ascending order; an entry may be
	 * -1 or imageCount, which marks an empty slot past either end.
	 */
	public int[]						positions;
	/**
	 * Maps each gallery position to its level number 1..35; the image index into mImageNames is
	 * that number minus one.
	 */
	public int[]						levels;
	public String[]						mGaleryImage;
	public int							imageCount;
	/**
	 * Gallery position of the remembered item; the initial -10 is always replaced in onCreate.
	 */
	private int							lastPosition = -10;

	/**
	 * Set once a launch starts, so repeated clicks or key presses launch only once; reset in
	 * onCreate and onResume.
	 */
	private volatile boolean			bClicked = false;
	/**
	 * Window focus as last reported; onResume restarts the music only when this is true.
	 */
	private boolean						bFocus = false;
	/**
	 * True from onResume, when a music player exists, until onPause; onWindowFocusChanged restarts
	 * the music only while it is set.
	 */
	private boolean						bRunning = false;
	private File						datDirectory = null;
	private File						saveFile = null;

	/**
	 * Unlocked-level bitmask from the application: bit i lives in word i / 32 at bit i & 31, so
	 * level 33 is bit 1 of word 1.
	 */
	private int[]						unlockedLevel;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window ww = super.getWindow();

		WindowManager.LayoutParams lp = ww.getAttributes();
		lp.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.getWindow().setAttributes(lp);

		// The data files live in the DAT folder of the external files directory; CallAlert offers
		// to continue only when save.dat exists there.
		datDirectory = new File (this.getExternalFilesDir(null).toString() + "/DAT/");
		saveFile = new File(datDirectory + "/save.dat");

		app = (AnotherWorldApplication)getApplication();
		mediaPlayerMMMusic = app.getMediaPlayerMMMusic();

		this.bClicked = false;

		// The music player comes from the application, so this activity starts and pauses it but
		// never releases it.
		if (mediaPlayerMMMusic != null) mediaPlayerMMMusic.start();
		mediaplayerPMClick = MediaPlayer.create(this, R.raw.menu_option_click);
		mediaplayerPMBack = MediaPlayer.create(this, R.raw.menu_option_back);

		this.setContentView(R.layout.play_menu);

		this.relativeLayoutMainBackground = (RelativeLayout)findViewById(R.id.relativeLayoutbackground_play);
		app.setPersonalBackground(this.relativeLayoutMainBackground, "co_pm_bg_android");

		this.buttonBack = (ImageButton)findViewById(R.id.button_back_play);
		this.buttonBack.setOnClickListener(this);
		this.buttonBack.setFocusable(false);
		this.deviceScreen = DeviceScreen.getInstance(this);
		this.deviceScreen.setMargin(this.buttonBack);

		resources = getResources();

		// Each array has one slot per name in mImageNames, so every level fits even when all are
		// unlocked.
		renderViews = new RenderView[35];
		bitmaps = new Bitmap[35];
		positions = new int[3];
		levels = new int[35];
		// The stored current level is an image index; the loop below turns it into a gallery
		// position.
		lastPosition = app.getCurrentLevel();
		mGaleryImage = new String[35];

		unlockedLevel = app.getUnlockedLevel();
		imageCount = 0;
		// Walks bits 1..35 and appends each unlocked level in order. Example: bits 1, 2 and 5 set
		// with current level 4 give images 0, 1, 4 at positions 0..2 with levels 1, 2, 5, and
		// lastPosition becomes 2. After a match lastPosition is at most i-1, so no later level can
		// match again.
		for (int i = 1 ; i < 36 ; i++)
			if ((unlockedLevel[i / 32] & (1 << (i & 31))) != 0) 
			{
				mGaleryImage[imageCount] = mImageNames[i-1];
				levels[imageCount] = i;
				if (lastPosition == i-1)
					lastPosition = imageCount;
				imageCount++;
			}
		// If the stored level matched no unlocked image and lies past the end, the selection falls
		// back to the first item. At least one level must be unlocked, because
		// mGaleryImage[lastPosition] is read below.
		if (lastPosition >= imageCount)
			lastPosition = 0; 
		// Preloads the three items around the selection, the same window that ImageAdapter.getView
		// expects; a previous item exists only when lastPosition is at least 1.
		if (lastPosition - 1 >= 0)
		{
			// Names containing any of these substrings share the citadel_41 drawable; every other
			// name loads the drawable called w800_ plus the lowercased image name.
			if (mGaleryImage[lastPosition-1].contains("42") || mGaleryImage[lastPosition-1].contains("43") || 
				mGaleryImage[lastPosition-1].contains("44") || mGaleryImage[lastPosition-1].contains("43") ||
				mGaleryImage[lastPosition-1].contains("44") || mGaleryImage[lastPosition-1].contains("45") ||
				mGaleryImage[lastPosition-1].contains("46") || mGaleryImage[lastPosition-1].contains("48"))
				bitmaps[lastPosition-1] = BitmapFactory.decodeResource(resources, resources.getIdentifier("com.evsavex.anotherworld:drawable/w800_e_gp_citadel_41", null, null));
			else
				bitmaps[lastPosition-1] = BitmapFactory.decodeResource(resources, resources.getIdentifier("com.evsavex.anotherworld:drawable/w800_"+mGaleryImage[lastPosition-1].toLowerCase(), null, null));
			renderViews[lastPosition-1] = new RenderView(actualApp, lastPosition-1);
		}
		if (mGaleryImage[lastPosition].contains("42") || mGaleryImage[lastPosition].contains("43") || 
			mGaleryImage[lastPosition].contains("44") || mGaleryImage[lastPosition].contains("43") ||
			mGaleryImage[lastPosition].contains("44") || mGaleryImage[lastPosition].contains("45") ||
			mGaleryImage[lastPosition].contains("46") || mGaleryImage[lastPosition].contains("48"))
			bitmaps[lastPosition] = BitmapFactory.decodeResource(resources, resources.getIdentifier("com.evsavex.anotherworld:drawable/w800_e_gp_citadel_41", null, null));
		else
			bitmaps[lastPosition] = BitmapFactory.decodeResource(resources, resources.getIdentifier("com.evsavex.anotherworld:drawable/w800_"+mGaleryImage[lastPosition].toLowerCase(), null, null));
		renderViews[lastPosition] = new RenderView(actualApp, lastPosition);
		// The next item is loaded only if it lies inside the gallery.
		if (lastPosition+1 < imageCount)
		{
			if (mGaleryImage[lastPosition+1].contains("42") || mGaleryImage[lastPosition+1].contains("43") || 
				mGaleryImage[lastPosition+1].contains("44") || mGaleryImage[lastPosition+1].contains("43") ||
				mGaleryImage[lastPosition+1].contains("44") || mGaleryImage[lastPosition+1].contains("45") ||
				mGaleryImage[lastPosition+1].contains("46") || mGaleryImage[lastPosition+1].contains("48"))
				bitmaps[lastPosition+1] = BitmapFactory.decodeResource(resources, resources.getIdentifier("com.evsavex.anotherworld:drawable/w800_e_gp_citadel_41", null, null));
			else
				bitmaps[lastPosition+1] = BitmapFactory.decodeResource(resources, resources.getIdentifier("com.evsavex.anotherworld:drawable/w800_"+mGaleryImage[lastPosition+1].toLowerCase(), null, null));
			renderViews[lastPosition+1] = new RenderView(actualApp, lastPosition+1);
		}
		// These entries may be -1 or imageCount; getView treats such values as empty slots when it
		// shifts the window.
		positions[0] = lastPosition -1;
		positions[1] = lastPosition;
		positions[2] = lastPosition +1;

		this.gallery = (MyGallery)findViewById(R.id.gallery);
		this.gallery.setSpacing(20);
		this.imageAdapter = new ImageAdapter(this);
		this.gallery.setAdapter(this.imageAdapter);
		this.gallery.setOnItemClickListener(new PlayMenuOnClickListener());

		this.buttonBack.bringToFront();
		this.deviceScreen.setSize(this.buttonBack, 125, 38);

		this.gallery.setSelection(lastPosition, true);

		this.gallery.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
		this.gallery.setPadding(0, 50, 0, 50);
		this.gallery.setAnimationDuration(750);
		this.gallery.setCallbackDuringFling(false);

		// Continue dialog: Yes goes straight to GameActivity and leaves save.dat and
		// progression.dat untouched, unlike launchGame; No closes the dialog and restores
		// immersive mode.
		builder = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(R.string.playpmenu_continue_title)
			.setMessage(R.string.playmenu_continue_text)
			.setPositiveButton(R.string.yes, (dialog, which) -> {
				// If external storage is not mounted, the data files cannot be reached, so the
				// player is told and this screen finishes.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.UNMOUNT_MEDIA)
					       .setCancelable(false)
					       .setNeutralButton(R.string.ok,
							 new DialogInterface.OnClickListener() 
							 {
							     public void onClick(DialogInterface dialog, int id) 
							     {
									System.gc();
									finish();
							     }
							});
					builder.show();
				}
				else
				{
					Intent it = new Intent(actualApp, GameActivity.class);
					actualApp.startActivity(it);
                                        app.setbMainHasLaunchNextActivity(true);
                                        app.getMainActivity().finish();
					actualApp.finish();
				}
			})
			.setNegativeButton(R.string.no, (dialog, which) -> {
				dialog.cancel();
                app.SetToImmersiveMode(this);
			});
		alert = builder.create();
		// Drops any pending request before posting a new one, so the dialog check runs once for
		// each onCreate.
		myHandler.removeMessages(0);
		myHandler.sendMessageDelayed(myHandler.obtainMessage(0),100);

	    app.SetToImmersiveMode(this);
	}

    @Override
    public void onPause()
    {
    	try
    	{
    		if (mediaPlayerMMMusic != null)
    		{
    			// The music is paused only when this screen is not finishing; when it is
    			// finishing, the music is left playing.
    			if (!this.isFinishing())
    				mediaPlayerMMMusic.pause();
    		}
    		if (mediaplayerPMClick != null)
    		{
    			// The click sound is stopped only on finish, after which onDestroy releases it.
    			if (this.isFinishing())
    			{
    				mediaplayerPMClick.stop();
    			}
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		System.gc();
    	}
    	// Cleared so that a focus change while paused does not restart the music.
    	bRunning = false;
    	super.onPause();
    }
    @Override
    public void onDestroy()
    {
    	
    	// Only the two click players belong to this activity; the music player from the
    	// application is left alone.
    	if (mediaplayerPMBack != null)
    	{
    		mediaplayerPMBack.release();
    	}
    	if (mediaplayerPMClick != null)
    	{
    		mediaplayerPMClick.release();
    	}
    	// Recycles every decoded bitmap still in the window and drops the views, so their pixel
    	// memory is freed as the activity goes.
    	for (int i = 0 ; i < 35 ; i++)
    	{
    		if (bitmaps[i] != null)
    			bitmaps[i].recycle();
    		bitmaps[i] = null;
    		renderViews[i] = null;
    	}
		imageAdapter = null;
		gallery = null;
		System.gc();
    	super.onDestroy();
    }
    
	public void onResume()
	{
		super.onResume();
		// Allows launching again after returning and reselects the remembered item, which a tap on
		// a side item updates.
		this.bClicked = false;
		this.gallery.setSelection(this.lastPosition, true);

		// The music restarts here only if the window already has focus; otherwise
		// onWindowFocusChanged starts it when focus arrives, since bRunning is now set.
		if (mediaPlayerMMMusic != null)
        {
			if (bFocus)
				mediaPlayerMMMusic.start();
			bRunning = true;
        }
		app.SetToImmersiveMode(this);
    }
	public void onWindowFocusChanged(boolean hasFocus) 
    {
		super.onWindowFocusChanged(hasFocus);
        bFocus = hasFocus;
        // Also rechecks the application's player, so the music starts only while the application
        // still returns one.
        if (hasFocus && bRunning && mediaPlayerMMMusic != null && app.getMediaPlayerMMMusic() != null)
        	mediaPlayerMMMusic.start();
    }

	public void onClick(View v)
	{
		if(v == this.buttonBack)
		{
			mediaplayerPMBack.start();
			finish();
		}
	}

	/**
	 * Shows the continue dialog on message 0, but only if save.dat exists when the message
	 * arrives; any other message is ignored.
	 */
	class CallAlert extends Handler
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
				removeMessages(0);
				if(saveFile.exists())
					if (alert != null)
						alert.show();
				break;
				default:
				break;
			}
		}
	}

	/**
	 * Serves gallery items from the three-slot bitmap window; getItem and getItemId just return
	 * the position.
	 */
	public class ImageAdapter extends BaseAdapter
	{
		private Context	mContext;
		int				mGalleryItemBackground;

		public ImageAdapter(Context c)
		{
			mContext = c;	
		}

		public int getCount()
		{
			return imageCount;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Returns the cached view when the position is inside the window. Otherwise it shifts the
		 * window one slot towards the position, recycles the bitmap at the far end, then decodes
		 * the requested image; convertView is never reused.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			for (int i = 0 ; i < 3 ; i++)
				if (positions[i] == position)
					return renderViews[position];

			// Moving right: with window {2, 3, 4}, a request for 5 recycles item 2 and leaves {3,
			// 4, 5}. Only one slot is evicted per call, so a jump to 8 gives {3, 4, 8}.
			if (position > positions[2])
			{
				// A -1 slot holds nothing to recycle.
				if (positions[0] >= 0)
				{
					if (bitmaps[positions[0]] != null)
						bitmaps[positions[0]].recycle();
					bitmaps[positions[0]] = null;
					renderViews[positions[0]] = null;
				}
				positions[0] = positions[1];
				positions[1] = positions[2];
				positions[2] = position;
			}
			else
			{
				// Moving left: with window {2, 3, 4}, a request for 1 recycles item 4 and leaves
				// {1, 2, 3}; a slot equal to imageCount is empty and is skipped.
				if (positions[2] < imageCount)
				{
					if (bitmaps[positions[2]] != null)
						bitmaps[positions[2]].recycle();
					bitmaps[positions[2]] = null;
					renderViews[positions[2]] = null;
				}
				positions[2] = positions[1];
				positions[1] = positions[0];
				positions[0] = position;
			}
			// Same drawable choice as in onCreate: names with these substrings use the citadel_41
			// drawable.
			if (mGaleryImage[position].contains("42") || mGaleryImage[position].contains("43") || 
				mGaleryImage[position].contains("44") || mGaleryImage[position].contains("43") ||
				mGaleryImage[position].contains("44") || mGaleryImage[position].contains("45") ||
				mGaleryImage[position].contains("46") || mGaleryImage[position].contains("48"))
				bitmaps[position] = BitmapFactory.decodeResource(resources, resources.getIdentifier("com.evsavex.anotherworld:drawable/w800_e_gp_citadel_41", null, null));
			else
				bitmaps[position] = BitmapFactory.decodeResource(resources, resources.getIdentifier("com.evsavex.anotherworld:drawable/w800_"+mGaleryImage[position].toLowerCase(), null, null));
			renderViews[position] = new RenderView(actualApp, position);
			return renderViews[position];
		}
	}

	/**
	 * Draws one gallery item from bitmaps[position]; after getView recycles that slot, both
	 * overrides return early and the view stays blank.
	 */
	class RenderView extends View
	{
		int position;
		public RenderView(Context context, int i)
		{
			super(context);
			position = i;
		}
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,  int bottom)
		{
			if (bitmaps[position] == null)
				return;

			ViewGroup.LayoutParams lp = getLayoutParams();
			// The width follows the scaled bitmap, so the gallery spaces items by their drawn
			// size; the height wraps the content.
			lp.width = (int)((float)bitmaps[position].getWidth()
							* deviceScreen.getAbsoluteScreenWidthRatio()
							* SCREEN_GOLD_FACTOR);
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			setLayoutParams(lp);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			if (bitmaps[position] == null)
				return;

			// src covers the whole bitmap; dst starts at the origin and is scaled by the screen
			// ratios and the 0.7 factor.
			Rect src = new Rect();
			Rect dst = new Rect();
			src.left = 0;
			src.top = 0;
			src.right = bitmaps[position].getWidth();
			src.bottom = bitmaps[position].getHeight();
			dst.right = (int)((float)src.right * deviceScreen.getAbsoluteScreenWidthRatio() * SCREEN_GOLD_FACTOR);
			dst.bottom = (int)((float)src.bottom * deviceScreen.getAbsoluteScreenHeightRatio()  * SCREEN_GOLD_FACTOR);
			// Centres the image vertically, then lifts it by 55 scaled pixels, but never above the
			// top. Example: screen height 720, dst.bottom 400 and ratio 1 give 160 - 38.5 = 121.5.
			float offset = ((deviceScreen.getScreenHeight() - dst.bottom) / 2) - 55.f * deviceScreen.getAbsoluteScreenHeightRatio() * SCREEN_GOLD_FACTOR;
			if (offset < 0.f)
				offset = 0.f;
			canvas.translate(0.f, offset);
			canvas.drawBitmap(bitmaps[position], src, dst, null);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setTextSize(25.f * deviceScreen.getAbsoluteScreenHeightRatio() * SCREEN_GOLD_FACTOR);
			int offsetX = (int)(35.f * deviceScreen.getAbsoluteScreenWidthRatio() * SCREEN_GOLD_FACTOR);
			// In the translated coordinates, the label sits 35 scaled pixels from the left and 45
			// scaled pixels above the bottom of the drawn image.
			int offsetY = dst.bottom - (int)(45.f * deviceScreen.getAbsoluteScreenHeightRatio() * SCREEN_GOLD_FACTOR);
			// The label is chosen by the level's image index, not by gallery position.
			switch(levels[position] - 1)
			{
				case 0:
					canvas.drawText(PlayMenuActivity.this.getString(R.string.playmenu_level_0), offsetX, offsetY, paint);
					break;
				case 1:
				case 2:
				case 3:
					canvas.drawText(PlayMenuActivity.this.getString(R.string.playmenu_level_1_3), offsetX, offsetY, paint);
					break;
				case 4:
				case 5:
				case 6:
					canvas.drawText(PlayMenuActivity.this.getString(R.string.playmenu_level_4_6), offsetX, offsetY, paint);
					break;
				case 7:
				case 8:
				case 9:
					canvas.drawText(PlayMenuActivity.this.getString(R.string.playmenu_level_7_9), offsetX, offsetY, paint);
					break;
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					canvas.drawText(PlayMenuActivity.this.getString(R.string.playmenu_level_7_9), offsetX, offsetY, paint);
					break;
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
					canvas.drawText(PlayMenuActivity.this.getString(R.string.playmenu_level_16_26), offsetX, offsetY, paint);
					break;
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
					canvas.drawText(PlayMenuActivity.this.getString(R.string.playmenu_level_27_31), offsetX, offsetY, paint);
					break;
				case 32:
					canvas.drawText(PlayMenuActivity.this.getString(R.string.playmenu_level_32), offsetX, offsetY, paint);
					break;
				case 33:
					canvas.drawText(PlayMenuActivity.this.getString(R.string.playmenu_level_33), offsetX, offsetY, paint);
					break;
				case 34:
					canvas.drawText(PlayMenuActivity.this.getString(R.string.playmenu_level_34), offsetX, offsetY, paint);
					break;
				default:
					canvas.drawText("Error", offsetX, offsetY, paint);
					break;
			}
			// Requests another draw after every frame, so each visible item keeps redrawing.
			invalidate();
		}
	}

	/**
	 * Item clicks lock the activity's monitor, the same one launchGame uses, so a click and a pad
	 * launch cannot both pass the bClicked check.
	 */
	class PlayMenuOnClickListener implements AdapterView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			synchronized (PlayMenuActivity.this)
			{
				if (bClicked)
					return;
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(PlayMenuActivity.this);
					builder.setMessage(R.string.UNMOUNT_MEDIA)
					       .setCancelable(false)
					       .setNeutralButton(R.string.ok,
							 new DialogInterface.OnClickListener() 
							 {
							     public void onClick(DialogInterface dialog, int id) 
							     {
									System.gc();
									finish();
							     }
							});
					builder.show();
				}
				else
				{
					// Tapping the selected item launches it; tapping any other item only plays the
					// click sound and remembers that item for onResume.
					if (gallery.getSelectedItemPosition() == position)
					{
						// Blocks further item clicks while the game starts.
						gallery.setClickable(false);
						PlayMenuActivity.this.launchGame(position);
					}
					else
					{
						mediaplayerPMClick.start();
						lastPosition = position;
					}
				}
			}
		}
	}

	/**
	 * Starts a new game at the chosen gallery item, once per visit because of bClicked. save.dat
	 * is deleted first, so the continue dialog no longer appears for the old game.
	 */
	public synchronized void launchGame(int position)
	{
		if (this.bClicked)
			return;
		this.bClicked = true;

		if (saveFile.exists())
		{
			if (!saveFile.delete())
				Log.e("AnotherWorld", "Delete SAVE.dat failed");
		}
		File progression = new File(datDirectory + "/progression.dat");
		// progression.dat is handled as a 106-byte block; bytes 12 and up keep whatever the
		// existing file held, and bytes 0..11 are rebuilt below.
		byte[] bTab = new byte[106];
		if (progression.exists())
		{
			try
			{
				InputStream in = new BufferedInputStream(new FileInputStream(progression));
				in.read(bTab);
				in.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			try
			{
				if (!progression.createNewFile())
					Log.e("AnotherWorld", "Create progression Failed !");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// Bytes 0..11 are cleared first, so the OR operations below produce exact values.
		for (int i = 0 ; i < 12 ; i++)
		{
			bTab[i] = 0;
		}
		// Unlocked bit i goes to byte i / 8 at bit i & 7, so bits 0..35 fill bytes 0..4. Example:
		// bits 1 and 2 set give byte 0 = 0x06.
		for (int i = 0 ; i < 36 ; i++)
		{
			if ((this.unlockedLevel[i / 32] & (1 << (i & 31))) != 0) // If the level is unlocked
			{
				bTab[i / 8] |= (1 << (i & 7));
			}
		}
		// The chosen level number is written as 32 little-endian bits into bytes 8..11. Example:
		// level 5 sets byte 8 to 0x05, and level 35 sets it to 0x23.
		int[] currentLevel = new int[1];
		currentLevel[0] = levels[position];
		for (int i = 0 ; i < 32 ; i++)
		{
			if ((currentLevel[i / 32] & (1 << (i & 31))) != 0) // Copy the current level bits from byte 8 on
			{
				bTab[(i + 64) / 8] |= (1 << (i & 7));
			}
		}
		// A failed write is only printed; the launch goes on either way.
		try
		{
			OutputStream out = new BufferedOutputStream(new FileOutputStream(progression));
			out.write(bTab);
			out.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Stores the image index, which onCreate turns back into the gallery index lastPosition.
		app.setCurrentLevel(levels[position] - 1);

		//Change Activity to GameActivity
		app.setbMainHasLaunchNextActivity(true);
		app.getMainActivity().finish();
		Intent it = new Intent(actualApp, GameActivity.class);
		actualApp.startActivity(it);
		actualApp.finish();
	}

	/**
	 * Key handling shared by key down and key up; returns whether the event is consumed. Up and
	 * down toggle the back button's pressed state, and that state decides whether the confirm keys
	 * go back or launch.
	 */
	private boolean controlsPad(int keyCode, KeyEvent event)
	{
		boolean handled;

		int action = event.getAction();

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_UP:
				handled = true;
				// Toggling only on release keeps one press from flipping the state twice, because
				// this method runs for both down and up.
				if (action == KeyEvent.ACTION_UP)
				{
					if (this.buttonBack.isPressed())
						this.buttonBack.setPressed(false);
					else
						this.buttonBack.setPressed(true);
				}
			break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
			// Left and right go to the gallery and are reported as unhandled; since this runs for
			// both down and up, the gallery's onKeyDown receives both events.
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				handled = false;
				if (this.buttonBack.isPressed())
					this.buttonBack.setPressed(false);
				this.gallery.onKeyDown(keyCode, event);
			break;

			case KeyEvent.KEYCODE_BUTTON_B:
				handled = true;
				this.onClick(this.buttonBack);
			break;

			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_BUTTON_Y:
			case KeyEvent.KEYCODE_BUTTON_START:
			case KeyEvent.KEYCODE_BUTTON_SELECT:

				handled = true;
				// Confirm keys act only on release, as BACK does in onKeyUp.
				if (action != KeyEvent.ACTION_UP)
					break ;
				if (this.buttonBack.isPressed())
				{
					this.onClick(this.buttonBack);
				}
				else
				{
					// launchGame ignores repeated calls once bClicked is set.
					this.launchGame(this.gallery.getSelectedItemPosition());
					handled = false;
				}
			break;

			default:
				handled = false;
			break;
		}

		return handled;
	}

	/**
	 * BACK finishes on release, and onKeyDown consumes its press. Menu and search are swallowed,
	 * volume keys are left unhandled, and every other key goes to controlsPad.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				return true;

			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_MUTE:
			case KeyEvent.KEYCODE_VOLUME_UP:
				return false;
		}

		return this.controlsPad(keyCode, event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_MUTE:
			case KeyEvent.KEYCODE_VOLUME_UP:
				return false;
		}

		return this.controlsPad(keyCode, event);
	}

	/**
	 * Image names indexed by level number minus one. Drawables are looked up as w800_ plus the
	 * lowercased name, so each name a level can reach needs a matching drawable resource.
	 */
	public String[] mImageNames =
	{
		"e_GP_Intro_0",		//0
		"e_GP_Arrival_10",	//1
		"e_GP_Arrival_12",	//2
		"e_GP_Arrival_14",	//3
		"e_GP_Jail_20",		//4
		"e_GP_Jail_24",		//5
		"e_GP_Jail_26",		//6
		"e_GP_Citadel_30",	//7
		"e_GP_Citadel_31",	//8
		"e_GP_Citadel_32",	//9
		"e_GP_Citadel_33",	//10
		"e_GP_Citadel_34",	//11
		"e_GP_Citadel_35",	//12
		"e_GP_Citadel_36",	//13
		"e_GP_Citadel_37",	//14
		"e_GP_Citadel_38",	//15
		"e_GP_Citadel_39",	//16
		"e_GP_Citadel_40",	//17
		"e_GP_Citadel_41",	//18
		"e_GP_Citadel_42",	//19
		"e_GP_Citadel_43",	//20
		"e_GP_Citadel_44",	//21
		"e_GP_Citadel_45",	//22
		"e_GP_Citadel_46",	//23
		"e_GP_Citadel_47",	//24
		"e_GP_Citadel_48",	//25
		"e_GP_Citadel_49",	//26
		"e_GP_Palais_64",	//27
		"e_GP_Palais_65",	//28
		"e_GP_Palais_66",	//29
		"e_GP_Palais_67",	//30
		"e_GP_Palais_68",	//31
		"e_GP_Arena_50",	//32
		"e_GP_Palais_60",	//33
		"e_GP_End_0"		//34
	};
}
