/*
 * Static helpers for an Android app: reading a bundled country list, hashing login data, opening
 * related apps or their store pages, checking connectivity, two network calls that update the user
 * and token, clearing an old image folder, URL-encoding and reading or writing two preference
 * files. Country lookups all go through the private getCountries, which re-reads and parses the
 * raw JSON resource on each call. updateUser and updateToken run in that order: a successful user
 * update saves the language inside a transaction and then asks for a new token. Preference helpers
 * write to one of two named files, and values must be read back from the file they were written
 * to.
 */
package com.brabevex.connectionlayer.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brabevex.connectionlayer.R;
import com.brabevex.connectionlayer.core.CoreInterface;
import com.brabevex.connectionlayer.core.NamedItem;
import com.brabevex.connectionlayer.core.SimpleRequestResult;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.http.APIManager;
import com.brabevex.connectionlayer.http.APIVersion;
import com.brabevex.connectionlayer.http.BaseHttpResponse;
import com.brabevex.connectionlayer.http.CommonAPI;
import com.brabevex.connectionlayer.http.URLUtil;
import com.brabevex.connectionlayer.model.Country;
import com.brabevex.connectionlayer.model.LocationBase;
import com.brabevex.connectionlayer.model.Place;
import com.brabevex.connectionlayer.model.WOKerCallback;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.task.WOKAsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WOKUtils {

	/**
	 * Picks one entry at random from the string-array resource; an empty array would make
	 * nextInt(0) throw IllegalArgumentException.
	 */
	public static String getInternetDownMsg(Context context) {
		String[] msgs = context.getResources().getStringArray(R.array.Internet_down_msg);
		return msgs[new Random().nextInt(msgs.length)];
	}

	/**
	 * Parses the same countries resource as getCountries but leaves the list in file order. A
	 * missing resource gives a null stream, and the resulting exception is caught here, so callers
	 * get an empty list.
	 */
	public static List<Place> getCountryPlaces(Context context){
		try {
			Gson g = new Gson();
			return g.fromJson(getJSONString(WOKUtils.getResourceStream(context, R.raw.countries)),
					new TypeToken<List<Place>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * Gson builds the element type from the given Type, so callers pass a TypeToken such as
	 * List<Country>. The comparator treats a pair as equal when either name is null, so those
	 * entries keep no defined place in the order. Any failure while reading or parsing gives an
	 * empty list.
	 */
	private static <T extends NamedItem> List<T> getCountries(Context context, Type type){
		try {
			Gson g = new Gson();
			List<T> countries = g.fromJson(getJSONString(WOKUtils.getResourceStream(context, R.raw.countries)), type);
			Collections.sort(countries, new Comparator<T>() {
				@Override
				public int compare(T o1, T o2) {
					if(o1.getName() == null || o2.getName() == null)
						return 0;
					return o1.getName().compareTo(o2.getName());
				}
			});
			return countries;
		} catch (Exception e) {
			e.printStackTrace();
			return new  ArrayList<>();
		}
	}

	/**
	 * Keeps only the items whose getId() appears in the list, compared with List.contains, so the
	 * ids must be boxed to the same type as getId() returns. A null or empty list returns every
	 * item, already sorted.
	 */
	public static<T extends NamedItem> List<T> getCountries(Context context, List<Long> continentsIDs,
															Type type){
		try {
			List<T> countries = getCountries(context, type);
			if(continentsIDs == null || continentsIDs.isEmpty())
				return countries;
			// The capacity is only an initial size; the result can grow beyond it.
			List<T> selCountries = new ArrayList<>(continentsIDs.size());
			for(T country: countries){
				if(country == null)
					continue;
				if(continentsIDs.contains(country.getId()))
					selCountries.add(country);
			}
			return selCountries;
		} catch (Exception e) {
			e.printStackTrace();
			return new  ArrayList<>();
		}
	}

	public static boolean isValidEmail(String target) {
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		// Null gives false instead of reaching the matcher, and the whole string must match, not
		// just part of it.
		return (target != null && pattern.matcher(target).matches());
	}

	/**
	 * Returns null when the id is not found; callers in this class rely on their own catch blocks
	 * to turn that into an empty result.
	 */
	public static InputStream getResourceStream(Context context, int resourceId) {
		try {
			return context.getResources().openRawResource(resourceId);
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
		return null;
	}

	public static String md5LoginPassword(final String password) {
		return md5(password);
	}

	/**
	 * Expects an MD5 hex string already made by md5LoginPassword. For the same login and password,
	 * md5LoginPasswordHashed(login, md5LoginPassword(pw)) equals md5LoginHash(login, pw), because
	 * both hash the lowercased login followed by the lowercased password hash.
	 */
	public static String md5LoginPasswordHashed(final String login, final String md5Password) {
		return md5(login.toLowerCase(Locale.US) + md5Password.toLowerCase(Locale.US));
	}

	public static String md5LoginHash(String login, String password) {
		return md5(login.toLowerCase(Locale.US) + md5(password).toLowerCase(Locale.US));
	}

	/**
	 * Joins each argument's string form with no separator before hashing, so ("ab", "c") and ("a",
	 * "bc") give the same hash; a null argument is appended as "null".
	 */
	public static String md5Keys(Object... os){
		StringBuilder buffer= new StringBuilder(os.length);
		for (Object o : os){
			buffer.append(o);
		}
		return md5(buffer.toString());
	}

	/**
	 * Returns 32 lowercase hex characters, or "" if the platform lacks MD5.
	 */
	private static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF turns a negative byte into 0..255, for example -1 becomes 255
				// and prints "ff". A small value such as 0x0A prints only "a", so the loop below
				// pads it to "0a" to keep two digits per byte.
				StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
				while (h.length() < 2)
					h.insert(0, "0");
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	 /**
	  * For a versionName of "1.2" this returns "v1.2"; if the package cannot be found it returns
	  * "".
	  */
	 public static String getAppVersion(Context context) {
	     try {
	         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	         return "v" + packageInfo.versionName;
	     } catch (PackageManager.NameNotFoundException e) {
	         return "";
	     }
	 }

	public static void openWOKApp(Context c, String schema){
		openWOKApp(c,  getPackageBySchema(schema), null);
	}

	public static void openWOKApp(Context c, Uri uri){
		openWOKApp(c,  getPackageBySchema(uri.getScheme()), uri);
	}

	/**
	 * Maps a URI scheme to the package that handles it; any unknown scheme falls to the default
	 * package. A null scheme makes the string switch throw NullPointerException.
	 */
	private static String getPackageBySchema(String schema) {
		switch (schema){
			case "wikiflip":
				return "com.brabevex.wikiflip";
			case "quizking":
				return "com.brabevex.quizking";
			default:
				return "com.brabevex.wiki";
		}
	}

	private static void openWOKApp(Context c, String packageName, Uri uri) {
		PackageManager packageManager = c.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);

		// No launch intent means the package is not installed, so a store page is opened instead:
		// first through the market scheme, then through the web URL if no activity handles that
		// scheme.
		if (intent == null) {
			try {
				c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException e) {
				c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
			}
		} else {
			// The URI is attached as intent data before the action and category are set, so the
			// launched app can read it.
			if(uri != null)
				intent.setData(uri);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			c.startActivity(intent);
		}
	}

	/**
	 * The request comes from URLUtil, and the reply is parsed as a BaseHttpResponse with no typed
	 * body. Success needs a non-empty token in the response head. The token and the user's
	 * language id are then saved inside executeWOKerTransaction, and onSuccess is sent from within
	 * that transaction. A missing token and a request error both go to onError.
	 */
	public static void updateToken(CoreInterface ctx, final WOKerInterface userBase
			, final SimpleTaskCallback<String> callback) {
		APIManager apiRequest = URLUtil.getRequestTokenAPI(ctx.getContext(), userBase);
		Type t = new TypeToken<BaseHttpResponse<Void, Void>>() {}.getType();
		apiRequest.setGsonType(t);
		new WOKAsyncTask.WOKAsyncTaskHandler(ctx, apiRequest, new SimpleRequestResult<Void, Void>() {
			@Override
			public void onResult(final BaseHttpResponse<Void, Void> result) {
				if (result != null && result.getHead() != null
						&& result.getHead().getToken() != null && !result.getHead().getToken().isEmpty()) {
					ctx.executeWOKerTransaction(new WOKerCallback() {
						@Override
						public void updateWOKer(WOKerInterface woki) {
							woki.setLangId(userBase.getLangId());
							woki.setToken(result.getHead().getToken());
							if (callback != null) {
								callback.onSuccess("Token updated successfully!!");
							}
						}
					});
				} else {
					if (callback != null) {
						callback.onError("Can't update token, Server returned with error!");
					}
				}
			}

			@Override
			public void onError(String errorMessage) {
				if (callback != null) {
					callback.onError(errorMessage);
				}
			}
		});
	}

	/**
	 * readLine strips line endings, so the lines are joined with nothing between them. The reader
	 * is closed only when the loop ends without an exception.
	 */
	private static String getJSONString(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null)
			sb.append(line);
		reader.close();
		return sb.toString();
	}

	@SuppressLint("MissingPermission")
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public static void quitHandlerThread(HandlerThread mWorkerThread) {
		if (mWorkerThread != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// From API 18, quitSafely lets messages that are already due finish first; older
				// versions only have quit, which drops every pending message.
				mWorkerThread.quitSafely();
			} else {
				mWorkerThread.quit();
			}
		}
	}

	/**
	 * Only starts when isOnline is true; otherwise the callback gets an error at once. The request
	 * body is a JSON object with the language id under "lngid", sent to the user endpoint with the
	 * "me" parameter.
	 */
	public static void updateUser(final CoreInterface ctx, final int lngId, final SimpleTaskCallback<String> callback) {
		if (WOKUtils.isOnline(ctx.getContext())) {
			APIManager authRequest = APIManager.build(CommonAPI.USER, APIVersion.API_2_7);
			URLUtil.setUrlParam(authRequest, "me");
			JSONObject json = new JSONObject();
			try {
				json.put("lngid", lngId);
			} catch (JSONException e) {
			}
			authRequest.setBodyJson(json.toString());
			Type t = new TypeToken<BaseHttpResponse<Void, Void>>(){}.getType();
			authRequest.setGsonType(t);
			new WOKAsyncTask.WOKAsyncTaskHandler(ctx, authRequest,  new SimpleRequestResult<Void, Void >() {
				@Override
				public void onResult(BaseHttpResponse<Void, Void > result) {
					if (result != null && result.getHead() != null
							&& result.getHead().getStatus() >= BaseHttpResponse.ResponseStatus.DONE_NO_DATA) {

						// The language is saved both as the user language and as the token
						// language, and then updateToken runs with the same callback. The callback
						// therefore reports the token refresh, not this request.
						ctx.executeWOKerTransaction(new WOKerCallback(){
							@Override
							public void updateWOKer(WOKerInterface woki) {
								woki.setLangId(lngId);
								woki.setTokenLangId(lngId);
								updateToken(ctx, woki, callback);
							}
						});
					} else {
						if (callback != null)
							callback.onError("Failed to Update language");
					}
				}

				@Override
				public void onError(String errorMessage) {
					if (callback != null)
						callback.onError(errorMessage);
				}
			});

		} else if (callback != null) {
			callback.onError("No internet connection!");
		}
	}

	/**
	 * Only builds the path under the cache dir; the directory is not created here.
	 */
	public static File getWikiCacheFile(Context context){
		return new File(context.getCacheDir(), "wiki");
	}

	/**
	 * Before returning, this removes a leftover image folder: under the cache dir, named after the
	 * package, when external storage is not mounted, or a "WOK" folder at the root of external
	 * storage when it is. Any failure is only logged, and the internal files dir is returned in
	 * every case. Being synchronized keeps two callers from deleting the same tree at once.
	 */
	public synchronized static File getWOKFilesDir(Context context) {

		// Removes the old image folder before returning the internal files dir
		try {
			File imageFolder;
			String root;
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				root = context.getCacheDir().getAbsolutePath();
				imageFolder = new File( root, context.getPackageName());
			} else {
				root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WOK";
				imageFolder = new File(root);
			}

			if (imageFolder.exists()) {
				deleteRecursive(imageFolder);
			}
		}catch(Exception e) {
			Timber.e("Delete Old images File: %s", e.getMessage());
		}
		return context.getFilesDir();
	}

	/**
	 * Children are deleted before their parent because File.delete fails on a directory that is
	 * not empty; each result is logged.
	 */
	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				deleteRecursive(child);
			}
		}
		Timber.e("Old images Files Deleted!!! : %s", fileOrDirectory.delete());
	}

	private static String urlEncodeUTF8(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new UnsupportedOperationException(e);
		}
	}

	/**
	 * Builds "key=value" pairs joined with "&", in the map's iteration order. URLEncoder writes a
	 * space as "+", so {"a b": "c&d"} becomes "a+b=c%26d". A null key or value throws
	 * NullPointerException at toString.
	 */
	public static String urlEncodeUTF8(Map<?, ?> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(String.format("%s=%s", urlEncodeUTF8(entry.getKey().toString()),
					urlEncodeUTF8(entry.getValue().toString())));
		}
		return sb.toString();
	}

	/**
	 * Every store and get "Shared" helper uses the "wok_shared_pref" file. apply updates the
	 * in-memory copy at once and writes to disk in the background, so a read straight after this
	 * sees the new value.
	 */
	public static void storeSharedItem(Context ctx, String key, String value) {
		SharedPreferences pref = ctx.getSharedPreferences("wok_shared_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.apply();
	}

	public static String getSharedString(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences("wok_shared_pref", Context.MODE_PRIVATE);
		// Gives null for a key that was never stored.
		return pref.getString(key, null);
	}
	public static boolean getSharedBoolean(Context context, String key){
		SharedPreferences pref =
				context.getSharedPreferences("wok_shared_pref", Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}

	public static boolean getArchivedBoolean(Context context, String key){
		return getArchivedBoolean(context, key, false);
	}

	/**
	 * The archive helpers use the separate "archived_shared_pref" file, so a key archived there
	 * cannot be read with the Shared getters.
	 */
	public static boolean getArchivedBoolean(Context context, String key, boolean def){
		SharedPreferences pref =
				context.getSharedPreferences("archived_shared_pref", Context.MODE_PRIVATE);
		return pref.getBoolean(key, def);
	}

	public static int getArchivedInt(Context context, String key, int def){
		SharedPreferences pref =
				context.getSharedPreferences("archived_shared_pref", Context.MODE_PRIVATE);
		return pref.getInt(key, def);
	}

	public static long getArchivedLong(Context context, String key,long def){
		SharedPreferences pref =
				context.getSharedPreferences("archived_shared_pref", Context.MODE_PRIVATE);
		return pref.getLong(key, def);
	}

	public static String getArchivedString(Context context, String key){
		SharedPreferences pref =
				context.getSharedPreferences("archived_shared_pref", Context.MODE_PRIVATE);
		return pref.getString(key, null);
	}

	public static boolean getSharedBoolean(Context context, String key, boolean _default){
		SharedPreferences pref =
				context.getSharedPreferences("wok_shared_pref", Context.MODE_PRIVATE);
		return pref.getBoolean(key, _default);
	}

	public static int getSharedInt(Context context, String key, int _default) {
		SharedPreferences pref =
				context.getSharedPreferences("wok_shared_pref", Context.MODE_PRIVATE);
		return pref.getInt(key, _default);
	}

	public static void storeSharedItem(Context ctx, String key, boolean value) {
		SharedPreferences pref = ctx.getSharedPreferences("wok_shared_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key,  value);
		editor.apply();
	}

	public static void archiveItem(Context ctx, String key, boolean value){
		SharedPreferences pref = ctx.getSharedPreferences("archived_shared_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key,  value);
		editor.apply();
	}

	public static void archiveItem(Context ctx, String key, String value){
		SharedPreferences pref = ctx.getSharedPreferences("archived_shared_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key,  value);
		editor.apply();
	}

	public static void archiveItem(Context ctx, String key, int value){
		SharedPreferences pref = ctx.getSharedPreferences("archived_shared_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key,  value);
		editor.apply();
	}

	public static void archiveItem(Context ctx, String key, long value){
		SharedPreferences pref = ctx.getSharedPreferences("archived_shared_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key,  value);
		editor.apply();
	}

	/**
	 * The Integer is unboxed for putInt, so a null value throws NullPointerException.
	 */
	public static void storeSharedItem(Context ctx, String key, Integer value) {
		SharedPreferences pref = ctx.getSharedPreferences("wok_shared_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static void openAppInGooglePlay(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
	}

	/**
	 * Returns 0 when no resource with that name and type exists.
	 */
	public static int getResourceByName(Context context, String defType, String name){
		return context.getResources().getIdentifier(name, defType,context.getPackageName());
	}

	/**
	 * Any package other than the three listed throws, so this only works inside one of those apps.
	 */
	public static String getPlatform(Context context){
		switch (context.getApplicationInfo().packageName){
			case "com.brabevex.quizking":
				return "QK";
			case "com.brabevex.wikiflip":
				return "WF";
			case "com.brabevex.wiki":
				return "WW";
			default:
				throw new RuntimeException("Missing platform!");
		}
	}

	/**
	 * The code comes from the SIM or network, which getUserCountry lowercases, or else from the
	 * locale; getCountryByISO compares both sides in lower case, so either form matches.
	 */
	public static Country getCountry(Context context){
		return getCountryByISO(context, getUserCountry(context));
	}

	private static String getUserCountry(Context context) {
		try {
			final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry =  tm.getSimCountryIso();
			// A code of any length other than two letters is not used.
			if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
				return simCountry.toLowerCase(Locale.US);
			}
			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				final String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		}
		catch (Exception e) { Timber.e(e); }

		// From API 24 the configuration holds a list of locales, and the first one is used; older
		// versions have a single locale field.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return context.getResources().getConfiguration().getLocales().get(0).getCountry();
		return context.getResources().getConfiguration().locale.getCountry();
	}

	private static Country getCountryByISO(Context context, String countryCode){
		Timber.d("Locale Country :%s", countryCode);
		if(countryCode == null)
			return null;
		// Returns the first country whose abbreviation equals the code, ignoring case.
		List<Country> allCountries = getCountries(context, new TypeToken<List<Country>>(){}.getType());
		for (Country country : allCountries)
			if (country.getAbbreviation().toLowerCase().equals(countryCode.toLowerCase()))
				return country;
		return null;
	}

	/**
	 * Stops at the first country whose name matches, ignoring case, and copies its continent and
	 * id into the location before returning it.
	 */
	public static Country getCountry(Context context, LocationBase location){
		if(location == null)
			return null;
		Timber.d("Facebook Country: %s", location.getCountryName());
		List<Country> allCountries = getCountries(context, new TypeToken<List<Country>>(){}.getType());
		for (Country country : allCountries)
			if (country.getName().equalsIgnoreCase(location.getCountryName())){
				location.setContinentID(country.getContinentID());
				location.setCountryId((int)country.getId());
				return country;
			}
		return null;
	}

	/**
	 * Update Location if found
	 */
	public static void updateLocation(Context context, @NonNull LocationBase location){
		// Unlike getCountry, the loop does not stop at a match, so if two entries shared a name
		// the location would end up with the last one's ids. A location with no matching country
		// is left unchanged.
		List<Country> allCountries = getCountries(context, new TypeToken<List<Country>>(){}.getType());
		for (Country country : allCountries)
			if (country.getName().equalsIgnoreCase(location.getCountryName())){
				location.setContinentID(country.getContinentID());
				location.setCountryId((int)country.getId());
			}
	}

	/**
	 * A null name returns null before the list is loaded.
	 */
	public static Country getCountryByName(Context context, String countryName){
		Timber.d("Facebook Country: %s", countryName);
		if(countryName == null)
			return null;
		List<Country> allCountries = getCountries(context, new TypeToken<List<Country>>(){}.getType());
		for (Country country : allCountries)
			if (country.getName().toLowerCase().equals(countryName.toLowerCase()))
				return country;
		return null;
	}

	public static Country getCountryByID(Context context, int countryID){
		Timber.d("Country id: %s", countryID);
		List<Country> allCountries = getCountries(context, new TypeToken<List<Country>>(){}.getType());
		for (Country country : allCountries)
			if (country.getId() == countryID)
				return country;
		return null;
	}

}
