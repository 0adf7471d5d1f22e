package com.ralravik.eclass.digitalchannels

import android.view.View

import app.notification.NoticeListAdapter
import app.notification.PushMessageFragment

/**
 * Общий обработчик нажатий для списка загрузок (действия 0-3) и списка уведомлений.
 */
class DownloadClickListener(
    val owner: Any?,
    val source: Any?,
    val payload: Any?,
    val action: Int
) : View.OnClickListener {

    /**
     * Actions 0 to 3 need owner as BatchAdapter, source as DownloadViewHolder and payload as
     * ChannelEntry, and each asks the Fetch for a single download id. Any other action needs
     * owner as NoticeListAdapter and source as a numeric string, since parseInt throws
     * NumberFormatException otherwise.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Disabling the button first blocks further taps on this row until it is enabled
                // again.
                val adapter = owner as BatchAdapter
                (source as DownloadViewHolder).actionButton.isEnabled = false
                val downloadId = (payload as ChannelEntry).content.id
                val fetch = (adapter.host as BatchDownloadActivity).fetch
                // A closed Fetch throws, so nothing is queued once the activity has closed it.
                fetch.retry(downloadId)
            }
            1 -> {
                val adapter = owner as BatchAdapter
                (source as DownloadViewHolder).actionButton.isEnabled = false
                val downloadId = (payload as ChannelEntry).content.id
                val fetch = (adapter.host as BatchDownloadActivity).fetch
                // Actions 1 and 3 both resume the download.
                fetch.resume(downloadId)
            }
            2 -> {
                val adapter = owner as BatchAdapter
                (source as DownloadViewHolder).actionButton.isEnabled = false
                val downloadId = (payload as ChannelEntry).content.id
                val fetch = (adapter.host as BatchDownloadActivity).fetch
                fetch.pause(downloadId)
            }
            3 -> {
                val adapter = owner as BatchAdapter
                (source as DownloadViewHolder).actionButton.isEnabled = false
                val downloadId = (payload as ChannelEntry).content.id
                val fetch = (adapter.host as BatchDownloadActivity).fetch
                fetch.resume(downloadId)
            }
            else -> {
                val adapter = owner as NoticeListAdapter
                val moduleId = Integer.parseInt(source as String)
                PushMessageFragment.openModule(
                    adapter.fragmentOrFilter as PushMessageFragment,
                    payload as String,
                    moduleId
                )
            }
        }
    }
}
