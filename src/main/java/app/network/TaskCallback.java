/*
 * Progress events for one network task: start, each retry with its count, a non-2xx HTTP status,
 * parsed success, final failure, and cancel with whether it took effect.
 */
package app.network;

import app.model.ErrorInfo;
import app.network.error.TaskException;

public interface TaskCallback<T extends ErrorInfo> {

    void onStart(RequestParams requestParams);

    void onRetry(RequestParams requestParams, int times);

    void onHttpError(RequestParams requestParams, int httpCode, String message);

    void onSuccess(RequestParams requestParams, T result);

    void onFailure(RequestParams requestParams, TaskException error);

    void onCancel(RequestParams requestParams, boolean result);

}
