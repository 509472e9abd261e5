// Stand-in for the video engine's player interface (the engine is an outside SDK, not rebuilt here).
package com.transsion.player.orplayer;

import android.view.SurfaceView;
import android.view.TextureView;

import media.MediaSource;

/** The player the detail page drives; {@link PlayerFactory} makes the stand-in engine. */
public interface ORPlayer {
    void addPlayerListener(ORPlayerListener listener);

    void removePlayerListener(ORPlayerListener listener);

    void setSurfaceView(SurfaceView view);

    void setTextureView(TextureView view);

    void setDataSource(MediaSource source);

    void prepare();

    void play();

    void pause();

    void stop();

    void release();

    void seekTo(long positionMs);

    void seekToDefaultPosition();

    void setSpeed(float speed);

    boolean requestForce();

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();
}
