/*
 * Lists audio file formats and maps between them and file extensions. fromExtension matches only a
 * lowercase extension with its leading dot and returns null for anything else. getExtension builds
 * the extension from the constant's own name, so getExtension(true) fed back to fromExtension
 * returns the same constant for every value.
 */
package com.dream.era.media.ffmpeg.model;

import java.util.Arrays;
import java.util.List;

public enum AudioFormat {
    AAC, MP3, M4A, WAV, WMA, FLAC, OGG, 
    AU, AIFF, AIF, RA, RM, AC3, OPUS,
    MP2, CAF, WV, OGA, W64, VOC, SPX, IRCAM;
    /**
     * Holds the same 22 constants in declaration order, the same as values(); Arrays.asList gives
     * a fixed-size list, so add or remove throws.
     */
    public static final List<AudioFormat> ALL = Arrays.asList(
            AAC, MP3, M4A, WAV, WMA, FLAC, OGG, 
            AU, AIFF, AIF, RA, RM, AC3, OPUS,
            MP2, CAF, WV, OGA, W64, VOC, SPX, IRCAM);

    /**
     * Matching is case-sensitive and needs the dot: ".MP3" and "mp3" both return null. A null ext
     * throws NullPointerException, since a switch on a String dereferences it.
     */
    public static AudioFormat fromExtension(String ext) {
        switch (ext) {
            case ".aac": return AAC;
            case ".mp3": return MP3;
            case ".m4a": return M4A;
            case ".wav": return WAV;
            case ".wma": return WMA;
            case ".flac": return FLAC;
            case ".ogg": return OGG;
            case ".au": return AU;
            case ".aiff": return AIFF;
            case ".aif": return AIF;
            case ".ra": return RA;
            case ".rm": return RM;
            case ".ac3": return AC3;
            case ".opus": return OPUS;
            case ".mp2": return MP2;
            case ".caf": return CAF;
            case ".wv": return WV;
            case ".oga": return OGA;
            case ".w64": return W64;
            case ".voc": return VOC;
            case ".spx": return SPX;
            case ".ircam": return IRCAM;
            default: return null;
        }
    }

    /**
     * For example, FLAC gives ".flac" with containDot true and "flac" with false.
     */
    public final String getExtension(boolean containDot) {
        return containDot ? "." + this.name().toLowerCase() : this.name().toLowerCase();
    }

}
