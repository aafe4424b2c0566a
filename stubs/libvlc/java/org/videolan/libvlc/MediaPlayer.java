// Stand-in for libVLC's MediaPlayer, written for this project: it plays nothing. It keeps a
// stopped/playing/paused state and reports each change of state to the event listener on the
// main thread, so the player views' own rules (stop reasons, replay) run as they would.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

public class MediaPlayer {

    private static final int STOPPED = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VLCVout vout = new VLCVout();
    private Media media;
    private EventListener eventListener;
    private int state = STOPPED;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * From stopped: Opening, Buffering 100, Playing. From paused: Playing. Otherwise nothing.
     */
    public void play() {
        if (released || media == null) return;
        if (state == STOPPED) {
            state = PLAYING;
            post(new Event(Event.Opening));
            Event buffering = new Event(Event.Buffering);
            buffering.buffering = 100f;
            post(buffering);
            post(new Event(Event.Playing));
        } else if (state == PAUSED) {
            state = PLAYING;
            post(new Event(Event.Playing));
        }
    }

    public void pause() {
        if (state != PLAYING) return;
        state = PAUSED;
        post(new Event(Event.Paused));
    }

    public void stop() {
        if (state == STOPPED) return;
        state = STOPPED;
        post(new Event(Event.Stopped));
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    /**
     * Stops without an event and drops the listener: a released player reports nothing more.
     */
    public void release() {
        released = true;
        state = STOPPED;
        eventListener = null;
    }

    public void setVolume(int volume) {
    }

    public void setPosition(float position) {
    }

    public VLCVout getVLCVout() {
        return vout;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The listener is read when the event is delivered, so a listener removed meanwhile gets
     * nothing.
     */
    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = eventListener;
                if (l != null) l.onEvent(event);
            }
        });
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Event {
        public static final int Opening = 1;
        public static final int Buffering = 2;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int EndReached = 6;
        public static final int EncounteredError = 7;
        public static final int TimeChanged = 8;
        public static final int PositionChanged = 9;
        public static final int SeekableChanged = 10;
        public static final int PausableChanged = 11;
        public static final int LengthChanged = 12;
        public static final int Vout = 13;
        public static final int ESAdded = 14;
        public static final int ESDeleted = 15;

        public int type;
        private long timeChanged;
        private float buffering;
        private boolean seekable;
        private long lengthChanged;

        Event(int type) {
            this.type = type;
        }

        public long getTimeChanged() {
            return timeChanged;
        }

        public float getBuffering() {
            return buffering;
        }

        public boolean getSeekable() {
            return seekable;
        }

        public long getLengthChanged() {
            return lengthChanged;
        }
    }
}
