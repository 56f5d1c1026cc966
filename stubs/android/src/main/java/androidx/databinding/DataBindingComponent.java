/*
 * Stand-in for androidx.databinding (databinding-runtime is not served here): the component that
 * a data-binding build generates for binding adapters. This app declares no adapters, so it has
 * no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
