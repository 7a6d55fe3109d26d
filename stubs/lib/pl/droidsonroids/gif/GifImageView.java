// Stand-in for android-gif-drawable's GifImageView: a plain ImageView (the real one decodes GIFs with a native
// library the JVM cannot load), so a GIF resource shows as a still image.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
