/*
 * Collects the app and user credentials a database client needs from a connect instance and an
 * auth service. getAppInfo reads the client ids, takes the primary and backup gateway URLs from
 * getAgcgwFromAGConnectOptions, splits each into host and port with parseServerUrl, then blocks
 * for a client token. getUserInfo does the same for the signed-in user's access token. getCertPath
 * copies the .pem assets into the app's files directory and returns that directory, and
 * getCrlFilePath returns the same directory without copying. Most failures are logged and end the
 * method early, returning a partly filled object or an empty string.
 */
package com.huawei.agconnect.cloud.database;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.huawei.agconnect.AGCRoutePolicy;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptions;
import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.TokenResult;
import com.huawei.agconnect.core.service.auth.CredentialsProvider;
import com.huawei.agconnect.core.service.auth.Token;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tasks.OnFailureListener;
import tasks.OnSuccessListener;
import tasks.TaskExecutors;

/**
 * This class obtains authentication information from AGConnectOptions, such as hosts and ports.
 * This class also obtains user information.
  */
class CertificateService {
    /**
     * Port used by parseServerUrl when a gateway URL carries no explicit port.
     */
    private static final int DEFAULTL_HTTPS_PORT = 443;

    /**
     * Seconds that getToken and getUserToken wait for a pending task before giving up and
     * returning an empty token.
     */
    private static final long DEFAULT_TIMEOUT = 3L;

    /**
     * Stored in UserInfo only after getUserInfo has found a non-empty uid.
     */
    private static final boolean IS_LOGIN_USER = true;

    /**
     * 8 * 1024 = 8192 bytes is the largest .pem asset copyFile accepts; a larger one fails the
     * copy, and getCertPath then returns "".
     */
    private static final int MAX_CERT_LENGTH = 8 * 1024;

    /**
     * Positions in the two-element array built by getAgcgwFromAGConnectOptions: primary URL first,
     * backup URL second.
     */
    private static final int GW_URL_INDEX = 0;

    private static final int GW_URL_BACK_INDEX = 1;

    private final AGConnectInstance connectInstance;

    private final AGConnectAuth connectAuth;

    private static final String TAG = "CertificateService";

    /**
     * Returned in place of a token whenever one can't be obtained, and used as the domain when a
     * port can't be parsed.
     */
    private static final String DEFAULT_TOKEN = "";

    /**
     * Compared against lower-cased asset names, so "CA.PEM" matches as well as "ca.pem".
     */
    private static final String END_FILE_TYPE = ".pem";

    public CertificateService(AGConnectInstance connectInstance, AGConnectAuth connectAuth) {
        this.connectInstance = connectInstance;
        this.connectAuth = connectAuth;
    }

    /**
     * Turns an asynchronous task into a bounded blocking wait: the latch starts at 1 and is
     * released by success or by failure. The listener does not keep the result, so the caller
     * reads it back from the task after await. A latch can't be reset, so each wait needs a new
     * instance.
     */
    public static class BlockingTaskListener<TResult> implements OnSuccessListener<TResult>, OnFailureListener {
        private final CountDownLatch latch = new CountDownLatch(1);

        /**
         * Waits until the task completes or the timeout elapses.
         *
         * @param timeout : maximum wait duration
         * @param unit    : unit of time
         * @return true if the task completed before the timeout elapsed.
         * @throws InterruptedException If the current thread is interrupted when waiting.
         */
        public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
            // Returns false when the timeout passes first, and the callers then return
            // DEFAULT_TOKEN.
            return latch.await(timeout, unit);
        }

        // Invoked when the task fails.
        @Override
        public final void onFailure(Exception exception) {
            Log.e(TAG, "[getToken] SyncListener onFailure. exception message is " + exception.getMessage());
            // Releasing on failure too wakes the waiter at once instead of after the full timeout;
            // getResult then sees the task as unsuccessful and returns the empty token.
            latch.countDown();
        }

        @Override
        public final void onSuccess(TResult result) {
            latch.countDown();
        }
    }

    /**
     * A SecurityException counts as "not a directory", so the path getters return "" instead of
     * throwing.
     */
    private static boolean checkIsDir(File file) {
        boolean isDir;
        try {
            isDir = file.isDirectory();
        } catch (SecurityException e) {
            isDir = false;
            Log.w(TAG, "[checkIsDir] failed for access dir denied");
        }
        return isDir;
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ioException) {
                Log.e(TAG, "[closeStream] Close Stream failed.");
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private boolean copyFile(Context context, String fileName) {
        boolean isSuccess = true;
        String filePath = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            filePath = context.getFilesDir() + File.separator + fileName;
            File targetFile = new File(filePath);
            if (targetFile.exists()) {
                return true;
            }
            inputStream = context.getAssets().open("pem" + File.separator + fileName);

            int fileSize = inputStream.available();
            // Checked before the output file is opened, so an oversized asset leaves nothing
            // behind in the files directory.
            if(fileSize > MAX_CERT_LENGTH) {
                isSuccess = false;
                Log.w(TAG, "[getCertPath] The cert File size is bigger than max file size.");
                return isSuccess;
            }

            outputStream = new FileOutputStream(filePath, false);

            byte[] bytes = new byte[fileSize];
            int temp = inputStream.read(bytes);
            outputStream.write(bytes);
            outputStream.flush();
            Log.i(TAG, "[getCertPath] The cert File move success. file size is " + temp);
        } catch (IOException e) {
            isSuccess = false;
            Log.e(TAG, "[getCertPath] The file copy failed.");
        } finally {
            // Both streams are closed on every path, early returns included; closeStream skips the
            // one that is still null.
            closeStream(outputStream);
            closeStream(inputStream);
        }

        return isSuccess;
    }

    /**
     * Yields the token string on success, or DEFAULT_TOKEN on failure.
     */
    private String getResult(tasks.ResultTask<Token> task) {
        if (task.isSuccessful()) {
            return task.getResult().getTokenString();
        }
        Log.e(TAG, "[getResult] Task execute failed.");
        return DEFAULT_TOKEN;
    }

    /**
     * Answers at once if the task is already done. Otherwise it registers the listener with the
     * immediate executor, so the callback runs on whatever thread completes the task. It then
     * blocks the caller for at most DEFAULT_TIMEOUT seconds.
     */
    private String getToken(tasks.ResultTask<Token> task) throws InterruptedException {
        if (task.isComplete()) {
            return getResult(task);
        }
        BlockingTaskListener<Token> blockingTaskListener = new BlockingTaskListener<>();
        task
                .addOnSuccessListener(TaskExecutors.immediate(), blockingTaskListener)
                .addOnFailureListener(TaskExecutors.immediate(), blockingTaskListener);
        boolean signal = blockingTaskListener.await(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        if (!signal) {
            Log.e(TAG, "[getToken] Timeout failed.");
            return DEFAULT_TOKEN;
        }
        // The latch was released, but the task may have failed; getResult tells the two apart.
        return getResult(task);
    }

    /**
     * Same blocking wait as getToken, for the user token task, whose result exposes getToken()
     * rather than getTokenString().
     */
    private String getUserToken(tasks.ResultTask<TokenResult> task) throws InterruptedException {
        if (task.isComplete()) {
            return getUserTokenResult(task);
        }
        BlockingTaskListener<TokenResult> blockingTaskListener = new BlockingTaskListener<>();
        task
                .addOnSuccessListener(TaskExecutors.immediate(), blockingTaskListener)
                .addOnFailureListener(TaskExecutors.immediate(), blockingTaskListener);
        boolean signal = blockingTaskListener.await(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        if (!signal) {
            Log.e(TAG, "[getToken] Timeout failed.");
            return DEFAULT_TOKEN;
        }
        return getUserTokenResult(task);
    }

    private String getUserTokenResult(tasks.ResultTask<TokenResult> task) {
        if (task.isSuccessful()) {
            return task.getResult().getToken();
        }
        Log.e(TAG, "[getResult] Task execute failed.");
        return DEFAULT_TOKEN;
    }

    private void parseServerUrl(String url, AppInfo appInfo, Boolean isBack) {
        String[] sArray = url.split("//");
        url = sArray.length > 1 ? sArray[1] : sArray[0];
        String[] subUrl = url.split(":");
        String appDomain = DEFAULT_TOKEN;
        int port = 0;
        if (subUrl.length > 1) {
            appDomain = subUrl[0];
            String portValue = subUrl[1];
            try {
                port = Integer.parseInt(portValue.trim());
            } catch (NumberFormatException e) {
                appDomain = DEFAULT_TOKEN;
            }
        } else {
            appDomain = subUrl[0];
            port = DEFAULTL_HTTPS_PORT;
        }

        if(isBack) {
            appInfo.setBackDomainURL(appDomain);
            appInfo.setBackHttpsPort(port);
        } else {
            appInfo.setDomainURL(appDomain);
            appInfo.setHttpsPort(port);
        }
    }

    /**
     * Get AGC Gateway URL in AGConnectOptions.
     *
     * @return String[] which is array of gateway url
     */
    public String[] getAgcgwFromAGConnectOptions() {
        // Looks up "agcgw_all/<route>" and "agcgw_all/<route>_back" for the configured route
        // policy. When a value is empty it falls back to "agcgw/url" or "agcgw/url_back". The
        // fallback values are not checked here; getAppInfo validates them. An unknown route
        // returns an empty array, which fails getAppInfo's length check.
        final String agcgwPrefix = "agcgw/";
        final String agcgwActiveUrlKey = "agcgw_all";
        final String urlPostfix = "url";
        final String urlBackPostfix = "url_back";
        AGConnectOptions connectOptions = connectInstance.getOptions();
        AGCRoutePolicy routePolicy = connectOptions.getRoutePolicy();
        AGCRoutePolicy unknownRoutePolicy = AGCRoutePolicy.UNKNOWN;
        String routeName = routePolicy.getRouteName();
        String routeNameBack = routeName + "_back";
        if (routeName.equals(unknownRoutePolicy.getRouteName())) {
            return new String[0];
        }
        // get activeUrl
        final String activeUrlKey = agcgwActiveUrlKey + "/" + routeName;
        String activeUrl = connectOptions.getString(activeUrlKey);
        if (!isFiledValidate(activeUrl, activeUrlKey)) {
            Log.w(TAG, "try get agc active node gateway address in " + agcgwPrefix + urlPostfix);
            activeUrl = connectOptions.getString(agcgwPrefix + urlPostfix);
        }
        // get backUrl
        final String backUrlKey = agcgwActiveUrlKey + "/" + routeNameBack;
        String backUrl = connectOptions.getString(backUrlKey);
        if (!isFiledValidate(backUrl, backUrlKey)) {
            Log.w(TAG, "try get agc gateway address in " + agcgwPrefix + urlBackPostfix);
            backUrl = connectOptions.getString(agcgwPrefix + urlBackPostfix);
        }

        return new String[]{activeUrl, backUrl};
    }


    /**
     * Get application information.
     *
     * @return specifying the application information.
     */
    public AppInfo getAppInfo() {
        // Each field must pass before the next is read: appId, clientId, productId, primary URL,
        // backup URL, then the client token. The first failure returns the object with only the
        // earlier fields set.
        AppInfo appInfo = new AppInfo();
        Context context = connectInstance.getContext();
        if (context == null) {
            Log.e(TAG, "[getAppInfo] The Context is invalid.");
            return appInfo;
        }

        AGConnectOptions connectOptions = connectInstance.getOptions();
        if (connectOptions == null) {
            Log.e(TAG, "[getAppInfo] The AGConnectOptions is null.");
            return appInfo;
        }

        String appId = connectOptions.getString("client/app_id");
        if (!isFiledValidate(appId, "appId")) {
            return appInfo;
        }
        appInfo.setAppId(appId);

        String clientId = connectOptions.getString("client/client_id");
        if (!isFiledValidate(clientId, "clientId")) {
            return appInfo;
        }
        appInfo.setClientId(clientId);

        String productId = connectOptions.getString("client/product_id");
        if (!isFiledValidate(productId, "productId")) {
            return appInfo;
        }
        appInfo.setProductId(productId);

        String[] gwList = getAgcgwFromAGConnectOptions();
        // Also catches the empty array returned for an unknown route policy.
        if (gwList.length != 2) {
            return appInfo;
        }

        if (!isFiledValidate(gwList[GW_URL_INDEX], "url")) {
            return appInfo;
        }
        parseServerUrl(gwList[GW_URL_INDEX], appInfo, false);

        if (!isFiledValidate(gwList[GW_URL_BACK_INDEX], "url_back")) {
            return appInfo;
        }
        parseServerUrl(gwList[GW_URL_BACK_INDEX], appInfo, true);

        CredentialsProvider credentialsProvider = connectInstance.getService(CredentialsProvider.class);
        if (credentialsProvider == null) {
            Log.e(TAG, "[getAppInfo] The client token is null.");
            return appInfo;
        }
        try {
            // May block this call for up to DEFAULT_TIMEOUT seconds. On a timeout or a failed task
            // the token is set to "", while an interrupt leaves it unset.
            String token = this.getToken(credentialsProvider.getTokens());
            appInfo.setClientToken(token);
        } catch (InterruptedException e) {
            Log.e(TAG, "[getAppInfo] Interrupted failed.");
        }
        return appInfo;
    }

    /**
     * Get the path of trust credentials (ssl certification).
     * All .pem files in the assets "pem" directory are copied to the files directory.
     *
     * @return Path of the trust credentials, or an empty string on failure.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public String getCertPath() {
        // Returns the canonical files directory with a trailing separator once every .pem asset
        // has been copied. Names without the .pem suffix are skipped, but a single failed copy
        // makes the whole call return "". A directory with no .pem files at all still returns the
        // path.
        String basePath = "";
        Context context = connectInstance.getContext();
        if (context == null) {
            Log.e(TAG, "[getCertPath] The Context is invalid.");
            return basePath;
        }

        try {
            String[] fileNames = context.getAssets().list("pem");
            if (fileNames == null || fileNames.length == 0) {
                Log.e(TAG, "[getCertPath] The pem file is invalidate.");
                return basePath;
            }

            for (String fileName : fileNames) {
                String temp = fileName.toLowerCase(Locale.ENGLISH);

                if (!temp.endsWith(END_FILE_TYPE)) {
                    Log.w(TAG, "[getCertPath] The file isn't the certification. The file name is " + fileName);
                    continue;
                }

                boolean isSuccess = this.copyFile(context, fileName);
                if (!isSuccess) {
                    Log.e(TAG, "[getCertPath] The pem file is copy failed.");
                    return "";
                }
            }

            File fileDir = context.getFilesDir();
            if (checkIsDir(fileDir)) {
                // The trailing separator lets callers append a file name directly.
                basePath = fileDir.getCanonicalPath() + File.separator;
            }
        } catch (IOException e) {
            basePath = "";
            Log.e(TAG, "[getCertPath] Get the file list or directory failed.");
        }

        return basePath;
    }

    /**
     * Get the directory (path) where the certificate revocation list file is located,
     * Put this certificate revocation list into this directory.
     *
     * @return the path of certificate revocation list.
     */
    public String getCrlFilePath() {
        // Same directory as getCertPath, but nothing is copied into it; "" when there is no
        // context, the directory check fails or the canonical path can't be resolved.
        String basePath = "";
        Context context = connectInstance.getContext();
        if (context == null) {
            Log.e(TAG, "[getCrlFilePath] The Context is invalid.");
            return basePath;
        }

        try {
            File fileDir = context.getFilesDir();
            if (checkIsDir(fileDir)) {
                basePath = fileDir.getCanonicalPath() + File.separator;
            }
        } catch (IOException e) {
            Log.e(TAG, "[getCrlFilePath] Get the directory failed.");
        }

        return basePath;
    }

    /**
     * Get User information.
     *
     * @return specifying the user information.
     */
    public UserInfo  getUserInfo() {
        // An absent user or an empty uid returns a default UserInfo. Otherwise the uid and login
        // flag are set before the token wait, so they survive a timeout or an interrupt.
        UserInfo userInfo = new UserInfo();
        AGConnectUser user = connectAuth.getCurrentUser();
        if (user == null) {
            Log.w(TAG, "[getUserInfo] The AGConnectUser is null.");
            return userInfo;
        }

        if (QueryUtils.isEmpty(user.getUid())) {
            Log.w(TAG, "[getUserInfo] The user isn't login.");
            return userInfo;
        }

        userInfo.setUserId(user.getUid());
        userInfo.setIsLoginUser(IS_LOGIN_USER);

        try {
            String token = this.getUserToken(user.getToken(false));
            userInfo.setAccessToken(token);
        } catch (InterruptedException e) {
            Log.e(TAG, "[getUserInfo] Interrupted failed.");
        }
        return userInfo;
    }

    /**
     * Treats null and empty alike. The log line always carries the "[getAppInfo]" prefix,
     * whichever method calls it.
     */
    public boolean isFiledValidate(String filed, String filedName) {
        if (QueryUtils.isEmpty(filed)) {
            Log.e(TAG, "[getAppInfo] The " + filedName + " value is empty or null.");
            return false;
        }
        return true;
    }
}
