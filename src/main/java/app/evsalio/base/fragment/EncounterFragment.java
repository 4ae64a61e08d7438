/*
 * Lists every attraction returned by AttractionDAO.getAttractionList(0) with its encounter code,
 * and writes the codes back through EncounterDAO when the Save menu item is pressed. onCreate
 * builds the adapter over the shared rows list and picks alphabetical ascending order;
 * createFixedContent rebuilds and sorts rows, then notifies the adapter. Nothing is stored until
 * Save is pressed.
 */
package app.evsalio.base.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import app.evsalio.base.RowSorter;
import app.evsalio.base.adapter.EncounterAdapter;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.EncounterDAO;
import app.evsalio.base.dto.ListRow;

import java.util.Collections;

public class EncounterFragment extends StandardListFragment {

	private EncounterAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Without this, onCreateOptionsMenu is never called and the Save item never appears.
		this.setHasOptionsMenu(true);
		
		adapter = new EncounterAdapter(getContext(), rows);
		
		comparator = new RowSorter(RowSorter.SortType.ALPHA_ASC);

	}
	
	@Override
	public void onResume() {

		super.onResume();

		activity.onSectionAttached("Encounters", this);

	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		// Item id 1 is the value onOptionsItemSelected checks, so the two must change together.
		MenuItem saveButton = menu.add(Menu.NONE, 1, Menu.NONE, "Save").setIcon(android.R.drawable.checkbox_on_background);
		
		saveButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == 1) {
			
			// Writes every row, edited or not, storing the value getSortableTime returns as the
			// encounter code for that attraction id.
			for (ListRow row : rows) {
				EncounterDAO.updateEncounter(row.getId(), row.getSortableTime());
			}

			Toast.makeText(getContext(), "Encounters Saved", Toast.LENGTH_LONG).show();

			return true;
		}

		return super.onOptionsItemSelected(item);
		
	}
	
	@Override
	protected void createFluidContent() {
		
		// This fragment doesn't have any fluid content.
		
	}

	@Override
	protected void createFixedContent() {
		
		// Cleared first so that repeated calls rebuild the list instead of appending duplicate
		// rows.
		rows.clear();
		
		ListRow row = null;
		
		for (Integer id : AttractionDAO.getAttractionList(0)) {
			
			row = new ListRow(id, 
					      -1,
					      AttractionDAO.getAttraction(id).getName(), 
					      AttractionDAO.getAttraction(id).getParkId(),
					      null, 
					      null,
						  EncounterDAO.getEncounterCode(id), 
					      -1,
					      null, 
					      -1,
					      -1);
			
			rows.add(row);
			
		}
		
		// Sorted before the adapter is notified, so rows are drawn in comparator order.
		Collections.sort(rows, comparator);
		
		adapter.notifyDataSetChanged();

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
