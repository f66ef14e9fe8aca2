/*
 * Plays a full-screen reveal video over the activity when a new game appears, and tells the back
 * stack through deferreds when it may start and when everything has finished. onCreate picks the
 * first video that opens for the current orientation and wraps the MediaPlayer in a
 * NewGameAnimationView. It hides the anchor view and the GameFragment logo while the video runs,
 * then restores both on completion, error or cancel. transitionDone combines animateInDone and
 * animateOutDone, which the back stack completes through the two callbacks, with animationDone,
 * which onCreate completes.
 */
package com.sellerex.id.ui.profile

import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.sellerex.id.SupercellId
import com.sellerex.id.audio.AudioPlayer
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.MainActivity
import com.sellerex.id.ui.isLandscape
import com.sellerex.id.ui.game.GameFragment
import com.sellerex.id.util.alwaysUi
import com.sellerex.id.util.all
import com.sellerex.id.util.failUi
import com.sellerex.id.util.getFrameOnScreen
import com.sellerex.id.util.removeFromParent
import com.sellerex.id.util.subscribeUiWith
import com.sellerex.id.util.successUi
import com.sellerex.id.util.successUiWith
import java.io.FileNotFoundException
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class NewGameTransitionCoordinator(val mainActivity: MainActivity, val game: String, anchorView: View): BackStack.TransitionCoordinator {

  companion object {
    /**
     * Tried in list order; the first file that opens as a data source is played and the rest are
     * skipped.
     */
    val videosPortrait = listOf(
        "video_main_level40_port.3gp",
        "video_main_level31_port.3gp",
        "video_baseline_level30_port.3gp"
    )

    val videosLandscape = listOf(
        "video_main_level40_land.3gp",
        "video_main_level31_land.3gp",
        "video_baseline_level30_land.3gp"
    )
  }

  /**
   * Deferred.isActive stays true until transitionDone completes or fails.
   */
  override val inProgress: Boolean
    get() = transitionDone.isActive

  /**
   * Every video path completes this, including the no-video path, so the back stack is never left
   * waiting; later complete calls are no-ops.
   */
  override val startTransition = CompletableDeferred<Unit>()
  private val animateInDone = CompletableDeferred<Unit>()
  private val animateOutDone = CompletableDeferred<Unit>()
  private val animationDone = CompletableDeferred<Unit>()
  override val transitionDone: Deferred<List<Unit>> = all(animateInDone, animateOutDone, animationDone)
  /**
   * Captured at construction, before the anchor is made invisible, so the animation knows where
   * that view sat on screen.
   */
  private val anchorFrameOnScreen = anchorView.getFrameOnScreen()
  /**
   * Held weakly so the coordinator does not keep the anchor alive; each use is null-safe.
   */
  private val weakAnchorView = WeakReference(anchorView)

  override fun onCreate(newFragments: List<BaseFragment>) {
    val mainPlayer = MediaPlayer()
    val videos = if (mainActivity.resources.isLandscape) videosLandscape else videosPortrait
    // Use the first video that can be opened as the player's data source
    val usedVideo = videos.firstOrNull { video ->
        try {
          // A missing asset becomes an exception so it goes through the same logging path, and
          // reset returns the player to idle so the next candidate can call setDataSource.
          val videoFile = SupercellId.sharedServices.localAssets.instantVideo(video) ?: throw FileNotFoundException("File $video not found")
          mainPlayer.setDataSource(videoFile.path)
          Log.d("NewGameTransitionCoord", "loaded $video")
          true
        } catch (e: Exception) {
          Log.e("NewGameTransitionCoord", "failed to open video", e)
          SupercellId.sharedServices.analytics.trackEvent("Warning", "new_game_reveal_transition", "Failed to open video $video caused by ${e.message}")
          mainPlayer.reset()
          false
        }
    }
    // With no video there is nothing to wait for, so startTransition and animationDone complete at
    // once; transitionDone still waits for both animate callbacks.
    if (usedVideo == null) {
      Log.e("NewGameTransitionCoord", "failed to open any video")
      SupercellId.sharedServices.analytics.trackEvent("Warning", "new_game_reveal_transition", "Failed to open any video")
      startTransition.complete(Unit)
      animationDone.complete(Unit)
      mainPlayer.release()
      return
    }

    val animationView = NewGameAnimationView(mainActivity, mainPlayer, game)
    animationView.idLogoFrameOnScreen = anchorFrameOnScreen
    // The game logo stays hidden until the animation reveals it
    val fragmentWithLogo = newFragments.filterIsInstance<GameFragment>().firstOrNull()
    fragmentWithLogo?.gameLogoAlpha = 0f
    fragmentWithLogo?.gameLogoFrameOnScreen?.successUiWith(animationView) { view, it ->
      view.gameLogoFrameOnScreen = it
    }
    val weakFragmentWithHiddenLogo = WeakReference(fragmentWithLogo)

    mainPlayer.setOnCompletionListener {
      Log.d("NewGameTransitionCoord", "video complete")
      animationView.onVideoComplete()
      mainPlayer.release()
      startTransition.complete(Unit)
    }

    // Returning true marks the error as handled, so MediaPlayer does not also call the completion
    // listener. For example, what SERVER_DIED with extra IO gives "Server died caused by I/O when
    // trying to playback" plus the file name; unlisted codes give "Unknown error" and "system".
    mainPlayer.setOnErrorListener { _, what, extra ->
        mainPlayer.release()
        Log.e("NewGameTransitionCoord", "media player error $what extra $extra")
        val message = when(what) {
          MediaPlayer.MEDIA_ERROR_UNKNOWN -> "Unknown error"
          MediaPlayer.MEDIA_ERROR_SERVER_DIED -> "Server died"
          else -> "Unknown error"
        } + " caused by " + when(extra) {
          MediaPlayer.MEDIA_ERROR_IO -> "I/O"
          MediaPlayer.MEDIA_ERROR_MALFORMED -> "malformed data"
          MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "timed out"
          MediaPlayer.MEDIA_ERROR_SYSTEM -> "system"
          MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "unsupported type"
          else -> "system"
        } + " when trying to playback " + usedVideo
        SupercellId.sharedServices.analytics.trackEvent("Warning", "new_game_reveal_transition", message)

        weakFragmentWithHiddenLogo.get()?.gameLogoAlpha = 1f
        // Removal is posted so it runs after the current callback returns rather than inside it.
        animationView.post {
          animationView.removeFromParent()
        }

        startTransition.complete(Unit)
        animationDone.complete(Unit)

        true
    }

    // The anchor is hidden only once the video is ready, so it stays visible while the video
    // loads.
    animationView.videoReady.successUi {
      weakAnchorView.get()?.visibility = View.INVISIBLE
    }
    // The fail branch does the same cleanup but leaves startTransition to the other paths.
    animationView.animationComplete.subscribeUiWith(this@NewGameTransitionCoordinator, { _, _ ->
      startTransition.complete(Unit)
      weakFragmentWithHiddenLogo.get()?.gameLogoAlpha = 1f
      animationView.post {
        animationView.removeFromParent()
      }
      animationDone.complete(Unit)
    }, fail = { _, _ ->
      weakFragmentWithHiddenLogo.get()?.gameLogoAlpha = 1f
      animationView.post {
        animationView.removeFromParent()
      }
      animationDone.complete(Unit)
    })

    // Covers the cancel path, where no completion or error listener runs.
    transitionDone.failUi {
      mainPlayer.release()
      weakFragmentWithHiddenLogo.get()?.gameLogoAlpha = 1f
      animationView.post {
        animationView.removeFromParent()
      }
    }

    transitionDone.alwaysUi {
      weakAnchorView.get()?.visibility = View.VISIBLE
    }

    mainActivity.addContentView(animationView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    SupercellId.sharedServices.audioPlayer.playAudioEffect(AudioPlayer.Effect.NEW_GAME)
  }

  override fun onAnimateInDone() {
    animateInDone.complete(Unit)
  }

  override fun onAnimateOutDone() {
    animateOutDone.complete(Unit)
  }

  /**
   * Fails every deferred so transitionDone fails and the failUi cleanup runs; deferreds that are
   * already complete keep their result.
   */
  override fun cancel() {
    startTransition.completeExceptionally(CancellationException())
    animateInDone.completeExceptionally(CancellationException())
    animateOutDone.completeExceptionally(CancellationException())
    animationDone.completeExceptionally(CancellationException())
  }

}
