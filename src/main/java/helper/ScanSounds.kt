/*
 * Plays the scanners' success and failure sounds from one shared SoundPool. init loads both clips
 * once and keeps their sample ids, and ok and fail then play the matching id. Before init runs the
 * pool is null, so play does nothing.
 */
package helper

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.example.isapscanner.utils.AppConstants
import com.albelor.isapdriver.R

// Short feedback sounds for the scanners ("ok"/"fail"), played through a SoundPool.
object ScanSounds {

    private var pool: SoundPool? = null
    /**
     * Sample ids stay 0 until init has loaded the clips.
     */
    private var okId = 0
    private var failId = 0

    // Idempotent: the sounds are loaded only once.
    @Synchronized
    fun init(context: Context) {
        // A second call returns here, so the clips are never loaded twice.
        if (pool != null) return
        val attrs = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        val sp = SoundPool.Builder()
            .setMaxStreams(2)
            .setAudioAttributes(attrs)
            .build()
        sp.setOnLoadCompleteListener { _, sampleId, status ->
            if (status != 0) AppConstants.logD("SCAN_SOUND", "sound $sampleId failed to load: $status")
        }
        // The application context keeps the long-lived pool from holding on to an activity.
        val app = context.applicationContext
        okId = sp.load(app, R.raw.scan_ok, 1)
        failId = sp.load(app, R.raw.scan_fail, 1)
        pool = sp
    }

    fun ok() = play(okId)
    fun fail() = play(failId)

    private fun play(id: Int) {
        try {
            // Full volume on both channels, priority 1, no looping, normal rate; a null pool makes
            // this a no-op.
            val stream = pool?.play(id, 1f, 1f, 1, 0, 1f)
            AppConstants.logD("SCAN_SOUND", "sound $id stream=$stream")
        } catch (e: Exception) {
            // Playback is best effort; errors are ignored.
        }
    }
}
