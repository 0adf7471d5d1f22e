// Stand-in for fetch2's NetworkType (fetch2 is not served): on which networks downloads may run.
package com.tonyodev.fetch2;

public enum NetworkType {
    GLOBAL_OFF,
    ALL,
    WIFI_ONLY,
    UNMETERED
}
