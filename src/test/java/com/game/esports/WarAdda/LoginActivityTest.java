package com.game.esports.WarAdda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.game.esports.WarAdda.API.SharedPrefManager;
import com.game.esports.WarAdda.Activities.LoginActivity;
import com.game.esports.WarAdda.Activities.PassForgetActivity;
import com.game.esports.WarAdda.Activities.SignupActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends StandInTest {

    private static final String GOOGLE_EMAIL = "google.player@example.com";

    /**
     * setup runs create, start and resume, so the screen's views and listeners exist on return.
     */
    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void signIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.userEmail)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void loginWithPhoneSavesSessionSendsPushTokenAndOpensHome() throws Exception {
        LoginActivity login = open();
        signIn(login, "9876543210", "secret123");

        // The backend stores a push token only with an access token from a login, so once it holds
        // one, the login reply has been handled.
        waitFor(() -> backend.pushToken("1") != null);
        // FirebaseMessaging keeps its token after first making it, so this reading equals the one
        // the app sent.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), backend.pushToken("1"));
        assertEquals(1, SharedPrefManager.getInstance(login).getUserId());
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginErrorsEndInTheirMessages() throws Exception {
        LoginActivity login = open();
        login.findViewById(R.id.btnSignIn).performClick();
        // Empty fields are caught on the click itself, so no wait is needed.
        assertEquals("Required", ((EditText) login.findViewById(R.id.userEmail)).getError().toString());

        // One activity serves all three attempts. Each attempt waits for its own toast, whose text
        // differs from the one before it.
        signIn(login, "nobody@example.com", "secret123");
        waitForToast("Account not found");
        signIn(login, GOOGLE_EMAIL, "secret123");
        waitForToast("Use Google Sign-In for this account");
        signIn(login, "player@example.com", "wrong");
        waitForToast("Wrong password");

        String server = System.getProperty("api.base.url");
        // A fresh screen is opened and clicked while the property points at port 1, where nothing
        // is expected to listen. The property is restored right after, so later clients reach the
        // server again.
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        signIn(open(), "player@example.com", "secret123");
        System.setProperty("api.base.url", server);
        waitForToast("Network Error");
        // No failed attempt saved a session or opened another screen.
        assertEquals(-1, SharedPrefManager.getInstance(login).getUserId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void launcherOpensLoginWhichGoesStraightToHomeForASavedUser() {
        Application app = RuntimeEnvironment.getApplication();
        // A saved id counts as a logged-in user. Robolectric gives each test a fresh application,
        // so the id does not carry into other tests.
        SharedPrefManager.getInstance(app).saveUserId(1);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void linksOpenSignupAndForgottenPassword() {
        LoginActivity login = open();
        login.findViewById(R.id.noAccount).performClick();
        next(login, SignupActivity.class);
        login.findViewById(R.id.forgetPassword).performClick();
        next(login, PassForgetActivity.class);
    }

    private static void googleResult(LoginActivity login, int resultCode, Intent data) {
        login.findViewById(R.id.btnGoogle).performClick();
        // Takes the intent the Google button started and answers it with the given result, as a
        // sign-in screen would.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signIn.intent, resultCode, data);
    }

    @Test
    public void googleLoginChecksServerSignsInToFirebaseAndOpensHome() throws Exception {
        LoginActivity login = open();
        googleResult(login, Activity.RESULT_OK,
                new Intent().putExtra("email", GOOGLE_EMAIL).putExtra("idToken", "demo-google-id-token"));

        waitFor(() -> SharedPrefManager.getInstance(login).getUserId() == 2);
        next(login, MainActivity.class);
    }

    @Test
    public void googleLoginRefusesPasswordAccountsAndCancelledSignIn() throws Exception {
        LoginActivity login = open();
        googleResult(login, Activity.RESULT_OK,
                new Intent().putExtra("email", "player@example.com").putExtra("idToken", "some-token"));
        waitForToast("Use email & password for this account");

        googleResult(login, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data fails at once, so the toast is read without waiting.
        assertEquals("Google sign-in failed", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, SharedPrefManager.getInstance(login).getUserId());
    }
}
