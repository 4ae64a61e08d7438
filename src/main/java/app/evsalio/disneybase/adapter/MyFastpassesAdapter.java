/*
 * Shows the user's saved fastpasses in a list by binding each ListRow to a my_fastpass_row view.
 * getView inflates the layout only for new views and caches the child views in a ViewHolder kept
 * as the view's tag. It then fills every field from the row at that position. Start and end times
 * come from the row's two sortable minute values, and the closed flag comes from WaitTimeDAO's
 * status for the row id.
 */
package app.evsalio.disneybase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.Utilities;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.dto.ListRow;
import app.evsalio.disneybase.R;

import java.util.ArrayList;

// **************************************************************
// Manages the displays of the user's list of saved Fastpasses
// **************************************************************
public class MyFastpassesAdapter extends ArrayAdapter<ListRow> {
	private ArrayList<ListRow> rows;
	private LayoutInflater inflater;

	public MyFastpassesAdapter(Context context, ArrayList<ListRow> rows) {
		// The -1 passes no layout resource; getView below inflates my_fastpass_row itself.
		super(context, -1, rows);
		this.rows = rows;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_fastpass_row, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.note = (TextView) convertView.findViewById(R.id.countdown);
			holder.timeBox = convertView.findViewById(R.id.time_box); 
			holder.time1 = (TextView) convertView.findViewById(R.id.start_time);
			holder.time2 = (TextView) convertView.findViewById(R.id.end_time);
			holder.icon1 = (ImageView) convertView.findViewById(R.id.closed_flag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row's two sortable times are minute counts turned into display text, and the start
		// gets a trailing " -" so the pair reads as a window.
		holder.time1.setText( BaseTimeUtils.getTimeFromMins( rows.get(position).getSortableTime(), false ) + " -" );
		holder.time2.setText( BaseTimeUtils.getTimeFromMins( rows.get(position).getSortableTime2(), false ) );
		holder.note.setText( rows.get(position).getReturnTime() );
		holder.name.setText( rows.get(position).getTitle() );
		holder.location.setText( rows.get(position).getSubtitle() );
		holder.timeBox.setBackgroundResource( Utilities.getBackground( rows.get(position).getStyleIndex() ) );
		holder.time1.setTextColor( Utilities.getTextColor( rows.get(position).getStyleIndex() ) );
		holder.time2.setTextColor( Utilities.getTextColor( rows.get(position).getStyleIndex() ) );
		holder.note.setTextColor( Utilities.getTextColor( rows.get(position).getStyleIndex() ) );
		holder.note.setBackgroundResource( Utilities.getBackground( rows.get(position).getStyleIndex() ) );
		// Unlike the fastpass page, the closed flag here is looked up from WaitTimeDAO by row id
		// instead of being taken from a field of the row.
		holder.icon1.setVisibility( WaitTimeDAO.isAttractionDown( rows.get(position).getId() )? View.VISIBLE: View.GONE );

		return convertView;
	}

	/**
	 * Being static, the holder keeps no reference to the adapter instance.
	 */
	private static class ViewHolder {
		TextView name;
		TextView location;
		TextView note;
		View timeBox;
		TextView time1;
		TextView time2;
		ImageView icon1;
	}
}
