package app.evsalio;

import static app.evsalio.AppDriver.*;

import app.evsalio.base.activity.MainActivity;

import org.junit.After;
import org.junit.Before;

/** Tests that begin on the main screen, after the launcher fetched the schedules at 06:02. */
public abstract class AppTest {
    protected MainActivity main;

    @Before
    public void startOnMainScreen() throws Exception {
        startServer("06:02");
        main = startApp();
    }

    @After
    public void tearDown() {
        stopServer();
    }
}
