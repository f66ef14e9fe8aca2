/*
 * Static helpers through which the game reaches platform services: opening URLs and store pages,
 * clipboard copy and paste, locale, package and device details, total memory, key-value storage,
 * screen orientation and keep-awake, and the web user agent. Most helpers reach the activity
 * through GameApp.getInstance(). Work that must touch views, the clipboard or WebSettings is
 * posted with runOnUiThread. pasteString and getUserAgent then block the calling thread until the
 * UI thread has produced the value, while copyString, setKeepScreenOn and setRequestedOrientation
 * return at once. Total memory and the Android ID are computed once and then held in static
 * fields.
 */
package com.sellerex.titan;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;

import io.sentry.instrumentation.file.SentryFileReader;

import java.io.BufferedReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

public class ApplicationUtilBase
{
	protected static final String TAG = "ApplicationUtil";
	protected static final String EMPTY_STRING = "";
	
    public static final String PREFERENCES_OLD = "storage";
	public static final String PREFERENCES_NEW = "storage_new";

	public static boolean canOpenURL(String strURL)
	{
		PackageManager pm = GameApp.getInstance().getPackageManager();

		if (strURL.startsWith("fb://")) {
			try {
				PackageInfo info = pm.getPackageInfo("com.facebook.katana", 0);
				return info.versionCode >= 3002850;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		// Use simple intent matching
		return pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(strURL)), 0).size() > 0;
	}
	
	public static void openURL(String url)
	{
		Log.i(TAG, url);

		final GameApp gameApp = GameApp.getInstance();
		if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("hockeyapp://") || url.startsWith("market://") || url.startsWith("line://"))
		{
			String newUrl = url.replace("market://play.google.com/store/apps/details?id=", "market://details?id=");
			try {
				gameApp.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl)));
			} catch (android.content.ActivityNotFoundException anfe) {
				GameApp.debuggerException(anfe);
			}
		}
		else if (url.startsWith("mailto:"))
		{
			try
			{
				gameApp.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			catch (android.content.ActivityNotFoundException afne)
			{
				// Fallback when no app handles ACTION_VIEW for mailto: the same URI is sent with
				// ACTION_SENDTO through a chooser titled "Send email".
				Uri uri = Uri.parse(url);
				Intent intent = (new Intent(Intent.ACTION_SENDTO));
				intent.setData(uri);
	
				gameApp.startActivity(Intent.createChooser(intent, "Send email"));
			}
		}
		else if (url.startsWith("settings://"))
		{
			try
			{
				String settingsDestination = url.substring(url.indexOf("settings://") + 11);
				Intent settingsIntent = new Intent(settingsDestination);
				gameApp.startActivity(settingsIntent);
			}
			catch (android.content.ActivityNotFoundException anfe)
			{
				GameApp.debuggerException(anfe);
			}
		}
		else if (url.startsWith("fb://"))
		{
			gameApp.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		else
		{
			try
			{
				gameApp.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url)));
			}
			catch (android.content.ActivityNotFoundException antfe)
			{
				GameApp.debuggerException(antfe);
			}
		}

	}

	public static void copyString(final String text)
	{
		final GameApp gameApp = GameApp.getInstance();
		// The copy runs later on the UI thread, so this returns before the clipboard has changed;
		// failures are only reported, never returned.
		gameApp.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					ClipboardManager clipboard = (ClipboardManager) gameApp.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("text", text);
					clipboard.setPrimaryClip(clip);
				} catch (Exception e)
				{
					GameApp.debuggerException(e);
				}
			}
		});
	}

	public static String pasteString()
	{
		final GameApp gameApp = GameApp.getInstance();
		// The clipboard is read on the UI thread inside a FutureTask; the caller then blocks on
		// get() until that task has run.
		FutureTask<String> future = new FutureTask<String>(new Callable<String>()
		{
			@Override
			public String call() throws Exception
			{
				String clipboardText = "";
				try
				{
					ClipboardManager clipboard = (ClipboardManager) gameApp.getSystemService(Context.CLIPBOARD_SERVICE);
					// Only the first clip item is read. A missing clip or an empty clip leaves the
					// result "", and an exception, such as an item with no text, is reported and
					// also gives "".
					if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0)
					{
						String itemText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
						try
						{
							// The encoded bytes are discarded; the call only checks that UTF-8
							// encoding is available before the text is accepted.
							itemText.getBytes("UTF-8");
							clipboardText = itemText;
						}
						catch (UnsupportedEncodingException e)
						{
							Log.e(TAG, "UTF-8 encoding not found.");
							return "";
						}
					}
				} catch (Exception e)
				{
					GameApp.debuggerException(e);
				}
				return clipboardText;
			}
		});

		// Activity.runOnUiThread runs the task at once when already on the UI thread, so get()
		// then returns without waiting.
		gameApp.runOnUiThread(future);
		String clipboardString;
		try
		{
			clipboardString = future.get();
		}
		catch (Exception e)
		{
			Log.w(TAG, "Error getting paste string data", e);
			clipboardString = "";
		}

		return clipboardString;
	}
	
	private static void openMarketURLImplementation(String urlStr)
	{
		final GameApp gameApp = GameApp.getInstance();
		Log.i(TAG, "ApplicationUtil.openMarketURL:");
		Log.i(TAG, urlStr);

		try
		{
			gameApp.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
		}
		catch (android.content.ActivityNotFoundException antfe)
		{
			GameApp.debuggerException(antfe);
		}
	}

	public static void openMarketURL()
	{
		final GameApp gameApp = GameApp.getInstance();
		openMarketURLImplementation("market://details?id=" + gameApp.getPackageName());
	}

	public static String getPreferredLanguage()
	{
		Locale current = Locale.getDefault();
		String pl = current.getLanguage();
		String country = current.getCountry();
		// Joins language and country with a dash, e.g. "en" and "US" give "en-US"; with no country
		// the result is just "en".
		if (!country.isEmpty())
			pl = pl + "-" + country;
		return pl;
	}
	
	public static String getLocaleCountry()
	{
		String country = Locale.getDefault().getCountry();
		// Accepts only a two-letter country, in either case, and uppercases it with the ROOT
		// locale. "us" gives "US", while a three-digit region code or an empty country gives "".
		Pattern countryRegex = Pattern.compile("[A-Z]{2}",Pattern.CASE_INSENSITIVE);
		if (countryRegex.matcher(country).matches())
			return country.toUpperCase(Locale.ROOT);
		return "";
	}

	public static String getBundleID()
	{
		final GameApp gameApp = GameApp.getInstance();
		return gameApp.getPackageName();
	}

	/**
	 * Sentinel meaning "not yet read"; any other value, including 0 after a failure, is treated as
	 * cached, so /proc/meminfo is read at most once.
	 */
	private static final int TOTAL_MEMORY_NOT_INITIALIZED = -267522035;
	private static int totalMemory = TOTAL_MEMORY_NOT_INITIALIZED;

	public static int getTotalMemory()
	{
		// First line of /proc/meminfo holds the total memory in kB
		if (totalMemory == TOTAL_MEMORY_NOT_INITIALIZED)
		{
			try
			{
				BufferedReader r = new BufferedReader(new SentryFileReader("/proc/meminfo"), 8192);
				String firstLine = r.readLine();
				// The first line looks like "MemTotal:  3900000 kB", so after splitting on
				// whitespace parts[1] is the number of kilobytes.
				String[] parts = firstLine.split("\\s+");
				int totalSizeKb = Integer.parseInt(parts[1]);
				// Shifting right by 10 converts kB to MB, rounding down: 3900000 kB becomes 3808
				// MB.
				totalMemory = totalSizeKb >> 10;
				r.close();
			}
			catch (Exception e)
			{
				// This should not really happen, but anyway, initialize to zero in case it throws exception
				totalMemory = 0;
				GameApp.debuggerException(e);
			}

		}
		return totalMemory;
	}

	public static String getKeyValue(String key) {
	    return GameApp.getInstance().getKeyValue(key);
    }

    public static void removeKeyValue(final String key) {
        // Removal stores the empty string rather than deleting the key, and readers such as
        // AppUpdater.canAskForUpdate treat an empty value as nothing stored.
        storeKeyValue(key, EMPTY_STRING);
    }

    public static void storeKeyValue(final String key, String value) {
        // A null value is stored as the empty string, while a null key or missing GameApp instance
        // makes the call do nothing.
        if (value == null) value = EMPTY_STRING;
	    GameApp instance = GameApp.getInstance();
        if (null == key) return;
        if (null == instance) return;
        instance.storeKeyValue(key, value);
    }

	static String m_cachedAndroidId;
    public static String getAndroidID() {
		// Cached only once the lookup returns non-null; a null result is looked up again on the
		// next call.
		if (m_cachedAndroidId == null) {
			final GameApp gameApp = GameApp.getInstance();
			m_cachedAndroidId = Settings.Secure.getString(gameApp.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return m_cachedAndroidId;
    }

    public static void setKeepScreenOn(final boolean screenOn)
	{
		final GameApp gameApp = GameApp.getInstance();
        final GL2JNISurfaceView view = gameApp.getView();
        // The view is fetched and null-checked on the calling thread, and the UI thread later
        // changes that same captured view.
        if (view == null) return;

		gameApp.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				view.setKeepScreenOn(screenOn);
			}
		});
	}
	
  public static void setRequestedOrientation()
  {
    final GameApp gameApp = GameApp.getInstance();
    gameApp.runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        boolean hasPortrait = false;
        boolean hasLandscape = false;
        // Bits 0x01 and 0x02 count as portrait, and bits 0x04 and 0x08 as landscape. The
        // orientation is locked only when exactly one side is allowed: 0x03 gives sensor portrait,
        // 0x0C gives sensor landscape, and 0x05 or 0 leave it unchanged.
        int bits = GameApp.getAllowedScreenRotations();
        if ((bits & 0x01) != 0 || (bits & 0x02) != 0)
          hasPortrait = true;
        if ((bits & 0x04) != 0 || (bits & 0x08) != 0)
          hasLandscape = true;

        if (hasPortrait && !hasLandscape)
          gameApp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if(hasLandscape && !hasPortrait)
          gameApp.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }
    });
  }

    public static String getAppVersion()
    {
        final GameApp gameApp = GameApp.getInstance();
	    PackageInfo pInfo = null;
        try {
            // Returns the package's versionName; if the package lookup fails, the error is
            // reported and "" is returned.
            pInfo = gameApp.getPackageManager().getPackageInfo(gameApp.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            GameApp.debuggerException(e);
            return "";
        }
        return pInfo.versionName;
    }

    /// Get user agent string
    public static String getUserAgent()
    {
		Log.i(TAG, "->getUserAgent");
		// WebSettings.getDefaultUserAgent needs API level 17; below that the method returns "".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			final String []res = new String[1];
			Runnable getUserAgentTask = new Runnable() {
				@Override
				public void run() {
					try {
						res[0] = WebSettings.getDefaultUserAgent(GameApp.getInstance());
					}
					catch (Exception e) {
						// If the lookup throws, a fixed message is returned in place of a user
						// agent, so callers still get a non-null string.
						res[0] = "User agent not available";
					}

					synchronized (this) {
						notify();
					}
				}
			};

			// The caller holds the runnable's monitor while posting, and wait() releases it, so
			// the UI thread's notify cannot run before the caller is waiting.
			synchronized (getUserAgentTask)
			{
				GameApp.getInstance().runOnUiThread(getUserAgentTask);
				try {
					getUserAgentTask.wait();
				} catch (InterruptedException e) {
					Log.w(TAG, "getUserAgent exception: " + e.getMessage());
				}
			}
			Log.i(TAG, "getUserAgent returning: " + res[0]);
			Log.i(TAG, "<-getUserAgent");
			return res[0];
		} else {
			Log.i(TAG, "getUserAgent empty string cause user agent is not available: ");
			Log.i(TAG, "<-getUserAgent");
			return "";
		}
    }

    /**
     * Detail codes the caller passes to getPlatformDetail, numbered 256 to 275.
     */
    private static final int ANDROID_BOARD = 256;
    private static final int ANDROID_BOOTLOADER = 257;
    private static final int ANDROID_BRAND = 258;
    private static final int ANDROID_CPU_ABI = 259;
    private static final int ANDROID_CPU_ABI2 = 260;
    private static final int ANDROID_DEVICE = 261;
    private static final int ANDROID_DISPLAY = 262;
    private static final int ANDROID_FINGERPRINT = 263;
    private static final int ANDROID_HARDWARE = 264;
    private static final int ANDROID_MANUFACTURER = 265;
    private static final int ANDROID_MODEL = 266;
    private static final int ANDROID_PRODUCT = 267;
    private static final int ANDROID_TAGS = 268;
    private static final int ANDROID_TYPE = 269;
    private static final int ANDROID_RELEASE = 270;
    private static final int ANDROID_XDPI = 271;
    private static final int ANDROID_YDPI = 272;
    private static final int ANDROID_DENSITY = 273;
    private static final int ANDROID_TOTALMEM = 274;
    private static final int ANDROID_AVAILMEM = 275;

    public static void changeKunlunAccount()
    {
    }

    public static void setKunlunPlayerInfo(String pi, int iceId, int icsId, String nickName, boolean isUnderAge, boolean isUnderAge2, boolean isUnderAge3)
    {
        Log.i(TAG, "ApplicationUtil.setKunlunPlayerInfo()");
    }

    /**
     * Maps a detail code to a Build field or a display or memory figure, always as a string. An
     * unknown code or a null field gives "".
     */
    public static String getPlatformDetail(int detail)
    {
        String value = null;
        switch(detail) {
            case ANDROID_BOARD:
                value = android.os.Build.BOARD;
                break;
            case ANDROID_BOOTLOADER:
                value = android.os.Build.BOOTLOADER;
                break;
            case ANDROID_BRAND:
                value = android.os.Build.BRAND;
                break;
            case ANDROID_CPU_ABI:
                value = android.os.Build.CPU_ABI;
                break;
            case ANDROID_CPU_ABI2:
                value = android.os.Build.CPU_ABI2;
                break;
            case ANDROID_DEVICE:
                value = android.os.Build.DEVICE;
                break;
            case ANDROID_DISPLAY:
                value = android.os.Build.DISPLAY;
                break;
            case ANDROID_FINGERPRINT:
                value = android.os.Build.FINGERPRINT;
                break;
            case ANDROID_HARDWARE:
                value = android.os.Build.HARDWARE;
                break;
            case ANDROID_MANUFACTURER:
                value = android.os.Build.MANUFACTURER;
                break;
            case ANDROID_MODEL:
                value = android.os.Build.MODEL;
                break;
            case ANDROID_PRODUCT:
                value = android.os.Build.PRODUCT;
                break;
            case ANDROID_TAGS:
                value = android.os.Build.TAGS;
                break;
            case ANDROID_TYPE:
                value = android.os.Build.TYPE;
                break;
            case ANDROID_RELEASE:
                value = android.os.Build.VERSION.RELEASE;
                break;
            case ANDROID_XDPI: {
                final GameApp gameApp = GameApp.getInstance();
                DisplayMetrics metrics = new DisplayMetrics();
                gameApp.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                value = String.valueOf(metrics.xdpi);
                break;
            }
            case ANDROID_YDPI: {
                final GameApp gameApp = GameApp.getInstance();
                DisplayMetrics metrics = new DisplayMetrics();
                gameApp.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                value = String.valueOf(metrics.ydpi);
                break;
            }
            case ANDROID_DENSITY: {
                final GameApp gameApp = GameApp.getInstance();
                DisplayMetrics metrics = new DisplayMetrics();
                gameApp.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                value = String.valueOf(metrics.density);
                break;
            }
            case ANDROID_TOTALMEM:
                // getTotalMemory is in MB, so this converts back to bytes using long arithmetic to
                // avoid int overflow: 3808 MB gives 3992977408.
                value = String.valueOf(getTotalMemory() * 1024L * 1024L);
                break;
            case ANDROID_AVAILMEM:
            {
                final GameApp gameApp = GameApp.getInstance();
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) gameApp.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                // Unlike the total above, this reads the system's current free memory in bytes on
                // each call, with no caching.
                value = String.valueOf(mi.availMem);
                break;
            }
        }

        return (value != null) ? value : EMPTY_STRING;
    }

    /**
     * getKunlunUID, getKunlunPI, getKunlunSSO and getKunlunUname all return "", and the setter
     * above only logs its arguments.
     */
    public static String getKunlunUID()
    {
        return EMPTY_STRING;
    }

    public static String getKunlunPI()
    {
        return EMPTY_STRING;
    }

    public static String getKunlunSSO()
    {
        return EMPTY_STRING;
    }

    public static String getKunlunUname()
    {
        return EMPTY_STRING;
    }

    /**
     * Always false in this class.
     */
    public static boolean isAmazonDeviceMessagingSupported()
    {
        return false;
    }

    public static boolean isLowLatencyDevice() {
		GameApp gameApp = GameApp.getInstance();
		if (null != gameApp) {    // Sanity safety.
			// The device counts as low latency if it reports either the low-latency or the pro
			// audio feature.
			boolean hasLowLatency = GameApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
			boolean hasPro = GameApp.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
			return(hasLowLatency || hasPro);
		}

		return(false);
	}

    public static String getServerEnvironment() {
        // Returns the game's SERVER_ENVIRONMENT build value, cast to String, or "" when no GameApp
        // instance exists.
        if (GameApp.getInstance() != null) return (String) GameApp.getInstance().getBuildConfigFromGame("SERVER_ENVIRONMENT");
        return EMPTY_STRING;
    }

    /**
     * Stubs: the exit screen does nothing, and both identifiers are always "".
     */
    public static void showKunlunExitScreen() {}
    public static String getOpenUDID() { return EMPTY_STRING; }
    public static String getIMEI() { return EMPTY_STRING; }

}
