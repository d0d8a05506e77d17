package com.welvivik.foundation.base;

/**
 * An activity that draws its own whole screen: no title bar and no fragment container.
 */
public class SingleActivity extends BaseActivity {
}
