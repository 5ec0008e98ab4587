// Stand-in for AMap search's Inputtips: only its listener is used (nothing starts a tips query).
package com.amap.api.services.help;

import java.util.List;

public final class Inputtips {
    private Inputtips() {
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
