// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), which the registry does not serve:
// the fragment contract that SupportActivity/SupportFragment load, show and hide. Written from the app's calls.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.annotation.Nullable;

public interface ISupportFragment {

    /** Called once, the first time the fragment is visible (shown and not inside a hidden parent). */
    void onLazyInitView(@Nullable Bundle savedInstanceState);
}
