/*
 * Gives typed access to the login layout's views. inflate builds the layout with no parent and
 * looks up each view once by id, and getRoot hands back the inflated root for the screen to show.
 */
package com.game.esports.WarAdda.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.game.esports.WarAdda.R;

// View binding of res/layout/activity_login.xml, written by hand as the generator would (no Gradle here)
public final class ActivityLoginBinding {

    private final View rootView;

    public final EditText userEmail;
    public final EditText password;
    public final Button btnSignIn;
    public final Button btnGoogle;
    public final TextView noAccount;
    public final TextView forgetPassword;

    /**
     * findViewById gives null for an id the layout lacks, so each field is only as complete as
     * activity_login.xml.
     */
    private ActivityLoginBinding(View rootView) {
        this.rootView = rootView;
        userEmail = rootView.findViewById(R.id.userEmail);
        password = rootView.findViewById(R.id.password);
        btnSignIn = rootView.findViewById(R.id.btnSignIn);
        btnGoogle = rootView.findViewById(R.id.btnGoogle);
        noAccount = rootView.findViewById(R.id.noAccount);
        forgetPassword = rootView.findViewById(R.id.forgetPassword);
    }

    public static ActivityLoginBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes take effect only once the caller
        // attaches it.
        return new ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
