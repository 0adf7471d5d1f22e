package app.service;

import android.os.Bundle;

import com.google.android.gms.common.api.Scope;

/**
 * What a client asks a service broker for: the service id, the calling package, the scopes and
 * the features it needs.
 */
public class ServiceRequest {

    public final int serviceId;
    public String packageName;
    public Bundle extras;
    public Scope[] scopes = new Scope[0];
    public ServiceFeatures[] defaultFeatures = ServiceFeatures.EMPTY;
    public ServiceFeatures[] features = ServiceFeatures.EMPTY;

    public ServiceRequest(int serviceId) {
        this.serviceId = serviceId;
    }
}
