/*
 * Maps one fixed action number to a player command when a view is clicked: toggling or cycling the
 * loop mode, or stepping to the previous or next track. Loop changes read the current mode from
 * PlayerManager's params and write the next one through PlayerManager.setLoopModel, so every
 * instance works on that one shared state. Track steps go through the static playerApi and happen
 * only when it is set.
 */
package com.garlerix.screen.record.ui;

import android.view.View;

import com.dream.era.common.utils.Logger;
import com.garlerix.screen.record.player.IAudioPlayerApi;
import com.garlerix.screen.record.player.LoopModel;
import com.garlerix.screen.record.player.PlayerManager;
import com.garlerix.screen.record.player.PlayerParams;

/**
 * 播放器控制点击监听器
 *
 **/
public final class PlayerControlClickListener implements View.OnClickListener {

    /**
     * Chooses the branch onClick runs; it is fixed at construction, so each instance serves a
     * single control.
     */
    public final int action;

    public PlayerControlClickListener(int action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: {
                String tag = AudioEQActivity.TAG;
                break;
            }
            case 1: {
                String tag = AudioEQActivity2.TAG;
                break;
            }
            case 2: {
                int[] tag = CustomParamsActivity.MSG_START_TRANSFORM;
                break;
            }
            case 3: {
                //单曲循环/不循环
                PlayerParams params = PlayerManager.getParams();
                // A missing params object or loop model leaves the mode unchanged.
                LoopModel loopModel = params != null ? params.loopModel : null;
                if (loopModel != null) {
                    // Two-way toggle between NONE and SINGLE_LOOP; LIST_LOOP or any other value
                    // reaches default and stays as it is, so this button never leaves list
                    // looping.
                    switch (loopModel) {
                        case NONE:// 不循环
                            PlayerManager.setLoopModel(LoopModel.SINGLE_LOOP);
                            break;
                        case SINGLE_LOOP:// 单曲循环
                            PlayerManager.setLoopModel(LoopModel.NONE);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 4: {
                //单曲循环/不循环
                PlayerParams params = PlayerManager.getParams();
                // Same null handling and two-way toggle as action 3.
                LoopModel loopModel = params != null ? params.loopModel : null;
                if (loopModel != null) {
                    switch (loopModel) {
                        case NONE:// 不循环
                            PlayerManager.setLoopModel(LoopModel.SINGLE_LOOP);
                            break;
                        case SINGLE_LOOP:// 单曲循环
                            PlayerManager.setLoopModel(LoopModel.NONE);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 5: {// 上一曲
                Logger.d("PlayerManager", "previous() called;");
                // playerApi is read from the static field on each click; with no player set the
                // click does nothing.
                IAudioPlayerApi audioPlayer = PlayerManager.playerApi;
                if (audioPlayer != null) {
                    audioPlayer.previous();
                }
                break;
            }
            case 6: {// 下一曲
                Logger.d("PlayerManager", "next() called;");
                IAudioPlayerApi audioPlayer = PlayerManager.playerApi;
                if (audioPlayer != null) {
                    audioPlayer.next();
                }
                break;
            }
            case 7: {
                //顺序/单曲/列表循环
                PlayerParams params = PlayerManager.getParams();
                LoopModel loopModel = params != null ? params.loopModel : null;
                if (loopModel != null) {
                    // Cycles three modes in order, NONE to SINGLE_LOOP to LIST_LOOP and back to
                    // NONE, so three clicks starting from NONE end at NONE again.
                    switch (loopModel) {
                        case NONE:// 顺序播放
                            PlayerManager.setLoopModel(LoopModel.SINGLE_LOOP);
                            break;
                        case SINGLE_LOOP:// 单曲循环
                            PlayerManager.setLoopModel(LoopModel.LIST_LOOP);
                            break;
                        case LIST_LOOP:// 列表循环
                            PlayerManager.setLoopModel(LoopModel.NONE);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            // Any action outside 0 to 7 is ignored.
            default: {
            }
        }
    }

}
