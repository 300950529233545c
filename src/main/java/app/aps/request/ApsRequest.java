/*
 * Gathers the data for one outgoing request: identity strings for the device and app, GPS position
 * and type, cell, Wi-Fi, Bluetooth, sensor and history readings, and a raw byte payload, kept next
 * to a header object and a body object. Most members simply store or read a field. The identity
 * string getters first call body.d with their own key and return that result when
 * TextUtil.isNotEmpty accepts it, else the field. getMacAddr does the same for "smac", but only
 * for MAC-shaped text. The version lives in the body alone, so whichever body was set last decides
 * the version and every override.
 */
package app.aps.request;

import cell.CellSet;
import cell.CurrentCell;

import extra.RequestExtras;

import locator.Locator;

import sensor.GpsInfo;
import sensor.SensorData;

import util.TextUtil;

import wifi.MacAddress;
import wifi.WifiInfo;

import com.autonavi.aps.protocol.aps.common.enums.Version;
import com.autonavi.aps.protocol.aps.request.model.fields.GpsMocking;
import com.autonavi.aps.protocol.aps.request.model.fields.GpsType;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxs;
import com.autonavi.aps.protocol.aps.request.model.fields.InfType;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.Bluetooths;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.GsmNbCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.HistoryCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NewApiCells;
import com.autonavi.aps.protocol.aps.request.model.fields.context.TrackPoints;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.NbWifis;

public class ApsRequest {

    /**
     * Read by getHeader and replaced by setHeader. The constructor gives a fresh instance, so
     * getHeader is non-null unless null is passed to setHeader.
     */
    private com.autonavi.aps.protocol.aps.request.model.message.a_2.a_3 header;
    /**
     * Source of overrides: the identity getters call d on it with a key, and getVersion and
     * setVersion go through its a and b methods, so swapping it changes all of those at once.
     */
    private com.autonavi.aps.protocol.aps.request.model.message.a_2.b_2 body;
    /**
     * getExtras hands back this same instance, so callers that change it change this request.
     */
    private RequestExtras extras;
    private String src;
    private String license;
    private String key;
    private String serverIp;
    private String model;
    private String os;
    private String appName;
    private String imeiId;
    private String imsi;
    private MacAddress macAddr;
    private String sdkVer;
    private String colVer;
    private String utdId;
    private String adiu;
    private String extraInfo;
    private InfType infType;
    private GpsType gpsType;
    private GpsMocking gpsMocking;
    /**
     * Latitude and longitude start at 0.0 and are returned as stored, with no range check. An
     * unset coordinate reads the same as a real 0.0.
     */
    private double latitude;
    private double longitude;
    /**
     * Per-network cell counts are shorts set by callers, with no bound beyond the short range of
     * -32768 to 32767.
     */
    private short gsmCount;
    private short cdmaCount;
    private short lteCount;
    private short wcdmaCount;
    private CurrentCell currentCell;
    private CellSet cellSet;
    private String networkOperator;
    private NewApiCells newApiCells;
    private WifiInfo wifiInfo;
    private NbWifis nbWifis;
    private TrackPoints trackPoints;
    private GpsInfo gpsInfo;
    private Bluetooths bluetooths;
    private SensorData sensors;
    private Locator locator;
    /**
     * setPayload and getPayload share the caller's array reference, so later edits to that array
     * show up here.
     */
    private byte[] payload;
    private HistoryCells historyCells;
    private String sn;
    private HisLocCtxs hisLocCtxs;
    private String oaid;

    /**
     * Header, body and extras get new instances so their getters start non-null. The enum fields
     * start as Unknown, Hardware and Real, and the rest start null or zero, as Java would also
     * give them.
     */
    public ApsRequest() {
        this.header = new com.autonavi.aps.protocol.aps.request.model.message.a_2.a_3();
        this.body = new com.autonavi.aps.protocol.aps.request.model.message.a_2.b_2();
        this.extras = new RequestExtras();
        this.src = null;
        this.license = null;
        this.key = null;
        this.serverIp = null;
        this.model = null;
        this.os = null;
        this.appName = null;
        this.imeiId = null;
        this.imsi = null;
        this.macAddr = null;
        this.sdkVer = null;
        this.colVer = null;
        this.utdId = null;
        this.adiu = null;
        this.extraInfo = null;
        this.infType = InfType.Unknown;
        this.gpsType = GpsType.Hardware;
        this.gpsMocking = GpsMocking.Real;
        this.latitude = 0.0d;
        this.longitude = 0.0d;
        this.gsmCount = 0;
        this.cdmaCount = 0;
        this.lteCount = 0;
        this.wcdmaCount = 0;
        this.currentCell = null;
        this.cellSet = null;
        this.networkOperator = null;
        this.newApiCells = null;
        this.wifiInfo = null;
        this.nbWifis = null;
        this.trackPoints = null;
        this.gpsInfo = null;
        this.bluetooths = null;
        this.sensors = null;
        this.payload = null;
        this.historyCells = null;
        this.sn = null;
        this.hisLocCtxs = null;
        this.oaid = null;
    }

    public void setGpsInfo(GpsInfo gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public void setOaid(String str) {
        this.oaid = str;
    }

    public void setSensors(SensorData sensorData) {
        this.sensors = sensorData;
    }

    /**
     * The body value for "colVer" wins when TextUtil.isNotEmpty accepts it. For example, field "1"
     * with the body giving "2" returns "2". When the body value is rejected, the field comes back,
     * even if it is null.
     */
    public String getColVer() {
        String str = this.colVer;
        String param = this.body.d("colVer");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public void setMacAddr(MacAddress macAddress) {
        this.macAddr = macAddress;
    }

    public void setNetworkOperator(String str) {
        this.networkOperator = str;
    }

    public void setWifiInfo(WifiInfo wifiInfo) {
        this.wifiInfo = wifiInfo;
    }

    /**
     * Same body-first lookup as getColVer, keyed by "utdId".
     */
    public String getUtdId() {
        String str = this.utdId;
        String param = this.body.d("utdId");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    /**
     * Stored in the current body, not in a field. A later setBody drops it, so call this after
     * setBody.
     */
    public void setVersion(Version version) {
        this.body.b(version);
    }

    public void setExtraInfo(String str) {
        this.extraInfo = str;
    }

    public void setGpsMocking(GpsMocking gpsMocking) {
        this.gpsMocking = gpsMocking;
    }

    public String getSn() {
        String str = this.sn;
        String param = this.body.d("sn");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public void setGpsType(GpsType gpsType) {
        this.gpsType = gpsType;
    }

    public void setLegacyValue(String str) {
    }

    public void setHisLocCtxs(HisLocCtxs hisLocCtxs) {
        this.hisLocCtxs = hisLocCtxs;
    }

    /**
     * Body-first lookup under "oaid"; setOaid only supplies the fallback.
     */
    public String getOaid() {
        String str = this.oaid;
        String param = this.body.d("oaid");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public void setInfType(InfType infType) {
        this.infType = infType;
    }

    /**
     * A body value under "networkOperator" overrides the field set by setNetworkOperator.
     */
    public String getNetworkOperator() {
        String str = this.networkOperator;
        String param = this.body.d("networkOperator");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public void setBluetooths(Bluetooths bluetooths) {
        this.bluetooths = bluetooths;
    }

    /**
     * Unlike the identity getters, this reads only the field, so the body cannot override
     * extraInfo.
     */
    public String getExtraInfo() {
        return this.extraInfo;
    }

    public void setHistoryCells(HistoryCells historyCells) {
        this.historyCells = historyCells;
    }

    public InfType getInfType() {
        return this.infType;
    }

    public void setNewApiCells(NewApiCells newApiCells) {
        this.newApiCells = newApiCells;
    }

    public GpsType getGpsType() {
        return this.gpsType;
    }

    public void setTrackPoints(TrackPoints trackPoints) {
        this.trackPoints = trackPoints;
    }

    public GpsMocking getGpsMocking() {
        return this.gpsMocking;
    }

    public void setNbWifis(NbWifis nbWifis) {
        this.nbWifis = nbWifis;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setHeader(com.autonavi.aps.protocol.aps.request.model.message.a_2.a_3 requestHeader) {
        this.header = requestHeader;
    }

    /**
     * Replacing the body changes every value the identity getters and getVersion report. It also
     * loses a version set earlier through setVersion.
     */
    public void setBody(com.autonavi.aps.protocol.aps.request.model.message.a_2.b_2 requestParams) {
        this.body = requestParams;
    }

    public void setSrc(String str) {
        this.src = str;
    }

    public void setGsmCount(short s) {
        this.gsmCount = s;
    }

    public void setPayload(byte[] bytes) {
        this.payload = bytes;
    }

    public com.autonavi.aps.protocol.aps.request.model.message.a_2.a_3 getHeader() {
        return this.header;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLicense(String str) {
        this.license = str;
    }

    public void setCdmaCount(short s) {
        this.cdmaCount = s;
    }

    public com.autonavi.aps.protocol.aps.request.model.message.a_2.b_2 getBody() {
        return this.body;
    }

    public void setKey(String str) {
        this.key = str;
    }

    public void setLteCount(short s) {
        this.lteCount = s;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public RequestExtras getExtras() {
        return this.extras;
    }

    public short getGsmCount() {
        return this.gsmCount;
    }

    public void setServerIp(String str) {
        this.serverIp = str;
    }

    public short getCdmaCount() {
        return this.cdmaCount;
    }

    public void setWcdmaCount(short s) {
        this.wcdmaCount = s;
    }

    public short getLteCount() {
        return this.lteCount;
    }

    /**
     * Body-first lookup under "src", as in getColVer.
     */
    public String getSrc() {
        String str = this.src;
        String param = this.body.d("src");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public short getWcdmaCount() {
        return this.wcdmaCount;
    }

    public void setModel(String str) {
        this.model = str;
    }

    public CurrentCell getCurrentCell() {
        return this.currentCell;
    }

    /**
     * Body-first lookup under "license".
     */
    public String getLicense() {
        String str = this.license;
        String param = this.body.d("license");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public CellSet getCellSet() {
        return this.cellSet;
    }

    public void setOs(String str) {
        this.os = str;
    }

    public GsmNbCells getGsmNbCells() {
        return null;
    }

    /**
     * Body-first lookup under "key".
     */
    public String getKey() {
        String str = this.key;
        String param = this.body.d("key");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public NewApiCells getNewApiCells() {
        return this.newApiCells;
    }

    public void setLegacyFlag(String str) {
    }

    public WifiInfo getWifiInfo() {
        return this.wifiInfo;
    }

    /**
     * Body-first lookup under "serverIp".
     */
    public String getServerIp() {
        String str = this.serverIp;
        String param = this.body.d("serverIp");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public void setAppName(String str) {
        this.appName = str;
    }

    public NbWifis getNbWifis() {
        return this.nbWifis;
    }

    public TrackPoints getTrackPoints() {
        return this.trackPoints;
    }

    /**
     * Body-first lookup under "model"; setModel only supplies the fallback.
     */
    public String getModel() {
        String str = this.model;
        String param = this.body.d("model");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public GpsInfo getGpsInfo() {
        return this.gpsInfo;
    }

    public void setImeiId(String str) {
        this.imeiId = str;
    }

    public Bluetooths getBluetooths() {
        return this.bluetooths;
    }

    public String getOs() {
        String str = this.os;
        String param = this.body.d("os");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public SensorData getSensors() {
        return this.sensors;
    }

    public void setImsi(String str) {
        this.imsi = str;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * Body-first lookup under "appName".
     */
    public String getAppName() {
        String str = this.appName;
        String param = this.body.d("appName");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public HistoryCells getHistoryCells() {
        return this.historyCells;
    }

    public void setAdiu(String str) {
        this.adiu = str;
    }

    public HisLocCtxs getHisLocCtxs() {
        return this.hisLocCtxs;
    }

    /**
     * Body-first lookup under "imeiId".
     */
    public String getImeiId() {
        String str = this.imeiId;
        String param = this.body.d("imeiId");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public Locator getLocator() {
        return this.locator;
    }

    public void setSdkVer(String str) {
        this.sdkVer = str;
    }

    public byte[] getLegacyBytes() {
        return null;
    }

    /**
     * Body-first lookup under "imsi".
     */
    public String getImsi() {
        String str = this.imsi;
        String param = this.body.d("imsi");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    /**
     * Reads back whatever the current body holds, so it reflects setVersion only while the same
     * body is in place.
     */
    public Version getVersion() {
        return this.body.a();
    }

    public void setColVer(String str) {
        this.colVer = str;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Body-first lookup under "adiu".
     */
    public String getAdiu() {
        String str = this.adiu;
        String param = this.body.d("adiu");
        return TextUtil.isNotEmpty(param) ? param : str;
    }

    public void setExtras(RequestExtras requestExtras) {
        this.extras = requestExtras;
    }

    public void setUtdId(String str) {
        this.utdId = str;
    }

    public void setLocator(Locator locator) {
        this.locator = locator;
    }

    // A well-formed "xx:xx:xx:xx:xx:xx" value in the request parameters takes precedence.
    public MacAddress getMacAddr() {
        String param = this.body.d("smac");
        // Both checks are needed: "a1:b2:c3:d4:e5:f6" has 17 characters and splits into 6 parts,
        // so it becomes a new MacAddress. "a1-b2-c3-d4-e5-f6" is also 17 long but splits into 1
        // part, so it falls back to the field.
        if (TextUtil.isNotEmpty(param) && param.length() == 17 && param.split(":").length == 6) {
            return new MacAddress(param);
        }
        // Falls back to the stored MacAddress, which stays null if setMacAddr was never called.
        return this.macAddr;
    }

    public void setCellSet(CellSet cellSet) {
        this.cellSet = cellSet;
    }

    public void setSn(String str) {
        this.sn = str;
    }

    public void setCurrentCell(CurrentCell currentCell) {
        this.currentCell = currentCell;
    }

    /**
     * Body-first lookup under "sdkVer".
     */
    public String getSdkVer() {
        String str = this.sdkVer;
        String param = this.body.d("sdkVer");
        return TextUtil.isNotEmpty(param) ? param : str;
    }
}
