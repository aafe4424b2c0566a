/*
 * Draws a seat grid from one group of a SeatSchema and, in live mode, sets each seat's occupied
 * and belt state from SeatSensorEvent readings. The live flag comes from saved state or arguments.
 * In live mode it picks the selected schema and app data; otherwise it picks the temporary ones.
 * initViews rebuilds the grid and the id-to-view map on every onStart, and the sensor handler
 * updates only views found in that map. Outside live mode, seats show their number and a device
 * label instead of sensor state.
 */
package com.ixvilin.movita.servis.fragment;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.events.SeatSensorEvent;
import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.model.AppData;
import com.ixvilin.movita.servis.model.SeatSchema;
import com.ixvilin.movita.servis.model.SeatsGroup;
import com.ixvilin.movita.servis.view.SeatView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.FragmentMeta;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.and.essentials.fragment.BaseFragment;
import org.mivaro.and.essentials.viewgroup.UniformLayout;

@FragmentMeta(layoutRes = R.layout.fragment_seats)
public class SeatsFragment extends BaseFragment {
    @BindView(R.id.seatsGrid)
    private UniformLayout seatsGrid;

    @Use
    private CacheManager cacheManager;

    private SeatSchema schema;
    private SeatsGroup seatsGroup;
    /**
     * Maps seat id to view and is filled by initViews. A duplicate id keeps only the last view,
     * and only views found here receive sensor updates.
     */
    private HashMap<Integer, SeatView> viewHashMap = new HashMap<>();
    private boolean live;

    public static SeatsFragment newInstance(boolean live) {
        SeatsFragment seatsFragment = new SeatsFragment();
        Bundle args = new Bundle();
        args.putBoolean("live", live);
        seatsFragment.setArguments(args);
        return seatsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments. Both use the key live, and if neither is
        // present live stays false.
        if (savedInstanceState != null) {
            live = savedInstanceState.getBoolean("live");
            Log.v(TAG, "From Saved State: " + live);
        } else if (getArguments() != null) {
            live = getArguments().getBoolean("live");
            Log.v(TAG, "From Args: " + live);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initViews();

        // initViews runs before registering, so the sticky reading delivered on registration finds
        // the new views in the map.
        if (live)
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (live)
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("live", live);
    }

    private void initViews() {

        schema = live ? cacheManager.getSelectedSchema() : cacheManager.getTempSchema();
        AppData appData = live ? cacheManager.getAppData() : cacheManager.getTempAppData();

        // A missing schema, app data or group returns before anything is cleared, which leaves the
        // previous grid as it was.
        if (schema == null || appData == null)
            return;

        seatsGroup = schema.getGroup(appData.getGroup());

        if (seatsGroup == null)
            return;

        seatsGrid.removeAllViews();
        viewHashMap.clear();

        seatsGrid.setColumns(schema.getColumn());


        // Only positive ids count as seats and get consecutive numbers; other ids are gaps
        // numbered 0. For example, ids {5, 0, 7} become seat 1, a gap, then seat 2.
        int number = 1;
        for (int i = 0; i < seatsGroup.getSeats().length; i++) {
            SeatView seatView = new SeatView(getContext());
            seatView.setSeatId(seatsGroup.getSeats()[i]);

            viewHashMap.put(seatView.getSeatId(), seatView);
            seatsGrid.addView(seatView);

            if (seatView.getSeatId() > 0) {
                seatView.setSeatNumber(number++);
                seatView.status(false, false);

                if (!live) {
                    seatView.setShowSeatNumber(true);
                    seatView.setLetter(deviceFor(seatView.getSeatId()));
                }
            } else {
                seatView.setSeatNumber(0);
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onSensorEvent(SeatSensorEvent event) {
        Log.v("SF", "Event");

        SparseBooleanArray status = event.getData().getSeatStatus();
        SparseBooleanArray belts = event.getData().getBeltStatus();

        for (int i = 0; i < status.size(); i++) {
            int id = status.keyAt(i);

            if (viewHashMap.containsKey(id)) {
                // Sensor ids with no view are ignored; belts.get returns false for an id missing
                // from the belt array.
                viewHashMap.get(id).status(status.valueAt(i), belts.get(id));
            }
        }
    }

    // two seats share one device
    private String deviceFor(int id) {
        // Pairs consecutive ids by integer division of id + 1: ids 1 and 2 give device 1, and ids
        // 3 and 4 give device 2.
        id = id + 1;
        int deviceNumber = id / 2;


        // The label is the device number, a period, a line break and a fixed word.
        return deviceNumber + ".\nCihaz";
    }

    private char letterFor(int id) {
        if (id > 100)
            return 'Z';

        if (id > 95 && id < 100)
            return 'Y';

        int divide = (id - 1) / 4;

        switch (divide) {
            case 0:
                return 'A';
            case 1:
                return 'B';
            case 2:
                return 'C';
            case 3:
                return 'D';
            case 4:
                return 'E';
            case 5:
                return 'F';
            case 6:
                return 'G';
            case 7:
                return 'H';
            default:
                return 'X';
        }
    }
}
