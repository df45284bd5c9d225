package com.mirebex.waterapp.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class ManageSubscriptionActivity_ViewBinding implements Unbinder {
  /**
   * Fills target.tv_hd_1 from the view with id tv_hd_1 inside source; no other field is bound.
   */
  public ManageSubscriptionActivity_ViewBinding(ManageSubscriptionActivity target, View source) {
    target.tv_hd_1 = o1.a_2.c(source, R.id.tv_hd_1, "field 'tv_hd_1'", TextView.class);
  }
}
