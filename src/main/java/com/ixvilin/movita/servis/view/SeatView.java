/*
 * Draws one seat as an image with optional number and letter labels. It maps an occupied/belt pair
 * to one of three seat images, which are loaded once per view in init and swapped by status. Both
 * labels start hidden, because showSeatNumber is still false during construction.
 * setShowSeatNumber shows or hides both labels together. setSeatNumber updates the number label
 * immediately, while seatId is only stored for callers.
 */
package com.ixvilin.movita.servis.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixvilin.movita.servis.R;

public class SeatView extends ConstraintLayout {
    private ImageView imageView;
    private TextView numberTextView;
    private TextView letterTextView;
    private int seatNumber;

    private Drawable green;
    private Drawable red;
    private int seatId;
    private Drawable white;
    private boolean showSeatNumber;

    public SeatView(Context context) {
        super(context);
        init(null, 0);
    }

    public SeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SeatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_seat, this);
        green = getResources().getDrawable(R.drawable.seat_green);
        red = getResources().getDrawable(R.drawable.seat_red);
        white = getResources().getDrawable(R.drawable.seat_unset);
        imageView = findViewById(R.id.seat_image);
        numberTextView = findViewById(R.id.seat_number);
        letterTextView = findViewById(R.id.seat_letter);
        // showSeatNumber is always false at this point, so both labels start hidden. The number
        // reads 0 until setSeatNumber is called.
        numberTextView.setVisibility(isShowSeatNumber() ? VISIBLE : GONE);
        letterTextView.setVisibility(isShowSeatNumber() ? VISIBLE : GONE);
        numberTextView.setText(String.valueOf(seatNumber));

    }

    /**
     * Occupied with belt gives green and occupied without belt gives red. Unoccupied gives white,
     * whatever belt says.
     */
    public void status(boolean occupied, boolean belt) {
        if (occupied) {
            if (belt) {
                setImageDrawable(green);
            } else {
                setImageDrawable(red);
            }
        } else {
            setImageDrawable(white);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public void setSeatNumber(int seatNumber) {
        this.seatNumber = seatNumber;
        numberTextView.setText(String.valueOf(seatNumber));
    }

    public int getSeatId() {
        return seatId;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }

    public boolean isShowSeatNumber() {
        return showSeatNumber;
    }

    /**
     * Only visibility changes here; the label texts stay as last set.
     */
    public void setShowSeatNumber(boolean showSeatNumber) {
        this.showSeatNumber = showSeatNumber;
        numberTextView.setVisibility(isShowSeatNumber() ? VISIBLE : GONE);
        letterTextView.setVisibility(isShowSeatNumber() ? VISIBLE : GONE);
    }

    public void setLetter(String letter) {
        letterTextView.setText(letter);
    }
}
