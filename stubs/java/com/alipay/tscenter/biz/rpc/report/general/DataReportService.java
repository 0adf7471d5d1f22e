// Stand-in for the Alipay security SDK's device-report RPC interface (not served). The SDK's RPC
// factory makes the proxy that sends the request; here nothing implements it unless the code does.
package com.alipay.tscenter.biz.rpc.report.general;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

public interface DataReportService {
    DataReportResult reportData(DataReportRequest request);
}
