/*
 * Shows a libVLC player with overlay controls (play, pause, stop, seek bar, position, duration,
 * buffering and name) and drives them from MediaPlayer events. Commands set pending flags that the
 * matching event clears, and taps are ignored while a flag is set. onLayout sets up and starts
 * playback at the new size. While playing, an audition runnable checks that buffering advances or
 * time events arrive and stops with TIMEOUT otherwise. On Stopped, the view resets, reports a
 * StopReason to VPlayerListener, destroys the player and keeps the position for the next onPlay.
 */
package org.mivaro.vplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.videolan.libvlc.MediaPlayer;
import org.mivaro.vplayer.util.Tools;

public class VPlayer extends PlayerBase
        implements SeekBar.OnSeekBarChangeListener, Animation.AnimationListener {

    private static String TAG = "VPLAYER";
    private boolean showControls;
    private Animation slideUp;
    private Animation slideDown;
    private ConstraintLayout controls;
    /**
     * Pending flags are set when a command is issued; onPause clears pausePending, onPlay clears
     * playPending, and onStop clears all three.
     */
    private boolean pausePending;
    private boolean playPending;
    private boolean stopPending;
    private VPlayerListener listener;
    private boolean mediaControls = true;
    private String name = "";
    private boolean mute = false;
    /**
     * Whoever triggers a stop sets this first; onStop reports it, then resets it to UNKNOWN.
     */
    private StopReason stopReason = StopReason.UNKNOWN;
    private boolean auditionOn = true;
    /**
     * -1 marks an audition that has not taken its first sample.
     */
    private float lastBuffer = -1;
    /**
     * Set by every TimeChanged event and cleared at each audition check once buffering is at 100.
     */
    private boolean timeEvent = false;
    /**
     * The first run records the buffer and waits 5 s; later runs every 2 s. At 100% a TimeChanged
     * must have come since the last check; below 100 the buffer must have moved. Example: 40 then
     * 40 stops with TIMEOUT, 40 then 70 records 70 and checks again in 2 s.
     */
    private Runnable auditor = new Runnable() {
        @Override
        public void run() {
            int delay = 2000;
            if (lastBuffer < 0) {
                delay = 5000;
                lastBuffer = currentBuffer;
            } else {
                if (currentBuffer == 100) {
                    if (!timeEvent) {
                        Log.v("VPlayer", name + ": Audition failed! on timeEvent");
                        stopReason = StopReason.TIMEOUT;
                        stop();
                        return;
                    } else
                        timeEvent = false;
                } else if (currentBuffer == lastBuffer) {
                    Log.v("VPlayer", name + ": Audition failed! on buffering");
                    stopReason = StopReason.TIMEOUT;
                    stop();
                    return;
                } else
                    lastBuffer = currentBuffer;
            }
            Log.v("VPlayer", name + ": Audition passed!");
            // stopAudition removes this pending post.
            handler.postDelayed(auditor, delay);
        }
    };
    /**
     * Remembers whether playback was running when a seek drag began.
     */
    private boolean playAfterSeek = false;
    private float currentBuffer;
    /**
     * Position in ms kept at stop and applied on the next onPlay.
     */
    private long savedPosition;
    private long mDuration;
    private long mPosition;
    private boolean mSeekable;
    private Handler handler;
    /**
     * This view's own URL, passed to setupPlayer from onLayout and setUrl.
     */
    private String url;


    private ImageButton playBtn;
    private ImageButton pauseBtn;
    private ImageButton stopBtn;
    private ProgressBar progressBar;
    private TextView durationTV;
    private TextView positionTV;
    private SeekBar seekBar;
    private TextView bufferTV;
    private TextView nameTV;

    public VPlayer(Context context) {
        super(context);
        init(null, 0);
    }

    public VPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public VPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Fields are set before init so init uses them as defaults where XML attributes are absent.
     */
    public VPlayer(Context context
            , String name
            , boolean mediaControls
            , boolean mute
            , boolean forceTcp
            , VPlayerListener listener) {
        super(context);

        this.name = name;
        this.mediaControls = mediaControls;
        this.mute = mute;
        setForceTcp(forceTcp);
        setListener(listener);

        init(null, 0);
    }

    public VPlayer(Context context, boolean forceTcp) {
        super(context);

        setForceTcp(forceTcp);

        init(null, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.vplayer, this, true);

        // With null attrs, each lookup below returns its given default.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VPlayer, defStyle, 0);

        // The no-arg Handler posts to the creating thread's Looper, where the auditor runs.
        handler = new Handler();

        // Read before initPlayer, so a LibVLC created there uses it.
        setForceTcp(a.getBoolean(R.styleable.VPlayer_forceTcp, isForceTcp()));

        // The layout editor gets no player.
        if (!isInEditMode())
            initPlayer(findViewById(R.id.surfaceView));

        durationTV = findViewById(R.id.dur);
        seekBar = findViewById(R.id.seekBar);
        positionTV = findViewById(R.id.pos);
        bufferTV = findViewById(R.id.buffer);
        nameTV = findViewById(R.id.name);

        progressBar = findViewById(R.id.progressBar);
        seekBar.setOnSeekBarChangeListener(this);
        playBtn = findViewById(R.id.playButton);
        pauseBtn = findViewById(R.id.pauseButton);
        stopBtn = findViewById(R.id.stopButton);
        controls = findViewById(R.id.mediaControl);
        stopBtn.setEnabled(false);
        durationTV.setText(Tools.millisToString(0));
        positionTV.setText(Tools.millisToString(0));
        // Max stays 0 until LengthChanged gives the duration.
        seekBar.setMax(0);

        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playPending) return;
                VPlayer.this.play();
            }
        });

        pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pausePending) return;
                VPlayer.this.pause();
                playAfterSeek = false;
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopPending) return;
                // Seeks to 0 (only if seekable), resets the shown position and marks USER before
                // stop(), so stop() does not replace it with APP.
                VPlayer.this.onProgressChanged(VPlayer.this.seekBar, 0, true);
                setProgress(0, false);
                stopReason = StopReason.USER;
                VPlayer.this.stop();
                playAfterSeek = false;
            }
        });

        slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        slideDown.setAnimationListener(this);
        slideUp.setAnimationListener(this);

        // An XML value overrides; otherwise the constructor value or the default is kept.
        setMediaControls(a.getBoolean(R.styleable.VPlayer_mediaControls, mediaControls));

        String xmlName = a.getString(R.styleable.VPlayer_name);
        // A missing or empty XML name keeps the current name.
        setName(xmlName != null && !xmlName.isEmpty() ? xmlName : name);

        setMute(a.getBoolean(R.styleable.VPlayer_mute, mute));

        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Only changed bounds reconfigure, e.g. left 0, right 640 gives w 640.
        if (changed) {
            int h = bottom - top;
            int w = right - left;
            if (!isInEditMode()) {
                // The size is set first; play() then marks play desired and runs setup again,
                // which starts playback.
                setupPlayer(url, w, h);
                play();
            }
        }
    }

    //region vlc
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases this view's player and its share of the LibVLC count.
        destroyPlayer();
    }

    @Override
    public void play() {
        super.play();
        // Cleared when the Playing event reaches onPlay.
        playPending = true;
    }

    public void stop() {
        stopPending = true;
        // Keeps a reason the caller set (USER, TIMEOUT) and otherwise reports APP.
        if (stopReason == null || stopReason == StopReason.UNKNOWN)
            stopReason = StopReason.APP;
        // Audition stops first so it cannot stop again during the stop.
        stopAudition();
        stopPlayer();
    }

    public void pause() {
        pausePending = true;
        mediaPlayer.pause();
    }

    private void showProgressBar(float buffering) {
        // 100 hides the indicator; the percent text appears only above 0 and is truncated, so 45.7
        // shows "45%".
        if (buffering == 100) {
            hideProgressBar();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            bufferTV.setVisibility(buffering > 0 ? View.VISIBLE : View.INVISIBLE);
            bufferTV.setText(((int) buffering) + "%");
        }
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        bufferTV.setVisibility(View.GONE);
    }

    private void startAudition() {
        lastBuffer = -1;
        timeEvent = false;
        auditor.run();
    }

    private void stopAudition() {
        handler.removeCallbacks(auditor);
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // Event types with empty cases are ignored.
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                onOpen();
                break;
            case MediaPlayer.Event.Playing:
                onPlay();
                break;
            case MediaPlayer.Event.Paused:
                onPause();
                break;
            case MediaPlayer.Event.EndReached:
                onEndReached();
                break;
            case MediaPlayer.Event.EncounteredError:
                onError();
                break;
            case MediaPlayer.Event.TimeChanged:
                onPosition(event.getTimeChanged());
                break;
            case MediaPlayer.Event.PositionChanged:
                break;
            case MediaPlayer.Event.Vout:
                break;
            case MediaPlayer.Event.ESAdded:
                break;
            case MediaPlayer.Event.ESDeleted:
                break;
            case MediaPlayer.Event.Stopped:
                onStop();
                break;
            case MediaPlayer.Event.Buffering:
                onBuffer(event.getBuffering());
                break;
            case MediaPlayer.Event.SeekableChanged:
                // Gates all seek-bar seeking and pausing on touch.
                mSeekable = event.getSeekable();
                break;
            case MediaPlayer.Event.PausableChanged:
                break;
            case MediaPlayer.Event.LengthChanged:
                onDuration(event.getLengthChanged());
                break;
        }
    }

    public void onBuffer(float buffering) {
        Log.v(TAG, name + ": onBuffer: " + buffering);
        currentBuffer = buffering;
        showProgressBar(buffering);
    }

    public void onOpen() {
        Log.v(TAG, name + ": onOpen");
        showProgressBar(0);
    }

    public void onPlay() {
        Log.v(TAG, name + ": onPlay");
        playBtn.setVisibility(View.INVISIBLE);
        pauseBtn.setVisibility(View.VISIBLE);
        stopBtn.setEnabled(true);
        playPending = false;
        setMute(mute);
        // A position saved by the last stop is re-applied as a user seek, which takes effect only
        // if the media is seekable.
        if (savedPosition > 0) {
            onProgressChanged(seekBar, (int)savedPosition, true);
            setProgress(savedPosition, true);
            savedPosition = 0;
        }
        if (auditionOn) startAudition();
    }

    public void onPause() {
        Log.v(TAG, name + ": onPause");
        playBtn.setVisibility(View.VISIBLE);
        pauseBtn.setVisibility(View.INVISIBLE);
        stopBtn.setEnabled(true);
        pausePending = false;
        // No audition checks run while paused.
        if (auditionOn) stopAudition();
        hideProgressBar();
    }

    /**
     * Runs on Stopped or directly from onError; it tears the player down fully, and a later play()
     * rebuilds it through PlayerBase.
     */
    public void onStop() {
        Log.v(TAG, name + ": onStop");
        playBtn.setVisibility(View.VISIBLE);
        pauseBtn.setVisibility(View.INVISIBLE);
        stopPlayer();
        detachView();

        // mPosition is the last TimeChanged or seek position, in ms.
        savedPosition = mPosition;
        stopBtn.setEnabled(false);

        if (listener != null) {
            Log.v(TAG, name + ": StopReason -> " + stopReason);
            // A null reason is reported as UNKNOWN.
            listener.onPlayerStop(stopReason == null ? StopReason.UNKNOWN : stopReason);
        }

        stopPending = false;
        playPending = false;
        pausePending = false;
        lastBuffer = -1;
        currentBuffer = 0;
        timeEvent = false;
        stopAudition();
        // Reset so the next stop without an explicit reason reports APP.
        stopReason = StopReason.UNKNOWN;
        hideProgressBar();
        destroyPlayer();
    }

    /**
     * Marks EOF so a following onStop reports it, and rewinds the bar and label to 0.
     */
    public void onEndReached() {
        Log.v(TAG, name + ": onEndReached");
        stopPending = true;
        stopReason = StopReason.EOF;
        onProgressChanged(seekBar, 0, true);
        setProgress(0, false);
    }

    public void onError() {
        Log.v(TAG, name + ": onError");
        // Calls onStop directly with ERROR rather than waiting for a Stopped event.
        stopPending = false;
        stopReason = StopReason.ERROR;
        onStop();
    }

    private void onDuration(long duration) {
        mDuration = duration;
        // Duration in ms becomes the bar maximum, so bar progress is in ms.
        seekBar.setMax((int) duration);
        durationTV.setText(Tools.millisToString(duration));
    }

    private void onPosition(long time) {
        Log.v(TAG, name + ": onTimeChanged");
        // Marks progress for the auditor's next check.
        timeEvent = true;
        setProgress(time, false);
    }

    public void setProgress(long time, boolean fromUser) {
        // For user changes the bar already shows the value, so only the field and label are
        // updated.
        if (!fromUser) seekBar.setProgress((int) time);
        mPosition = time;
        positionTV.setText(Tools.millisToString(mPosition));
    }

    //region Seekbar
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user-driven moves on seekable media seek.
        if (!fromUser || !mSeekable) return;
        // libVLC takes a fraction: 30000 ms of 120000 ms gives 0.25.
        float pos = (float) (( progress) / (double) mDuration);
        mediaPlayer.setPosition(pos);
        setProgress(progress, true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!mSeekable) return;
        // Pauses for the drag and remembers whether to resume.
        playAfterSeek = mediaPlayer.isPlaying();
        pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Resumes only if playback was running before the drag.
        if (!mSeekable || !playAfterSeek) return;
        play();
    }
    //endregion

    //endregion

    //region media controls
    public void hideControls() {
        // The flag is cleared first so onAnimationEnd sets GONE.
        if (!showControls) return;
        showControls = false;
        controls.startAnimation(slideDown);
    }

    public void showControls() {
        if (showControls) return;
        // Made visible before sliding up so the animation can be seen.
        controls.setVisibility(View.VISIBLE);
        controls.startAnimation(slideUp);
        showControls = true;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both slides end here; the final visibility follows the flag.
        controls.setVisibility(showControls ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    //endregion

    public VPlayerListener getListener() {
        return listener;
    }

    public void setListener(VPlayerListener listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        // Sets up now only once a layout has given a non-zero size; otherwise onLayout uses the
        // stored URL later.
        if (height * width != 0)
            setupPlayer(url, width, height);
    }

    public boolean isMediaControls() {
        return mediaControls;
    }

    public void setMediaControls(boolean mediaControls) {
        this.mediaControls = mediaControls;
        if (this.mediaControls) {
            // Starts from the layout's visibility; a tap on the view then toggles the controls.
            this.showControls = controls.getVisibility() == View.VISIBLE;
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showControls)
                        hideControls();
                    else
                        showControls();
                }
            });

        } else {
            this.setOnClickListener(null);
            controls.setVisibility(View.GONE);
            showControls = false;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // Null is shown as an empty label.
        nameTV.setText(name == null ? "" : name);
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        // Volume is 0 when muted and 100 otherwise.
        mediaPlayer.setVolume(mute ? 0 : 100);
    }

    public boolean isAuditionOn() {
        return auditionOn;
    }

    /**
     * Takes effect at the next onPlay or onPause.
     */
    public void setAuditionOn(boolean auditionOn) {
        this.auditionOn = auditionOn;
    }

    /**
     * EOF from onEndReached, ERROR from onError, USER from the stop button, APP for stop() without
     * a reason, TIMEOUT from the auditor, UNKNOWN after each reset.
     */
    public enum StopReason {
        EOF,
        ERROR,
        USER,
        APP,
        TIMEOUT,
        UNKNOWN
    }

    /**
     * Called once per onStop with the reason for that stop.
     */
    public interface VPlayerListener {
        void onPlayerStop(StopReason reason);
    }
}
