/*
 * Binds each ListRow of the attraction times list to a recycled attraction_row view and caches the
 * child views in a ViewHolder kept as the view's tag. Each call fills name, location, standby time
 * and alert flag from the row, styled by its first style index. A fastpass return time, styled by
 * the second style index, is shown only when the row carries a positive second id.
 */
package app.evsalio.disneybase.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.evsalio.base.RowSorter;
import app.evsalio.base.Utilities;
import app.evsalio.base.adapter.CommonAdapter;
import app.evsalio.base.dto.ListRow;
import app.evsalio.disneybase.R;

import java.util.ArrayList;

// **************************************************************
// Displays contents of the supplied rows ArrayList
// in a list view of attraction times
// **************************************************************
public class TimesAdapter extends CommonAdapter {

	public TimesAdapter(Context context, ArrayList<ListRow> rows) {
		super(context, rows);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.attraction_row, parent, false);
			holder = new ViewHolder();
			holder.divider = convertView.findViewById(R.id.divider);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.time1 = (TextView) convertView.findViewById(R.id.standby_time);
			holder.time2 = (TextView) convertView.findViewById(R.id.fastpass_times);
			holder.note = (TextView) convertView.findViewById(R.id.fastpass_label);
			holder.icon1 = (ImageView) convertView.findViewById(R.id.alert);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.divider.setVisibility( showDivider(position)? View.VISIBLE: View.GONE );
		holder.name.setText( rows.get(position).getTitle() );
		// As on the fastpass page, the subtitle is hidden whenever the sort selection has headers.
		holder.location.setText( RowSorter.getSortSelection().hasHeaders()? "": rows.get(position).getSubtitle() );
		holder.time1.setText( rows.get(position).getTimeString() );
		holder.time1.setTextColor( Utilities.getTextColor( rows.get(position).getStyleIndex() ) );
		holder.time1.setBackgroundResource( Utilities.getBackground( rows.get(position).getStyleIndex() ) );
		// The alert icon reads the row's second sortable time as a flag.
		holder.icon1.setVisibility( Utilities.mapIntToBool( rows.get(position).getSortableTime2() )? View.VISIBLE: View.GONE );
		// A second id above zero marks a row with fastpass data; for example, a getId2() of 0
		// hides both the label and the return time.
		if (rows.get(position).getId2() > 0) {
			holder.note.setVisibility( View.VISIBLE );
			holder.time2.setVisibility( View.VISIBLE );
			holder.time2.setText( rows.get(position).getReturnTime() );
			holder.time2.setTextColor( Utilities.getTextColor( rows.get(position).getStyleIndex2() ) );
			holder.time2.setBackgroundResource( Utilities.getBackground( rows.get(position).getStyleIndex2() ) );
		} else {
			// Hiding is done explicitly because a recycled view may still show the previous row's
			// fastpass label and time.
			holder.note.setVisibility( View.GONE );
			holder.time2.setVisibility( View.GONE );
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		public View divider;
		public TextView name;
		public TextView location;
		public TextView time1;
		public TextView time2;
		public TextView note;
		public ImageView icon1;
	}
}
