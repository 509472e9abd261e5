package androidx.databinding;

/**
 * The app's binding-adapter component, which the data-binding compiler would generate in the app; the app
 * declares no binding adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
