/*
 * Maps a visible X range onto repeated copies of a source range of loopLength blocks starting at
 * sourceMin. Each wrap is one copy shifted by wrap * loopLength - offset, and cells are 32-block
 * slices of the source, clipped to both the source and the visible range.
 */
package com.cynetec.knyworlds.mugentrain.client;

record MugenTrainSceneryWindow(int sourceMin, int loopLength, double minX, double maxX,
                               double offset) {

    static final int CELL_SIZE = 32;

    /**
     * Example: sourceMin 0, loopLength 100, offset 0, minX 150 and maxX 260 give wraps 1 and 2,
     * with translations 100 and 200.
     */
    int firstWrap() {
        return (int) Math.floor((minX + offset - sourceMin) / loopLength);
    }

    int lastWrap() {
        return (int) Math.ceil((maxX + offset - sourceMin) / loopLength) - 1;
    }

    double translation(int wrap) {
        return -offset + (double) wrap * loopLength;
    }

    int firstCell(int wrap) {
        double sourceMin = Math.max(this.sourceMin, minX - translation(wrap));
        return cellOrigin(sourceMin);
    }

    int lastCell(int wrap) {
        double sourceMax = Math.min(sourceMin + loopLength, maxX - translation(wrap));
        return ((int) Math.ceil(sourceMax / CELL_SIZE) - 1) * CELL_SIZE;
    }

    double clippedMin(int wrap, int cellMinX) {
        double sourceMin = Math.max(this.sourceMin, cellMinX);
        return Math.max(minX, sourceMin + translation(wrap));
    }

    double clippedMax(int wrap, int cellMinX) {
        double sourceMax = Math.min(sourceMin + loopLength, cellMinX + CELL_SIZE);
        return Math.min(maxX, sourceMax + translation(wrap));
    }

    private static int cellOrigin(double x) {
        return (int) Math.floor(x / CELL_SIZE) * CELL_SIZE;
    }
}
