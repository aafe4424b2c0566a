/*
 * Binds each name in the list to a record row. The row's address is urlPrefix + name, and
 * storedRecordManager.get(address, path, name) supplies the record that the row's RecordDownloader
 * shows, with the row icon as its source indicator. The setters hold state shared by all rows and
 * must be called before rows bind, because onBindViewHolder reads storedRecordManager without a
 * null check. A click passes the same address to the listener.
 */
package com.ixvilin.movita.servis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.manager.StoredRecordManager;
import com.ixvilin.movita.servis.view.RecordDownloader;

import java.util.List;

/**
 * Rows of record files: the name, where the record is (cloud or saved) and its download control.
 * A click hands on the record's address, urlPrefix + name.
 */
public class RecordListAdapter extends RecyclerView.Adapter<RecordListAdapter.ViewHolder> {

    private final Context context;
    private final List<String> names;
    private final int iconRes;
    private StoredRecordManager storedRecordManager;
    private String path;
    /**
     * Joined to a name with no separator added, so prefix cam1/day1/ and name a.mp4 give
     * cam1/day1/a.mp4.
     */
    private String urlPrefix;
    private OnItemClickListener onItemClickListener;

    public RecordListAdapter(Context context, List<String> names, int iconRes) {
        this.context = context;
        this.names = names;
        this.iconRes = iconRes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.record_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String name = names.get(position);
        holder.name.setText(name);
        // Reset on each bind because holders are reused for other names, then handed to the
        // downloader as its indicator.
        holder.icon.setImageResource(iconRes);
        holder.downloader.setSourceIndicator(holder.icon);
        holder.downloader.setDownloadableRecord(storedRecordManager.get(urlPrefix + name, path, name));
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still applies; with
            // none set, a click does nothing.
            if (onItemClickListener != null) {
                onItemClickListener.onClick(urlPrefix + name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public void setStoredRecordManager(StoredRecordManager storedRecordManager) {
        this.storedRecordManager = storedRecordManager;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(String url);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView icon;
        final RecordDownloader downloader;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            downloader = itemView.findViewById(R.id.downloader);
        }
    }
}
