package com.dream.era.media.ffmpeg.model;

import com.dream.era.common.utils.IOUtils;

/**
 * 媒体文件信息（ffprobe 探测结果）
 */
public class MediaInfo {
    /**
     * File extensions that belong to each ffprobe format name; the first one is the default.
     */
    private static final String[][] SUFFIXES = {
            {"mp3", "mp3", "mp2"},
            {"mov,mp4,m4a,3gp,3g2,mj2", "m4a", "mp4", "3gp", "mov"},
            {"wav", "wav"},
            {"aac", "aac"},
            {"asf", "wma", "wmv", "asf"},
            {"flac", "flac"},
            {"ogg", "ogg", "oga", "opus", "spx"},
            {"au", "au"},
            {"aiff", "aiff", "aif"},
            {"rm", "rm", "ra"},
            {"ac3", "ac3"},
            {"caf", "caf"},
            {"wv", "wv"},
            {"w64", "w64"},
            {"voc", "voc"},
            {"ircam", "ircam"},
            {"amr", "amr"},
            {"matroska,webm", "mkv", "webm"},
    };

    public String path;
    // ffprobe format_name, e.g. "mp3", "mov,mp4,m4a,3gp,3g2,mj2"
    public String formatName;
    // codec of the first audio stream
    public String codecName;
    public long durationMs;
    public int sampleRate;
    public int channels;
    // bits per second
    public long bitRate;
    public boolean hasVideo;

    public MediaInfo(String path) {
        this.path = path;
    }

    /**
     * File suffix of the probed format, e.g. "mp3" or ".mp3". The file's own extension is kept when
     * it belongs to the probed format; an unprobed file gives its own extension.
     */
    public String getSuffix(boolean containDot) {
        String ext = IOUtils.getFileExtension(path, false).toLowerCase();
        String suffix = ext;
        if (formatName != null && !formatName.isEmpty()) {
            suffix = formatName.split(",")[0];
            for (String[] entry : SUFFIXES) {
                if (entry[0].equals(formatName)) {
                    suffix = hasVideo && entry[1].equals("m4a") ? "mp4" : entry[1];
                    for (int i = 1; i < entry.length; i++) {
                        if (entry[i].equals(ext)) {
                            suffix = ext;
                        }
                    }
                }
            }
        }
        if (suffix.isEmpty()) {
            return "";
        }
        return containDot ? "." + suffix : suffix;
    }

    @Override
    public String toString() {
        return "MediaInfo{format=" + formatName + ", codec=" + codecName + ", durationMs=" + durationMs
                + ", sampleRate=" + sampleRate + ", channels=" + channels + ", bitRate=" + bitRate
                + ", hasVideo=" + hasVideo + "}";
    }
}
