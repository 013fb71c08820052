package com.hugh.sound.util;

import android.media.MediaPlayer;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

/**
 * Stands in for the audio player helper of the com.hugh.sound library: only the state that the
 * app's prepared and completion listeners read and set. The app never creates one.
 */
public class AudioPlayerHelper {
    /** The player whose progress is reported. */
    public MediaPlayer mediaPlayer;
    /** Told about playback. */
    public List<AudioPlayListener> listeners = new ArrayList<>();
    /** The progress ticks while playing. */
    public Disposable subscription;
    /** The subscriber of the progress ticks, cancelled on completion. */
    public AtomicReference<Subscription> subscriber;
    /** The item being played, if any. */
    public Object player;

    /** Listener of the helper's playback. */
    public interface AudioPlayListener {
    }
}
