/*
 * Base adapter for sticky-header list views over a caller-owned list of ListRow. It supplies
 * counts, items, header views and header ids, and leaves row views to subclasses. Its own getView
 * just returns the recycled view. Headers are shown or hidden by the current RowSorter sort
 * selection. showDivider uses header ids to decide which rows get a divider line.
 */
package app.evsalio.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.evsalio.base.R;
import app.evsalio.base.RowSorter;
import app.evsalio.base.dto.ListRow;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The Class CommonAdapter.
 *
 */
public class CommonAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
    /**
     * The Class ViewHolder.
     *
     */
    public static class ViewHolder
    {

        /** The name. */
        public TextView name;

        /** The location. */
        public TextView location;

        /** The time1. */
        public TextView time1;

        /** The time text. */
        public TextView timeText;

        /** The time2. */
        public TextView time2;

        /** The note. */
        public TextView note;

        /** The time box. */
        public View timeBox;

        /** The divider. */
        public View divider;
    }

    /**
     * Cached in the header view's tag so a recycled header skips findViewById.
     */
    private static class HeaderViewHolder
    {
        TextView text;
    }

    /** The rows. */
    protected ArrayList<ListRow> rows;

    /** The inflater. */
    protected LayoutInflater inflater;
    
    /** The context. */
    protected final Context context;

    /**
     * Instantiates a new common adapter.
     *
     * @param context the context
     * @param rows the rows
     */
    public CommonAdapter(Context context, ArrayList<ListRow> rows)
    {
        super();

        this.context = context;
        this.rows = rows;

        // Fetched once; subclasses inflate every row and header through it.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return rows.size();
    }

    @Override
    public ListRow getItem(int i)
    {
        return rows.get(i);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so ids shift when rows are reordered or removed.
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        
        // A null convertView means a fresh header must be inflated; otherwise its holder comes
        // back from the tag.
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

        // With no headers in the sort, the header view is still returned but hidden with GONE, so
        // it takes no space.
        if (RowSorter.getSortSelection().hasHeaders())
        {
            holder.text.setText(getItem(position).getSubtitle());
            holder.text.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.text.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Adjacent rows with the same subtitle id share one sticky header.
        return getItem(position).getSubtitleId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Subclasses override this; here the recycled view, possibly null, is returned unchanged.
        return convertView;
    }
    
    /**
     * Show divider.
     *
     * @param position the position
     * @return true, if successful
     */
    protected boolean showDivider(int position)
    {
        // Without headers every row gets a divider; with headers, only the last row and rows
        // followed by the same header id do, so header ids 1,1,2 give true, false, true.
        return !RowSorter.getSortSelection().hasHeaders() || position == getCount() - 1 || getHeaderId(position) == getHeaderId(position + 1);
    }
}
