/*
 * Shows a list of (label prefix, File) pairs, each row reading prefix plus file name. Binding
 * stores each pair in its holder, and the holder's click handler acts on that pair. Tapping a file
 * row opens RecordPlayActivity on it, and the row's button shares the file through a chooser.
 * Tapping a directory opens DownloadedRecordsActivity on that directory's path under the base path
 * given to the constructor.
 */
package com.ixvilin.movita.servis.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.activity.DownloadedRecordsActivity;
import com.ixvilin.movita.servis.activity.RecordPlayActivity;
import com.ixvilin.movita.servis.utils.FileUtils;

import java.io.File;
import java.util.List;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {

    /**
     * Base directory path for this list. Folder names are appended to it directly, so it needs to
     * end with a slash.
     */
    private final String path;
    private Context context;
    private List<Pair<String, File>> files;

    public FileAdapter(Context context, List<Pair<String, File>> files, String path) {
        this.context = context;
        this.files = files;
        this.path = path;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View row = inflater.inflate(R.layout.file_record_item, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // NO_POSITION is -1, so this lets through every real position from 0 upward.
        if (position > RecyclerView.NO_POSITION) {
            Pair<String, File> pair = files.get(position);
            if (pair != null) {
                File file = pair.second;
                holder.pair = pair;
                holder.text.setText(String.format("%s%s", pair.first, file.getName()));

                // Only regular files get a size, an icon and a share button; directories show
                // their name alone.
                if (file.isFile()) {
                    holder.fileLength.setText(FileUtils.humanReadableByteCount(file.length(), true));
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.button.setVisibility(View.VISIBLE);
                } else {
                    holder.fileLength.setText("");
                    holder.icon.setVisibility(View.INVISIBLE);
                    holder.button.setVisibility(View.INVISIBLE);
                }
            } else {
                // A null entry clears all four views and the stored pair, so a recycled row shows
                // nothing from its previous item and ignores clicks.
                holder.pair = null;
                holder.text.setText("");
                holder.fileLength.setText("");
                holder.icon.setVisibility(View.INVISIBLE);
                holder.button.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return files != null ? files.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView text, fileLength;
        public ImageView icon;
        public ImageButton button;
        public Pair<String, File> pair;

        public ViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.fileName);
            fileLength = view.findViewById(R.id.fileSize);
            icon = view.findViewById(R.id.icon);
            button = view.findViewById(R.id.imageButton);
            button.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (pair != null) {
                if (pair.second.isFile()) {
                    // One listener serves both the row and its button, told apart by which view
                    // was clicked.
                    if (view == itemView) {
                        context.startActivity(new Intent(context, RecordPlayActivity.class)
                                .setData(Uri.fromFile(pair.second)));
                    } else {
                        // A FileProvider content URI with read permission granted lets the
                        // receiving app open the file. FileProvider throws
                        // IllegalArgumentException if the file lies outside its configured paths.
                        Uri uri = FileProvider.getUriForFile(context, "tr.com.movita.fileprovider", pair.second);
                        Intent intent = new Intent()
                                .setAction(Intent.ACTION_SEND)
                                .putExtra(Intent.EXTRA_STREAM, uri)
                                .setDataAndType(uri, "video/*")
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        context.startActivity(Intent.createChooser(intent,null));
                    }
                } else {
                    // The next level's path is built by plain concatenation, so base "/records/"
                    // and folder "cam1" give "/records/cam1/".
                    context.startActivity(new Intent(context, DownloadedRecordsActivity.class).
                            putExtra("path", path +pair.second.getName()+ "/"));
                }

            }
        }
    }
}
