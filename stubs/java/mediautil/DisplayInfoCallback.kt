// Stands in for media3's NetworkTypeObserver telephony callback: on API 31 and later the display
// info tells 4G (C.NETWORK_TYPE_4G = 5) from 5G NSA (C.NETWORK_TYPE_5G_NSA = 10).
package mediautil

import android.annotation.TargetApi
import android.os.Build
import android.telephony.TelephonyDisplayInfo
import androidx.media3.common.C

@TargetApi(Build.VERSION_CODES.S)
class DisplayInfoCallback(private val monitor: NetworkMonitor) :
    android.telephony.TelephonyCallback(), android.telephony.TelephonyCallback.DisplayInfoListener {

    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
        val overrideType = telephonyDisplayInfo.overrideNetworkType
        val is5gNsa = overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA ||
            overrideType == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED
        monitor.updateNetworkType(if (is5gNsa) C.NETWORK_TYPE_5G_NSA else C.NETWORK_TYPE_4G)
    }
}
