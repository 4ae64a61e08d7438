/*
 * Builds a dialog for setting alerts on one attraction: a change in operating status, a maximum
 * wait time and a Fastpass return time. It reads the attraction id from the fragment arguments and
 * loads that attraction's current alerts from the activity's CustomAlertHandler. It shows only the
 * controls that make sense for today's wait time and Fastpass availability. Save writes the chosen
 * values back through updateAlerts and asks the activity for an immediate update; Clear does the
 * same with every field reset. Without the unlimited-alerts feature, a usage notice is shown and
 * alerts can only be added while fewer than two attractions have them.
 */
package app.evsalio.disneybase.dialog;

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
import app.evsalio.base.MasterControl;
import app.evsalio.base.activity.CommonActivity;
import app.evsalio.base.dao.AttractionDAO;
import app.evsalio.base.dao.WaitTimeDAO;
import app.evsalio.disneybase.CustomAlertHandler;
import app.evsalio.disneybase.FastpassTimeUtils;
import app.evsalio.disneybase.R;
import app.evsalio.disneybase.dao.FastpassDAO;
import app.evsalio.disneybase.dao.FastpassTimeDAO;
import app.evsalio.disneybase.dto.CustomAlertDTO;

public class AttractionAlertDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        CommonActivity act = (CommonActivity) getActivity();
        CustomAlertHandler handler = (CustomAlertHandler) act.getControl().getAlertHandler();

        // The id stays 0 when the fragment was created without arguments.
        int attractionId = 0;
        if (getArguments() != null)
            attractionId = getArguments().getInt(BaseAlertHandler.ATTRACTION_ID_KEY);
        // A final copy is needed because the button lambdas below capture the id.
        final int id = attractionId;

        // This object is changed in place by the Save and Clear handlers and then passed back to
        // updateAlerts.
        final CustomAlertDTO currentAlerts = handler.getAttractionAlerts(id);

        // The wait time doubles as a status code, so NOT_OPERATING_TODAY and isOpen are checked on
        // it before it is used as minutes.
        final int waitTime = WaitTimeDAO.getWaitTime(id);

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_attraction_alert, null);

        // In limited mode, the dialog shows how many alerts are in use and an info icon that
        // explains the limit.
        if (!act.getControl().getFeatureManager().isEnabled(R.string.feature_unlimited_alerts)) {
            View usageView = layout.findViewById(R.id.usage_notice);
            setVisibility(usageView, true);
            ((TextView) usageView).setText(getString(R.string.alerts_used, handler.getAlertCount()));

            View infoView = layout.findViewById(R.id.info_icon);
            setVisibility(infoView, true);
            infoView.setOnClickListener(v -> new AlertDialog.Builder(act)
                    .setMessage(R.string.alert_limit_message)
                    .setPositiveButton(R.string.close, null).create().show());
        }

        TextView attractionView = layout.findViewById(R.id.attraction_name);
        attractionView.setText(AttractionDAO.getAttraction(id).getName());

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(act)
                .setView(layout)
                .setTitle(R.string.set_alerts)
                .setIcon(R.drawable.round_add_alert_black_48)
                .setNegativeButton(R.string.exit, null);

        // Without unlimited alerts, only two attractions may have alerts
        if (act.getControl().getFeatureManager().isEnabled(R.string.feature_unlimited_alerts) ||
             handler.getAlertCount() < 2 ||
             handler.attractionHasAlert(id)) {

            // The status toggle becomes visible only when the attraction operates today.
            final ToggleButton status = layout.findViewById(R.id.btn_status);
            final TextView statusLabel = layout.findViewById(R.id.operating_status);

            if (waitTime != BaseTimeUtils.TimeLabel.NOT_OPERATING_TODAY.getTimeCode()) {
                setVisibility(status, true);

                // A status of '\0' means no status alert is set.
                status.setChecked(currentAlerts.getOperatingStatus() != '\0');
                setVisibility(statusLabel, status.isChecked());

                // The label names the state to be alerted about, which is the opposite of the
                // current state: an open attraction gets "closed".
                statusLabel.setText(BaseTimeUtils.TimeLabel.isOpen(waitTime) ? R.string.closed : R.string.open);

                status.setOnClickListener(v -> setVisibility(statusLabel, ((ToggleButton)v).isChecked()));
            }

            final ToggleButton waitTimes = layout.findViewById(R.id.btn_wait_times);
            final Spinner waitTimeSpinner = layout.findViewById(R.id.spinner_wait_times);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(act, R.layout.spinner_text_selected);
            // The list holds only thresholds below the current wait, in steps of 5. For a wait of
            // 25 it holds 20, 15, 10 and 5. For a wait of 5 or less, or a closed attraction, it
            // stays empty.
            if (BaseTimeUtils.TimeLabel.isOpen(waitTime)) {
                for (int i = waitTime - 5; i >= 5; i -= 5)
                    adapter.add(BaseTimeUtils.getWaitText(i, act.getControl().getSettings().showHoursAndMinutes(), false));
            }

            // An empty list leaves the wait-time toggle hidden.
            if (!adapter.isEmpty()) {
                setVisibility(waitTimes, true);
                waitTimes.setChecked(currentAlerts.getWaitMax() != 0);
                setVisibility(waitTimeSpinner, waitTimes.isChecked());

                adapter.setDropDownViewResource(R.layout.spinner_text);
                waitTimeSpinner.setAdapter(adapter);

                waitTimes.setOnClickListener(v -> setVisibility(waitTimeSpinner, ((ToggleButton)v).isChecked()));

                // The saved threshold is found again by matching its formatted text. getPosition
                // returns -1 if that text is not in the current list.
                if (currentAlerts.getWaitMax() != 0) {
                    int index = adapter.getPosition(BaseTimeUtils.getWaitText(currentAlerts.getWaitMax(),
                            act.getControl().getSettings().showHoursAndMinutes(), false));
                    waitTimeSpinner.setSelection(index);
                }
            }

            final ToggleButton fastpassReturns = layout.findViewById(R.id.btn_fastpass_return);
            final Spinner fastpassTimeSpinner = layout.findViewById(R.id.spinner_fastpass_times);
            adapter = new ArrayAdapter<>(act, R.layout.spinner_text_selected);
            if (FastpassDAO.hasFastpass(id)) {
                // The options start 5 minutes after now plus the lead time. For example, now 600
                // with a lead of 30 gives 635, then 640, and so on up to the attraction's Fastpass
                // end time.
                int fastpassWaitTime = FastpassTimeDAO.getFastpassLeadTime(id, MasterControl.getCurrentTimeInMins(), false);
                if (BaseTimeUtils.TimeLabel.isOpen(fastpassWaitTime)) {
                    for (int i = MasterControl.getCurrentTimeInMins() + fastpassWaitTime + 5;
                         i <= FastpassTimeUtils.getAttractionFastpassEndTime(id);
                         i += 5) {
                        adapter.add(BaseTimeUtils.getTimeFromMins(i, true));
                    }
                }
            }

            if (!adapter.isEmpty()) {
                setVisibility(fastpassReturns, true);
                // An offset of 0 means no Fastpass return alert is set.
                fastpassReturns.setChecked(currentAlerts.getFastpassOffsetTime() != 0);
                setVisibility(fastpassTimeSpinner, fastpassReturns.isChecked());

                adapter.setDropDownViewResource(R.layout.spinner_text);
                fastpassTimeSpinner.setAdapter(adapter);

                fastpassReturns.setOnClickListener(v -> setVisibility(fastpassTimeSpinner, ((ToggleButton)v).isChecked()));

                if (currentAlerts.getFastpassOffsetTime() != 0) {
                    int index = adapter.getPosition(BaseTimeUtils.getTimeFromMins(currentAlerts.getFastpassOffsetTime(), true));
                    fastpassTimeSpinner.setSelection(index);
                }
            }

            // Save is added only inside the allowance check, so at the limit the user can view or
            // clear alerts but not add new ones.
            alertBuilder.setPositiveButton(R.string.save, (dialog, which) -> {

                // 'C' asks for an alert when an open attraction closes; 'O' asks for one when it
                // opens.
                currentAlerts.setOperatingStatus(status.isChecked() ?
                        (BaseTimeUtils.TimeLabel.isOpen(waitTime) ? 'C' : 'O') :
                        '\0');

                // The spinner text is parsed back into minutes, so getWaitText and
                // timeStringToMins must stay compatible.
                currentAlerts.setWaitMax(waitTimes.isChecked() ? BaseTimeUtils.timeStringToMins(waitTimeSpinner.getSelectedItem().toString()) :
                        0);

                currentAlerts.setFastpassOffsetTime(fastpassReturns.isChecked() ? BaseTimeUtils.convertTimeToMins(fastpassTimeSpinner.getSelectedItem().toString()) :
                        0);

                handler.updateAlerts(id, currentAlerts);
                act.signalUpdate(CommonActivity.UpdateAction.IMMEDIATE);
            });
        }

        // Clear is offered whenever this attraction already has alerts, even at the limit.
        if (handler.attractionHasAlert(id)) {
            alertBuilder.setNeutralButton(R.string.clear_alerts, (dialog, which) -> {

                currentAlerts.setOperatingStatus('\0');
                currentAlerts.setWaitMax(0);
                currentAlerts.setFastpassOffsetTime(0);

                handler.updateAlerts(id, currentAlerts);
                act.signalUpdate(CommonActivity.UpdateAction.IMMEDIATE);            });
        }

        return alertBuilder.create();
    }

    /**
     * INVISIBLE keeps the view's layout space, so rows don't shift when toggles change.
     */
    private void setVisibility(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
