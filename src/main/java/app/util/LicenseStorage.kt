/*
 * Finds the "license" folder at the root of external storage. mkdirs also creates any missing
 * parent folders, and a folder that already exists is returned as it is.
 */
package app.util

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Folder on external storage where the license file is written once WRITE_EXTERNAL_STORAGE is
 * granted. It is created when absent; null means it could not be created.
 */
object LicenseStorage {
    fun getLicenseDir(context: Context): File? {
        val folder = File(Environment.getExternalStorageDirectory(), "license")
        if (!folder.exists() && !folder.mkdirs()) {
            return null
        }
        return folder
    }
}
