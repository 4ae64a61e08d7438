/*
 * Renders performance rows into performance_row with CommonAdapter's shared ViewHolder, filling
 * only name, location and time1. The location line always starts with the return time. It adds the
 * subtitle only when the sort shows no sticky headers.
 */
package app.evsalio.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.evsalio.base.R;
import app.evsalio.base.RowSorter;
import app.evsalio.base.dto.ListRow;

import java.util.ArrayList;

/**
 * The Class PerformanceAdapter.
 *
 */
public class PerformanceAdapter extends CommonAdapter
{
    /**
     * Instantiates a new performance adapter.
     *
     * @param context the context
     * @param rows the rows
     */
    public PerformanceAdapter(Context context, ArrayList<ListRow> rows)
    {
        super(context, rows);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.performance_row, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            // time1 holds the start time view here.
            holder.time1 = (TextView) convertView.findViewById(R.id.start_time);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(rows.get(position).getTitle());
        // With return time R and subtitle S, the line reads "R - S" without headers and just "R"
        // when the header already shows S.
        holder.location.setText(rows.get(position).getReturnTime() + (!RowSorter.getSortSelection().hasHeaders() ? " - " + rows.get(position).getSubtitle() : ""));
        holder.time1.setText(rows.get(position).getTimeString());
        
        return convertView;
    }
}
