/*
 * Stands in for Amplituda's error callback (linc.com.amplituda, not served).
 */
package linc.com.amplituda.callback;

import linc.com.amplituda.exceptions.AmplitudaException;

public interface AmplitudaErrorListener {
    void onError(AmplitudaException exception);
}
