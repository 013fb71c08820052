package com.garlerix.screen.record.audio;

import com.dream.era.common.thread.ThreadPlus;
import com.dream.era.common.utils.Logger;
import com.dream.era.media.recorder.AudioRecordConfig;
import com.dream.era.media.recorder.wav.WavUtils;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.event.UpdateVideoEvent;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.utils.AudioFileUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Repairs recordings that a killed process left unfinished. While recording, each segment is
 * written beside the output as ".<output name>.<index>.pcm" (WAV) or ".mp3" and merged into the
 * output on stop; segments still there at start-up belong to a recording that never stopped.
 */
public class AudioRepairManager {
    private static final String TAG = "AudioRepairManager";
    private static final Pattern SEGMENT = Pattern.compile("^\\.(.+)\\.(\\d+)\\.(pcm|mp3)$");

    private static AudioRepairManager instance;

    public static synchronized AudioRepairManager getInstance() {
        if (instance == null) {
            instance = new AudioRepairManager();
        }
        return instance;
    }

    /**
     * Merges the leftover segments of the audio folder into their recordings on a worker thread,
     * then deletes them and refreshes the list.
     */
    public void autoRepairCacheFiles() {
        ThreadPlus.execute(new Runnable() {
            @Override
            public void run() {
                int repaired = repairDir(AudioFileUtil.getWavDir(XBApplication.instance));
                if (repaired > 0) {
                    EventBus.getDefault().post(new UpdateVideoEvent());
                }
            }
        });
    }

    /**
     * Returns the number of recordings written.
     */
    public int repairDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        // output name -> segments by index
        Map<String, TreeMap<Integer, File>> groups = new TreeMap<>();
        for (File file : files) {
            Matcher matcher = SEGMENT.matcher(file.getName());
            if (file.isFile() && matcher.matches()) {
                TreeMap<Integer, File> group = groups.get(matcher.group(1));
                if (group == null) {
                    group = new TreeMap<>();
                    groups.put(matcher.group(1), group);
                }
                group.put(Integer.parseInt(matcher.group(2)), file);
            }
        }
        int repaired = 0;
        for (Map.Entry<String, TreeMap<Integer, File>> entry : groups.entrySet()) {
            List<File> segments = new ArrayList<>(entry.getValue().values());
            File output = new File(dir, entry.getKey());
            long size = 0;
            for (File segment : segments) {
                size += segment.length();
            }
            // An output at least as long as its segments was merged before the process ended.
            if (!output.exists() || output.length() < size) {
                try {
                    merge(segments, size, output);
                    repaired++;
                    Logger.d(TAG, "repairDir() 修复录音: " + output);
                } catch (Throwable e) {
                    e.printStackTrace();
                    output.delete();
                    continue;
                }
            }
            for (File segment : segments) {
                segment.delete();
            }
        }
        return repaired;
    }

    /**
     * MP3 segments are joined as they are; PCM segments get one WAV header, with the sample rate
     * and channels of the current recording model.
     */
    private void merge(List<File> segments, long size, File output) throws Exception {
        try (OutputStream out = new FileOutputStream(output)) {
            if (segments.get(0).getName().endsWith(".pcm")) {
                AudioRecordConfig config = ScrSettingDataHelper.getInstance().getCurrentCardModel().getRecordConfig();
                out.write(WavUtils.buildHeader(size, config.sampleRate, config.getChannelCount()));
            }
            byte[] buffer = new byte[8192];
            for (File segment : segments) {
                try (InputStream in = new FileInputStream(segment)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}
