package com.evsavex.anotherworld;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The play menu's gallery of unlocked levels, inflated from play_menu.
 */
public class MyGallery extends Gallery {
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
