/*
 * Tab identifiers 1 to 3 for the main screen, compared against getCurrentTab.
 */
package com.welvivik.driverapp.modules.home;

public interface IMainView {
    int TAB_HOMEFRAGMENT = 1;
    int TAB_MESSAGEFRAGMENT = 2;
    int TAB_MINEFRAGMENT = 3;

    int getCurrentTab();
}
