/*
 * A plain holder that PatternAdapter reads when it binds a row.
 */
package com.ixrorio.sanddraw;

/**
 * One pattern on the home screen: its name and its image resource.
 */
public class PatternItem {

    String name;
    int image;

    public PatternItem(String name, int image) {
        this.name = name;
        this.image = image;
    }
}
