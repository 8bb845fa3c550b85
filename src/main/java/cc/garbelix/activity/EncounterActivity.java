/*
 * Shows a DiscoverFragment: onCreate sets the layout and puts a new instance into its fl_fragment
 * container.
 */
package cc.garbelix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cc.garbelix.BaseActivity;
import cc.garbelix.R;
import cc.garbelix.profile.DiscoverFragment;

public class EncounterActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encounter);
		addDiscoverFragment();
	}
    
	private void addDiscoverFragment() {
		FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
		// replace rather than add, so any fragment already in the container is swapped out instead
		// of stacked.
		transaction.replace(R.id.fl_fragment, new DiscoverFragment());
		transaction.commit();
	}
	
}
