/*
 * Shared behaviour of the drawer screens. onCreate links the toolbar's drawer toggle and makes the
 * activity its own drawer item listener, and onStart marks the subclass's getDrawerId() item as
 * checked. Choosing an item closes the drawer and replaces this screen with the matching activity.
 * The bound drawer and navigationView are first used after super.onCreate returns, so they must be
 * filled in by then. A back press first closes an open drawer.
 */
package com.ixvilin.movita.servis.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixvilin.movita.servis.R;

import org.mivaro.and.essentials.annotations.BindView;

/**
 * Base of the screens reached from the navigation drawer: live cameras, status, records and setup.
 * Each names its own drawer item with getDrawerId().
 */
public abstract class MainActivity extends NavigableActivity implements NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.drawer_layout)
    private DrawerLayout drawer;

    @BindView(R.id.nav_view)
    private NavigationView navigationView;

    public abstract int getDrawerId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Sets the toggle icon to the drawer's present state right after the listener is added.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so coming back to a screen checks its own item again.
        navigationView.setCheckedItem(getDrawerId());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        // The current screen's own item only closes the drawer.
        if (id == getDrawerId()) {
            return true;
        }
        Class<? extends Activity> target;
        if (id == R.id.nav_status) {
            target = StatusActivity.class;
        } else if (id == R.id.nav_records) {
            target = CameraListActivity.class;
        } else if (id == R.id.nav_setup) {
            target = SetupActivity.class;
        } else {
            target = MultiCameraActivity.class;
        }
        startActivityAndFinish(target);
        return true;
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, a back press only closes it, and the next back press leaves the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
