package com.banking.pushcampaign.marketing;

import com.banking.credentials.AppContext;
import com.banking.utils.PrefsStore;

/**
 * Utility for accessing preferences relevant to the marketing push
 * opt-in/opt-out dialog.
 */
public final class MarketingPrefs
{
	/**
	 * Returns whether the marketing communications setting is stored
	 * but not in the "permission granted" state.
	 * 
	 * @return Whether the marketing setting is stored and not granted.
	 */
    public static boolean isMarketingSettingPending()
    {
    	// An absent key counts as not pending, so a user who was never asked gets false. Only an
    	// explicitly stored false returns true. The default here is never used because the key
    	// exists.
    	PrefsStore prefs = getPrefs();
        if (prefs.contains("MARKETING_SETTING_PERMISSION_GRANTED"))
        {
        	return !prefs.getBoolean("MARKETING_SETTING_PERMISSION_GRANTED", true);
        }
        
        return false;
    }
    
    /**
     * Returns whether the marketing communications setting is granted.
     * 
     * @return Whether the marketing setting is granted.
     */
    public static boolean isMarketingSettingGranted()
    {
    	PrefsStore prefs = getPrefs();
        // An absent key reads as not granted. Before anything is stored, this method and
        // isMarketingSettingPending both return false.
        return prefs.getBoolean("MARKETING_SETTING_PERMISSION_GRANTED", false);
    }
	
	/**
	 * Returns whether the marketing permissions prompt is due
	 * for the current user.
	 * 
	 * @param lastShownTime The time compared against the stored due date.
	 * @return Whether the stored due date lies before the given time.
	 */
    public static boolean isPromptDue(long lastShownTime)
    {
    	PrefsStore prefs = getPrefs();
        // A missing due date reads as 0, so any positive time is due. The comparison is strict, so
        // a time equal to the due date is not due.
        return lastShownTime > prefs.getLong("MARKETING_PROMPT_DUE_DATE_KEY", 0L);
    }
    
    /**
     * Sets the target due date for the current user's marketing permissions prompt.
     * 
     * @param dueDate The due date timestamp.
     */
    public static void setPromptDueDate(long dueDate)
    {
    	PrefsStore prefs = getPrefs();
        prefs.putLong("MARKETING_PROMPT_DUE_DATE_KEY", dueDate);
    }

    /**
     * Returns whether the marketing permissions prompt has been accepted.
     * 
     * @return Whether the user has accepted the marketing permissions prompt.
     */
    public static boolean isMarketingPromptGranted()
    {
    	PrefsStore prefs = getPrefs();
        return prefs.getBoolean("MARKETING_PROMPT_PERMISSION_GRANTED", false);
    }
    
    /**
     * Gets the preferences manager.
     * 
     * @return The preferences manager.
     */
    public static PrefsStore getPrefs()
    {
    	// A new PrefsStore is built on every call, so none is cached between calls.
    	return new PrefsStore(AppContext.getPrefsName());
    }
}
