/*
 * Lists rows with a checkbox each for picking favorites. Checked state is kept in each row's
 * sortable time as an int through Utilities' bool and int mapping. Headers always show the row
 * subtitle, whatever the sort selection. Each checkbox's tag holds its row position, so the shared
 * click listener updates the right row.
 */
package app.evsalio.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.ListRow;

import java.util.ArrayList;

/**
 * The Class FavoritesAdapter.
 *
 */
public class FavoritesAdapter extends CommonAdapter
{
    /**
     * The Class ViewHolder.
     *
     */
    private static class ViewHolder
    {
        TextView name;
        CheckBox selected;
    }
    
    /**
     * Own header holder so headers are filled without CommonAdapter's sort-dependent hiding.
     */
    private static class HeaderViewHolder
    {
        TextView text;
    }
    
    /**
     * Instantiates a new favorites adapter.
     *
     * @param context the context
     * @param rows the rows
     */
    public FavoritesAdapter(Context context, ArrayList<ListRow> rows)
    {
        super(context, rows);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.header, parent, false);
            holder = new HeaderViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.text.setText(getItem(position).getSubtitle());
        // Always visible, unlike the base class, which hides headers for sorts without them.
        holder.text.setVisibility(View.VISIBLE);
        
        return convertView;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        if (convertView == null)
        {
            // Uses the same row layout that EncounterAdapter inflates, with the checkbox found by
            // its own id.
            convertView = inflater.inflate(R.layout.favorites_edit, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.selected = (CheckBox) convertView.findViewById(R.id.selected);
            // A click listener, not a checked-change listener, so setChecked during binding does
            // not write back into the row.
            holder.selected.setOnClickListener((View v) -> rows.get((Integer) v.getTag()).setSortableTime(Utilities.mapBoolToInt(((CheckBox) v).isChecked())));
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(rows.get(position).getTitle());
        // Restores checked state from the row, which a recycled checkbox would otherwise carry
        // over.
        holder.selected.setChecked(Utilities.mapIntToBool(rows.get(position).getSortableTime()));
        // Tag refreshed on each bind so clicks update the row now shown.
        holder.selected.setTag(position);
        
        return convertView;
    }
}
