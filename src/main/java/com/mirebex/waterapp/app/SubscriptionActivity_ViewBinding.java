package com.mirebex.waterapp.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class SubscriptionActivity_ViewBinding implements Unbinder {
    public SubscriptionActivity_ViewBinding(SubscriptionActivity target, View source) {
        target.tv_price_dtls = o1.a_2.c(source, R.id.tv_price_dtls, "field 'tv_price_dtls'", TextView.class);

        target.tv_terms_privacy = o1.a_2.c(source, R.id.tv_terms_privacy, "field 'tv_terms_privacy'", TextView.class);
    }
}
