package com.huawei.agconnect.auth.internal.session;

import android.os.Handler;
import android.os.Looper;

import com.huawei.agconnect.auth.internal.TokenImpl;
import com.huawei.agconnect.core.service.auth.OnTokenListener;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The type Token change notifier.
 */
public class TokenChangeNotifier {
    private static final TokenChangeNotifier instance = new TokenChangeNotifier();
    /**
     * CopyOnWriteArrayList lets the main-thread loop in NotifyTask iterate a snapshot while other
     * threads add or remove listeners, so no ConcurrentModificationException.
     */
    private final List<OnTokenListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Starts at "DEFAULT" so the first real token or a null always differs and triggers a
     * notification.
     */
    private String currentIdentifier = "DEFAULT";

    private TokenChangeNotifier() {
    }

    /**
     * Gets instance of TokenChangeNotifier.
     *
     * @return the instance
     */
    public static TokenChangeNotifier getInstance() {
        return instance;
    }

    /**
     * Add the listener.
     *
     * @param listener the listener
     */
    public void addListener(OnTokenListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Remove the listener.
     *
     * @param listener the listener
     */
    public void removeListener(OnTokenListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Notify the token changed.
     *
     * @param state the state
     * @param identifier the identifier
     */
    public void notifyTokenChanged(TokenSnapshot.State state, String identifier) {
        // Repeated notifications for the same token are dropped; only a change of identifier
        // reaches listeners.
        if (identifier != null && identifier.equals(currentIdentifier)) {
            return;
        }
        // Two consecutive nulls, such as signing out twice, are suppressed as well.
        if (identifier == null && this.currentIdentifier == null) {
            return;
        }
        // Recorded before posting, so a second identical call made before the task runs is already
        // filtered out.
        this.currentIdentifier = identifier;
        // Listeners are always called on the main thread, asynchronously, after this method
        // returns.
        new Handler(Looper.getMainLooper()).post(new NotifyTask(state, identifier));
    }

    /**
     * The type Notify task.
     */
    public class NotifyTask implements Runnable {
        /**
         * The state.
         */
        final TokenSnapshot.State state;

        /**
         * The token.
         */
        final String token;

        /**
         * Instantiates a new Notify task.
         *
         * @param state the state
         * @param token the token
         */
        public NotifyTask(TokenSnapshot.State state, String token) {
            this.state = state;
            this.token = token;
        }

        @Override
        public void run() {
            // One TokenImpl is shared by every listener for this change.
            TokenImpl tokenImpl = new TokenImpl(state, token);
            for (OnTokenListener listener : listeners) {
                listener.onChanged(tokenImpl);
            }
        }
    }
}
