/*
 * Collects process-wide ad configuration as public static fields: endpoint URLs, wait and cache
 * limits, activity request codes, floor bids, banner sizes and failure-reason strings. Most fields
 * are non-final, so other code can overwrite them at runtime. The failure reasons and banner size
 * names are final constants. Derived values such as the URLs are computed once, when the class
 * initializes, from whatever their sources hold at that moment.
 */
package com.elravo.giservices.settings;

import com.elravo.giservices.utils.AdsOrientation;

public class AdsSettings {
	public static boolean SHOW_DEBUG_POPUP = false;

	public static boolean USE_SERVER_CALLBACK = false;

	/**
	 * Every URL below is concatenated from this value during class initialization. Assigning a new
	 * BASE_URL later leaves them pointing at the old prefix unless each one is reassigned too.
	 */
	public static String BASE_URL = "https://ads-api.example/v5/";

	/**
	 * Ends with an ampersand, as most endpoint URLs here do, so parameters appended to the string
	 * join the existing query.
	 */
	public static String FYBER_BID_URL = BASE_URL + "external?provider=fyber&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT = 5000;
	public static int PREPARE_ONE_WAIT = 100;
	public static int RETRY_TIMEOUT = 10000;
	
	public static int REWARDED_VIDEO_REQUEST_CODE = 4957;
	public static int WEBVIEW_REQUEST_CODE = 4958;
	
	/**
	 * Distinct from REWARDED_VIDEO_REQUEST_CODE and WEBVIEW_REQUEST_CODE, and one below
	 * GI_REQUEST_CODE_PREROLL, so activity-result handling can tell these launches apart by
	 * requestCode.
	 */
	public static int GI_REQUEST_CODE = 43395;
	public static String GI_BIDDER_TYPE = "GI";
	public static int GI_REQUEST_CODE_PREROLL = 43396;
	public static int PREPARE_MAX_WAIT_GI = 7500;

	public static final String FAIL_REASON_TIMER_NOT_READY = "Timeout not passed";
	public static final String FAIL_REASON_DISPLAYER_NOT_PREPARED = "Video is not prepared for displayer";
	public static final String FAIL_REASON_NOT_PREPARED = "Has bid but video not prepared";
	public static final String FAIL_REASON_BATCH_FAILED = "Failed batch";
	public static final String FAIL_REASON_NON_200 = "Batch non-200";
	public static final String FAIL_REASON_DOWNLOAD_VIDEO = "Failed to download video";
	public static final String FAIL_REASON_DOWNLOAD_FINAL = "Failed to download final";

	public static boolean CACHE_ZIPS = true;
	public static boolean USE_WINS = true;

	public static String GI_BID_URL = BASE_URL + "internal?key=YOUR_API_KEY&promo=1&store=gp&";
	public static String GI_VIDEO_URL = BASE_URL + "get_video?key=YOUR_API_KEY&p=gp&";

	public static int MAX_REQUESTS = 50;
	/**
	 * Copies MAX_REQUESTS at class initialization, giving 50. Changing MAX_REQUESTS afterwards
	 * does not change this field.
	 */
	public static int REQUESTS_TIMEOUT = MAX_REQUESTS;

	public static int BIDDER_TIMEOUT = 2000;
	public static String BIDDER_URL = "https://an.facebook.com/placementbid.ortb";
	/**
	 * Both bidder ids derive from GI_BIDDER_TYPE at initialization: the request id is "GI" and the
	 * slot id is "GISA".
	 */
	public static String BIDDER_REQ_ID = GI_BIDDER_TYPE;
	public static String BIDDER_SLOT_ID = GI_BIDDER_TYPE + "SA";
	public static int IS_TEST = 0;
	public static String TEST_DEVICE_ID = "";
	public static String TEST_DEVICE_ID_ADMOB = "";
	public static AdsOrientation ALLOWED_ORIENTATION = AdsOrientation.All;

	public static String ADCOLONY_BID_URL = BASE_URL + "external?provider=adcolony&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_ADCOLONY = 7500;

	public static String APPLOVIN_BID_URL = BASE_URL + "external?provider=applovin&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_APPLOVIN = 7500;

	public static String VUNGLE_BID_URL = BASE_URL + "external?provider=vungle&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_VUNGLE = 7500;

	public static String HYPRMX_BID_URL = BASE_URL + "external?provider=hyprmx&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_HYPRMX = 7500;

	public static String ADMOB_BID_URL = BASE_URL + "external?provider=admob&store=gp&admob=1&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_ADMOB = 7500;

	public static String UNITY_BID_URL = BASE_URL + "external?provider=unity&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_UNITY = 7500;

	public static String MOPUB_BID_URL = BASE_URL + "external?provider=mopub&store=gp&key=YOUR_API_KEY&";
	public static int PREPARE_MAX_WAIT_MOPUB = 7500;

	public static String SHARED_FILE = "giadssave";
	
	public static String GI_SETTINGS_URL = BASE_URL + "config?key=YOUR_API_KEY&";
	public static String CONVERSION_URL = BASE_URL + "conversion?key=YOUR_API_KEY&";
	public static String ADVID_URL = BASE_URL + "advid?key=YOUR_API_KEY&";
	public static String BONUS_URL = BASE_URL + "bonus?key=YOUR_API_KEY&";
	public static String CONFIRM_URL = BASE_URL + "impression?key=YOUR_API_KEY&";
	
	public static int CONFIRM_TIMEOUT = 10;
	public static int CONFIRM_INC = 2;
	public static int CONFIRM_MAX_QUEUE = 3;
	
	/**
	 * Unlike the other endpoints, this one carries no query string.
	 */
	public static String VALIDATE_URL = BASE_URL + "purchase";
	
	public static long MAX_FAILED_TIME = 60;
	/**
	 * Written as products: 15*60 gives 900, MAX_FB_CACHE_TIME's 10*60 gives 600,
	 * MAX_GI_CACHE_TIME's 72*60*60 gives 259200, and NEW_SESSION_TIME's 5*60 gives 300.
	 */
	public static long MAX_CACHE_TIME = 15*60;
	public static long MAX_FB_CACHE_TIME = 10*60;
	public static boolean CACHE_ENABLED = true;

	public static long MAX_INTER_FAILED_TIME = 60;
	public static long MAX_INTER_CACHE_TIME = 15*60;
	public static boolean CACHE_INTER_ENABLED = true;

	public static long MAX_GI_CACHE_TIME = 72*60*60;

	public static int FIRST_AUCTION_TIMEOUT = 15;
	public static long NEW_SESSION_TIME = 5*60;

	public static int BID_NATIVE_FB = 199;
	public static int BID_NATIVE_ADMOB = 999;
	public static int BID_NATIVE_MOPUB = 1999;

	public static int BID_INTERSTITIAL_FB = 199;
	public static int BID_INTERSTITIAL_ADMOB = 999;
	public static int BID_INTERSTITIAL_MOPUB = 1999;
	public static int BID_INTERSTITIAL_APPLOVIN = 2999;
	
	public static int GI_TOTAL_MAX_SHOW = 3;
	public static boolean PREROLL_ENABLED = true;
	public static String GI_TIMER_PLACEMENT = "GI_TIMER";
	public static boolean GI_TIMER_USED = true;
	public static String DISABLE_FAILED_INTEGRATION = "";
	public static boolean LOAD_COUNTRY = false;

	public static int ONE_ITEM_AUCTION = 1;
	
	public static int PAY_RETRY = 30;
	public static int PAY_INCREASE = 2;
	public static int PAY_MAX_RETRY = 360;
	public static int PAY_QUEUE_BLOCKED = 0;
	
	public static String ADS_DEFAULT_INTERSTITIAL = "def";

	public static boolean ADS_NETWORK_WAIT = false;

	public static final String BANNER_RECTANGLE = "BANNER_RECTANGLE";
	public static final String BANNER_SMALL = "BANNER_SMALL";
	public static final String BANNER_BIG = "BANNER_BIG";
	public static final String BANNER_SMART_BIG = "BANNER_SMART_BIG";
	public static final String BANNER_SMART_SMALL = "BANNER_SMART_SMALL";

	/**
	 * The four size fields below hold references to the final banner name strings. By default
	 * landscape uses BANNER_SMALL and BANNER_BIG and portrait uses the smart variants. Reassigning
	 * any of them to another constant changes the choice.
	 */
	public static String BANNER_PROVIDER = "ADMOB-B";
	public static int BIG_SCREEN_DP = 960;
	public static String BANNER_SIZE_LANDSCAPE_SMALL = BANNER_SMALL;
	public static String BANNER_SIZE_LANDSCAPE_BIG = BANNER_BIG;
	public static String BANNER_SIZE_PORTRAIT_SMALL = BANNER_SMART_SMALL;
	public static String BANNER_SIZE_PORTRAIT_BIG = BANNER_SMART_BIG;
}
