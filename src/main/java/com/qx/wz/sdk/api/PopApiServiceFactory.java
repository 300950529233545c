/*
 * Builds a POPClient from a POPClientPolicy and creates service instances from it by protocol
 * name. Each getInstance call constructs a new factory: the constructor checks that the credential
 * pair needed by the policy's key type is present, then creates a client only for the "rest" or
 * "string" protocol. getService then picks the client that matches the requested protocol.
 */
package com.qx.wz.sdk.api;

import android.content.Context;

import com.qx.wz.net.POPClient;
import com.qx.wz.net.POPClientPolicy;

public class PopApiServiceFactory {

    /**
     * Only one of these two clients is set, namely the one matching the policy's protocol; with
     * any other protocol both stay null.
     */
    private POPClient mPOPClient;
    private POPClient mStringPopClient;

    public static synchronized PopApiServiceFactory getInstance(POPClientPolicy popClientPolicy, Context context) {
        // Creates a new factory on every call; the synchronization only serializes the
        // construction.
        return new PopApiServiceFactory(popClientPolicy, context);
    }

    private PopApiServiceFactory(POPClientPolicy defaultPolicy, Context context) {
        if (defaultPolicy == null) {
            throw new IllegalArgumentException("Default pop client defaultPolicy can not be null");
        }

        // keyType is read with equals, so a null keyType throws NullPointerException; key types
        // other than "ak", "dsk" and "sik" pass without a credential check.
        if (defaultPolicy.keyType.equals("ak") && (defaultPolicy.appKey == null || defaultPolicy.appSecret == null)) {
            throw new IllegalArgumentException("Keytype is ak but ak or aks is null, please check!");
        }
        if (defaultPolicy.keyType.equals("dsk") && (defaultPolicy.dsk == null || defaultPolicy.dss == null)) {
            throw new IllegalArgumentException("Keytype is dsk but dsk or dss is null, please check!");
        }
        if (defaultPolicy.keyType.equals("sik") && (defaultPolicy.sik == null || defaultPolicy.sis == null)) {
            throw new IllegalArgumentException("Keytype is sik but sik or sis is null, please check!");
        }

        initPopClient(defaultPolicy, context);
    }

    private void initPopClient(POPClientPolicy defaultPolicy, Context context) {
        // Chooses one client by protocol; getService must later be asked for that same protocol.
        switch (defaultPolicy.protocol) {
            case "rest":
                mPOPClient = new POPClient(context, defaultPolicy);
                break;

            case "string":
                mStringPopClient = new POPClient(context, defaultPolicy);
                break;

            default:
                break;
        }
    }


    /**
     * The Class argument is checked first, before any protocol lookup.
     */
    public synchronized <Service> Service getService(String protocolType, Class<Service> cls) {
        if (cls == null) {
            throw new RuntimeException("cls is null");
        }
        Service service = null;
        // An unknown protocolType returns null; a null protocolType throws from the string switch.
        switch (protocolType) {
            case "rest":
                service = mPOPClient.create(cls);
                break;

            case "string":
                service = mStringPopClient.create(cls);
                break;

            default:
                break;
        }

        return service;
    }

}
