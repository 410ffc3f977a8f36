// Stand-in for the support library's Fragment (not served here): a framework android.app.Fragment
// whose getLoaderManager() gives the support LoaderManager.
package android.support.v4.app;

/**
 * Unlike the support library, a framework Fragment.
 */
public class Fragment extends android.app.Fragment {

    @Override
    public LoaderManager getLoaderManager() {
        return LoaderManager.wrap(super.getLoaderManager());
    }
}
