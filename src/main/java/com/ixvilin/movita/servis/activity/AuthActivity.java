/*
 * Gates the app behind a device password by switching the screen between register, login, pending
 * and authenticated states. Sticky AuthEvent deliveries on the main thread choose the state. A
 * button click reads the entered password, switches to pending and hands the password to
 * DataManager to register or authenticate; the answer comes back later as a new AuthEvent. The
 * registering and authenticating flags record which request was in flight, so each state method
 * knows which dialog to show, and every state method except pendingState clears both. Non-auth
 * errors show a connection dialog and re-enable the inputs.
 */
package com.ixvilin.movita.servis.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixvilin.movita.servis.R;
import com.ixvilin.movita.servis.annotation.Subscriber;
import com.ixvilin.movita.servis.events.AuthEvent;
import com.ixvilin.movita.servis.events.ErrorEvent;
import com.ixvilin.movita.servis.events.EventFactory;
import com.ixvilin.movita.servis.manager.CacheManager;
import com.ixvilin.movita.servis.manager.DataManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.mivaro.and.essentials.annotations.ActivityMeta;
import org.mivaro.and.essentials.annotations.BindView;
import org.mivaro.and.essentials.annotations.Use;
import org.mivaro.and.essentials.util.StringUtils;

@Subscriber
@ActivityMeta(layoutRes = R.layout.activity_auth, titleId = R.string.title_activity_password)
public class AuthActivity extends NavigableActivity {
    @BindView(R.id.pass_field)
    private EditText passField;

    /**
     * Confirmation field, visible only in the register state; registration goes ahead only when
     * its text equals passField.
     */
    @BindView(R.id.pass_field2)
    private EditText passField2;

    @BindView(R.id.check_button)
    private Button checkBtn;

    @BindView(R.id.pass_progress)
    private ProgressBar progressBar;

    @BindView(R.id.pass_info)
    private TextView infoTV;

    /**
     * Set just before a register or authenticate request and cleared by the state methods, so the
     * next state can tell a reply to this screen's request from an initial delivery.
     */
    private boolean registering = false;
    private boolean authenticating = false;
    @Use
    private DataManager dataManager;

    /**
     * Keeps onError from stacking connection dialogs; cleared when the user presses OK.
     */
    private boolean dialogOpen = false;

    @Use
    private CacheManager cacheManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager.config();
        String password = cacheManager.getPassword();

        // Puts the screen in login state so the button has a listener and the fields are enabled
        // before any AuthEvent arrives.
        loginState();

        if (!StringUtils.isEmpty(password)) {
            passField.setText(password);
            // The click is posted to the main looper instead of being made here, so it runs after
            // onCreate returns. It goes to whatever listener the button has by then: onCheckLogin,
            // unless an AuthEvent has switched the screen to another state.
            new Handler().post(() -> {
                checkBtn.performClick();
            });
        }
    }

    /**
     * Because the subscription is sticky, it receives the latest AuthEvent as soon as it
     * registers. Not registered leads to registerState, registered and authenticated to
     * authenticatedState, and registered but not authenticated to loginState.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAuthEvent(AuthEvent event) {
        if (event.isRegistered()) {
            if (event.isAuthenticated()) {
                authenticatedState();
            } else {
                loginState();
            }
        } else {
            registerState();
        }
    }

    /**
     * Returns the entered password and switches to pending, or shows a toast and returns null for
     * an empty field, leaving the inputs as they were.
     */
    private String preCheck() {
        String enteredPass = passField.getText().toString();
        if (StringUtils.isEmpty(enteredPass)) {
            showToast(R.string.empty_pass, true);
            return null;
        }

        pendingState();
        return enteredPass;
    }

    public void onCheckLogin(View view) {
        String pass = preCheck();
        if (pass != null) {
            authenticating = true;
            dataManager.authenticate(pass);
        }
    }

    public void onCheckRegister(View view) {
        String pass = preCheck();
        // Empty input and a mismatched confirmation both land in registerState. That call
        // re-enables what preCheck disabled and, with registering still false, shows the
        // registration dialog again.
        if (pass != null && pass.equals(passField2.getText().toString())) {
            registering = true;
            dataManager.register(pass);
        } else {
            registerState();
        }
    }

    public void registerState() {
        passField2.setVisibility(View.VISIBLE);
        checkBtn.setText(R.string.register);
        checkBtn.setOnClickListener(this::onCheckRegister);
        checkBtn.setEnabled(true);
        passField.setEnabled(true);
        passField2.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        infoTV.setVisibility(View.INVISIBLE);
        // The info dialog appears on first arrival and after a rejected attempt, but not when a
        // register request from this screen comes back unregistered.
        if (!registering) {
            new AlertDialog.Builder(this).setTitle("Kayıt Oluşturulması Gerekiyor")
                    .setMessage("Cihaza yetkili kişiden başka kişilerin erişememesi için şifre oluşturmanız gerekmektedir.")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .setIcon(android.R.drawable.ic_dialog_info).show();
        }
        registering = false;
        authenticating = false;
    }


    public void loginState() {
        passField2.setVisibility(View.GONE);
        checkBtn.setText(R.string.pass_check);
        checkBtn.setOnClickListener(this::onCheckLogin);
        checkBtn.setEnabled(true);
        passField.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        infoTV.setVisibility(View.INVISIBLE);
        // Only a login attempt from this screen that comes back not authenticated shows the
        // wrong-password dialog; the call from onCreate shows none.
        if (authenticating) {
            new AlertDialog.Builder(this).setTitle("Şifre Yanlış")
                    .setMessage("Daha önce oluşturmuş olduğunuz şifreyi giriniz. Eğer hatırlamıyor iseniz hizmet merkesini arayınız")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    })
                    .setIcon(android.R.drawable.ic_dialog_info).show();
        }
        registering = false;
        authenticating = false;
    }

    public void authenticatedState() {
        progressBar.setVisibility(View.GONE);
        infoTV.setText(R.string.pass_success);
        // After a registration, the loggedIn event waits until the user confirms the success
        // dialog; after a plain login it is posted at once.
        if (registering) {
            new AlertDialog.Builder(this).setTitle("Kayıt Başarılı!")
                    .setMessage("Şifreniz başarılı bir şekilde kaydedilmiştir. Şifrenizi unutmayınız! Wi-Fi üzerinden cihaza bağlanırken aynı şifreyi kullanarak bağlanabilirsiniz.")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        post(EventFactory.loggedIn());
                    })
                    .setIcon(android.R.drawable.ic_dialog_info).show();
        } else {
            post(EventFactory.loggedIn());
        }
        registering = false;
        authenticating = false;
    }

    /**
     * Locks the inputs while a request is in flight; the next AuthEvent or a non-auth error
     * unlocks them.
     */
    public void pendingState() {
        checkBtn.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        passField.setEnabled(false);
        passField2.setEnabled(false);
        infoTV.setVisibility(View.VISIBLE);
        infoTV.setText(R.string.pass_progress);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorEvent event) {
        // AUTH errors are left to the AuthEvent flow, and dialogOpen lets only one connection
        // dialog be open at a time.
        if (event.getType() != ErrorEvent.Type.AUTH && !dialogOpen) {
            dialogOpen = true;
            new AlertDialog.Builder(this).setTitle("Wi-Fi Bağlantısı Yok veya Telefon Uçak Modunda Değil")
                    .setMessage("Cihaza Wi-Fi üzerinden bağlanınız. Wi-Fi adı \"wifiexample1\" ise şifre \"wifiexample1\" dır. Bağlanmak istediğiniz cihaza bu yöntem ile bağlanabilirsiniz. Telefonunuzu uçak moduna alınız.")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        dialogOpen = false;
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            // Undoes pendingState so the user can retry; registering and authenticating keep their
            // values.
            checkBtn.setEnabled(true);
            passField.setEnabled(true);
            passField2.setEnabled(true);
            progressBar.setVisibility(View.INVISIBLE);
            infoTV.setVisibility(View.INVISIBLE);
        }
    }
}
