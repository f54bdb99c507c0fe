/*
 * Sends one REST call through a shared HttpClient and turns the outcome into result codes for a
 * ResultReceiver. run builds the URL, attaches the parameters as JSON, form or query data,
 * executes the request and reads the response. Transport and HTTP failures go to onFailure; an
 * embedded error object is parsed by regex and becomes a re-login, an empty GET answer or onError;
 * anything else goes to onSuccess. Subclasses override these hooks, and failed modifications are
 * appended to RequestQueue for later replay.
 */
package com.drasalio.lehrerapp.rest;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.drasalio.lehrerapp.R;
import com.drasalio.lehrerapp.model.ModelRepository;
import com.drasalio.lehrerapp.util.AppLogger;
import com.drasalio.lehrerapp.util.AppUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestTask extends ReceiverTask {

    /**
     * One client for all tasks; its thread-safe connection manager lets tasks on separate threads
     * share it.
     */
    private static final DefaultHttpClient httpClient = createHttpClient();
    /**
     * Lazily matches everything up to and including the quoted error-object key and code key, so
     * removing it leaves text that starts at the code number.
     */
    private static final String errorPattern = ".+?" + Pattern.quote("\"" + JsonKey.ERROR.toString() + "\":{\"" + JsonKey.CODE.toString() + "\":");
    /**
     * Same approach for the message key, leaving text that starts at the message value.
     */
    private static final String messagePattern = ".+?" + Pattern.quote("\"" + JsonKey.MESSAGE.toString() + "\":");
    private HttpMethod method;
    private String body;
    /**
     * Set once a re-login has started, so each task re-logs in at most once, and a failing GET is
     * no longer answered with empty lists after that.
     */
    private boolean sessionRetried;

    public RestTask(HttpMethod method, String path, String itemId, ResultReceiver receiver, int errorRes) {
        super(path, itemId, receiver, errorRes);
        this.method = method;
    }

    @Override
    public final void run() {
        // A duplicate task does nothing here; start already reported it as cancelled.
        if (!isDuplicate()) {
            AppLogger.logWarn("RESTTASK START " + buildUrl());
            HttpUriRequest request = method.createRequest(buildUrl());
            HttpResponse response = null;
            String responseString = null;
            try {
                applyRequestData(request);
                response = httpClient.execute(request);
                // BasicResponseHandler throws HttpResponseException, an IOException, for status
                // 300 and above, so such answers take the failure path.
                responseString = new BasicResponseHandler().handleResponse(response);
                // An answer without a body, such as 204, reads as an empty one and is reported.
                if (responseString == null) responseString = "";
            } catch (IOException e) {
                AppLogger.logWarnException(e);
                onFailure(null, e);
            }
            if (response != null && response.getEntity() != null) {
                try {
                    // Closing entity connection early
                    response.getEntity().consumeContent();
                } catch (IOException e) {
                    AppLogger.logWarnException(e);
                }
            }
            // Releases the connection back to the shared manager whatever the outcome.
            request.abort();
            // A failure was already reported through onFailure, so response handling and the STOP
            // log are skipped.
            if (responseString == null) {
                return;
            }
            try {
                if (JsonKey.ERROR.hasKey(responseString)) {
                    // Worked example: for an error object whose code 18 is followed by a comma and
                    // the message, stripping errorPattern leaves text starting with 18, and
                    // cutting from the first comma or closing brace leaves just 18.
                    responseString = responseString.replaceFirst(errorPattern, "");
                    int errorCode = Integer.parseInt(responseString.replaceFirst("(,|\\}).+", ""));
                    // The message is cut the same way, so it keeps its quotes and ends before its
                    // first comma or brace.
                    String message = responseString.replaceFirst(messagePattern, "")
                            .replaceFirst("(,|\\}).+", "");
                    // Session errors 18 or 19 on the first try start a re-login, and this pass
                    // sends no result.
                    if (!handleSessionError(errorCode)) {
                        // Other errors on a GET that has not been retried are answered as a
                        // success with every result list empty, so callers still get a well-formed
                        // result; otherwise onError reports the code.
                        if (method == HttpMethod.GET && !sessionRetried) {
                            JSONObject json = new JSONObject();
                            // Answer the failed GET with empty result lists
                            JsonKey.TERMS.putValue(json, new JSONArray());
                            JsonKey.APPOINTMENTS.putValue(json, new JSONArray());
                            JsonKey.SUBJECTS.putValue(json, new JSONArray());
                            JsonKey.GRADES.putValue(json, new JSONArray());
                            JsonKey.HOURS.putValue(json, new JSONArray());
                            JsonKey.HOLIDAYS.putValue(json, new JSONArray());
                            JsonKey.MARK_TYPES.putValue(json, new JSONArray());
                            JsonKey.COURSES.putValue(json, new JSONArray());
                            JsonKey.LESSONS.putValue(json, new JSONArray());
                            JsonKey.STUDENTS.putValue(json, new JSONArray());
                            JsonKey.CALENDAR_NOTES.putValue(json, new JSONArray());
                            onSuccess(json.toString());
                        } else {
                            onError(errorCode, message);
                        }
                    }
                } else {
                    onSuccess(responseString);
                }
            } catch (JSONException e) {
                onFailure(responseString, e);
            }

            AppLogger.logWarn("RESTTASK STOP " + buildUrl());
        }
    }

    /**
     * For path "lessons/" and item id "7" this gives .../public/lessons/<token>/<userId>/7. A null
     * id adds nothing, and an empty id adds only token and user id. The path is joined without a
     * separator, so it must end in "/" when an id is given.
     */
    private String buildUrl() {
        // The base URL can be replaced through the lehrerapp.api.url system property.
        String url = System.getProperty("lehrerapp.api.url", "https://www.lehrerapp.de/api2/public/") + getPath();
        if (getItemId() != null) {
            url += ModelRepository.getAuthToken() + "/" + ModelRepository.getUserId();
            if (getItemId().length() > 0) {
                url += "/" + getItemId();
            }
        }
        return url;
    }

    /**
     * Returns true only when it has just started a re-login, which happens at most once per task;
     * the RestTaskReceiver built around this task receives the login outcome.
     */
    protected final boolean handleSessionError(int errorCode) {
        // Codes 18 and 19 mean the session is invalid: log in again, but only once
        if (errorCode == 18 || errorCode == 19) {
            if (!sessionRetried) {
                sessionRetried = true;
                ModelRepository.reLogin(new RestTaskReceiver(this, null));
                return true;
            }
        }
        return false;
    }

    protected final HttpMethod getMethod() {
        return method;
    }

    protected final String getBody() {
        return body;
    }

    /**
     * A single parameter is sent as a JSON body and kept in body for logging and offline saving;
     * any other count is read as name/value pairs, so it must be even. For a GET, the pairs from,
     * 1, to, 5 turn the URL into url?from=1&to=5.
     */
    private void applyRequestData(HttpUriRequest request) throws IOException {
        HttpEntity entity;
        if (method != HttpMethod.GET) {
            if (getParams().length == 1) {
                body = getParams()[0];
                entity = new StringEntity(body, "UTF-8");
                request.setHeader("Accept", "application/json");
                request.setHeader("Content-type", "application/json");
            } else {
                // With no parameters this produces an empty form body, and body stays null.
                List<BasicNameValuePair> postParams = new ArrayList<>();
                for (int i = 0; i < getParams().length; i += 2) {
                    postParams.add(new BasicNameValuePair(getParams()[i], getParams()[i + 1]));
                }
                entity = new UrlEncodedFormEntity(postParams);
            }
            ((HttpEntityEnclosingRequest) request).setEntity(entity);
        } else if (getParams().length > 0) {
            List<BasicNameValuePair> queryParams = new ArrayList<>();
            for (int i = 0; i < getParams().length; i += 2) {
                queryParams.add(new BasicNameValuePair(getParams()[i], getParams()[i + 1]));
            }
            ((HttpRequestBase) request).setURI(URI.create(request.getURI() + "?"
                    + URLEncodedUtils.format(queryParams, "UTF-8")));
        }
    }

    /**
     * Picks a user-facing message by exception type and logs what helps diagnose it. Branch order
     * matters: SSLPeerUnverifiedException is a subclass of SSLException and must be tested first,
     * and InterruptedIOException also covers socket timeouts.
     */
    protected Bundle buildErrorBundle(Exception e, String responseString) {
        String errorMessage;
        Bundle bundle = createDefaultErrorBundle();
        if (e instanceof HttpResponseException) {
            String simpleUrl = e.getMessage() + "\n" + buildUrl();
            AppLogger.logError(getBody() != null ? simpleUrl + getBody() : simpleUrl);
            HttpResponseException htpe = (HttpResponseException) e;
            errorMessage = "HTTP "
                    + AppUtils.getResources().getString(R.string.error_code) + " "
                    + htpe.getStatusCode() + ":\n" + htpe.getLocalizedMessage();
        } else if (e instanceof SSLPeerUnverifiedException) {
            errorMessage = AppUtils.getResources().getString(R.string.error_message_peer_unverified);
        } else if (e instanceof UnknownHostException) {
            errorMessage = AppUtils.getResources().getString(R.string.error_message_unknown_host);
        } else if (e instanceof InterruptedIOException) {
            errorMessage = AppUtils.getResources().getString(R.string.error_message_interrupted);
        } else if (e instanceof SocketException || e instanceof SSLException) {
            AppLogger.logException(e);
            errorMessage = AppUtils.getResources().getString(R.string.error_message_failure);
        } else if (e instanceof JSONException) {
            if (getBody() != null) {
                AppLogger.logErrorWithCause("Request:\n" + getBody()
                        + "\nResponse:\n" + responseString, e);
            } else {
                AppLogger.logErrorWithCause(responseString, e);
            }
            errorMessage = AppUtils.getResources().getString(R.string.error_message_parse);
        } else {
            if (getBody() != null) {
                AppLogger.logErrorWithCause(getBody(), e);
            } else {
                AppLogger.logException(e);
            }
            errorMessage = AppUtils.getResources().getString(R.string.error_message)
                    + ": " + e.getMessage() + ".\n"
                    + AppUtils.getResources()
                    .getString(R.string.error_message_try_again);
        }
        bundle.putString("error_message", errorMessage);
        return bundle;
    }

    /**
     * Known server codes get a local text, with 5 and 22 meaning out of sync and 16 and 17 meaning
     * wrong login; any other code keeps the server's message.
     */
    protected final Bundle buildErrorCodeBundle(int statusCode, String message) {
        AppLogger.logError(message);
        Bundle bundle = createDefaultErrorBundle();
        int resId;
        switch (statusCode) {
        case 5:
        case 22:
            resId = R.string.error_message_out_of_sync;
            break;
        case 16:
        case 17:
            resId = R.string.error_message_wrong_login;
            break;
        default:
            bundle.putString("error_message", message);
            return bundle;
        }
        if (resId > 0) {
            bundle.putString("error_message",
                    AppUtils.getResources().getString(resId));
        }
        return bundle;
    }

    /**
     * Reported with progress code 1 rather than error code 0.
     */
    protected final void sendErrorCode(int statusCode, String message) {
        sendProgress(buildErrorCodeBundle(statusCode, message));
    }

    /**
     * By default the response is ignored and code 2 is sent with no bundle; subclasses that need
     * the data override this.
     */
    protected void onSuccess(String responseString) throws JSONException {
        sendEmptySuccess();
    }

    protected void onSavedOffline() {
        sendSavedOffline();
    }

    protected void onError(int statusCode, String message) {
        sendErrorCode(statusCode, message);
    }

    /**
     * Non-GET calls that failed with an IOException, HTTP status errors included, are appended to
     * RequestQueue and reported as saved offline with code 3, except on the login path. GET calls,
     * parse errors and a failed save send code 0 with the bundle built first.
     */
    protected void onFailure(String responseString, Exception e) {
        Bundle bundle = buildErrorBundle(e, responseString);
        if (method != HttpMethod.GET && e instanceof IOException
                && !getPath().equals("login")) {
            try {
                // Keep the modification to send it again later
                RequestQueue.saveRequest(method, getPath(), getItemId(), getBody());
                onSavedOffline();
            } catch (IOException queueException) {
                AppLogger.logWarnException(queueException);
                sendError(bundle);
            }
        } else {
            sendError(bundle);
        }
    }

    /**
     * Connections get 3 seconds to open and reads get 15 seconds for data; the scheme registry is
     * taken from a throwaway default client and given plain and TLS sockets on the standard ports.
     */
    private static DefaultHttpClient createHttpClient() {
        final HttpParams params = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established
        HttpConnectionParams.setConnectionTimeout(params, 3000);
        // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data
        HttpConnectionParams.setSoTimeout(params, 15000);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

        final SchemeRegistry schemeRegistry = new DefaultHttpClient().getConnectionManager().getSchemeRegistry();
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        final ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(ccm, params);
    }
}
