// Stand-in for the support library's ListFragment (not served here): a framework
// android.app.ListFragment whose getLoaderManager() gives the support LoaderManager.
package android.support.v4.app;

public class ListFragment extends android.app.ListFragment {

    @Override
    public LoaderManager getLoaderManager() {
        return LoaderManager.wrap(super.getLoaderManager());
    }
}
