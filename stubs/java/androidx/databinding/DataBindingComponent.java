// Stand-in for the interface that an Android build's data-binding compiler generates for the app (no library ships
// it); with no binding adapters in the app it is empty, as the generated one would be.
package androidx.databinding;

public interface DataBindingComponent {
}
