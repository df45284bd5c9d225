package com.mirebex.waterapp.app;

import p5.f0_2;

class RegisterAccountListener implements q4.d_2<f0_2> {
    final RegisterChallengeDialog dialog;
    final String email;
    final String password;
    final String code;
    final String name;

    RegisterAccountListener(RegisterChallengeDialog dialog, String email, String password, String code, String name) {
        this.dialog = dialog;
        this.email = email;
        this.password = password;
        this.code = code;
        this.name = name;
    }

    @Override
    public void a(q4.i_2<f0_2> task) {
        f0_2 result = task.m();

        if (result.a() != null && !result.a().isEmpty()) {
            // Email already registered
            dialog.progressDialog.dismiss();
            dialog.emailField.setError("Email already registered");
        } else {
            // Register email address
            dialog.auth.c(email, password)
                    .b(dialog.activity, new RegistrationCodeListener(this));
        }
    }
}
