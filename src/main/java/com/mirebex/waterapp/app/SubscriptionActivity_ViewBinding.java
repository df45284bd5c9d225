/*
 * ButterKnife binding that fills SubscriptionActivity's two TextView fields from the inflated
 * layout and clears them again in unbind.
 */
package com.mirebex.waterapp.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SubscriptionActivity_ViewBinding implements Unbinder {
    private SubscriptionActivity target;

    /**
     * Both lookups fail with an exception if a view id is missing or the view is not a TextView.
     */
    public SubscriptionActivity_ViewBinding(SubscriptionActivity target, View source) {
        this.target = target;

        target.tv_price_dtls = Utils.findRequiredViewAsType(source, R.id.tv_price_dtls, "field 'tv_price_dtls'", TextView.class);

        target.tv_terms_privacy = Utils.findRequiredViewAsType(source, R.id.tv_terms_privacy, "field 'tv_terms_privacy'", TextView.class);
    }

    @Override
    public void unbind() {
        SubscriptionActivity target = this.target;
        // A second unbind throws, because the target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_price_dtls = null;
        target.tv_terms_privacy = null;
    }
}
