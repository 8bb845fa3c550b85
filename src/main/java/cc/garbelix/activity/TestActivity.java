/*
 * Shows the activity_test layout and keeps a reference to the PolygonTagView found by id ptv;
 * nothing else here uses it.
 */
package cc.garbelix.activity;

import android.os.Bundle;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.widgets.PolygonTagView;

public class TestActivity extends BaseActivity {

    private PolygonTagView tagView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        tagView = (PolygonTagView) findViewById(R.id.ptv);

    }

}
