package com.veltatro.question;

/** The security-question setup opened in the app's own task after a new secret is saved (mode 1). */
public class MainProgressSecurityActivity extends SecurityActivity {
}
