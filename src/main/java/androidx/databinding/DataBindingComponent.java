package androidx.databinding;

/**
 * What data binding's generator writes into an app: the component interface, empty here because
 * the app's layouts use no instance binding adapters.
 */
public interface DataBindingComponent {
}
