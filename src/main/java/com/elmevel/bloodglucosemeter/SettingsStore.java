package com.elmevel.bloodglucosemeter;

import android.content.Context;

import java.util.Locale;

public class SettingsStore implements BloodGlucoseConstants {
    private final Context context;
    private static SettingsStore instance;

	private int getInt2(String key, int value) {
        return this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getInt(key, value);
    }
    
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
    private void putInt2(String paramString, int paramInt)
    {
      this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(paramString, paramInt).commit();
    }
    
    public final int getUnit()
    {
      Locale localLocale = Locale.getDefault();
      String str = String.format("%s-%s", new Object[] { 
        localLocale.getLanguage(), localLocale.getCountry() });
      // Chinese locales default to unit 0, all others to unit 1
      int i = 1;
      if (str.startsWith("zh")) {
    	  i = 0;
      }
      int j = getInt2("defaultUnit",i);

      return j;
    }
    
    public final void setUnit(int paramInt)
    {
      putInt2("defaultUnit", paramInt);
    }
    
    public final void setMemo(String paramString)
    {
      this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).edit().putString("defaultMemo", paramString).commit();
    }
    
    public final int getMeasureMode()
    {
      return getInt2("defaultMeasureMode", 0);
    }
    
    public final void setMeasureMode(int paramInt)
    {
      putInt2("defaultMeasureMode", paramInt);
    }
    
    public final int getFeel()
    {
      return getInt2("defaultFeel", R.id.rb_feel_normal);
    }
    
    public final void setFeel(int paramInt)
    {
      putInt2("defaultFeel", paramInt);
    }
    
    public final String getMemo()
    {
      return this.context.getSharedPreferences(this.context.getPackageName(), 0).getString("defaultMemo", "");
    }
}
