/*
 * Lets the user turn seat mode on, pick a seat schema, and save the choice through
 * dataManager.setAppData. Edits live in toSave, a fresh AppData holding five copied fields. toSave
 * is also stored as the cache manager's temp app data, so it survives the trip to
 * SchemaPreviewActivity and is read back by init on the next onStart. Schema options are built
 * once, when seat mode is first on and schemas are known, and a late SchemasEvent fills them in.
 * The save button is enabled only while toSave reports that no setup is needed, and the
 * AppDataEvent that follows a save reloads the screen.
 */
package com.ixvilin.movita.servis.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.annotation.Subscriber;
import com.ixvilin.movita.servis.dialog.ScanCameraProgressDialog;
import com.ixvilin.movita.servis.events.AppDataEvent;
import com.ixvilin.movita.servis.events.SchemasEvent;
import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.manager.DataManager;
import com.ixvilin.movita.servis.model.AppData;
import com.ixvilin.movita.servis.model.SeatSchema;
import com.ixvilin.movita.servis.view.SchemaOption;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.and.essentials.viewgroup.UniformLayout;

@Subscriber
@ActivityMeta(layoutRes = R.layout.activity_setup_seat, titleId = R.string.setup_seat_settings)
public class SetupSeatActivity extends SetupChildActivity {

    @BindView(R.id.fab)
    private FloatingActionButton fab;
    @BindView(R.id.setting_grid)
    private UniformLayout uniformLayout;
    @BindView(R.id.seat_sw)
    private Switch seatSw;
    @BindView(R.id.header2)
    private TextView gridHeader;

    private ScanCameraProgressDialog scanCameraProgressDialog;

    @Use
    private DataManager dataManager;

    @Use
    private CacheManager cacheManager;

    /**
     * Built once and kept for the life of the activity. Later inits reuse it, so the grid is not
     * rebuilt.
     */
    private List<SchemaOption> options;

    private SchemaOption selectedOption;
    /**
     * The working copy that the save button sends; it stays null until init finds app data.
     */
    private AppData toSave;
    /** Set by the save button, so only the answer to a save says "Saved.". */
    private boolean saving;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fab.setOnClickListener(view -> {
            showProgressBar();
            saving = true;
            dataManager.setAppData(toSave);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        init();
    }

    public void init() {
        hideProgressBar();
        // Temp data set by an earlier init takes precedence over the manager's copy, which keeps
        // an unsaved schema choice across restarts of this screen.
        AppData data = cacheManager.getTempAppData();

        if (data == null) {
            data = dataManager.getAppData();
            if (data == null)
                return;
        }

        // Only template id, seat mode, group, camera mode and first cam grow are carried over.
        // Every other field keeps whatever a new AppData holds.
        toSave = new AppData();
        toSave.setTemplateId(data.getTemplateId());
        toSave.setSeatMode(data.getSeatMode());
        toSave.setGroup(data.getGroup());
        toSave.setCameraMode(data.getCameraMode());
        toSave.setFirstCamGrow(data.getFirstCamGrow());
        cacheManager.setTempAppData(toSave);

        prepareViews();
    }

    private void prepareViews() {

        seatSw.setChecked(toSave.getSeatMode() == Boolean.TRUE);
        // The listener is attached after setChecked, so this direct call syncs the grid and toSave
        // with the initial state.
        onSeatsChanged(seatSw, seatSw.isChecked());

        seatSw.setOnCheckedChangeListener(this::onSeatsChanged);

        fab.setEnabled(!toSave.isSetupNeeded());
    }

    private void onSeatsChanged(View v, boolean checked) {
        uniformLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        toSave.setSeatMode(checked);

        // Hiding the grid keeps its options, and turning seat mode off only sets the flag. If
        // schemas are not yet loaded, this returns before the save button is touched.
        if (checked && options == null) {
            List<SeatSchema> schemas = dataManager.getSeatSchemas();
            if (schemas == null)
                return;

            options = new ArrayList<>();
            int i = 0;
            for (SeatSchema schema : schemas) {
                // The index counts up from 0 in schema order. The image is the schema's template
                // id as a PNG under KSSSchema on the base URL, so template 3 gives
                // baseUrl/KSSSchema/3.png.
                SchemaOption option = new SchemaOption(this)
                        .setImageWithUrl(cacheManager.getBaseUrl()+"/KSSSchema/"+schema.getTemplateId()+".png")
                        .setIndex(i++)
                        .setListener(this::onClick)
                        .setSchema(schema);

                // The option whose template id equals the one in toSave starts selected, and its
                // schema is stored as the temp schema.
                if (toSave.getTemplateId() != null && toSave.getTemplateId().intValue() == schema.getTemplateId().intValue()) {
                    selectedOption = option;
                    option.selection(true);
                    toSave.setTemplateId(selectedOption.getSchema().getTemplateId());
                    cacheManager.setTempSchema(selectedOption.getSchema());
                }

                options.add(option);
                uniformLayout.addView(option);
            }
        }

        fab.setEnabled(!toSave.isSetupNeeded());
    }

    /**
     * Keeps at most one option selected, records its template and schema, updates the save button,
     * then opens SchemaPreviewActivity.
     */
    private void onClick(SchemaOption schemaOption) {

        if (selectedOption != null)
            selectedOption.selection(false);

        selectedOption = schemaOption;
        selectedOption.selection(true);

        toSave.setTemplateId(selectedOption.getSchema().getTemplateId());
        cacheManager.setTempSchema(selectedOption.getSchema());

        fab.setEnabled(!toSave.isSetupNeeded());

        startActivity(SchemaPreviewActivity.class);
    }

    @Subscribe
    public void onSchemasEvent(SchemasEvent event) {
        // Re-run with the current switch state so schemas arriving late still fill the grid. Before
        // the app data, init fills it once the data comes.
        if (toSave != null)
            onSeatsChanged(seatSw, seatSw.isChecked());
    }

    @Subscribe
    public void onAppDataEvent(AppDataEvent event) {
        // init prefers the temp data, which already holds toSave, so the data carried by this
        // event is not read here.
        init();
        if (saving)
            Toast.makeText(this, "Saved.", Toast.LENGTH_SHORT).show();
        saving = false;
    }
}
