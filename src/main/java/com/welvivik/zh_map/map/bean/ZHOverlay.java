package com.welvivik.zh_map.map.bean;

import com.baidu.mapapi.map.Overlay;

/**
 * Something drawn on the map (marker, line, circle) that can be hidden, shown again or removed.
 */
public class ZHOverlay {
    private Overlay overlay;

    public ZHOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public void remove() {
        if (overlay != null) {
            overlay.remove();
        }
    }

    public void showOverlay() {
        if (overlay != null) {
            overlay.setVisible(true);
        }
    }

    public void hideOverlay() {
        if (overlay != null) {
            overlay.setVisible(false);
        }
    }
}
