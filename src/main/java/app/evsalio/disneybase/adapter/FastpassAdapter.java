/*
 * Binds each ListRow of the fastpass page to a recycled fastpass_row view, using the inherited
 * inflater, rows list and showDivider. Child views are looked up once per new view and cached in a
 * ViewHolder stored as the view's tag. Colours follow the row's style index, and the row's time
 * string chooses between a start and end window and a single plain text.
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
// in a list view (fastpass page)
// **************************************************************
public class FastpassAdapter extends CommonAdapter {
	
	/**
	 * String resource shown in the countdown view when a row has no end time; it is set once in
	 * the constructor.
	 */
	private int stringResId;

	public FastpassAdapter(Context context, ArrayList<ListRow> rows) {
		super(context, rows);
		stringResId = R.string.not_available;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fastpass_row, parent, false);
			holder = new ViewHolder();
			holder.divider = convertView.findViewById(R.id.divider);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.note = (TextView) convertView.findViewById(R.id.countdown);
			holder.timeBox = convertView.findViewById(R.id.time_box);
			holder.time1 = (TextView) convertView.findViewById(R.id.start_time);
			holder.time2 = (TextView) convertView.findViewById(R.id.end_time);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.icon1 = (ImageView) convertView.findViewById(R.id.closed_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every visible field is set on each call, because a recycled view still carries the
		// values of the row it last showed.
		holder.divider.setVisibility( showDivider(position)? View.VISIBLE: View.GONE );
		holder.name.setText( rows.get(position).getTitle() );
		// The subtitle is blanked whenever the current sort selection has headers, not only for
		// particular rows.
		holder.location.setText( RowSorter.getSortSelection().hasHeaders()? "": rows.get(position).getSubtitle() );
		holder.note.setBackgroundResource( Utilities.getBackground( rows.get(position).getStyleIndex() ) );
		holder.note.setTextColor( Utilities.getTextColor( rows.get(position).getStyleIndex() ) );
		holder.timeBox.setBackgroundResource( Utilities.getBackground( rows.get(position).getStyleIndex() ) );
		holder.time1.setTextColor( Utilities.getTextColor( rows.get(position).getStyleIndex() ) );
		holder.time2.setTextColor( Utilities.getTextColor( rows.get(position).getStyleIndex() ) );
		holder.timeText.setTextColor( Utilities.getTextColor( rows.get(position).getStyleIndex() ) );
		// The closed flag reads the row's second sortable time as a boolean flag rather than as a
		// time.
		holder.icon1.setVisibility( Utilities.mapIntToBool( rows.get(position).getSortableTime2() )? View.VISIBLE: View.GONE );

		// the display string is split on '|' into start time, end time and countdown;
		// with an empty end time only the first part is shown as plain text
		String[] strs = rows.get(position).getTimeString().split("\\|");
		// Example: "10:00|11:00|5 min" puts "10:00 -" and "11:00" in the time box and "5 min" in
		// the countdown, and timeText is cleared so text from a recycled row does not linger.
		if (!strs[1].isEmpty()) {
			holder.note.setText( strs[2] );
			holder.time1.setText( strs[0] + " -" );
			holder.time2.setText( strs[1] );
			holder.timeText.setText( "" );
		} else {
			// setText with an int resolves the string resource, so the countdown shows the
			// not-available text while the whole first part goes to timeText.
			holder.note.setText( stringResId );
			holder.time1.setText( "" );
			holder.time2.setText( "" );
			holder.timeText.setText( strs[0] );
		}
		
		return convertView;
	}

	private class ViewHolder {
		public View divider;
		public TextView name;
		public TextView location;
		public TextView note;
		public View timeBox;
		public TextView time1;
		public TextView time2;
		public TextView timeText;
		public ImageView icon1;
	}
}
