package app.task;

import java.io.IOException;
import java.net.Socket;

import reprint.card.ReprintCardLoader;

/**
 * Work on a card-reprint loader's connection, run on the loader's handler. Kind 1 closes the
 * socket, under the loader's lock, and forgets it.
 */
public class ConnectionTask implements Runnable {

    public final ReprintCardLoader loader;
    public final int kind;

    public ConnectionTask(ReprintCardLoader loader, int kind) {
        this.loader = loader;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            synchronized (loader.lock) {
                Socket socket = (Socket) loader.socket;
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    loader.socket = null;
                }
            }
        }
    }
}
