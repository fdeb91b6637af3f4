/*
 * Receives OpenFeint callbacks and, on login or logout, shows a toast naming the user over the
 * current activity. Each callback builds the Toast into a field and posts this object to the
 * activity's UI thread, where run() shows it. With a null activity no toast is built. Dashboard
 * callbacks only forward to the base class.
 */
package com.evsavex.anotherworld;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.resource.User;

public class AnotherWorldOpenFeintDelegate extends OpenFeintDelegate implements Runnable {
	private Activity activity = null;
	private Toast toast = null;
	
	
	public AnotherWorldOpenFeintDelegate(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Replaces the activity used for later toasts; passing null silences them.
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDashboardAppear() {
		super.onDashboardAppear();
	}
	
	@Override 
	public void onDashboardDisappear() {
		super.onDashboardDisappear();
	}
	
	@Override
	public boolean showCustomApprovalFlow(Context ctx) {
	    return true;
	}
	
	@Override
	public void userLoggedIn(CurrentUser user)
	{
		super.userLoggedIn(user);
		if (activity != null) {
			toast = Toast.makeText(activity, "OpenFeint user " + user.name + " logged in", 10);
			activity.runOnUiThread(this);
		}
	}
	
	@Override
	public void userLoggedOut(User user) {
		super.userLoggedOut(user);
		if (activity != null) {
			toast = Toast.makeText(activity, "OpenFeint user " + user.name + " logged out", 10);
			activity.runOnUiThread(this);
		}
	}

	public void run()
	{
		// Shows whichever toast the field holds when this runs, so a later callback can replace it
		// before it is shown.
		if (toast != null) toast.show();
	}
}
