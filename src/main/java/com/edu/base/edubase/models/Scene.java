/*
 * Holds a viewport rectangle from (0,0) to the given width and height; create and createDefault
 * build the same thing. getViewportRect returns the stored Rect itself, so changing that Rect
 * changes the scene.
 */
package com.edu.base.edubase.models;

import android.graphics.Rect;

public class Scene {
    
    private Rect mViewportRect;
    
    private Scene(int width, int height) {
        mViewportRect = new Rect(0, 0, width, height);
    }
    
    public static Scene create(int width, int height) {
        return new Scene(width, height);
    }
    
    public static Scene createDefault(int width, int height) {
        return new Scene(width, height);
    }
    
    public Rect getViewportRect() {
        return mViewportRect;
    }
    
    public void setmViewportRect(Rect viewportRect) {
        mViewportRect = viewportRect;
    }
}
