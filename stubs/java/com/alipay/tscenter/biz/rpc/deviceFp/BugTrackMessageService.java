// Stand-in for the Alipay security SDK's bug-track RPC interface (not served). The app only keeps
// a proxy of it; no member is called.
package com.alipay.tscenter.biz.rpc.deviceFp;

public interface BugTrackMessageService {
}
