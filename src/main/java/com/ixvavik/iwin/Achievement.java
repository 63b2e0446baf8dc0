/*
 * Holds one achievement's unlock level, display label and icon resource in final public fields.
 */
package com.ixvavik.iwin;

public class Achievement {
    public final int mLevel;
    public final String mLabel;
    public final int mResourceIcon;

    public Achievement(int level, String label, int resIcon) {
        mLevel = level;
        mLabel = label;
        mResourceIcon = resIcon;
    }
}
