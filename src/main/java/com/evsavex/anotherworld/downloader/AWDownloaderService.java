package com.evsavex.anotherworld.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AWDownloaderService extends DownloaderService
{
	// You must use the public key belonging to your publisher account
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// You should also modify this salt
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	@Override
	public byte[] getSALT()
	{
		return SALT;
	}

	/**
	 * The downloader library sends its restart alarms to this receiver, which starts this service
	 * again.
	 */
	@Override
	public String getAlarmReceiverClassName()
	{
		return AWAlarmReceiver.class.getName();
	}

	@Override
	public String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}

}
