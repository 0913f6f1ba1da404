package com.dortavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dortavel.AppTestCase;
import com.dortavel.R;
import com.dortavel.app.BaseApp;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

    /** J2: an SMS without a code leaves the code field alone; the code SMS fills it with the code between the brackets. */
    @Test
    public void codeSmsFillsCodeField() {
        RegistActivity regist = requestCode("13850000001");
        String code = server.validationCode("13850000001");
        sms("今晚一起吃饭吗");
        assertEquals("", text(regist, R.id.regist_edit_validation));
        sms("(" + code + ")验证码");
        assertEquals(code, text(regist, R.id.regist_edit_validation));
    }

    /** The phone receives an SMS with the text. */
    private void sms(String body) {
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // 3GPP SMS-DELIVER: no SMSC, sender 106900, UCS2, time stamp, text length, text
        pdu.writeBytes(new byte[] {0, 4, 6, (byte) 0x81, 1, (byte) 0x96, 0, 0, 8, 0x52, 1, 0x10, 0, 0, 0, 0x23, (byte) text.length});
        pdu.writeBytes(text);
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** J2: leaving the login screen and coming back keeps one SMS receiver; closing the screen releases it. */
    @Test
    public void loginScreenKeepsOneSmsReceiver() {
        ActivityController<RegistActivity> c = Robolectric.buildActivity(RegistActivity.class, new Intent()).setup();
        c.pause().stop().restart().resume();
        c.pause().stop().restart().resume();
        assertEquals(1, smsReceivers());
        c.pause().stop().destroy();
        assertEquals(0, smsReceivers());
    }

    private int smsReceivers() {
        return shadowOf(app).getReceiversForIntent(new Intent("android.provider.Telephony.SMS_RECEIVED")).size();
    }
}
