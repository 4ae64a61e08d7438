package app.evsalio.disneybase.activity;

import app.evsalio.disneybase.MasterControl;

/**
 * Start screen of the fastpass edition: the same start-up as the core's, with the fastpass
 * edition's {@link MasterControl}, so that its screens, routes and alerts are the ones that run.
 */
public class SplashActivity extends app.evsalio.base.activity.SplashActivity {

    @Override
    protected app.evsalio.base.MasterControl createControl() {
        return new MasterControl(this);
    }
}
