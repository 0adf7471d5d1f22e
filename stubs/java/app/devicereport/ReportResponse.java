// Stand-in for the Alipay security SDK's internal device-report response (R8-merged into the app,
// no served release): what ReportChannel.sendReport hands back.
package app.devicereport;

public class ReportResponse {
    public boolean success;
    public String resultCode;
    public String apseDegrade;
    public String apdid;
    public String apdidToken;
    public String dynamicKey;
    public String timeInterval;
    public String webrtcUrl;
    public String reserved;
    public String drmPrimary;
    public String drmSecondary;
}
