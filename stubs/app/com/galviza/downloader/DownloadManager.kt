// Stand-in for the downloader module's download service, which is not in this app: it records each resource
// handed to it as downloading (fetching nothing) and says whether a resource is downloading.
package com.galviza.downloader

object DownloadManager {
    /** The resources handed over, by resource id: the subject each belongs to. */
    val downloads = LinkedHashMap<String, String?>()

    fun download(subjectId: String?, resourceId: String) {
        downloads[resourceId] = subjectId
    }

    fun isDownloading(resourceId: String?): Boolean = resourceId != null && resourceId in downloads
}
