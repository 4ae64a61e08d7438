/*
 * Shows stored messages newest first in a RecyclerView, deletes one when it is swiped left or
 * right, and offers a Snackbar action that puts it back. The rows list is shared with
 * MessageAdapter, so each change to it is paired with an adapter call: notifyDataSetChanged,
 * removeRow or restoreRow. onResume and onDataChange both reload everything from MessageDAO, and
 * onResume also clears notifications.
 */
package app.evsalio.base.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.evsalio.base.ItemTouchHelperCallback;
import app.evsalio.base.R;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.adapter.MessageAdapter;
import app.evsalio.base.dao.MessageDAO;
import app.evsalio.base.dto.MessageDTO;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;

public class MessageFragment extends Fragment implements CommonFragment, ItemTouchHelperCallback.RecyclerItemTouchHelperListener {
	
	private MainActivity activity;
	
	private MessageAdapter adapter;
	
	private ArrayList<MessageDTO> rows = new ArrayList<MessageDTO>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		// The host must be a MainActivity; the adapter built next receives activity.getControl().
		activity = (MainActivity) getActivity();
		
		adapter = new MessageAdapter(rows, activity.getControl());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_message_list, container, false);
		
		view.setLayoutManager(new LinearLayoutManager(view.getContext()));
        
		view.setAdapter(adapter);
        
        // Drag directions of 0 turn dragging off, so only horizontal swipes reach onSwiped.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelperCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(view);
        
        return view;
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		activity.onSectionAttached("Messages", this);
		
		createFluidContent();
		
		activity.clearNotifications();
		
	}
	
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
		
		// The index comes from the view holder rather than the position argument.
		final int removedIndex = viewHolder.getAdapterPosition();
		
		// Captured before removal so the restore action can put the same object back at the same
		// index.
		final MessageDTO dto = rows.get(viewHolder.getAdapterPosition());
		
		adapter.removeRow(removedIndex);
		
		// The message is deleted from storage by its timestamp; restoring re-adds the whole DTO
		// through addMessage.
		MessageDAO.deleteMessage(dto.getTimestamp());

		rows.remove(removedIndex);
		
		Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), 
										  R.string.message_deleted, 
										  Snackbar.LENGTH_LONG).setAction(R.string.restore, 
																		   new View.OnClickListener() {

											@Override
											public void onClick(View view) {
												
												// Restores in the same order as removal, list,
												// storage, then adapter, all at the original index.
												rows.add(removedIndex, dto);
												
												MessageDAO.addMessage(dto);
												
												adapter.restoreRow(removedIndex);
												
											}
											
										}
		);
		
		snackbar.setTextColor(Color.WHITE);
		
		snackbar.setActionTextColor(Color.YELLOW);
		
		snackbar.show();

	}
	
	private void createFluidContent() {
		
		rows.clear();
		
		rows.addAll(MessageDAO.getMessages());
		
		// Descending by timestamp: messages stamped 5 and 9 come out as 9, then 5.
		Collections.sort(rows, (first, second) -> Long.compare(second.getTimestamp(), first.getTimestamp()));
		
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onDataChange() {
		
		// Rebuilds the whole list so newly stored or removed messages show up.
		createFluidContent();

	}
	
	@Override
	public void onClockTick() {
		
		// Do nothing

	}
	
}
