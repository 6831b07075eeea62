package com.veltatro.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaria.wifi.R;
import com.veltatro.base.activity.BaseActivity;

import unnamed.LockSettings;

/**
 * The security question of the app lock. Mode 1 (the default) sets the question and its answer;
 * mode 2 (forgot password) asks it, and the right answer removes the secret, so the next lock
 * screen asks for a new one.
 */
public class SecurityActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_MODE = "intent_mode_extra";
    public static final int MODE_SET = 1;
    public static final int MODE_FORGOT = 2;

    private int mode;
    private EditText questionEdit;
    private EditText answerEdit;
    private LockSettings settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_security);
        settings = LockSettings.getInstance(this);
        // Anything but MODE_FORGOT acts as setting mode, including a missing extra.
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_SET);
        questionEdit = findViewById(R.id.security_question);
        answerEdit = findViewById(R.id.security_answer);
        ((TextView) findViewById(R.id.security_title)).setText(mode == MODE_FORGOT
                ? R.string.lock_security_forgot_title : R.string.lock_security_set_title);
        questionEdit.setText(settings.getSecurityQuestion());
        if (mode == MODE_FORGOT) {
            // Without a saved question there is nothing to ask, so the screen closes before the
            // confirm button is wired.
            if (TextUtils.isEmpty(settings.getSecurityQuestion())) {
                Toast.makeText(this, R.string.lock_security_not_set, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            questionEdit.setEnabled(false);
        }
        findViewById(R.id.security_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The answer is trimmed in both modes, the same way before it is saved and before it is
        // checked.
        String answer = answerEdit.getText().toString().trim();
        if (mode == MODE_FORGOT) {
            if (settings.checkSecurityAnswer(answer)) {
                // Both secrets are cleared, whichever lock mode is active, so the next lock screen
                // asks for a new one.
                settings.setPassword("");
                settings.setPattern("");
                Toast.makeText(this, R.string.lock_security_reset_done, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                answerEdit.setError(getString(R.string.lock_security_answer_wrong));
            }
            return;
        }
        String question = questionEdit.getText().toString().trim();
        // Both fields must hold text after trimming; otherwise nothing is saved.
        if (TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)) {
            Toast.makeText(this, R.string.lock_security_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        settings.setSecurityQuestion(question, answer);
        Toast.makeText(this, R.string.lock_security_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
