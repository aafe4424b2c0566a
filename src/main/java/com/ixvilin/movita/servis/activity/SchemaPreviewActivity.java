/*
 * Shows a seat schema preview by placing SeatsFragment, created with false, into the
 * preview_content container. The back control just runs the normal back action.
 */
package com.ixvilin.movita.servis.activity;

import android.os.Bundle;
import android.view.View;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.fragment.SeatsFragment;

import org.mivaro.and.essentials.annotations.ActivityMeta;

@ActivityMeta(layoutRes = R.layout.activity_schema_preview, titleId = R.string.title_activity_template)
public class SchemaPreviewActivity extends NavigableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schema_preview);
        getSupportFragmentManager().beginTransaction().replace(R.id.preview_content, SeatsFragment.newInstance(false)).commit();
    }

    /**
     * Takes a View so it can serve as a view click handler; it only calls onBackPressed.
     */
    public void onBack(View view) {
        onBackPressed();
    }
}
