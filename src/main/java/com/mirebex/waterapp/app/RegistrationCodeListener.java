package com.mirebex.waterapp.app;

class RegistrationCodeListener implements q4.d_2<Object> {
    final RegisterAccountListener listener;

    RegistrationCodeListener(RegisterAccountListener listener) {
        this.listener = listener;
    }
    @Override
    public void a(q4.i_2<Object> task) {
        if (task.q()) {
            final p5.q_2 user = listener.dialog.auth.f();

            listener.dialog.database.child("config").child("code").b(new CodeValueListener(this, user));
        } else {
            // Register failed
            listener.dialog.progressDialog.dismiss();
            listener.dialog.showAlert("Registration failed", listener.dialog.activity.getString(R.string.achi_error_dialog_title));
        }
    }
}
