/*
 * Broadcasts sync activity through three hot flows: sync events, a one-slot manual-sync trigger
 * and the latest picture-upload fraction. Emitters never suspend, so a value that cannot be
 * buffered is dropped.
 */
package databaseHelper.syncManagement

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

object SyncNotifications {
    // Hot event stream
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 16)
    val events: SharedFlow<Event> = _events.asSharedFlow()

    internal fun emit(event: Event) {
        // The tryEmit result is ignored; with no subscriber, or 16 events already waiting on a
        // slow collector, the event is lost instead of blocking sync.
        _events.tryEmit(event)
    }

    sealed class Event {
        data object Started : Event()
        data object Stopped : Event()
        data class Refresh(val lastMessage: String? = null) : Event()
        data class RouteRefreshed(val result: DataDownloader.Result) : Event()
    }

    private val _triggerSync = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val triggerSync = _triggerSync.asSharedFlow()

    private val _pictureProgress = MutableStateFlow(0f)
    val pictureProgress = _pictureProgress.asStateFlow()

    internal fun emitPictureProgress(p: Float) {
        _pictureProgress.value = p
    }

    fun requestManualSync() {
        // Repeated requests before collection collapse into one pending trigger.
        _triggerSync.tryEmit(Unit)
    }
}
