package android.databinding;

/**
 * The component that gives binding adapters their instances. No binding adapter here needs an
 * instance, so it has no members.
 */
public interface DataBindingComponent {
}
