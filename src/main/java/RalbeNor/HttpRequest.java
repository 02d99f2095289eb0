/*
 * The setters configure an instance before send. send builds the request from them, logs it, runs
 * it on a client shared by all instances and parses the body as JSON. Transport failures become
 * JdeErrors HTTP errors, and an empty successful body yields an empty JSON object.
 */
package RalbeNor;

import com.fasterxml.jackson.databind.JsonNode;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Hashtable;

/**
 * One HTTP exchange with the AIS server over java.net.http. User and Password, unless cleared, go
 * as Basic authentication. A status outside 2xx becomes a ServiceException whose message and code
 * are read at the error paths ("errormessagepath", "errorcodepath") and which keeps the status as
 * http.status_code.
 */
public class HttpRequest {

    /**
     * NORMAL follows redirects except from HTTPS to HTTP; the client is static, so its settings
     * apply to every instance.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    private String user;
    private String password;
    private String contentType;
    private String url;
    private Hashtable<String, String[]> errorPaths;
    private int timeoutSeconds;
    private LogAppender log;

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setErrorPaths(Hashtable<String, String[]> errorPaths) {
        this.errorPaths = errorPaths;
    }

    /** Seconds to wait for the response; 0 waits without limit. */
    public void setTimeout(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    /** The log that records the requests; null logs nothing. */
    public void setLog(LogAppender log) {
        this.log = log;
    }

    /** Sends the request (POST with a body, GET without) and returns the parsed JSON response. */
    public JsonNode send(String body) throws ApiException {
        java.net.http.HttpRequest.Builder b;
        try {
            // URI.create rejects malformed text and newBuilder rejects schemes other than http and
            // https, both with IllegalArgumentException.
            b = java.net.http.HttpRequest.newBuilder(URI.create(url));
        } catch (IllegalArgumentException e) {
            throw JdeErrors.httpErrorCode(e, "Invalid URL: {0}", url);
        }
        if (body != null) {
            b.POST(java.net.http.HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
        } else {
            b.GET();
        }
        if (contentType != null) {
            b.header("Content-Type", contentType);
        }
        // The header is sent only when both are set; with user a and password b it carries the
        // Base64 of a:b.
        if (user != null && password != null) {
            b.header("Authorization", "Basic " + ConfigSettings.base64EncodeString(user + ":" + password));
        }
        // Zero or a negative value sets no timeout, so the wait is unbounded.
        if (timeoutSeconds > 0) {
            b.timeout(Duration.ofSeconds(timeoutSeconds));
        }
        log(2, (body != null ? "POST " : "GET ") + url);
        HttpResponse<String> response;
        try {
            response = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (HttpTimeoutException e) {
            throw JdeErrors.httpErrorWithCause(e, "The request to {0} timed out after {1} seconds.", url, timeoutSeconds);
        } catch (InterruptedException e) {
            // Restores the interrupt flag the exception cleared, so callers up the stack still see
            // the interruption.
            Thread.currentThread().interrupt();
            throw JdeErrors.httpErrorWithCause(e, JdeErrors.withCause("The request to {0} was interrupted", e), url);
        } catch (Exception e) {
            throw JdeErrors.httpErrorWithCause(e, JdeErrors.withCause("Could not send the request to {0}", e), url);
        }
        int status = response.statusCode();
        log(3, "HTTP " + status + " from " + url);
        JsonNode json = null;
        String text = response.body();
        // A null or blank body leaves json null.
        if (text != null && !text.isBlank()) {
            try {
                json = JsonRequestBuilder.MAPPER.readTree(text);
            } catch (Exception e) {
                // Unparsable text is fatal only on success; on an error status the raw text is
                // kept for the message below.
                if (status / 100 == 2) {
                    throw JdeErrors.httpError(e, "The AIS server returned a response that is not JSON: {0}", text);
                }
            }
        }
        // Integer division takes the status class: 404 / 100 is 4, so it fails; 204 / 100 is 2, so
        // it passes.
        if (status / 100 != 2) {
            String message = errorPaths == null ? null : PagedResult.firstText(json, errorPaths.get("errormessagepath"));
            String code = errorPaths == null ? null : PagedResult.firstText(json, errorPaths.get("errorcodepath"));
            if (StringUtil.isEmpty(message)) {
                // Falls back to the trimmed body when it was not JSON, so a 500 with body Server
                // down gives Server down; otherwise it uses a generic text with the status and
                // URL.
                message = json == null && text != null && !text.isBlank() ? text.trim() : "HTTP error " + status + " from " + url;
            }
            ServiceException e = new ServiceException(JdeErrors.builder(message).category(ErrorCategory.HTTP)
                    .code(262146).build(), null);
            e.setProperty("http.status_code", String.valueOf(status));
            e.setProperty("errorcode", code);
            log(1, "Request failed: " + message);
            throw (ServiceException) JdeErrors.applyRetryFlag(e);
        }
        // An empty successful body, such as a 204, returns an empty object instead of null.
        return json != null ? json : JsonRequestBuilder.MAPPER.createObjectNode();
    }

    /**
     * Levels used here: 1 for failures, 2 for the request line, 3 for the status.
     */
    private void log(int level, String message) {
        if (log != null) {
            log.log(level, message);
        }
    }
}
