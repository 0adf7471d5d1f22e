/*
 * Logs every href the collected flow emits at info level, together with a current-page label. emit
 * returns Unit at once and keeps no state, so the one shared instance can serve any number of
 * flows.
 */
package hk.obnelor.elibraryplusreader.presentation.reader;

import app.background.ViewUtils;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import logging.AppLogger;

public final class HrefLogCollector implements FlowCollector {
    public static final HrefLogCollector instance = new HrefLogCollector();


    @Override
    public final Object emit(Object obj, Continuation continuation) {
        String href = (String) obj;
        AppLogger.Logger2.info(ViewUtils.concatTwo("[CURRENT PAGE] Href = ", href));
        return Unit.INSTANCE;
    }
}
