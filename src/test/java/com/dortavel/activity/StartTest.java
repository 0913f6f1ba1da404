package com.dortavel.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dortavel.AppTestCase;
import com.dortavel.app.BaseApp;

import org.junit.Test;

public class StartTest extends AppTestCase {
    /** J1, J56: the Application starts and the splash sends a user with no stored login to the login screen. */
    @Test
    public void launcherSendsNewUserToLogin() {
        assertTrue(app instanceof BaseApp);
        launch(WaitingActivity.class, new Intent(Intent.ACTION_MAIN));
        follow(RegistActivity.class);
    }

    /** J2: log in with the phone and the code the server sent; the passenger home opens. */
    @Test
    public void loginWithCodeOpensPassengerHome() {
        login("13800000001");
        assertTrue(server.customer("13800000001") != null);
    }
}
