/*
 * Signs a user in by email or phone with a password, or by Google account, and then opens
 * MainActivity. Both paths first ask the server how the account was created: a getLoginVia() of 0
 * continues to password login, while the Google path needs 1 and then signs into Firebase before
 * reaching the same server login. A successful login stores the user id and access token through
 * SharedPrefManager, sends the device's messaging token to the server, and replaces this screen
 * with MainActivity. One ProgressDialog is shown at the start of each request chain and dismissed
 * on failure branches or when the final login answers.
 */
package com.game.esports.WarAdda.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.game.esports.WarAdda.API.APIClient;
import com.game.esports.WarAdda.API.MyApi;
import com.game.esports.WarAdda.API.SharedPrefManager;
import com.game.esports.WarAdda.MainActivity;
import com.game.esports.WarAdda.R;
import com.game.esports.WarAdda.databinding.ActivityLoginBinding;
import com.game.esports.WarAdda.model.CheckEmailPhoneResponse;
import com.game.esports.WarAdda.model.CheckEmailResponse;
import com.game.esports.WarAdda.model.LoginResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    private ActivityLoginBinding binding;

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth auth;
    private MyApi myApi;

    private ProgressDialog pd;
    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result; results
     * with any other code are passed over.
     */
    private final int RC_SIGN_IN = 11;

    /**
     * Set in onDestroy; the login response callback checks it and returns without touching the
     * dialog or starting MainActivity once the screen is gone.
     */
    private boolean isDestroyedSafe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keep the keyboard hidden when the screen opens
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        auth = FirebaseAuth.getInstance();

        initApi();
        setupGoogleSignIn();
        setupProgressDialog();
        setupClicks();

        // Already logged in check
        if (SharedPrefManager.getInstance(LoginActivity.this).getUserId() != -1) {
            // A stored user id other than -1 means handleSuccess ran on an earlier launch, so the
            // login form is skipped.
            goToMain();
        }
    }

    // ================= INIT =================
    private void initApi() {
        // If building the Retrofit client throws, myApi stays null; updateFcmToken checks for that
        // before using it.
        try {
            myApi = APIClient
                    .getApiClient(getApplicationContext())
                    .create(MyApi.class);
        } catch (Exception e) {
            myApi = null;
        }
    }

    private void setupProgressDialog() {
        pd = new ProgressDialog(this);
        pd.setTitle("Please Wait");
        pd.setMessage("Logging you in...");
        // Not cancelable, so the user can't dismiss it while a request chain is still running; the
        // callbacks dismiss it themselves.
        pd.setCancelable(false);
    }

    private void setupGoogleSignIn() {
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(
                        GoogleSignInOptions.DEFAULT_SIGN_IN
                )
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    // ================= UI CLICKS =================
    private void setupClicks() {

        binding.btnSignIn.setOnClickListener(v -> attemptLogin());

        // The chooser's result comes back through onActivityResult under RC_SIGN_IN.
        binding.btnGoogle.setOnClickListener(v ->
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN)
        );

        binding.noAccount.setOnClickListener(v ->
                startActivity(new Intent(LoginActivity.this, SignupActivity.class))
        );

        binding.forgetPassword.setOnClickListener(v ->
                startActivity(new Intent(LoginActivity.this, PassForgetActivity.class))
        );

        // Keyboard login support
        binding.password.setOnEditorActionListener((v, actionId, event) -> {
            // Any editor action on the password field, whatever its actionId, triggers a login
            // attempt and is reported as handled.
            attemptLogin();
            return true;
        });
    }

    // ================= LOGIN LOGIC =================
    private void attemptLogin() {

        // Both fields are trimmed, so input made only of spaces counts as empty and stops at the
        // checks below.
        String input = binding.userEmail.getText().toString().trim();
        String pass = binding.password.getText().toString().trim();

        if (TextUtils.isEmpty(input)) {
            binding.userEmail.setError("Required");
            return;
        }

        if (TextUtils.isEmpty(pass)) {
            binding.password.setError("Required");
            return;
        }

        checkEmailOrPhoneBeforeLogin(input, pass);
    }

    // ================= CHECK EMAIL / PHONE =================
    private void checkEmailOrPhoneBeforeLogin(String input, String pass) {

        // The dialog stays up through to performLogin on the password path; each early exit below
        // dismisses it.
        pd.show();

        boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(input).matches();

        String email = isEmail ? input : "";
        String phone = isEmail ? "" : input;

        myApi.checkEmailOrPhoneExists(email, phone)
                .enqueue(new Callback<CheckEmailPhoneResponse>() {

                    @Override
                    public void onResponse(Call<CheckEmailPhoneResponse> call,
                                           Response<CheckEmailPhoneResponse> response) {

                        if (!response.isSuccessful() || response.body() == null) {
                            pd.dismiss();
                            showToast("Account check failed");
                            return;
                        }

                        if (!response.body().isSuccess()) {
                            pd.dismiss();
                            showToast(response.body().getMessage());
                            return;
                        }

                        // 0 marks an account for password login; any other value is refused here
                        // and pointed to Google sign-in.
                        if (response.body().getLoginVia() == 0) {
                            // The original input, email or phone, is passed on as the login
                            // identifier, and the dialog is left showing.
                            performLogin(input, pass);
                        } else {
                            pd.dismiss();
                            showToast("Use Google Sign-In for this account");
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<CheckEmailPhoneResponse> call,
                            Throwable t
                    ) {
                        pd.dismiss();
                        showToast("Network Error");
                    }
                });
    }

    // ================= MANUAL LOGIN =================
    private void performLogin(String userEmail, String userPass) {

        // Both callers arrive with the dialog already shown, so this only shows it if it is
        // hidden.
        if (!pd.isShowing()) pd.show();

        myApi.loginUser(userEmail, userPass)
                .enqueue(new Callback<LoginResponse>() {

                    @Override
                    public void onResponse(
                            Call<LoginResponse> call,
                            Response<LoginResponse> response) {

                        // Returns before dismissing the dialog or starting MainActivity when the
                        // activity has already been destroyed.
                        if (isDestroyedSafe) return;
                        pd.dismiss();

                        if (response.isSuccessful() && response.body() != null) {
                            LoginResponse loginData = response.body();

                            if (loginData.isSuccess()) {
                                handleSuccess(loginData);
                            } else {
                                showToast(loginData.getMessage());
                            }
                        } else {
                            // An HTTP error or an empty body is reported as invalid credentials,
                            // whatever the cause.
                            showToast("Invalid credentials");
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginResponse> call, Throwable t) {
                        pd.dismiss();
                        showToast("Connection error");
                    }
                });
    }

    // ================= GOOGLE LOGIN =================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account =
                        task.getResult(ApiException.class);

                if (account != null) {
                    verifyGoogleViaServer(account);
                }

            } catch (ApiException e) {
                showToast("Google sign-in failed");
            }
        }
    }

    private void verifyGoogleViaServer(GoogleSignInAccount googleAcc) {
        pd.show();

        // The Google email is checked on the server first, so an account registered for password
        // login does not enter through Google.
        myApi.checkEmailExists(googleAcc.getEmail())
                .enqueue(new Callback<CheckEmailResponse>() {
                    @Override
                    public void onResponse(
                            Call<CheckEmailResponse> call,
                            Response<CheckEmailResponse> response) {

                        if (response.isSuccessful() && response.body() != null) {
                            // Only a successful answer with getLoginVia() equal to 1 continues;
                            // the dialog stays up for the Firebase step.
                            if (response.body().isSuccess()
                                    && response.body().getLoginVia() == 1) {
                                authWithFirebase(googleAcc);
                            } else {
                                pd.dismiss();
                                showToast("Use email & password for this account");
                                // Signs the Google account out of this client so the next Google
                                // button press starts a fresh sign-in.
                                mGoogleSignInClient.signOut();
                            }
                        } else {
                            pd.dismiss();
                            showToast("Server verification failed");
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckEmailResponse> call, Throwable t) {
                        pd.dismiss();
                        showToast("Network error");
                    }
                });
    }

    private void authWithFirebase(GoogleSignInAccount googleAcc) {
        AuthCredential credential =
                GoogleAuthProvider.getCredential(
                        googleAcc.getIdToken(),
                        null
                );

        auth.signInWithCredential(credential)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // After Firebase accepts the Google credential, the server login is called
                        // with the Google email and the Firebase user id in the password argument.
                        performLogin(googleAcc.getEmail(), auth.getUid());
                    } else {
                        pd.dismiss();
                        showToast("Firebase Auth failed");
                    }
                });
    }

    // ================= SUCCESS =================
    private void handleSuccess(LoginResponse data) {

        SharedPrefManager sp =
                SharedPrefManager.getInstance(this);

        // The id saved here is the value onCreate compares with -1 on later launches, and the
        // token is what updateFcmToken sends.
        sp.saveUserId(data.getUserId());
        sp.saveAccessToken(data.getAccess_token());

        // Runs asynchronously and may complete after this activity has finished; nothing waits for
        // its result.
        updateFcmToken(data.getAccess_token());
        goToMain();
    }

    private void updateFcmToken(String userToken) {
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && myApi != null) {

                        // The access token is prefixed with 'Bearer ' and sent with the device's
                        // messaging token; both callbacks are empty, so success and failure are
                        // ignored.
                        myApi.updateFcmToken(
                                "Bearer " + userToken,
                                task.getResult()
                        ).enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call,
                                                   Response<ResponseBody> response) {
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call,
                                                  Throwable t) {
                            }
                        });
                    }
                });
    }

    private void goToMain() {
        Intent intent =
                new Intent(LoginActivity.this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK empties the task first, so Back from MainActivity does not
        // return to this screen.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );
        startActivity(intent);
        finish();
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyedSafe = true;
    }
}
