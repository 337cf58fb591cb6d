// Stand-in for AMap's LBSTraceClient (com.amap.api:3dmap trace, replaced: see com.amap.api.maps.MapView).
// The code only creates it; route correction by AMap's service is not asked for.
package com.amap.api.trace;

import android.content.Context;

public class LBSTraceClient {
    public LBSTraceClient(Context context) {
    }
}
