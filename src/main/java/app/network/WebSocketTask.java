/*
 * Sends one frame over an already-open OkHttp WebSocket on an executor thread. The frame is either
 * the bytes from RequestParams as a binary message or a JSON end marker when the frame type is 1.
 * The task keeps no state beyond the socket and params, and call always returns null.
 */
package app.network;

import app.log.Logger;
import app.model.ErrorInfo;
import app.network.error.TaskException;
import app.network.parser.ResponseParser;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import okhttp3.WebSocket;

import okio.ByteString;

import org.slf4j.LoggerFactory;

public class WebSocketTask<T extends ErrorInfo> implements NetworkTask, Callable<T> {

    private final org.slf4j.Logger logger = LoggerFactory.getLogger(WebSocketTask.class);

    private final RequestParams params;

    private WebSocket socket;

    private final ExecutorService executor;

    public WebSocketTask(ExecutorService executorService, WebSocket ws, RequestParams params, ResponseParser<T> parser) {
        this.executor = executorService;
        this.socket = ws;
        this.params = params;
    }

    @Override
    public void setListener(TaskCallback listener) {

    }

    @Override
    public boolean cancel() {
        return false;
    }

    /**
     * Submits the task and returns null at once; the send happens later on the executor.
     */
    @Override
    public Object start() throws TaskException {
        executor.submit(this);
        return null;
    }

    @Override
    public T call() throws Exception {
        Logger.logDebug(logger, "wss request start");
        // With no socket yet, the frame is dropped after a log line rather than queued.
        if (socket != null) {
            byte[] bytes = params.getBytes();
            ByteString buff = ByteString.of(bytes);
            // frame type 1 marks the end of the stream
            if (params.getFrameType() == 1) {
                String end = "{\"type\": \"end\"}";
                // The end marker goes out as a text frame in place of the bytes.
                socket.send(end);
            } else {
                socket.send(buff);
            }
            Logger.logDebug(logger, "websocket send data ..." + bytes.length);
        } else {
            Logger.logDebug(logger, "websocket is connectiong...");
        }

        return null;
    }
}
