/*
 * Static helpers for an Android banking app. A shared Context field, set by setContext or filled
 * lazily from IFSApplication by getContext, backs resource lookups, screen and keyboard calls, and
 * the intents built here. Formatters turn amounts, phone numbers, account numbers and addresses
 * into display strings. Feature checks combine boolean resources with ConfigProvider,
 * ServiceLocator and ConfigCache settings. A group of methods tracks features across launches in a
 * PrefsStore: a comma-joined known list, a comma-joined new list, and one key per new feature
 * holding the time, seven days ahead, when it stops counting as new.
 */
package com.banking.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.banking.R;
import com.banking.activities.fragment.TransactionHistoryFragment;
import com.banking.config.ConfigProvider;
import com.banking.config.ServiceLocator;
import com.banking.controller.IFSApplication;
import com.banking.fingerprint.FingerprintController;
import com.banking.crypto.HmacSigner;
import com.banking.crypto.SignatureMethod;
import com.banking.session.AppSession;
import com.banking.credentials.AppContext;
import com.banking.credentials.ConfigLoader;
import com.banking.credentials.ConfigStore;
import com.banking.model.JSON.fiConfiguration.FISpecificConfiguration;
import com.banking.model.JSON.userConfiguration.BillPayConfiguration;
import com.banking.model.JSON.userConfiguration.CrossSellConfiguration;
import com.banking.model.JSON.userConfiguration.MobileCashConfiguration;
import com.banking.model.JSON.userConfiguration.P2PConfiguration;
import com.banking.model.JSON.userConfiguration.PurchaseRewardsConfiguration;
import com.banking.model.JSON.userConfiguration.SettingsConfiguration;
import com.banking.model.datacontainer.ErrorDataContainer;
import com.banking.model.datacontainer.common.Account;
import com.banking.model.datacontainer.common.Address;
import com.banking.model.datacontainer.history.HistoryItem;
import com.di.httpsim.Parser;
import com.di.mobilesdk.exception.MobileSdkException;
import com.di.mobilesdk.util.AppInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class AppUtils {

	/**
	 * Shared by all static methods. Many of them (getString2, resolveStringId, dialPhone,
	 * isLandscape, screen sizes, writeEncodedFile) read this field directly rather than through
	 * getContext, so setContext or one earlier getContext call must have filled it first.
	 */
	private static Context context = null;

	/**
	 * Format of the feature due-times written by reconcileNewFeatures and addNewFeature and read
	 * back by isNewFeatureActive.
	 */
	public static String dateTimePattern = "yyyy-MM-dd'T'HH:mm:ss-Z";
	/**
	 * Built once from dateTimePattern when the class loads. Writers pass dateTimePattern itself
	 * while the reader uses this formatter, so the two agree only while the pattern field keeps
	 * its initial value.
	 */
	public static org.joda.time.format.DateTimeFormatter dateTimeFormatter = org.joda.time.format.DateTimeFormat.forPattern(dateTimePattern);

    /**
     * Holds the single Bus that getCacheInstance creates on its first call and returns on later
     * calls.
     */
    private static com.squareup.otto.Bus imageCache;

	/**
	 * Encodes a url component using the UTF-8 scheme.
	 *
	 * @param str
	 *            is the input string.
	 * @return encoded string.
	 */
	public static String encodeUrlComponent(String str) {
		String encodedURL = null;
		try {
			// URLEncoder applies form encoding, so spaces become '+' and reserved characters
			// become percent escapes. For example, "a b&c" becomes "a+b%26c".
			encodedURL = URLEncoder.encode(str, "UTF-8");
		} catch (final UnsupportedEncodingException uee) {
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}

			throw new RuntimeException("CMA supports UTF-8 encoding!");
		} catch (final Exception e) {
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}
		}
		return encodedURL;
	}

	public AppUtils() {

	}

	/**
	 * set the context, same should be used for i18n message.
	 *
	 */
	public static void setContext(Context toSet) {
		context = toSet;
	}

	/**
	 * Returns the context, falling back to the application context when none
	 * has been set.
	 *
	 */
	public static Context getContext() {
		// The first call with no context set caches the application context in the field, so later
		// direct reads of the field see it too.
		if (context == null) {
			context = IFSApplication.getAppContext();
		}
		return context;
	}

	/**
	 * Create the intent to open the website
	 */
	public static Intent buildWebIntent(String url) {
		if (!url.contains("http"))
			url = "http://" + url;

		final String qp = ServiceLocator.get(FISpecificConfiguration.class).getWebsite().getQueryParameters();
		if (qp != null && qp.trim().length() > 0) {
			if (url.contains("?"))
				url = url + "&" + qp;
			else
				url = url + "?" + qp;
		}

		final Uri website = Uri.parse(url);
		return new Intent(android.content.Intent.ACTION_VIEW, website);
	}

	/**
	 * On Marshmallow and above the call starts only if CALL_PHONE is already granted at runtime;
	 * otherwise nothing happens and no permission is requested. Older versions grant the
	 * permission at install, so they dial directly. FLAG_ACTIVITY_NEW_TASK is needed because the
	 * stored context may not be an Activity.
	 */
	public static void dialPhone(final String com) {
		if(ContextUtils.isMarshmallowOrAbove()){
			if(context.checkSelfPermission(android.Manifest.permission.CALL_PHONE)
					== PackageManager.PERMISSION_GRANTED){
				Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+com));
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(in);
			}
		}else{
			Intent in = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+com));
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		}

	}

	/**
	 * Method to check if a alert is to be shown
	 *
	 *
	 */
	public static boolean isIgnorableError(ErrorDataContainer ec) {
		// Returns true only when the error code equals one of the six listed codes. A null
		// container gives false, but a container whose error code is null throws on the first
		// equals call.
		boolean result = false;
		if (ec != null) {
			if (ec.getErrorCode().equals("25141") ||
				ec.getErrorCode().equals("25143") ||
				ec.getErrorCode().equals("25144") ||
				ec.getErrorCode().equals("25105") ||
				ec.getErrorCode().equals("26345") ||
				ec.getErrorCode().equals("25140")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Provides masked account number. e.g. *5220.
	 *
	 * @param accountNumber
	 *            string which can be AccountNumber, AccountDisplaySystemCode,
	 *            RoutingNumber.
	 * @return masked accountNumber
	 */
	public static String maskAccountNumber(String accountNumber) {
		// Returns empty string for empty or not applicable account number.
		if (TextUtils.isEmpty(accountNumber)
				|| TextUtils.getTrimmedLength(accountNumber) == 0
				|| accountNumber.equalsIgnoreCase("n/a")
				|| accountNumber.equalsIgnoreCase("*n/a"))
			return "";

		// Keeps the last four characters behind one '*'. "123456789" gives "*6789", "123" gives
		// "*123", and "n/a" or a blank string gives "" through the earlier check.
		if (accountNumber.length() > 4) {
			accountNumber = "*"
					+ accountNumber.substring(accountNumber.length() - 4,
					accountNumber.length());
		} else {
			return "*" + accountNumber;
		}
		return accountNumber;
	}

	/**
	 * Format a currency amount with currency symbol and 2 decimal places.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static String formatCurrency(String amount) {
		try {
			if (!TextUtils.isEmpty(amount)) {
				// The currency instance comes from the device locale. The US currency and US
				// symbols set next fix the grouping to ',' and the decimal mark to '.', and the
				// pattern keeps two decimal places.
				DecimalFormat currencyFormat = (DecimalFormat) NumberFormat
						.getCurrencyInstance();
				currencyFormat.setCurrency(Currency.getInstance(Locale.US));
				// DecimalFormatSymbols.getInstance exists only from API 9, so older devices keep
				// the locale's own symbols.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
					currencyFormat.setDecimalFormatSymbols(
							DecimalFormatSymbols.getInstance(Locale.US));
				}
				final String symbol = getCurrencySymbol();
				// Setting all four affixes replaces whatever prefix, suffix or parentheses the
				// locale uses. With symbol "$", "-1234.5" gives "-$1,234.50" and "7" gives
				// "$7.00".
				currencyFormat.setNegativePrefix("-" + symbol);
				currencyFormat.setNegativeSuffix("");
				currencyFormat.setPositiveSuffix("");
				currencyFormat.setPositivePrefix(symbol);
				amount = currencyFormat
						.format(Double.parseDouble(amount.trim()));
			}
		} catch (NumberFormatException nfe) {
		} catch (Exception ex) {
		}

		// Null, empty or unparsable input (for example "abc") is returned unchanged, because the
		// parse exception is swallowed before amount is reassigned.
		return amount;
	}

	/**
	 * Check if amount is positive number.
	 */
	public static boolean isPositiveAmount(String amount) {
		boolean isPositive = false;
		if (!TextUtils.isEmpty(amount)) {
			try {
				// The input is trimmed before parsing. "  12.5 " gives true, while "0", "-3" and
				// "x" all give false.
				double value = Double.parseDouble(amount.trim());
				isPositive = (value > 0.0);
			} catch (Exception e) {
				if (AppUtils.getBoolean2(R.bool.enable_log)) {
				}
			}
		}
		return isPositive;
	}

	public static float parseFloatOrZero(String amount) {
		// Null, empty and unparsable input all give 0.0f, so callers cannot tell a real zero from
		// a bad value.
		float value = 0.0f;
		if (!TextUtils.isEmpty(amount)) {
			try {
				value = Float.parseFloat(amount.trim());
			} catch (Exception e) {
				if (AppUtils.getBoolean2(R.bool.enable_log)) {
				}
			}
		}
		return value;
	}

	/**
	 * Gives the currency symbol to be used in the application. This ensures a
	 * bank can customize the currency symbol used in the application
	 *
	 * @return the currency symbol in String.
	 */

	public static String getCurrencySymbol() {
		final String currencySymbol = AppUtils
				.resolveStringId(R.string.currencyFormat);
		// resolveStringId returns null when the resource is missing. A null or whitespace-only
		// value falls back to "$".
		return currencySymbol != null && currencySymbol.trim().length() > 0 ? currencySymbol
				: "$";
	}

	public static String getString2(int resourceId, Object... args) {
		// Formats the resource with args using the stored context field directly, so setContext or
		// getContext must have run first.
		return context.getResources().getString(resourceId, args);
	}

	public static String getQuantityString2(final int id, final int count, final Object... args) {
		return context.getResources().getQuantityString(id, count, args);
	}

	/**
	 * This Method resolves id for tablet
	 *
	 */
	public static String resolveStringId(int id) {
		// Only four ids are remapped: app id, client app code, offering id and app token. The
		// remapping picks a variant by two device checks, the vendor-device check from
		// ContextUtils and the tablet check. On a phone that is not a vendor device, each of the
		// four maps to itself. All other ids are looked up unchanged.
		int new_id = id;

		if (ContextUtils.isAmazonDevice()) {
			if (ContextUtils.isTablet()) {
				if (id == R.string.intuit_appid_val) {
					new_id = R.string.amazon_tablet_intuit_appid_val;
				} else if (id == R.string.clientAppCode_val) {
					new_id = R.string.amazon_tablet_clientAppCode_val;
				} else if (id == R.string.intuit_offeringid_val) {
					new_id = R.string.amazon_tablet_intuit_offeringid_val;
				} else if (id == R.string.app_token) {
					new_id = R.string.amazon_tablet_app_token;
				}
			} else {
				if (id == R.string.intuit_appid_val) {
					new_id = R.string.amazon_intuit_appid_val;
				} else if (id == R.string.clientAppCode_val) {
					new_id = R.string.amazon_clientAppCode_val;
				} else if (id == R.string.intuit_offeringid_val) {
					new_id = R.string.amazon_intuit_offeringid_val;
				} else if (id == R.string.app_token) {
					new_id = R.string.amazon_app_token;
				}
			}
		} else {
			if (ContextUtils.isTablet()) {
				if (id == R.string.intuit_appid_val) {
					new_id = R.string.tablet_intuit_appid_val;
				} else if (id == R.string.clientAppCode_val) {
					new_id = R.string.tablet_clientAppCode_val;
				} else if (id == R.string.intuit_offeringid_val) {
					new_id = R.string.tablet_intuit_offeringid_val;
				} else if (id == R.string.app_token) {
					new_id = R.string.tablet_app_token;
				}
			} else {
				if (id == R.string.intuit_appid_val) {
					new_id = R.string.intuit_appid_val;
				} else if (id == R.string.clientAppCode_val) {
					new_id = R.string.clientAppCode_val;
				} else if (id == R.string.intuit_offeringid_val) {
					new_id = R.string.intuit_offeringid_val;
				} else if (id == R.string.app_token) {
					new_id = R.string.app_token;
				}
			}
		}
		String value = null;
		try {
			// A missing resource is caught and null is returned, so callers that dereference the
			// result (isSystemErrorMessage, getSupportedLocale, buildUserAgent) need the resource
			// to exist.
			value = context.getResources().getString(new_id);
		} catch (Exception e) {
			new StringBuilder().append("resource for new_id ").append(new_id).append("  not found");
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}
		}
		return value;
	}

	/**
	 * This method wraps the call to fetch a boolean resource.
	 *
	 */
	public static boolean getBoolean2(int resourceId) {
		// Goes through getContext, so it works before setContext has been called. A missing id
		// throws Resources.NotFoundException, which is why several feature checks below wrap the
		// call in a catch for Throwable.
		return getContext().getResources().getBoolean(resourceId);
	}

	/**
	 * This method wraps the call to fetch an integer resource.
	 *
	 */
	public static int getInteger2(int resourceId) {
		return getContext().getResources().getInteger(resourceId);
	}

	/** Whether the build logs what it does (R.bool.enable_log). */
	public static boolean isDebugEnabled() {
		return getBoolean2(R.bool.enable_log);
	}

	public static void vibrateOnError() {
		if (AppUtils.getBoolean2(R.bool.enable_log)) {
		}
	}

	/**
	 * Returns the first non-loopback IPv4 address of the device, or null.
	 *
	 */

	public static String getLocalIpAddress() {
		// Walks the interfaces and their addresses in enumeration order and returns the first one
		// that is neither loopback nor IPv6, in other words an IPv4 address. A SocketException, or
		// finding no such address, gives null.
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> inetAddresses = networkInterface
						.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = inetAddresses.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !(inetAddress instanceof Inet6Address)) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ignored) {
		}
		return null;
	}


	/**
	 * Check if Orientation is landscape
	 *
	 * @return true if landscape, false otherwise
	 */
	public static boolean isLandscape() {
		// Reads the stored context field directly, and returns false for portrait and for
		// undefined orientations.
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isSystemErrorMessage(String msg) {
		// Tests whether msg is a substring of the resource text. An empty msg therefore always
		// gives true, and a null msg throws.
		return AppUtils.resolveStringId(R.string.system_error_with_server_msg)
				.contains(msg);
	}

	/**
	 * Read from the database if purchase rewards is active
	 */
	public static boolean isPurchaseRewardsActive() {
		boolean result = false;
		// The stored "hasActivePR" preference counts only while the configuration enables purchase
		// rewards. Otherwise the result is false without reading the preference.
		if (isPurchaseRewardsEnabled()) {
			result = AppPrefs.getBoolean("hasActivePR");
		}
		return result;
	}

	public static boolean isPurchaseRewardsEnabled() {
		return ConfigProvider.get(PurchaseRewardsConfiguration.class).isEnabled();
	}

	public static boolean isP2PEnabled() {
		boolean isP2pAvailable = false;
		// A missing p2p_enabled resource counts as false. Both the build resource and the remote
		// P2P configuration must be on.
		try {
			isP2pAvailable = getBoolean2(R.bool.p2p_enabled);
		} catch (Throwable t) {
		}
		return ConfigProvider.get(P2PConfiguration.class).isEnabled() && isP2pAvailable;
	}

	public static boolean isP2PAvailable() {
		return isP2PEnabled();
	}

	public static boolean isCrossSellEnabled() {
		return ConfigProvider.get(CrossSellConfiguration.class).isEnabled();
	}

	public static boolean isPushEnabled() {
		// The result is only the push_enabled resource value, and a missing resource gives false.
		boolean flag = true;
		String s;
		if (getContext() == null)
			s = "";
		else
			s = (new StringBuilder()).append(getContext().getPackageName()).append(".permission.C2D_MESSAGE").toString();
		try {
			return getBoolean2(R.bool.push_enabled);
		} catch (Throwable t) {
			flag = false;
		}
		return flag;
	}

	public static boolean isMobileCashEnabled() {
		// All four conditions must hold: the mcw_enabled resource is true, the device is not a
		// vendor device, the configured maximum withdrawal amount is present and at least 20, and
		// the configuration is enabled. For example, a maximum of 19 turns the feature off even
		// when every flag is set.
		boolean flag = true;
		boolean flag2 = false;
		try {
			flag2 = getBoolean2(R.bool.mcw_enabled);
		} catch (Throwable t) {
		}
		boolean flag3;
		if (!ContextUtils.isAmazonDevice())
			flag3 = true;
		else
			flag3 = false;
		MobileCashConfiguration mobilecashconfiguration = ConfigProvider.get(MobileCashConfiguration.class);
		boolean flag4;
		if (mobilecashconfiguration.getWithdrawalAmount() == null || mobilecashconfiguration.getWithdrawalAmount().getMaximum() < 20)
			flag4 = false;
		else
			flag4 = true;
		if (!flag2 || !flag3 || !flag4 || !mobilecashconfiguration.isEnabled())
			flag = false;
		return flag;
	}

	/**
	 * Whether adding payees is switched off; true when no add payee
	 * configuration is present.
	 */
	public static boolean isBillPayShutOff() {
		BillPayConfiguration.BillPayAddPayeeConfig config = ConfigProvider.get(BillPayConfiguration.class).getAddPayee();
		return config == null || config.isShutOffSwitch();
	}

	/**
	 * content is Base64 text. The decoded bytes replace any existing app-private file of that
	 * name, since MODE_PRIVATE without MODE_APPEND truncates the file. Open and write failures are
	 * swallowed.
	 */
	public static void writeEncodedFile(String fileName, String content) {
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte[] data = org.apache.commons.codec.binary.Base64.decodeBase64(content.getBytes());
			fos.write(data, 0, data.length);
		} catch (FileNotFoundException e) {
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}
		} catch (IOException e) {
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}
		} finally {
			// Runs on every path. closeQuietly accepts the null stream left when openFileOutput
			// failed.
			org.apache.commons.io.IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * This method checks if today's date is within the imaging eligibility
	 * range.
	 *
	 */
	public static boolean isCheckImagingWindowOpen(Date imaging) {
		final Date todaysDate = new Date();
		boolean shouldDisplayButton = true;
		// The limit is read from ConfigCache slot 0. With no value the button is always shown. A
		// non-numeric value throws NumberFormatException out of this method.
		if (ConfigCache.getValue(0,
				"checkImagingDaysToExpire") != null) {
			int daysToExpiration = Integer.parseInt(ConfigCache.getValue(0,
					"checkImagingDaysToExpire"));
			// The button is hidden when DateUtils.daysBetween(today, imaging) is below the
			// configured number of days.
			if (DateUtils.daysBetween(todaysDate, imaging) < daysToExpiration) {
				shouldDisplayButton = false;
			}
		}
		return shouldDisplayButton;
	}

	/**
	 * This method formats a 10-digit phone number by adding '-' and '( )'.
	 * Any '*' is replaced with 'x'.
	 *
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		String formattedPhoneNumber = phoneNumber;
		// Input that already matches a formatted pattern is returned untouched.
		if (!isFormattedPhoneNumber(formattedPhoneNumber)) {
			// stripSeparators drops punctuation and spaces. "555-123-4567" becomes "5551234567",
			// which the next branch turns into "(555) 123-4567".
			formattedPhoneNumber = PhoneNumberUtils
					.stripSeparators(formattedPhoneNumber);
			if (formattedPhoneNumber.length() == 10) {
				formattedPhoneNumber = "("
						+ formattedPhoneNumber.substring(0, 3) + ") "
						+ formattedPhoneNumber.substring(3, 6) + "-"
						+ formattedPhoneNumber.substring(6, formattedPhoneNumber.length());
				formattedPhoneNumber = formattedPhoneNumber.replace("*", "x");
			} else if (formattedPhoneNumber.length() > 10) {
				formattedPhoneNumber = phoneNumber.replace("*", "x");
			}
		}
		return formattedPhoneNumber;
	}

	/**
	 *
	 * This method returns if the phone number passed is formatted or not,
	 * optionally with a leading 1.
	 *
	 */
	public static boolean isFormattedPhoneNumber(String phoneNumber) {
		// Both patterns are compiled on every call. The area and exchange groups accept any digit
		// count, while the last group needs exactly four digits. "(555) 123-4567" matches, and
		// "1(555)123-4567" matches the second pattern. A null argument throws.
		final Pattern withoutOn = Pattern.compile(
				"(\\()(\\d+)(\\))(\\s*)(\\d+)(-)(\\d{4})", Pattern.CASE_INSENSITIVE
						| Pattern.DOTALL);
		final Pattern withOne = Pattern.compile(
				"(1)(\\()(\\d+)(\\))(\\s*)(\\d+)(-)(\\d{4})", Pattern.CASE_INSENSITIVE
						| Pattern.DOTALL);
		// A leading "1" selects only the pattern that expects it, so "1" followed by a plain
		// ten-digit string is not treated as formatted.
		if(phoneNumber.startsWith("1")){
			return withOne.matcher(phoneNumber).matches();
		}
		return withoutOn.matcher(phoneNumber).matches();
	}

	public static String maskAllButLastFour(String phoneNumber) {
		// For example, "555-123-4567" becomes "******4567". With four characters or fewer, no '*'
		// is added and the text is kept whole.
		phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
		int inputLength = phoneNumber.length();
		StringBuilder mask = new StringBuilder(inputLength);
		if (4 < inputLength) {
			for (int i = 0; i < inputLength - 4; i++) {
				mask.append("*");
			}
		}
		// Math.max keeps the substring start at zero when the stripped text has fewer than four
		// characters.
		return mask.append(phoneNumber.substring(Math.max(0, inputLength - 4)))
				.toString();
	}

	public static Drawable getDrawable2(int id) {
		return context.getResources().getDrawable(id);
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Builds the user agent string for the given agent type.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static String buildUserAgent(AgentTypes.AgentType agentType)
			throws MobileSdkException {
		// The string has the form "<app name>[ <agent label>]/<version> <BundleID text> <device
		// family text> (<PRODUCT>; <HARDWARE>; <MODEL>; <PhoneDetails text>)". The bracketed
		// details come from android.os.Build.
		StringBuilder userAgentStringBuilder = new StringBuilder();
		try {
			StringBuilder appNameBuilder = new StringBuilder(
					AppUtils.resolveStringId(R.string.app_name));
			// Only WEAR and WIDGET add a label after the app name. Every other agent type uses the
			// bare app name.
			switch (agentType) {
			case WEAR:
				appNameBuilder.append(" ").append(AgentTypes.AgentType.WEAR.label);
				break;
			case WIDGET:
				appNameBuilder.append(" ").append(
						AgentTypes.AgentType.WIDGET.label);
				break;
			default:
				break;
			}

			userAgentStringBuilder.append(appNameBuilder.toString());

			userAgentStringBuilder.append("/");
			// AppInfo.getVersion can throw MobileSdkException. The exception is caught below, so
			// the caller receives whatever had been appended up to that point.
			userAgentStringBuilder.append(AppInfo.getVersion(AppUtils.getContext()));
			userAgentStringBuilder
					.append(" "
							+ AppUtils.getString2(R.string.BundleID,
							context.getPackageName()));
			userAgentStringBuilder
					.append(" "
							+ AppUtils.getString2(
							R.string.BundleDeviceFamily,
							AppUtils.resolveStringId(R.string.bundle_device_family_value)));

			// Start adding the device details within brackets
			userAgentStringBuilder.append(" (" + android.os.Build.PRODUCT);
			// HARDWARE is appended only from API 9 upward. MODEL on the next line is appended on
			// every version.
			if (android.os.Build.VERSION.SDK_INT > 8) {
				userAgentStringBuilder.append("; " + android.os.Build.HARDWARE);
			}
				userAgentStringBuilder.append("; " + android.os.Build.MODEL);
			userAgentStringBuilder
					.append("; "
							+ AppUtils.getString2(R.string.PhoneDetails,
							android.os.Build.VERSION.RELEASE,
							android.os.Build.VERSION.SDK_INT) + ")");

			AppUtils.resolveStringId(R.string.user_agent);
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}
		} catch (MobileSdkException exception) {
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}
		}

		return userAgentStringBuilder.toString();
	}

	/**
	 * get the app version number
	 *
	 */
	public static String getAppVersionName() {
		String versionName = "";
		try {
			// Returns the manifest versionName, or "" when the package cannot be found.
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}
		}
		return versionName;
	}

	/**
	 * Compares two dates; a null date is replaced with a fixed early date.
	 *
	 * @return 1: the first date is earlier; -1: the first date is later; 0:
	 *         the same
	 */
	public static int compareDates(java.util.Date first, java.util.Date second) {
		// A null date is replaced before comparing, so it sorts as the earliest. The result is
		// second.compareTo(first), the reverse of natural order: a first date earlier than the
		// second gives 1.
		if (first == null) {
			first = new Date("1540/Nov/25");
		}
		if (second == null) {
			second = new Date("1540/Nov/25");
		}
		int result = 0;
		if (first != null && second != null) {
			result = second.compareTo(first);
		}
		return result;
	}

	public static int compareStrings(String first, String second) {
		int result = 0;
		// If either argument is null the result is 0, so the two count as equal. Otherwise the
		// result is String.compareTo, which can be any int, not just -1, 0 or 1.
		if (first != null && second != null) {
			result = first.compareTo(second);
		}
		return result;
	}

	/**
	 * Compares a version string with another version string.
	 *
	 * @param firstVersion
	 * @param secondVersion
	 * @return 1 :The firstVersion is earlier than secondVersion </br> 0: The
	 *         versions are the same </br> -1 :The secondVersion is earlier than
	 *         firstVersion
	 */
	public static int compareVersions(String firstVersion, String secondVersion) {
		// compareVersions("1.5", "2.0") returns 1 because 2.0 is greater than 1.5.
		return compareNumericStrings(firstVersion, secondVersion);
	}

	/**
	 * comparing the two version strings.
	 *
	 * @param firstVersion
	 *            the target app version
	 * @param secondVersion
	 *            the install app version
	 * @return 1: the target version is earlier than install one; 0: the two
	 *         version are same; -1: the target version is later than install
	 *         one
	 */
	private static int compareNumericStrings(String firstVersion,
											 String secondVersion) {
		int compareResult = 0;
		String targetVersion;
		String installVersion;
		// A null or empty version counts as "0.0".
		if (isBlank(firstVersion))
			targetVersion = "0.0";
		else
			targetVersion = firstVersion;
		if (isBlank(secondVersion))
			installVersion = "0.0";
		else
			installVersion = secondVersion;

		try {
			// Versions are compared as doubles, so "1.10" counts as earlier than "1.9". A
			// multi-dot version such as "1.2.3" fails to parse, and the pair is then reported as
			// equal (0).
			double targetVersionDouble = Double.parseDouble(targetVersion);
			double installVersionDouble = Double.parseDouble(installVersion);

			if (targetVersionDouble != installVersionDouble) {
				if (installVersionDouble > targetVersionDouble) {
					compareResult = 1;
				} else {
					compareResult = -1;
				}
			}
		} catch (final NumberFormatException nfe) {
			new StringBuilder()
					.append("Unable To format the number ")
					.append(nfe.getMessage());
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}
		}

		return compareResult;

	}

	public static boolean isBlank(String s) {
		// Only null and "" count as blank. A string of spaces does not.
		return (s == null) || (s.length() <= 0);
	}

	/**
	 * get width of screen
	 *
	 */

	public static int getScreenWidth() {
		// Width in pixels of the default display, read through the stored context field.
		return ((android.view.WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();
	}

	/**
	 * get height of screen
	 *
	 */
	public static int getScreenHeight() {
		android.view.WindowManager wm = (android.view.WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// getSize fills size with the display dimensions in pixels, and only the height is
		// returned.
		display.getSize(size);
		return size.y;
	}

	public static String extractAfterColon(final String str) {
		// Returns the second colon-separated piece only when the text before the first colon has
		// no space. "Error: bad input" gives " bad input" with its leading space kept, "Some
		// error: x" is returned unchanged, and "a:b:c" gives "b".
		if ((str != null) && (str.contains(":"))) {
			final String[] splitStr = str.split(":");
			// split drops trailing empty pieces, so "Error:" has one piece and is returned as it
			// is.
			if (splitStr.length > 1 && splitStr[0].split(" ").length <= 1) {
				return splitStr[1];
			}
		}
		return str;
	}

	/**
	 * Whether a check image can be shown for the history item of the given
	 * checking or money market account.
	 */
	public static boolean hasCheckImage(HistoryItem type, Account account2) {
		// A null account gives false. The account type is compared without regard to case, and the
		// session's checkImageSupported flag is checked last. The HistoryItem must be non-null
		// whenever the account qualifies.
		return account2 != null
				&& (account2.getAccountType().equalsIgnoreCase("CHECKING") || account2
				.getAccountType().equalsIgnoreCase("MONEY_MARKET"))
				&& type.hasCheckImage()
				&& AppSession.getInstance().checkImageSupported;
	}

	public static boolean isCheckImagingEnabled() {

		boolean checkImagingEnabled = false;
		// Both values come from ConfigCache slot 0. Only the text "true", in any case, enables the
		// feature.
		if (ConfigCache.getValue(0,"checkImagingEnabled") != null) {
		     checkImagingEnabled = Boolean.parseBoolean(ConfigCache.getValue(0,"checkImagingEnabled"));
		}
		// When a format is configured, it must also match, ignoring case, the name of one of the
		// formats from TransactionHistoryFragment.ImageFormat.listAll(). When no format is
		// configured, the enabled flag stands as read.
		if (checkImagingEnabled && ConfigCache.getValue(0,"checkImagingFormat") != null) {
		    final String imageFormat = ConfigCache.getValue(0,"checkImagingFormat");
			checkImagingEnabled = false;
			for (final TransactionHistoryFragment.ImageFormat imgFormat : TransactionHistoryFragment.ImageFormat.listAll()) {
				checkImagingEnabled = checkImagingEnabled
						|| imageFormat .equalsIgnoreCase(imgFormat.name());
			}
        }
		if (AppUtils.getBoolean2(R.bool.enable_log)) {
		}
		return checkImagingEnabled;
	}

	/**
	 * This Method resolves drawable for tablet
	 */

	public static int mapTabletDrawable(int id) {
		int new_id = id;
		// Only two drawables have tablet variants. Every other id, and every id on a phone, is
		// returned unchanged.
		if (ContextUtils.isTablet()) {
			switch (id) {
			case R.drawable.currentloc:
				new_id = R.drawable.currentloc_tab;
				break;
			case R.drawable.icon_dialog_alert:
				new_id = R.drawable.icon_dialog_alert_tab;
				break;
			}
		}
		return new_id;

	}

	/**
	 * Sets the background drawable of the view.
	 */

	@SuppressLint("NewApi")
	public static void setBackground(View view, Drawable drawable) {
		// setBackgroundDrawable exists on every API level, so one call covers all versions.
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * This method returns correct DI number Some of the bank instances have DI
	 * numbers which starts with DI and some of them starts with 0.
	 *
	 */

	public static String normalizeDiPrefix(String diNumber) {
		// "DI1234" becomes "01234". A null value, or one not starting with uppercase "DI" such as
		// "di1234", is returned unchanged.
		if (diNumber == null || !diNumber.startsWith("DI")) {
			return diNumber;
		}
		return "0".concat(diNumber.substring(2));
	}

	/**
	 * Returns Supported Locale for this bank.
	 *
	 */
	public static Locale getSupportedLocale() {
		// The resource holds comma-separated language codes, and it must exist, since a null
		// result throws at trim.
		final String[] supportedLanguages = AppUtils.resolveStringId(
				R.string.supported_language).trim().split(",");
		if (supportedLanguages != null && supportedLanguages.length > 0) {
			// When the device language is in the list (for example "es" in "en, es"), the full
			// device locale, country included, is returned. Otherwise the result falls back to
			// Locale.US.
			for (String supLang : supportedLanguages) {
				if (supLang.trim().equalsIgnoreCase(
						Locale.getDefault().getLanguage())) {
					return Locale.getDefault();
				}
			}
		}
		return Locale.US;
	}

	/**
	 * Language tag of the supported locale; Chinese is mapped to zh-Hant.
	 *
	 */
	public static String getLanguageTag() {

		final String languageTag = getSupportedLocale().getLanguage();
		// Every supported Chinese locale maps to the "zh-Hant" tag, whatever its region. Other
		// languages return their bare language code.
		return ("zh".equalsIgnoreCase(languageTag)) ? "zh-Hant" : languageTag;
	}

    public static com.squareup.otto.Bus getCacheInstance() {
        if (imageCache == null)
            imageCache = new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY);
        return imageCache;
    }

	/**
	 * Check if eyeprint is enabled. Never enabled on tablets.
	 */
	public static boolean isEyeprintEnabled() {
		// Tablets are rejected before the resource is read.
		if (ContextUtils.isTablet()) {
			return false;
		}
		boolean isEyePrintAvailable = false;
		try {
            // A missing eyeprint_enabled resource leaves the result false.
            isEyePrintAvailable = getBoolean2(R.bool.eyeprint_enabled);
		} catch (Throwable t) {
		}
		return isEyePrintAvailable;
	}

	public static boolean isMarketingNotificationsEnabled() {
		return getBoolean2(R.bool.marketing_notifications_enabled);
	}

	public static void updateFeatureList() {
		// Each add is guarded by contains, so repeated calls never duplicate a name in
		// session.features. Some names depend on feature checks, and the four names added later in
		// this method are added unconditionally.
		if (AppSession.getInstance().featureTrackingEnabled) {
			AppSession session = AppSession.getInstance();

			if (AppUtils.isPushEnabled() && (!session.features.contains("push_notification_feature"))) {
				session.features.add("push_notification_feature");
			}
			if (AppUtils.isEyeprintEnabled() && (!session.features.contains("eyeprint_feature"))) {
				session.features.add("eyeprint_feature");
			}
			if (QuickBalanceManager.getInstance().isQuickBalanceEnabled2()) {
				if (!session.features.contains("quick_balance_feature")) {
					session.features.add("quick_balance_feature");
				}
				if (!session.features.contains("quick_balance_sort_feature")) {
					session.features.add("quick_balance_sort_feature");
				}
			}
			// The widget feature also requires that the device is not a vendor device, the same
			// check resolveStringId uses.
			if (!ContextUtils.isAmazonDevice() && QuickBalanceManager.getInstance().isQuickBalanceWidgetEnabled() && !session.features.contains("quick_balance_widget_feature")) {
				session.features.add("quick_balance_widget_feature");
			}
			if (QuickBalanceManager.getInstance().isWearEnabled() && !session.features.contains("wear_feature")) {
				session.features.add("wear_feature");
			}
			if (FingerprintController.getInstance().isFingerprintEnabled() && FingerprintController.getInstance().isHardwareSupported() && !session.features.contains("fingerprint_feature")) {
				session.features.add("fingerprint_feature");
			}
			if (AppUtils.isMobileCashEnabled() && !session.features.contains("mcw_feature")) {
				session.features.add("mcw_feature");
			}
			if (AppUtils.isMySettingsAvailable(getMySettingsConfiguration2()) && (!session.features.contains("my_settings_feature"))) {
				session.features.add("my_settings_feature");
			}
			if (!session.features.contains("transactions_search_feature")) {
				session.features.add("transactions_search_feature");
			}

			if (!session.features.contains("edit_payee_feature")) {
				session.features.add("edit_payee_feature");
			}
			if (!session.features.contains("external_broker_feature")) {
				session.features.add("external_broker_feature");
			}
			if (!session.features.contains("account_detail_feature")) {
				session.features.add("account_detail_feature");
			}
			//exposure control for bill pay changes
			if (FeatureFlags.isBillPayEnabled()) {
				if (!session.features.contains("bill_pay_feature")) {
					session.features.add("bill_pay_feature");
				}
				if (!session.features.contains("bill_pay_edit_payment_feature")) {
					session.features.add("bill_pay_edit_payment_feature");
				}
			}
			//Exposure Control for Edit recurring transfer
			if (DisplayUtils.isEditRecurringTransferEnabled()) {
				if (!session.features.contains("edit_recurring_transfer_feature")) {
					session.features.add("edit_recurring_transfer_feature");
				}
			}

			// On a fresh install the whole current list is saved as already known, so nothing
			// counts as new. On later runs pruneKnownFeatures drops stored names that are no
			// longer in the list.
			if (AppPrefs.getString("app_state").equals("new_install")) {
				PrefsStore store = new PrefsStore(AppContext.getPrefsName());
				String featureString = "";
				for (String version : AppSession.getInstance().features) {
					// Names are joined with a trailing comma, which the substring then cuts off:
					// [a, b] gives "a,b," and then "a,b".
					featureString += version + ",";
				}
				if (!featureString.isEmpty()) {
					store.putString("user_known_feature", featureString.substring(0, featureString.lastIndexOf(",")));
				}
			} else {
				pruneKnownFeatures();
			}

		}
	}

	/**
	 * Keeps both stored lists in step with session.features. Any stored name no longer present is
	 * removed, and for the new list its due-time key is removed as well. A list is rewritten only
	 * when something changed, and its key is deleted once it becomes empty.
	 */
	private static void pruneKnownFeatures() {
		if (AppSession.getInstance().featureTrackingEnabled) {
			PrefsStore store = new PrefsStore(AppContext.getPrefsName());
			ArrayList<String> featureList = AppSession.getInstance().features;
			if (featureList != null) {
				// The list is copied into an ArrayList because the list from Arrays.asList has a
				// fixed size, and iterator.remove on it would throw UnsupportedOperationException.
				List<String> knownFeatures = store.getString("user_known_feature") != null ? new ArrayList<>(Arrays.asList(store.getString("user_known_feature").split(","))) : null;
				if (knownFeatures != null && !knownFeatures.isEmpty()) {
					boolean updated = false;
					for (ListIterator<String> iterator = knownFeatures.listIterator(); iterator.hasNext(); ) {
						String feature = iterator.next();
						if (!featureList.contains(feature)) {
							updated = true;
							// Removing through the ListIterator avoids the
							// ConcurrentModificationException that removing from the list inside
							// the loop would cause.
							iterator.remove();
						}
					}

					if (updated) {
						String featureString = "";
						for (String feature : knownFeatures) {
							featureString += feature + ",";
						}
						if (!featureString.isEmpty()) {
							store.putString("user_known_feature", featureString.substring(0, featureString.lastIndexOf(",")));
						} else {
							store.remove("user_known_feature");
						}
					}
				}

				List<String> newFeatures = store.getString("user_new_feature") != null ? new ArrayList<>(Arrays.asList(store.getString("user_new_feature").split(","))) : null;
				if (newFeatures != null && !newFeatures.isEmpty()) {
					boolean updated = false;
					for (ListIterator<String> iterator = newFeatures.listIterator(); iterator.hasNext(); ) {
						String feature = iterator.next();
						if (!featureList.contains(feature)) {
							updated = true;
							iterator.remove();
							if (store.contains(feature)) {
								store.remove(feature);
							}
						}
					}

					if (updated) {
						String featureString = "";
						for (String feature : newFeatures) {
							featureString += feature + ",";
						}
						if (!featureString.isEmpty()) {
							store.putString("user_new_feature", featureString.substring(0, featureString.lastIndexOf(",")));
						} else {
							store.remove("user_new_feature");
						}
					}
				}
			}
		}
	}

	/**
	 * Brings the stored new list up to date with session.features. With no new list yet, every
	 * current feature not in the known list (or all of them, when there is no known list) is
	 * stamped seven days ahead and saved as the new list. For example, features [a, b, c] with
	 * known "a" give user_new_feature "b,c", with due-time keys for b and c.
	 */
	public static void reconcileNewFeatures() {
		if (AppSession.getInstance().featureTrackingEnabled) {
			PrefsStore store = new PrefsStore(AppContext.getPrefsName());
			ArrayList<String> featureList = AppSession.getInstance().features;
			if (featureList != null) {
				// Plain Arrays.asList views are enough here, because these lists are only searched
				// and never changed.
				List<String> knownFeatures = store.getString("user_known_feature") != null ? Arrays.asList(store.getString("user_known_feature").split(",")) : null;
				List<String> newFeatures = store.getString("user_new_feature") != null ? Arrays.asList(store.getString("user_new_feature").split(",")) : null;
				if (newFeatures != null && !newFeatures.isEmpty()) {
					for (String feature : featureList) {
						if (knownFeatures != null && !knownFeatures.isEmpty()) {
							// A feature that is already known loses its due-time key and is
							// removed from the stored new list. A feature that is not known goes
							// through addNewFeature, which leaves already-listed names and their
							// original due-times untouched.
							if (knownFeatures.contains(feature)) {
								if (store.contains(feature)) {
									store.remove(feature);
								}

								// The stored list is read again on each pass, because an earlier
								// pass may have rewritten it. The loop stops at the first match,
								// since addNewFeature keeps names unique.
								List<String> temp = store.getString("user_new_feature") != null ? new ArrayList<>(Arrays.asList(store.getString("user_new_feature").split(","))) : null;
								if (temp != null && !temp.isEmpty()) {
									for (ListIterator<String> iterator = temp.listIterator(); iterator.hasNext(); ) {
										String item = iterator.next();
										if (item.equals(feature)) {
											iterator.remove();
											break;
										}
									}

									String featureString = "";
									for (String item : temp) {
										featureString += item + ",";
									}
									if (!featureString.isEmpty()) {
										store.putString("user_new_feature", featureString.substring(0, featureString.lastIndexOf(",")));
									} else {
										// Removing the key once the list is empty lets the next
										// reconcile take the other branch and stamp any unknown
										// features afresh.
										store.remove("user_new_feature");
									}
								}
							} else {
								addNewFeature(feature);
							}
						} else {
							addNewFeature(feature);
						}
					}
				} else {
					String featureString = "";
					for (String feature : featureList) {
						if (knownFeatures != null && !knownFeatures.isEmpty()) {
							if (!knownFeatures.contains(feature)) {
								featureString += feature + ",";
								store.putString(feature, createFormatter().toString(dateTimePattern));
							}
						} else {
							featureString += feature + ",";
							store.putString(feature, createFormatter().toString(dateTimePattern));
						}
					}
					if (!featureString.isEmpty()) {
						store.putString("user_new_feature", featureString.substring(0, featureString.lastIndexOf(",")));
					}
				}
			}
		}
	}

	/**
	 * Appends the feature to the stored new list and stamps its due-time only when it is absent. A
	 * feature already in the list keeps its first stamp, so running reconcile again does not
	 * restart its seven days. When no list exists yet, the feature becomes the whole list.
	 */
	private static void addNewFeature(String feature) {
		if (AppSession.getInstance().featureTrackingEnabled) {
			PrefsStore store = new PrefsStore(AppContext.getPrefsName());
			if (store.getString("user_new_feature") != null) {
				List<String> temp = new ArrayList<>(Arrays.asList(store.getString("user_new_feature").split(",")));
				if (!temp.contains(feature)) {
					temp.add(feature);
					String featureString = "";
					for (String item : temp) {
						featureString += item + ",";
					}
					if (!featureString.isEmpty()) {
						store.putString("user_new_feature", featureString.substring(0, featureString.lastIndexOf(",")));
					}
					store.putString(feature, createFormatter().toString(dateTimePattern));
				}
			} else {
				store.putString("user_new_feature", feature);
				store.putString(feature, createFormatter().toString(dateTimePattern));
			}
		}
	}

	/**
	 * Returns false while the date stored for the feature has not been
	 * reached yet; otherwise marks the feature as known and returns true.
	 */
	public static boolean isNewFeatureActive(String feature) {
		if (AppSession.getInstance().featureTrackingEnabled) {
			PrefsStore store = new PrefsStore(AppContext.getPrefsName());
			// A feature with no due-time key, or any call while tracking is off, is treated as
			// active.
			String createdAt = store.getString(feature);
			if (createdAt != null) {
				org.joda.time.DateTime dateTime = dateTimeFormatter.parseDateTime(createdAt);
				org.joda.time.DateTime now = new org.joda.time.DateTime();
				// For a feature stamped on day 0 with a due-time on day 7: a check on day 3
				// returns false, and a check on day 8 adds it to the known list and returns true.
				// The due-time key itself stays until reconcile or prune removes it.
				if (now.compareTo(dateTime) < 0) {
					return false;
				} else {
					markFeatureKnown(feature);
					return true;
				}
			}
		}
		return true;
	}

	public static void markFeatureKnown(String feature) {
		if (AppSession.getInstance().featureTrackingEnabled) {
			PrefsStore store = new PrefsStore(AppContext.getPrefsName());
			// Appends the feature to the comma-joined known list when it is absent. When there is
			// no list, the feature alone becomes the list.
			List<String> knownFeatures = store.getString("user_known_feature") != null ? new ArrayList<>(Arrays.asList(store.getString("user_known_feature").split(","))) : null;
			if (knownFeatures != null && !knownFeatures.isEmpty()) {
				if (!knownFeatures.contains(feature)) {
					knownFeatures.add(feature);
					String featureString = "";
					for (String item : knownFeatures) {
						featureString += item + ",";
					}

					if (!featureString.isEmpty()) {
						store.putString("user_known_feature", featureString.substring(0, featureString.lastIndexOf(",")));
					}
				}
			} else {
				store.putString("user_known_feature", feature);
			}
		}
	}

	/**
	 * Whether the user knows the feature: it is in the known list, or its seven days as a new
	 * feature have passed (which puts it there).
	 */
	public static boolean isFeatureKnown(String feature) {
		String known = new PrefsStore(AppContext.getPrefsName()).getString("user_known_feature");
		// Because of short-circuit evaluation, isNewFeatureActive runs only for features that are
		// not yet listed, and it may write the known list as a side effect. A feature with no
		// due-time key therefore counts as known.
		return (known != null && Arrays.asList(known.split(",")).contains(feature)) || isNewFeatureActive(feature);
	}

	private static org.joda.time.MutableDateTime createFormatter() {
		// Returns the current time in the default zone plus seven days. Callers format it with
		// dateTimePattern and store it as the point at which a feature stops being new.
		org.joda.time.MutableDateTime formatterBuilder = new org.joda.time.MutableDateTime();
		formatterBuilder.addDays(7);
		return formatterBuilder;
	}

	public static int countUnseenFeatures() {
		int counter = 0;
		// Counting happens only when app_state is "app_relaunch". In every other state the result
		// is 0.
		boolean isAppRelaunch = AppPrefs.contains("app_state") && AppPrefs.getString("app_state")
				.equals("app_relaunch");
		if (isAppRelaunch) {
			// Reconciling first makes the stored new list match the current features before they
			// are counted.
			reconcileNewFeatures();

			PrefsStore store = new PrefsStore(AppContext.getPrefsName());
			String newFeatures = store.getString("user_new_feature");
			if (newFeatures != null) {
				for (String feature : newFeatures.split(",")) {
					// Counts names still inside their seven days. For example, with new list
					// "b,c", b due tomorrow and c due yesterday, the count is 1, and c is written
					// to the known list on the way.
					if (!isNewFeatureActive(feature)) {
						counter++;
					}
				}
			}
		}
		return counter;
	}

	/**
	 * Reads the httpsim demo responses from the assets and hands them to the
	 * httpsim parser. An empty string is parsed if the file cannot be read.
	 */
	public static boolean parseDemoResponses() {
		String demoRespFileContentString;
		InputStream demoRespInputStream = null;
		try {
			AssetManager assetManager = context.getAssets();
			demoRespInputStream = assetManager
					.open("httpsim-demo-responses.cfg");
			DataInputStream fileInputStream = new DataInputStream(
					demoRespInputStream);
			// The buffer is sized by available() and filled with readFully. The bytes are decoded
			// with the platform default charset.
			byte[] buffer = new byte[fileInputStream.available()];
			fileInputStream.readFully(buffer);
			demoRespFileContentString = new String(buffer);

		} catch (Exception exception) {
			demoRespFileContentString = "";
			new StringBuilder().append("Failed to read http sim response ")
					.append(exception.getMessage());
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(demoRespInputStream);
		}
		// The parser receives an empty string when reading failed, and its result is returned as
		// the method's result.
		return Parser.getInstance().parse(demoRespFileContentString);
	}

	public static File createImageFile() throws IOException {
		String strDate = DateUtils.format(new Date(), "yyyyMMdd_HHmmss");
		File storageDir =
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES);
		File imageFile = null;
		try {
			// createTempFile adds a random number between the timestamp prefix (yyyyMMdd_HHmmss)
			// and ".jpg", and it creates the file in the public Pictures directory. If creation
			// fails, the exception is caught and null is returned.
			imageFile = File.createTempFile(
					strDate,
					/* prefix */
					".jpg",
					/* suffix */
					storageDir
					  /* directory */
			);
		} catch (IOException ex) {
			ex.printStackTrace();
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}
		}

		return imageFile;
	}

	/**
	 * Utility function to parse the input string.
	 *
	 * @return parsed value. 1 if no valid input string.
	 */
	public static int parseIntOrDefault(String value) {
		// Any value Integer.parseInt rejects gives 1, including null, "abc" and " 42", which is
		// not trimmed. "42" gives 42.
		int result = 1;
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException ignored) {
		}
		return result;
	}

	/**
	 * Returns flag indicating whether the httpsim environment is prod
	 */
	public static boolean isProdEnvironment() {

	    String value = "prod";
		if (TextUtils.isEmpty(value)){
			return false;
		} else{
			// True only when environment_httpsim resolves to exactly "prod". A missing resource
			// resolves to null, which gives false.
			return "prod".equals(AppUtils
					.resolveStringId(R.string.environment_httpsim));
		}
	}

	/**
	 * Vibrates for 200 milliseconds through the context passed in, not the stored field. The app
	 * needs the VIBRATE permission for this call.
	 */
	public static void vibrate2(final Context context) {
		( (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
	}

	public static boolean isCredentialRecoveryAvailable() {
		final FISpecificConfiguration fiSpecificConfiguration = ServiceLocator
				.get(FISpecificConfiguration.class);
		// Both the enabled flag and a non-empty recovery URL are required. The credential recovery
		// configuration must be present.
		return fiSpecificConfiguration.getCredentialRecovery().isCredentialRecoveryEnabled() && !TextUtils
				.isEmpty(fiSpecificConfiguration.getCredentialRecovery()
						.getUrl());
	}

	/**
	 * Check if the input URI is valid one, in terms of the scheme and schema-specific part
	 * @param uri the input URI
	 * @return if the URI is valid
	 */
	public static boolean isValidUri(Uri uri) {
		// "mailto:" has a scheme but an empty scheme-specific part, so it is rejected. A relative
		// "path/x" has no scheme and is rejected as well.
		return uri.getScheme() != null
				&& !TextUtils.isEmpty(uri.getSchemeSpecificPart());
	}

	/**
	 * sendEmail.
	 *
	 * @param emailAddress						String
	 * @param activity                          cxt
	 */
	public static void sendEmail(String emailAddress, Activity activity) {
		// Attempt to parse the email address and use it to build the intent
		MailTo mailTo = null;
		try {
			mailTo = MailTo.parse(emailAddress);
		} catch (Exception e) {
			e.getMessage();
			AppUtils.getBoolean2(R.bool.enable_log);
		}
		if (mailTo != null) {

			String to = mailTo.getTo();
			String cc = mailTo.getCc();
			String subject = mailTo.getSubject();
			String body = mailTo.getBody();

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			if (!TextUtils.isEmpty(to)) {
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
			}
			if (!TextUtils.isEmpty(cc)) {
				sendIntent.putExtra(Intent.EXTRA_CC, new String[] {cc});
			}
			if (!TextUtils.isEmpty(subject)) {
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if (!TextUtils.isEmpty(body)) {
				sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			}

			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The user picks the mail app from a chooser titled with the sendmail string.
			activity.startActivity(Intent.createChooser(sendIntent, resolveStringId(R.string.sendmail)));
		}
	}

	public static void openUri(Uri uri, Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// The intent starts only when some installed app can handle it, which avoids
		// ActivityNotFoundException. Otherwise the call does nothing.
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}
	/*
	 * @return my settings configuration
	 */
	public static SettingsConfiguration.MySettingsConfiguration getMySettingsConfiguration2() {
		return ConfigProvider.get(SettingsConfiguration.class).getMySettingsConfiguration();
	}

	public static boolean isMySettingsAvailable(SettingsConfiguration.MySettingsConfiguration configuration) {
		// The configuration and its settings URL must be non-null, and the URL text must be
		// non-empty.
		boolean isAvailable = configuration.isEnabled() && !TextUtils.isEmpty(configuration.getMySettingsURL().toString());
		AppUtils.getBoolean2(R.bool.enable_log);
		return isAvailable;
	}

	public static String getMySettingsLabel() {
		String configLabel = getMySettingsConfiguration2().getLabel();
		// An empty configured label falls back to the default title resource.
		if (TextUtils.isEmpty(configLabel)) {
			return getContext().getString(R.string.my_settings_default_title);
		}
		return configLabel;
	}

	/**
	 * Formats the provided address into a single string.
	 * @param address The address to be formatted.
	 * @return The formatted address.
	 */
	public static String formatAddress(final Address address) {
		final String str;
		if (address == null) {
			str = "";
		} else {
			final StringBuilder sb = new StringBuilder();
			final StringBuilder streetAddressSb = new StringBuilder();
			final List<String> streetAddresses = Arrays.asList(address
					.getAddress1(), address.getAddress2(),
					address.getAddress3());
			// Non-empty street lines end with newlines and city, state and postal code end with
			// spaces, and trim then removes the last separator. Lines L1 and L2, city C, state S,
			// postal code P and country K give "L1\nL2\nC S P\nK". An address with only a country
			// gives "K", and an empty address gives "".
			for (final String addressLine : streetAddresses) {
				if (!TextUtils.isEmpty(addressLine)) {
					streetAddressSb.append(addressLine).append("\n");
				}
			}
			final List<String> cis = Arrays.asList(address.getCity(),
					address.getState(), address.getPostalCode());
			for (final String ci : cis) {
				if (!TextUtils.isEmpty(ci)) {
					streetAddressSb.append(ci).append(" ");
				}
			}
			if (!TextUtils.isEmpty(address.getCountry())) {
				if (!TextUtils.isEmpty(streetAddressSb)) {
					sb.append(
							new StringBuilder(streetAddressSb.toString().trim()
									+ "\n" + address.getCountry()));
				} else {
					sb.append(new StringBuilder(address.getCountry()));
				}

			} else {
				sb.append(new StringBuilder(streetAddressSb.toString().trim()));
			}
			str = sb.toString();
		}
		return str;
	}

	/**
	 * This method will check for its valid or not.
	 *
	 * @param webUrl
	 * @return boolean
	 */
	public static boolean isWebUrl(String webUrl) {
		if (webUrl == null || webUrl.isEmpty()) {
			return false;
		}
		// The whole string must match Patterns.WEB_URL, whose scheme is optional, so a bare host
		// name such as "example.com" also passes.
		return Patterns.WEB_URL.matcher(webUrl).matches();
	}

	// check for valid url
	public static boolean isValidUrl(URL url) {
		boolean flag = false;
		if (url != null && !(TextUtils.isEmpty(url.toString()))) {
			// Applies the same whole-string WEB_URL match to the URL's text. A null URL gives
			// false.
			flag = Patterns.WEB_URL.matcher(url.toString()).matches();
		}
		return flag;
	}

	/**
	 * This method will check for its valid or not.
	 *
	 * @param regex
	 * @return boolean
	 */
	public static boolean isValidRegex(String regex) {
		boolean isValid = false;
		try {
			// The pattern is compiled only to test its syntax, and the result is discarded.
			Pattern.compile(regex);
			isValid = true;
		} catch (PatternSyntaxException ex) {
			// Syntax error in the regular expression
		}
		return isValid;
	}

	/**
	 * This method is for checking if the current instance is the main process or not.
	 * @return
	 * @param context
	 */
	public static boolean isMainProcess(Context context) {
		//get the pckg name
		String mainProcess = null;
		// Compares the process name declared for the application with the name of the running
		// process found by matching this pid in getRunningAppProcesses. Extra processes an app
		// declares have other names, so they give false.
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup counts as not the main process.
			return false;
		}
		mainProcess = packageInfo.applicationInfo.processName;
		// get the process name
		int processId = android.os.Process.myPid();

		ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
		String currentProcessName = null;
		if (processInfoList != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
				if (processInfo.pid == processId) {
					currentProcessName = processInfo.processName;
					break;
				}
			}
		}
		//compare two name
		return mainProcess.equals(currentProcessName);
	}

	/**
	 * Returns the flag indicating whether the context contains a string resource for the error code
	 * provided.
	 *
	 * @param errorDataContainer
	 * @return have Returns true when it is present error string resource corresponding to errorcode
	 * else false
	 */
	public static boolean hasErrorStringResource(ErrorDataContainer errorDataContainer) {
		int resourceId = 0;
		if (errorDataContainer != null && errorDataContainer.getErrorCode() != null) {
			String errorName = errorDataContainer.getErrorCode();
			// The error code itself is used as a string resource name. getIdentifier returns 0
			// when no such resource exists, which gives false. A null container or null code also
			// gives false.
			resourceId = getContext().getResources().getIdentifier(
					errorName, "string", getContext().getPackageName());
		}
		return resourceId != 0;
	}

	/**
	 * Force the keyboard to show
	 * 
	 * @param view
	 * @return weather operation was performed successfully
	 */
  public static boolean showKeyboard(final View view) {
    InputMethodManager imm = (InputMethodManager) getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    // A null view gives false without calling the input method manager, and otherwise the
    // manager's own result is returned.
    return view != null ? imm.showSoftInput(view, 0) : false;
  }

	/**
	 *
	 * @param view
	 * @return weather operation was performed successfully
	 */
  public static boolean hideKeyboard(final IBinder view) {
    InputMethodManager imm = (InputMethodManager) getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Expects a window token, such as the one View.getWindowToken returns. A null token gives
    // false.
    return view != null ? imm.hideSoftInputFromWindow(view, 0) : false;
  }

	/**
	 * Forces the keyboard to toggle
	 */
       public static void toggleKeyboard() {
    try {
      InputMethodManager imm = (InputMethodManager) getContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
      // Shows the keyboard if hidden and hides it if shown. A missing service shows up as the
      // NullPointerException caught below.
      imm.toggleSoftInput(0, 0);
    } catch (NullPointerException e) {
      e.getMessage();
      getBoolean2(R.bool.enable_log);
    }
  }

	/**
	 * Getter method for the adaptive conversion service url
	 * @return the adaptive conversion service FQDN
	 */
	public static URL getAdaptiveConversionUrl() {
		return ServiceLocator.get(FISpecificConfiguration.class).getAdaptiveConversion().getUrl();
	}

	public static HashMap<String, String> buildSsoHeaders()
			throws MobileSdkException {
		// The consumer key and secret come from the ConfigStore, and the OAuth token pair comes
		// from the session. HmacSigner signs the sso_signature_url text, formatted with the fiid
		// and the session guid.
		final ConfigStore store = ConfigLoader.load(AppContext.getContext());
		String authorization;
		try {
			authorization = HmacSigner.sign(SignatureMethod.HMAC_SHA_1,
					store.getValue("ConsumerKey"),
					store.getValue("ConsumerSecret"),
					AppSession.getInstance().oauthToken, AppSession.getInstance().oauthTokenSecret,
					getString2(R.string.sso_signature_url, AppUtils.resolveStringId(R.string.fiid), AppSession.getInstance().guid),
					0);
		} catch (Exception e) {
			new StringBuilder().append("Error getting authorization string for SSO: ").append(e.getMessage());
			if (AppUtils.getBoolean2(R.bool.enable_log)) {
			}
			// A failed signature leaves Authorization null. HashMap accepts the null value, so the
			// header map is still returned.
			authorization = null;
		}
		HashMap<String, String> httpHeaders = new HashMap<>();
		httpHeaders.put("Connection", "Keep-Alive");
		httpHeaders.put("guid", AppSession.getInstance().guid);
		httpHeaders.put("diid", AppUtils.resolveStringId(R.string.fiid));
		httpHeaders.put("intuit_offeringid", AppUtils.resolveStringId(R.string.intuit_offeringid_val));
		// A fresh random UUID is generated for this header on every call, so each header map
		// carries its own id.
		httpHeaders.put("intuit_tid", UUID.randomUUID().toString());
		httpHeaders.put("Authorization", authorization);
		// The user agent is built for the MOBILE type, so it carries the bare app name with no
		// agent label.
		httpHeaders.put("user-agent", buildUserAgent(AgentTypes.AgentType.MOBILE));
		httpHeaders.put("intuit_sessionId", AppSession.getInstance().sessionId);
		httpHeaders.put("Content-Type", "text/plain");
		return httpHeaders;
	}
}
