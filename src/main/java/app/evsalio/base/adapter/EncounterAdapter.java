/*
 * Lists rows that each have a name and a spinner for choosing an encounter type. The chosen type's
 * id is written back into the row's sortable time. One spinner adapter holding every EncounterType
 * description is built in the constructor and shared by all row spinners. Each spinner's tag holds
 * its current row index, so the single listener knows which ListRow to update.
 */
package app.evsalio.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.evsalio.base.R;
import app.evsalio.base.dao.EncounterDAO;
import app.evsalio.base.dto.ListRow;

import java.util.ArrayList;

/**
 * The Class EncounterAdapter.
 *
 */
public class EncounterAdapter extends ArrayAdapter<ListRow>
{

    /**
     * The Class ViewHolder.
     *
     */
    private static class ViewHolder
    {

        /** The name. */
        TextView name;

        /** The time list. */
        Spinner timeList;
    }

    /** The rows. */
    private ArrayList<ListRow> rows;

    /** The inflater. */
    private LayoutInflater inflater;
    
    /**
     * Shared by every row spinner; item order follows EncounterType.values().
     */
    private ArrayAdapter<CharSequence> category = null;

    /**
     * Instantiates a new encounter adapter.
     *
     * @param context the context
     * @param rows the rows
     */
    public EncounterAdapter(Context context, ArrayList<ListRow> rows)
    {
        // The resource id of -1 is never used, because getView inflates its own layout.
        super(context, -1, rows);

        this.rows = rows;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.category = new ArrayAdapter<CharSequence>(context, R.layout.spinner_text_selected2);
        for (EncounterDAO.EncounterType encounterType : EncounterDAO.EncounterType.values())
        {
            category.add(encounterType.getDescription());
        }
        // The open dropdown uses a different item layout than the closed spinner.
        category.setDropDownViewResource(R.layout.spinner_text2);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.favorites_edit, parent, false);

            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.timeList = (Spinner) convertView.findViewById(R.id.standby_time);
            // Attached only when a view is first inflated, so the row is read from the tag at
            // selection time rather than captured, since the view is recycled for other positions.
            holder.timeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {

                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // The tag is reset on every bind, so it names the row this spinner currently
                    // shows.
                    ListRow listRow = rows.get((Integer) parent.getTag());

                    // Description is mapped back to an id by text, so type descriptions must be
                    // distinct.
                    listRow.setSortableTime(EncounterDAO.EncounterType.getIdForDescription(parent.getItemAtPosition(position).toString()));
                }

                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });
            holder.timeList.setAdapter(category);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(rows.get(position).getTitle());
        // The stored id goes to a description and then to its index in the shared adapter,
        // restoring the row's choice on rebind.
        holder.timeList.setSelection(category.getPosition(EncounterDAO.EncounterType.getDescriptionForId(rows.get(position).getSortableTime())));
        // Updates the tag so a recycled spinner writes to its new row.
        holder.timeList.setTag(position);
        
        return convertView;
    }
}
