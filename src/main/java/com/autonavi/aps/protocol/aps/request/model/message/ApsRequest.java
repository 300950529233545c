/*
 * Models a location request as a header, params and a raw byte body. The header's setters keep its
 * flags and its paramsMap entries ("et", "gzipped", "accept-encoding") in step. The params'
 * setters likewise mirror version and response type into "ver" and "rt". Setters on the nested
 * classes return this for chaining.
 */
package com.autonavi.aps.protocol.aps.request.model.message;

import com.autonavi.aps.protocol.aps.common.enums.Version;
import com.autonavi.aps.protocol.aps.request.model.fields.RgeoLanguage;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.FormatType;

import java.util.HashMap;
import java.util.Map;

import control.ResponseControl;
import protocol.BaseMessage;

public class ApsRequest extends BaseMessage {

    /**
     * Both parts start non-null, but the setters accept any replacement, including null.
     */
    private RequestHeader header = new RequestHeader();
    private RequestParams params = new RequestParams();
    /**
     * Null until setBody is called.
     */
    private byte[] body;

    public ApsRequest() {
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public RequestHeader getHeader() {
        return header;
    }

    public RequestParams getParams() {
        return params;
    }

    public static class RequestHeader {
        private ResponseControl responseCtrl = new ResponseControl();

        private boolean responseXxteaEncrypted = false;
        private boolean requestXxteaEncrypted = false;

        private boolean requestGzipped = false;
        private boolean responseGzipped = false;

        /**
         * Holds String values. The "et" entry is a three-character flag string starting as "100":
         * index 1 tracks request encryption, index 2 tracks response encryption, and index 0 is
         * set to '1' by either setter.
         */
        private Map paramsMap = new HashMap();
        /**
         * Starts at 99 and no method of this class changes it; toString is its only reader.
         */
        private int currAppipPriority = 99;

        public RequestHeader() {
        }

        public boolean isRequestGzipped() {
            return requestGzipped;
        }

        /**
         * Trace: on a fresh header, true turns "100" into "110", and a later
         * setResponseXxteaEncrypted(true) gives "111". Calling this with false then gives "101";
         * index 0 is never set back to '0' here.
         */
        public RequestHeader setRequestEncrypted(boolean encrypted) {
            requestXxteaEncrypted = encrypted;

            if (!paramsMap.containsKey("et")) {
                paramsMap.put("et", "100");
            }

            if (encrypted) {
                // The cast and index writes rely on "et" being a String of at least three
                // characters, which both setters ensure.
                char[] etChars = ((String) paramsMap.get("et")).toCharArray();
                etChars[1] = '1';
                etChars[0] = '1';
                paramsMap.put("et", new String(etChars));
            } else {
                char[] etChars = ((String) paramsMap.get("et")).toCharArray();
                etChars[1] = '0';
                paramsMap.put("et", new String(etChars));
            }

            return this;
        }

        public RequestHeader setRequestGzipped(boolean gzipped) {
            requestGzipped = gzipped;

            if (gzipped) {
                paramsMap.put("gzipped", "1");
            } else {
                // Off means the key is absent, not set to "0".
                paramsMap.remove("gzipped");
            }

            return this;
        }

        public RequestHeader setResponseGzipped(boolean gzipped) {
            responseGzipped = gzipped;

            if (gzipped) {
                paramsMap.put("accept-encoding", "gzip");
            } else {
                paramsMap.remove("accept-encoding");
            }

            return this;
        }

        public RequestHeader setResponseXxteaEncrypted(boolean encrypted) {
            responseXxteaEncrypted = encrypted;

            if (!paramsMap.containsKey("et")) {
                paramsMap.put("et", "100");
            }

            if (encrypted) {
                char[] etChars = ((String) paramsMap.get("et")).toCharArray();
                etChars[2] = '1';
                etChars[0] = '1';
                paramsMap.put("et", new String(etChars));
            } else {
                char[] etChars = ((String) paramsMap.get("et")).toCharArray();
                etChars[2] = '0';
                paramsMap.put("et", new String(etChars));
            }

            return this;
        }

        @Override
        public String toString() {
            // appIP, osInfo, host and two of the flags are printed as fixed null or false
            // literals, not read from fields.
            return "Header{" +
                    "responseCtrl=" + responseCtrl +
                    ", responseEncrypted=" + false +
                    ", responseXxteaEncrypted=" + responseXxteaEncrypted +
                    ", requestXxteaEncrypted=" + requestXxteaEncrypted +
                    ", requestGzipped=" + requestGzipped +
                    ", responseGzipped=" + responseGzipped +
                    ", appIP='" + null + '\'' +
                    ", isSupporToMac=" + false +
                    ", osInfo='" + null + '\'' +
                    ", host='" + null + '\'' +
                    ", paramsMap=" + paramsMap +
                    ", currAppipPriority=" + currAppipPriority +
                    '}';
        }

        static {
            final HashMap<String, Integer> appipPriorityMap = new HashMap<String, Integer>() {
                {
                    put("appip", 0);
                    put("x-forwarded-for", 1);
                    put("proxy-client-ip", 2);
                    put("wl-proxy-client-ip", 3);
                }
            };
        }
    }

    public static class RequestParams {
        /**
         * The map starts empty, so these defaults do not appear in it until a setter runs.
         */
        private Version version = Version.UNKNOWN;
        private FormatType responseType = FormatType.XML;
        private RgeoLanguage rgeoLanguage = RgeoLanguage.CHINESE;

        private Map paramsMap = new HashMap();

        public RequestParams() {
        }

        public RequestParams setVersion(Version version) {
            this.version = version;
            // Null, V30 or any version whose toFloat is at most V30's drops "ver"; only newer
            // versions add it, as version.toString().
            if (version == null || (version.toFloat() <= Version.V30.toFloat())) {
                paramsMap.remove("ver");
            } else {
                paramsMap.put("ver", this.version.toString());
            }
            return this;
        }

        public RequestParams setResponseType(FormatType responseType) {
            this.responseType = responseType;
            // Null clears both the field and "rt", so toString then shows responseType=null.
            if (responseType == null) {
                paramsMap.remove("rt");
            } else {
                paramsMap.put("rt", this.responseType.toString());
            }
            return this;
        }

        /**
         * Returns null for an absent key; the cast holds because the setters store only Strings.
         */
        public String getParam(String key) {
            return (String) paramsMap.get(key);
        }

        public Version getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return "Params{" +
                    "version=" + version +
                    ", responseType=" + responseType +
                    ", rgeoLanguage=" + rgeoLanguage +
                    ", samsungSkyhookQ=" + false +
                    ", paramsMap=" + paramsMap +
                    '}';
        }
    }
}
