/*
 * Drives audio recording for a service as a process-wide singleton. Intent commands from
 * handleCommand2 move a numeric status between start, pause, resume, cancel and stop, and each
 * move calls the AudioRecordManager singleton. That manager calls back through the
 * IAudioRecordListener methods, which set recorderStatus and broadcast it with file-size extras
 * through ScrRecorderStatusManager. init must run before any command is accepted. Starting needs a
 * MediaProjection from command 99 unless the config is mic-only, and errors reset status to
 * stopped so a new start is allowed.
 */
package com.garlerix.screen.record.recorder.helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.DateUtils;
import com.dream.era.common.utils.IOUtils;
import com.dream.era.common.utils.Logger;
import com.dream.era.common.utils.UIUtils;
import com.dream.era.global.api.GlobalSDK;
import com.dream.era.media.recorder.AudioRecordConfig;
import com.dream.era.media.recorder.AudioRecordManager;
import com.dream.era.media.recorder.RecordHelper;
import com.dream.era.media.recorder.listener.IAudioRecordListener;
import com.garlerix.screen.record.RecordHelper2;
import com.garlerix.screen.record.app.XBApplication;
import com.garlerix.screen.record.recorder.api.IScrRecorderListener;
import com.garlerix.screen.record.recorder.manager.ScrRecorderConfigManager;
import com.garlerix.screen.record.recorder.manager.ScrRecorderStatusManager;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.recorder.model.ScrRecorderStatus;
import com.garlerix.screen.record.ui.adapter.CardModel;
import com.garlerix.screen.record.ui.dialog.AudioErrorActivityDialog2;
import com.garlerix.screen.record.utils.AppLogUtils;
import com.garlerix.screen.record.utils.AudioFileUtil;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频录制核心逻辑
 */
public class XBCodecHelper implements IAudioRecordListener, AudioRecordManager.IRecordMuteListener {
	/**
	 * The instance is built the first time the nested Singleton class is loaded.
	 */
	public static XBCodecHelper getInstance() {
		return Singleton.INSTANCE;
	}

	private XBCodecHelper() {
	}

	public Service service;

	/**
	 * The state reported to listeners, set from the recorder callbacks. It is separate from the
	 * numeric command status below.
	 */
	public volatile ScrRecorderStatus recorderStatus = ScrRecorderStatus.NORMAL;

	public AudioRecordConfig recordConfig;

	public Handler mainHandler = new Handler(Looper.getMainLooper());

	public int resultCode;

	public Intent projectionData = null;

	public MediaProjection mediaProjection = null;

	public CardModel cardModel;

	// 100 开始，101 停止，102 暂停，103 继续，104 取消
	public volatile int status = 101;

	/**
	 * Until init sets this, handleCommand2 ignores every command.
	 */
	public volatile boolean initialized;

	/**
	 * One object is reused for every notification, so keys put earlier, such as the error code,
	 * stay in later notifications.
	 */
	public JSONObject statusExtras = new JSONObject();

	public File outputFile;
	public String outputPath;

	/**
	 * Set on each onStart and cleared when the mute dialog is shown, so the dialog appears at most
	 * once per recording.
	 */
	public boolean muteDialogPending;

	@Override
	public final void onAudioData(byte[] data, byte[] micData, int size, long timestampUs) {
		// Passes every frame to all registered listeners on the caller's thread, skipping null
		// entries.
		for (IScrRecorderListener l : ScrRecorderStatusManager.getInstance().listeners) {
			if (l != null) {
				l.onFrameData(data, micData, size, timestampUs);
			}
		}
	}

	/**
	 * Called by XBMediaService.onCreate: keeps the service and starts accepting commands.
	 */
	public final void init(Service service) {
		this.service = service;
		ScrRecorderConfigManager.getInstance().service = service;
		initialized = true;
	}

	/**
	 * Starts the next recording of an auto-stop cycle.
	 */
	public final void doRestart() {
		Logger.d("XBCodecHelper", "doRestart() called; status = " + status);
		// Starts only if status is 101 or 104; otherwise tryStart2 just logs.
		tryStart2();
	}

	/**
	 * 准备录制参数
	 */
	public final CardModel prepareRecordConfig() {
		List<CardModel> vs = ScrSettingDataHelper.getInstance().buildCardModelList();
		int vm = ScrSettingDataHelper.getInstance().cardModelPosition;
		// An out-of-range saved position falls back to the first model, so 5 with three models
		// picks index 0. An empty list makes get(0) throw.
		int pos = (vm >= 0 && vm< vs.size()) ? vm : 0;
		CardModel select = vs.get(pos);
		if (GlobalSDK.isVip()) {
			// VIP names are the date string plus the format extension; other users get the app
			// name and "APP-" before the date.
			outputPath = AudioFileUtil.getWavDir(service).getAbsolutePath() +
					"/" + DateUtils.getDateString("") + select.getRecordConfig().format.extension;
		} else {
			outputPath = AudioFileUtil.getWavDir(service).getAbsolutePath() +
					"/" + UIUtils.getString(R.string.app_name) + "APP-" + DateUtils.getDateString("") + select.getRecordConfig().format.extension;
		}
		outputPath = IOUtils.getUniquePath(outputPath);
		// Cleared so that the next notifyStatus builds the File from the new path.
		outputFile = null;
		AudioRecordConfig v = select.getRecordConfig();
		v.outputPath = outputPath;
		// May be null; tryStart2 allows that only for audioSource 1.
		v.projection = mediaProjection;
		return select;
	}

	@Override
	public final void onStart() {
		Logger.d("XBCodecHelper", "onStart() called;");
		muteDialogPending = true;
		recorderStatus = ScrRecorderStatus.RECORDING;
		notifyStatus();
		if (cardModel != null) {
			// Posted to the main thread because it shows tips. It reads cardModel when it runs.
			mainHandler.post(new XBCodecHelper$1(this));
		}
	}

	@Override
	public final void onPause() {
		Logger.d("XBCodecHelper", "onPause() called;");
		recorderStatus = ScrRecorderStatus.PAUSE;
		notifyStatus();
	}

	@Override
	public final void onCancel() {
		Logger.d("XBCodecHelper", "onCancel() called;");
		recorderStatus = ScrRecorderStatus.CANCELED;
		// Cleared before notifying, so if outputFile is still null it is built from the empty
		// path.
		outputPath = "";
		notifyStatus();
	}

	@Override
	public final void onStop() {
		Logger.d("XBCodecHelper", "onStop() called;");
		// Returning to 101 lets a later start command or doRestart begin a new recording.
		status = 101;
		recorderStatus = ScrRecorderStatus.FINISH;
		notifyStatus();
		// Cleared after notifying, so the finish notification still carries the cached file.
		outputPath = "";
	}

	@Override
	public final void onEncodeError(int code, String msg) {
		Logger.e("XBCodecHelper", "onError() code = " + code + ", msg:" + msg);
		handleError2(code, msg);
	}

	@Override
	public final void onMute2(int onlyStop) {
		RecordHelper2.logWithPrefix("onMute() called; type: ", onlyStop, "XBCodecHelper");
		// 100 弹出音频异常弹窗，200 提示麦克风被占用
		if (onlyStop == 100) {
			if (muteDialogPending) {
				muteDialogPending = false;
				Context context = service;
				Intent intent;
				if (context == null) {
					intent = null;
				} else {
					intent = new Intent(context, AudioErrorActivityDialog2.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// Started from the service context with FLAG_ACTIVITY_NEW_TASK, which a
				// non-activity context needs.
				context.startActivity(intent);
			}
		} else if (onlyStop == 200) {
			String content = UIUtils.getString(R.string.app_name)
					+ ": " + UIUtils.getString(R.string.inner_record_mic_block_tips);
			ScrUtils.showTips(service, content);
		}
	}

	/**
	 * 通知状态变更
	 */
	public final synchronized void notifyStatus() {
		Logger.d("XBCodecHelper", "handleCallback() called; mResStatus = " + recorderStatus.toString());

		// extra 合成通知
		// 给状态延伸值添加缓存音频文件的大小
		if (outputFile == null) {
			try {
				outputFile = new File(outputPath);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		try {
			long cacheAudeioFileSize;
			// MP3 reports the output file's size, or 0 if it does not exist yet. Other formats
			// report the size of the PCM cache directory.
			if (recordConfig != null && recordConfig.format == AudioRecordConfig.RecordFormat.MP3) {
				// mp3格式直接取输出文件大小
				if (outputFile != null && outputFile.exists()) {
					cacheAudeioFileSize = outputFile.length();
				} else {
					cacheAudeioFileSize = 0L;
				}
			} else {
				XBApplication ctx = XBApplication.instance;
				cacheAudeioFileSize = AudioFileUtil.getPcmDirSize(ctx);
			}
			statusExtras.put("key_cache_audio_file_size", cacheAudeioFileSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 告知
		ScrRecorderStatusManager.getInstance().notifyRecording(recorderStatus, outputFile, statusExtras);
	}

	public final void handleCommand2(int flags, int startId, Intent intent) {
		synchronized (this) {
			Logger.d("XBCodecHelper", "handleCommand() called; mIsInit = " + initialized);
			if (!initialized) {
				return;
			}
			// A missing extra gives -1, which matches no case and is ignored.
			int newStatus = intent.getIntExtra("recorder_status", -1);
			Logger.d("XBCodecHelper", "handleCommand() called;状态码 newStatus = " + newStatus);
			// A command equal to the current status, such as a second 102 while paused, is dropped
			// before the switch.
			if (newStatus != status) {
				switch (newStatus) {
					case 99: {
						// The projection is created at most once; later 99 commands are ignored
						// while one exists.
						if (mediaProjection == null) {
							// mediaprojection
							if (!initMediaProjection(intent)) {
								handleError2(101, "MediaProjection create error");
							}
						}
					} break;
					case 100: {
						// 开始
						tryStart2();
					} break;
					case 101: {
						// 停止
						if (status != 101 && status != 104) {
							status = 101;
							AudioRecordManager.instance.stop2();
						}
					} break;
					case 102: {
						// 暂停
						pause2();
					} break;
					case 103: {
						// 继续
						resume2();
					} break;
					case 104: {
						// 取消
						cancel2();
					} break;
				}
			} else {
				Logger.d("XBCodecHelper", "handleCommand() 重复命令，不处理; newStatus = " + newStatus);
			}
		}
	}

	/**
	 * cancel
	 */
	private synchronized void cancel2() {
		// Cancel is allowed while recording, paused or resumed; status 104 then permits a new
		// start.
		if (status == 102 || status == 103 || status == 100) {
			Logger.d("XBCodecHelper", "cancel() called; 调用继续");
			status = 104;
			AudioRecordManager.instance.cancel2();
		}
	}

	/**
	 * resume
	 */
	public final synchronized void resume2() {
		if (status == 102) {
			Logger.d("XBCodecHelper", "resume() called; 调用继续");
			// Status becomes 103 even when the manager is not in PAUSE and so is not resumed.
			status = 103;
			AudioRecordManager manager = AudioRecordManager.instance;
			Logger.d("AudioRecordManager",
					"resume() called; state = " + AudioRecordManager.state.name());
			if (AudioRecordManager.state == RecordHelper.RecordState.PAUSE) {
				manager.resumeRecord();
			}
		}
	}

	/**
	 * pause
	 */
	private synchronized void pause2() {
		// Pause is allowed from 100 or 103, so pause and resume can alternate any number of times.
		if (status == 100 || status == 103) {
			Logger.d("XBCodecHelper", "pause() called; 调用暂停");
			status = 102;
			AudioRecordManager.pause2();
		}
	}

	/**
	 * 尝试开始录音
	 *
	 * 动态配置录音参数
	 *
	 */
	public final synchronized void tryStart2() {
		if (status == 101 || status == 104) {
			// Set before the projection check. If that check fails, handleError2 resets status to
			// 101.
			status = 100;
			CardModel model = prepareRecordConfig();
			cardModel = model;
			AudioRecordConfig rc = model.getRecordConfig();
			recordConfig = rc;
			// Only a mic-only config (audioSource 1) may start without a MediaProjection. Otherwise
			// error 140 sets status back to 101.
			if (mediaProjection == null && rc.audioSource != 1) {
				handleError2(140, "mMediaProjection is null");
				return;
			}
			AudioRecordManager.instance.start2(rc, this);

			// 统计采样率和声道
			int sampleRate = rc.sampleRate;
			int rcCount = rc.getChannelCount();
			// SharePrefHelper.putInt takes the value first and the key second.
			SharePrefHelper.getInstance().putInt(sampleRate, "key_audio_last_sample_rate");
			SharePrefHelper.getInstance().putInt(rcCount, "key_audio_last_channel");

			// 上报开始事件
			HashMap<String, String> configParams = XBEventUtils.putAudioConfig(XBEventUtils.commonParams(), rc);
			AppLogUtils.onEvent("recorder_real_start", configParams);
			XBEventUtils.reportEvent("recorder_real_start", configParams);

			Logger.d("XBCodecHelper", "tryStart() params: " + recordConfig.toString());
		} else {
			Logger.d("XBCodecHelper", "tryStart() called; 当前不为stop，返回");
		}
	}

	/**
	 * 处理异常
	 */
	public final synchronized void handleError2(int code, String msg) {
		Logger.d("XBCodecHelper", "handleError() called; code = " + code + ", msg = " + msg);
		// Resetting to 101 lets a new start follow any error. Notifying happens before outputPath
		// is cleared.
		status = 101;
		recorderStatus = ScrRecorderStatus.ERROR;
		try {
			statusExtras.put("key_err_cde", code);
			statusExtras.put("key_err_msg", msg);
		} catch (JSONException e) {
			Logger.d("XBCodecHelper", "转化异常：" + e.getLocalizedMessage());
		}
		notifyStatus();
		outputPath = "";

		// 错误事件
		AudioRecordConfig config = AudioRecordManager.audioConfig;
		// Reports the manager's last config, which can differ from recordConfig when the start
		// failed before start2.
		HashMap<String, String> configParams = XBEventUtils.putAudioConfig(XBEventUtils.commonParams(), config);
		configParams.put("recorder_err_msg", msg);
		AppLogUtils.onEvent("recorder_error", configParams);
		XBEventUtils.reportEvent("recorder_error", configParams);
	}

	/**
	 * 采集mediaprojection
	 */
	public final boolean initMediaProjection(Intent intent) {
		try {
			// Reads "resultCode" (default -1) and "resultData" from the command intent. Any
			// exception, including a null service, returns false.
			resultCode = intent.getIntExtra("resultCode", -1);
			projectionData = intent.getParcelableExtra("resultData");
			mediaProjection = ((MediaProjectionManager)service.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, projectionData);
			return true;
		} catch (Exception e) {
			Logger.e("XBCodecHelper", e.getLocalizedMessage(), e);
			return false;
		}

	}

	/**
	 * Holder class that gives thread-safe, lazy creation of the single instance.
	 */
	public static final class Singleton {
		public static final XBCodecHelper INSTANCE = new XBCodecHelper();
	}
}
