/*
 * Writes and reads the canonical 44-byte RIFF header for 16-bit PCM. buildHeader packs the fields
 * little-endian in file order. convertWavToPcm walks the chunk list of an existing file to find
 * and copy only the sample bytes.
 */
package com.dream.era.media.recorder.wav

import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * WAV 文件工具：16 位 PCM 的 WAV 头，WAV 转 PCM
 */
object WavUtils {
    const val HEADER_SIZE = 44

    /**
     * The 44-byte header of a PCM WAV holding dataSize bytes.
     */
    @JvmStatic
    fun buildHeader(dataSize: Long, sampleRate: Int, channels: Int): ByteArray {
        val bitsPerSample = 16
        val blockAlign = channels * bitsPerSample / 8
        // The RIFF size counts everything after its own 8 bytes, 36 + dataSize; for 44100 Hz
        // stereo, blockAlign is 4 and the byte rate 176400.
        return ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt((36 + dataSize).toInt()).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort())
            .putInt(sampleRate).putInt(sampleRate * blockAlign).putShort(blockAlign.toShort())
            .putShort(bitsPerSample.toShort())
            .put("data".toByteArray()).putInt(dataSize.toInt())
            .array()
    }

    /**
     * Copies the sample data of a WAV file (the "data" chunk) into a raw PCM file.
     */
    @JvmStatic
    fun convertWavToPcm(wavPath: String, pcmPath: String) {
        RandomAccessFile(wavPath, "r").use { wav ->
            var offset = 12L
            // Used as the copy length only when the walk finds no data chunk.
            var dataSize = wav.length() - HEADER_SIZE
            val chunk = ByteArray(8)
            // walk the chunks after "RIFF....WAVE" until "data"
            while (offset + 8 <= wav.length()) {
                wav.seek(offset)
                wav.readFully(chunk)
                // Chunk sizes are unsigned 32-bit, hence the mask.
                val size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).int.toLong() and 0xffffffffL
                if (String(chunk, 0, 4) == "data") {
                    offset += 8
                    // Limits the copy to the bytes actually present when the header claims more.
                    dataSize = minOf(size, wav.length() - offset)
                    break
                }
                // Odd-sized chunks carry one pad byte: a 25-byte chunk moves the offset by 8 + 25
                // + 1 = 34.
                offset += 8 + size + (size and 1)
            }
            wav.seek(offset)
            FileOutputStream(pcmPath).use { out ->
                val buffer = ByteArray(8192)
                var left = dataSize
                while (left > 0) {
                    val n = wav.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                    if (n <= 0) break
                    out.write(buffer, 0, n)
                    left -= n
                }
            }
        }
    }
}
