/*
 * Stand-in for the phone's download service behind android.app.DownloadManager, switched on for every
 * Robolectric run by src/test/resources/robolectric.properties. Robolectric's own shadow only records
 * requests; this one also carries each one out: it fetches the request's URL (with its headers) into
 * its destination file on a thread of its own, keeps the status and byte counts that query() reports,
 * and then broadcasts ACTION_DOWNLOAD_COMPLETE to the app, as the service does.
 */
package com.prinetro.stub.host

import android.app.DownloadManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager

@Implements(DownloadManager::class)
class DownloadServiceStandIn : ShadowDownloadManager() {
    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        val id = super.enqueue(request)
        val job = Shadow.extract<ShadowRequest>(request)
        job.status = DownloadManager.STATUS_PENDING
        Thread({ fetch(job) }, "download-$id").start()
        return id
    }

    private fun fetch(job: ShadowRequest) {
        job.status = try {
            val connection = URL(job.uri.toString()).openConnection() as HttpURLConnection
            job.requestHeaders.forEach { connection.setRequestProperty(it.first, it.second) }
            if (connection.responseCode !in 200..299) error("HTTP ${connection.responseCode}")
            job.totalSize = connection.contentLengthLong
            job.status = DownloadManager.STATUS_RUNNING
            val target = File(job.destination.path!!).apply { parentFile?.mkdirs() }
            connection.inputStream.use { input ->
                target.outputStream().use { out ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        out.write(buffer, 0, n)
                        job.bytesSoFar += n
                    }
                }
            }
            if (job.totalSize <= 0) job.totalSize = job.bytesSoFar
            DownloadManager.STATUS_SUCCESSFUL
        } catch (e: Exception) {
            DownloadManager.STATUS_FAILED
        }
        val app = RuntimeEnvironment.getApplication()
        val done = Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.packageName)
            .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, job.id)
        Handler(Looper.getMainLooper()).post { app.sendBroadcast(done) }
    }
}
