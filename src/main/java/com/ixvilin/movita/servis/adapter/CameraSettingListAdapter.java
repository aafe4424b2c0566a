/*
 * Lists the cameras of a SetupCameraActivity and lets the user rename, delete or toggle sound
 * recording for each one. Each action changes the Camera in the shared list, refreshes its row and
 * shows the activity's progress bar. It then sends a shell-script request through DataManager,
 * with camera names single-quoted by shellQuote. The list is held by reference, so a delete also
 * removes the camera from the list the caller passed in. setData swaps in a new list and redraws
 * every row.
 */
package com.ixvilin.movita.servis.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvilin.arizto.common.model.MovitaManRequest;
import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.activity.SetupCameraActivity;
import com.ixvilin.movita.servis.manager.DataManager;
import com.ixvilin.movita.servis.model.Camera;

import java.util.List;

public class CameraSettingListAdapter extends RecyclerView.Adapter<CameraSettingListAdapter.MyViewHolder> {

    private SetupCameraActivity activity;
    /**
     * This is the same list object the caller supplied. Rows are looked up in it by adapter
     * position, so it has to stay in step with the last change the adapter was notified of.
     */
    private List<Camera> data;
    private DataManager dataManager;
    public CameraSettingListAdapter(SetupCameraActivity activity, List<Camera> cameraList, DataManager dataManager) {
        data = cameraList;
        this.activity = activity;
        this.dataManager = dataManager;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.camera_setting_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        holder.bind(data.get(i));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setData(List<Camera> cameraList) {
        this.data = cameraList;
        notifyDataSetChanged();
    }

    /**
     * Wraps the value in single quotes and turns each inner quote into '\'' (close quote, escaped
     * quote, reopen). A name such as it's becomes 'it'\''s' and reaches the script as one
     * argument, and null becomes the quoted text 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, ip;
        ImageView connectionIcon;
        ImageButton editButton, deleteButton;
        SwitchCompat soundRec;

        public MyViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            ip = itemView.findViewById(R.id.ip);
            connectionIcon = itemView.findViewById(R.id.icon);
            editButton = itemView.findViewById(R.id.editButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            soundRec = itemView.findViewById(R.id.soundRec);

            // Listeners are set once per holder. Because holders are recycled, each click reads
            // the holder's current position and ignores clicks on a row that is being removed
            // (NO_POSITION).
            editButton.setOnClickListener(view -> {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                Camera camera = data.get(adapterPosition);
                // The name from before the edit is kept, so the rename script receives both the
                // old and the new name.
                String oldName = camera.getName();
                EditText editText = new EditText(activity);
                LinearLayout.LayoutParams lp;
                lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are given in pixels and inset the text field from the dialog's sides.
                lp.setMargins(32, 0, 32, 0);
                editText.setLayoutParams(lp);
                editText.setText(oldName);
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(editText);

                new AlertDialog.Builder(activity)
                        .setTitle(R.string.title_rename)
                        .setView(linearLayout)
                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                            String newName = editText.getText().toString();
                            // An empty entry does nothing. Names made only of spaces are not
                            // trimmed and are sent as typed.
                            if (!newName.isEmpty()) {
                                activity.showProgressBar();

                                camera.setName(newName);
                                notifyItemChanged(adapterPosition);
                                // Builds a command such as cameraNameSet.sh 'Old' 'New', with each
                                // name quoted separately so spaces inside a name do not split it.
                                dataManager.scriptExecute(new MovitaManRequest.ScriptRequest(String.format("/root/scripts/cameraNameSet.sh %s %s", shellQuote(oldName), shellQuote(newName))));
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();

            });
            deleteButton.setOnClickListener(view -> {
                int adapterPosition = getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;

                Camera cam = data.get(adapterPosition);
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.message_sure)
                        .setTitle(activity.getString(R.string.title_delete, cam.getName()))
                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                            activity.showProgressBar();
                            // The camera is removed and its removal animated at once. The script
                            // then takes the name from cam, because the list no longer holds that
                            // entry.
                            data.remove(adapterPosition);
                            notifyItemRemoved(adapterPosition);
                            dataManager.scriptExecute(new MovitaManRequest.ScriptRequest(String.format("/root/scripts/cameraDelete.sh %s", shellQuote(cam.getName()))));
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        .show();
            });
            soundRec.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                activity.showProgressBar();
                int adapterPosition = getAdapterPosition();
                Camera camera = data.get(adapterPosition);
                // By the time the click listener runs, the switch has already toggled, so
                // isChecked is the new state. %b writes it as true or false, giving for example
                // cameraSoundSet.sh 'Front' true.
                boolean checked = soundRec.isChecked();
                camera.setSoundRec(checked);
                notifyItemChanged(adapterPosition);
                dataManager.scriptExecute(new MovitaManRequest.ScriptRequest(String.format("/root/scripts/cameraSoundSet.sh %s %b", shellQuote(camera.getName()), checked)));
            });
        }

        public void bind(Camera camera) {
            name.setText(camera.getName());
            ip.setText(camera.getCameraIp());
            connectionIcon.setImageTintList(ColorStateList.valueOf(camera.isConnected() ? Color.GREEN : Color.RED));
            // setChecked does not trigger the click listener set in the constructor, so binding a
            // row sends no script.
            soundRec.setChecked(camera.isSoundRec());
        }
    }

}
