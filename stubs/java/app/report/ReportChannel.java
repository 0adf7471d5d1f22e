// Stand-in for the Alipay security SDK's internal device-report channel (R8-merged into the app,
// no served release): sends the device data and hands back the server's answer, or null.
package app.report;

import app.devicereport.ReportData;
import app.devicereport.ReportResponse;

public interface ReportChannel {
    ReportResponse sendReport(ReportData data) throws InterruptedException;
}
