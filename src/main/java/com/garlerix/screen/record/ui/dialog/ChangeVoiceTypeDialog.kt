/*
 * Declares a deprecated bottom dialog for choosing a voice effect, along with the VoiceChangeBean
 * type that ChangeVoiceConfirmDialog also uses. The companion maps effect codes 0 to 7 to string
 * resources. When it is first loaded, it fills voiceTypes with codes 1 through 7 in order, each
 * paired with its resolved name.
 */
package com.garlerix.screen.record.ui.dialog

import com.dream.era.common.base.BottomDialogBase
import com.dream.era.common.utils.UIUtils
import com.garlerix.screen.record.ui.adapter.ChangeVoiceAdapter
import com.garlerix.sound.record.R

@Deprecated("")
class ChangeVoiceTypeDialog protected constructor() : BottomDialogBase(null),
    ChangeVoiceAdapter.OnItemClickListener {
    override fun getLayoutId(): Int {
        return R.layout.dialog_change_voice_type
    }

    /**
     * A mutable pair of effect code and display name; data-class equality compares both fields, so
     * two beans with the same code but different names are not equal.
     */
    data class VoiceChangeBean(
        var type: Int = 0,
        var name: String = ""
    )

    interface ICallback

    override fun dismiss() {
        super.dismiss()
        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        try {
            throw NullPointerException()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onItemClick(bean: VoiceChangeBean) {
    }

    companion object {
        /**
         * id starts at 0, which is never a valid resource id, so an unknown code such as 8 or -1
         * returns an empty string; code 3, for example, returns the thriller string.
         */
        fun getVoiceName(voiceIndex: Int): String {
            var id = 0
            when (voiceIndex) {
                0 -> {
                    id = R.string.origin_audio2
                }
                1 -> {
                    id = R.string.change_voice_lolita
                }
                2 -> {
                    id = R.string.change_voice_uncle
                }
                3 -> {
                    id = R.string.change_voice_thriller
                }
                4 -> {
                    id = R.string.change_voice_funny
                }
                5 -> {
                    id = R.string.change_voice_ethereal
                }
                6 -> {
                    id = R.string.change_voice_chorus
                }
                7 -> {
                    id = R.string.change_voice_tremolo
                }
            }
            return if (id != 0) UIUtils.getString(id) else ""
        }
        /**
         * Filled once by the companion init below; because it is a shared mutable ArrayList, a
         * change made by any caller is seen by all callers.
         */
        val voiceTypes: ArrayList<VoiceChangeBean> = ArrayList<VoiceChangeBean>()

        /**
         * The nested run blocks only give each name its own scope; codes 1 to 7 are added in order
         * and 0 (original audio) is left out, which gives seven entries.
         */
        init {
            run {
                run {
                    val name = getVoiceName(1)
                    voiceTypes.add(VoiceChangeBean(1, name))
                }

                val name = getVoiceName(2)
                voiceTypes.add(VoiceChangeBean(2, name))
            }

            run {
                val name = getVoiceName(3)
                voiceTypes.add(VoiceChangeBean(3, name))
            }

            run {
                val name = getVoiceName(4)
                voiceTypes.add(VoiceChangeBean(4, name))
            }

            run {
                val name = getVoiceName(5)
                voiceTypes.add(VoiceChangeBean(5, name))
            }

            run {
                val name = getVoiceName(6)
                voiceTypes.add(VoiceChangeBean(6, name))
            }

            run {
                val name = getVoiceName(7)
                voiceTypes.add(VoiceChangeBean(7, name))
            }
        }
    }
}
