/*
 * Shows the products returned by the feature manager, reached through activity.getControl(), in a
 * RecyclerView, with an Exit button in the toolbar. onResume calls onDataChange, which refills
 * rows with the current product list and notifies the adapter that shares that list, so each
 * return to the screen shows fresh data. Exit only goes back, since nothing here needs saving.
 */
package app.evsalio.base.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evsalio.base.R;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.adapter.ProductAdapter;
import app.evsalio.base.dto.ProductDTO;

import java.util.ArrayList;

public class ProductFragment extends Fragment implements CommonFragment {
	
	private MainActivity activity;
	
	private ProductAdapter adapter;
	
	private ArrayList<ProductDTO> rows = new ArrayList<ProductDTO>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		this.setHasOptionsMenu(true);
		
		// Must be set before the adapter is built, because ProductAdapter receives the activity.
		activity = (MainActivity) getActivity();
		
		adapter = new ProductAdapter(rows, activity);
		
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Reuses the message list layout, whose root has to be a RecyclerView for this cast to
		// work.
		RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_message_list, container, false);
		
		view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        
		view.setAdapter(adapter);
        
        return view;
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		Drawable exitIcon = getResources().getDrawable(R.drawable.round_west_black_48);

		DrawableCompat.setTint(exitIcon, Color.WHITE);

		// Id 1 matches the check in onOptionsItemSelected.
		MenuItem exitButton = menu.add(Menu.NONE, 1, Menu.NONE, R.string.exit).setIcon(exitIcon);

		exitButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == 1) {
			
			activity.onBackPressed();
			
			return true;
			
		} else {
			
			return super.onOptionsItemSelected(item);
			
		}

	}

	@Override
	public void onResume() {
		
		super.onResume();
		
		activity.onSectionAttached(getString(R.string.title_upgrades), this);
		
		onDataChange();
		
	}
	
	@Override
	public void onDataChange() {
		
		// Cleared and refilled rather than replaced, because the adapter holds this same list
		// object.
		rows.clear();
		
		rows.addAll(activity.getControl().getFeatureManager().getProducts());
		
		adapter.notifyDataSetChanged();

	}
	
	@Override
	public void onClockTick() {
		
		// Do nothing

	}
	
}
