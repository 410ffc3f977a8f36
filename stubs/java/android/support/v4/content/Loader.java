// Stand-in for the support library's Loader (not served here): only a type; every loader handed to
// the support LoaderManager must also be an android.content.Loader, as CursorLoader is.
package android.support.v4.content;

public interface Loader<D> {
}
