/*
 * Stand-in for DragFlowLayout's IDraggable (com.heaven7.android.dragflowlayout), which no registry
 * here serves. An item that says whether the user may drag it.
 */
package com.heaven7.android.dragflowlayout;

public interface IDraggable {

    boolean isDraggable();
}
