package com.prinetro.fununialibrary

import android.content.Context
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

internal class VideoPlayerCardContent(
    private val cardWidth: Dp,
    private val deck: PlayDeck,
    private val host: PlayHost,
    private val spot: PlaySpot,
    private val showDelete: Boolean,
    private val onDelete: Function0<Unit>,
    private val onClose: Function0<Unit>,
    private val onLocate: Function0<Unit>,
    private val onBrowser: Function0<Unit>,
    private val clip: PageVideo.Clip,
    private val cardHeight: Dp,
    private val engine: PlayEngine) {
  @Composable
  operator fun invoke() {
    // Column body renders the header, then a fixed-height player box; the same background colour
    // is reused by the error overlay below.
    Column(Modifier.width(cardWidth).background(Color(4294373864L)).padding(5.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      // Any clip kind other than "file" sets this flag for the header.
      val noActivity = clip.kind != "file"
      YoutubeHead(deck, host, spot, showDelete, onDelete, onClose, onLocate, onBrowser, noActivity)
      Box(Modifier.fillMaxWidth().height(cardHeight)) {
        // factory runs once per created view and hands the WebView to the engine so it can drive
        // playback.
        AndroidView(
            factory = { context: Context ->
              val web: WebView = youtubeView(context, clip.target, deck)
              engine.setWeb(web)
              web
            },
            modifier = Modifier.fillMaxSize(),
            update = { web: WebView ->
              web.setLayerType(0, null)
              // Let the web view draw outside the bounds of its parents
              var p: ViewParent? = web.parent
              var i = 0
              while (p is ViewGroup && i < 8) {
                // Walks at most 8 ancestors and stops at the first parent that is not a ViewGroup.
                p.clipChildren = false
                p.clipToPadding = false
                p = p.parent
                i++
              }
              if (deck.failed) {
                // pauseTimers() affects every WebView in the process, not only this one.
                web.onPause()
                web.pauseTimers()
              }
            })
        // Declared after the AndroidView so it draws on top, covering the player with a link and
        // error code.
        if (deck.failed) {
          Box(Modifier.fillMaxSize().background(Color(4294373864L))) {
            YoutubeLink(clip.target, deck.errorCode)
          }
        }
      }
    }
  }
}
