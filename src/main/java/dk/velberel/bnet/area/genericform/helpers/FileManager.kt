package dk.velberel.bnet.area.genericform.helpers

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Writes bitmaps (signatures) to the app cache, so that the form can upload them as files.
 */
class FileManager {
    companion object {
        /**
         * Saves the bitmap as a PNG in the cache directory and returns its file:// Uri (the form
         * reads it back with new File(uri.getPath())). A null bitmap leaves an empty file.
         */
        fun writeBitmapToDisc(bitmap: Bitmap?, context: Context): Uri {
            val file = File(context.cacheDir, "signature_" + UUID.randomUUID().toString() + ".png")
            FileOutputStream(file).use { out ->
                bitmap?.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            return Uri.fromFile(file)
        }
    }
}
