/*
 * Stores a grid of bytes addressed by column x and row y, with setters that narrow ints and
 * booleans to bytes and a text dump for inspecting the grid.
 */
package app.bytes;

public final class ByteMatrix {

    public final byte[][] data;
    public final int width;
    public final int height;

    public ByteMatrix(int xpoints, int ypoints) {
        // Rows come first, so every access is data[y][x]; x must be below width and y below height
        // or the array throws.
        this.data = new byte[ypoints][xpoints];
        this.width = xpoints;
        this.height = ypoints;
    }

    public byte get(int x, int y) {
        return this.data[y][x];
    }

    public void set(int x, int y, int value) {
        this.data[y][x] = (byte) value;
    }

    public void setBool(int x, int y, boolean value) {
        int i;
        if (value) {
            i = 1;
        } else {
            i = 0;
        }

        this.data[y][x] = (byte) i;
    }

    @Override
    public String toString() {
        int i = this.width;
        // Capacity covers two characters per cell plus two; the per-row newlines can exceed it,
        // and the builder then grows.
        StringBuilder builder = new StringBuilder(i * 2 * this.height + 2);
        for (int j = 0; j < this.height; j++) {
            byte[] row = this.data[j];
            for (int k = 0; k < this.width; k++) {
                byte value = row[k];
                // Only 0 and 1 print as digits; any other value prints as two spaces, so a row {1,
                // 5} gives " 1  ".
                switch (value) {
                    case 0:
                        builder.append(" 0");
                        break;
                    case 1:
                        builder.append(" 1");
                        break;
                    default:
                        builder.append("  ");
                        break;
                }
            }
            builder.append('\n');
        }
        return builder.toString();
    }
}
