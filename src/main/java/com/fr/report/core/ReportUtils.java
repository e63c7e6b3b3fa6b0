package com.fr.report.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Helpers of the report layer.
 */
public class ReportUtils {

    private ReportUtils() {
    }

    /**
     * The mark of a kind of widget in the designer: a 16 x 16 framed square with the initial of
     * the widget's class.
     */
    public static Icon createWidgetIcon(Class widgetClass) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(230, 240, 255));
        g.fillRect(0, 0, 15, 15);
        g.setColor(Color.darkGray);
        g.drawRect(0, 0, 15, 15);
        g.setFont(new Font("Dialog", Font.BOLD, 11));
        g.drawString(widgetClass.getSimpleName().substring(0, 1), 4, 12);
        g.dispose();
        return new ImageIcon(image);
    }
}
