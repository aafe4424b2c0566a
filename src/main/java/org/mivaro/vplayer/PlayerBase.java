/*
 * Hosts one libVLC MediaPlayer that renders into a SurfaceView. All players share a static LibVLC,
 * reference-counted by libVlcClientCount. Subclasses call initPlayer with their surface, then
 * setupPlayer with URL and size, which sets media and window size only when they change, attaches
 * the view and plays if play() was requested. destroyPlayer releases the player and frees LibVLC
 * when the count reaches zero. play() rebuilds a destroyed player and replays the last URL and
 * size.
 */
package org.mivaro.vplayer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public abstract class PlayerBase extends FrameLayout implements MediaPlayer.EventListener {

    /**
     * Created by the first initPlayer and released by the destroyPlayer that brings the client
     * count below 1.
     */
    private static LibVLC libVLC;
    private static int libVlcClientCount = 0;
    private boolean init = false;
    private SurfaceView surfaceView;
    private String url;
    private boolean attached;
    /**
     * Set by play() and cleared by stopPlayer(); setupPlayer starts playback only while it is
     * true.
     */
    private boolean playDesired;
    private boolean forceTcp;
    protected MediaPlayer mediaPlayer;
    protected int width;
    protected int height;

    public PlayerBase(Context context) {
        super(context);
    }

    public PlayerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void initPlayer(SurfaceView surfaceView) {
        // Skipping when already initialized avoids a second MediaPlayer and a double count.
        if (surfaceView == null || init)
            return;

        if (libVLC == null) {
            ArrayList<String> options = new ArrayList<>();
            options.add("-vvv");
            // Options are fixed when the shared LibVLC is built, so forceTcp matters only for the
            // player that creates it.
            if (isForceTcp())
                options.add("--rtsp-tcp");
            libVLC = new LibVLC(getContext().getApplicationContext(), options);
        }

        mediaPlayer = new MediaPlayer(libVLC);
        libVlcClientCount++;
        this.surfaceView = surfaceView;
        init = true;

    }

    protected void setupPlayer(String url, int width, int height) {
        if (!init || url == null)
            return;

        // Media is rebuilt only for a new URL; the old stream is stopped first.
        if (!url.equals(this.url)) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            Media media = new Media(libVLC, Uri.parse(url));
            mediaPlayer.setMedia(media);
            this.url = url;
            // Drops this method's reference once the media is handed to the player.
            media.release();
        }

        // The window size is pushed to the video output only when it changes.
        if (this.height != height || this.width != width) {
            this.height = height;
            this.width = width;
            mediaPlayer.getVLCVout().setWindowSize(width, height);
        }

        attach();

        if (playDesired)
            mediaPlayer.play();
    }

    protected void stopPlayer() {
        if (!init) return;
        mediaPlayer.stop();
        playDesired = false;
    }

    /**
     * Needs an initialized player, since mediaPlayer is used without a null check.
     */
    protected void detachView() {
        mediaPlayer.getVLCVout().detachViews();
        mediaPlayer.setEventListener(null);
        attached = false;
    }

    public void destroyPlayer() {

        if (!init) return;

        mediaPlayer.release();

        // When the last client leaves, the shared instance is released and nulled, so the next
        // initPlayer creates a fresh one with that player's forceTcp.
        if (--libVlcClientCount < 1) {
            Log.v("LibVlc", "Releasing");
            libVLC.release();
            libVLC = null;
        }

        mediaPlayer = null;
        attached = false;
        init = false;
    }

    public void play() {

        playDesired = true;

        if (mediaPlayer != null) {
            setupPlayer(url, width, height);

        } else if (url != null) {
            initPlayer(surfaceView);
            String pendingUrl = url;
            int pendingWidth = width;
            int pendingHeight = height;
            url = null;
            width = 0;
            height = 0;
            setupPlayer(pendingUrl, pendingWidth, pendingHeight);
        }

    }

    /**
     * Attaches once per init or detach cycle and registers this view for player events.
     */
    private void attach() {
        if (!attached) {
            mediaPlayer.getVLCVout().setVideoView(surfaceView);
            mediaPlayer.getVLCVout().attachViews();
            mediaPlayer.setEventListener(this);
            attached = true;
        }
    }

    public boolean isForceTcp() {
        return forceTcp;
    }

    public void setForceTcp(boolean forceTcp) {
        this.forceTcp = forceTcp;
    }
}
