/*
 * Bundles many small deferred jobs into one Runnable. Each instance carries a kind code plus a
 * target and an argument, and run() casts both to the types that kind expects and performs one
 * action. The jobs cover media metrics reporting, player renderer and surface callbacks, player
 * state updates and messages, download and slice transfer work, and UI updates for search,
 * downloads, back handling and reader highlights. Instances keep no shared state of their own; any
 * locking or ordering is done on the objects passed in. A kind paired with the wrong object types
 * fails with a ClassCastException when run.
 */
package app.task2

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackSession
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.os.Handler
import android.view.Surface
import android.view.View
import android.widget.PopupWindow
import androidx.activity.ComponentActivity
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.common.VideoSize
import androidx.media3.common.util.Consumer
import androidx.media3.exoplayer.DecoderCounters
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.core.content.res.ResourcesCompat
import android.util.Pair
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoPlaybackInfo
import androidx.media3.exoplayer.ExoPlayerImplCore
import androidx.media3.exoplayer.ExoPlaylistTimeline
import androidx.media3.exoplayer.MediaSourceHolderSnapshot
import androidx.media3.ui.PlayerView
import backpress.BackPressCallback
import androidx.activity.OnBackPressedDispatcher
import app.search2.SearchFragment
import downloader.FileDownloaderDelegate
import com.ralravik.eclass.digitalchannels.BatchDownloadActivity
import com.google.android.gms.internal.measurement.s0_2
import com.tonyodev.fetch2.exception.FetchException
import downloader.DownloadManagerImpl
import downloader.FileDownloader
import events.PlayerEvent
import app.background.ViewUtils
import handlers.BatchActionHandler
import handlers.PlayerStateUpdate
import app.reader.util.ReaderHelpers
import hk.obnelor.elibraryplusreader.presentation.reader.ReaderFragment
import logging.AppLogger
import com.tonyodev.fetch2.Download
import output.ViewEventHandler
import requests.RequestUtils
import app.annotations.NotesFragment
import app.annotations.SearchTextWatcher
import app.tasks.CallbackAdapter
import app.tasks.PreacquiredSessionReference
import sorting.IndexedComparator
import source.PlaybackListener
import surface.VideoSurfaceHolder
import transfer.FileSlice
import download.DownloadClient.Response as Response2
import transfer.SliceInfo
import androidx.media3.common.util.Assertions
import androidx.media3.common.util.Log
import java.io.File
import java.io.RandomAccessFile
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TaskRunnable : Runnable {
	/**
	 * Chooses the branch of run(). Kinds 0 through 28 have their own branches, and every other
	 * value, negative ones included, falls to the reader highlight branch.
	 */
	val kind: Int
	/**
	 * Object the action is performed on; its type depends on kind. For kinds 24 to 26 it may be
	 * null, and then nothing is called.
	 */
	val target: Any?
	val argument: Any?

	constructor(holder: PlaybackSession, event: NetworkEvent) {
		this.kind = 1
		this.target = holder
		this.argument = event
	}

	/**
	 * Shorthand that fixes kind 2, so run() reports the playback error event.
	 */
	constructor(holder: PlaybackSession, event: PlaybackErrorEvent) {
		this.kind = 2
		this.target = holder
		this.argument = event
	}

	/**
	 * General form; the caller must pair kind with a target and argument of the types that branch
	 * casts to.
	 */
	constructor(kind: Int, target: Any?, argument: Any?) {
		this.kind = kind
		this.target = target
		this.argument = argument
	}

	/**
	 * Each call performs exactly one action picked by kind and returns nothing. Exceptions not
	 * caught inside a branch propagate to whoever runs the job.
	 */
	override fun run() {
		when (kind) {
			0 -> {
				// Kinds 0 to 4 forward one metrics object to the matching PlaybackSession report
				// method and do nothing else.
				val holder = target as PlaybackSession
				val event = argument as TrackChangeEvent
				holder.reportTrackChangeEvent(event)
			}

			1 -> {
				val holder = target as PlaybackSession
				val event = argument as NetworkEvent
				holder.reportNetworkEvent(event)
			}

			2 -> {
				val holder = target as PlaybackSession
				val event = argument as PlaybackErrorEvent
				holder.reportPlaybackErrorEvent(event)
			}

			3 -> {
				val holder = target as PlaybackSession
				val metrics = argument as PlaybackMetrics
				holder.reportPlaybackMetrics(metrics)
			}

			4 -> {
				val holder = target as PlaybackSession
				val event = argument as PlaybackStateEvent
				holder.reportPlaybackStateEvent(event)
			}

			5 -> {
				val holder = target as Pair<*, *>
				val loadEvent = argument as DecoderCounters
				synchronized(loadEvent) {}
				// The player's listener hands it on to the analytics collector, which reports
				// event 1013 (audio disabled) for the current period.
				val playerHolder = holder.second as AudioRendererEventListener
				playerHolder.onAudioDisabled(loadEvent)
			}

			6 -> {
				val event = argument as AudioSink.AudioTrackConfig
				// The audio renderer's listener posts the release to its event handler.
				(target as AudioSink.Listener).onAudioTrackReleased(event)
			}

			7 -> {
				// If the view holds no image view with that id, findViewById returns null and the
				// bitmap is not shown.
				val view = target as PlayerView
				val bitmap = argument as Bitmap
				// Shows the image output in the view's image view.
				view.findViewById<ImageView>(androidx.media3.ui.R.id.exo_image)
					?.setImageDrawable(BitmapDrawable(view.resources, bitmap))
			}

			8 -> {
				val holder = target as PreacquiredSessionReference
				val owner = holder.owner
				// The session is acquired only while the owner still has active references and
				// this reference has not been released; otherwise the job does nothing.
				// owner.looper must be set here, or the !! throws.
				if (owner.activeCount != 0 && !holder.released) {
					val looper = owner.looper!!
					val format = argument as androidx.media3.common.Format
					holder.session = owner.acquire(looper, holder.listener, format, false)
					owner.pending.add(holder)
				}
			}

			9 -> {
				// Hands the argument to the consumer unchanged; a null argument fails the cast to
				// Any and throws.
				val consumer = target as Consumer<Any>
				consumer.accept(argument as Any)
			}

			10 -> {
				val listener = target as PlaybackListener
				val event = argument as PlayerEvent
				listener.onEvent(event)
			}

			11 -> {
				val watcher = target as SearchTextWatcher
				// Logs the watcher's current query and stores it in the notes view model's
				// searchQuery, so observers of that value see the new text.
				AppLogger.logger.log("[Search] Text changed, searching for: " + watcher.query)
				// Throws if the fragment's view model has not been initialized yet
				val viewModel = (argument as NotesFragment).viewModel
				val query = watcher.query
				viewModel.searchQuery.value = query
			}

			12 -> {
				// Delivers the loaded typeface to the font callback.
				val holder = target as ResourcesCompat.FontCallback
				val typeface = argument as Typeface
				holder.onFontRetrieved(typeface)
			}

			13 -> {
				val holder = target as Pair<*, *>
				(holder.second as ViewEventHandler).listener!!
			}

			14 -> {
				val holder = target as s0_2
				val videoSize = argument as VideoSize
				// The player stores the size before it sends event 25 (video size changed), so
				// listeners reading it see the new value.
				(holder.c as VideoRendererEventListener).onVideoSizeChanged(videoSize)
			}

			15 -> {
				val holder = target as s0_2
				val loadEvent = argument as DecoderCounters
				synchronized(loadEvent) {}
				// The analytics collector reports event 1020 (video disabled) for the current
				// period.
				(holder.c as VideoRendererEventListener).onVideoDisabled(loadEvent)
			}

			16 -> {
				// Works like kind 11 but for the search screen: the query goes through the view
				// model's setQuery instead of a value field.
				val watcher = target as SearchTextWatcher
				AppLogger.logger.log(ViewUtils.concatTwo("[Search] Text changed, searching for: ", watcher.query))
				(argument as SearchFragment).viewModel.setQuery(watcher.query)
			}

			17 -> {
				val holder = target as VideoSurfaceHolder
				val oldTexture = holder.surfaceTexture
				val oldSurface = holder.surface
				val texture = argument as SurfaceTexture
				// A new Surface wraps the incoming texture. The holder fields are updated before
				// listeners are told, so a listener that reads the holder sees the new pair.
				val surface = Surface(texture)
				holder.surfaceTexture = texture
				holder.surface = surface
				// The cast requires a CopyOnWriteArrayList. Its iterator walks a snapshot, so
				// listeners added or removed during the loop don't disturb it.
				val listeners = holder.listeners as CopyOnWriteArrayList<*>
				val iterator = listeners.iterator()
				while (iterator.hasNext()) {
					// Each listener (the player) moves its video output to the new surface.
					val listener = iterator.next() as androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView.VideoSurfaceListener
					listener.onVideoSurfaceCreated(surface)
				}

				// The previous texture and surface are released only after every listener has
				// moved to the new surface. Either may be null when no earlier pair was set.
				oldTexture?.release()
				oldSurface?.release()
			}

			18 -> {
				val download = target as Download
				val manager = argument as DownloadManagerImpl
				try {
					// Renames the thread as namespace-id for logs; a failure to rename is ignored,
					// so the download still runs.
					Thread.currentThread().name = download.namespace + "-" + download.id
				} catch (_: Exception) {
				}
				try {
					val fileDownloader = manager.createFileDownloader(download)
					var start = true
					// Under the manager's lock, the download starts only if its id is in
					// activeDownloads. Otherwise start stays false and the downloader is never
					// run.
					synchronized(manager.lock) {
						if (manager.activeDownloads.containsKey(download.id)) {
							val downloadManager = manager.config.downloadManager as DownloadManagerImpl
							val handlerWrapper = manager.handlerWrapper
							// The delegate is set before the downloader is stored and run, so
							// progress reports from the first chunk on have a receiver.
							fileDownloader.setDelegate(FileDownloaderDelegate(handlerWrapper, downloadManager))
							manager.activeDownloads.put(download.id, fileDownloader)
							val coordinator = manager.coordinator
							val id = download.id
							// The coordinator's map is guarded by its own lock, which is taken
							// here nested inside the manager's lock, always in that order.
							synchronized(coordinator.lock) {
								(coordinator.downloaders as LinkedHashMap<Int, Any?>).put(id, fileDownloader)
							}

							manager.logger.debug("DownloadManager starting download $download")
						} else {
							start = false
						}
					}

					if (start) {
						fileDownloader.run()
					}

					// Reached after fileDownloader.run() returns, or at once when start is false.
					// onDownloadEnded is called in both cases, but it is skipped if anything above
					// throws.
					manager.removeDownload(download)
					manager.completionListener.onDownloadEnded()
				} catch (e: Exception) {
					manager.logger.error("DownloadManager failed to start download $download", e)
				} finally {
					manager.removeDownload(download)
					// The finally block sends the queue backoff reset broadcast, limited to this
					// app's package, whether the download ran, was skipped or threw.
					val intent = Intent("com.tonyodev.fetch2.action.QUEUE_BACKOFF_RESET")
					intent.setPackage(manager.context.packageName)
					intent.putExtra("com.tonyodev.fetch2.extra.NAMESPACE", "LibGlobalFetchLib")
					manager.context.sendBroadcast(intent)
				}
			}

			19 -> {
				val fileDownloader = target as FileDownloader
				val slice = argument as FileSlice
				try {
					// Names the thread namespace-id-Slice-position; errors from renaming are
					// ignored.
					Thread.currentThread().name =
						fileDownloader.currentDownload().namespace + "-" + fileDownloader.currentDownload().id + "-Slice-" + slice.position
				} catch (_: Exception) {
				}
				// sliceInfo is a separate copy of the slice's fields that progress callbacks
				// receive; its downloaded value is refreshed only when progress is reported.
				val sliceInfo = SliceInfo()
				sliceInfo.id = slice.id
				sliceInfo.position = slice.position
				sliceInfo.downloaded = slice.downloaded
				sliceInfo.startBytes = slice.startBytes
				sliceInfo.endBytes = slice.endBytes
				val download = fileDownloader.currentDownload()
				// The request resumes at startBytes plus the bytes already done, so a slice
				// starting at 1000 with 200 bytes done asks from 1200.
				val request = RequestUtils.buildRequest(download, slice.downloaded + slice.startBytes, 0L, null, slice.position + 1, 12)
				var response: Response2? = null
				var file: RandomAccessFile? = null
				try {
					// The per-slice file, opened read-write, records only how many bytes the slice
					// has written.
					val sliceFile: File = ReaderHelpers.getOrCreateFile(RequestUtils.getSlicePath(slice.id, slice.position, fileDownloader.tempDirectory))
					val output = RandomAccessFile(sliceFile, "rw")
					file = output
					val result = fileDownloader.client.execute(request, fileDownloader.interruptMonitor)
					response = result
					// Reading starts only if the downloader is neither interrupted nor terminated
					// and the response exists and succeeded; otherwise the branch below picks the
					// failure.
					if (!fileDownloader.interrupted && !fileDownloader.terminated && result != null && result.isSuccessful) {
						fileDownloader.client.prepareRead(request)
						val buffer = ByteArray(8192)
						var read = result.byteStream?.read(buffer, 0, 8192) ?: -1
						var end = slice.endBytes
						// An endBytes below 1 is treated as 0. remaining is then zero or negative,
						// which ends the loop at once unless totalUnknown is set.
						if (end < 1L) {
							end = 0L
						}
						// With startBytes 1000, endBytes 2000 and downloaded 200, remaining is
						// 800.
						var remaining = end - (slice.startBytes + slice.downloaded)
						var nanoTime = System.nanoTime()
						while (true) {
							// Stops when the known size is reached, the stream ends, or the
							// downloader is terminated or interrupted; with totalUnknown, only the
							// last three apply.
							if (!fileDownloader.totalUnknown && remaining <= 0L || read == -1 || fileDownloader.terminated || fileDownloader.interrupted) {
								break
							}

							// -1 marks the last chunk once the slice's remaining bytes are reached
							val nextRead: Int
							// A read longer than remaining is cut. With remaining 800 and 8192
							// bytes read, only 800 are written, and nextRead is -1, so the loop
							// ends after this write.
							if (!fileDownloader.totalUnknown && read > remaining) {
								read = remaining.toInt()
								nextRead = -1
							} else {
								nextRead = read
							}

							val offset = slice.startBytes + slice.downloaded
							// Writes happen under the downloader's lock, and the terminated and
							// interrupted flags are checked again inside it before each write.
							synchronized(fileDownloader.lock) {
								if (!fileDownloader.terminated && !fileDownloader.interrupted) {
									// Each chunk goes to the shared output at the slice's own
									// offset, so slices can fill one file in any order.
									fileDownloader.output?.seekTo(offset)
									fileDownloader.output?.write(read, buffer)
									if (!fileDownloader.terminated && !fileDownloader.interrupted) {
										val count = read.toLong()
										slice.downloaded += count
										// The slice file is truncated and rewritten with the new
										// total on every chunk, so it holds a single long.
										output.seek(0L)
										output.setLength(0L)
										output.writeLong(slice.downloaded)
										fileDownloader.downloadedBytes += count
									}
									// Progress goes to the delegate only once hasElapsed reports
									// that 2000 has passed since the last reset. The timer
									// restarts whenever that check passes.
									if (ReaderHelpers.hasElapsed(nanoTime, System.nanoTime(), 2000L)) {
										if (!fileDownloader.terminated && !fileDownloader.interrupted) {
											sliceInfo.downloaded = slice.downloaded
											fileDownloader.delegate?.onProgress(fileDownloader.currentDownload(), sliceInfo, fileDownloader.speedTracker)
										}

										nanoTime = System.nanoTime()
									}
								}
							}

							// A new chunk is read only if the previous one was not the cut final
							// one and the downloader is still active. Otherwise read takes
							// nextRead, and the exit check ends the loop.
							if (!fileDownloader.terminated && !fileDownloader.interrupted && nextRead != -1) {
								read = result.byteStream?.read(buffer, 0, 8192) ?: -1
								if (!fileDownloader.totalUnknown) {
									remaining = end - (slice.startBytes + slice.downloaded)
								}
							} else {
								read = nextRead
							}
						}
					} else {
						// These throws happen only while the downloader is neither terminated nor
						// interrupted; a stopped downloader leaves the slice without an error.
						if (result == null && !fileDownloader.terminated && !fileDownloader.interrupted) {
							throw FetchException("empty_response_body")
						}

						if (result != null && !result.isSuccessful && !fileDownloader.terminated && !fileDownloader.interrupted) {
							throw FetchException("request_not_successful")
						}

						if (!fileDownloader.terminated && !fileDownloader.interrupted) {
							throw FetchException("unknown")
						}
					}
				} catch (e: Exception) {
					// Any failure is logged and stored in throwable instead of being rethrown.
					fileDownloader.logger.error("FileDownloader downloads slice $slice", e)
					fileDownloader.throwable = e
				} finally {
					// Cleanup disconnects the response and closes the slice file, logging their
					// errors instead of propagating them. onSliceDone is called on every path,
					// failures included.
					if (response != null) {
						try {
							fileDownloader.client.disconnect(response)
						} catch (e: Exception) {
							fileDownloader.logger.error("FileDownloader", e)
						}
					}

					if (file != null) {
						try {
							file.close()
						} catch (e: Exception) {
							fileDownloader.logger.error("FileDownloader", e)
						}
					}

					fileDownloader.onSliceDone()
				}
			}

			20 -> {
				val player = target as ExoPlayerImplCore
				val update = argument as PlayerStateUpdate
				// pendingOperationAcks counts updates not yet acknowledged; state is applied only once it reaches
				// zero, while discontinuity reasons from earlier updates are kept in pendingDiscontinuityReason and pendingDiscontinuity.
				player.pendingOperationAcks -= update.ackCount
				val pending = player.pendingOperationAcks
				// A later update's reason overwrites an earlier one, while the flag stays set
				// until the update is applied.
				if (update.hasDiscontinuity) {
					player.pendingDiscontinuityReason = update.discontinuityReason
					player.pendingDiscontinuity = true
				}

				// With pendingOperationAcks at 2 and an update acking 1, the count becomes 1 and
				// only the discontinuity is recorded. The next update acking 1 brings it to 0 and
				// is applied.
				if (pending == 0) {
					val timeline = (update.state as ExoPlaybackInfo).timeline
					// When the timeline goes from non-empty to empty, the masked window index and
					// position are reset to -1 and 0.
					if (!player.playbackInfo.timeline.isEmpty && timeline.isEmpty) {
						player.maskingWindowIndex = -1
						player.maskingWindowPositionMs = 0L
					}

					if (!timeline.isEmpty) {
						val timelines = Arrays.asList(*(timeline as ExoPlaylistTimeline).timelines)
						// The timeline must list exactly one entry per element of player.mediaSourceHolderSnapshots, paired
						// by index.
						Assertions.checkState(timelines.size == player.mediaSourceHolderSnapshots.size)

						for (index in timelines.indices) {
							(player.mediaSourceHolderSnapshots[index] as MediaSourceHolderSnapshot).timeline = timelines[index] as Timeline
						}
					}

					var discontinuity = true
					val positionUs: Long
					if (player.pendingDiscontinuity) {
						// A discontinuity is reported only if the period id or position differs
						// from playbackInfo.
						if ((update.state as ExoPlaybackInfo).periodId == player.playbackInfo.periodId && (update.state as ExoPlaybackInfo).discontinuityStartPositionUs == player.playbackInfo.positionUs) {
							// The same period with a start position equal to the current position
							// counts as no discontinuity, so positionUs becomes C.TIME_UNSET.
							discontinuity = false
						}

						if (discontinuity) {
							if (!timeline.isEmpty && !(update.state as ExoPlaybackInfo).periodId.isAd()) {
								val state = update.state as ExoPlaybackInfo
								val periodId = state.periodId
								val position = state.discontinuityStartPositionUs
								val period = player.period
								timeline.getPeriodByUid(periodId.periodUid, period)
								// For a non-ad period the position adds period.positionInWindowUs, filled by
								// getPeriodByUid; position 500 with 100 in the window gives 600.
								positionUs = position + period.positionInWindowUs
							} else {
								// Ad periods and empty timelines use discontinuityStartPositionUs
								// as is.
								positionUs = (update.state as ExoPlaybackInfo).discontinuityStartPositionUs
							}
						} else {
							positionUs = C.TIME_UNSET
						}
					} else {
						positionUs = C.TIME_UNSET
						discontinuity = false
					}

					// The pending flag is cleared before updatePlaybackInfo, while
					// pendingDiscontinuityReason keeps its value.
					player.pendingDiscontinuity = false
					player.updatePlaybackInfo(update.state as ExoPlaybackInfo, 1, discontinuity, player.pendingDiscontinuityReason, positionUs, -1, false)
				}
			}

			21 -> {
				val message = argument as PlayerMessage
				try {
					synchronized(message) {}
					// A canceled message is dropped without calling its target or marking it
					// processed.
					if (message.isCanceled) {
						return
					}
					try {
						message.target.handleMessage(message.type, message.payload)
					} finally {
						// The message is marked processed even when handleMessage throws.
						message.markAsProcessed(true)
					}
				} catch (e: ExoPlaybackException) {
					// An ExoPlaybackException from the target is logged and rethrown unchecked, so
					// it reaches the thread running this job.
					Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
					throw RuntimeException(e)
				}
			}

			22 -> {
				val callback = target as CallbackAdapter
				val downloads = argument as List<*>
				// Passes the download list to the callback as is.
				callback.call(downloads)
			}

			23 -> {
				val handler = target as BatchActionHandler
				val downloads = argument as List<*>
				val activity = handler.target as BatchDownloadActivity
				// Sorts a copy, so the caller's list keeps its order. Each download then goes to
				// the activity's adapter in sorted order, with 0L as the second argument.
				val sorted = ArrayList<Any?>(downloads)
				Collections.sort(sorted, IndexedComparator(14))
				for (download in sorted) {
					activity.adapter.updateDownload(download as Download, 0L)
				}
			}

			24 -> {
				// Kinds 24 and 25 skip the call when target is null; the argument may be any
				// value, null included.
				val downloads = argument
				val callback = target as CallbackAdapter?
				callback?.call(downloads)
			}

			25 -> {
				val downloads = argument
				val callback = target as CallbackAdapter?
				callback?.call(downloads)
			}

			26 -> {
				// Unlike kinds 24 and 25, this kind needs an ArrayList argument; a null argument
				// fails the cast.
				val downloads = argument as ArrayList<*>
				val callback = target as CallbackAdapter?
				callback?.call(downloads)
			}

			27 -> {
				val activity = target as ComponentActivity
				val dispatcher = argument as OnBackPressedDispatcher
				// Ties the back-press callback to the activity's lifecycle by adding it as an
				// observer.
				val callback = BackPressCallback(dispatcher, activity)
				activity.lifecycle.addObserver(callback)
			}

			28 -> {
				val logger = AppLogger.logger
				val view = target as View
				// Only logs the view's size and whether the reader's highlight popup is showing; a
				// missing popup logs null.
				logger.log("[HIGHLIGHT] Final popup dimensions: width=" + view.width + ", height=" + view.height)
				val popup: PopupWindow? = (argument as ReaderFragment).highlightPopup
				logger.log("[HIGHLIGHT] Popup window isShowing: " + (popup?.isShowing))
			}

			else -> {
				// Every kind not matched above, including 29 and any negative value, shows the
				// reader's highlight popup for the given rectangle, with null as the second
				// argument.
				val fragment = target as ReaderFragment
				val rect = argument as Rect
				fragment.showHighlightPopup(rect, null)
			}
		}
	}
}
