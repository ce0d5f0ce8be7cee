package kgrid.client.gui;

import java.util.Map;

import org.jgraph.graph.GraphConstants;

/**
 * This is just an extension of jgraph.graph.GraphConstants class that
 * introduces some custom attributes.
 * 
 */
public class KGGraphConstants extends GraphConstants
{
    /** Extended attribute that represents the tooltip of a graph's label */
    public static final String TOOLTIP_TEXT = "tooltiptext";

    /**
     * The value is stored under TOOLTIP_TEXT in the given attribute map, beside the standard
     * GraphConstants keys.
     */
    public static void setTooltip(Map map, String value)
    {
        map.put(TOOLTIP_TEXT, value);
    }
    
    public static String getTooltip(Map<?, ?> map)
    {
        // Returns null when no tooltip was set, and throws ClassCastException if a non-String
        // value is stored under the key.
        return (String) map.get(TOOLTIP_TEXT);
    }
}
