/*
 * Holds app-wide settings and a set of stateless helpers that activities share: date formatting,
 * device identification, connectivity checks, signature image storage and status bar styling. The
 * settings are mutable fields on this singleton, so every caller sees the same values.
 * loadSavedSettings copies the stored preferences into those fields and has to run before any code
 * reads baseURL or activeDatabase; until then they hold empty strings or the defaults. Sync times
 * are strings in the "yyyy-MM-dd+HH:mm:ss" form. Signature images are kept in a Pictures folder
 * under the app's private files directory and are named by task id.
 */
package com.example.isapscanner.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.albelor.isapdriver.R
import databaseHelper.AppDatabase
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppConstants {

    // Download page for the driver app.
    const val DRIVER_DOWNLOAD_URL = "https://portal.driver-hub.example/android/index.php?q=driver"

    /** Defaults used when no server settings have been saved. */
    var defaultUrl = "https://apps.vendor-site.example/imsg/"
    var defaultDatabase="fleetdata"
    var defaultPhoneNumber="123"

    /** Base URL for API calls; loaded from the saved setting URL. */
    var baseURL: String = ""
    var appTimeoutDefault="30"
    /**
     * Uses the same '+' separator as getCurrentDate, so it can stand in for a sync time that has
     * never been set.
     */
    val DEFAULT_LAST_SYNC = "1999-01-01+00:00:00"
    var DeviceType = "Android"

    /** Mutable app and server settings; the saved ones are filled in by loadSavedSettings. */
    var appProtocol: String = "http://"
    var upload_max_filesize=30.0
    var appName = "iSAP Driver"
    var settingUrl: String = ""
    var settingDatabase: String = ""
    var settingPhoneNumber: String = ""
    var deviceId: String = ""
    var isDefaultServer: String = ""

    /** Never empty: falls back to the default database when no database is set. */
    fun activeDatabase(): String = settingDatabase.trim().ifBlank { defaultDatabase }

    /**
     * Overwrites the four in-memory settings with the values returned by
     * AppPreference.getStringPreference, so anything set on these fields earlier is lost.
     */
    fun loadSavedSettings(context: Context) {

        settingUrl = AppPreference.getStringPreference(context, AppPreference.settingUrl)
        // Must follow the settingUrl read, since baseURL copies it.
        baseURL=settingUrl
        settingDatabase = AppPreference.getStringPreference(context, AppPreference.settingDatabase)
        settingPhoneNumber = AppPreference.getStringPreference(context, AppPreference.settingPhoneNumber)
        deviceId = AppPreference.getStringPreference(context, AppPreference.deviceId)
    }

    fun logE(tag:String,message:String){
        Log.e(tag,""+message)
    }
    fun logD(tag:String,message:String){
        Log.d(tag,""+message)
    }
    fun toastMessage(activity: Activity, message: String?) {
        // A null or empty message shows no toast.
        if(message!=null&&message!="") {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }
    fun hideKeyboard(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into "dd/MM/yyyy". Null or blank input, or a value
     * that starts with the all-zero year "0000", gives "". Text that fails to parse is returned
     * trimmed and otherwise unchanged, so callers always get something they can display.
     */
    fun formatDueDate(due: String?): String {
        val raw = due?.trim().orEmpty()
        if (raw.isEmpty() || raw.startsWith("0000")) return ""
        return try {
            val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(raw) ?: return raw
            SimpleDateFormat("dd/MM/yyyy", Locale.US).format(parsed)
        } catch (e: Exception) {
            raw
        }
    }

    /**
     * Joins the formatted due date and the trimmed time slot, skipping empty parts.
     */
    fun dueAndTimeSlot(due: String?, timeslot: String?): String {
        // For example, a null due date with timeslot " 9-12 " gives "9-12". When both parts are
        // present, the date comes first, then two spaces, then the slot. When both are empty, the
        // result is "".
        return listOf(formatDueDate(due), timeslot?.trim().orEmpty())
            .filter { it.isNotEmpty() }
            .joinToString("  ")
    }

    /**
     * Only a reason that starts with "Status" (in any case) is treated as a setting key. Its
     * trimmed text is looked up through settingDao().getValue, and the stored value is shown in
     * its place, or the key itself when no value is found. Any other reason comes back trimmed.
     * The function suspends on the DAO call, so it must be called from a coroutine.
     */
    suspend fun reasonDisplayText(db: AppDatabase, reason: String?): String {
        val raw = reason?.trim().orEmpty()
        return if (raw.isNotEmpty() && raw.startsWith("Status", ignoreCase = true)) {
            db.settingDao().getValue(raw) ?: raw
        } else {
            raw
        }
    }

    fun getCurrentDate(): String {
        // A new formatter is built on each call. Locale.US keeps the digits and separators the
        // same whatever the device locale is.
        val sdf = SimpleDateFormat("yyyy-MM-dd+HH:mm:ss", Locale.US)
        val currentDate = Date()
        return sdf.format(currentDate)
    }

    fun serverSyncTime(serverTime: String?): String {
        // Spaces become '+' so server times match the "yyyy-MM-dd+HH:mm:ss" form of getCurrentDate
        // and DEFAULT_LAST_SYNC. A blank server time falls back to the device clock.
        return if (serverTime.isNullOrBlank()) getCurrentDate() else serverTime.replace(" ", "+")
    }



    /**
     * Picks a name in this order: the user-set device name from global settings; else the model
     * alone, when it already starts with the manufacturer string (case-sensitive); else the
     * capitalized manufacturer plus the model. For example, manufacturer "maker" with model "maker
     * Z5" gives "Maker Z5", and with model "Z5" it gives "Maker Z5".
     */
    fun getDeviceName(activity: Activity): String {
        val manufacturer = Build.MANUFACTURER.takeUnless { it.isNullOrEmpty() } ?: "Unknown Manufacturer"
        val model = Build.MODEL.takeUnless { it.isNullOrEmpty() } ?: "Unknown Model"

        val deviceName = Settings.Global.getString(activity.contentResolver, Settings.Global.DEVICE_NAME)

        val finalDeviceName = when {
            !deviceName.isNullOrEmpty() -> deviceName
            model.startsWith(manufacturer) -> capitalize(model)
            else -> "${capitalize(manufacturer)} $model"
        }
        Log.e("Device Name: ", finalDeviceName)
        return finalDeviceName
    }

    fun getDeviceID(activity: Activity): String {
        return Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * Upper-cases only the first character. Null or empty input gives "Unknown" rather than an
     * empty string.
     */
    fun capitalize(str: String?): String {
        if (str.isNullOrEmpty()) return "Unknown"
        return if (str[0].isUpperCase()) str else str[0].uppercaseChar() + str.substring(1)
    }

    fun getAppVersion(activity: Activity):String{
        // The PackageInfoFlags overload exists from API 33. Older versions use the int-flags call.
        // The string template turns a null versionName into the text "null".
        val version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.packageManager.getPackageInfo(activity.packageName, PackageManager.PackageInfoFlags.of(0)).versionName
        } else {
            @Suppress("DEPRECATION")
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        }
        return "$version"

    }

    /**
     * Returns true if the device has an active internet connection (Wi-Fi, mobile data, or Ethernet).
     */
    fun isInternetAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Android 6+ (API 23+)
        val network = connectivityManager.activeNetwork ?: return false
        // Each lookup returns false when there is no active network or it has no capabilities.
        // Only the transport type is checked after that.
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false

        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * This "_000" name is the current form. The "_0" legacy form is read only by getSignatureFile.
     */
    fun signatureFileName(taskId: String): String = "Task_${taskId}_000.jpg"

    private fun legacySignatureFileName(taskId: String): String = "Task_${taskId}_0.jpg"


    /**
     * Saves at JPEG quality 100 and returns the absolute path. A given task id always maps to the
     * same file, which is the one getSignatureFile finds later.
     */
    fun saveSignatureToFile(context: Context, bitmap: Bitmap, taskId: String): String {
        val directory = File(context.filesDir, "Pictures")
        if (!directory.exists()) {
            directory.mkdirs()
        }

        val file = File(directory, signatureFileName(taskId))
        // An existing signature for the same task is overwritten. The stream is closed even when
        // writing fails.
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
        }

        return file.absolutePath
    }

    /**
     * Checks the current name first, then the legacy name. A legacy file is renamed to the current
     * name right away; if the rename fails, the legacy file is returned as it is. Returns null
     * when neither file exists, and never creates the directory.
     */
    fun getSignatureFile(context: Context, taskId: String): File? {
        val directory = File(context.filesDir, "Pictures")
        val newFile = File(directory, signatureFileName(taskId))
        if (newFile.exists()) return newFile

        val legacyFile = File(directory, legacySignatureFileName(taskId))
        if (legacyFile.exists()) {
            if (legacyFile.renameTo(newFile)) return newFile
            return legacyFile
        }
        return null
    }

    fun setStatusBar(activity: Activity){
        // On API 35 and later, the status bar color is not set on the window. Instead, the decor
        // view gets top padding equal to the status bar inset and a primaryColor background, so
        // that color shows behind the bar. The insets are returned as received, so child views
        // still get them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            activity.window.decorView.setOnApplyWindowInsetsListener { view, windowInsets ->
                val statusInsets = windowInsets.getInsets(WindowInsets.Type.statusBars())

                view.setPadding(0, statusInsets.top, 0, 0)
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.primaryColor))

                windowInsets
            }
        } else {
            activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.primaryColor)
        }

        val windowInsetsController =
            WindowInsetsControllerCompat(activity.window, activity.window.decorView)


        // false asks for light status bar icons, on both API paths.
        windowInsetsController.isAppearanceLightStatusBars = false
    }


}
