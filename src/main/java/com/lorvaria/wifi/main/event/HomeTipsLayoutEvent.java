package com.lorvaria.wifi.main.event;

/**
 * Window rectangle of a Home view that a guide points at; type 1 is the junk-clean button.
 */
public class HomeTipsLayoutEvent {
    /**
     * All fields start at 0. A sender should set every field before posting, since an unset one
     * cannot be told apart from a real 0.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private int type;

    public int getX() { return x; }

    public void setX(int x) { this.x = x; }

    public int getY() { return y; }

    public void setY(int y) { this.y = y; }

    public int getWidth() { return width; }

    public void setWidth(int width) { this.width = width; }

    public int getHeight() { return height; }

    public void setHeight(int height) { this.height = height; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }
}
