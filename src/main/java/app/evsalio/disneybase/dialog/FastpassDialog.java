/*
 * Records a Fastpass the user holds and stores it as a row in the my_fastpasses table of the user
 * database. The user picks an attraction from a spinner of Fastpass attractions, sorted by group
 * and name. Closed-end attractions also ask for a return time and a next-available time. The
 * selected attraction is held in the attractionId field, which the spinner listener writes and the
 * Save handler reads. Save checks the entered times, turns them into minute offsets, inserts the
 * row, dismisses the dialog and opens the My Fastpasses screen.
 */
package app.evsalio.disneybase.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.MasterControl;
import app.evsalio.base.RowSorter;
import app.evsalio.base.Utilities;
import app.evsalio.base.activity.MainActivity;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.ParkDAO;
import app.evsalio.base.dto.ListRow;
import app.evsalio.disneybase.FastpassTimeUtils;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.dao.FastpassDAO;
import app.evsalio.disneybase.dto.FastpassDetailDTO;

import java.util.ArrayList;

public class FastpassDialog extends DialogFragment {

    /**
     * This is the argument key for an attraction to preselect in the spinner.
     */
    public static String ATTRACTION_ID_KEY = "id";
    /**
     * This value is shared between the selection listener and the Save click handler.
     */
    private int attractionId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // An id of 0 means nothing is preselected.
        int id = 0;
        if (getArguments() != null)
            id = getArguments().getInt(ATTRACTION_ID_KEY);

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.fastpass_entry, null);

        final ArrayList<ListRow> rows = new ArrayList<>();
        // Each Fastpass attraction becomes a ListRow with its id, name, sort label and closed-end
        // flag; the other slots hold -1 or null.
        ArrayList<FastpassDetailDTO> attractions = FastpassDAO.getFastpassAttractionList(null, false);
        for (FastpassDetailDTO dto : attractions) {
            int attractionId = dto.getId();
            ListRow r = new ListRow(attractionId, -1, AttractionDAO.getAttraction(attractionId).getName(),
                    -1, FastpassDAO.getSortLabel(attractionId), null,
                    Utilities.mapBoolToInt(dto.getClosedEnd()), -1, null,
                    -1, -1);
            rows.add(r);
        }

        Spinner s = layout.findViewById(R.id.attraction);
        final RowAdapter adapter = new RowAdapter(getContext(), rows);
        s.setAdapter(adapter);

        // The listener reads rows.get(position), so the rows list must end up in the same order
        // the adapter shows.
        RowSorter sort = new RowSorter(RowSorter.SortType.GROUP_AND_NAME);
        adapter.sort(sort);

        // A linear search finds the preselected attraction's position after sorting; if no id
        // matches, the spinner keeps its default item.
        if (id != 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ListRow r = adapter.rows.get(i);
                if (r.getId() == id) {
                    s.setSelection(i);
                    break;
                }
            }
        }

        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        final TextView returnLabel = layout.findViewById(R.id.return_label);
        final EditText returnTime = layout.findViewById(R.id.return_value);

        final TextView nextLabel = layout.findViewById(R.id.next_label);
        final EditText nextTime = layout.findViewById(R.id.next_value);

        // If the first request to show the keyboard fails, it is tried once more after 100 ms.
        returnTime.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // If software keyboard didn't open automatically
                if (!imm.showSoftInput(returnTime, InputMethodManager.SHOW_IMPLICIT)) {
                    new Handler().postDelayed(() -> {
                        imm.showSoftInput(returnTime, InputMethodManager.SHOW_IMPLICIT);
                    }, 100);
                }
            }
        } );

        // Each selection updates attractionId and shows the time fields only for closed-end
        // attractions.
        s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                attractionId = rows.get(position).getId();

                if (FastpassDAO.getFastpassAttraction(attractionId).getClosedEnd()) {
                    if (!returnTime.isShown()) {
                        returnLabel.setVisibility(View.VISIBLE);
                        returnTime.setVisibility(View.VISIBLE);
                        nextLabel.setVisibility(View.VISIBLE);
                        nextTime.setVisibility(View.VISIBLE);
                    }
                    returnTime.requestFocus();
                } else {
                    returnLabel.setVisibility(View.GONE);
                    returnTime.setVisibility(View.GONE);
                    nextLabel.setVisibility(View.GONE);
                    nextTime.setVisibility(View.GONE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // Both fields are cleared on every selection, so times typed for one attraction
                // never carry over to another.
                returnTime.setText("");
                nextTime.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Save gets a null listener here. Its real handler is attached after show, so a validation
        // error can return without closing the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setTitle(R.string.add_fastpass)
                .setIcon(R.drawable.baseline_payment_black_48)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        // The dialog's buttons are only available once it is shown, which is why the handler is
        // attached in the show listener.
        dialog.setOnShowListener(arg -> {

            Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view -> {
                // nextOffset stays 0 for attractions that are not closed-end.
                int returnOffset, nextOffset = 0;

                if (FastpassDAO.getFastpassAttraction(attractionId).getClosedEnd()) {
                    // A negative offset means the text could not be read as a time.
                    returnOffset = BaseTimeUtils.convertTimeToOffset(returnTime.getText().toString());
                    if (returnOffset < 0) {
                        showInputError(returnTime, R.string.error_invalid_time);
                        return;
                    } else if (returnOffset % 5 != 0) {
                        showInputError(returnTime, R.string.error_multiple_of_5);
                        return;
                    }

                    // Entered times carry no AM/PM, so 12 hours are added until the time is no
                    // earlier than one hour before now. For example, an offset of 120 with current
                    // time 780 becomes 840.
                    while (returnOffset < MasterControl.getCurrentTimeInMins() - BaseTimeUtils.MINS_PER_HOUR)
                        returnOffset += 720;

                    // A return time after the attraction's last Fastpass time is rejected.
                    if (returnOffset > FastpassTimeUtils.getAttractionFastpassEndTime(attractionId)) {
                        showInputError(returnTime, R.string.error_beyond_last_fastpass);
                        return;
                    }

                    nextOffset = BaseTimeUtils.convertTimeToOffset(nextTime.getText().toString());
                    if (nextOffset < 0) {
                        showInputError(nextTime, R.string.error_invalid_time);
                        return;
                    }

                    // The next-available time gets the same 12-hour adjustment but no
                    // multiple-of-5 or end-time check.
                    while (nextOffset < MasterControl.getCurrentTimeInMins() - BaseTimeUtils.MINS_PER_HOUR)
                        nextOffset += 720;
                } else {
                    // No return time is entered, so start from the current time
                    returnOffset = MasterControl.getCurrentTimeInMins() +
                            FastpassTimeUtils.roundMinutes(MasterControl.getCurrentTimeInMins(), -5);
                }

                // The start, end and next times are stored as minute offsets.
                ContentValues values = new ContentValues();
                values.put("attraction_id", attractionId);
                values.put("start_time_offset", returnOffset);
                // Closed-end Fastpasses get an end time computed from their start time; the others
                // run until their park's closing time.
                values.put("end_time_offset", FastpassDAO.getFastpassAttraction(attractionId).getClosedEnd() ?
                        FastpassTimeUtils.calcFastpassEndTime(attractionId, values.getAsInteger("start_time_offset")) :
                        ParkDAO.getClosingTime(AttractionDAO.getAttraction(attractionId).getParkId()));
                values.put("next_time_offset", nextOffset);

                Utilities.dbMgr[Utilities.USER_DB_ID].getDB().insert("my_fastpasses", null, values);
                dialog.dismiss();

                ((MainActivity)getActivity()).launchMenuItem(R.id.fragment_my_fastpasses);
            });
        });

        // The dialog is pinned near the top of the window, 150 pixels down.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP;
        params.y = 150;
        window.setAttributes(params);

        return dialog;
    }

    /**
     * The error is shown on the field and focus moves there, which for the return field also runs
     * its keyboard listener.
     */
    private void showInputError(EditText errorV, int msgId) {
        errorV.setError(getString(msgId));
        errorV.requestFocus();
    }

    /**
     * This adapter keeps its own reference to the rows and shows only each row's title, both in
     * the closed spinner and in its drop-down.
     */
    private class RowAdapter extends ArrayAdapter<ListRow> {

        private ArrayList<ListRow> rows;
        private LayoutInflater inflater;

        RowAdapter(Context context, ArrayList<ListRow> values) {
            super(context, -1, values);
            this.rows = values;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every call, and convertView is not reused.
            View vi = inflater.inflate(R.layout.fastpass_rides, parent, false);
            ((TextView)vi.findViewById(R.id.ride_name)).setText(rows.get(position).getTitle());
            return vi;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View vi = inflater.inflate(R.layout.fastpass_rides, parent, false);
            ((TextView)vi.findViewById(R.id.ride_name)).setText(rows.get(position).getTitle());
            return vi;
        }
    }
}
