/*
 * Broadcast receiver for the downloader's alarms: on each broadcast it asks
 * DownloaderClientMarshaller to start AWDownloaderService if a download is still required,
 * printing the stack trace of a NameNotFoundException instead of failing.
 */
package com.evsavex.anotherworld.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class AWAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, AWDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
