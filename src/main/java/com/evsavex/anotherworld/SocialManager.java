/*
 * Keeps the game's 13 achievements and the OpenFeint approval and login state, storing them in two
 * private SharedPreferences files, "achievements" and "social". Construction, usually through
 * getInstance, loads the achievements and reads the first-launch and approval flags. When the app
 * property thirdparty.enable is "true", it also initializes OpenFeint and logs in if the user
 * approved earlier and the network is up. Game progress goes through
 * setAchievementPercentComplete, which unlocks an achievement at 100. sendAchievements then pushes
 * each unlocked achievement the service has not yet confirmed, and its success callback records
 * the confirmation and saves.
 */
package com.evsavex.anotherworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.resource.CurrentUser;
import com.openfeint.api.ui.Dashboard;

import java.util.ArrayList;
import java.util.List;

public class SocialManager {
	
	/**
	 * Position in this list is the achievement index: entry i is stored under the "ach<i>_" keys,
	 * and saveSettings and ResetAchievement loop over exactly 13 entries.
	 */
	private List<Achievement> achievements = null;
	
	private SharedPreferences prefsSocial = null;
	private SharedPreferences prefsAchievements = null;
	
	private AnotherWorldApplication app = null;
	
	/**
	 * Mirrors "firstLaunch" in the social preferences, which reads true until setFirstLaunchDone
	 * writes false.
	 */
	private boolean bFirstLaunch;
	/**
	 * Mirrors "openFeintApproved"; the constructor logs in automatically only when this is true.
	 */
	private boolean bOpenFeintApproved;
	
	/**
	 * Set only in loginFeint and never cleared, so loginFeint starts at most one login per
	 * instance.
	 */
	private boolean bTryLoginFeint = false;
	
	private static SocialManager sharedInstance = null;
	
	/**
	 * Needs the app field already set, because it reads resources from it. It also assigns
	 * prefsAchievements, which saveSettings and ResetAchievement use.
	 */
	private void initAchievements(Context ctx) {
		achievements = new ArrayList<Achievement>(13);
		
		prefsAchievements = ctx.getSharedPreferences("achievements", Context.MODE_PRIVATE);
		Resources res = app.getResources();
		
		// Preference keys use the plain index without zero padding ("ach0_", "ach12_"), while the
		// game id is padded ("_000"). Missing keys default to false, so on a fresh install nothing
		// is unlocked.
		Achievement ach00 = new Achievement("AnotherWorld_ACHIEVEMENT_000",
				res.getString(R.string.aw_ach00_title),
				res.getString(R.string.aw_ach00_desc),
				prefsAchievements.getBoolean("ach0_unlocked", false),
				prefsAchievements.getBoolean("ach0_unlockedOF", false),
				"1525712");
		
		Achievement ach01 = new Achievement("AnotherWorld_ACHIEVEMENT_001",
				res.getString(R.string.aw_ach01_title),
				res.getString(R.string.aw_ach01_desc),
				prefsAchievements.getBoolean("ach1_unlocked", false),
				prefsAchievements.getBoolean("ach1_unlockedOF", false),
				"1525722");
		
		Achievement ach02 = new Achievement("AnotherWorld_ACHIEVEMENT_002",
				res.getString(R.string.aw_ach02_title),
				res.getString(R.string.aw_ach02_desc),
				prefsAchievements.getBoolean("ach2_unlocked", false),
				prefsAchievements.getBoolean("ach2_unlockedOF", false),
				"1525732");
		
		Achievement ach03 = new Achievement("AnotherWorld_ACHIEVEMENT_003",
				res.getString(R.string.aw_ach03_title),
				res.getString(R.string.aw_ach03_desc),
				prefsAchievements.getBoolean("ach3_unlocked", false),
				prefsAchievements.getBoolean("ach3_unlockedOF", false),
				"1525742");
		
		Achievement ach04 = new Achievement("AnotherWorld_ACHIEVEMENT_004",
				res.getString(R.string.aw_ach04_title),
				res.getString(R.string.aw_ach04_desc),
				prefsAchievements.getBoolean("ach4_unlocked", false),
				prefsAchievements.getBoolean("ach4_unlockedOF", false),
				"1525752");
		
		Achievement ach05 = new Achievement("AnotherWorld_ACHIEVEMENT_005",
				res.getString(R.string.aw_ach05_title),
				res.getString(R.string.aw_ach05_desc),
				prefsAchievements.getBoolean("ach5_unlocked", false),
				prefsAchievements.getBoolean("ach5_unlockedOF", false),
				"1525762");
		
		Achievement ach06 = new Achievement("AnotherWorld_ACHIEVEMENT_006",
				res.getString(R.string.aw_ach06_title),
				res.getString(R.string.aw_ach06_desc),
				prefsAchievements.getBoolean("ach6_unlocked", false),
				prefsAchievements.getBoolean("ach6_unlockedOF", false),
				"1525772");
		
		Achievement ach07 = new Achievement("AnotherWorld_ACHIEVEMENT_007",
				res.getString(R.string.aw_ach07_title),
				res.getString(R.string.aw_ach07_desc),
				prefsAchievements.getBoolean("ach7_unlocked", false),
				prefsAchievements.getBoolean("ach7_unlockedOF", false),
				"1525782");
		
		Achievement ach08 = new Achievement("AnotherWorld_ACHIEVEMENT_008",
				res.getString(R.string.aw_ach08_title),
				res.getString(R.string.aw_ach08_desc),
				prefsAchievements.getBoolean("ach8_unlocked", false),
				prefsAchievements.getBoolean("ach8_unlockedOF", false),
				"1525792");
		
		Achievement ach09 = new Achievement("AnotherWorld_ACHIEVEMENT_009",
				res.getString(R.string.aw_ach09_title),
				res.getString(R.string.aw_ach09_desc),
				prefsAchievements.getBoolean("ach9_unlocked", false),
				prefsAchievements.getBoolean("ach9_unlockedOF", false),
				"1525802");
		
		Achievement ach10 = new Achievement("AnotherWorld_ACHIEVEMENT_010",
				res.getString(R.string.aw_ach10_title),
				res.getString(R.string.aw_ach10_desc),
				prefsAchievements.getBoolean("ach10_unlocked", false),
				prefsAchievements.getBoolean("ach10_unlockedOF", false),
				"1525812");
		
		Achievement ach11 = new Achievement("AnotherWorld_ACHIEVEMENT_011",
				res.getString(R.string.aw_ach11_title),
				res.getString(R.string.aw_ach11_desc),
				prefsAchievements.getBoolean("ach11_unlocked", false),
				prefsAchievements.getBoolean("ach11_unlockedOF", false),
				"1525822");
		
		Achievement ach12 = new Achievement("AnotherWorld_ACHIEVEMENT_012",
				res.getString(R.string.aw_ach12_title),
				res.getString(R.string.aw_ach12_desc),
				prefsAchievements.getBoolean("ach12_unlocked", false),
				prefsAchievements.getBoolean("ach12_unlockedOF", false),
				"1525832");
		
		// Applied after construction because the Achievement constructor always starts at 0; a
		// missing key keeps 0.
		ach00.setPercentComplete(prefsAchievements.getInt("ach0_percentComplete", 0));
		ach01.setPercentComplete(prefsAchievements.getInt("ach1_percentComplete", 0));
		ach02.setPercentComplete(prefsAchievements.getInt("ach2_percentComplete", 0));
		ach03.setPercentComplete(prefsAchievements.getInt("ach3_percentComplete", 0));
		ach04.setPercentComplete(prefsAchievements.getInt("ach4_percentComplete", 0));
		ach05.setPercentComplete(prefsAchievements.getInt("ach5_percentComplete", 0));
		ach06.setPercentComplete(prefsAchievements.getInt("ach6_percentComplete", 0));
		ach07.setPercentComplete(prefsAchievements.getInt("ach7_percentComplete", 0));
		ach08.setPercentComplete(prefsAchievements.getInt("ach8_percentComplete", 0));
		ach09.setPercentComplete(prefsAchievements.getInt("ach9_percentComplete", 0));
		ach10.setPercentComplete(prefsAchievements.getInt("ach10_percentComplete", 0));
		ach11.setPercentComplete(prefsAchievements.getInt("ach11_percentComplete", 0));
		ach12.setPercentComplete(prefsAchievements.getInt("ach12_percentComplete", 0));
		
		// The add order fixes the indexes: index 0 is "AnotherWorld_ACHIEVEMENT_000" and index 12
		// is "_012".
		achievements.add(ach00);
		achievements.add(ach01);
		achievements.add(ach02);
		achievements.add(ach03);
		achievements.add(ach04);
		achievements.add(ach05);
		achievements.add(ach06);
		achievements.add(ach07);
		achievements.add(ach08);
		achievements.add(ach09);
		achievements.add(ach10);
		achievements.add(ach11);
		achievements.add(ach12);
	}
	
	/**
	 * No range check, so an index outside 0..12 makes ArrayList throw IndexOutOfBoundsException.
	 */
	public Achievement getAchievement(int index) {
		return achievements.get(index);
	}
	
	public boolean isAchievementUnlocked(int index) {
		// Unlike getAchievement, an out-of-range index answers false instead of throwing.
		if (index < 0 || index > 12) return false;
		Achievement achievement = achievements.get(index);
		if (achievement == null) return false;
		return achievement.isUnlocked(); 
	}
	
	/**
	 * Does nothing at all, not even storing the flag, unless thirdparty.enable is "true". The
	 * approval is stored first, so the next construction logs in automatically. If no one is
	 * logged in, the service is told of the approval, and a login starts only when bLogin is set
	 * and the network is up. If someone is already logged in, it opens the achievements dashboard
	 * instead.
	 */
	public void approveOpenFeint(boolean bLogin) {
		if (this.app.getProperty("thirdparty.enable").equalsIgnoreCase("true")) {
			SharedPreferences.Editor editPrefsSocial = prefsSocial.edit();
			editPrefsSocial.putBoolean("openFeintApproved", true);
			editPrefsSocial.commit();
			bOpenFeintApproved = true;
			if (!OpenFeint.isUserLoggedIn()) {
				OpenFeint.userApprovedFeint();
				if (bLogin && OpenFeint.isNetworkConnected()) {
					OpenFeint.login();
				}			
			} else {
				Dashboard.openAchievements();
			}
		}
	}
	
	public boolean isbOpenFeintApproved() {
		return bOpenFeintApproved;
	}
	
	/**
	 * Starts a login only when third-party features are enabled, the network is up, no user is
	 * logged in, and this instance has not tried before.
	 */
	public void loginFeint() {
  		if (this.app.getProperty("thirdparty.enable").equalsIgnoreCase("true") && OpenFeint.isNetworkConnected() &&
  				!OpenFeint.isUserLoggedIn() && !bTryLoginFeint) {
  			bTryLoginFeint = true;
  			OpenFeint.login();
  		}
	}
	
	/**
	 * Storing false stops the constructor's automatic login on later launches; the in-memory
	 * achievements are left unchanged.
	 */
	public void declineOpenFeint() {
		if (this.app.getProperty("thirdparty.enable").equalsIgnoreCase("true")) {
			SharedPreferences.Editor editPrefsSocial = prefsSocial.edit();
			editPrefsSocial.putBoolean("openFeintApproved", false);
			editPrefsSocial.commit();
			bOpenFeintApproved = false;
			OpenFeint.userDeclinedFeint();
		}
	}
	
	public void setFirstLaunchDone() {
		SharedPreferences.Editor editPrefsSocial = prefsSocial.edit();
		editPrefsSocial.putBoolean("firstLaunch", false);
		editPrefsSocial.commit();
		bFirstLaunch = false;
	}
	
	public boolean isFirstLaunch() {
		return bFirstLaunch;
	}
	
	/**
	 * Writes the flags and percentage of all 13 achievements under the same keys initAchievements
	 * reads, in one commit. Synchronized, so concurrent calls each write a whole snapshot.
	 */
	public synchronized void saveSettings() {
		SharedPreferences.Editor editAchievements = prefsAchievements.edit();
		for (int i = 0; i < 13; i++) {
			editAchievements.putBoolean("ach"+i+"_unlocked", achievements.get(i).isUnlocked());
			editAchievements.putBoolean("ach"+i+"_unlockedOF", achievements.get(i).isUnlockedOF());
			editAchievements.putInt("ach"+i+"_percentComplete", achievements.get(i).getPercentComplete());
		}
		editAchievements.commit();
	}
	

	/**
	 * Clears each achievement in memory and in storage together, including the OpenFeint
	 * confirmation flag. It does not touch the service or the social preferences.
	 */
	public void ResetAchievement() {
		SharedPreferences.Editor editAchievements = prefsAchievements.edit();
		for (int i = 0; i < 13; i++) {
			achievements.get(i).setUnlocked(false);
			editAchievements.putBoolean("ach"+i+"_unlocked", false);
			achievements.get(i).setUnlockedOF(false);
			editAchievements.putBoolean("ach"+i+"_unlockedOF", false);
			achievements.get(i).setPercentComplete(0);
			editAchievements.putInt("ach"+i+"_percentComplete", 0);
		}
		editAchievements.commit();
	}

	
	/**
	 * True only when third-party features are enabled and OpenFeint reports a network connection.
	 */
	public boolean isOpenFeintAvailable() {
		boolean bRet = false;
		
		if (this.app.getProperty("thirdparty.enable").equalsIgnoreCase("true")) {
			bRet = OpenFeint.isNetworkConnected();
		}
		
		return bRet;
	}
	
	public boolean isOpenFeintLoggedIn() {
		boolean bRet = false;
		
		if (this.app.getProperty("thirdparty.enable").equalsIgnoreCase("true")) {
			bRet = OpenFeint.isUserLoggedIn();
		}
		
		return bRet;
	}
	
	
	public void sendAllData() {
		sendAchievements();
	}
	
	/**
	 * An achievement is pending when unlocked locally but not confirmed. It is sent only if the
	 * network is up, a user is logged in and the current user is non-null; otherwise it stays
	 * pending for the next call, such as from onResume. For example, achievement 3 unlocked while
	 * offline sends nothing now; after the next successful call, its confirmation flag becomes
	 * true and is saved.
	 */
	public void sendAchievements() {
		boolean bIsAvaibleOpenFeint = isOpenFeintAvailable();
		boolean bIsLoggedInOpenFeint = isOpenFeintLoggedIn();
		
		// final lets the anonymous callback below capture the achievement.
		for(final Achievement ach : this.achievements) {
			if (ach.isUnlocked() && !ach.isUnlockedOF()) {
				if (bIsAvaibleOpenFeint) {
					if (bIsLoggedInOpenFeint) {
						CurrentUser user = OpenFeint.getCurrentUser();
						if (user != null) {
			                // The service-side achievement is addressed by the ofId passed in
			                // initAchievements, not by the game id.
			                com.openfeint.api.resource.Achievement openFeintAchievement = new com.openfeint.api.resource.Achievement(ach.getOfId());
			                openFeintAchievement.unlock(new com.openfeint.api.resource.Achievement.UnlockCB() {
								
								@Override
								public void onSuccess(boolean newUnlock) {
									ach.setUnlockedOF(true);
									saveSettings();
								}
								
								@Override
								public void onFailure(String exceptionMessage) {
									// Keeps the achievement pending, so a later sendAchievements
									// tries it again.
									ach.setUnlockedOF(false);			
								}
							});
						}
					}
				}
			}
		}
		// Runs right away, before any unlock callback has answered; each success callback saves
		// again on its own.
		saveSettings();
	}
	
	/**
	 * Takes the id at the given index and finds the first achievement with that id, ignoring case.
	 * Progress only ever rises: with 40 stored, a call with 30 changes nothing and returns false.
	 * A call with 100 sets unlocked, clears the confirmation flag so the unlock is pending, stores
	 * 100, saves and returns true. Repeating 100 then returns false, because 100 < 100 fails.
	 */
	public boolean setAchievementPercentComplete(int achievementId, int percentComplete) {
		String aID = achievements.get(achievementId).getId();
		boolean bSave = false;
		for(Achievement ach : achievements) {
			if (aID.equalsIgnoreCase(ach.getId())) {
				if (ach.getPercentComplete() < percentComplete) {
					// Only the exact value 100 unlocks; lower values just record progress.
					if (percentComplete == 100) {
						ach.setUnlocked(true);
						ach.setUnlockedOF(false);
					}
					ach.setPercentComplete(percentComplete);
					bSave = true;
				}
				break;
			}
		}
		if (bSave) {
			saveSettings();
		}
		return bSave;
	}
	
	/**
	 * Matches on the game id, not ofId, ignoring case, and marks every match confirmed. It saves
	 * only if at least one matched, so an unknown identifier changes nothing.
	 */
	public void AchievementHasBeenUnlockedForOF(String identifier)
	{
		boolean bSave = false;		
		for(Achievement ach : achievements) {
			if (ach.getId().equalsIgnoreCase(identifier)) {
				ach.setUnlockedOF(true);
				bSave = true;
			}
		}
		if (bSave) {
			saveSettings();
		}
	}
	
	/**
	 * ctx is used only on the first call; later calls return the same instance whatever context
	 * they pass.
	 */
	public static SocialManager getInstance(Context ctx) {
		if (sharedInstance == null) {
			sharedInstance = new SocialManager(ctx);
		}
		return sharedInstance;
	}
	
	/**
	 * ctx must be an Activity whose application is an AnotherWorldApplication, or the casts throw
	 * ClassCastException. app is set before initAchievements because that method reads resources
	 * from it.
	 */
	public SocialManager(Context ctx) {
		Activity activity = (Activity)ctx;
		this.app = (AnotherWorldApplication)activity.getApplication();
		
		initAchievements(ctx);
		
		prefsSocial = ctx.getSharedPreferences("social", Context.MODE_PRIVATE);
		bFirstLaunch = prefsSocial.getBoolean("firstLaunch", true);
		bOpenFeintApproved = prefsSocial.getBoolean("openFeintApproved", false);
		if (this.app.getProperty("thirdparty.enable").equalsIgnoreCase("true")) {
			OpenFeint.initialize(activity, new AnotherWorldOpenFeintDelegate(activity));
			// The automatic login happens only after an earlier approval, with a network
			// connection and no user logged in.
			if (bOpenFeintApproved) {
				if (OpenFeint.isNetworkConnected()) {
					if (!OpenFeint.isUserLoggedIn()) {
						OpenFeint.login();
					}
				}
			}
		}
	}

	/**
	 * GameActivity asks before it posts an achievement.
	 */
	public static boolean isEnabled() {
		// Reads the same thirdparty.enable property through the static application context, so no
		// instance is needed.
		return ((AnotherWorldApplication) AnotherWorldApplication.getContext()).getProperty("thirdparty.enable").equalsIgnoreCase("true");
	}

	public boolean isSignedOut() {
		return !isOpenFeintLoggedIn();
	}

	public boolean isConnected() {
		return isOpenFeintLoggedIn();
	}

	/**
	 * Approves with login requested, so connecting may start an OpenFeint login or, if already
	 * logged in, open the dashboard.
	 */
	public void connect() {
		approveOpenFeint(true);
	}

	public void disconnect() {
		declineOpenFeint();
	}

	/**
	 * Calls the dashboard directly, without the thirdparty.enable check the other entry points
	 * make.
	 */
	public void showAchievements() {
		Dashboard.openAchievements();
	}

	/**
	 * Completes the achievement and pushes it, with any other still pending. GameActivity passes
	 * false for the flag.
	 */
	public void postAchievement(int index, boolean bNotify) {
		// If the achievement is already at 100, the first call changes nothing, yet
		// sendAchievements still retries every pending unlock.
		setAchievementPercentComplete(index, 100);
		sendAchievements();
	}

	public void onStart() {
	}

	/**
	 * Unlocks that could not reach OpenFeint earlier are pushed again.
	 */
	public void onResume() {
		// sendAllData only calls sendAchievements, so this retries each unlocked achievement not
		// yet confirmed.
		sendAllData();
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
