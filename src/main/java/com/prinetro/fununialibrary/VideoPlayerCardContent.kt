/*
 * Renders a floating video card: a header row with the title and action buttons above a
 * fixed-height box holding a WebView that runs the YouTube IFrame player. The WebView is built
 * once by youtubeView and handed to PlayEngine through engine.web, so the engine can call the
 * page's control functions, while the page reports back to PlayDeck through YtBridge. When
 * deck.failed is set, the web view is paused and covered by a panel with the error code and a
 * tappable watch link.
 */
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
import android.annotation.SuppressLint
import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/**
 * Holds everything one card needs; invoke() is the composable body, so an instance is called like
 * a composable function.
 */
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
    // Same background color as the failure panel below, so that panel blends into the card.
    Column(Modifier.width(cardWidth).background(Color(4294373864L)).padding(5.dp),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
      // A clip of any kind other than "file" gets the open-in-browser button; kind "file" gets
      // none.
      val noActivity = clip.kind != "file"
      YoutubeHead(deck, host, spot, showDelete, onDelete, onClose, onLocate, onBrowser, noActivity)
      Box(Modifier.fillMaxWidth().height(cardHeight)) {
        // factory runs once per created view and stores the WebView in engine.web, which is how
        // PlayEngine reaches the page's playNow, pauseNow, seek and rate functions; update runs
        // after it and on later updates.
        AndroidView(
            factory = { context: Context ->
              val web: WebView = youtubeView(context, clip.target, deck)
              engine.web = web
              web
            },
            modifier = Modifier.fillMaxSize(),
            update = { web: WebView ->
              web.setLayerType(0, null)
              // Let the web view draw outside the bounds of its parents
              var p: ViewParent? = web.parent
              var i = 0
              while (p is ViewGroup && i < 8) {
                // The walk stops at the first parent that is not a ViewGroup or after eight
                // levels, whichever comes first, and each ancestor visited stops clipping both its
                // children and its padding.
                p.clipChildren = false
                p.clipToPadding = false
                p = p.parent
                i++
              }
              if (deck.failed) {
                // Only this view is paused: pauseTimers() would stop the JavaScript timers of every
                // WebView in the process, the other players' among them.
                web.onPause()
              }
            })
        // Declared after the AndroidView in the same Box, so it is drawn on top and hides the
        // paused player.
        if (deck.failed) {
          Box(Modifier.fillMaxSize().background(Color(4294373864L))) {
            YoutubeLink(clip.target, deck.errorCode)
          }
        }
      }
    }
  }
}

/** Card header: drag handle with the title, then locate, open in the browser, delete and close. */
@Composable
private fun YoutubeHead(
    deck: PlayDeck, host: PlayHost, spot: PlaySpot, showDelete: Boolean, onDelete: () -> Unit,
    onClose: () -> Unit, onLocate: () -> Unit, onBrowser: () -> Unit, noActivity: Boolean,
) {
    // pointerInput is keyed on spot and host, so the gesture handler restarts when either changes;
    // the whole row, title included, takes the pointer input.
    Row(
        Modifier.fillMaxWidth().height(36.dp).pointerInput(spot, host, playerLookPointerHandler(spot, host)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the title the width left after the fixed 32 dp buttons; a blank title
        // falls back to the fixed label.
        AppText(
            deck.title.ifBlank { "ভিডিও" },
            Modifier.weight(1f).padding(start = 6.dp),
            color = Color.DarkGray,
            fontSize = 13.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        IconButton(onClick = onLocate, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Filled.MyLocation, contentDescription = "পাতায় যান", tint = Color(0xFF2E7D32))
        }
        // Browser and delete buttons are conditional; locate and close are always shown.
        if (noActivity) {
            IconButton(onClick = onBrowser, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Filled.OpenInBrowser, contentDescription = "ব্রাউজারে দেখুন", tint = Color(0xFF1565C0))
            }
        }
        if (showDelete) {
            IconButton(onClick = onDelete, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Filled.Delete, contentDescription = "মুছুন", tint = Color(0xFFC62828))
            }
        }
        IconButton(onClick = onClose, modifier = Modifier.size(32.dp)) {
            Icon(Icons.Filled.Close, contentDescription = "বন্ধ করুন", tint = Color.DarkGray)
        }
    }
}

/** Shown over a player that failed: the error code and the video's YouTube link. */
@Composable
private fun YoutubeLink(videoId: String, errorCode: Int) {
    val uri = LocalUriHandler.current
    // Built from the same id the player was given as videoId, so the link points at the video that
    // failed.
    val link = "https://www.youtube.com/watch?v=$videoId"
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.Center) {
        AppText("ভিডিওটি এখানে চালানো যায়নি (কোড $errorCode)।", color = Color.DarkGray, fontSize = 13.sp)
        // Any exception from openUri, such as when no app can take the link, is caught and dropped
        // by runCatching.
        AppText(
            link,
            Modifier.padding(top = 6.dp).clickable { runCatching { uri.openUri(link) } },
            color = Color(0xFF1565C0),
            fontSize = 13.sp,
        )
    }
}

/**
 * The YouTube player page for [videoId] in a WebView: the IFrame player reports its state, errors,
 * the playing video and the time to [deck] through [YtBridge]; [PlayEngine] drives it through the
 * page's playNow, pauseNow, seekBy, seekAt and setRate.
 */
@SuppressLint("SetJavaScriptEnabled")
private fun youtubeView(context: Context, videoId: String, deck: PlayDeck): WebView {
    val web = WebView(context)
    web.settings.javaScriptEnabled = true
    // Lets playVideo, called from PlayEngine through the page, start playback without a tap on the
    // player.
    web.settings.mediaPlaybackRequiresUserGesture = false
    // Exposed under the global name YtBridge that the page script calls for state, clip, fail and
    // tick.
    web.addJavascriptInterface(YtBridge(deck, videoId), "YtBridge")
    (context as? Activity)?.let { web.webChromeClient = YtChrome(it) }
    // onYouTubeIframeAPIReady is the callback the iframe_api script, loaded last, invokes once YT
    // exists; it builds the player and starts a 500 ms tick of time and duration. Every control
    // function checks that player and the needed method exist, so calls arriving before the player
    // is ready do nothing. seekBy clamps at zero: at 3 s, seekBy(-10) seeks to 0.
    val html = """<!DOCTYPE html><html><head><meta name="viewport" content="width=device-width,initial-scale=1">
<style>html,body{margin:0;height:100%;background:#000}#p{width:100%;height:100%}</style></head><body><div id="p"></div>
<script>
var player=null;
function onYouTubeIframeAPIReady(){player=new YT.Player('p',{width:'100%',height:'100%',videoId:'$videoId',
 playerVars:{playsinline:1,rel:0,modestbranding:1},
 events:{onStateChange:function(e){YtBridge.state(e.data);var d=player.getVideoData&&player.getVideoData();if(d)YtBridge.clip(d.video_id);},
  onError:function(e){YtBridge.fail(e.data);}}});
 setInterval(function(){if(player&&player.getCurrentTime)YtBridge.tick(player.getCurrentTime(),player.getDuration());},500);}
function playNow(){if(player&&player.playVideo)player.playVideo();}
function pauseNow(){if(player&&player.pauseVideo)player.pauseVideo();}
function seekBy(s){if(player&&player.getCurrentTime)player.seekTo(Math.max(0,player.getCurrentTime()+s),true);}
function seekAt(s){if(player&&player.seekTo)player.seekTo(s,true);}
function setRate(r){if(player&&player.setPlaybackRate)player.setPlaybackRate(r);}
</script><script src="https://www.youtube.com/iframe_api"></script></body></html>"""
    web.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "utf-8", null)
    return web
}
