/*
 * Renders attraction rows with the title, the subtitle when the sort has no headers, and a time
 * string colored and backed by the row's style index. An alert icon shows when the second sortable
 * time maps to true, and the divider follows showDivider. It keeps its own holder class with an
 * icon field rather than CommonAdapter's shared one.
 */
package app.evsalio.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.evsalio.base.R;
import app.evsalio.base.RowSorter;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.ListRow;

import java.util.ArrayList;

/**
 * The Class TimesAdapter.
 *
 */
public class TimesAdapter extends CommonAdapter
{
    /**
     * The Class ViewHolder.
     *
     */
    private class ViewHolder
    {
        /**
         * Views cached per row, found once when the row is inflated.
         */
        public TextView name;
        public TextView location;
        public TextView time1;
        public ImageView icon1;
        public View divider;
    }
    
    /**
     * Instantiates a new times adapter.
     *
     * @param context the context
     * @param rows the rows
     */
    public TimesAdapter(Context context, ArrayList<ListRow> rows)
    {
        super(context, rows);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.attraction_row, parent, false);

            holder = new ViewHolder();
            holder.divider = convertView.findViewById(R.id.divider);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.time1 = (TextView) convertView.findViewById(R.id.standby_time);
            holder.icon1 = (ImageView) convertView.findViewById(R.id.alert);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Hides the divider above a group change so the next sticky header separates groups.
        holder.divider.setVisibility(showDivider(position) ? View.VISIBLE : View.GONE);
        
        holder.name.setText(rows.get(position).getTitle());
        // Left blank when the sticky header already shows the subtitle, so it is not repeated.
        holder.location.setText(!RowSorter.getSortSelection().hasHeaders() ? rows.get(position).getSubtitle() : "");
        holder.time1.setText(rows.get(position).getTimeString());
        // Text color and background both come from the same style index, keeping them matched.
        holder.time1.setTextColor(Utilities.getTextColor(rows.get(position).getStyleIndex()));
        holder.time1.setBackgroundResource(Utilities.getBackground(rows.get(position).getStyleIndex()));
        // The icon shows when the second sortable time maps to true and is hidden with GONE
        // otherwise.
        holder.icon1.setVisibility(Utilities.mapIntToBool(rows.get(position).getSortableTime2()) ? View.VISIBLE : View.GONE);
        
        return convertView;
    }
}
