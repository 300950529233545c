/*
 * Builds one location request message from a fingerprint snapshot of cells, Wi-Fi and Bluetooth,
 * plus history and recent locations, device and app details, and the last GPS fix. buildRequest is
 * the entry point and calls one private builder per section, adding the cell, Wi-Fi and Bluetooth
 * lists only when they are non-empty. It then stamps both monotonic and wall-clock time. Small
 * helpers clamp values into fixed numeric ranges, pack flags into bit fields and turn null strings
 * into empty ones. Reading NetworkLocatorParam clears it, so each build consumes the pending
 * network parameters.
 */
package request;

import android.os.SystemClock;

import com.amap.location.protocol.aos.RecentLocCache;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.bean.bluetooth.AmapBluetoothIBeacon;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.protocal.HistoryLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.type.location.Location;
import com.loc.H0_2;
import com.loc.L1_2;
import com.loc.O0_2;
import com.loc.U_2;
import com.loc.V0_2;
import com.loc.c0_2;
import com.loc.c4_2;
import com.loc.d1_2;
import com.loc.l0_2;
import com.loc.s0_2;
import com.loc.z0_2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import core.LocationServices;
import device.DeviceInfo;
import gnss.GpsLocationCache;
import log.Logger;
import settings.ProtocolConfig;
import util.RuntimeInfo;
import util.StringUtil;

public abstract class RequestDataBuilder {
    /**
     * Reversing the operands sorts the strongest signal first, e.g. -40 comes before -70.
     */
    private static final Comparator wifiRssiComparator = new Comparator<AmapWifi>() {
        @Override
        public int compare(AmapWifi o1, AmapWifi o2) {
            return Integer.compare(o2.rssi, o1.rssi);
        }
    };

    /**
     * Sorts the most recently updated access point first.
     */
    private static final Comparator wifiTimeComparator = new Comparator<AmapWifi>() {
        @Override
        public int compare(AmapWifi o1, AmapWifi o2) {
            return Long.compare(o2.lastUpdateUtcMills, o1.lastUpdateUtcMills);
        }
    };

    private static final Comparator bluetoothRssiComparator = new Comparator<AmapBluetooth>() {
        @Override
        public int compare(AmapBluetooth o1, AmapBluetooth o2) {
            return Integer.compare(o2.rssi, o1.rssi);
        }
    };

    /**
     * Sorts the newest tick time first; used only when the Bluetooth mode is "mix".
     */
    private static final Comparator bluetoothTimeComparator = new Comparator<AmapBluetooth>() {
        @Override
        public int compare(AmapBluetooth o1, AmapBluetooth o2) {
            return Long.compare(o2.systemTickTime, o1.systemTickTime);
        }
    };

    /**
     * Limits a value to 0..65535, e.g. 70000 becomes 65535 and -5 becomes 0; used for rounded
     * accuracy values.
     */
    private static int clampUnsignedShort(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 65535) {
            return 65535;
        }
        return value;
    }

    /**
     * Same 0..65535 limit for long input, applied to the PCI/PSC/BSIC values in fillCellFields.
     */
    private static int toUnsignedShort(long value) {
        return (int) Math.min(65535L, Math.max(0L, value));
    }

    /**
     * Sections are filled in a fixed order. includeProtocalInfo decides whether locationInfoData
     * is attached, and maxNavicLocs caps how many recent cached locations are requested.
     */
    public static U_2 buildRequest(AmapFps fps, byte[] locationInfoData, List<HistoryLocation> historyLocs, String externalSsidInfo, String infType, boolean isGpsEnabled, boolean isMockEnabled, boolean includeProtocalInfo, int maxNavicLocs) {
        U_2.a_2 requestBuilder = U_2.K();
        requestBuilder.i(buildStatusInfo(isGpsEnabled, isMockEnabled));
        List<H0_2> cellInfos = buildCellInfos(fps);
        if (!cellInfos.isEmpty()) {
            requestBuilder.o(cellInfos);
        }
        List<L1_2> wifiInfos = buildWifiInfos(fps);
        if (!wifiInfos.isEmpty()) {
            requestBuilder.p(wifiInfos);
        }
        List<s0_2> bluetoothInfos = buildBluetoothInfos(fps);
        if (!bluetoothInfos.isEmpty()) {
            requestBuilder.m(bluetoothInfos);
        }
        requestBuilder.k(buildLocationInfo(fps, historyLocs, locationInfoData, includeProtocalInfo, maxNavicLocs));
        requestBuilder.j(buildAppInfo(externalSsidInfo, infType, fps.networkOperator));
        requestBuilder.l(buildGpsInfo());
        // Elapsed realtime and wall-clock time are both recorded, so the receiver has a monotonic
        // stamp as well as an absolute one.
        long currentTimeMillis = System.currentTimeMillis();
        requestBuilder.h(SystemClock.elapsedRealtime());
        requestBuilder.n(currentTimeMillis);
        return (U_2) requestBuilder.c();
    }

    private static c0_2 buildStatusInfo(boolean isGpsEnabled, boolean isMockEnabled) {
        c0_2.a_2 statusBuilder = c0_2.Q();
        statusBuilder.r(RuntimeInfo.getState());
        statusBuilder.p(0);
        statusBuilder.n(0);
        // Bit 0 is set when GPS is enabled and bit 1 when mock locations are not enabled, e.g. GPS
        // on and mock off gives 1|2 = 3, while GPS off and mock on gives 0.
        statusBuilder.u((isGpsEnabled ? 1 : 0) | (isMockEnabled ? 0 : 2));
        statusBuilder.q(RuntimeInfo.getMode());
        statusBuilder.o(nonNull(DeviceInfo.getDeviceId()));
        statusBuilder.m(nonNull(DeviceInfo.getSubscriberId()));
        statusBuilder.s(nonNull(ProtocolConfig.clientTag));
        statusBuilder.j(nonNull(DeviceInfo.getAndroidId()));
        AmapLocation lastGpsLoc = RecentLocCache.getInstance().getLastGpsLoc();
        // Position fields are set only for a fix that passes isLocationCorrect. Coordinates become
        // degrees times 1e6, truncated, e.g. 116.397128 becomes 116397128.
        if (AmapLocation.isLocationCorrect(lastGpsLoc)) {
            statusBuilder.l((long) (lastGpsLoc.getLongitude() * 1000000.0d));
            statusBuilder.i((long) (lastGpsLoc.getLatitude() * 1000000.0d));
            statusBuilder.t((int) lastGpsLoc.getAccuracy());
            statusBuilder.v((int) lastGpsLoc.getSpeed());
            statusBuilder.k((int) lastGpsLoc.getBearing());
            statusBuilder.h((int) lastGpsLoc.getAltitude());
        }
        return (c0_2) statusBuilder.c();
    }

    private static O0_2 buildAppInfo(String externalSsidInfo, String infType, String networkOperator) {
        O0_2.a_2 appBuilder = O0_2.N();
        appBuilder.l(nonNull(DeviceInfo.getModel()));
        appBuilder.o(nonNull("android" + DeviceInfo.getOsVersion()));
        String[] versionParts = DeviceInfo.getVersionParts();
        // With at least three version parts this concatenates the third and first parts, a comma
        // and the build code, e.g. parts "1","x","A" and build code 42 give "A1,42". Fewer parts
        // give an empty string, and any external SSID info is appended after a '*'.
        String combined = versionParts.length >= 3 ? versionParts[2] + versionParts[0] + "," + DeviceInfo.getBuildCode() : "";
        if (!StringUtil.isEmpty(externalSsidInfo)) {
            combined = combined + "*" + externalSsidInfo;
        }
        appBuilder.h(nonNull(combined));
        appBuilder.j(nonNull(DeviceInfo.getManufacturer()));
        appBuilder.k(nonNull(DeviceInfo.getBrand()));
        String macAddress = DeviceInfo.getMacAddress();
        // An empty or null MAC is sent as an all-zero MAC string, so the field is never blank.
        if (StringUtil.isEmpty(macAddress)) {
            macAddress = "00:00:00:00:00:00";
        }
        appBuilder.q(macAddress);
        appBuilder.p(nonNull(DeviceInfo.getSdkVersion()));
        appBuilder.i(nonNull(DeviceInfo.getAppName()));
        appBuilder.s(nonNull(infType));
        appBuilder.r(nonNull(DeviceInfo.getAppVersion()));
        appBuilder.n(nonNull(DeviceInfo.getPackageName()));
        appBuilder.m(nonNull(networkOperator));
        return (O0_2) appBuilder.c();
    }

    private static V0_2 buildLocationInfo(AmapFps fps, List<HistoryLocation> historyLocs, byte[] locationInfoData, boolean includeProtocalInfo, int maxNavicLocs) {
        V0_2.a_2 locationBuilder = V0_2.H();
        byte[] extraData = RequestExtras.extraData;
        if (extraData != null) {
            locationBuilder.k(c4_2.a(extraData));
        }
        // toStringAndClear empties the shared parameter holder, so a later request will not repeat
        // these values.
        String networkParams = NetworkLocatorParam.getInstance().toStringAndClear();
        if (!StringUtil.isEmpty(networkParams)) {
            locationBuilder.h(c4_2.a(networkParams.getBytes(StandardCharsets.UTF_8)));
        }
        if (includeProtocalInfo && locationInfoData != null) {
            locationBuilder.m(c4_2.a(locationInfoData, 0, locationInfoData.length));
        }
        // Any exception while converting history cells is swallowed, so the rest of the location
        // section is still built.
        if (fps.historyCells != null) {
            try {
                locationBuilder.j(buildHistoryCellInfos(fps));
            } catch (Exception ignored) {
            }
        }
        if (historyLocs != null && !historyLocs.isEmpty()) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                // At most 127 history entries are sent. Age is in whole seconds before now, and
                // the location type fields are packed into 16 bits. If an exception occurs
                // mid-loop, the entries already added are kept.
                int count = Math.min(127, historyLocs.size());
                for (int i = 0; i < count; i++) {
                    HistoryLocation historyLocation = historyLocs.get(i);
                    l0_2.a_2 historyBuilder = l0_2.G();
                    historyBuilder.j(historyLocation.lon).i(historyLocation.lat).k(historyLocation.radius).h((int) ((currentTimeMillis - historyLocation.time) / 1000)).l(packLocType(historyLocation.locType, historyLocation.retype, historyLocation.subretype));
                    locationBuilder.i((l0_2) historyBuilder.c());
                }
            } catch (Exception ignored) {
            }
        }
        // Each recent location becomes a fixed-point coordinate pair, an accuracy clamped to
        // 0..65535 and an age in seconds. A null list adds nothing.
        List<AmapLocation> recentLocations = RecentLocCache.getInstance().getRecentLocations(maxNavicLocs);
        if (recentLocations != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                Iterator<AmapLocation> it = recentLocations.iterator();
                while (it.hasNext()) {
                    AmapLocation next = it.next();
                    l0_2.a_2 recentBuilder = l0_2.G();
                    recentBuilder.j((int) (next.getLongitude() * 1000000.0d));
                    recentBuilder.i((int) (next.getLatitude() * 1000000.0d));
                    recentBuilder.k(clampUnsignedShort(Math.round(next.getAccuracy())));
                    recentBuilder.h((int) ((currentTimeMillis - next.getLocationUtcTime()) / 1000));
                    locationBuilder.l((l0_2) recentBuilder.c());
                }
            } catch (Exception ignored) {
            }
        }
        return (V0_2) locationBuilder.c();
    }

    /**
     * Returns a message with no fields set when there is no cached fix or the fix is 20 seconds
     * old or older.
     */
    private static d1_2 buildGpsInfo() {
        d1_2.a_2 gpsBuilder = d1_2.P();
        Location location = GpsLocationCache.getLastLocation();
        // Only a fix younger than 20 seconds is reported
        if (location != null && System.currentTimeMillis() - location.getLocationUtcTime() < 20000) {
            gpsBuilder.p((int) (location.getLongitude() * 1000000.0d));
            gpsBuilder.o((int) (location.getLatitude() * 1000000.0d));
            gpsBuilder.q(clampUnsignedShort(Math.round(location.getAccuracy())));
            gpsBuilder.u(0);
            // Speed and bearing use the same times-1e6 fixed-point scaling as the coordinates,
            // e.g. a bearing of 90.5 becomes 90500000.
            gpsBuilder.r((int) (location.getSpeed() * 1000000.0d));
            gpsBuilder.l((int) (location.getBearing() * 1000000.0d));
            gpsBuilder.h((int) location.getAltitude());
            long locationTickTime = location.getLocationTickTime();
            long tickTime = location.getLocationTickTime();
            if (tickTime <= 0) {
                tickTime = locationTickTime;
            }
            long locationUtcTime = location.getLocationUtcTime();
            gpsBuilder.k(locationTickTime);
            gpsBuilder.i(tickTime);
            gpsBuilder.m(locationUtcTime);
            // Masking with 127 keeps only the low seven bits of the subtype, e.g. 0x85 becomes 5.
            gpsBuilder.t(location.getSubType() & Byte.MAX_VALUE);
            gpsBuilder.s(0);
            gpsBuilder.n(0);
            gpsBuilder.j(0);
        }
        return (d1_2) gpsBuilder.c();
    }

    private static String nonNull(String str) {
        return str == null ? "" : str;
    }

    // Returns the SSID, or the index when names are not allowed or the SSID is too long
    private static String formatSsid(String ssid, boolean allowName, int index) {
        if (StringUtil.isEmpty(ssid)) {
            return "";
        }
        if (!allowName) {
            return String.valueOf(index);
        }
        String replaced = ssid.replace("*", ".");
        try {
            // SSIDs of 32 UTF-8 bytes or more are replaced by the index, e.g. ten three-byte
            // characters (30 bytes) pass, while eleven (33 bytes) do not.
            return replaced.getBytes(StandardCharsets.UTF_8).length >= 32 ? String.valueOf(index) : replaced;
        } catch (Exception e) {
            Logger.error("RequestDataBuilderV59", "SSID encode failed", e);
            return String.valueOf(index);
        }
    }

    /**
     * Values outside the signed byte range -128..127 are replaced by the fallback, e.g.
     * clampSignal(200, 99) gives 99 and -90 stays -90.
     */
    private static int clampSignal(int value, int fallback) {
        return (value > 127 || value < -128) ? fallback : value;
    }

    /**
     * Bit 0 is always set, the flag shifts to bit 2 and the type starts at bit 4, e.g. flag 1 and
     * type 3 give 4|1|48 = 53.
     */
    private static int packFlags(int flag, int type) {
        return (flag << 2) | (1 << 0) | (type << 4);
    }

    // Packs locType (3 bits), retype (7 bits, offset by 64) and subretype (6 bits) into 16 bits
    private static int packLocType(int locType, int retype, int subretype) {
        if (locType < 0 || locType > 7) {
            locType = 0;
        }
        if (retype < -64 || retype > 63) {
            retype = 63;
        }
        // The offset maps -64..63 onto 0..127. For example, locType 2, retype -1 and subretype 5
        // pack to 16384|4032|5 = 20421, and an out-of-range retype packs as 127.
        int shiftedRetype = retype + 64;
        if (subretype < 0 || subretype > 63) {
            subretype = 0;
        }
        return ((locType << 13) | (shiftedRetype << 6) | subretype) & 65535;
    }

    /**
     * Age is taken from wall-clock time. The type code is 1 for GSM, 2 for CDMA, 3 for LTE, 4 for
     * WCDMA and 5 for NR, and stays 0 for any other subclass, which then carries only its age and
     * packed flags.
     */
    private static List<H0_2> buildCellInfos(AmapFps fps) {
        ArrayList<H0_2> result = new ArrayList<>();
        if (fps.cells != null) {
            long currentTimeMillis = System.currentTimeMillis();
            for (AmapCell amapCell : fps.cells) {
                H0_2.a_2 cellBuilder = H0_2.M();
                int age = (int) ((currentTimeMillis - amapCell.lastUpdateUtcMills) / 1000);
                byte cellType = 0;
                cellBuilder.k(age);
                if (amapCell instanceof AmapCellGsm) {
                    AmapCellGsm amapCellGsm = (AmapCellGsm) amapCell;
                    fillCellFields(cellBuilder, amapCellGsm.getMccInt(), amapCellGsm.getMncInt(), amapCellGsm.cid, amapCellGsm.lac, amapCellGsm.signalStrength, age, amapCellGsm.timingAdvance, amapCellGsm.bsic, amapCellGsm.arfcn);
                    cellType = 1;
                } else if (amapCell instanceof AmapCellCdma) {
                    // CDMA cells do not go through fillCellFields: they set MCC and signal
                    // directly and carry their system, network and base station IDs and
                    // coordinates in a nested message.
                    AmapCellCdma amapCellCdma = (AmapCellCdma) amapCell;
                    cellBuilder.n(amapCellCdma.getMccInt());
                    cellBuilder.q(clampSignal(amapCellCdma.signalStrength, 99));
                    cellBuilder.k(age);
                    z0_2.a_2 cdmaBuilder = z0_2.G();
                    cdmaBuilder.l(amapCellCdma.sid);
                    cdmaBuilder.k(amapCellCdma.nid);
                    cdmaBuilder.h(amapCellCdma.bid);
                    cdmaBuilder.i(amapCellCdma.latitude);
                    cdmaBuilder.j(amapCellCdma.longitude);
                    cellBuilder.j((z0_2) cdmaBuilder.c());
                    cellType = 2;
                } else if (amapCell instanceof AmapCellWcdma) {
                    AmapCellWcdma amapCellWcdma = (AmapCellWcdma) amapCell;
                    fillCellFields(cellBuilder, amapCellWcdma.getMccInt(), amapCellWcdma.getMncInt(), amapCellWcdma.cid, amapCellWcdma.lac, amapCellWcdma.signalStrength, age, 0, amapCellWcdma.psc, amapCellWcdma.uarfcn);
                    cellType = 4;
                } else if (amapCell instanceof AmapCellLte) {
                    AmapCellLte amapCellLte = (AmapCellLte) amapCell;
                    fillCellFields(cellBuilder, amapCellLte.getMccInt(), amapCellLte.getMncInt(), amapCellLte.ci, amapCellLte.tac, amapCellLte.signalStrength, age, amapCellLte.timingAdvance, amapCellLte.pci, amapCellLte.earfcn);
                    cellType = 3;
                } else if (amapCell instanceof AmapCellNr) {
                    AmapCellNr amapCellNr = (AmapCellNr) amapCell;
                    // NR passes Integer.MAX_VALUE as timing advance, while WCDMA passes 0.
                    fillCellFields(cellBuilder, amapCellNr.getMccInt(), amapCellNr.getMncInt(), amapCellNr.nci, amapCellNr.tac, amapCellNr.signalStrength, age, Integer.MAX_VALUE, amapCellNr.pci, amapCellNr.nrarfcn);
                    cellType = 5;
                }
                cellBuilder.l(packByte(cellType, amapCell.newApi ? 1 : 0, amapCell.main ? 1 : 0));
                result.add((H0_2) cellBuilder.c());
            }
        }
        return result;
    }

    /**
     * MCC, MNC and TAC values equal to Integer.MAX_VALUE are sent as 65535. The signal outside
     * -128..127 becomes 99, pci is clamped to 0..65535, and earfcn passes unchanged.
     */
    private static void fillCellFields(H0_2.a_2 builder, int mcc, int mnc, long cid, int tac, int rxlev, int age, int timingAdvance, int pci, int earfcn) {
        int mccValue = mcc == Integer.MAX_VALUE ? 65535 : mcc;
        int mncValue = mnc == Integer.MAX_VALUE ? 65535 : mnc;
        int tacValue = tac == Integer.MAX_VALUE ? 65535 : tac;
        builder.n(mccValue);
        builder.o(mncValue);
        builder.i(cid);
        builder.m(tacValue);
        builder.q(clampSignal(rxlev, 99));
        builder.k(age);
        builder.r(timingAdvance);
        builder.p(toUnsignedShort(pci));
        builder.h(earfcn);
    }

    /**
     * The connected access point, if any, goes first with its raw SSID and a flags field. Then up
     * to 25 scanned access points follow, strongest first. Sorting a copy leaves the caller's list
     * in its original order.
     */
    private static List<L1_2> buildWifiInfos(AmapFps fps) {
        ArrayList result = new ArrayList();
        long currentTimeMillis = System.currentTimeMillis();
        if (fps.mainWifi != null) {
            L1_2.a_2 wifiBuilder = L1_2.H();
            wifiBuilder.i(fps.mainWifi.mac);
            wifiBuilder.m(clampSignal(fps.mainWifi.rssi, -113));
            wifiBuilder.h((int) ((currentTimeMillis - fps.mainWifi.lastUpdateUtcMills) / 1000));
            wifiBuilder.l(fps.mainWifi.frequency);
            wifiBuilder.j(nonNull(fps.mainWifi.ssid));
            // The flags combine whether Wi-Fi is enabled (bit 2) with the current network type
            // (from bit 4), using packFlags.
            wifiBuilder.k(packFlags(LocationServices.getProviders().getWifiProvider().isWifiEnabled() ? 1 : 0, LocationServices.getProviders().getNetworkProvider().getNetworkType()));
            result.add((L1_2) wifiBuilder.c());
        }
        List<AmapWifi> list = fps.wifis;
        if (list != null && !list.isEmpty()) {
            ArrayList sorted = new ArrayList(fps.wifis);
            Collections.sort(sorted, wifiRssiComparator);
            for (int i = 0; i < Math.min(25, sorted.size()); i++) {
                AmapWifi amapWifi = (AmapWifi) sorted.get(i);
                L1_2.a_2 wifiBuilder = L1_2.H();
                wifiBuilder.i(amapWifi.mac);
                wifiBuilder.m(clampSignal(amapWifi.rssi, -113));
                wifiBuilder.h((int) ((currentTimeMillis - amapWifi.lastUpdateUtcMills) / 1000));
                wifiBuilder.l(amapWifi.frequency);
                // Only the ten strongest access points carry an SSID
                if (i < 10) {
                    // Names are allowed here, so the index replaces the SSID only when the name is
                    // 32 bytes or longer.
                    wifiBuilder.j(nonNull(formatSsid(amapWifi.ssid, true, i)));
                }
                result.add((L1_2) wifiBuilder.c());
            }
        }
        return result;
    }

    /**
     * In "mix" mode beacons are sorted newest first and report their age in seconds; otherwise
     * they are sorted strongest first with age 0. Only the first 50 after sorting are checked, and
     * only iBeacon entries are emitted, so the result can be shorter than 50.
     */
    private static List<s0_2> buildBluetoothInfos(AmapFps fps) {
        ArrayList<s0_2> result = new ArrayList<>();
        List<AmapBluetooth> list = fps.bluetooths;
        if (list != null && !list.isEmpty()) {
            ArrayList sorted = new ArrayList(fps.bluetooths);
            boolean isMixMode = "mix".equals(ProtocolConfig.bluetoothMode);
            Collections.sort(sorted, isMixMode ? bluetoothTimeComparator : bluetoothRssiComparator);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int count = Math.min(50, sorted.size());
            for (int i = 0; i < count; i++) {
                AmapBluetooth amapBluetooth = (AmapBluetooth) sorted.get(i);
                if (amapBluetooth instanceof AmapBluetoothIBeacon) {
                    AmapBluetoothIBeacon amapBluetoothIBeacon = (AmapBluetoothIBeacon) amapBluetooth;
                    s0_2.a_2 beaconBuilder = s0_2.M();
                    beaconBuilder.i(amapBluetoothIBeacon.mac);
                    String uuid = amapBluetoothIBeacon.uuid;
                    beaconBuilder.j(uuid != null ? c4_2.a(uuid.getBytes(StandardCharsets.UTF_8)) : c4_2.b);
                    beaconBuilder.m(amapBluetoothIBeacon.major);
                    beaconBuilder.n(amapBluetoothIBeacon.minor);
                    // Unlike cells and Wi-Fi, the fallback for an out-of-range beacon signal is
                    // 127.
                    beaconBuilder.p(clampSignal(amapBluetoothIBeacon.rssi, 127));
                    beaconBuilder.o(isMixMode ? (int) ((elapsedRealtime - amapBluetoothIBeacon.systemTickTime) / 1000) : 0);
                    beaconBuilder.k(nonNull(amapBluetoothIBeacon.name));
                    beaconBuilder.r(amapBluetoothIBeacon.type);
                    beaconBuilder.h(amapBluetoothIBeacon.connected ? 1 : 0);
                    beaconBuilder.l(amapBluetoothIBeacon.mainDeviceType);
                    beaconBuilder.q(amapBluetoothIBeacon.subDeviceType);
                    result.add((s0_2) beaconBuilder.c());
                }
            }
        }
        return result;
    }

    /**
     * Uses the same per-type field mapping as buildCellInfos, but age comes from the service
     * clock's elapsed realtime minus lastUpdateSystemMills, and no packed type byte is set.
     */
    private static List<H0_2> buildHistoryCellInfos(AmapFps fps) {
        ArrayList<H0_2> result = new ArrayList<>();
        List<AmapCell> list = fps.historyCells;
        if (list != null && !list.isEmpty()) {
            long elapsedRealtime = LocationServices.getClock().getElapsedRealtime();
            for (AmapCell amapCell : fps.historyCells) {
                H0_2.a_2 cellBuilder = H0_2.M();
                int age = (int) ((elapsedRealtime - amapCell.lastUpdateSystemMills) / 1000);
                cellBuilder.k(age);
                if (amapCell instanceof AmapCellGsm) {
                    AmapCellGsm amapCellGsm = (AmapCellGsm) amapCell;
                    fillCellFields(cellBuilder, amapCellGsm.getMccInt(), amapCellGsm.getMncInt(), amapCellGsm.cid, amapCellGsm.lac, amapCellGsm.signalStrength, age, amapCellGsm.timingAdvance, amapCellGsm.bsic, amapCellGsm.arfcn);
                } else if (amapCell instanceof AmapCellCdma) {
                    AmapCellCdma amapCellCdma = (AmapCellCdma) amapCell;
                    cellBuilder.n(amapCellCdma.getMccInt());
                    cellBuilder.q(clampSignal(amapCellCdma.signalStrength, 99));
                    cellBuilder.k(age);
                    z0_2.a_2 cdmaBuilder = z0_2.G();
                    cdmaBuilder.l(amapCellCdma.sid);
                    cdmaBuilder.k(amapCellCdma.nid);
                    cdmaBuilder.h(amapCellCdma.bid);
                    cdmaBuilder.i(amapCellCdma.latitude);
                    cdmaBuilder.j(amapCellCdma.longitude);
                    cellBuilder.j((z0_2) cdmaBuilder.c());
                } else if (amapCell instanceof AmapCellWcdma) {
                    AmapCellWcdma amapCellWcdma = (AmapCellWcdma) amapCell;
                    fillCellFields(cellBuilder, amapCellWcdma.getMccInt(), amapCellWcdma.getMncInt(), amapCellWcdma.cid, amapCellWcdma.lac, amapCellWcdma.signalStrength, age, 0, amapCellWcdma.psc, amapCellWcdma.uarfcn);
                } else if (amapCell instanceof AmapCellLte) {
                    AmapCellLte amapCellLte = (AmapCellLte) amapCell;
                    fillCellFields(cellBuilder, amapCellLte.getMccInt(), amapCellLte.getMncInt(), amapCellLte.ci, amapCellLte.tac, amapCellLte.signalStrength, age, amapCellLte.timingAdvance, amapCellLte.pci, amapCellLte.earfcn);
                } else if (amapCell instanceof AmapCellNr) {
                    AmapCellNr amapCellNr = (AmapCellNr) amapCell;
                    fillCellFields(cellBuilder, amapCellNr.getMccInt(), amapCellNr.getMncInt(), amapCellNr.nci, amapCellNr.tac, amapCellNr.signalStrength, age, Integer.MAX_VALUE, amapCellNr.pci, amapCellNr.nrarfcn);
                }
                result.add((H0_2) cellBuilder.c());
            }
        }
        return result;
    }

    // Packs the cell type with the new-API and main-cell flags into one byte
    public static byte packByte(byte cellType, int newApi, int main) {
        return (byte) (main | (newApi << 1) | (cellType << 2));
    }
}
