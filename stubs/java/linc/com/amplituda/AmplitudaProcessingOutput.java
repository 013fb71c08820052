/*
 * Stands in for the output of Amplituda.processAudio (linc.com.amplituda, not served): hands the
 * finished result, or the failure, to the listeners.
 */
package linc.com.amplituda;

import linc.com.amplituda.callback.AmplitudaErrorListener;
import linc.com.amplituda.callback.AmplitudaSuccessListener;
import linc.com.amplituda.exceptions.AmplitudaException;

public class AmplitudaProcessingOutput<T> {
    private final AmplitudaResult<T> result;
    private final AmplitudaException error;

    AmplitudaProcessingOutput(AmplitudaResult<T> result, AmplitudaException error) {
        this.result = result;
        this.error = error;
    }

    public void get(AmplitudaSuccessListener<T> successListener, AmplitudaErrorListener errorListener) {
        if (error != null) {
            if (errorListener != null) {
                errorListener.onError(error);
            }
        } else if (successListener != null) {
            successListener.onSuccess(result);
        }
    }
}
