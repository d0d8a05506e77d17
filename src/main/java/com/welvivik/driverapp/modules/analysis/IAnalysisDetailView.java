/*
 * Lets a screen expose its TitleBarView to code that holds this interface.
 */
package com.welvivik.driverapp.modules.analysis;

import com.welvivik.driverapp.widget.TitleBarView;

public interface IAnalysisDetailView {
    TitleBarView getTitleBarView();
}
