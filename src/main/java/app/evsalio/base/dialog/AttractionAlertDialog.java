/*
 * Builds the alert-settings dialog for one attraction whose id comes from the fragment arguments.
 * onCreateDialog reads the current alerts and wait time, shows toggles for a status alert and a
 * maximum-wait alert, and offers Save only within the alert limit. Save and Clear write the alert
 * object back through the handler, then ask the activity for an immediate update.
 */
package app.evsalio.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.evsalio.base.BaseAlertHandler;
import app.evsalio.base.BaseTimeUtils;
import app.evsalio.base.R;
import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.base.dto.BaseAlertDTO;

/**
 * Options for setting an attraction-related alert.
 */
public class AttractionAlertDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a CommonActivity; its control object supplies the alert handler,
        // feature manager and settings used below.
        CommonActivity activity = (CommonActivity)getActivity();
        BaseAlertHandler alertHandler = activity.getControl().getAlertHandler();
        // Without arguments the id falls back to 0.
        int attractionId = (getArguments() != null) ? getArguments().getInt(BaseAlertHandler.ATTRACTION_ID_KEY) : 0;
        BaseAlertDTO currAlerts = alertHandler.getAttractionAlerts(attractionId);
        // currTime is read once and shared by the label, the spinner choices and the Save handler,
        // so later changes are not reflected.
        int currTime = WaitTimeDAO.getWaitTime(attractionId);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_attraction_alert, null);

        if (!activity.getControl().getFeatureManager().isEnabled(R.string.feature_unlimited_alerts)) {
            TextView usageNotice = (TextView)view.findViewById(R.id.usage_notice);
            setVisibility(usageNotice, true);
            usageNotice.setText(getString(R.string.alerts_used, alertHandler.getAlertCount()));

            View infoIcon = view.findViewById(R.id.info_icon);
            setVisibility(infoIcon, true);
            infoIcon.setOnClickListener(v ->
                    new AlertDialog.Builder(activity).setMessage(R.string.alert_limit_message).setPositiveButton(R.string.close, null).create().show()
            );
        }

        TextView attractionName = (TextView)view.findViewById(R.id.attraction_name);
        attractionName.setText(AttractionDAO.getAttraction(attractionId).getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(view)
                .setTitle(R.string.set_alerts)
                .setIcon(R.drawable.round_add_alert_black_48)
                .setNegativeButton(R.string.exit, null);

        // Without unlimited alerts, at most 2 attractions may have alerts
        if (activity.getControl().getFeatureManager().isEnabled(R.string.feature_unlimited_alerts) || alertHandler.getAlertCount() < 2 || alertHandler.attractionHasAlert(attractionId)) {
            // When the gate above fails, no Save button is added. For example, with alerts already
            // on two other attractions, a third gets only Exit. An attraction that already has an
            // alert always passes, so its alert stays editable at the limit.
            ToggleButton statusBtn = (ToggleButton)view.findViewById(R.id.btn_status);
            TextView currStatus = (TextView)view.findViewById(R.id.operating_status);

            if (currTime != BaseTimeUtils.TimeLabel.NOT_OPERATING_TODAY.getTimeCode()) {
                setVisibility(statusBtn, true);
                // '\0' marks no status alert, so any stored status character turns the toggle on.
                statusBtn.setChecked((currAlerts.getOperatingStatus() != '\0'));
                setVisibility(currStatus, statusBtn.isChecked());
                // The label names the state opposite to the current one: an open attraction shows
                // closed.
                currStatus.setText(((BaseTimeUtils.TimeLabel.isOpen(currTime)) ? R.string.closed : R.string.open));

                statusBtn.setOnClickListener(v -> {
                    ToggleButton tb = (ToggleButton)v;
                    setVisibility(currStatus, tb.isChecked());
                });
            }

            ToggleButton maxTimeBtn = (ToggleButton)view.findViewById(R.id.btn_wait_times);
            Spinner maxTimes = (Spinner)view.findViewById(R.id.spinner_wait_times);
            ArrayAdapter<String> times = new ArrayAdapter<String>(activity, R.layout.spinner_text_selected);

            // Offer every 5-minute step below the current wait time
            if (BaseTimeUtils.TimeLabel.isOpen(currTime)) {
                // Steps down from five below the current wait to 5. A wait of 23 adds 18, 13 and
                // 8. A wait of 5 or less adds nothing, which leaves the wait toggle hidden.
                for (int lp = currTime - 5; lp >= 5; lp -= 5) {
                    times.add(BaseTimeUtils.getWaitText(lp, activity.getControl().getSettings().showHoursAndMinutes(), false));
                }
            }

            if (!times.isEmpty()) {
                setVisibility(maxTimeBtn, true);
                // A waitMax of 0 means no wait alert.
                maxTimeBtn.setChecked((currAlerts.getWaitMax() != 0));
                setVisibility(maxTimes, maxTimeBtn.isChecked());
                times.setDropDownViewResource(R.layout.spinner_text);
                maxTimes.setAdapter(times);

                maxTimeBtn.setOnClickListener(v -> {
                    ToggleButton tb = (ToggleButton)v;
                    setVisibility(maxTimes, tb.isChecked());
                });

                if (currAlerts.getWaitMax() != 0) {
                    // Matching is by formatted text, so it must use the same flags as the entries
                    // added above.
                    maxTimes.setSelection(times.getPosition(BaseTimeUtils.getWaitText(currAlerts.getWaitMax(), activity.getControl().getSettings().showHoursAndMinutes(), false)));
                }
            }

            builder.setPositiveButton(R.string.save, (dialog, which) -> {
                // Stores 'C' when the current time counts as open and 'O' otherwise, matching the
                // label. An unchecked toggle stores '\0'.
                currAlerts.setOperatingStatus((statusBtn.isChecked()) ? BaseTimeUtils.TimeLabel.isOpen(currTime) ? 'C' : 'O' : '\0');
                // The chosen entry is parsed back to minutes. An unchecked toggle stores 0.
                currAlerts.setWaitMax((maxTimeBtn.isChecked()) ? BaseTimeUtils.timeStringToMins(maxTimes.getSelectedItem().toString()) : 0);

                // The handler's alert object is changed in place and handed back.
                alertHandler.updateAlerts(attractionId, currAlerts);
                activity.signalUpdate(CommonActivity.UpdateAction.IMMEDIATE);
            });
        }

        if (alertHandler.attractionHasAlert(attractionId)) {
            builder.setNeutralButton(R.string.clear_alerts, (dialog, which) -> {
                // Clearing writes the same '\0' and 0 markers that Save uses for off, rather than
                // removing the record.
                currAlerts.setOperatingStatus('\0');
                currAlerts.setWaitMax(0);

                alertHandler.updateAlerts(attractionId, currAlerts);
                activity.signalUpdate(CommonActivity.UpdateAction.IMMEDIATE);
            });
        }

        return builder.create();
    }

    /**
     * Set the visibility of a view.
     *
     * @param item The item to update.
     * @param isVisible Whether or not the item is visible.
     */
    private void setVisibility(View item, boolean isVisible) {
        // INVISIBLE keeps the view's space, so hiding a control does not shift the others.
        item.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
