/*
 * Plays looping music from the app's assets through a single MediaPlayer and follows the
 * activity's pause and resume. SoundManager builds one Player from `activity` when it is
 * constructed and forwards onPause and onResume to it. Player creates its MediaPlayer on the first
 * load and keeps the current asset's descriptor open until the next load replaces it. Playback
 * calls go through callCheckLog, which logs and swallows any exception, so calls made before a
 * successful load only log.
 */
package com.garbevel.nsengine

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.util.Log
import java.io.IOException

class SoundManager : ActivitySlave() {
    var gPlayer: Player

    init {
        // Player takes its asset manager from this context once, in its own constructor.
        gPlayer = Player(activity)
    }

    fun getPlayer(): Player? {
        return gPlayer
    }

    override fun onResume() {
        gPlayer.resume()
    }

    override fun onPause() {
        gPlayer.pause()
    }

    class Player(context: Context) {

        companion object {
            private const val TAG = "SoundManager"
        }

        private var _assetManager: AssetManager
        private var _player: MediaPlayer? = null
        private var _descriptor: AssetFileDescriptor? = null
        private var _volume = 1.0f

        init {
            _assetManager = context.assets
        }

        private fun initializeMediaPlayer() {
            _player = MediaPlayer()
            _player!!.setAudioAttributes(
                AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
        }

        @Throws(IOException::class)
        fun load(path: String?): Boolean {
            val descriptor: AssetFileDescriptor
            try {
                // openFd only works for assets stored uncompressed; if it fails, false is returned
                // and the player is left untouched.
                descriptor = _assetManager.openFd(path!!)
            } catch (e: IOException) {
                Log.e(TAG, "$e -> failed to open asset $path. Check path and compression settings (it should not be zip-compressed in apk)")
                return false
            }

            try {
                if (_player == null) {
                    initializeMediaPlayer()
                }
                // The player and then the previously loaded asset are released before switching the data source
                _player!!.reset()
                // The old descriptor is closed only after reset, once the player has stopped
                // reading from it.
                if (_descriptor != null) {
                    _descriptor!!.close()
                    _descriptor = null
                }
                _player!!.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
                _player!!.prepare()
                // The new descriptor is kept only after prepare succeeds. If any step fails, it is
                // closed instead, but the player has already been reset, so the previous track is
                // gone as well.
                _descriptor = descriptor
            } catch (e: Throwable) {
                Log.e(TAG, "$e -> during call to Player.load")
                descriptor.close()
                return false
            }
            return true
        }

        fun play() {
            callCheckLog("Player.play") {
                _player!!.start()
                // Looping is turned on by every play call.
                _player!!.setLooping(true)
            }
        }

        fun pause() {
            callCheckLog("Player.pause") { _player!!.pause() }
        }

        fun resume() {
            callCheckLog("Player.resume") { _player!!.start() }
        }

        fun stop() {
            callCheckLog("Player.stop") {
                _player!!.stop()
                // After stop and reset, play and resume fail and only log until load succeeds
                // again.
                _player!!.reset()
            }
        }

        @Throws(Throwable::class)
        fun setVolume(volume: Float) {
            // For example, 1.5 becomes 1.0 and -0.2 becomes 0.0. The level is stored even when
            // there is no player yet.
            _volume = volume.coerceIn(0.0f, 1.0f)
            if(_player != null) {
                _player!!.setVolume(_volume, _volume)
            }
        }

        fun mute() {
            if(_player != null) {
                // The stored level is left unchanged, so unMute can restore it.
                _player!!.setVolume(0.0f, 0.0f)
            }
        }

        fun unMute() {
            if(_player != null) {
                _player!!.setVolume(_volume, _volume)
            }
        }

        /**
         * Catches any Throwable and returns null; the callers here ignore the result.
         */
        private fun <T> callCheckLog(methodName: String, block: () -> T): T? {
            try {
                return block()
            } catch (e: Throwable) {
                Log.e(TAG, "$e -> during call to $methodName")
                return null
            }
        }
    }
}
