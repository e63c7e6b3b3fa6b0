package com.fr.general;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;

/**
 * The background of a cell, a sheet or a page.
 */
public interface Background extends Cloneable {

    void paint(Graphics g, Shape shape);

    /**
     * Told the size of the area it is to paint next.
     */
    void layoutDidChange(int width, int height);

    JSONObject toJSONObject() throws JSONException;

    /**
     * The background for a browser, an image of it checked out to the repository when needed.
     */
    JSONObject toJSONObject(Repository repo, Dimension size) throws JSONException;

    /**
     * Mixes the background into the hash code of what it is the background of.
     */
    int fixHashCode(int code);

    Object clone() throws CloneNotSupportedException;
}
