/*
 * Copies tv_hd_1 from the source view into the activity and clears it on unbind;
 * findRequiredViewAsType fails if the layout lacks that id or the view there is not a TextView.
 */
package com.mirebex.waterapp.app;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ManageSubscriptionActivity_ViewBinding implements Unbinder {
  private ManageSubscriptionActivity target;

  public ManageSubscriptionActivity_ViewBinding(ManageSubscriptionActivity target, View source) {
    this.target = target;

    target.tv_hd_1 = Utils.findRequiredViewAsType(source, R.id.tv_hd_1, "field 'tv_hd_1'", TextView.class);
  }

  @Override
  public void unbind() {
    ManageSubscriptionActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_hd_1 = null;
  }
}
