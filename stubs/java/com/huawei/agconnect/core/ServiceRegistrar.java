// Stand-in for Huawei AGConnect's ServiceRegistrar (agconnect-core is not served): a class named in
// ServiceDiscovery's meta-data that registers AGConnect services.
package com.huawei.agconnect.core;

public interface ServiceRegistrar {
}
