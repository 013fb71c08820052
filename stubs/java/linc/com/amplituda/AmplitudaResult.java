/*
 * Stands in for Amplituda's result (linc.com.amplituda, not served): the per-frame amplitudes of
 * one audio input.
 */
package linc.com.amplituda;

import java.util.List;

public class AmplitudaResult<T> {
    private final List<Integer> amplitudes;

    AmplitudaResult(List<Integer> amplitudes) {
        this.amplitudes = amplitudes;
    }

    public List<Integer> amplitudesAsList() {
        return amplitudes;
    }
}
