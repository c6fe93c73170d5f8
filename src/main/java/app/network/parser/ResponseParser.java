package app.network.parser;

import app.network.error.TaskException;

import okhttp3.Response;

/**
 * Turns a successful HTTP response into the task's result.
 */
public interface ResponseParser<T> {

    T parse(Response response) throws TaskException;
}
