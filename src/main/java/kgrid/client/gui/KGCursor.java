/*
 * Maps the workflow editor's editing status to the mouse cursor shown over the workflow. The
 * no-argument form reads the current status from View, and the other form maps each listed status
 * to the platform default cursor.
 */
package kgrid.client.gui;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Toolkit;

import kgrid.client.gui.View.EditingStatusType;

public class KGCursor
{
    private static String cursorsPath = "resources" + System.getProperty("file.separator")
            + "icons" + System.getProperty("file.separator") + "cursors" + System.getProperty("file.separator");

    private static Toolkit kit = Toolkit.getDefaultToolkit();

    private static Image img;

    private static Cursor dataset = null;
    private static Cursor process = null;
    private static Cursor model	  = null;
    private static Cursor edge    = null;
    private static Cursor delete    = null;
    private static Cursor dragHover   = null;
    private static Cursor dragPressed   = null;

    public static Cursor getCursor()
    {
        // Reads the status held by View at call time, so the cursor follows whichever mode is
        // active now.
        return getCursor(View.getEditingStatus());
    }

    public static Cursor getCursor(EditingStatusType status)
    {
        // A null status makes this switch throw NullPointerException.
        switch (status)
        {
            case DATASET:
                return Cursor.getDefaultCursor();
            case TOOL:
                return Cursor.getDefaultCursor();
            case MODEL:
                return Cursor.getDefaultCursor();
            case EDGE:
                return Cursor.getDefaultCursor();
            case DELETE:
                return Cursor.getDefaultCursor();
            case DRAG_PRESSED:
                return Cursor.getDefaultCursor();
            case DRAG_HOVER:
                return Cursor.getDefaultCursor();
            // A constant not listed above yields null, which callers pass straight to setCursor.
            default:
                return null;
        }
    }
}
