/*
 * Central hub of an Android SDK that holds shared app state, user attributes and a registry of
 * optional services loaded by reflection. The constructor builds settings, stats and the user,
 * then Init must run once to publish the singleton and create the connection checker, activity
 * tracker and settings loader that most other methods use. Analytics events go through
 * dispatchEvent, which holds them in delayedEvents until the settings loader reports success via
 * OnSettingsUpdated. Lifecycle callbacks and user attributes fan out to every registered GIService
 * through a snapshot copy of the list, and small values persist in one SharedPreferences file.
 */
package com.elravo.giservices;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elravo.giservices.billing.GIPurchaseValidator;
import com.elravo.giservices.settings.AdsSettings;
import com.elravo.giservices.settings.GISettings;
import com.elravo.giservices.settings.GISettingsListener;
import com.elravo.giservices.settings.SettingsLoader;
import com.elravo.giservices.stats.AdsEvent;
import com.elravo.giservices.stats.Stats;
import com.elravo.giservices.stats.StatsSender;
import com.elravo.giservices.utils.ActivityTracker;
import com.elravo.giservices.utils.ConnectionChecker;
import com.elravo.giservices.utils.GIDownloadQueue;
import com.elravo.giservices.utils.GIHTTPHelper;
import com.elravo.giservices.utils.GILogger;
import com.elravo.giservices.utils.GIUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GIServices 
{
    /**
     * Singleton set only by Init, not by the constructor, so GetInstance returns null between
     * construction and Init.
     */
    public static GIServices instance;

    public static GIServices GetInstance()
    {
        return instance;
    }

    /**
     * Settings load state: SS_LOADING while a request is in flight, SS_LOADED once
     * OnSettingsUpdated runs, SS_FAILED after OnSettingsFailed, which makes TryToInit and
     * dispatchEvent start a new load.
     */
    enum SettingsState
    {
        SS_LOADED,
        SS_FAILED,
        SS_LOADING
    }

    public ConnectionChecker connectionChecker;
    public ActivityTracker activityTracker;
    public boolean loadingEnabled;

    /**
     * Starts as an empty string rather than null, so callers can compare it without a null check
     * before SetLastNetwork is called.
     */
    public String lastNetwork = "";
    public String GetLastNetwork()
    {
        return lastNetwork;
    }

    public void SetLastNetwork(String network)
    {
        GILogger.d("Last network: " + network);
        lastNetwork = network;
    }

    public static void SetLogging(boolean logging) {
        GISettings.mDebugLogging = logging;
    }

    /**
     * Only the exact string "v4" changes anything; any other value leaves the current endpoints
     * untouched, and a null version throws NullPointerException.
     */
    public static void SetApiVersion(String version) {
        if (version.equals("v4")) {
            SetServer("https://api.example/v4/");
        }
    }

    /**
     * Rebuilds every endpoint URL in AdsSettings from the new base, so all of them change
     * together; setting BASE_URL alone would leave the derived URLs pointing at the old server.
     */
    public static void SetServer(String url) {

        AdsSettings.BASE_URL = url;
        AdsSettings.FYBER_BID_URL = AdsSettings.BASE_URL + "external?provider=fyber&store=gp&key=YOUR_API_KEY&";
        AdsSettings.GI_BID_URL = AdsSettings.BASE_URL + "internal?key=YOUR_API_KEY&store=gp&promo=1&";
        AdsSettings.GI_VIDEO_URL = AdsSettings.BASE_URL + "get_video?key=YOUR_API_KEY&";
        AdsSettings.ADCOLONY_BID_URL = AdsSettings.BASE_URL + "external?provider=adcolony&store=gp&key=YOUR_API_KEY&";
        AdsSettings.VUNGLE_BID_URL = AdsSettings.BASE_URL + "external?provider=vungle&store=gp&key=YOUR_API_KEY&";
        AdsSettings.HYPRMX_BID_URL = AdsSettings.BASE_URL + "external?provider=hyprmx&store=gp&key=YOUR_API_KEY&";
        AdsSettings.UNITY_BID_URL = AdsSettings.BASE_URL + "external?provider=unity&store=gp&key=YOUR_API_KEY&";
        AdsSettings.MOPUB_BID_URL = AdsSettings.BASE_URL + "external?provider=mopub&store=gp&key=YOUR_API_KEY&";
        AdsSettings.GI_SETTINGS_URL = AdsSettings.BASE_URL + "config?key=YOUR_API_KEY&";
        AdsSettings.CONVERSION_URL = AdsSettings.BASE_URL + "conversion?key=YOUR_API_KEY&";
        AdsSettings.ADVID_URL = AdsSettings.BASE_URL + "advid?key=YOUR_API_KEY&";
        AdsSettings.CONFIRM_URL = AdsSettings.BASE_URL + "impression?key=YOUR_API_KEY&";
        AdsSettings.BONUS_URL = AdsSettings.BASE_URL + "bonus?key=YOUR_API_KEY&";
    }

    public Context context;
    /**
     * Events recorded before settings load; guarded by synchronizing on the list itself and
     * emptied by OnSettingsUpdated.
     */
    public List<AdsEvent> delayedEvents;
    public String projectId;
    public GISettings settings;
    public Stats stats;
    public GIPurchaseValidator purchaseValidator;
    public String sdkVersion;

    public User user;

    public GISettingsListener settingsListener;
    public GIServicesListener listener = null;
    public String campaign = null;
    public Map<String, String> conversionData = null;

    /**
     * Registered services; every access synchronizes on this list, and iteration elsewhere goes
     * through the GetServices copy.
     */
    public List<GIService> services = new LinkedList<GIService>();

    /**
     * Null until Init sets it to SS_LOADING, so IsInited is false before Init.
     */
    public SettingsState settingsState;
    public SettingsLoader settingsLoader;

    /**
     * Set before GIAds is created, so even a failed creation blocks a second InitAds call.
     */
    public boolean adsInitialized = false;
    public GIDownloadQueue downloadQueue;

    public Context GetContext()
    {
        return context;
    }

    public String GetProjectID()
    {
        return projectId;
    }

    public String GetSDKVersion()
    {
        return sdkVersion;
    }

    public GISettings GetSettings()
    {
        return settings;
    }

    public Stats GetStats()
    {
        return stats;
    }

    public GIPurchaseValidator GetPurchaseValidator()
    {
        return purchaseValidator;
    }

    public GIDownloadQueue GetDownloadQueue()
    {
        return downloadQueue;
    }

    public int GetConnectionState()
    {
        return connectionChecker.getState();
    }

    public User GetUser()
    {
        return user;
    }

    public boolean IsInited()
    {
        return settingsState == SettingsState.SS_LOADED;
    }

    /**
     * Replays a campaign or conversion data that arrived before any listener was set, so a late
     * listener still receives both.
     */
    public void SetListener(GIServicesListener lst)
    {
        listener = lst;
        if(campaign != null) {
            listener.OnCampaignLoaded(campaign);
        }

        if(conversionData != null) {
            listener.OnInstallConversionDataLoaded(conversionData);
        }
    }

    /**
     * Epoch seconds of the last OnPause; zero until then, so the first OnResume measures the gap
     * from the epoch.
     */
    public long pauseTimestamp;

    /**
     * Throws if a singleton already exists; the check reuses sneakyThrow because the constructor
     * declares no checked exception.
     */
    public GIServices(Application app, String aProjectID)
    {
        if(instance != null)
        {
            GILogger.d("GISERVICES already inited");
            throw sneakyThrow(new Exception("Already inited"));
        }

        context = app.getApplicationContext();
        user = new User(this);
        delayedEvents = new LinkedList<AdsEvent>();


        projectId = aProjectID;

        settingsListener = null;

        settings = new GISettings(this);
        stats = new Stats(this);
        purchaseValidator = null;

        // Reads the version text from the app assets; this needs context, which is why it comes
        // after the assignment above.
        sdkVersion = LoadFile("gigs/v.json");

        // Writes the install time on the very first run so later IsFreshInstall calls measure from
        // it.
        loadInstallTimestamp();
    }

    public GIServices Init(Context someContext)
    {
        GILogger.d("Initing GISERVICES");
        if(instance != null)
        {
            GILogger.d("GISERVICES already inited");
            throw sneakyThrow(new Exception("Already inited"));
        }
        // The instance is published before the helpers below are built, so a second Init fails
        // fast even if one of them throws.
        instance = this;
        context = someContext;

        connectionChecker = new ConnectionChecker(someContext, this);
        activityTracker = new ActivityTracker(this);
        loadingEnabled = true;

        downloadQueue = new GIDownloadQueue();

        // Marked loading before the loader is created, as the SettingsLoader constructor may start
        // the first request.
        settingsState = SettingsState.SS_LOADING;

        settingsLoader = new SettingsLoader(this, projectId);

        pauseTimestamp = 0;

        GILogger.d("GISERVICES inited, SDKVersion: " + GetSDKVersion());

        return this;
    }

    private void addService(GIService service)
    {
        GILogger.d("GIServices: AddService: " + (service != null ? service.toString() : null));

        if(service != null) {
            synchronized (services) {
                services.add(service);
                GILogger.d("GIServices: AddService: success");
            }
        }
    }

    /**
     * Tags the event with its prefix, then, when settings are not loaded, queues it, restarts a
     * failed load and sends it early. There is no early return, so the event also reaches
     * SendEvent and every service in all states.
     */
    private void dispatchEvent(String aPrefix, AdsEvent ev)
    {
        ev.SetPrefix(aPrefix);

        if (settingsState != SettingsState.SS_LOADED) {
            synchronized (delayedEvents) {
                GILogger.d("Added delayed event to send later: " + ev.mEventName);
                delayedEvents.add(ev);
            }
            if (settingsState == SettingsState.SS_FAILED) {
                settingsState = SettingsState.SS_LOADING;
                settingsLoader.load(false, null);
            }
            GetStats().SendEventEarly(ev);
        }
        GetStats().SendEvent(ev);
        for (GIService s : GetServices()) {
            s.IncomingEvent(ev);
        }
    }


    /**
     * Retries a failed settings load and resends a pending ADVID once the network returns.
     */
    public void OnInternetAvailable()
    {
        for(GIService s : GetServices())
            s.OnInternetAvailable();

        TryToInit();

        if (IsADVIDPending()) {
            WithADVID(user.GetADVID());
        }
    }


    /**
     * Returns the first public method named Init, inherited ones included, or null for a null
     * service. Because getMethods lists methods in no fixed order, a class with overloaded Init
     * methods gives no guaranteed choice.
     */
    private Method findInitMethod(GIService service){
        Method result = null;
        if (service != null){
            for (Method m : service.getClass().getMethods()){
                if (m.getName().equals("Init")){
                    result = m;
                    break;
                }
            }
        }
        return result;
    }

    /*
    INITS FOR SERVICES
    */

    public GIService InitTraf(Application app, Activity startActivity, String _projectId, String secret) {
        String gi_traf = "com.elravo.gitraf.GITraf";
        String traf_name = "GITraf";
        GIService traf_service = createService(gi_traf, traf_name);
        Method initMethod = findInitMethod(traf_service);
        // A null service or a missing Init method ends in an exception here, which is logged while
        // the possibly null service is still returned.
        try {
            initMethod.invoke(traf_service, app, startActivity, _projectId, secret);
        } catch (Exception e) {
            GILogger.d("GIServices: Can't init " + traf_name + ": " + e.getMessage());
        }
        return traf_service;
    }

    public GIService InitNoTraf(Application app) {
        String gi_no_traf = "com.elravo.ginotraf.GINoTraf";
        String no_traf_name = "GINoTraf";
        GIService no_traf_service = createService(gi_no_traf, no_traf_name);
        Method initMethod = findInitMethod(no_traf_service);
        try {
            initMethod.invoke(no_traf_service, app);
        } catch (Exception e) {
            GILogger.d("GIServices: Can't init " + no_traf_name + ": " + e.getMessage());
        }
        return no_traf_service;
    }
    
    public GIService InitGameplay(Activity activity) {
        String gi_game_play = "com.elravo.gigameplay.GIGameplay";
        String name = "GIGameplay";
        GIService service = createService(gi_game_play, name);
        Method initMethod = findInitMethod(service);
        try {
            initMethod.invoke(service, projectId, activity);
        } catch (Exception e) {
            GILogger.d("GIServices: Can't init " + name + ": " + e.getMessage());
        }
        return service;
    }

    public GIService InitWebview(Activity activity) {
        String gi_webview = "com.elravo.giwebview.GIWebViewService";
        String name = "GIWebView";
        GIService service = createService(gi_webview, name);
        Method initMethod = findInitMethod(service);
        try {
            initMethod.invoke(service, activity);
        } catch (Exception e) {
            GILogger.d("GIServices: Can't init " + name + ": " + e.getMessage());
        }
        return service;
    }

    public GIService InitNotifications(Activity activity) {
        String gi_notifications = "com.elravo.ginotifications.GINotifications";
        String name = "GINotifications";
        GIService service = createService(gi_notifications, name);
        Method initMethod = findInitMethod(service);
        try {
            // The notifications service is initialized with the application context rather than
            // the activity.
            initMethod.invoke(service, activity.getApplicationContext());
        } catch (Exception e) {
            GILogger.d("GIServices: Can't init " + name + ": " + e.getMessage());
        }
        return service;
    }

    public GIService InitD2D(Application app, String traf_id, String secret) {
        String gi_d2d = "com.elravo.gid2d.GID2DService";
        String d2d_name = "GID2DService";
        GIService d2d_service = createService(gi_d2d, d2d_name);
        Method initMethod = findInitMethod(d2d_service);
        try {
            initMethod.invoke(d2d_service, app, traf_id, secret);
        } catch (Exception e) {
            GILogger.d("GIServices: Can't init " + d2d_name + ": " + e.getMessage());
        }
        return d2d_service;
    }

    public GIService InitDPricing(Activity activity) {
        String gi_d_pricing = "com.elravo.gidpricing.GIDPricing";
        String d_pricing_name = "GIDPricing";
        GIService dpricing_service = createService(gi_d_pricing, d_pricing_name);
        Method initMethod = findInitMethod(dpricing_service);
        try {
            initMethod.invoke(dpricing_service, activity);
        } catch (Exception e) {
            GILogger.d("GIServices: Can't init " + d_pricing_name + ": " + e.getMessage());
        }
        return dpricing_service;
    }
        
    /**
     * Callable once per instance; later calls throw, whether or not the first one managed to
     * create GIAds.
     */
    public GIService InitAds(Activity activity) throws Exception
    {
        if(adsInitialized)
        {
            throw new Exception("Ads already inited");
        }
        adsInitialized = true;
        String gi_ads = "com.elravo.giads.GIAds";
        String name = "GIAds";
        GIService service = createService(gi_ads, name);
        Method initMethod = findInitMethod(service);
        try {
            initMethod.invoke(service, activity, projectId);
        } catch (Exception e) {
            GILogger.d("GIServices: Can't init " + name + ": " + e.getMessage());
        }
        return service;
    }


    /*
    Creating of services
    */

    private GIService createService(String serviceName, String nameForLog) {
        // Needs a public constructor taking GIServices; a class that is missing, lacks it or is
        // not a GIService yields null and is not registered.
        GIService service = null;
        GILogger.d("GIServices: Trying to create " + nameForLog);
        try {
            Class<?> cls = Class.forName(serviceName);
            Object obj = cls.getConstructor(GIServices.class).newInstance(this);
            if (obj instanceof GIService){
                service = (GIService) obj;
            } else {
                GILogger.e("GIServices: Can't create " + nameForLog + " - instance isn't a GI service");
            }
        } catch (Exception e) {
            GILogger.d("GIServices: Can't create " + nameForLog + " by reflection: " + e.getMessage());
        }

        if (service != null) {
            addService(service);
            GILogger.d("GIServices: " + nameForLog + " created!");
        }
        return service;
    }

    /**
     * Copies the list under the lock so callers can iterate while services call back into this
     * class or new services are added, with no ConcurrentModificationException.
     */
    public List<GIService> GetServices()
    {
        LinkedList<GIService> list = new LinkedList<GIService>();
        synchronized(services)
        {
            for(GIService s : services)
            {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Requires Init, since settingsLoader is created there; the flag goes to the loader and to
     * each registered service.
     */
    public void SetLoadingEnabled(boolean aLoadingEnabled) {
        loadingEnabled = aLoadingEnabled;
        settingsLoader.setLoadingEnabled(loadingEnabled);
        for(GIService service : GetServices())
        {
            service.LoadingEnabled(loadingEnabled);
        }
    }

    public void SetPurchaseValidator(GIPurchaseValidator purchaseValidator) {
        this.purchaseValidator = purchaseValidator;
    }

    public void UpdateSettings() {
        this.settingsLoader.load(true, settingsListener);
    }

    public long serverTimeOffset = 0;
    /**
     * Stores server minus local seconds; for example server 1000 and local 990 give an offset of
     * 10, so GetServerTime adds 10 to each later local reading.
     */
    public void SetServerTime(long serverTime) {
        long localTime = (System.currentTimeMillis() / 1000);
        serverTimeOffset = serverTime - localTime;
        GILogger.d("Got server time diff: " + serverTimeOffset + " " + serverTimeOffset + "/" + localTime);
    }
    public long GetServerTime() {
        return (System.currentTimeMillis() / 1000) + serverTimeOffset;
    }

    public GIServices WithAFID(String val) {
        GILogger.d("With AFID: " + val);
        user.SetAFID(val);
        for(GIService service : GetServices())
        {
           service.SetAFID(val);
        }
        return this;
    }

    /**
     * Setting the user id unblocks an ADVID that WithADVID skipped earlier for lack of one, so a
     * pending ADVID is resent here.
     */
    public GIServices WithUser(String val) {
        GILogger.d("With user: " + val);
        user.SetUserID(val);
        GetStats().SetUserID(val);
        for(GIService service : GetServices())
        {
            service.SetUserID(val);
        }
        if (IsADVIDPending()) {
            WithADVID(user.GetADVID());
        }
        return this;
    }

    public GIServices WithUserLevel(int val) {
        GILogger.d("With level: " + val);
        user.SetUserLevel(val);
        return this;
    }

    public GIServices WithSessionNum(int val) {
        GILogger.d("With session: " + val);
        user.SetSessionNum(val);
        return this;
    }

    public GIServices WithIap(boolean val) {
        GILogger.d("With iap: " + val);
        user.SetUserIap(val);
        for(GIService service : GetServices())
        {
            service.SetUserIap(val);
        }
        return this;
    }

    public GIServices WithBigIap(boolean val) {
        GILogger.d("With big iap: " + val);
        user.SetBigIap(val);
        return this;
    }

    public GIServices WithSubscription(boolean val) {
        GILogger.d("With subscription: " + val);
        user.SetSubscription(val);
        return this;
    }

    public GIServices WithDaysSinceInstall(int val) {
        GILogger.d("With days since install: " + val);
        user.SetDaysSinceInstall(val);
        for(GIService service : GetServices())
        {
            service.SetDaysSinceInstall(val);
        }
        return this;
    }

    public GIServices WithDaysSincePayment(int val) {
        GILogger.d("With days since payment: " + val);
        user.SetDaysSincePayment(val);
        return this;
    }

    public GIServices WithOrganic(boolean val) {
        GILogger.d("With organic: " + val);
        user.SetUserOrganic(val);
        for(GIService service : GetServices())
        {
            service.SetUserOrganic(val);
        }
        return this;
    }

    public GIServices WithCountry(String val) {
        GILogger.d("With country: " + val);
        user.SetUserCountry(val);
        for(GIService service : GetServices())
        {
           service.SetUserCountry(val);
        }
        return this;
    }

    public GIServices WithCustomProperty(String name, int value) {
        GILogger.d("With custom property: " + name + " / " + value);
        user.SetCustomProperty(name, value);
        return this;
    }

    public GIServices WithListener(GISettingsListener listener) {
        settingsListener = listener;
        return this;
    }

    public GIServices WithSender(StatsSender sender) {
        GILogger.d("With stats sender: " + sender);
        GetStats().WithSender(sender);
        return this;
    }

    /**
     * Seconds since install must be positive and below aHours times 3600; with aHours 24 the limit
     * is 86400, so an install at 1000 and a current time of 50000 give 49000 and return true.
     */
    public boolean IsFreshInstall(long aHours)
    {
        long installTimestamp = getInstallTimestamp();
        long currentTimestamp = System.currentTimeMillis() / 1000;
        return currentTimestamp > installTimestamp && currentTimestamp - installTimestamp < aHours * 3600;
    }


    /**
     * The state flips to loaded first, so events recorded from within service callbacks bypass the
     * queue; queued events are then sent through SendQueued and the list is cleared under its
     * lock.
     */
    public void OnSettingsUpdated() {
        settingsState = SettingsState.SS_LOADED;
        for(GIService sv : GetServices())
        {
            sv.OnSettingsUpdated();
        }
        GetStats().OnSettingsUpdated();
        synchronized (delayedEvents) {
            for (AdsEvent event:delayedEvents) {
                GetStats().SendQueued(event);
            }
            delayedEvents.clear();
        }
        if(settingsListener != null)
        {
            settingsListener.OnSettingsUpdated();
        }

        // Server time comes from the "time" setting, defaulting to 0 when absent.
        SetServerTime(settings.GetSettingInt("time", 0));
    }

    public void OnSettingsFailed() {
        settingsState = SettingsState.SS_FAILED;
        for(GIService sv : GetServices())
        {
            sv.OnSettingsFailed();
        }
        if(settingsListener != null)
        {
            settingsListener.OnSettingsFailed();
        }
    }

    /**
     * Only a failed load is retried; a load already in progress or finished is left alone.
     */
    public void TryToInit()
    {
        if(settingsState == SettingsState.SS_FAILED)
        {
            settingsState = SettingsState.SS_LOADING;
            settingsLoader.load(false, null);
        }
    }

    public void OnResume(Activity activity) {
        for(GIService sv : GetServices())
        {
            sv.OnResume(activity);
        }
        activityTracker.resume(activity);
        stats.OnResume();
        // A pause longer than NEW_SESSION_TIME seconds starts a new session, which retries
        // settings and, unless "reload_settings" is set to something other than 1, reloads them.
        if (((System.currentTimeMillis() / 1000) - pauseTimestamp) > AdsSettings.NEW_SESSION_TIME) {
            OnNewSession();
            if(settings.GetSettingInt("reload_settings", 1) == 1) {
                UpdateSettings();
            }
        }
    }

    public void OnPause(Activity activity) {
        for(GIService sv : GetServices())
        {
            sv.OnPause(activity);
        }
        activityTracker.pause(activity);
        stats.OnPause();
        // Stored in seconds to match the comparison in OnResume.
        pauseTimestamp = System.currentTimeMillis() / 1000;
    }

    public void OnCreate() {
        stats.OnCreate();
    }

    public void OnNewSession() {
        TryToInit();
        for(GIService sv : GetServices())
            sv.OnNewSession();
    }

    public void OnActivityResult(int requestCode, int resultCode, Intent intent) {
        for(GIService sv : GetServices())
            sv.OnActivityResult(requestCode, resultCode, intent);
    }

    public void RecordEventPurchase(String product, String price, String currencyCode, String receipt) {
        this.GetStats().RecordEventPurchase(product, price, currencyCode, receipt);
    }

    /**
     * The prefixes "d", "g" and "a" set by these three methods are the only difference between
     * them.
     */
    public void RecordDWHEvent(AdsEvent ev) {
        dispatchEvent("d", ev);
    }

    public void RecordGameEvent(AdsEvent ev) {
        dispatchEvent("g", ev);
    }

    public void RecordCustomEvent(AdsEvent ev) {
        dispatchEvent("a", ev);
    }

    public void OnIntegrationActive(String key, JSONObject jsonObject) {
        for(GIService sv : GetServices())
            sv.OnIntegrationActive(key, jsonObject);
    }

    public void OnUserUpdated() {
        for(GIService sv : GetServices())
            sv.OnUserUpdated();
    }

    public void OnIncomingBonus(String aUID, String aBonusInfo) {
        for(GIService service : GetServices())
            service.OnIncomingBonus(aUID, aBonusInfo);
    }

    public void OnInsentive(JSONObject aData)
    {
        for(GIService sv : GetServices())
            sv.OnInsentive(aData);
    }

    public void OnPrerollEnabled(String interstitialID)
    {
        for(GIService sv : GetServices())
            sv.OnPrerollEnabled(interstitialID);
    }

    /**
     * A random UUID is created once and persisted, so later calls return the same id; an empty
     * stored value is treated like a missing one.
     */
    public String CreateOrLoadDevID()
    {
        String devID = GetSettingString("devid", null);
        if(devID == null || devID.isEmpty())
        {
            devID = UUID.randomUUID().toString();
            SetSetting("devid",devID);
        }
        return devID;
    }

    /**
     * Only the two sender keys declared in Stats are handled; any other key is ignored, and a
     * missing JSON field throws JSONException.
     */
    public void OnAnalyticsActive(String key, JSONObject jsonObject) throws JSONException {
        if(key.equals(Stats.SENDER_AWS))
        {
            GetStats().ActivateAWSSender(context.getApplicationContext(),
                jsonObject.getString("app"),
                jsonObject.getString("key"),
                        false);
        } else if(key.equals(Stats.SENDER_FIREBASE))
        {
            GetStats().ActivateFirebaseSender(false);
        }
    }

    /**
     * Preference helpers share the TRAF_FILENAME file and swallow every exception; getters then
     * return the default and setters store nothing, for example when context is null.
     */
    public void SetSetting(String key, String value)
    {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
        }

    }

    public String GetSettingString(String key, String defValue)
    {
        String res = defValue;
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
            res = sharedPref.getString(key, defValue);
        } catch (Exception e) {
        }
        return res;
    }

    public void SetSetting(String key, long value)
    {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(key, value);
            editor.apply();
        } catch (Exception e) {
        }
    }

    public long GetSettingLong(String key, long defValue)
    {
        long res = defValue;
        try {
            SharedPreferences sharedPref = context.getSharedPreferences(GISettings.TRAF_FILENAME, Context.MODE_PRIVATE);
            res = sharedPref.getLong(key, defValue);
        } catch (Exception e) {
        }
        return res;
    }

    private File getCacheFile(String filename) {
        File cacheDir = context.getCacheDir();
        return new File(cacheDir.getAbsolutePath(), filename);
    }

    /**
     * Overwrites the cache file with the encoded data plus a line separator; failures are only
     * logged.
     */
    public void SaveEncodedFile(String fileName, String data) {
        try {
            File file = getCacheFile(fileName);
            PrintWriter out = new PrintWriter(new FileOutputStream(file, false));
            out.println(GIUtils.Encode(data));
            out.close();
        }
        catch(Exception ex) {
            GILogger.e("Failed to save encoded file: " + ex.getMessage());
        }
    }

    /**
     * Lines are joined without separators before decoding, dropping the separator SaveEncodedFile
     * appended; any failure, such as a missing file, returns an empty string.
     */
    public  String LoadEncodedFile(String fileName) {
        String result = "";
        try {
            File file = getCacheFile(fileName);
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                result = result + line;
            }
            br.close();
            return GIUtils.Decode(result);
        }
        catch(Exception ex) {
            GILogger.e("Failed to load encoded file: " + ex.getMessage());
            return "";
        }
    }

    /**
     * Each asset line is followed by a newline, so a one-line file gives its text plus a trailing
     * newline; on failure the text read so far, possibly empty, is returned.
     */
    public String LoadFile(String aFileURL)
    {
        StringBuilder fileData = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(aFileURL)));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                fileData.append(mLine);
                fileData.append("\n");
            }
        } catch (Exception e) {
            GILogger.d("Failed to load file: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                // reader is null if open failed; the resulting exception is caught by the empty
                // handler.
                reader.close();
            } catch (Exception e) {
            }
        }


        return fileData.toString();
    }

    public GIServices WithConversion(Map<String, String> conversion)
    {
        String camp = null;
        // The try also covers a null map, whose NullPointerException leaves camp null and makes
        // the campaign an empty string.
        try {
            camp = conversion.get("campaign");
        } catch (Exception e) {
        }
        // "campaign" wins over "fb_campaign_name"; a map holding only the latter, with value "x",
        // yields campaign "x".
        if (camp == null){
            try {
                camp = conversion.get("fb_campaign_name");
            }catch (Exception e) {

            }
        }

        campaign = (camp != null ? camp : "");
        if(listener != null) {
            listener.OnCampaignLoaded(campaign);
        }
        // A null map is replaced by an empty one for storage and JSON, while the listener below
        // gets the argument as passed.
        conversionData = conversion;
        if(conversionData == null)
            conversionData = new HashMap<String, String>();

        if(listener != null) {
            listener.OnInstallConversionDataLoaded(conversion);
        }

        GILogger.d("With WithConversion: " + conversionData.size());
        JSONObject json = new JSONObject(conversionData);
        GILogger.d("JSON: " + json);
        String str = GIUtils.Encode(json.toString());

        // The encoded JSON's int hash is widened to long and compared with the last stored one; a
        // match means identical data was already handled and no request is made.
        long hash = str.hashCode();
        if(hash == GetSettingLong("conversion_hash",-1))
        {
            GILogger.d("No need to send conversion - is the same as it was");
            return this;
        }
            
        String URL = AdsSettings.CONVERSION_URL + "&app=" + projectId + "&afid=" + user.GetAFID() + "&c=" + str;

        GIHTTPHelper helper = new GIHTTPHelper(URL);
        helper.MakeRequest(true, new ConversionCallback(this, hash));

        return this;
    }

    public String GetServerCountry() {
        return user.GetServerCountry();
    }

    public boolean GetServerOrganic() {
        return user.GetServerOrganic();
    }

    public GIServices WithServerData(String country, String conversion) {
        GILogger.d("Loaded server data, country: " + country + " and conversion: " + conversion);
        // Organic is true only for the exact string "ORGANIC"; a null conversion throws
        // NullPointerException.
        user.SetServerData(country, conversion.equals("ORGANIC"));

        return this;
    }

    /**
     * Pending means an ADVID is set and the hash of its encoded form differs from the stored
     * "advid_hash".
     */
    public boolean IsADVIDPending() {
        String userAdvid = user.GetADVID();
        if (userAdvid == null || userAdvid.isEmpty()) {
            return false;
        }
        String userAdvidHash = GIUtils.Encode(userAdvid);
        return userAdvidHash.hashCode() != GetSettingLong("advid_hash",-1);
    }
    
    public GIServices WithADVID(String advid)
    {
        GILogger.d("With ADVID: " + advid);
        user.SetADVID(advid);
        GILogger.d("With WithADVID: " + advid);

        // Without a user id nothing is sent; WithUser and OnInternetAvailable retry later through
        // IsADVIDPending.
        if(user.GetUserID() == null || user.GetUserID().isEmpty())
        {
            GILogger.d("Not sending advid now: no user id");
            return this;
        }

        String advidHash = GIUtils.Encode(advid);
        long hash = advidHash.hashCode();
        if(hash == GetSettingLong("advid_hash",-1))
        {
            GILogger.d("No need to send advid - is the same as it was");
            return this;
        }

        // The encoded ADVID, not the raw value, is sent, and ADVIDCallback receives its hash.
        String params = "&app=" + projectId + "&user_id=" + user.GetUserID() + "&advid=" + advidHash;
        String request = AdsSettings.ADVID_URL + params;

        GIHTTPHelper helper = new GIHTTPHelper(request);
        helper.MakeRequest(true, new ADVIDCallback(this, hash));

        return this;
    }

    /**
     * Returns the stored install time or, on first use, stores now; if the write fails, each call
     * returns the current time, so IsFreshInstall sees equal values and returns false.
     */
    private long loadInstallTimestamp() {
        long timestamp = GetSettingLong("install_timestamp", 0);
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis() / 1000;
            SetSetting("install_timestamp", timestamp);
        }
        return timestamp;
    }

    private long getInstallTimestamp() {
        return loadInstallTimestamp();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns this cast into a no-op, so a checked exception escapes undeclared;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }


}
