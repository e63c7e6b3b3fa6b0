package com.fr.general;

import java.awt.Font;

/**
 * The defaults of the server: the font of a cell that names none is SimSun 9pt.
 */
public class DefaultValues {

    private FRFont frFont = FRFont.getInstance("SimSun", Font.PLAIN, 9);

    public FRFont getFRFont() {
        return frFont;
    }
}
