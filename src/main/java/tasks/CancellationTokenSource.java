package tasks;

/**
 * Creates a {@link CancellationToken} and cancels it.
 */
public class CancellationTokenSource {
    private final CancellationToken token = new CancellationToken();

    /**
     * @return the token this source controls
     */
    public CancellationToken getToken() {
        return token;
    }

    /**
     * Cancels the token, and with it every task built with it that is not yet complete.
     */
    public void cancel() {
        // Repeated calls do nothing; only the first runs the registered actions.
        token.cancel();
    }
}
