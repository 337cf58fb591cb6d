// Stand-in for the Fragmentation library's SupportActivity (me.yokeyword.fragmentation), which the registry
// does not serve: an AppCompatActivity that loads and finds its root fragment with the support
// FragmentManager and routes the back key through onBackPressedSupport(). Written from the app's calls.
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {

    /** Finds a fragment loaded by this activity, by its class. */
    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /** Adds the root fragment to the container (not on the back stack). */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        Fragment f = (Fragment) toFragment;
        getSupportFragmentManager().beginTransaction()
                .add(containerId, f, f.getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /** Back key: pops the fragment back stack if there is one, else finishes the activity. */
    public void onBackPressedSupport() {
        super.onBackPressed();
    }
}
