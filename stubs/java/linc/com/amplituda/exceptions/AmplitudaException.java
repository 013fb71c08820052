/*
 * Stands in for Amplituda's processing failure (linc.com.amplituda, not served).
 */
package linc.com.amplituda.exceptions;

public class AmplitudaException extends Exception {
    public AmplitudaException(String message) {
        super(message);
    }
}
