/*
 * Connects the three views of a purchase row to the fields of PurchasesAdapter.PurchasesHolder by
 * resource id, and unbind sets them back to null. Clearing target first lets a second unbind call
 * detect the repeat and throw.
 */
package club.soltatia.match.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import club.soltatia.match.R;

import butterknife.internal.Utils;

public class PurchasesAdapter$PurchasesHolder_ViewBinding implements Unbinder {
  private PurchasesAdapter.PurchasesHolder target;

  @UiThread
  public PurchasesAdapter$PurchasesHolder_ViewBinding(PurchasesAdapter.PurchasesHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the layout has no view with that id or the view is not of the given
    // class.
    target.mTextPoint = Utils.findRequiredViewAsType(source, R.id.text_point, "field 'mTextPoint'", TextView.class);
    target.mTextBonus = Utils.findRequiredViewAsType(source, R.id.text_bonus, "field 'mTextBonus'", TextView.class);
    target.mBtnBuy = Utils.findRequiredViewAsType(source, R.id.btn_buy, "field 'mBtnBuy'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PurchasesAdapter.PurchasesHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextPoint = null;
    target.mTextBonus = null;
    target.mBtnBuy = null;
  }
}
