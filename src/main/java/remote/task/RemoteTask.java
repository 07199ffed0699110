package remote.task;

import android.os.Bundle;
import android.os.RemoteException;

import service.callback.ResultCallback;
import service.callback.ServiceBinder;

/**
 * One request to the traffic-control service. RemoteServiceClient hands it the connection once
 * bound and runs it on its request thread; the reply (or the failure) goes to the callback.
 */
public class RemoteTask implements Runnable {
    private final Bundle request;
    private final ResultCallback callback;
    private ServiceBinder connection;

    public RemoteTask(Bundle request, ResultCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public void setConnection(ServiceBinder connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        boolean success = false;
        String message;
        try {
            Bundle reply = connection.request(request);
            if (reply != null) {
                success = reply.getBoolean(ServiceBinder.KEY_RESULT);
                message = reply.getString(ServiceBinder.KEY_MESSAGE);
            } else {
                message = "no reply";
            }
        } catch (RemoteException | RuntimeException e) {
            message = e.toString();
        }
        if (callback != null) {
            callback.onResult(success, message);
        }
    }
}
