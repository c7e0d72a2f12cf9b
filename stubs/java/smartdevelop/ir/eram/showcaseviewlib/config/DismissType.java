// Stand-in for the showcase-view library's dismiss setting (GuideView). The app only asks for a
// tap anywhere, the one way the stand-in dismisses a guide.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    /**
     * The library also has outside and targetView.
     */
    anywhere
}
