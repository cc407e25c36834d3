package androidx.databinding;

/**
 * Supplies the instance binding adapters of the app's layouts. All of this app's binding adapters
 * are static, so it declares none.
 */
public interface DataBindingComponent {
}
