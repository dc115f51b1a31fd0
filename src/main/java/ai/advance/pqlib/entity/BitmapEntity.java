/*
 * Plain data holder; callers fill its public fields directly.
 */
package ai.advance.pqlib.entity;

/**
 * A captured photo, encoded as PNG, with its size in pixels.
 */
public class BitmapEntity
{
    public byte[] bitmapBytes;
    public int width;
    public int height;
}
