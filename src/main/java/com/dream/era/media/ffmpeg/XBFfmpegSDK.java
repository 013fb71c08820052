/*
 * Builds ffmpeg and ffprobe argument lists for audio editing and runs them through FFmpegKit. Each
 * operation method starts from input() and adds its filters or stream maps. output() then appends
 * encoder, bit-rate and path arguments for the target file, and the list goes to run(). run()
 * executes on a shared daemon thread pool, moves tempOutput onto outputFile on success, and posts
 * onSuccess or onError to the main thread. Static probe helpers parse ffprobe's JSON into
 * MediaInfo; mixAudio also uses them for fading. Setters must be called before the operation,
 * because run() copies the fields when it is called.
 */
package com.dream.era.media.ffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.ReturnCode;
import com.dream.era.common.utils.IOUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.media.ffmpeg.callback.IFfmpegCallback;
import com.dream.era.media.ffmpeg.model.AudioFormat;
import com.dream.era.media.ffmpeg.model.MediaInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ffmpeg 音频处理。每次 getInstance() 得到一个新的任务对象：设置 inputFile、outputFile、callback
 * （及 audioFormat、mediaInfo 等）后调用一个操作。命令在后台线程执行，结果在主线程回调。
 */
public class XBFfmpegSDK {
    private static final String TAG = "XBFfmpegSDK";

    /**
     * Cached pool: each queued job gets a free or new thread, so several operations can run at
     * once, and the daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "XBFfmpegSDK");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Extensions for which output() copies the input's bit rate when input and output share the
     * format.
     */
    private static final List<String> LOSSY = Arrays.asList("mp3", "m4a", "aac", "ogg", "oga", "opus", "wma", "mp2", "ac3");

    private File inputFile;
    private File outputFile;
    // written first and moved to outputFile when the run succeeds
    private File tempOutput;
    private MediaInfo mediaInfo;
    // output format; null keeps the one the output file's extension names
    private AudioFormat audioFormat;
    private IFfmpegCallback callback;
    private String outputName;

    public static XBFfmpegSDK getInstance() {
        // Returns a fresh object on each call, so every task keeps its own files and callback.
        return new XBFfmpegSDK();
    }

    //region 属性
    public File getInputFile() {
        return inputFile;
    }

    public void setInputFile(File inputFile) {
        this.inputFile = inputFile;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public File getTempOutput() {
        return tempOutput;
    }

    public void setTempOutput(File tempOutput) {
        this.tempOutput = tempOutput;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public AudioFormat getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    public IFfmpegCallback getCallback() {
        return callback;
    }

    public void setCallback(IFfmpegCallback callback) {
        this.callback = callback;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }
    //endregion

    /**
     * The input file exists and is not empty.
     */
    public boolean isInputValid() {
        // isFile is false for a missing path or a directory, and a zero-length file also fails.
        return inputFile != null && inputFile.isFile() && inputFile.length() > 0;
    }

    //region 操作
    /**
     * 格式转换：inputFile 转为 audioFormat 格式的 outputFile
     */
    public void convert() {
        List<String> args = input();
        args.add("-vn");
        // -vn drops video and cover-art streams; the codec comes from output() and the target's
        // format.
        output(args, target());
        run(args);
    }

    /**
     * 截取 [startMs, endMs]
     */
    public void clip(long startMs, long endMs) {
        // A speed of 1 makes cutAudioWithSpeed skip the atempo filter.
        cutAudioWithSpeed(startMs, 1f, endMs);
    }

    /**
     * 截取 [startMs, endMs]，并以 speed 倍速输出
     */
    public void cutAudioWithSpeed(long startMs, float speed, long endMs) {
        List<String> args = input();
        // Inserted at index 1, between -y and -i, so -ss and -to act as input options; start 1500
        // and end 4000 give -ss 1.500 -to 4.000.
        args.addAll(1, Arrays.asList("-ss", seconds(startMs), "-to", seconds(endMs)));
        args.add("-vn");
        if (speed != 1f) {
            args.addAll(Arrays.asList("-af", atempo(speed)));
        }
        output(args, target());
        run(args);
    }

    /**
     * 保留（deleteMode 为 false）或删除（deleteMode 为 true）[startMs, endMs] 这一段
     */
    public void cutSaveOrDelete(long startMs, long endMs, long durationMs, boolean deleteMode, File tempDir) {
        if (!deleteMode) {
            clip(startMs, endMs);
            return;
        }
        List<String> args = input();
        List<String> parts = new ArrayList<>();
        StringBuilder graph = new StringBuilder();
        // Delete mode keeps the head before startMs and the tail after endMs, then concatenates
        // them; start 2000, end 5000 and duration 10000 produce both atrim chains and concat=n=2.
        if (startMs > 0) {
            // asetpts=PTS-STARTPTS restarts each piece's timestamps at zero so concat joins the
            // pieces without a gap.
            graph.append("[0:a]atrim=end=").append(seconds(startMs)).append(",asetpts=PTS-STARTPTS[a0];");
            parts.add("[a0]");
        }
        // An unknown duration (0 or less) still keeps the tail; a cut that reaches the end drops
        // it.
        if (durationMs <= 0 || endMs < durationMs) {
            graph.append("[0:a]atrim=start=").append(seconds(endMs)).append(",asetpts=PTS-STARTPTS[a1];");
            parts.add("[a1]");
        }
        for (String part : parts) {
            graph.append(part);
        }
        graph.append("concat=n=").append(parts.size()).append(":v=0:a=1[out]");
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[out]"));
        output(args, target());
        run(args);
    }

    /**
     * 在 timeMs 处分割为 leftPath 与 rightPath 两个文件
     */
    public void split(long timeMs, String leftPath, String rightPath) {
        List<String> args = input();
        // One command writes two outputs: the options before each path apply to that output only,
        // so the left file stops at timeMs and the right one starts there.
        args.addAll(Arrays.asList("-map", "0:a", "-t", seconds(timeMs)));
        output(args, new File(leftPath));
        args.addAll(Arrays.asList("-map", "0:a", "-ss", seconds(timeMs)));
        output(args, new File(rightPath));
        run(args);
    }

    /**
     * 变速（不变调），speed 如 0.5、2.0
     */
    public void changeSpeed(float speed) {
        // A factor outside 0.5..2.0 becomes a chain of filters, as atempo() shows.
        filter(atempo(speed));
    }

    /**
     * 音量增益，单位 dB
     */
    public void changeVolume(int gainDb) {
        // gainDb 6 gives volume=6dB; negative values lower the level.
        filter("volume=" + gainDb + "dB");
    }

    /**
     * 去除长于 minSilence 秒的静音段
     */
    public void removeMute(String minSilence) {
        double secondsValue;
        try {
            // A string that is not a number reports onError with code -1, and no command runs.
            secondsValue = Double.parseDouble(minSilence.trim());
        } catch (Throwable t) {
            fail("invalid silence duration: " + minSilence, 0, -1, t instanceof Exception ? (Exception) t : null);
            return;
        }
        // 0.5 becomes stop_duration=0.500; stop_periods=-1 removes silences throughout the file,
        // with -50 dB as the silence level.
        filter(String.format(Locale.US, "silenceremove=start_periods=1:start_threshold=-50dB"
                + ":stop_periods=-1:stop_duration=%.3f:stop_threshold=-50dB", secondsValue));
    }

    /**
     * 倒放
     */
    public void reverse() {
        filter("areverse");
    }

    /**
     * 从视频中提取音频
     */
    public void extractAudio() {
        convert();
    }

    /**
     * 执行命令。完整的 ffmpeg 命令（含 -i）原样执行；否则把它当作音频滤镜（如 equalizer=...），
     * 作用于 inputFile，结果写到 outputFile。
     */
    public void execute(String command) {
        // parseArguments splits the string the way FFmpegKit does, keeping quoted parts together;
        // only the presence of a -i token decides the branch.
        String[] parsed = FFmpegKitConfig.parseArguments(command);
        if (Arrays.asList(parsed).contains("-i")) {
            // A full command runs unchanged, so output() adds no encoder or bit rate, and the
            // command's own output path is used.
            run(new ArrayList<>(Arrays.asList(parsed)));
        } else {
            filter(command.trim());
        }
    }

    /**
     * 按 concat 列表文件（file '<path>' 每行一个）直接合并，不重新编码
     */
    public void mergeFromFile(String listPath) {
        // -safe 0 lets the list hold absolute paths; -c copy streams the audio without
        // re-encoding, and output() is not called, so only the path is appended.
        List<String> args = new ArrayList<>(Arrays.asList("-y", "-f", "concat", "-safe", "0", "-i", listPath, "-vn", "-c", "copy"));
        args.add(target().getAbsolutePath());
        run(args);
    }

    /**
     * 依次拼接 paths 中的音频，统一重采样到 sampleRate
     */
    public void mergeWithList(int sampleRate, List<String> paths) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        StringBuilder graph = new StringBuilder();
        StringBuilder inputs = new StringBuilder();
        for (int i = 0; i < paths.size(); i++) {
            args.addAll(Arrays.asList("-i", paths.get(i)));
            // A sampleRate of 0 or less falls back to 44100; two paths at 48000 give
            // [0:a]aresample=48000[a0];[1:a]aresample=48000[a1];[a0][a1]concat=n=2:v=0:a=1[out].
            graph.append("[").append(i).append(":a]aresample=").append(sampleRate > 0 ? sampleRate : 44100)
                    .append("[a").append(i).append("];");
            inputs.append("[a").append(i).append("]");
        }
        graph.append(inputs).append("concat=n=").append(paths.size()).append(":v=0:a=1[out]");
        args.addAll(Arrays.asList("-filter_complex", graph.toString(), "-map", "[out]"));
        output(args, target());
        run(args);
    }

    /**
     * 混入背景音乐：背景重复 times 遍，原音与背景分别乘以各自音量（0..1），时长以原音为准；
     * fade 时背景在开头淡入、在原音结尾淡出，各 3 秒，原音不足 6 秒时各占一半
     */
    public void mixAudio(String bgPath, float originVolume, float bgVolume, int times, boolean fade, File tempDir) {
        File listFile = new File(tempDir, "bg-" + System.currentTimeMillis() + ".txt");
        try {
            tempDir.mkdirs();
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(listFile), StandardCharsets.UTF_8)) {
                // Writes bgPath once per repetition, and once when times is below 1.
                for (int i = 0; i < Math.max(1, times); i++) {
                    // Single quotes are escaped for the list's quoting: a'b is written as file
                    // 'a'\''b'.
                    writer.write("file '" + bgPath.replace("'", "'\\''") + "'\n");
                }
            }
        } catch (Exception e) {
            fail("write background list error", 0, -1, e);
            return;
        }
        String bgFilter = String.format(Locale.US, "volume=%.2f", bgVolume);
        if (fade) {
            // Probed on the calling thread before the job is queued. A 10000 ms original gets a
            // fadeMs of 3000, fading out from 7.000 s; a 4000 ms original gets 2000, fading out
            // from 2.000 s.
            long originMs = getMediaInfo(inputFile.getAbsolutePath()).durationMs;
            long fadeMs = Math.min(3000, originMs / 2);
            bgFilter += ",afade=t=in:d=" + seconds(fadeMs) + ",afade=t=out:st=" + seconds(originMs - fadeMs)
                    + ":d=" + seconds(fadeMs);
        }
        List<String> args = input();
        args.addAll(Arrays.asList("-f", "concat", "-safe", "0", "-i", listFile.getAbsolutePath()));
        // Input 0 is the recording and input 1 the looped background; duration=first ends the mix
        // with the recording, and normalize=0 keeps the given volumes instead of scaling them by
        // input count.
        args.addAll(Arrays.asList("-filter_complex", String.format(Locale.US,
                "[0:a]volume=%.2f[a0];[1:a]%s[a1];[a0][a1]amix=inputs=2:duration=first:normalize=0[out]",
                originVolume, bgFilter), "-map", "[out]"));
        output(args, target());
        // Passing listFile as scratch deletes it once ffmpeg finishes, whether or not the run
        // succeeds.
        run(args, listFile);
    }
    //endregion

    //region 探测
    /**
     * ffprobe 探测文件信息；探测不到的字段保持默认值
     */
    public static MediaInfo getMediaInfo(String path) {
        // Every exit returns this object, so callers get a MediaInfo even when probing fails.
        MediaInfo info = new MediaInfo(path);
        if (path == null || path.isEmpty()) {
            return info;
        }
        FFmpegSession session = FFprobeKit.executeWithArguments(new String[]{
                "-v", "quiet", "-print_format", "json", "-show_format", "-show_streams", path});
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            Logger.d(TAG, "getMediaInfo() 探测失败; path = " + path);
            return info;
        }
        try {
            JSONObject json = new JSONObject(session.getOutput());
            JSONObject format = json.optJSONObject("format");
            if (format != null) {
                info.formatName = format.optString("format_name", null);
                // ffprobe reports seconds; 12.345 becomes 12345 ms, and a missing field leaves 0.
                info.durationMs = (long) (format.optDouble("duration", 0) * 1000);
                info.bitRate = format.optLong("bit_rate", 0);
            }
            JSONArray streams = json.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                String type = stream.optString("codec_type");
                JSONObject disposition = stream.optJSONObject("disposition");
                // Cover images are video streams flagged attached_pic, and they do not set
                // hasVideo.
                boolean cover = disposition != null && disposition.optInt("attached_pic") == 1;
                if ("video".equals(type) && !cover) {
                    info.hasVideo = true;
                } else if ("audio".equals(type) && info.codecName == null) {
                    info.codecName = stream.optString("codec_name", null);
                    info.sampleRate = stream.optInt("sample_rate", 0);
                    info.channels = stream.optInt("channels", 0);
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "getMediaInfo() 解析失败; " + e.getLocalizedMessage());
        }
        return info;
    }

    /**
     * 文件的音频格式；不是支持的音频格式或无法识别时为 null
     */
    public static AudioFormat getAudioFormat(String path) {
        if (path == null) {
            return null;
        }
        MediaInfo info = getMediaInfo(path);
        // Both the container and an audio codec must be found; otherwise the path is not treated
        // as audio.
        if (info.formatName == null || info.codecName == null) {
            return null;
        }
        return AudioFormat.fromExtension(info.getSuffix(true));
    }

    /**
     * 输出文件名（不含目录）
     */
    public static String buildOutputName(String path) {
        return IOUtils.getFileName(path, true);
    }

    /**
     * path 同目录下的临时输出文件，扩展名不变
     */
    public static File getTempOutputFile(String path) {
        File file = new File(path);
        // /a/b/x.mp3 gives /a/b/temp-x.mp3; a bare name has a null parent, which gives temp-x.mp3
        // as a relative path.
        return new File(file.getParentFile(), "temp-" + file.getName());
    }
    //endregion

    //region 执行
    private List<String> input() {
        // -y overwrites an existing output; a null inputFile becomes an empty path, and ffmpeg
        // reports the failure through onError.
        return new ArrayList<>(Arrays.asList("-y", "-i", inputFile == null ? "" : inputFile.getAbsolutePath()));
    }

    /**
     * Applies one audio filter to inputFile, written to outputFile.
     */
    private void filter(String audioFilter) {
        List<String> args = input();
        args.add("-vn");
        // An empty filter adds no -af, so the call becomes a plain re-encode.
        if (!audioFilter.isEmpty()) {
            args.addAll(Arrays.asList("-af", audioFilter));
        }
        output(args, target());
        run(args);
    }

    /**
     * The file ffmpeg writes: tempOutput when set, else outputFile.
     */
    private File target() {
        return tempOutput != null ? tempOutput : outputFile;
    }

    /**
     * Adds the encoder the output needs (Ogg gets Opus), the input's bit rate when a lossy input is
     * written in its own format, and the output path.
     */
    private void output(List<String> args, File file) {
        // audioFormat, when set, decides the format; otherwise the target file's extension
        // decides, lower-cased.
        String ext = audioFormat != null ? audioFormat.getExtension(false) : IOUtils.getFileExtension(file.getName(), false).toLowerCase(Locale.US);
        if (ext.equals("ogg") || ext.equals("oga")) {
            args.addAll(Arrays.asList("-c:a", "libopus"));
        }
        // An mp3 input probed at 128000 bit/s and written as mp3 gets -b:a 128000; converting it
        // to m4a leaves the encoder's default.
        if (mediaInfo != null && mediaInfo.bitRate > 0 && LOSSY.contains(ext) && ext.equals(mediaInfo.getSuffix(false))) {
            args.addAll(Arrays.asList("-b:a", String.valueOf(mediaInfo.bitRate)));
        }
        args.add(file.getAbsolutePath());
    }

    private void run(List<String> args) {
        run(args, null);
    }

    /**
     * Runs ffmpeg on a worker thread and reports on the main thread; scratch is deleted afterwards.
     */
    private void run(List<String> args, File scratch) {
        // Fields are copied now, so setter calls after the operation do not affect the queued job.
        final IFfmpegCallback cb = callback;
        final File out = outputFile;
        final File temp = tempOutput;
        final String name = outputName;
        final String[] arguments = args.toArray(new String[0]);
        EXECUTOR.execute(() -> {
            Logger.d(TAG, "run() outputName = " + name + "; ffmpeg " + FFmpegKitConfig.argumentsToString(arguments));
            File parent = out == null ? null : out.getParentFile();
            // Creates outputFile's directory before ffmpeg writes.
            if (parent != null) {
                parent.mkdirs();
            }
            FFmpegSession session = FFmpegKit.executeWithArguments(arguments);
            if (scratch != null) {
                scratch.delete();
            }
            ReturnCode returnCode = session.getReturnCode();
            if (ReturnCode.isSuccess(returnCode)) {
                // With a distinct tempOutput, the old outputFile is deleted and the temp file
                // renamed onto it; a failed rename reports onError with code -1.
                if (temp != null && out != null && !temp.equals(out)) {
                    out.delete();
                    if (!temp.renameTo(out)) {
                        fail(cb, "move temp output error", session.getDuration(), -1, null);
                        return;
                    }
                }
                Logger.d(TAG, "run() 成功，耗时: " + session.getDuration());
                // onSuccess receives outputFile, not the temp file.
                post(() -> {
                    if (cb != null) {
                        cb.onSuccess(out);
                    }
                });
            } else {
                // A missing return code maps to -1; the message prefers the fail stack trace and
                // otherwise uses the last three lines of ffmpeg's log.
                int code = returnCode == null ? -1 : returnCode.getValue();
                String message = session.getFailStackTrace() != null ? session.getFailStackTrace() : lastLines(session.getOutput());
                Logger.d(TAG, "run() 失败，code = " + code + ", msg = " + message);
                fail(cb, message, session.getDuration(), code, null);
            }
        });
    }

    private void fail(String message, long time, int code, Exception e) {
        fail(callback, message, time, code, e);
    }

    private static void fail(IFfmpegCallback cb, String message, long time, int code, Exception e) {
        post(() -> {
            if (cb != null) {
                cb.onError(message, time, code, e);
            }
        });
    }

    private static void post(Runnable runnable) {
        // A new main-looper Handler on each call, so callbacks arrive on the main thread whichever
        // thread calls fail.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String lastLines(String output) {
        String[] lines = output.trim().split("\n");
        // Keeps up to the last three lines; shorter output is returned whole.
        int from = Math.max(0, lines.length - 3);
        return String.join("\n", Arrays.asList(lines).subList(from, lines.length));
    }

    private static String seconds(long ms) {
        // Negative values clamp to 0; 1500 ms gives 1.500, with a dot under any locale.
        return String.format(Locale.US, "%.3f", Math.max(0, ms) / 1000.0);
    }

    /**
     * atempo filters whose product is speed, each within 0.5..2.0.
     */
    private static String atempo(float speed) {
        double rest = speed;
        StringBuilder builder = new StringBuilder();
        // Speed 5 gives atempo=2.0,atempo=2.0,atempo=1.2500 and 0.2 gives
        // atempo=0.5,atempo=0.5,atempo=0.8000; each product equals speed.
        while (rest < 0.5) {
            builder.append("atempo=0.5,");
            rest /= 0.5;
        }
        while (rest > 2.0) {
            builder.append("atempo=2.0,");
            rest /= 2.0;
        }
        return builder.append(String.format(Locale.US, "atempo=%.4f", rest)).toString();
    }
    //endregion
}
