/*
 * Declares the calls of a payment service exposed as an Android Binder interface, since it extends
 * IInterface; most calls take a ReaderFragment, and some return lists, a token string or a byte
 * array.
 */
package app.core2;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IPaymentService extends IInterface {
    /**
     * Methods without a throws clause cannot pass RemoteException to callers as a checked
     * exception, unlike submitParams, getToken, sendScreen and the list and sign calls.
     */
    void submitParams(Bundle params, ReaderFragment fragment) throws RemoteException;

    void requestAuth(UserProperty auth, ReaderFragment fragment);

    void cancelCallback(ReaderFragment fragment);

    String getToken(ReaderFragment fragment)
            throws RemoteException;

    List listRecords(String folder, String path, String filter, boolean secure)
            throws RemoteException;

    List fetchOrders(String id, String filter, boolean ordered, ReaderFragment fragment)
            throws RemoteException;

    void sendScreen(long timestamp, String event, String detail, String action) throws RemoteException;

    List queryHistory(String category, String name, String path)
            throws RemoteException;

    List loadList(String offset, String filter, ReaderFragment fragment)
            throws RemoteException;

    void unregisterCallback(ReaderFragment fragment);

    byte[] signRequest(PendingEvent request, String options)
            throws RemoteException;

    void processRequest(PendingEvent request, ReaderFragment fragment);

    void notifyReady(ReaderFragment fragment);

    void resetSession(ReaderFragment fragment);

    void updateConfig(ConditionalProperty injector, ReaderFragment fragment);
}
