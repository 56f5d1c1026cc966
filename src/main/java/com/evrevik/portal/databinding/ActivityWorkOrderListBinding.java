/*
 * Gives typed access to the workOrderList TextView and static ways to create it for layout
 * activity_work_order_list. Each inflate overload without a component fills in
 * DataBindingUtil.getDefaultComponent() and passes to an overload that calls
 * ViewDataBinding.inflateInternal with that layout. The bind overloads work the same way, ending
 * in ViewDataBinding's bind for the same layout and casting its result.
 */
package com.evrevik.portal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrevik.portal.R;

public abstract class ActivityWorkOrderListBinding extends ViewDataBinding {
  @NonNull
  public final TextView workOrderList;

  /**
   * _localFieldCount goes to the superclass unchanged; the subclass passes 0.
   */
  protected ActivityWorkOrderListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView workOrderList) {
    super(_bindingComponent, _root, _localFieldCount);
    // The field is final, so the view is fixed once the binding is built.
    this.workOrderList = workOrderList;
  }

  @NonNull
  public static ActivityWorkOrderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWorkOrderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed through, so a null root with false leaves the inflated view
    // unattached.
    return ViewDataBinding.<ActivityWorkOrderListBinding>inflateInternal(inflater, R.layout.activity_work_order_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityWorkOrderListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityWorkOrderListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates with a null root and attachToRoot false, so the caller must add the returned
    // root view to a parent itself.
    return ViewDataBinding.<ActivityWorkOrderListBinding>inflateInternal(inflater, R.layout.activity_work_order_list, null, false, component);
  }

  public static ActivityWorkOrderListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityWorkOrderListBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only if the binding found for this layout is an
    // ActivityWorkOrderListBinding; otherwise it throws ClassCastException.
    return (ActivityWorkOrderListBinding)bind(component, view, R.layout.activity_work_order_list);
  }
}
