/*
 * Runs on the main thread when a recording starts. It shows a tip with the app name, the chosen
 * card model's name and, when set, the silence auto-stop time. It also logs and reports an
 * "audio_record_model" event with that model name.
 */
package com.garlerix.screen.record.recorder.helper;

import com.dream.era.common.utils.UIUtils;
import com.garlerix.screen.record.recorder.manager.ScrSettingDataHelper;
import com.garlerix.screen.record.utils.AppLogUtils;
import com.garlerix.screen.record.utils.ScrUtils;
import com.garlerix.screen.record.utils.XBEventUtils;
import com.garlerix.sound.record.R;

import java.util.HashMap;

class XBCodecHelper$1 implements Runnable {

	@Override
	public final void run() {
		// 提示静音自动停止文案
		String tips = UIUtils.getString(R.string.app_name) + ": " + helper.cardModel.getName();
		ScrSettingDataHelper v = ScrSettingDataHelper.getInstance();
		int st = v.muteStopDuration;
		// A zero or negative duration adds no second line. For example, 30 adds "\n无声30秒将自动停止".
		if (st > 0) {
			tips += "\n无声" + st + "秒将自动停止";
		}
		ScrUtils.showTips(helper.service, tips);

		// Reads the same helper.cardModel as the tip, so the model must still be non-null when
		// this runs after being posted.
		String recordModel = helper.cardModel.getName();
		HashMap<String, String> modelParams = new HashMap<>();
		modelParams.put("record_model", recordModel);
		AppLogUtils.onEvent("audio_record_model", modelParams);
		XBEventUtils.reportEvent("audio_record_model", modelParams);
	}

	public XBCodecHelper$1(XBCodecHelper helper) {
		super();
		this.helper = helper;
	}
	public final XBCodecHelper helper;
}
