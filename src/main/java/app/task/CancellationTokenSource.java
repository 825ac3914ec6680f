/*
 * Owns one token for its whole life; cancel marks that token canceled and runs its callbacks.
 */
package app.task;

public class CancellationTokenSource {
    private final CancellationToken token = new CancellationToken();

    public CancellationToken getToken() {
        return token;
    }

    public void cancel() {
        token.cancel();
    }
}
