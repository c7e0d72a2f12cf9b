// Stand-in for the showcase-view library's dismiss callback (GuideView): runs once the guide
// overlay has been removed, with the guide's target view (which may be null).
package smartdevelop.ir.eram.showcaseviewlib.listener;

import android.view.View;

public interface GuideListener {
    void onDismiss(View view);
}
