/*
 * Checks HttpTask's callbacks and retries against a local MockWebServer. Each callback appends a
 * short string to events, so a test compares the whole ordered sequence. The list is copy-on-write
 * because callbacks run on the executor thread while the test thread reads it. start builds a
 * request carrying a text body, with a parser that accepts only bodies beginning with "ok". settle
 * shuts the executor down and waits, so every callback has arrived before the assertions.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.model.ErrorInfo;
import app.network.error.TaskException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private final MockWebServer server = new MockWebServer();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final TaskCallback<ErrorInfo> recorder = new TaskCallback<ErrorInfo>() {
        @Override public void onStart(RequestParams p) { events.add("start"); }
        @Override public void onRetry(RequestParams p, int times) { events.add("retry " + times); }
        @Override public void onHttpError(RequestParams p, int code, String message) { events.add("http " + code); }
        @Override public void onSuccess(RequestParams p, ErrorInfo result) { events.add("success " + result.getMessage()); }
        @Override public void onFailure(RequestParams p, TaskException error) { events.add("failure " + error.getCode()); }
        @Override public void onCancel(RequestParams p, boolean result) { events.add("cancel " + result); }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        executor.shutdownNow();
        server.shutdown();
    }

    private HttpTask<ErrorInfo> start() throws TaskException {
        return start(new HashMap<>());
    }

    private HttpTask<ErrorInfo> start(Map<String, String> headers) throws TaskException {
        RequestParams params = new RequestParams(server.url("/").toString(), null, headers, true);
        params.setBody(RequestBody.create(MediaType.get("text/plain"), "hi"));
        // The parser throws -1 when the body can't be read and -7 for any body not starting with
        // "ok"; otherwise the body becomes the result's message.
        HttpTask<ErrorInfo> task = new HttpTask<>(executor, new OkHttpClient(), params, response -> {
            String body;
            try {
                body = response.body().string();
            } catch (java.io.IOException e) {
                throw new TaskException(-1, e.getMessage());
            }
            if (!body.startsWith("ok")) {
                throw new TaskException(-7, "unparsable");
            }
            return new ErrorInfo(0, body);
        });
        task.setListener(recorder);
        task.start();
        return task;
    }

    private void settle() throws InterruptedException {
        // shutdown still lets queued work finish; if it has not ended within 10 s the test fails.
        executor.shutdown();
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
    }

    @Test
    public void serverErrorsAreRetriedTwiceThenFail() throws Exception {
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse().setResponseCode(503));
        }
        start();
        settle();
        // Three 503s give three attempts, the first plus retries numbered 1 and 2, and the final
        // failure carries the HTTP status as its code.
        assertEquals(List.of("start", "http 503", "retry 1", "http 503", "retry 2", "http 503", "failure 503"), events);
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void nullHeadersSendTheRequestWithoutAny() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        start(null);
        settle();
        assertEquals(List.of("start", "success ok"), events);
    }

    @Test
    public void aParseFailureIsNotRetried() throws Exception {
        server.enqueue(new MockResponse().setBody("garbage"));
        // The second response stays queued: a parse failure ends the task without another request,
        // so only one reaches the server.
        server.enqueue(new MockResponse().setBody("ok"));
        start();
        settle();
        assertEquals(List.of("start", "failure -7"), events);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void cancelStopsARequestUnderWayWithoutFailureOrRetry() throws Exception {
        // The one-second header delay keeps the call open; takeRequest waits until it has reached
        // the server, so cancel hits a request under way.
        server.enqueue(new MockResponse().setBody("ok").setHeadersDelay(1, TimeUnit.SECONDS));
        HttpTask<ErrorInfo> task = start();
        server.takeRequest(5, TimeUnit.SECONDS);
        task.cancel();
        settle();
        assertEquals(2, events.size());
        // Only start and cancel are recorded; the value the cancel reports is not checked.
        assertTrue(events.get(1).startsWith("cancel"));
        assertEquals(1, server.getRequestCount());
    }
}
