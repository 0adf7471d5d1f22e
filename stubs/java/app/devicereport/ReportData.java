// Stand-in for the Alipay security SDK's internal device-report data (R8-merged into the app, no
// served release): what ReportChannel.sendReport sends.
package app.devicereport;

import java.util.Map;

public class ReportData {
    public String os;
    public String rpcVersion;
    public String apdid;
    public String apdidToken;
    public String umidToken;
    public String dynamicKey;
    public Map<String, String> deviceData;
}
