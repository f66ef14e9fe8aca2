/*
 * Loads short sound effects from a cached audio directory into a single-stream SoundPool and plays
 * them by Effect. preloadAssets lists the directory and hands each file to preloadSound, which
 * matches the file's base name to an Effect and stores the id the pool returns; playAudioEffect
 * looks that id up and plays it at a fixed volume. soundPool and soundIds are shared state guarded
 * by synchronized(this). clearAudioAssetsFromMemoryCache drops every id and replaces the pool, so
 * effects must be preloaded again before they play. Loading and playing return early when sfx is
 * disabled in the shared configuration, but clearing does not.
 */
package com.sellerex.id.audio

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.util.Log

import com.sellerex.id.SupercellId

import java.io.File

internal class AudioPlayer {

    companion object {
        /**
         * Used for both the left and right channel on every play.
         */
        private const val volume = 0.25f
        /**
         * With one stream, at most one effect sounds at a time.
         */
        private const val maxStreams = 1
    }

    enum class Effect(val fileName: String) {
        BUTTON_01("generic_button_01"),
        CANCEL_BUTTON_01("cancel_btn_01"),
        TAB_SWITCH("switching_tabs_jump_02"),
        NEW_GAME("new_game_02");

        companion object {
            /**
             * Declaration order sets the index, so effectFromInt(2) gives TAB_SWITCH, while 4 or
             * -1 logs an error and gives BUTTON_01.
             */
            private val effects = values()

            /**
             * Maps 0-based numeric values to the Effect enum, falling back to the first effect when out of bounds
             */
            fun effectFromInt(value: Int): AudioPlayer.Effect {
                if (value >= 0 && value < effects.size)
                    return effects[value]
                Log.e("AudioPlayer", "Audio effect index $value out of bounds")
                return effects[0]
            }
        }
    }

    private fun createSoundPool(): SoundPool {
        // API 21 and later build the pool with game sonification attributes; older devices use the
        // legacy constructor on the music stream.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build()
            SoundPool.Builder()
                    .setMaxStreams(maxStreams)
                    .setAudioAttributes(audioAttributes)
                    .build()
        } else {
            SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0)
        }
    }

    /**
     * A var because clearing swaps in a fresh pool; read and replaced only under the lock.
     */
    private var soundPool: SoundPool = createSoundPool()
    /**
     * An effect with no entry was never loaded or failed to load, and play then does nothing.
     */
    private val soundIds = mutableMapOf<Effect, Int>()

    fun preloadAssets(context: Context) {
        Log.d("SCID", "LOAD audio assets")
        if (!SupercellId.sharedServices.configuration.sfxEnabled) return

        val dir = SupercellId.sharedServices.localAssets.audioAssetCache.getDir(context)
        // A missing or non-directory cache means nothing is loaded.
        if (dir == null || !dir.isDirectory) return

        var directoryContent = dir.list() ?: return
        for (fileName in directoryContent) {
            val soundFile = File(dir, fileName)
            preloadSound(soundFile)
        }
    }


    fun clearAudioAssetsFromMemoryCache() {
        Log.d("SCID", "CLEAR audio assets")
        // Ids belong to the released pool, so the map is emptied together with the swap under the
        // same lock.
        synchronized(this) {
            soundIds.clear()
            soundPool.release()
            soundPool = createSoundPool()
        }
    }

    fun playAudioEffect(effect: Effect) {
        if (!SupercellId.sharedServices.configuration.sfxEnabled) return
        synchronized(this) {
            val id = soundIds[effect] ?: return
            // play(soundID, leftVolume, rightVolume, priority, loop, playbackRate)
            soundPool.play(id, volume, volume, 1, 0, 1f)
        }
    }

    fun preloadSound(file: File) {
        if (!SupercellId.sharedServices.configuration.sfxEnabled) return
        // Matches on the name without extension, so "cancel_btn_01.ogg" becomes CANCEL_BUTTON_01;
        // unmatched files are skipped.
        val effect = Effect.values().find { file.nameWithoutExtension == it.fileName } ?: return
        synchronized(this) {
            // If two files share a base name, the first one loaded wins.
            if (soundIds[effect] != null) return
            val id = soundPool.load(file.absolutePath, 1)
            // SoundPool.load returns 0 on failure; leaving no entry lets a later preload try
            // again.
            if (id == 0) return
            soundIds[effect] = id
        }
    }
}
