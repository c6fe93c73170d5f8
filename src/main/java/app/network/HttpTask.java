/*
 * Runs one HTTP POST on an executor thread, reports progress through a TaskCallback, and retries
 * on failure. start submits the task. call builds the request from RequestParams, executes it
 * synchronously, and then either parses the response with the ResponseParser or routes the failure
 * to handleRetry, which calls call again on the same thread. A State field gates re-entry: call
 * proceeds only from WAITING or RETRY. cancel aborts the live OkHttp call and the future.
 */
package app.network;

import app.log.Logger;
import app.model.ErrorInfo;
import app.network.error.ErrorCode;
import app.network.error.TaskException;
import app.network.parser.ResponseParser;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.LoggerFactory;

public class HttpTask<T extends ErrorInfo> implements NetworkTask, Callable<T> {

    private final org.slf4j.Logger logger = LoggerFactory.getLogger(HttpTask.class);

    /**
     * Lifecycle: WAITING until the first run, SENDING during it, then SUCCEED, FAILED or CANCEL;
     * RETRY marks a pending re-send.
     */
    enum State {
        WAITING(0, "waiting"),
        SENDING(1, "sending"),
        SUCCEED(2, "succeed"),
        CANCEL(3, "cancel"),
        RETRY(4, "retry"),
        FAILED(5, "failed");

        State(int code, String message) {
        }
    }

    private final OkHttpClient client;

    private final RequestParams params;

    /**
     * Set once by cancel and checked after errors, so a cancelled task doesn't retry.
     */
    private boolean cancelled = false;

    private int retryCount = 0;

    private TaskCallback listener;

    private ResponseParser<T> parser;

    private Call httpCall;

    private State state;

    private final ExecutorService executor;

    private Future<T> future;

    private T result;

    public HttpTask(ExecutorService executorService, OkHttpClient client, RequestParams params, ResponseParser<T> parser) {
        this.executor = executorService;
        this.client = client;
        this.params = params;
        this.parser = parser;

        state = State.WAITING;
    }

    /**
     * Worked case with maxRetryCount 2: the first failure raises retryCount to 1 and resends, the
     * second raises it to 2 and resends, and the third reaches the limit and reports onFailure. A
     * request is therefore sent at most three times, with retries running recursively inside the
     * current call.
     */
    private void handleRetry(TaskException error) {
        Logger.logError(logger, "handle on retry. times = " + retryCount);

        if (state != State.RETRY) {
            state = State.RETRY;
        }

        int maxRetryCount = 2;
        if (retryCount >= maxRetryCount || result != null) {
            onFailure(error);
            return;
        }

        retryCount++;

        if (listener != null) {
            listener.onRetry(params, retryCount);
        }

        // call accepts this re-entry because state is now RETRY; markSending is skipped, so
        // onStart fires only once per task.
        call();
    }

    @Override
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean cancel() {
        // A second cancel returns false and fires no callback.
        if (cancelled) {
            Logger.logWarn(logger, "the network task has been cancelled before..");
            return false;
        }

        cancelled = true;
        boolean result = false;

        if (httpCall != null) {
            httpCall.cancel();
        }

        if (future != null) {
            result = future.cancel(true);
        }

        // onCancel fires even when no future exists, passing result false in that case.
        onCancelled(result);

        if (future != null && future.isCancelled()) {
            Logger.logDebug(logger, "the network cancelled success..");
        } else {
            Logger.logDebug(logger, "the network cancelled failed..");
        }

        return result;
    }

    private void markSending() {
        state = State.SENDING;

        if (listener != null) {
            listener.onStart(params);
        }
    }

    @Override
    public T call() {
        // Any other state, such as SENDING, SUCCEED, FAILED or CANCEL, returns null without
        // sending.
        if (state != State.WAITING && state != State.RETRY) {
            Logger.logDebug(logger, "the network task has been executed or is not retrying..");
            return null;
        }

        if (state == State.WAITING) {
            markSending();
        }

        // prepare url
        String urlStr = params.getUrl();
        Logger.logDebug(logger, urlStr);

        // prepare header
        Headers header = params.getHeaders() == null ? new Headers.Builder().build() : Headers.of(params.getHeaders());
        Logger.logDebug(logger, header.toString());

        RequestBody body = params.getBody();
        Request request = new Request.Builder()
                .url(urlStr)
                .headers(header)
                .post(body).build();
        Logger.logError(logger, "prepare send a http request.");
        Response httpResponse = null;
        T taskResult = null;
        try {
            // The call is kept in httpCall so that cancel, running on another thread, can abort
            // this blocking execute.
            httpCall = client.newCall(request);
            httpResponse = httpCall.execute();
            if (null == httpResponse) {
                Logger.logWarn(logger, "the server response is null.");
                handleRetry(new TaskException(ErrorCode.SERVER_RESPONSE_IS_NULL));
                return null;
            }

            // check http status code
            if (!httpResponse.isSuccessful()) {
                Logger.logVerbose(logger, "HTTP code is error, code=" + httpResponse.code() + ", message=" + httpResponse.message());
                // For a non-2xx status, onHttpError reports the code first; the same code and
                // message then become a TaskException for the retry path, unless the task was
                // cancelled.
                onHttpError(httpResponse.code(), httpResponse.message());
                if (!cancelled) {
                    handleRetry(new TaskException(httpResponse.code(), httpResponse.message()));
                }

                return null;
            }

            Logger.logDebug(logger, "http response is success..");

            // parse response
            try {
                // A parse failure is final: it goes straight to onFailure without a retry.
                taskResult = parser.parse(httpResponse);
            } catch (TaskException aaiError) {
                Logger.logWarn(logger, "transfer http response to aai result failed..");
                onFailure(aaiError);
                return null;
            }

            onSucceed(taskResult);
        } catch (IOException ioe) {
            // When the IOException came from cancel aborting the call, no callback fires here, and
            // control falls through to store and return null.
            if (!cancelled) {
                ioe.printStackTrace();
                Logger.logWarn(logger, "task execute with exception, the network task is retry.." + ioe.toString());
                // The exception type picks the error code: timeout, connect failure, or any other
                // I/O failure. The message is this failure's own, not kept in the shared ErrorCode.
                if (ioe instanceof SocketTimeoutException) {
                    handleRetry(new TaskException(ErrorCode.SERVER_CONNECT_TIME_OUT.getCode(), ioe.getMessage()));
                } else if (ioe instanceof ConnectException) {
                    handleRetry(new TaskException(ErrorCode.SERVER_CONNECT_ERROR.getCode(), ioe.getMessage()));
                } else {
                    handleRetry(new TaskException(ErrorCode.SERVER_CONNECT_FAILED.getCode(), ioe.getMessage()));
                }
                return null;
            }
        } finally {
            // Runs on every exit path. On a retry, the nested call runs first, so this attempt's
            // response stays open until that call returns.
            if (null != httpResponse) {
                if (null != httpResponse.body()) {
                    httpResponse.body().close();
                }
                httpResponse.close();
            }
        }
        // Reached on success, and also after a cancelled IOException, where taskResult is still
        // null.
        result = taskResult;

        return taskResult;
    }

    @Override
    public T start() throws TaskException {
        // Returns at once with whatever result held before this submission; the outcome of this
        // run arrives through the listener and is stored in result when call finishes.
        future = executor.submit(this);
        return result;
    }

    private void onSucceed(T result) {
        Logger.logDebug(logger, "handle on response in network task.");
        state = State.SUCCEED;

        if (listener != null) {
            listener.onSuccess(params, result);
        }
    }

    private void onFailure(TaskException error) {
        state = State.FAILED;

        if (listener != null) {
            listener.onFailure(params, error);
        }
    }

    private void onHttpError(int errCode, String message) {
        state = State.FAILED;

        if (listener != null) {
            listener.onHttpError(params, errCode, message);
        }
    }

    private void onCancelled(boolean result) {
        state = State.CANCEL;

        if (listener != null) {
            listener.onCancel(params, result);
        }
    }

}
