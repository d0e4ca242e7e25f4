package de.sydavo.kamasiloapp.Classes;

/**
 * A measured view size, as height and width in pixels.
 */
public class Dimension {
    public int height;
    public int width;

    public Dimension(int height, int width) {
        this.height = height;
        this.width = width;
    }
}
