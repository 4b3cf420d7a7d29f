// Stand-in for the ijkplayer widget's options (a native player that can't be had here): it keeps
// the options for the view.
package tv.danmaku.ijk.media.widget;

import java.util.HashMap;
import java.util.Map;

public class IjkMpOptions {
    private final Map<String, Object> playerOptions = new HashMap<>();
    private final Map<String, String> codecOptions = new HashMap<>();

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
        playerOptions.put(name, value);
    }

    public void setPlayerOption(String name, String value) {
        playerOptions.put(name, value);
    }

    public void setCodecOption(String name, String value) {
        codecOptions.put(name, value);
    }
}
