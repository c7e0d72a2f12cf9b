// Stand-in for the neumorphism library's NeumorphCardView, which no registry here serves: a plain
// androidx CardView, inflatable from layouts (use the CardView attributes, not neumorph_* ones).
package soup.neumorphism;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

public class NeumorphCardView extends CardView {

    public NeumorphCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
