package com.ralravik.eclass.digitalchannels

import android.view.View

import callbacks.ResultCallback
import download.BatchTask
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
     * ChannelEntry, and each posts one BatchTask for a single download id. Any other action needs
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
                val fetch = (adapter.activity as BatchDownloadActivity).fetch
                val ids = listOf(downloadId)
                val callback = ResultCallback(28)
                // The closed check and the post share fetch.lock, so no task is queued once the
                // activity's Fetch core is closed.
                synchronized(fetch.lock) {
                    fetch.throwIfClosed()
                    fetch.handlerWrapper.post(BatchTask(fetch, ids, callback))
                }
            }
            1 -> {
                val adapter = owner as BatchAdapter
                (source as DownloadViewHolder).actionButton.isEnabled = false
                val downloadId = (payload as ChannelEntry).content.id
                val fetch = (adapter.activity as BatchDownloadActivity).fetch
                val ids = listOf(downloadId)
                val callback = ResultCallback(26)
                synchronized(fetch.lock) {
                    fetch.throwIfClosed()
                    // Actions 1 and 3 post the same task with the same callback.
                    fetch.handlerWrapper.post(BatchTask(ids, fetch, callback, 3))
                }
            }
            2 -> {
                val adapter = owner as BatchAdapter
                (source as DownloadViewHolder).actionButton.isEnabled = false
                val downloadId = (payload as ChannelEntry).content.id
                val fetch = (adapter.activity as BatchDownloadActivity).fetch
                val ids = listOf(downloadId)
                val callback = ResultCallback(27)
                synchronized(fetch.lock) {
                    fetch.throwIfClosed()
                    fetch.handlerWrapper.post(BatchTask(ids, fetch, callback, 2))
                }
            }
            3 -> {
                val adapter = owner as BatchAdapter
                (source as DownloadViewHolder).actionButton.isEnabled = false
                val downloadId = (payload as ChannelEntry).content.id
                val fetch = (adapter.activity as BatchDownloadActivity).fetch
                val ids = listOf(downloadId)
                val callback = ResultCallback(26)
                synchronized(fetch.lock) {
                    fetch.throwIfClosed()
                    fetch.handlerWrapper.post(BatchTask(ids, fetch, callback, 3))
                }
            }
            else -> {
                val adapter = owner as NoticeListAdapter
                val moduleId = Integer.parseInt(source as String)
                PushMessageFragment.openModule(
                    adapter.fragment as PushMessageFragment,
                    payload as String,
                    moduleId
                )
            }
        }
    }
}
