package android.databinding;

/**
 * Normally generated for the app: the app has no binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
