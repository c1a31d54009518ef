/*
 * Runs one HTTP exchange against storage with HttpURLConnection and records its outcome for the
 * caller. call drives a fixed order: subclass query params, opening the connection with the
 * configured timeouts, the method, common and subclass headers, sending the body, then reading
 * status, headers and length. Subclasses fill in each step through the abstract hooks. Results
 * stay in fields that are read back through the getters, getStream or receiveInputStream, and
 * completeTask turns them into a task result or a StorageException. A failed connection-level
 * attempt can swap in a RequestConfig with another host, so later calls on the same object target
 * the new URI.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.core.StorageException;
import com.huawei.agconnect.cloud.storage.core.net.common.CharsetConstants;
import com.huawei.agconnect.cloud.storage.core.net.common.NetworkCallback;
import com.huawei.agconnect.cloud.storage.core.net.common.ReferenceConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactoryImpl;
import com.huawei.agconnect.cloud.storage.core.net.util.UrlStorageUtil;
import com.huawei.agconnect.cloud.storage.http.CustomStreamHandler;
import com.huawei.agconnect.cloud.storage.config.HeaderProvider;
import com.huawei.agconnect.cloud.storage.internal.check.Preconditions;
import com.huawei.agconnect.cloud.storage.internal.util.CredentialUtil;

import tasks.TaskCompletionSource;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Abstract Http Request handler.
 *
 */
public abstract class AbstractHttpRequest {
    private static final String TAG = "HttpRequestClient";
    /**
     * Created by startConnection during call and null before then, so disconnect, getStream and
     * any subclass hook that touches it rely on call having opened it first.
     */
    protected HttpURLConnection connection;
    private HttpURLConnectionFactory factory;
    /**
     * Replaced by changeUrl with a rewritten config, so getUri can return a different address
     * after a failed call.
     */
    protected RequestConfig builder;
    /**
     * Headers collected by setCommonHeaders and the subclasses, then copied onto the connection by
     * assembleRequestHeaders.
     */
    protected Map<String, String> requestHeaders = new HashMap<>();
    /**
     * Query parameters appended to the URI by url(); subclasses fill them in setCustomParams,
     * which call runs before the connection is opened.
     */
    protected Map<String, String> requestParams = new HashMap<>();
    private boolean isSuccess;
    private long contentLength;
    private int statusCode;
    private String requestId;
    private Map<String, List<String>> responseHeaders;
    private Exception messageException;
    private InputStream inputStream;
    private String responseText;
    /**
     * When a subclass sets this to true, as a download carrying a token does, setCommonHeaders
     * leaves out the credential and app identity headers.
     */
    protected boolean usedToken = false;
    /**
     * Resolves the task with taskResult only if the response was 2xx and no exception was
     * recorded. Otherwise the recorded exception and the status code are wrapped, so a no-network
     * failure arrives with status 15 and a timeout with -2.
     */
    public <TResult> void completeTask(TaskCompletionSource taskCompletionSource, TResult taskResult) {
        Exception taskException = getException();
        if (isSuccess && taskException == null) {
            taskCompletionSource.setResult(taskResult);
        } else {
            StorageException wrappedException =
                    StorageException.fromException(taskException, getStatusCode());
            taskCompletionSource.setException(wrappedException);
        }
    }

    /**
     * A null factory falls back to HttpURLConnectionFactoryImpl, and a null config is rejected by
     * Preconditions before any field is set.
     */
    public AbstractHttpRequest(HttpURLConnectionFactory connectionFactory, RequestConfig builder) {
        this.responseHeaders = new HashMap<>();
        Preconditions.requireNonNull(builder);
        this.factory = connectionFactory == null ? new HttpURLConnectionFactoryImpl() : connectionFactory;
        this.builder = builder;
    }

    public Uri getUri() {
        return builder.getUri();
    }

    // Get java.net.HttpURLConnection.
    private void startConnection(AGConnectInstance agConnectInstance)
        throws IOException, NoSuchAlgorithmException {
        // url() is built at this point, so requestParams must already be complete.
        connection = factory.createConnection(url(), agConnectInstance);
        connection.setConnectTimeout(builder.getConnectTimeout());
        connection.setReadTimeout(builder.getReadTimeout());
    }

    // Get InputStream.
    // Not closed inside this method.
    public InputStream getStream() throws IOException {
        // The stream is fetched once and then cached. A 2xx response yields the body stream and
        // any other status the error stream. The caller owns closing it.
        if (inputStream == null) {
            inputStream = isSuccess() ? connection.getInputStream() : connection.getErrorStream();
        }
        return inputStream;
    }

    // Closes the given stream.
    public void close(Closeable is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Unable to close stream!", e);
            }
        }
    }

    // Disconnect http connection.
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    // HttpRequest is success.
    public boolean isSuccess() {
        return isSuccess;
    }

    // Http request content length.
    public long getContentLength() {
        return contentLength;
    }

    // Http request status code.
    public int getStatusCode() {
        return statusCode;
    }

    // Http trace id.
    public String getTraceId() {
        return requestId;
    }

    // Http response headers.
    public Map<String, List<String>> getHeaderFields() {
        return responseHeaders;
    }

    // Http response headers.
    public String getHeaderValueByKey(String key) {
        // Returns the first value for the exact key, or null when the header is missing or has no
        // values.
        String value = null;
        if (responseHeaders != null) {
            List<String> values = responseHeaders.get(key);
            if (values != null && values.size() > 0) {
                value = values.get(0);
            }
        }
        return value;
    }

    // Error code can be defined in the header.
    public int getErrorCode() {
        // Prefers the Error-Code header over the HTTP status. A non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if (getHeaderFields().containsKey("Error-Code")) {
            return Integer.parseInt(getHeaderFields().get("Error-Code").get(0));
        }
        return getStatusCode();
    }

    // Http request exception.
    public Exception getException() {
        return messageException;
    }

    public String getResponseText() {
        return responseText;
    }

    private URL url() throws MalformedURLException {
        Uri uri = this.builder.getUri();
        // Each parameter is appended as a query pair on a copy of the config URI, leaving the
        // config unchanged. For example, token=create added to a URI with no query gives that URI
        // followed by ?token=create.
        if (requestParams != null) {
            Uri.Builder uriBuilder = uri.buildUpon();
            for (Map.Entry<String, String> sset : requestParams.entrySet()) {
                uriBuilder.appendQueryParameter(sset.getKey(), sset.getValue());
            }
            uri = uriBuilder.build();
        }
        // The URL is parsed with CustomStreamHandler as its handler instead of the platform
        // default for the scheme.
        return new URL(null, uri.toString(), new CustomStreamHandler());
    }

    // Http custom method.
    public abstract HttpMethod getCustomMethod();

    // Set http custom method.
    private void setCustomMethod() {
        // If the method name is rejected, the error is only logged and the connection keeps its
        // default method.
        try {
            connection.setRequestMethod(getCustomMethod().name());
        } catch (ProtocolException e) {
            Log.e(TAG, "unsupported method.");
        }
    }

    // Adds the user agent, credential and trace id headers.
    private void setCommonHeaders(AGConnectInstance agConnectInstance) {
        HeaderProvider headerProvider = new HeaderProvider(agConnectInstance);
        requestHeaders.put("User-Agent", headerProvider.getUserAgent());
        // Credential headers are skipped when the request already carries a download token in its
        // query.
        if (!usedToken) {
            requestHeaders.put("Authorization", "Bearer " + CredentialUtil.getCredential(agConnectInstance));
            requestHeaders.put("access_token", CredentialUtil.getAccessToken(agConnectInstance));
            requestHeaders.put("app_id", headerProvider.getAppId());
            requestHeaders.put("client_id", headerProvider.getClientId());
            requestHeaders.put("productId", headerProvider.getProductId());
        }
        // A fresh UUID is made on each call; assembleRequestHeaders later stores it as the trace
        // id.
        requestHeaders.put("X-Agc-Trace-Id", UUID.randomUUID().toString());
    }

    // In order to meet the extension requirements.
    // Adding each http header before sending the http request.
    public abstract void setCustomHeaders();

    // Method to set connection headers.
    private void setRequestHeaders(Map<String, String> mapHeaders) {
        if (mapHeaders != null) {
            for (Map.Entry<String, String> sset : mapHeaders.entrySet()) {
                connection.setRequestProperty(sset.getKey(), sset.getValue());
            }
        }
    }

    public abstract void addRequestParams(String key, String value);

    public abstract void setCustomParams();

    // Adding each http header before sending the http request.
    private void assembleRequestHeaders() {
        // Config headers are applied first and request headers second, so a key set in both ends
        // up with the requestHeaders value.
        setRequestHeaders(builder.getHeaders());
        setRequestHeaders(requestHeaders);

        // Get trace id from requestHeaders;
        requestId = requestHeaders.get("X-Agc-Trace-Id");
    }

    // Send request.
    // Should append the body in this method when POST, PUT.
    public abstract void sendCustomRequest() throws IOException;

    // Http request already sent. should receive the response in this method.
    public abstract void receiveResponse();

    public void receiveInputStream() {
        // Non-2xx responses are not read here; their body can only be reached through getStream.
        if (!isSuccess()) {
            return;
        }

        InputStream stream = null;
        BufferedReader bufferedReader = null;
        try {
            stream = connection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(stream, CharsetConstants.UTF_8));
            StringBuilder messageBuilder = new StringBuilder();
            String line = null;
            // readLine drops line breaks, so a multi-line body is joined into one string.
            while ((line = bufferedReader.readLine()) != null) {
                messageBuilder.append(line);
            }
            responseText = messageBuilder.toString();
        } catch (IOException e) {
            // On a read failure responseText keeps its earlier value, which is null on a first
            // call.
            Log.e(TAG, "Failed to receive stream", e);
        } finally {
            close(stream);
            close(bufferedReader);
        }
    }

    /**
     * Call http request.
     */
    public void call(NetworkCallback rc) {
        ReferenceConfig rf = ReferenceConfig.getInstance();
        // Cleared first so that a reused object does not report the previous attempt's error.
        messageException = null;
        // Without a connected network nothing is sent, and hasActiveNetwork has already recorded
        // status 15 and a SocketException.
        if (!hasActiveNetwork(builder.getContext())) {
            return;
        }
        try {
            // The order matters. Params must exist before the URL is built, and the connection
            // must exist before any method or header is set. setCustomParams runs before
            // setCommonHeaders so that usedToken is known, and all headers are set before the body
            // is sent.
            setCustomParams();
            startConnection(rc.getRequestContext().getAGConnectInstance());
            setCustomMethod();
            setCommonHeaders(rc.getRequestContext().getAGConnectInstance());
            setCustomHeaders();
            assembleRequestHeaders();
            sendCustomRequest();
            receiveCommonResponse();
        } catch (IOException | RuntimeException iore) {
            String debugString = "call request failed, method:" + getCustomMethod().name() + ", uri:" + builder.getUri();
            Log.e(TAG, debugString, iore);
            // A timeout becomes -2. Any other failure keeps a status already read, or becomes -1
            // when no response code arrived. For example, a refused connect before
            // receiveCommonResponse leaves status 0, which is stored as -1.
            statusCode = iore instanceof SocketTimeoutException ? -2 : (statusCode == 0 ? -1 : statusCode);
            messageException = iore;
            // Switches hosts once, only on the last attempt left, only for connection-level failures
            // (status ≤ 0), and only if no alternative is already recorded for this request
            // context.
            if (rc.getRetryTimes() == 1 && statusCode <= 0 && !rf.isRecorded(rc.getRequestContext())) {
                changeUrl(rc);
            }
        } catch (NoSuchAlgorithmException nsae) {
            String debugString = "call request failed, method:" + getCustomMethod().name() + ", uri:" + builder.getUri();
            Log.e(TAG, debugString, nsae);
        }
    }

    private boolean isSuccessful() {
        // 2xx counts as success, that is 200 through 299.
        return statusCode >= 200 && statusCode < 300;
    }

    private boolean hasActiveNetwork(Context context) {
        // A missing connectivity service and a lack of a connected active network are handled
        // alike: status 15 and a SocketException are recorded, and false is returned.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            messageException = new SocketException("Network is unavailable");
            statusCode = 15;
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        messageException = new SocketException("Network is unavailable");
        statusCode = 15;
        return false;
    }

    private void calculateContentLength()  {
        // getContentLengthLong needs API 24 (N). Older devices parse the header instead, which
        // gives -1 when the header is absent.
        contentLength = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                connection.getContentLengthLong() : getContentLengthFromHeader();
    }

    private long getContentLengthFromHeader() {
        long contentLength = -1;
        List<String> values = getHeaderFields().get("Content-Length");
        if (values == null || values.isEmpty()) {
            return contentLength;
        }
        String contentLengthString = values.get(0);
        if (contentLengthString != null) {
            // A non-numeric header value makes Long.parseLong throw NumberFormatException, which
            // call catches as a RuntimeException.
            contentLength = Long.parseLong(contentLengthString, 10);
        }
        return contentLength;
    }

    private void receiveCommonResponse() throws IOException {
        // getResponseCode completes the exchange, so it runs after sendCustomRequest has written
        // any body.
        statusCode = connection.getResponseCode();
        // Replaces the empty map set in the constructor with the connection's headers.
        responseHeaders = connection.getHeaderFields();
        calculateContentLength();
        isSuccess = isSuccessful();
    }

    // Switch to another host for the url and record it.
    private void changeUrl(NetworkCallback rc) {
        String msg = "switch url " + builder.getUri() + ", status code " + statusCode + ", retryTimes = " + rc.getRetryTimes();
        Log.w(TAG, msg);
        // Both the retry counter and the recorded URI change here. Recording the URI makes
        // rf.isRecorded true for this request context, so call does not switch hosts again for it.
        rc.increaseRetryTimes();
        builder = UrlStorageUtil.getInstance().rewriteUrl(rc.getRequestContext().getAGConnectInstance(), builder.getUri(), builder);
        ReferenceConfig.getInstance().record(rc.getRequestContext(), builder.getUri());
        // Cleared so that completeTask no longer sees this attempt's exception; statusCode keeps
        // its failure value.
        messageException = null;
    }
}
