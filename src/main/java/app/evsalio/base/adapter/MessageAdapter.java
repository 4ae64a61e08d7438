/*
 * RecyclerView adapter that shows MessageDTO entries as rows with a clock time, header and body.
 * Timestamps are divided by Utilities.MILLIS_PER_SECOND before the control formats them. They are
 * held in milliseconds and handed over in seconds. removeRow and restoreRow only send change
 * notifications, so the caller must remove or insert the list entry itself first for counts to
 * match.
 */
package app.evsalio.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.evsalio.base.MasterControl;
import app.evsalio.base.R;
import app.evsalio.base.Utilities;
import app.evsalio.base.dto.MessageDTO;

import java.util.ArrayList;

/**
 * The Class MessageAdapter.
 *
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder>
{
    /**
     * The Class MessageViewHolder.
     *
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder
    {

        /** The timestamp. */
        public TextView timestamp;

        /** The name. */
        public TextView name;

        /** The note. */
        public TextView note;
        public ConstraintLayout background;
        public ConstraintLayout message;


        /**
         * Instantiates a new message view holder.
         *
         * @param view the view
         */
        public MessageViewHolder(View view)
        {
            super(view);
            this.message = (ConstraintLayout) view.findViewById(R.id.message);
            this.background = (ConstraintLayout) view.findViewById(R.id.background);
            this.timestamp = (TextView) view.findViewById(R.id.time);
            this.name = (TextView) view.findViewById(R.id.header);
            this.note = (TextView) view.findViewById(R.id.body);
        }
    }

    /** The control. */
    protected MasterControl control;
    /**
     * The caller's list is held by reference; edits the caller makes appear after the matching
     * notify call.
     */
    protected ArrayList<MessageDTO> rows;

    public MessageAdapter(ArrayList<MessageDTO> rows, MasterControl control)
    {
        this.control = control;
        this.rows = rows;
    }
    
    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View messageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_row, parent, false);

        return new MessageViewHolder(messageView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position)
    {
        // A stored 1700000000000 becomes 1700000000 before formatting.
        holder.timestamp.setText(control.getClockFromUnixTime(rows.get(position).getTimestamp() / Utilities.MILLIS_PER_SECOND));
        holder.name.setText(rows.get(position).getHeader());
        holder.note.setText(rows.get(position).getBody());
    }

    @Override
    public int getItemCount()
    {
        return rows.size();
    }

    public void removeRow(int position)
    {
        // Removal is animated, then the row now at that position is rebound.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, 1);
    }

    public void restoreRow(int position)
    {
        // The entry must already be back in rows at this position.
        notifyItemInserted(position);
    }
}
