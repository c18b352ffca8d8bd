/*
 * Plays one raw sound resource at a time through a single shared MediaPlayer. Each play first
 * stops and releases the previous player. A one-shot sound releases its player when it completes,
 * while a looping sound keeps playing until stop() is called.
 */
package com.edu.base.base.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.edu.base.base.utils.log.BaseLog;

public final class RingtonePlayer
{
  public static final RingtonePlayer Instance = new RingtonePlayer();
  private static final String TAG = "TCall:TMedia:RingtonePlayer";

  private RingtonePlayer()
  {
    mediaPlayer = null;
  }

  public void stop()
  {
    if (mediaPlayer != null)
    {
      BaseLog.d(TAG, "STOP");
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  public void play(Context context, int resId, final boolean repeat)
  {
    stop();
    // create returns null when the resource cannot be loaded or prepared, and that case is logged
    // below.
    mediaPlayer = MediaPlayer.create(context, resId);
    if (mediaPlayer != null) {
      BaseLog.d(TAG, "PLAY");
      mediaPlayer.setLooping(repeat);
      mediaPlayer.start();
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
      {
          @Override
          public void onCompletion(MediaPlayer mp) {
              // Looping players do not report completion, so stop() is the only thing that
              // releases them.
              if (!repeat) {
                  stop();
              }
          }
      });
    } else {
      BaseLog.e(TAG, "PLAY failure, media player is null");
    }
  }


  private MediaPlayer mediaPlayer = null;
}
