package helper

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File

/**
 * Takes a task's photo with the camera or picks one from the gallery, and stores it in
 * [saveDirectory] as `<prefix>_<task>_<nnn>.jpg`, numbered after the task's last photo.
 * Built in the activity's onCreate, as result launchers must be registered before it starts.
 */
class PhotoPickerManager(
    private val activity: AppCompatActivity,
    private val saveDirectory: String,
    private val onSaved: (File, Int) -> Unit,
    private val prefix: String = "Task",
) {
    private var pending: Pair<File, Int>? = null

    private val camera: ActivityResultLauncher<Uri> =
        activity.registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
            val (file, slot) = pending ?: return@registerForActivityResult
            pending = null
            if (taken && file.length() > 0) onSaved(file, slot) else file.delete()
        }

    private val gallery: ActivityResultLauncher<String> =
        activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            val (file, slot) = pending ?: return@registerForActivityResult
            pending = null
            if (uri == null) return@registerForActivityResult
            activity.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            if (file.length() > 0) onSaved(file, slot) else file.delete()
        }

    /** The next free file for [taskCode]: one after the highest number already stored. */
    fun nextFile(taskCode: String): Pair<File, Int> {
        val dir = File(saveDirectory).apply { mkdirs() }
        val pattern = Regex("^${Regex.escape(prefix)}_${Regex.escape(taskCode)}_(\\d+)\\.jpg$", RegexOption.IGNORE_CASE)
        val last = dir.listFiles().orEmpty().mapNotNull { pattern.find(it.name)?.groupValues?.get(1)?.toIntOrNull() }.maxOrNull() ?: 0
        val slot = last + 1
        return File(dir, "${prefix}_${taskCode}_${"%03d".format(slot)}.jpg") to slot
    }

    /** [source] is "camera" or "gallery". */
    fun pickPhoto(taskCode: String, source: String) {
        val next = nextFile(taskCode)
        pending = next
        if (source == "camera") {
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", next.first)
            camera.launch(uri)
        } else {
            gallery.launch("image/*")
        }
    }
}
