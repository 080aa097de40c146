/*
 * Tests MarketingRoutines, which builds the client data JSON from the device model, network type,
 * OS, processor, memory, ids, install referrer and version. The JSON also holds a piracy object
 * with the licensing, installer and signing checks. The memory and processor parsers are tested
 * alone by mocking the file reader and scanner they construct, so each parse sees a chosen text.
 */
package com.elravo.dragoneternityandroid.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.elravo.dragoneternityandroid.DrakoActivity;
import com.elravo.dragoneternityandroid.InstallReferrerReceiver;
import com.elravo.dragoneternityandroid.util.GILicenseChecker;
import com.elravo.dragoneternityandroid.util.GILicenseChecker.CheckStatus;

import java.io.RandomAccessFile;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MarketingRoutinesTest {
    @Test
    public void clientDataDescribesTheDeviceWithAndWithoutNetwork() throws Exception {
        DrakoActivity activity = Robolectric.buildActivity(DrakoActivity.class).setup().get();
        // Calling the receiver directly stores the referrer that getClientData later reports.
        new InstallReferrerReceiver().onReceive(activity,
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        // The Android id written to secure settings is reported as googleAndroidId.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // the shadow leaves the name unset
        shadowOf(cm).setActiveNetworkInfo(wifi);

        JSONObject data = new JSONObject(MarketingRoutines.getClientData());
        assertEquals(Build.MODEL, data.getString("deviceModel"));
        // connectionType is the active network's type name, and it becomes an empty string once no
        // network is active.
        assertEquals("WIFI", data.getString("connectionType"));
        assertEquals("Android OS " + Build.VERSION.RELEASE + " \\/ API-35", data.getString("operatingSystem"));
        // Processor count, processor type and memory size come from the emulated device, so only
        // their presence or range is checked.
        assertTrue(data.getInt("processorCount") >= 1);
        assertTrue(data.has("processorType"));
        assertTrue(data.getLong("systemMemorySize") > 0);
        // The advertising id and the AppsFlyer id are empty here, and graphicsDeviceName is left
        // out altogether.
        assertEquals("", data.getString("googleAdvertisingId"));
        assertEquals("a1b2c3d4", data.getString("googleAndroidId"));
        assertEquals("", data.getString("appsflyerDeviceId"));
        assertEquals("utm_source=ad", data.getString("installReferrer"));
        assertEquals("1.0", data.getString("version"));
        // In this environment all three piracy checks report fail.
        assertEquals("{\"licensing\":\"fail\",\"installerId\":\"fail\",\"signingCertificate\":\"fail\"}",
                data.getJSONObject("piracy").toString());
        assertFalse(data.has("graphicsDeviceName"));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", new JSONObject(MarketingRoutines.getClientData()).getString("connectionType"));
    }

    @Test
    public void piracyReportFollowsLicenceCheckAndInstaller() {
        DrakoActivity activity = Robolectric.buildActivity(DrakoActivity.class).setup().get();
        GILicenseChecker.start(activity);
        // The licence check reports inProgress right after it starts, and fail once the main
        // looper has run its result.
        assertEquals("inProgress", MarketingRoutines.getLicensingStatus());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fail", MarketingRoutines.getLicensingStatus());
        // Setting the checker's static status directly maps NOT_CHECKED to notChecked and OK to
        // ok.
        GILicenseChecker.mCheckStatus = CheckStatus.NOT_CHECKED;
        assertEquals("notChecked", MarketingRoutines.getLicensingStatus());
        GILicenseChecker.mCheckStatus = CheckStatus.OK;
        assertEquals("ok", MarketingRoutines.getLicensingStatus());

        // The installer check passes for com.android.vending and fails for another store name. The
        // signing check fails here.
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.android.vending");
        assertEquals("ok", MarketingRoutines.getInstallerIdStatus());
        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "com.other.store");
        assertEquals("fail", MarketingRoutines.getInstallerIdStatus());
        assertEquals("fail", MarketingRoutines.getSigningCertificateStatus());
    }

    @Test
    public void memoryAndProcessorParsing() {
        // The memory line's kB value is divided by 1024: 2048000 kB gives 2000, and a value that
        // is not a number gives 0.
        assertEquals(2000L, memoryWithFirstLine("MemTotal:        2048000 kB"));
        assertEquals(0L, memoryWithFirstLine("MemTotal: unknown"));
        // The processor type is the model name followed by the Features value, or the Features
        // value alone when there is no model name line.
        assertEquals("X 64 fp asimd", processorWith("model name\t: X 64\nFeatures\t: fp asimd\n"));
        assertEquals("fp asimd", processorWith("processor\t: 0\nFeatures\t: fp asimd\n"));
    }

    private static long memoryWithFirstLine(String line) {
        // Every RandomAccessFile created inside the try block is a mock whose readLine returns the
        // given line, so the parser sees it as the first line it reads. The mocking ends when the
        // block closes.
        try (MockedConstruction<RandomAccessFile> file = mockConstruction(RandomAccessFile.class,
                (mock, context) -> when(mock.readLine()).thenReturn(line))) {
            return MarketingRoutines.getSystemMemorySize();
        }
    }

    private static String processorWith(String cpuInfo) {
        // The scanner mock returns itself from useDelimiter so chained calls keep working, and
        // next returns the whole text at once.
        try (MockedConstruction<Scanner> scanner = mockConstruction(Scanner.class, (mock, context) -> {
            when(mock.useDelimiter(anyString())).thenReturn(mock);
            when(mock.next()).thenReturn(cpuInfo);
        })) {
            return MarketingRoutines.getProcessorType();
        }
    }
}
