/*
 * Modal progress dialog that fills its bar over 45 seconds, then either hands itself to the
 * listener or, without one, dismisses itself. onCreateDialog inflates the layout, starts a
 * CountDownTimer ticking every 100 ms and builds an AlertDialog that the back button and outside
 * taps cannot cancel. onDestroy cancels the timer so onFinish does not run after the fragment is
 * gone.
 */
package com.ixvilin.movita.servis.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixvilin.movita.servis.R;

public class ScanCameraProgressDialog extends DialogFragment {
    /**
     * Milliseconds. This is also the bar's maximum, so progress is counted in elapsed
     * milliseconds.
     */
    private static final int DURATION = 45000;
    private ScanCameraProgressDialogListener listener;
    private int progress = 0;
    private CountDownTimer timer;

    public ScanCameraProgressDialog(ScanCameraProgressDialogListener listener) {
        this.listener = listener;
    }

    /** Used when the system recreates the dialog; with no listener it only closes at the end. */
    public ScanCameraProgressDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = requireActivity().getLayoutInflater().inflate(R.layout.fragment_scan_camera_progress_dialog, null);
        ProgressBar progressBar = view.findViewById(R.id.progressBar2);

        progressBar.setMax(DURATION);

        timer = new CountDownTimer(DURATION, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Progress grows by a fixed 100 per tick and is not derived from
                // millisUntilFinished: after 50 ticks the bar shows 5000 of 45000.
                progress += 100;
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                // With a listener, closing is left to the listener, which receives this dialog and
                // may dismiss it.
                if (listener != null) listener.onFinish(ScanCameraProgressDialog.this);
                else dismiss();
            }
        }.start();

        builder
                .setView(view)
                .setMessage(R.string.scan_camera_dialog_message)
                .setCancelable(false);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    public interface ScanCameraProgressDialogListener {
        void onFinish(ScanCameraProgressDialog dialog);
    }
}
