/*
 * Lists every stored performance time with its performance name, venue name, location detail and
 * formatted start time, sorted with the comparator inherited from StandardListFragment. All rows
 * come from createFluidContent, which rebuilds the list in full on each call; the fragment has no
 * fixed content.
 */
package app.evsalio.base.fragment;

import android.os.Bundle;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.R;
import app.evsalio.base.adapter.PerformanceAdapter;
import app.evsalio.base.dao.LocationDAO;
import app.evsalio.base.dao.PerformanceDAO;
import app.evsalio.base.dao.PerformanceTimesDAO;
import app.evsalio.base.dao.VenueDAO;
import app.evsalio.base.dto.ListRow;
import app.evsalio.base.dto.PerformanceDTO;
import app.evsalio.base.dto.PerformanceTimesDTO;
import app.evsalio.base.dto.VenueDTO;

import java.util.Collections;

public class PerformanceFragment extends StandardListFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		adapter = new PerformanceAdapter(activity.getApplicationContext(), rows);
		
	}
	
	@Override
	public void onResume() {

		super.onResume();
		
		activity.onSectionAttached(getString(R.string.title_performance_times), this);
		
	}
	
	@Override
	protected void createFluidContent() {

		// Add performance time rows to the list
		
		rows.clear();
		
		// Lookups chain: each time entry names a performance, the performance names a venue, and
		// the venue's location id feeds both the row's group value and LocationDAO.
		for (PerformanceTimesDTO dto : PerformanceTimesDAO.getPerformanceTimes()) {
			
			PerformanceDTO performance = PerformanceDAO.getPerformance(dto.getPerformanceId());
			
			VenueDTO venue = VenueDAO.getVenue(performance.getVenueId());
			
			// The start offset in minutes goes in twice: formatted for display by
			// BaseTimeUtils.getTimeFromMins and as the raw number.
			rows.add(new ListRow(-1,
								 -1,
								 performance.getName(),
						   		 venue.getLocationId(),
						   		 LocationDAO.getLocationDetail(venue.getLocationId()),
						   		 BaseTimeUtils.getTimeFromMins(dto.getStartTimeOffset(), true),
						   		 dto.getStartTimeOffset(),
								 -1,
								 venue.getName(),
								 -1,
								 -1));
			
		}
		
		Collections.sort(rows, comparator);
		
		// Notified after sorting so the adapter shows the final order.
		adapter.notifyDataSetChanged();
		
	}

	@Override
	protected void createFixedContent() {
		
		// This fragment doesn't have any fixed content.

	}

}
