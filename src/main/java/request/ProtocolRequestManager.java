/*
 * Keeps one shared manager that owns a location client built for a single protocol version.
 * setVersion builds a new client only when the version changes or none exists yet. sendRequest
 * reads the version and client together under the instance lock, then wraps the body in a
 * PB-format request and runs it on that client. setVersion has to be called before sendRequest or
 * convertRequest, because the client field starts out null.
 */
package request;

import com.autonavi.aps.protocol.aps.request.model.message.a_2;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.FormatType;

import aps.ApsRequest;
import client.LocationClient;
import client.LocationClientFactory;
import config.ClientConfig;
import requests.RequestBuilder;
import responses.ResponseMessage;

import java.util.HashMap;

public class ProtocolRequestManager {
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked first check of getInstance
     * also sees a fully constructed object.
     */
    private static volatile ProtocolRequestManager instance = null;
    private static Object lock = new Object();
    private LocationClient locationClient;
    private String version = "";

    private ProtocolRequestManager() {
    }

    public static ProtocolRequestManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ProtocolRequestManager();
                }
            }
        }
        return instance;
    }

    public ResponseMessage sendRequest(byte[] body) {
        String currentVersion;
        LocationClient currentClient;
        // Takes the same monitor as setVersion, so the version and client read here always come
        // from the same update.
        synchronized (this) {
            currentVersion = this.version;
            currentClient = this.locationClient;
        }
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setVersion(com.autonavi.aps.protocol.aps.common.enums.Version.fromString(currentVersion));
        requestBuilder.getHeader().setFormat(FormatType.PB.toString());
        requestBuilder.setBody(body);
        return currentClient.execute(requestBuilder).getResponseMessage();
    }

    public a_2 convertRequest(ApsRequest apsRequest) {
        return this.locationClient.convert(apsRequest);
    }

    public synchronized void setVersion(String newVersion) {
        // The client is only rebuilt when the version changes
        if (this.locationClient != null && this.version.equals(newVersion)) {
            return;
        }
        // The key map holds only the new version, so the rebuilt client is configured for that one
        // version alone.
        ClientConfig clientConfig = new ClientConfig();
        HashMap hashMap = new HashMap();
        hashMap.put(com.autonavi.aps.protocol.aps.common.enums.Version.fromString(newVersion), "YOUR_PROTOCOL_KEY");
        clientConfig.setVersionKeys(hashMap);
        this.locationClient = LocationClientFactory.create(clientConfig);
        this.version = newVersion;
    }
}
