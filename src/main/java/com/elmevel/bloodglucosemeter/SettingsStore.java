/*
 * Persists user defaults for unit, measure mode, feel and memo in the app's private
 * SharedPreferences file named after the package. One shared instance is created lazily, and each
 * setter writes through commit, so the write finishes before the setter returns.
 */
package com.elmevel.bloodglucosemeter;

import android.content.Context;

import java.util.Locale;

public class SettingsStore implements BloodGlucoseConstants {
    private final Context context;
    private static SettingsStore instance;

	private int getInt(String key, int value) {
        return this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getInt(key, value);
    }
    
    /**
     * The lock makes concurrent first calls build a single instance; the first caller's context is
     * kept and later ones are ignored.
     */
    public static SettingsStore getInstance(Context context) {
        synchronized (SettingsStore.class) {
            if (instance == null) {
                instance = new SettingsStore(context);
            }
        }
        return instance;
    }
    
    private SettingsStore(Context context) {
        this.context = context;
    }
    private void putInt(String key, int value)
    {
      this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
    
    public final int getUnit()
    {
      // Builds a tag such as zh-CN or en-US; any tag starting with zh defaults to unit 0 and every
      // other to 1. The default holds only until setUnit stores a value.
      Locale locale = Locale.getDefault();
      String localeTag = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
      // Chinese locales default to unit 0, all others to unit 1
      int defaultUnit = 1;
      if (localeTag.startsWith("zh")) {
    	  defaultUnit = 0;
      }
      return getInt("defaultUnit", defaultUnit);
    }
    
    public final void setUnit(int value)
    {
      putInt("defaultUnit", value);
    }
    
    public final void setMemo(String memo)
    {
      this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("defaultMemo", memo).commit();
    }
    
    public final int getMeasureMode()
    {
      return getInt("defaultMeasureMode", 0);
    }
    
    public final void setMeasureMode(int value)
    {
      putInt("defaultMeasureMode", value);
    }
    
    public final int getFeel()
    {
      // The default is a radio-button view id, so the stored value is such an id.
      return getInt("defaultFeel", R.id.rb_feel_normal);
    }
    
    public final void setFeel(int value)
    {
      putInt("defaultFeel", value);
    }
    
    public final String getMemo()
    {
      return this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getString("defaultMemo", "");
    }
}
