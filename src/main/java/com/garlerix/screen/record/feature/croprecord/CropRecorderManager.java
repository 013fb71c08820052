/*
 * Converts crop border parameters to and from a JSON object nested under "crop_border_params", and
 * saves a preference flag for the crop-record dialog. toJson writes the seven fields that
 * parseParams reads back, so a round trip keeps them all.
 */
package com.garlerix.screen.record.feature.croprecord;

import com.dream.era.common.SharePrefHelper;
import com.dream.era.common.utils.Logger;
import com.garlerix.screen.codec.api.CropBorderParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CropRecorderManager {

    public static final class Singleton {
        public static final CropRecorderManager instance = new CropRecorderManager();
    }

    public static CropRecorderManager getInstance() {
        return CropRecorderManager.Singleton.instance;
    }

    public CropRecorderManager() {
        SharePrefHelper.getInstance().getBoolean("enable_crop_record_dialog", Boolean.TRUE);
    }

    /**
     * Saves whether the crop-record guide dialog is shown, under the key the constructor reads.
     */
    public void enableDialog(boolean enable) {
        SharePrefHelper.getInstance().putBoolean("enable_crop_record_dialog", enable);
    }

    /**
     * Returns null for a null bundle, a missing nested object, or any exception, which is logged.
     * Missing fields default to 0, and is_portrait defaults to true.
     */
    public static CropBorderParams parseParams(JSONObject bundle) {
        if (bundle == null) {
            return null;
        }
        try {
            JSONObject borderParams = bundle.optJSONObject("crop_border_params");
            if (borderParams != null) {
                CropBorderParams.Builder builder = new CropBorderParams.Builder();
                builder.top = borderParams.optInt("top", 0);
                builder.right = borderParams.optInt("right", 0);
                builder.bottom = borderParams.optInt("bottom", 0);
                builder.left = borderParams.optInt("left", 0);
                builder.isPortrait = borderParams.optBoolean("is_portrait", true);
                builder.canvasWidth = borderParams.optInt("canvas_width", 0);
                builder.canvasHeight = borderParams.optInt("canvas_height", 0);
                return builder.build();
            }

        } catch (Throwable e) {
            Logger.d("CropRecorderManager", e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * Returns null for null input. If a put throws, the root is still returned, but it lacks the
     * nested object because that object is added last.
     */
    public static JSONObject toJson(CropBorderParams borderParams) {
        if (borderParams == null) {
            return null;
        }
        JSONObject rootJson = new JSONObject();
        JSONObject borderParamsJson = new JSONObject();
        try {
            borderParamsJson.put("top", borderParams.top);
            borderParamsJson.put("right", borderParams.right);
            borderParamsJson.put("bottom", borderParams.bottom);
            borderParamsJson.put("left", borderParams.left);
            borderParamsJson.put("is_portrait", borderParams.isPortrait);
            borderParamsJson.put("canvas_width", borderParams.canvasWidth);
            borderParamsJson.put("canvas_height", borderParams.canvasHeight);
            rootJson.put("crop_border_params", borderParamsJson);

        } catch (JSONException e) {
            Logger.d("CropRecorderManager", e.getLocalizedMessage());
        }

        return rootJson;
    }
}
