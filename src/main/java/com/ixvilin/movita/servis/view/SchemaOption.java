/*
 * A tappable tile showing a seat-schema image, taken either from a drawable resource or downloaded
 * from a URL. Taps are reported to the tile's own OnClickListener with the tile itself as
 * argument. The index and schema stored on the tile let that listener tell tiles apart. Setters
 * return the tile so it can be configured in one chained expression. Selection only changes the
 * background colour, and the tile keeps no selected state of its own.
 */
package com.ixvilin.movita.servis.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.model.SeatSchema;

import java.io.InputStream;
import java.net.URL;

import org.mivaro.and.essentials.util.TaskFactory;

public class SchemaOption extends FrameLayout {

    private int index;
    private SchemaOption.OnClickListener listener;
    private String url;
    private ImageView image;
    private SeatSchema schema;

    public SchemaOption(Context context) {
        super(context);
        init(null, 0);
    }

    public SchemaOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SchemaOption(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        LayoutInflater.from(getContext()).inflate(R.layout.view_schema_option, this);
        image = findViewById(R.id.template_option_image);
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SchemaOption, defStyle, 0);

        // A click anywhere on the tile becomes a SchemaOption callback. With no listener set, taps
        // are ignored.
        setOnClickListener(view -> {
            if (listener != null) {
                listener.onClick(this);
            }

        });


        a.recycle();

    }

    public SchemaOption setImage(int i) {
        image.setImageResource(i);
        return this;
    }

    /**
     * The URL is stored first because loadImageFromWebOperations reads the url field rather than
     * taking an argument. A null result from any load failure leaves the current image in place.
     */
    public SchemaOption setImageWithUrl(String url) {
        setUrl(url);
        TaskFactory.makeSimpleTask(this::loadImageFromWebOperations, (drawable) -> {
            if (drawable != null) {
                image.setImageDrawable(drawable);
            }
        });
        return this;
    }

    public SchemaOption selection(boolean selected) {
        // Accent colour when selected, transparent otherwise. Nothing is remembered, so callers
        // must clear the other tiles themselves.
        setBackgroundColor(getResources().getColor(selected ? R.color.colorAccent : R.color.transparent));
        return this;
    }

    public SchemaOption setListener(SchemaOption.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public SchemaOption setIndex(int index) {
        this.index = index;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public SeatSchema getSchema() {
        return schema;
    }

    public SchemaOption setSchema(SeatSchema schema) {
        this.schema = schema;
        return this;
    }

    /**
     * Separate from View.OnClickListener so the callback receives the tile itself, with its index,
     * url and schema.
     */
    public interface OnClickListener {
        void onClick(SchemaOption schemaOption);
    }

    /**
     * Opens the URL's content as a stream and decodes it into a Drawable. Any exception, such as a
     * null or malformed url or a network error, is printed and turns into null.
     */
    public Drawable loadImageFromWebOperations() {
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            is.close();
            return d;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
