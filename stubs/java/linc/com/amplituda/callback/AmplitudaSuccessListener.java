/*
 * Stands in for Amplituda's success callback (linc.com.amplituda, an Android native library that is
 * not served): receives the amplitudes of a processed audio file.
 */
package linc.com.amplituda.callback;

import linc.com.amplituda.AmplitudaResult;

public interface AmplitudaSuccessListener<T> {
    void onSuccess(AmplitudaResult<T> result);
}
