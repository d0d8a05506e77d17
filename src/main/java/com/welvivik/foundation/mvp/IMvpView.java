package com.welvivik.foundation.mvp;

/**
 * Marker for the view side of a presenter/view pair.
 */
public interface IMvpView {
}
