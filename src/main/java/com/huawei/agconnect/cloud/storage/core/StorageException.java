/*
 * Turns storage failures into one exception type that carries a public ERROR_ code, the raw HTTP
 * status and a message looked up from that code. The static factories all end in the single
 * constructor, which logs every instance it builds. The status-based factories first pass the HTTP
 * status and the server's own error number through convertErrorCode, which picks the ERROR_
 * constant. fromErrorStatus and fromErrorAndRequestId use the caller's ERROR_ code as given. The
 * four-argument fromException returns an existing StorageException unchanged, and returns null
 * when the status counts as success and there is no cause.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.huawei.agconnect.exception.AGCException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * StorageException exception
 *
 */
public class StorageException extends AGCException {
    private static final String TAG = "StorageException";

    /**
     * Holds the converted ERROR_ constant, not the server's own error number, which is used only
     * during conversion and then dropped.
     */
    private final int errorCode;
    /**
     * Raw status as passed in; it is 0 when a factory supplies none and may hold the pseudo codes
     * -2 or 15.
     */
    private final int httpStatusCode;

    /**
     * Kept apart from Throwable's own cause because super receives only the message and code;
     * getCause reads this field.
     */
    private Throwable cause;

    /**
     * Pseudo status placed in the httpStatusCode slot for a socket timeout; convertErrorCode maps
     * it to ERROR_REQUEST_TIMEOUT.
     */
    private static final int NETWORK_SOCKET_TIMEOUT = -2;

    /**
     * Pseudo status for a missing network, mapped to ERROR_NETWORK_UNAVAILABLE.
     */
    private final static int NETWORK_UNAVAILABLE = 15;

    private static final long serialVersionUID = 3116013482016893022L;

    /**
     * Unknown error
     */
    public static final int ERROR_UNKNOWN = 11001;

    public static final int ERROR_PROJECT_NOT_FOUND = 11002;

    public static final int ERROR_BUCKET_NOT_FOUND = 11003;

    public static final int ERROR_OBJECT_NOT_FOUND = 11004;

    public static final int ERROR_QUOTA_EXCEEDED = 11005;

    public static final int ERROR_NOT_AUTHENTICATED = 11006;

    public static final int ERROR_NOT_PERMISSION = 11007;

    public static final int ERROR_OPERATION_FREQUENT = 11008;

    /**
     * Produced by status 409, or by status 400 or 500 when the server error number is 131009.
     */
    public static final int ERROR_INVALID_HASH_VERIFY = 11009;

    public static final int ERROR_CANCELED = 11010;

    public static final int ERROR_REQUEST_TIMEOUT = 11011;

    /**
     * convertErrorCode never returns this value, so it appears only when a caller passes it to a
     * factory directly.
     */
    public static final int ERROR_FILE_ACCESS = 11012;

    public static final int ERROR_SERVER_RSP_INVALID = 11013;

    /**
     * Like ERROR_FILE_ACCESS, this is never produced by conversion and has to be passed in
     * explicitly.
     */
    public static final int ERROR_META_SHA_EMPTY = 11014;

    public static final int ERROR_NETWORK_UNAVAILABLE = 11015;

    /**
     * Produced by status 416.
     */
    public static final int ERROR_RANGE_UNSATISFIABLE = 11016;

    /**
     * Produced by status 403 when the server error number is 131015, 131016 or 131017.
     */
    public static final int ERROR_REQUEST_DENIED = 11017;

    public static final int ERROR_PARAM_INVALID = 11018;

    public StorageException(@ErrorCode int errorCode, @Nullable Throwable cause, final int httpStatusCode,
        String requestId) {
        // The message is derived from the already-converted code, so the text always matches
        // getErrorCode().
        super(StorageException.getMessageForErrorCode(errorCode), errorCode);
        this.cause = cause;
        this.errorCode = errorCode;
        this.httpStatusCode = httpStatusCode;

        // Logged at construction time, so every factory call that builds a new instance writes
        // this line, even when requestId is empty.
        Log.e(TAG, "StorageException has occurred." + StorageException.getMessageForErrorCode(errorCode)
            + System.lineSeparator() + " error code: " + errorCode + " http status: " + httpStatusCode
            + System.lineSeparator() + " requestId: " + requestId);

        // The cause's stack trace goes into a second log entry, and only when a cause was
        // supplied.
        if (this.cause != null) {
            Log.e(TAG, cause.getMessage(), cause);
        }
    }

    /**
     * A CancelException cause wins over any status. Otherwise the status picks a branch, and some
     * branches narrow further by the server error number. Example: status 404 with 135003 gives
     * ERROR_BUCKET_NOT_FOUND, while 404 with 999 falls through to ERROR_OBJECT_NOT_FOUND.
     */
    private static int convertErrorCode(Throwable cause, final int httpStatusCode, final int errorCode) {
        if (cause instanceof CancelException) {
            return ERROR_CANCELED;
        }

        // Any status not listed, including 0 and the 2xx range, lands in default and becomes
        // ERROR_UNKNOWN.
        switch (httpStatusCode) {
            case 400:
            case 500:
                // invalid parameter
                if (errorCode == 131005) {
                    return ERROR_PARAM_INVALID;
                }

                else if (errorCode == 131009) {
                    return ERROR_INVALID_HASH_VERIFY;
                }
                return ERROR_SERVER_RSP_INVALID;
            case 401:
                return ERROR_NOT_AUTHENTICATED;
            case 403:
                if (errorCode == 131017 || errorCode == 131015 || errorCode == 131016) {
                    return ERROR_REQUEST_DENIED;
                }
                return ERROR_NOT_PERMISSION;
            case 404:
                // project not found
                if (errorCode == 135002 || errorCode == 136101) {
                    return ERROR_PROJECT_NOT_FOUND;
                }

                // bucket is not found
                else if (errorCode == 135003) {
                    return ERROR_BUCKET_NOT_FOUND;
                }

                return ERROR_OBJECT_NOT_FOUND;
            case 409:
                return ERROR_INVALID_HASH_VERIFY;
            case 416:
                return ERROR_RANGE_UNSATISFIABLE;
            case 429:
                return ERROR_OPERATION_FREQUENT;
            case 507:
                return ERROR_QUOTA_EXCEEDED;
            // Pseudo codes share this switch with real HTTP statuses, so they must not collide
            // with a status that is listed here.
            case NETWORK_SOCKET_TIMEOUT:
                return ERROR_REQUEST_TIMEOUT;
            case NETWORK_UNAVAILABLE:
                return ERROR_NETWORK_UNAVAILABLE;
            default:
                return ERROR_UNKNOWN;
        }
    }

    /**
     * fromException
     *
     * @param cause Throwable
     * @param code ErrorCode
     * @param requestId requestId
     * @return StorageException
     */
    public static StorageException fromException(@Nullable Throwable cause, @ErrorCode int code, String requestId) {
        // Passes status 0, which counts as success, so a null cause returns null. For a non-null
        // cause, the code argument lands in the server-number slot, which status 0 ignores, so the
        // result is ERROR_UNKNOWN unless the cause is a CancelException.
        return StorageException.fromException(cause, 0, code, requestId);
    }

    /**
     * Create StorageException with errorCode
     *
     * @param errorCode ErrorCode
     * @param requestId requestId of response
     * @return StorageException
     */
    public static StorageException fromErrorAndRequestId(@ErrorCode int errorCode, String requestId) {
        // Skips conversion entirely, so errorCode must already be an ERROR_ constant; the status
        // is recorded as 0.
        return new StorageException(errorCode, null, 0, requestId);
    }

    /**
     * fromErrorStatus
     *
     * @param errorCode ErrorCode
     * @return StorageException
     */
    public static StorageException fromErrorStatus(@ErrorCode int errorCode) {
        // Same as fromErrorAndRequestId, but with an empty requestId in the log.
        return new StorageException(errorCode, null, 0, "");
    }

    /**
     * get Message For ErrorCode
     *
     * @param errorCode ErrorCode
     * @return string
     */
    public static String getMessageForErrorCode(@ErrorCode int errorCode) {
        // Codes outside the constants fall to default and get the generic unknown-error text.
        switch (errorCode) {
            case ERROR_PROJECT_NOT_FOUND:
                return "The project does not exist.";
            case ERROR_BUCKET_NOT_FOUND:
                return "The bucket does not exist.";
            case ERROR_NOT_AUTHENTICATED:
                return "Identity authentication failed. Please log in again and try again.";
            case ERROR_QUOTA_EXCEEDED:
                return "The quota of the bucket has been used up. Please check the payment plan.";
            case ERROR_OBJECT_NOT_FOUND:
                return "The object does not exist with the path.";
            case ERROR_INVALID_HASH_VERIFY:
                return "Failed to verify the object hash. Try again.";
            case ERROR_NOT_PERMISSION:
                return "The user does not have the permission to access the file or directory.";
            case ERROR_OPERATION_FREQUENT:
                return "The user operation is too frequent and the access is restricted.";
            case ERROR_CANCELED:
                return "The operation was cancelled.";
            case ERROR_REQUEST_TIMEOUT:
                return "Request timeout, Please try again.";
            case ERROR_FILE_ACCESS:
                return "Please turn on read and write file permissions first.";
            case ERROR_RANGE_UNSATISFIABLE:
                return "The file is downloaded repeatedly.";
            case ERROR_REQUEST_DENIED:
                return "The request is blocked by the server.";
            case ERROR_SERVER_RSP_INVALID:
                return "Bad server response.";
            case ERROR_META_SHA_EMPTY:
                return "This method setSHA256Hash of FileMetadata must be called for resumable upload.";
            case ERROR_NETWORK_UNAVAILABLE:
                return "Network error. Please try again.";
            case ERROR_PARAM_INVALID:
                return "Invalid request parameter.";
            case ERROR_UNKNOWN:
                return "An unknown error occurred,please check the error code and exception information.";
            default:
                return "An unknown error occurred, please check the error code and exception information.";
        }
    }

    /**
     * fromException
     *
     * @param cause Throwable
     * @param errorCode ErrorCode
     * @return StorageException
     */
    public static StorageException fromException(@Nullable Throwable cause, @ErrorCode int errorCode) {
        // The call chain runs here, then to the three-argument fromException, then to the
        // four-argument form with status 0.
        return StorageException.fromException(cause, errorCode, "");
    }

    private static boolean isResultSuccess(int responseCode) {
        // 0 counts as success because the factories pass 0 when they have no status.
        return (responseCode == 0) || (responseCode >= 200 && responseCode < 300);
    }

    /**
     * fromHttpCodeAndRequestId
     *
     * @param httpStatusCode int
     * @param errorCode int
     * @param requestId requestId
     * @return StorageException
     */
    public static StorageException fromHttpCodeAndRequestId(final int httpStatusCode, final int errorCode,
        String requestId) {
        // A null cause means no CancelException check, so the result depends on the status and
        // server number alone.
        return fromHttpCodeAndRequestId(null, httpStatusCode, errorCode, requestId);
    }

    /**
     * fromHttpCodeAndRequestId
     *
     * @param cause Throwable
     * @param httpStatusCode int
     * @param errorCode int
     * @param requestId requestId
     * @return StorageException
     */
    public static StorageException fromHttpCodeAndRequestId(@Nullable Throwable cause, final int httpStatusCode,
        final int errorCode, String requestId) {
        final int code = StorageException.convertErrorCode(cause, httpStatusCode, errorCode);
        // The cause is used only to choose the code and is not stored, so getCause on the result
        // returns null.
        return new StorageException(code, null, httpStatusCode, requestId);
    }

    /**
     * fromException
     *
     * @param cause Throwable
     * @param httpStatusCode int
     * @param errorCode errorCode
     * @param requestId requestId
     * @return StorageException
     */
    public static StorageException fromException(@Nullable Throwable cause, final int httpStatusCode,
        final int errorCode, String requestId) {
        // An existing StorageException is returned as is, ignoring the status, code and requestId,
        // and no new log line is written.
        if (cause instanceof StorageException) {
            return (StorageException) cause;
        }

        final int code;
        // The caller must handle null here. Example: status 204 with no cause returns null, while
        // status 204 with an IOException builds ERROR_UNKNOWN through the default case.
        if (StorageException.isResultSuccess(httpStatusCode) && cause == null) {
            return null;
        } else {
            code = StorageException.convertErrorCode(cause, httpStatusCode, errorCode);
            return new StorageException(code, cause, httpStatusCode, requestId);
        }
    }

    /**
     * fromException
     *
     * @param cause Throwable
     * @return StorageException
     */
    public static StorageException fromException(@Nullable Throwable cause) {
        // Ends up in the four-argument form with status 0, so it returns null for a null cause.
        return StorageException.fromException(cause, 0);
    }

    /**
     * Get the initial cause of the exception.
     *
     * @return cause of the exception,if cause has been cleared,it returns null.
     */
    @Override
    public Throwable getCause() {
        synchronized (this) {
            // Treats a self-reference as "no cause", following the Throwable convention, and reads
            // under the instance lock.
            return (this.cause == this ? null : this.cause);
        }
    }

    /**
     * Get the initial errorCode of the exception.
     *
     * @return errorCode of the exception.
     */
    public @ErrorCode int getErrorCode() {
        return this.errorCode;
    }

    /**
     * The HTTP status code of the request.
     *
     * @return http Code
     */
    public int getHttpCode() {
        // Use this with getErrorCode: values such as -2 or 15 are not real HTTP statuses.
        return this.httpStatusCode;
    }

    /**
     * Supported error codes.
     */
    @IntDef({ERROR_UNKNOWN, ERROR_PROJECT_NOT_FOUND, ERROR_BUCKET_NOT_FOUND, ERROR_OBJECT_NOT_FOUND,
        ERROR_QUOTA_EXCEEDED, ERROR_NOT_AUTHENTICATED, ERROR_NOT_PERMISSION, ERROR_OPERATION_FREQUENT,
        ERROR_INVALID_HASH_VERIFY, ERROR_CANCELED, ERROR_REQUEST_TIMEOUT, ERROR_FILE_ACCESS,
        ERROR_SERVER_RSP_INVALID, ERROR_META_SHA_EMPTY, ERROR_RANGE_UNSATISFIABLE, ERROR_REQUEST_DENIED,
        ERROR_PARAM_INVALID,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
    }

    /**
     * Whether the request was restricted because operations were too frequent.
     *
     * @return true if the error code is {@link #ERROR_OPERATION_FREQUENT}
     */
    @SuppressLint("WrongConstant")
    public boolean overRetryTimes() {
        return (getErrorCode() == ERROR_OPERATION_FREQUENT);
    }
}
