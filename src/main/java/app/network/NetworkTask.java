/*
 * Common interface for HTTP and WebSocket tasks: attach a callback, start on an executor, or
 * cancel.
 */
package app.network;

import app.model.ErrorInfo;
import app.network.error.TaskException;

public interface NetworkTask<T extends ErrorInfo> {

    void setListener(TaskCallback listener);

    boolean cancel();

    public <T> T start() throws TaskException;

}
