/*
 * Maps a bearing in degrees to one of eight arrow characters, each covering a 45-degree sector
 * centred on its direction; main prints the arrows for some sample angles.
 */
package com.synetro.gdzieonjest;

public class ArrowDirection {
    public static char getArrow(int direction) {
        // Normalize to 0° to 360°
        double normalizedDirection = (direction % 360 + 360) % 360;

        // Up wraps across zero, so it needs both ends of the circle joined by OR.
        if (normalizedDirection >= 337.5 || normalizedDirection < 22.5) {
            return '↑';
        } else if (normalizedDirection >= 22.5 && normalizedDirection < 67.5) {
            return '↗';
        } else if (normalizedDirection >= 67.5 && normalizedDirection < 112.5) {
            return '→';
        } else if (normalizedDirection >= 112.5 && normalizedDirection < 157.5) {
            return '↘';
        } else if (normalizedDirection >= 157.5 && normalizedDirection < 202.5) {
            return '↓';
        } else if (normalizedDirection >= 202.5 && normalizedDirection < 247.5) {
            return '↙';
        } else if (normalizedDirection >= 247.5 && normalizedDirection < 292.5) {
            return '←';
        } else {  // normalizedDirection >= 292.5 && normalizedDirection < 337.5
            return '↖';
        }
    }

    public static void main(String[] args) {
        int[] directions = {0, 45, 90, 135, 180, 225, 270, 315, 360};

        for (int direction : directions) {
            System.out.println("Direction: " + direction + "°, Arrow: " + getArrow(direction));
        }
    }
}
