// Stand-in for the showcase-view library's box placement setting (GuideView). The app only asks
// for a horizontally centred box, the one placement the stand-in draws.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    /**
     * The library also has auto.
     */
    center
}
