package com.hugh.sound;

/**
 * Stands in for the SoundTouch wrapper of the com.hugh.sound library: the same calls, handed on
 * through the JNI shim stubs/native/soundtouch (libsoundtouch.so) to Debian's libSoundTouch.
 * Changes the pitch of a 16-bit PCM WAV file, tempo unchanged.
 */
public final class SoundTouch {
    static {
        System.loadLibrary("soundtouch");
    }

    private long handle = newInstance();

    /** Sets the pitch change in semitones: 12 is one octave up, -12 one octave down. */
    public void setPitchSemiTones(float pitch) {
        setPitchSemiTones(handle, pitch);
    }

    /** Writes inputFile with the pitch changed to outputFile; 0 on success, -1 on failure. */
    public int processFile(String inputFile, String outputFile) {
        return processFile(handle, inputFile, outputFile);
    }

    /** Frees the native processor; the object can't be used after. */
    public void close() {
        deleteInstance(handle);
        handle = 0;
    }

    private static native long newInstance();

    private static native void deleteInstance(long handle);

    private static native void setPitchSemiTones(long handle, float pitch);

    private static native int processFile(long handle, String inputFile, String outputFile);
}
