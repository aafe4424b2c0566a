/*
 * Shows one DownloadableRecord as a circular progress ring with an action button and a separate
 * source icon. setDownloadableRecord paints the record's current status and, for running or paused
 * records, subscribes this view as the record's listener. Later progress and status callbacks then
 * repaint the ring, the button icon and the source icon. Clicking pauses a running record and
 * otherwise starts it. The source icon is supplied from outside through setSourceIndicator and has
 * to be set before a record is attached, because every status callback writes to it.
 */
package com.ixvilin.movita.servis.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.downloader.Progress;
import com.downloader.Status;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.model.DownloadableRecord;

public class RecordDownloader extends FrameLayout implements DownloadableRecord.Listener {


    private CircularProgressBar progressBar;
    private ImageButton imageButton;
    /**
     * Null until setDownloadableRecord is called, which is why the click handler checks it.
     */
    private DownloadableRecord downloadableRecord;
    private ImageView sourceIndicator;
    private long id;

    public RecordDownloader(Context context) {
        super(context);
        init(null, 0);
    }

    public RecordDownloader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RecordDownloader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.record_downloader, this, true);
        progressBar = view.findViewById(R.id.circularProgressBar);
        imageButton = view.findViewById(R.id.imageButton);
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.RecordDownloader, defStyle, 0);

        // The button stays unclickable until a record is attached, so taps before then do nothing.
        imageButton.setClickable(false);
        imageButton.setOnClickListener(v -> {
            if (downloadableRecord != null) {
                // A running record is paused. Any other status, paused or failed included, goes
                // through download(), which attaches this view as listener again before starting.
                if (downloadableRecord.getStatus() == Status.RUNNING) {
                    downloadableRecord.pause();
                } else {
                    download();
                }
            }
        });


        a.recycle();

    }

    /**
     * Assumes a record is already attached. The listener is registered before start so the
     * record's callbacks reach this view.
     */
    public void download() {
        downloadableRecord.setListener(this);
        downloadableRecord.start();
    }

    private void updateProgress(float percent) {
        progressBar.setProgress(percent);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unsubscribes so a record that is still downloading stops calling into a detached view.
        // Attaching a running or paused record again resubscribes.
        if (downloadableRecord != null) {
            downloadableRecord.setListener(null);
        }
    }

    public DownloadableRecord getDownloadableRecord() {
        return downloadableRecord;
    }

    public void setDownloadableRecord(DownloadableRecord downloadableRecord) {
        // Clickability and ring visibility are reset first, because onComplete for an earlier
        // record may have disabled the button and hidden the ring.
        imageButton.setClickable(true);
        progressBar.setVisibility(VISIBLE);
        this.downloadableRecord = downloadableRecord;
        switch (downloadableRecord.getStatus()) {
            case RUNNING:
                updateProgress(downloadableRecord.getProgressPercent());
                downloadableRecord.setListener(this);
                onRunning();
                break;
            case PAUSED:
                updateProgress(downloadableRecord.getProgressPercent());
                downloadableRecord.setListener(this);
                onPause();
                break;
            // A completed record is not subscribed to. onComplete disables the button, so it
            // cannot be restarted from here.
            case COMPLETED:
                updateProgress(100);
                onComplete();
                break;
            // Every other status is shown as a fresh download: progress 0 and the download arrow.
            default:
                updateProgress(0);
                onError();
                break;
        }

    }

    @Override
    public void onProgress(Progress progress) {
        // Converts bytes to the 0 to 100 scale used elsewhere. For example, 512 of 2048 bytes
        // gives 25.0.
        float percent = progress.currentBytes * 100f / progress.totalBytes;
        updateProgress(percent);

    }

    @Override
    public void onRunning() {
        imageButton.setImageResource(R.drawable.baseline_pause_white_24dp);
        sourceIndicator.setImageResource(R.drawable.baseline_cloud_white_24dp);
    }

    @Override
    public void onPause() {
        imageButton.setImageResource(R.drawable.baseline_refresh_white_24dp);
        sourceIndicator.setImageResource(R.drawable.baseline_cloud_white_24dp);
    }

    /**
     * Hides the ring and disables the button. Only a later setDownloadableRecord makes them usable
     * again.
     */
    @Override
    public void onComplete() {
        imageButton.setImageResource(R.drawable.baseline_done_white_24dp);
        progressBar.setVisibility(GONE);
        imageButton.setClickable(false);
        sourceIndicator.setImageResource(R.drawable.baseline_save_white_24dp);
    }

    @Override
    public void onError() {
        // Clears the ring so a retried download starts from empty.
        updateProgress(0);
        imageButton.setImageResource(R.drawable.baseline_arrow_downward_white_24dp);
        sourceIndicator.setImageResource(R.drawable.baseline_cloud_white_24dp);
    }

    public ImageView getSourceIndicator() {
        return sourceIndicator;
    }

    public void setSourceIndicator(ImageView sourceIndicator) {
        this.sourceIndicator = sourceIndicator;
    }
}
