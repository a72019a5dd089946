package player

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/** The screen's video view; android.widget.VideoView stands in for the exo engine's view. */
class PlayerView(context: Context, attrs: AttributeSet?) : VideoView(context, attrs) {
    var mediaEngine: MediaEngine? = null
}

class MediaEngine(private val view: VideoView) {
    private var playWhenReady = false

    fun isPlaying() = playWhenReady

    fun pause() = setPlayWhenReady(false)

    fun setPlayWhenReady(play: Boolean) {
        playWhenReady = play
        if (play) view.start() else view.pause()
    }
}
