package kgrid.client.gui;

import java.io.File;

/**
 * The interface that contains some fixed constants for the client.
 */
public interface Consts
{
    /**
     * The service acronym. Will be used to be recognized from the Knowledge
     * Grid
     */
    static final String SERVICE_ACRONYM = "DIS3GNO";

    /** The resources subfolder name */
    static final String RES_DIR = "res";
    /** The path of the resources directory */
    static final String RES_PATH = System.getProperty("user.dir")
            + File.separator + RES_DIR + File.separator;

    /** The main frame min width */
    static final int FRAME_MINWIDTH = 800;
    /** The main frame min height */
    static final int FRAME_MINHEIGHT = 700;

    /** The workflow panel tab pane min width */
    static final int WRKFLW_TABPANE_MINWIDTH = 105;
    /** The workflow panel tab pane min height */
    static final int WRKFLW_TABPANE_MINHEIGHT = 500;

    /** The workflow panel min width */
    static final int WRKFLW_PANEL_MINWIDTH = 105;
    /** The workflow panel min height */
    static final int WRKFLW_PANEL_MINHEIGHT = 500;

    /** Amount of the pixels the panels should be shrunk */
    static final int SHRINK_PIXELS = 200;

}
