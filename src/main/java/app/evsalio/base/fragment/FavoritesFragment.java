/*
 * Shows every attraction from AttractionDAO.getAttractionList(0) with its park name and favorite
 * code, sorted by group and then name, and saves the codes through FavoritesDAO. The toolbar
 * carries two custom-view buttons: Exit leaves without saving, and Save writes every row and then
 * leaves. createFixedContent rebuilds rows from the DAOs each time it runs, so unsaved edits held
 * in rows do not survive a rebuild.
 */
package app.evsalio.base.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import app.evsalio.base.R;
import app.evsalio.base.RowSorter;
import app.evsalio.base.adapter.FavoritesAdapter;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.FavoritesDAO;
import app.evsalio.base.dao.ParkDAO;
import app.evsalio.base.dto.ListRow;

import java.util.Collections;

public class FavoritesFragment extends StandardListFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Required for onCreateOptionsMenu to be called at all.
		setHasOptionsMenu(true);

		adapter = new FavoritesAdapter(getContext(), rows);
		
		comparator = new RowSorter(RowSorter.SortType.GROUP_AND_NAME);
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();

		activity.onSectionAttached(getString(R.string.title_favorites), this);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		final MenuItem exitButton = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.exit))
										.setActionView(R.layout.exit_button);					

		exitButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Items with a custom action view do not send taps to onOptionsItemSelected by themselves,
		// so each view's click listener forwards the tap with its own MenuItem.
		exitButton.getActionView().setOnClickListener(v -> onOptionsItemSelected(exitButton));

		final MenuItem saveButton = menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.save))
										.setActionView(R.layout.check_button);

		saveButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		saveButton.getActionView().setOnClickListener(v -> onOptionsItemSelected(saveButton));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// Leaves without writing anything, discarding any edits held in rows.
			case 1: // Leave button

				activity.onBackPressed();
				return true;


			case 2: // Save

				// Persists every row, storing the value getSortableTime returns as the favorite
				// code for that attraction id.
				for (ListRow row : rows) {

					FavoritesDAO.updateFavorite(row.getId(), row.getSortableTime());

				}

				Toast.makeText(getContext(), R.string.favorites_saved, Toast.LENGTH_SHORT).show();
				
				// Leaves only after all rows are written, so the toast appears over the previous
				// screen.
				activity.onBackPressed();

				return true;

			default:

				return super.onOptionsItemSelected(item);

		}

	}
	
	@Override
	protected void createFixedContent() {

		rows.clear();

		for(Integer id : AttractionDAO.getAttractionList(0)) {

			// The park name is looked up from the attraction's own park id, the same id passed as
			// the row's group value.
			ListRow row = new ListRow(id,
					 -1,
					 AttractionDAO.getAttraction(id).getName(),
					 AttractionDAO.getAttraction(id).getParkId(),
					 ParkDAO.getParkName(AttractionDAO.getAttraction(id).getParkId()),
					 null,
					 FavoritesDAO.getFavoriteCode(id),
					 -1,
					 null,
					 -1,
					 -1);

			rows.add(row);

		}

		Collections.sort(rows, comparator);

		adapter.notifyDataSetChanged();

	}
	
	@Override
	protected void createFluidContent() {
		
		// This fragment doesn't have any fluid content.
		
	}

	@Override
	public void onClockTick() {
		
		// Do nothing
		
	}

	@Override
	public void onDataChange() {
		
		// Do nothing
		
	}

}
