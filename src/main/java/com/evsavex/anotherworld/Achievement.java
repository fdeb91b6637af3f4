/*
 * Holds one achievement's display text, its local unlock flag, a separate flag recording that the
 * OpenFeint service has confirmed the unlock, a completion percentage and an FB flag.
 * SocialManager builds these from saved preferences and changes the flags and percentage as
 * progress is made and sent.
 */
package com.evsavex.anotherworld;

public class Achievement {
	private String ofId;
	private String id;
	/**
	 * Set once the game itself unlocks the achievement. Together with bIsUnlockedOF, true here and
	 * false there marks an unlock still waiting to be sent.
	 */
	private boolean bIsUnlocked;
	private boolean bIsUnlockedOF;
	private boolean bHasToBePublishedOnFB;
	private int percentComplete;
	private String name;
	private String description;
	
	public String getId() {
		return id;
	}
	
	public String getOfId() {
		return ofId;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getName() {
		return name;
	}
	
	public int getPercentComplete() {
		return percentComplete;
	}
	
	public void setPercentComplete(int percent) {
		percentComplete = percent;
	}
	
	public void setHasToBePublishedOnFB(boolean published) {
		bHasToBePublishedOnFB = published;
	}
	
	public void setUnlocked(boolean unlocked) {
		bIsUnlocked = unlocked;
	}
	
	public void setUnlockedOF(boolean unlockedOF) {
		bIsUnlockedOF = unlockedOF;
	}
	

	public boolean isUnlocked() {
		return bIsUnlocked;
	}
	
	public boolean isUnlockedOF() {
		return bIsUnlockedOF;
	}
	
	public boolean hasToBePublishedOnFB() {
		return bHasToBePublishedOnFB;
	}
	
	/**
	 * Every instance starts at 0 percent with the FB flag false, so a saved percentage must be
	 * applied afterwards with setPercentComplete. The four strings must be non-null, because new
	 * String(null) throws NullPointerException.
	 */
	public Achievement(String _id, String _name, String _description, boolean isUnlocked, boolean isUnlockedOF, String _ofId) {
		bIsUnlocked = isUnlocked;
		bIsUnlockedOF = isUnlockedOF;
		bHasToBePublishedOnFB = false;
		percentComplete = 0;
		
		id = new String (_id);
		name = new String(_name);
		description = new String(_description);
		
		ofId = new String(_ofId);
	}
	
}
