package unnamed;

/**
 * A width and a height in pixels.
 */
class Size {
    /**
     * Final, so a Size shared between configs or threads never changes.
     */
    final int width;
    final int height;

    Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
