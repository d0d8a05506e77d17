/*
 * View contract for a presenter of goods-source listings: it supplies the progress indicator,
 * shows the start and end address names, switches between list, null and empty states, and binds
 * or clears SourceListItem rows.
 */
package com.welvivik.driverapp.modules.source;

import com.welvivik.driverapp.modules.source.entity.SourceListBundle;
import com.welvivik.driverapp.widget.ProgressDialogIndicator;
import com.welvivik.foundation.mvp.IMvpView;

import java.util.List;

public interface IGoodsSourceTabFindView extends IMvpView {
    ProgressDialogIndicator getProgressDialogIndicator();

    void showStartAddressName(String startAddressName);

    void showEndAddressName(String text);


    void showListView();

    void showNullView();

    void showEmptyView();

    void bindListView(List<SourceListBundle.SourceListItem> data);

    void clearListView();
}
