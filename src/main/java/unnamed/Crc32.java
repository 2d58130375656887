/*
 * Builds the 256-entry lookup table of the reflected CRC-32 (polynomial 0xEDB88320) into the
 * static table.
 */
package unnamed;

public final class Crc32 {
    /**
     * Null until initTable runs.
     */
    public static int[] table;

    public static void initTable() {
        table = new int[256];
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            table[n] = c;
        }
    }
}
