// Stand-in for the support library's LoaderManager (not served here): wraps a framework
// android.app.LoaderManager and adds initLoader/restartLoader for the support LoaderCallbacks.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Unlike the support library's LoaderManager, which does not extend the framework class, this one
 * extends android.app.LoaderManager and passes framework-callback calls straight to the wrapped
 * manager.
 */
public class LoaderManager extends android.app.LoaderManager {

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final android.app.LoaderManager delegate;

    LoaderManager(android.app.LoaderManager delegate) {
        this.delegate = delegate;
    }

    /** The support view of a framework LoaderManager; shared by Fragment and ListFragment. */
    static LoaderManager wrap(android.app.LoaderManager manager) {
        return new LoaderManager(manager);
    }

    /** The loader returned by onCreateLoader must also be an android.content.Loader (CursorLoader is). */
    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return (Loader<D>) delegate.initLoader(id, args, frameworkCallbacks(callbacks));
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return (Loader<D>) delegate.restartLoader(id, args, frameworkCallbacks(callbacks));
    }

    @SuppressWarnings("unchecked")
    private static <D> android.app.LoaderManager.LoaderCallbacks<D> frameworkCallbacks(LoaderCallbacks<D> callbacks) {
        return new android.app.LoaderManager.LoaderCallbacks<D>() {
            @Override
            public android.content.Loader<D> onCreateLoader(int id, Bundle args) {
                return (android.content.Loader<D>) callbacks.onCreateLoader(id, args);
            }

            @Override
            public void onLoadFinished(android.content.Loader<D> loader, D data) {
                callbacks.onLoadFinished((Loader<D>) loader, data);
            }

            @Override
            public void onLoaderReset(android.content.Loader<D> loader) {
                callbacks.onLoaderReset((Loader<D>) loader);
            }
        };
    }

    @Override
    public <D> android.content.Loader<D> initLoader(int id, Bundle args, android.app.LoaderManager.LoaderCallbacks<D> callbacks) {
        return delegate.initLoader(id, args, callbacks);
    }

    @Override
    public <D> android.content.Loader<D> restartLoader(int id, Bundle args, android.app.LoaderManager.LoaderCallbacks<D> callbacks) {
        return delegate.restartLoader(id, args, callbacks);
    }

    @Override
    public void destroyLoader(int id) {
        delegate.destroyLoader(id);
    }

    @Override
    public <D> android.content.Loader<D> getLoader(int id) {
        return delegate.getLoader(id);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        delegate.dump(prefix, fd, writer, args);
    }
}
