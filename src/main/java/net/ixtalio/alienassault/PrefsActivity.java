/*
 * Builds the settings screen in code rather than from XML, storing values in the shared
 * preferences file named PREFS_NAME, which GameActivity and MainMenuListActivity also read. The
 * loop walks the parallel arrays by index: every entry but the last becomes a check box under a
 * "Game Settings" header, and the last becomes the trackball sensitivity list. The list's summary
 * is written once from the stored value and rewritten by a change listener whenever the player
 * picks a new level.
 */
package net.ixtalio.alienassault;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class PrefsActivity extends PreferenceActivity
{
    public static final String PREFS_NAME = "alienassault_prefs";
    public static final String PREF_SOUND = "sound";
    public static final String PREF_VIBRATION = "vibration";
    public static final String PREF_TRACKBALL = "trackball";

    private PreferenceScreen mPrefsScreen;

    /**
     * mPrefs, mPrefsSummary, mPrefsKeys and mPrefsDefaults are read together by index, so a new
     * option must be inserted at the same position in all four, and the last position is always
     * built as the trackball list.
     */
    private String[] mPrefs = { "Sound", "Vibration",
            "Trackball Sensitivity"
    };
    private String[] mPrefsSummary = { "Enable in-game sound effects",
            "Enable vibration effects", "Trackball set to "
    };
    private String[] mPrefsKeys = {
            PREF_SOUND, PREF_VIBRATION,
            PREF_TRACKBALL
    };
    /**
     * The last element is never read, because the last preference is built as a list whose default
     * comes from mTrackballValues[1].
     */
    private boolean[] mPrefsDefaults = { true, true,
            true
    };
    /**
     * Labels and values line up by index, and each value string is also its own label's index, so
     * parseInt of a stored value indexes mTrackballSettings directly: "2" gives "High".
     */
    private String[] mTrackballSettings = { "Low", "Normal", "High"
    };
    private String[] mTrackballValues = { "0", "1", "2"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // get the preferences manager
        PreferenceManager prefsMan = getPreferenceManager();

        // set the preferences name
        prefsMan.setSharedPreferencesName(PREFS_NAME);

        // create the preference screen
        mPrefsScreen = prefsMan.createPreferenceScreen(this);

        for (int i = 0; i < mPrefs.length; i++)
        {
            // the last preference is the trackball sensitivity list
            if (i == mPrefs.length - 1)
            {
                ListPreference listPref = new ListPreference(this);

                listPref.setEntries(mTrackballSettings);
                listPref.setEntryValues(mTrackballValues);
                listPref.setKey(mPrefsKeys[i]);
                listPref.setTitle(mPrefs[i]);
                // Default "1" matches the fallback used by GameActivity when reading this key, so
                // an unset preference means Normal in both places.
                listPref.setDefaultValue(mTrackballValues[1]);

                // set the summary
                int sensitivity = Integer.parseInt(prefsMan.getSharedPreferences()
                        .getString(mPrefsKeys[i], mTrackballValues[1]));

                // With nothing stored the value read is "1", giving "Trackball set to Normal
                // sensitivity".
                listPref.setSummary(mPrefsSummary[i]
                        + mTrackballSettings[sensitivity] + " sensitivity");
                listPref.setDialogTitle(mPrefs[i]);

                listPref
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                        {
                            public boolean onPreferenceChange(Preference p,
                                    Object v)
                            {
                                // v is the entry value just chosen, such as "0"; the listener
                                // updates the summary immediately, and returning true lets the new
                                // value be saved.
                                int val = Integer.parseInt((String) v);
                                p
                                        .setSummary(mPrefsSummary[mPrefsSummary.length - 1]
                                                + mTrackballSettings[val]
                                                + " sensitivity");
                                return true;
                            }
                        });

                mPrefsScreen.addPreference(listPref);

            } else
            {
                // The category is added to the screen as a header row before the first check box;
                // the check boxes are added to the screen itself, not to the category.
                if (i == 0)
                {
                    // first item, so create separate category
                    PreferenceCategory category = new PreferenceCategory(this);
                    category.setTitle("Game Settings");

                    mPrefsScreen.addPreference(category);
                }
                CheckBoxPreference checkPref = new CheckBoxPreference(this);

                checkPref.setKey(mPrefsKeys[i]);
                checkPref.setTitle(mPrefs[i]);
                checkPref.setSummary(mPrefsSummary[i]);
                // Used when the key has no stored value yet, so both check boxes start enabled.
                checkPref.setDefaultValue(mPrefsDefaults[i]);

                mPrefsScreen.addPreference(checkPref);
            }
        }

        // add the screen to the view
        setPreferenceScreen(mPrefsScreen);
    }
}
