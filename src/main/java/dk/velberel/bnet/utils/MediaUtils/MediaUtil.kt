package dk.velberel.bnet.utils.MediaUtils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.feed.model.MediaItem
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Helpers for media picked by the user.
 */
class MediaUtil {

    /**
     * The picture and video attachments as gallery items loaded from the attachment address;
     * other files are left out. Null for null.
     */
    fun convertAttachmentsToMediaItems(attachments: Array<FeedAttachment>?): Array<MediaItem>? {
        if (attachments == null) return null
        return attachments.mapNotNull { attachment ->
            val type = mediaTypeOf(attachment) ?: return@mapNotNull null
            MediaItem().apply {
                setType(type)
                setTitle(attachment.Title)
                setFileName(attachment.FileName)
                setImageUrl(ATTACHMENT_URL + attachment.Id)
            }
        }.toTypedArray()
    }

    companion object {
        /** Address of an attachment's file: append its Id. */
        const val ATTACHMENT_URL = "https://api.daycare.example/attachment/"

        /** Image or Video by the attachment's content type; null for any other file. */
        @JvmStatic
        fun mediaTypeOf(attachment: FeedAttachment): MediaItem.MediaType? {
            val contentType = attachment.ContentType ?: return null
            return when {
                contentType.startsWith("image/") -> MediaItem.MediaType.Image
                contentType.startsWith("video/") -> MediaItem.MediaType.Video
                else -> null
            }
        }

        /**
         * Returns an absolute file path for a picked image. A file:// uri gives its own path; a
         * content:// uri is copied into the cache first, because callers read the result with
         * new File(path).
         */
        @JvmStatic
        fun getPathFromImagePIcker(ctx: Context?, uri: Uri?): String {
            if (uri == null) return ""
            if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
                return uri.path ?: ""
            }
            val context = ctx ?: return ""
            val extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "jpg"
            val target = File(context.cacheDir, "picked_" + UUID.randomUUID().toString() + "." + extension)
            context.contentResolver.openInputStream(uri)?.use { input ->
                FileOutputStream(target).use { output -> input.copyTo(output) }
            } ?: return ""
            return target.absolutePath
        }
    }
}
